/*
 * Callback that receives each content change AbstractObserver relays to listeners.
 */
package com.coloros.common.observer

@FunctionalInterface
interface IObserverListener {
    fun onChange(selfChange: Boolean)
}
