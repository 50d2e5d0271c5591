/*
 * Builds the theme picker's preview list in a fixed order: a "more" entry, the system default
 * theme, built-in themes named by string arrays read from another package's resources, and finally
 * every ".theme" file in a directory on external storage. loadPreivew is the superclass hook; it
 * resolves the directory from a string resource, caching it in mThemePath. Titles of scanned files
 * come from each file's ThemeDiscription, parsed on demand by getThemeTitle.
 */
package com.oppo.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import com.oppo.launcher.theme.ThemeDiscription;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class ThemePreviewSelector extends PreviewSelector {
    
    private static final boolean DEBUG = false;
    private static final String TAG = "ThemePreviewSelector";
    /**
     * Relative theme directory, filled lazily from R.string.theme_path.
     */
    private String mThemePath;
    

    public ThemePreviewSelector(Launcher launcher) {
        super(launcher);
    }

    @Override
    protected void loadPreivew() {
        loadThemePreviews(mLauncher, getThemePath(), mLauncher);
    }
    
    private String getThemePath(){
        // An empty string counts as unset, so the resource is read again.
        if(mThemePath == null ||  "".equals(mThemePath)){
            mThemePath = mLauncher.getResources().getString(R.string.theme_path);
        }
        return mThemePath;
    }
    
    public void loadThemePreviews(Context context,final String path ,Launcher launcher) {
        // The "more" entry is added before the null check, so it appears even when context is
        // null.
        addPreivew(createMorePreview(),true);
        if (context != null) {
            new ArrayList<ThemePreviewItem>();
            ThemePreviewItem defroot = new ThemePreviewItem();
            defroot.mPath = "/system/framework/framework-res.apk";
            defroot.mTitle = launcher.getResources().getString(R.string.default_theme_title);
            defroot.setLauncher(launcher);
            defroot.mDiscription = new ThemeDiscription(
                    defroot.mPath);
            addPreivew(defroot);

            Resources res = context.getResources();
            // Two arrays from the other package work as parallel lists: paths[k] is titled by
            // names[k].
            int nameId = PreviewUtils.getResourceIdByFileName(context,
                    "inlay_theme_name", "array", "com.oppo.livepaper");
            int id = PreviewUtils.getResourceIdByFileName(context,
                    "inlay_theme", "array", "com.oppo.livepaper");

            String[] paths = res.getStringArray(id);
            String[] names = res.getStringArray(nameId);
            for (int k = 0; k < paths.length; k++) {
                // Entries whose file is missing on this device are skipped, so built-in themes
                // show only when installed.
                if (paths[k] != null
                        && new File(paths[k]).exists()) {
                    ThemePreviewItem node = new ThemePreviewItem();
                    node.mPath = paths[k];
                    node.mTitle = names[k];
                    node.mDiscription = new ThemeDiscription(
                            paths[k]);
                    node.setLauncher(launcher);
                    addPreivew(node);                        
                }
            }
            // The relative path is appended as is, and file paths below are built as str +
            // filename with no separator added. So path must begin and end with one: e.g. a base
            // of "/storage/x" and a path of "/Themes/" give "/storage/x/Themes/a.theme".
            final String str = Environment.getExternalStorageDirectory().getPath()+path;
            File file = new File(str);
           if (!file.exists() || !file.isDirectory()) {
                // Creates the directory so it exists for later theme files; an empty directory
                // adds no items.
                file.mkdirs();
            }
           // Items are created inside the filter's accept as a side effect of listing, and the
           // returned array is ignored.
           file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.endsWith(".theme")) {
                        ThemePreviewItem node = new ThemePreviewItem();
                        node.mPath = str + filename;
                        node.setLauncher(mLauncher);
                        node.mDiscription = new ThemeDiscription(str + filename);
                        node.mTitle = getThemeTitle(node.mDiscription);
                        addPreivew(node, true);
                        return true;
                    }
                    return false;
                }
            });
        }
    }
    
    /**
     * Returns null for a null description. Otherwise it parses the theme XML only when mText is
     * null or empty and returns whatever mText then holds.
     */
    public String getThemeTitle(ThemeDiscription dis) {
        String title = null;
        if (dis == null) {
            return title;
        } else {
            if (dis.mText == null || "".equals(dis.mText)) {
                dis.parseThemeXml();
            }
            title = dis.mText;
            return title;
        }
    }

    /**
     * Entry with no path or description; its thumbnail and title come from PreviewUtils, and
     * mMoreAction holds the intent action used in place of a theme.
     */
    private ThemePreviewItem createMorePreview(){
        ThemePreviewItem previewItem = new ThemePreviewItem();
        previewItem.mThumbnail = PreviewUtils.getMoreDrawable(mLauncher, 5);
        previewItem.mTitle = PreviewUtils.getMoreString(mLauncher);
        previewItem.setLauncher(mLauncher);
        previewItem.mInUsing = false;
        previewItem.mMoreAction = "android.intent.action.THEME_MAIN";
        return previewItem;
    } 
}
