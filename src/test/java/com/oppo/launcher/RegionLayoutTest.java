package com.oppo.launcher;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * An open-market RSA3 device set up for India loads India's home screen on its first start.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionLayoutTest {

    /** The region is fixed when the launcher's classes load, which the application's start does. */
    @BeforeClass
    public static void setUpIndia() {
        ShadowSystemProperties.override("ro.vendor.oplus.regionmark", "IN");
    }

    @Test
    public void anIndianOpenMarketRsa3DeviceLoadsTheIndianLayout() {
        ShadowSystemProperties.override("ro.oplus.rsa3.support", "true");

        Launcher launcher = LauncherStarter.start();

        assertEquals(R.xml.default_workspace_rsa3_in_exp,
                DefaultWorkspaceHelper.getCustomizer(launcher).getWorkspaceXmlResId(launcher));
    }
}
