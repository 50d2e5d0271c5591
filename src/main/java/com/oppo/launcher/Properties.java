/*
 * Collects string constants naming system property keys and settings keys, plus a few expected
 * property values, for other launcher code to read or compare against; the class holds no logic or
 * state.
 */
package com.oppo.launcher;

public class Properties {
	public static final String SSV_OPERATOR_PROPERTY = "persist.sys.oppo_opta";
	public static final String SSV_REGION_PROPERTY = "persist.sys.oppo_optb";

	/**
	 * Keys under the debug prefix sit next to the persistent and read-only ones above; this class
	 * only names them and never reads them.
	 */
	public static final String PROP_DEBUG_FOLDER_MAX_PAGES =
			"debug.launcher.folder.max.pages";
	public static final String PROP_DEBUG_WORKSPACE_MAX_PAGES =
			"debug.launcher.workspace.max.pages";
    public static final String PROP_SIM_OPERATOR_SWITCH =
            "ro.oppo.sim_operator_switch";
	public static final String PROP_ASSERT_PANIC =
			"persist.sys.assert.panic";
	public static final String PROP_DEBUG_DRAW_BACKGROUND =
			"debug.launcher.draw.background";
	public static final String KEY_CRYPTO_TYPE = "ro.crypto.type";
	public static final String KEY_CRYPTO_STATE = "ro.crypto.state";

	/**
	 * Properties about theme
	 */
	public static final String SYSTEM_PROPERTIES_THEMEFLAG = "persist.sys.themeflag";
	public static final String SYSTEM_PROPERTIES_THEME_VERSION = "ro.oppo.theme.version";

	public static final String KEY_HIDE_NAVBAR = "nav_bar_immersive";
	
	public static final String COTA_PROPERTY = "sys.cotaimg.verify";
	
	// Property for google RSA
	public static final String PROPERTY_KEY_SUPPORT_GOOGLE_RSA3 = "ro.oplus.rsa3.support";
	/**
	 * Unlike the surrounding constants, these three hold property values rather than key names,
	 * for comparison with what a key read returns.
	 */
	public static final String PROPERTY_VALUE_IS_GOOGLE_RSA3 = "true";
	public static final String PROPERTY_VALUE_GOOGLE_RSA = "android-oppo-rev1";
	public static final String PROPERTY_VALUE_ANDROID_OPPO = "android-oppo";
	public static final String PROPERTY_KEY_GOOGLE_CLIENT_ID_BASE_MS = "ro.com.google.clientidbase.ms";

}
