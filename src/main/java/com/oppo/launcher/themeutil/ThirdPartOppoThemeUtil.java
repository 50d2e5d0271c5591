/*
 * Loads launcher drawables from theme archives kept under a fixed data directory, and falls back
 * to the app's own resources when no themed image is found. A singleton instance keeps the icons
 * archive open and serves PNGs by file name from its hdpi folder only. The static getDrawable
 * turns a resource id into its entry name and searches the launcher archive, or the icons archive
 * if the launcher file is absent, from the highest density folder down. setDefault switches theme
 * lookup on or off, and moveFile and clearDir extract an archive entry to disk and empty a
 * directory.
 */
package com.oppo.launcher.themeutil;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.oppo.launcher.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ThirdPartOppoThemeUtil{
	
	private static final String TAG = "ThirdPartOppoThemeUtil";
	private static ThirdPartOppoThemeUtil mThirdPartOppoThemeUtil = new ThirdPartOppoThemeUtil();
    public static final String THIRDPART_OPPOTHEME_INTENT = "com.oppo.thirdpartThemeChanged";
    public static final String LAUNCHERDATADIR = "/data/data/com.oppo.launcher/oppotheme/";
    public static final String THEMEAPK = "theme.apk";
    public static final String ZIPLAUNCHER = "com.oppo.launcher";
    public static final String PNG_FLITER = ".png";
    public static final String RES_DRAWABLE_HDPI = "res/drawable-hdpi/";
    public static final String NAME_PATH_EXTRA = "path";
    public static final String ISDEFAULTTHEME = "isdefault";
    /**
     * Starts true, so getDrawable returns plain resources until setDefault(false) is called.
     */
    private static boolean mBisDefault = true;
    public static final String ZIPICONS = "icons";
	public static void setDefault(boolean bdefault) {
	    mBisDefault = bdefault;
	}
	/**
	 * Returns false when the entry is missing; throws if the archive cannot be opened. An existing
	 * file at destPath is overwritten.
	 */
	public static boolean moveFile(String fromfile, String src, String destPath) throws Exception{
		boolean mSuccess = false;
		ZipFile zipfile = new ZipFile(fromfile);
		try {
			ZipEntry res = zipfile.getEntry(src);
			if (res != null) {
				InputStream in = zipfile.getInputStream(res);
				try {
					FileOutputStream out = new FileOutputStream(destPath);
					try {
						int n;
						// The buffer holds 1,024,000 bytes; the copy loop stops when read returns
						// 0 or -1.
						byte[] buff = new byte[1024 * 1000];
						while ((n = in.read(buff)) > 0) {
							out.write(buff, 0, n);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
				// Reached only if both streams closed without throwing, so true means the whole
				// entry was written.
				mSuccess = true;
			}
		} finally {
			zipfile.close();
		}
		return mSuccess;
	}
	
	/**
	 * Returns false when listing fails, for example a missing path where list() gives null and the
	 * loop throws; the results of delete are ignored, so true does not prove every file went away.
	 */
	public static boolean clearDir(String path) {
		boolean mSuccess = false;
		try {
			File dir = new File(path);
			for (String filename : dir.list()) {
				File f = new File(path, filename);
				if (f.exists())
					f.delete();
			}
			mSuccess = true;
		} catch (Exception e) {
		}
		return mSuccess;
	}
	public static ThirdPartOppoThemeUtil getThirdPartOppoThemeUtil() {
		return mThirdPartOppoThemeUtil;
	}

	/**
	 * Equals the length of drawabledirs, so index j runs from 2 down to 0.
	 */
	private static final int NUM = 3;

	private ZipFile mIconZip;
	private static final String[] drawabledirs = new String[] {
		"res/drawable-hdpi/", "res/drawable-xhdpi/", "res/drawable-xxhdpi/" };

	private ThirdPartOppoThemeUtil(){
		mIconZip = null;
	}
	/**
	 * Synchronized because mIconZip is opened lazily and then shared; for "clock" it looks up
	 * "res/drawable-hdpi/clock.png" and returns null if the archive or entry is missing.
	 */
	public synchronized Drawable getIconDrawableByFileName(String filename) {
	      String zipfullfilename = filename + PNG_FLITER;
	      Drawable drawable = null;
	      if (mIconZip == null) {
	        try {        
	          // On failure mIconZip stays null, so the next call tries to open it again.
	          mIconZip = new ZipFile(LAUNCHERDATADIR + ZIPICONS);     
	        } catch (IOException e) {
	        }
	      }
	      if (mIconZip != null) {
	    	InputStream iStream = null;
	        ZipEntry entry = mIconZip.getEntry(RES_DRAWABLE_HDPI + zipfullfilename);
			if (entry != null) {
				try {
					iStream = mIconZip.getInputStream(entry);
					if (iStream != null) {
						Bitmap bitmap = BitmapFactory.decodeStream(iStream);
						drawable = new BitmapDrawable(bitmap);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
				}finally{
					if(iStream != null){
						try{
							iStream.close();
						}catch (IOException e) {
						}
					}
				}
			}
	      }
	      return drawable;
	    }

	public static Drawable getDrawable(int id, Resources res) {
		Drawable drawable = null;
		boolean isOppoTheme = false;
		if(Utilities.mIsOppoPhone){
			isOppoTheme = true;
		}
		if (!isOppoTheme) {
			drawable = res.getDrawable(id);
		} 
		else {
			if(mBisDefault){
				drawable = res.getDrawable(id);
			}else{
				InputStream iStream=null;
				ZipFile mLauncherZip = null;
	        	// Gives the bare name, such as "foo" for a drawable named foo, which is then
	        	// looked up as foo.png in the archive.
	        	String nameString = res.getResourceEntryName(id);
				File mLauncherApk = new File(LAUNCHERDATADIR + ZIPLAUNCHER);
				if(mLauncherApk.exists()){
					try {
						mLauncherZip = new ZipFile(LAUNCHERDATADIR + ZIPLAUNCHER);
						iStream = getDrawableStream(mLauncherZip, nameString);
					} catch (Exception e) {
					}
				}
				else{
					try {
						mLauncherZip = new ZipFile(LAUNCHERDATADIR + ZIPICONS);
						iStream = getDrawableStream(mLauncherZip, nameString);
					} catch (Exception e) {
					}
				}
				// The archive is closed only after decoding, since the stream reads from it.
				if(iStream != null){
					Bitmap bitmap = BitmapFactory.decodeStream(iStream);
					drawable = new BitmapDrawable(bitmap);
					try {
						iStream.close();
						mLauncherZip.close();
						iStream = null;
						mLauncherZip = null;
					} catch (IOException e) {
					}
				}
				else{
					// mLauncherZip is still null here if opening the archive threw.
					if (mLauncherZip != null) {
						try {
							mLauncherZip.close();
						} catch (IOException e) {
						}
					}
					drawable = res.getDrawable(id);
				}
			}
		}
		return drawable;
	}
	
	// Looks through the drawable folders from the highest density down
	private static InputStream getDrawableStream(ZipFile file, String name) throws Exception {
		InputStream mInputStream= null;
		// With NUM 3, j = 2 tries xxhdpi, then xhdpi, then hdpi; the first match is returned and
		// the caller must close both stream and archive.
		for (int j = NUM - 1; j >= 0; j--) {
			ZipEntry entry = file.getEntry(drawabledirs[j] + name + PNG_FLITER);
			if (entry != null) {
				mInputStream = file.getInputStream(entry);
				return mInputStream;
			}
		}
		return mInputStream;
	}
	
}
