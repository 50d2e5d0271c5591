package com.android.launcher3.folder.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.R;
import com.android.launcher3.WorkspaceTest;
import com.android.launcher3.folder.ColorFolder;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.folder.recommend.market.RequestMarketManager;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.LauncherStarter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * From the start in drawer mode: a folder that recommends apps opens with a
 * footer that asks the app store's service for apps and shows the first page of those it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendFooterTest {

    /** The names of the recommended apps that the footer shows. */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getId() == R.id.recommend_text
                && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    /** The shown recommended app of that name. */
    private static View recommended(View view, String name) {
        if (view instanceof TextView && view.getId() == R.id.recommend_text && view.isShown()
                && name.contentEquals(((TextView) view).getText())) {
            return (View) view.getParent();
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = recommended(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lets frames pass, and the footer's work thread do what is due, until the folder shows the
     * apps.
     */
    private static void waitFor(List<String> apps, ColorFolder folder, Looper work) {
        for (int i = 0; i < 100 && !apps.equals(texts(folder, new ArrayList<>())); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            shadowOf(work).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void footerShowsTheAppsThatTheStoreRecommends() throws Exception {
        MarketStandIn market = MarketStandIn.install();
        // Drawer mode's loader reads which folders recommend apps.
        Application app = RuntimeEnvironment.getApplication();
        LauncherSharedPrefs.getLauncherPrefs(app).edit()
                .putInt(LauncherModeManager.LAUNCHER_MODE, 2).commit();
        LauncherModeManager.getInstance().init(app);
        Launcher launcher = LauncherStarter.start();
        // The folder is one that recommends apps (as a restore or an update marks it).
        FolderIcon tools = (FolderIcon) WorkspaceTest.find(launcher.getWorkspace(), "Tools");
        ContentValues values = new ContentValues();
        values.put("recommendId", 1);
        launcher.getContentResolver().update(
                LauncherSettings.Favorites.getContentUri(tools.getFolderInfo().id), values,
                null, null);
        launcher.getModel().forceReload();
        LauncherStarter.settle(launcher);
        tools = (FolderIcon) WorkspaceTest.find(launcher.getWorkspace(), "Tools");
        assertEquals(1, tools.getFolderInfo().mRecommendId);

        tools.performClick();
        ColorFolder folder = (ColorFolder) Folder.getOpen(launcher);
        assertNotNull(folder);
        // The store answers on its binder; the icons are decoded on the footer's work thread.
        // Each turn lets a frame pass and then waits until that thread has done what is due, so
        // that the footer's load timeout runs out only if the footer stops asking or answering.
        Looper work = RequestMarketManager.getInstance(launcher).getHandlerThread().getLooper();
        List<String> expected = List.of("Recommended 0", "Recommended 1", "Recommended 2",
                "Recommended 3");
        waitFor(expected, folder, work);
        assertEquals("getRecommendApps", market.mRequests.get(1).getString("uri"));
        assertTrue(folder.getFooterController().recommendIsShowing());
        assertEquals(expected, texts(folder, new ArrayList<>()));

        // A tap on an app whose page the store cannot show (its activity is off) leaves the
        // folder open.
        shadowOf(app).checkActivities(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        recommended(folder, "Recommended 0").performClick();
        shadowOf(app).checkActivities(false);
        assertEquals(folder, Folder.getOpen(launcher));

        // Closing the folder tells the store which apps the shown page held, then that it hid;
        // opened again, the folder shows them again.
        launcher.onBackPressed();
        shadowOf(work).idle();
        JSONObject report = market.mRequests.get(market.mRequests.size() - 2);
        assertEquals("exposure", new JSONObject(report.getString("param")).getString("statType"));
        assertTrue(report.getString("param").contains("com.example.recommended3"));
        tools.performClick();
        folder = (ColorFolder) Folder.getOpen(launcher);
        waitFor(expected, folder, work);
        assertEquals(expected, texts(folder, new ArrayList<>()));

        // The setting icon opens the panel whose switch turns the recommendations off.
        folder.getFooterController().getFolderRecommendSetting().performClick();
        View panel = AbstractFloatingView.getTopOpenViewWithType(launcher, 0x100000);
        panel.findViewById(R.id.recommend_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(folder.getFooterController().recommendIsShowing());

        // The store says its user turned recommendations off: the setting icon goes.
        market.refuse();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, folder.getFooterController().getFolderRecommendSetting()
                .getVisibility());
    }
}
