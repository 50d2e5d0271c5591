/*
 * Contract for one action handler, keyed by action ID.
 */
package com.android.launcher3.breeno

import com.oplus.ovoiceskillservice.ISkillSession

interface IBreenoAction {
    fun handle(skillSession: ISkillSession?)
}
