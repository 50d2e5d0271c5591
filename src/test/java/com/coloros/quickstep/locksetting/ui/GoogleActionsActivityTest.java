/*
 * Checks that GoogleActionsActivity refuses a clean action when its referrer is the assistant's
 * package but that package is signed with a different key: the activity must finish without
 * sending any broadcast.
 */
package com.coloros.quickstep.locksetting.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GoogleActionsActivityTest {

    @Test
    public void callerWithAnotherSignatureIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // The assistant's package is there, but signed with another key.
        PackageInfo ga = new PackageInfo();
        ga.packageName = GoogleActionsActivity.HOST_GA;
        ga.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
        shadowOf(app.getPackageManager()).installPackage(ga);

        Intent intent = new Intent(GoogleActionsActivity.GA_CLEAN_ACTION)
                .setClassName(app, GoogleActionsActivity.class.getName());
        GoogleActionsActivity activity = Robolectric.buildActivity(GoogleActionsActivity.class,
                intent).get();
        // mReferrer is written directly on Activity so the activity sees the assistant's package
        // as its caller.
        ReflectionHelpers.setField(android.app.Activity.class, activity, "mReferrer",
                GoogleActionsActivity.HOST_GA);
        // onCreate is called by hand because buildActivity(...).get() does not create the
        // activity, and the referrer must be set first.
        activity.onCreate(null);

        assertTrue(activity.isFinishing());
        // An empty broadcast list shows the refusal came before any clean broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
