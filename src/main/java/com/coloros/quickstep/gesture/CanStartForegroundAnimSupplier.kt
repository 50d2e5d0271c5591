/*
 * Acts as a one-shot gate over a shared BooleanRef: the first get() sets the flag and returns
 * true, and every later call returns false.
 */
package com.coloros.quickstep.gesture

import java.util.function.Supplier
import kotlin.jvm.internal.Ref

internal class CanStartForegroundAnimSupplier(
    private val alreadyStartForegroundAnim: Ref.BooleanRef
) : Supplier<Boolean> {

    override fun get(): Boolean {
        if (alreadyStartForegroundAnim.element) {
            return false
        }
        alreadyStartForegroundAnim.element = true
        return alreadyStartForegroundAnim.element
    }
}
