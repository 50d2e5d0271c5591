/*
 * Holds a shared permission name as a compile-time string constant.
 */
package com.coloros.common.util

object CommonConst {

    const val OPPO_COMPONENT_SAFE = "oppo.permission.OPPO_COMPONENT_SAFE"
}
