/*
 * Holds device feature flags as static fields, which loadFeatureOptions fills from package manager
 * system features, system properties and OplusFeatureConfigManager. Until loadFeatureOptions runs,
 * every flag reads false, and each later call recomputes them all. The fingerprint sensor type and
 * the brand values are read once, when the companion object is initialized, not on each load.
 */
package com.coloros.quickstep.common

import android.content.Context
import android.os.Build
import android.os.SystemProperties
import android.text.TextUtils
import com.coloros.quickstep.utils.LogUtils
import com.oplus.content.OplusFeatureConfigManager

class FeatureOption {

    companion object {
        private const val OPPO_VERSION_CUSTOMIZED = "oppo.business.custom"
        private const val IS_LINEAR_MOTOR_SUPPORT_STRING = "oppo.hardware.linermotor.support"
        private const val IS_LINEAR_VIBRATOR_SUPPORT_STRING =
            "oppo.feature.vibrator.waveform.support"
        private const val IS_CONFIDENTIAL_VERSION_STRING = "persist.version.confidential"
        private const val IS_ADD_PROTECT_APP_FEATURE_STRING =
            "oppo.customize.function.addprotectapp"

        private const val TAG = "FeatureOption"

        @JvmField
        var sIsCustomizedVersion = false
        @JvmField
        var sIsLinearMotorSupport = false
        @JvmField
        var sIsLinearVibratorSupport = false
        @JvmField
        var sIsConfidentialVersion = false
        @JvmField
        var sIsAddProtectAppSupport = false
        @JvmField
        var sIsOnScreenFingerPrintSupport = false
        /**
         * True only when IS_REALME_BRAND holds and com.oppo.launcher.FeatureOption.isExp() returns
         * true.
         */
        @JvmField
        var isRealmeExpLockPkgSupport = false

        private var PROP_SENSOR_TPYE = "persist.vendor.fingerprint.sensor_type"
        private var SENSOR_TYPE_OPTICAL = "optical"
        private var SENSOR_TYPE_UNKNOW = "unknow"
        /**
         * When the property is unset, this falls back to the unknown marker, which makes the
         * optical comparison below fail.
         */
        private val mSensorType = SystemProperties.get(PROP_SENSOR_TPYE, SENSOR_TYPE_UNKNOW)

        private val BRAND = SystemProperties.get("ro.product.brand.sub", "")
        /**
         * TextUtils.equals compares case-sensitively, so a brand string with different letter case
         * does not match.
         */
        private val IS_REALME_BRAND = TextUtils.equals("realme", Build.BRAND)

        @JvmStatic
        fun loadFeatureOptions(context: Context) {
            sIsCustomizedVersion = context.packageManager.hasSystemFeature(OPPO_VERSION_CUSTOMIZED)
            sIsLinearMotorSupport =
                context.packageManager.hasSystemFeature(IS_LINEAR_MOTOR_SUPPORT_STRING)
            sIsLinearVibratorSupport =
                context.packageManager.hasSystemFeature(IS_LINEAR_VIBRATOR_SUPPORT_STRING)
            // This flag comes from a system property defaulting to false, unlike the neighbouring
            // flags, which come from package manager features.
            sIsConfidentialVersion =
                SystemProperties.getBoolean(IS_CONFIDENTIAL_VERSION_STRING, false)
            // Either source is enough: the platform feature flag, or the sensor-type property
            // equal to the optical value.
            sIsOnScreenFingerPrintSupport =
                OplusFeatureConfigManager.getInstance()
                    .hasFeature("oplus.software.fingeprint_optical_enabled") ||
                        SENSOR_TYPE_OPTICAL.equals(mSensorType)

            sIsAddProtectAppSupport =
                context.packageManager.hasSystemFeature(IS_ADD_PROTECT_APP_FEATURE_STRING)
            isRealmeExpLockPkgSupport = IS_REALME_BRAND && com.oppo.launcher.FeatureOption.isExp()

            // The summary log leaves out sIsAddProtectAppSupport and isRealmeExpLockPkgSupport.
            LogUtils.i(
                TAG, "loadFeatureOptions: sIsCustomizedVersion = $sIsCustomizedVersion," +
                        " sIsLinearMotorSupport = $sIsLinearMotorSupport," +
                        " sIsLinearVibratorSupport = $sIsLinearVibratorSupport," +
                        " sIsConfidentialVersion = $sIsConfidentialVersion," +
                        " sIsOnScreenFingerPrintSupport = $sIsOnScreenFingerPrintSupport"
            )
        }
    }
}
