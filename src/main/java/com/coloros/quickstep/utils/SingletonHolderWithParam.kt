/*
 * Works like SingletonHolder with double-checked locking, but the creator takes an argument. Only
 * the argument from the call that creates the instance is used. Later calls get that same instance
 * whatever they pass.
 */
package com.coloros.quickstep.utils

/**
 * 通过参数单例模式使用，在 get 时传参数，首次调用时传入的第一个参数对象为单例中的依赖参数，后续不会改变，必须保证第一个参数正确。
 * @see SingletonHolder
 */
open class SingletonHolderWithParam<out T: Any, in A>(creator: (A) -> T) {

    private var creator : ((A)-> T)? = creator

    @Volatile
    private var instance : T? = null

    fun get(arg: A) : T {
        val singletonInstance = instance
        if (singletonInstance != null) {
            return singletonInstance
        }

        return synchronized(this) {
            val instanceSync = instance
            if (instanceSync != null) {
                instanceSync
            } else {
                val created = creator!!(arg)
                instance = created
                // Clearing the creator releases it and anything it captured; the !! above holds
                // because instance is always set before creator is cleared.
                creator = null
                created
            }
        }
    }

}
