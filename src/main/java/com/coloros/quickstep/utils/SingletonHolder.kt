/*
 * Lazily creates a single instance with double-checked locking. The volatile field is read first
 * without a lock. Only on a miss does the creator run under the lock, and it is then dropped.
 */
package com.coloros.quickstep.utils

open class SingletonHolder<out T: Any>(creator: () -> T) {

    private var creator : (()-> T)? = creator

    @Volatile
    private var instance : T? = null

    fun get() : T {
        val singletonInstance = instance
        if (singletonInstance != null) {
            return singletonInstance
        }

        return synchronized(this) {
            val instanceSync = instance
            if (instanceSync != null) {
                instanceSync
            } else {
                val created = creator!!()
                instance = created
                creator = null
                created
            }
        }
    }

}
