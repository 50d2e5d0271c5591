/*
 * Describes one theme package stored as a zip at mPath: its name, author, version, UUID,
 * resolution, editor data, target package names and thumbnail. parseThemeXml opens the zip and
 * treats the theme as old-layout when a theme.apk entry exists. Old-layout themes have their XML
 * read directly; new-layout themes are decrypted through ThemeUtil into a temporary file, or read
 * from the zip unencrypted when no key file exists. Metadata fields are filled by the SAX handler
 * ThemeXmlHandler, and package names by the pull parser xmlParser. mValid is shared state: any
 * failure clears it, and afterwards parseThemeXml and getThumbnailDrawable return early.
 * getThumbnailDrawable reads mBOldTheme, so it depends on parseThemeXml having run. Parceling
 * carries only mText and mPath.
 */
package com.oppo.launcher.themeservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeDiscription implements Parcelable {
    private Context mContext;

    private static final String TAG = "ThemeDiscription";
    private final boolean LOGEV = true;
    private static final String PACKAGE_INFO = "packageInfo";
    private static final String PACKAGE = "package";
    private static final String TAG_Author = "Author";
    private static final String TAG_SUMMARY = "Summary";
    private static final String TAG_VERSION = "Version";
    private static final String TAG_UUID = "UUID";
    private static final String TAG_RESOLUTION = "Resolution";
    private static final String TAG_EDITORTYPE = "EditorType";
    private static final String EDITOR_VERSION = "EditorVersion";
    public String mEditorVersion = "1";
    /**
     * Set by startElement and cleared by endElement. characters uses it to decide which field
     * receives the text.
     */
    private String mCurrentTag = null;
    public String mText;
    public String mDetailText;
    public String mPath;
    public Bitmap mThumbnail;
    public String mVersion = null;
    public String mUUID = null;
    /**
     * Kept when the XML has no Resolution element.
     */
    public String mResolution = "800x480";
    public String mEditorType = null;
    /**
     * Cleared by any failure in parsing or thumbnail loading. Once it is false, the zip is not
     * reopened.
     */
    public boolean mValid = true;
    public boolean mBIsPackageInfo = false;
    /**
     * Each package element adds its name attribute here, added before the null check, so a missing
     * attribute stores null.
     */
    public ArrayList<String> mPackageNames = new ArrayList<String>();
    /**
     * Set by parseThemeXml. It selects both the XML source and the thumbnail candidate paths.
     */
    public boolean mBOldTheme = false;

    private static final String COMPACT = "compact";

    private final String THEME_XML_PATH = "assets/xml/ThemeInfo.xml";

    private final String NEW_THEME_XML_PATH = "themeInfo.xml";

    /**
     * getEntry tries a two-path window: old themes use the first two paths, new themes the last
     * two.
     */
    private final String[] THEME_THUMBNAIL_PATH = {
            "assets/picture/thumbnail.png",
            "assets/picture/thumbnail.jpg",
            "picture/res/drawable-xxhdpi/thumbnail.png",
            "picture/res/drawable-hdpi/thumbnail.png"
    };

    static final String TAG_PHONE_VERSION = "ro.oppo.theme.version";
    static final String DEFAULT_PRODUCTION_VERSION = "2.3.5";
    /**
     * Computed once at class load from the first character of the system property; for example an
     * unset property gives the default "4", so the value is '4'.
     */
    static final char PHONE_VERSION = getPhoneVersionValue();
    public static final String[] PREVIEWS = {
            "picture/desktop",
            "picture/menu"
    };

    public static final Parcelable.Creator<ThemeDiscription> CREATOR = new Parcelable.Creator<ThemeDiscription>() {
        @Override
        public ThemeDiscription createFromParcel(Parcel source) {
            return new ThemeDiscription(source);
        }

        @Override
        public ThemeDiscription[] newArray(int size) {
            return new ThemeDiscription[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel wrote them, mText then mPath. All other fields keep
     * their initial defaults and mContext stays null.
     */
    public ThemeDiscription(Parcel source) {
        mText = source.readString();
        mPath = source.readString();
    }

    public ThemeDiscription(String path) {
        this(path, null, "made by vendor");
    }

    public ThemeDiscription(String path, String text) {
        this(path, text, "made by vendor");
    }

    /**
     * Version and UUID start as "0" until ThemeXmlHandler finds those elements.
     */
    public ThemeDiscription(String path, String text, String detailtext) {
        mPath = path;
        mText = text;
        mDetailText = detailtext;
        mThumbnail = null;
        mVersion = "0";
        mUUID = "0";
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void myLog(String log) {
        Log.i(TAG, log);
    }

    public String getPath() {
        return mPath;
    }

    /**
     * xml解析方法
     */
    public void xmlParser(InputStream inputStream) throws XmlPullParserException, IOException {
        // Collects the name of every package element at any depth. Other start tags are only
        // logged.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {

            String name = parser.getName();
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    Log.e(TAG,"name = " + name);
                    if (PACKAGE.equals(name)) {
                        String packageInfo = parser.getAttributeValue(null,"name");
                        mPackageNames.add(packageInfo);
                        if(packageInfo!=null){
                            Log.e("packageInfo", packageInfo);
                        }
                    }
                    break;
            }
            event = parser.next();
        }
    }


    /**
     * Uses "4" when the property is unset. If get throws before assigning, the catch returns '2',
     * the first character of DEFAULT_PRODUCTION_VERSION.
     */
    private static char getPhoneVersionValue() throws ArrayIndexOutOfBoundsException {
        String version = DEFAULT_PRODUCTION_VERSION;
        try {
            version = SystemProperties.get(TAG_PHONE_VERSION, "4");
            Log.i(TAG, "getPhoneVersionValue:version=" + version);
            return version.charAt(0);
        } catch (RuntimeException re) {
            return version.charAt(0);
        }

    }

    /**
     * One SAX pass, with the handler writing straight into this object's fields. The stream is
     * closed only when parsing completes without throwing.
     */
    private void parseXml(InputStream inStream) throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser saxParser = spf.newSAXParser();
        ThemeXmlHandler themeXmlHandler = new ThemeXmlHandler();
        saxParser.parse(inStream, themeXmlHandler);
        inStream.close();
    }

    /**
     * Returns false when the zip cannot be opened as a zip or when reading throws; in both cases
     * mValid is also cleared.
     */
    public boolean parseThemeXml() {
        Log.i(TAG, "parseThemeXml:");
        if (!mValid)
            return false;
        ZipFile theme = null;
        boolean bret = true;

        try {
            theme = new ZipFile(mPath);
        } catch (ZipException e) {
            myLog("parseThemeXml:ZipFile is destroyed");
            mValid = false;
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // The presence of a theme.apk entry is the only test for the old layout.
            ZipEntry ZipThemeApkEntry = theme.getEntry("theme.apk");
            Log.d(TAG, "parseThemeXml: mpath = " + mPath + " ZipThemeApkEntry = " + ZipThemeApkEntry);
            if (ZipThemeApkEntry != null) {
                mBOldTheme = true;
            } else {
                mBOldTheme = false;
            }
            Log.d(TAG, "parseThemeXml:mBOldTheme = " + mBOldTheme);
            if (mBOldTheme) {
                parcelOldTheme(theme);
            } else {
                // The decrypted XML is written to the SD root and deleted in the finally block
                // below once both parsers have read it.
                String decryptpath = ThemeUtil.getSDRoot() + "/" + NEW_THEME_XML_PATH;
                int decryptResult = ThemeUtil.decryptTheme(mContext, mPath, decryptpath, mBOldTheme);
                // A failed decryption marks the theme invalid and clears its name without
                // throwing.
                if (ThemeUtil.THEME_FAILED == decryptResult) {
                    mValid = false;
                    mText = null;
                } else if (ThemeUtil.KEY_FILE_NOTEXIST == decryptResult) {
                    ZipEntry entry = theme.getEntry(NEW_THEME_XML_PATH);
                    if (entry == null) {
                        myLog("parseThemeXml:entry is null");
                    }
                    InputStream input = theme.getInputStream(entry);
                    parseXml(input);
                    // Each parser consumes its stream, so the second pass needs a fresh stream
                    // from the same entry.
                    input = theme.getInputStream(entry);
                    xmlParser(input);
                    input.close();
                } else {
                    InputStream input = new FileInputStream(decryptpath);
                    try {
                        parseXml(input);
                        // Fresh stream for the same reason. parseXml closed the first one, and the
                        // finally block closes this one.
                        input = new FileInputStream(decryptpath);
                        xmlParser(input);
                    } finally {
                        input.close();

                        File file = new File(decryptpath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception from the branches above, including decryption or parsing errors, ends
            // here.
            mValid = false;
            ex.printStackTrace();
            bret = false;
        } finally {
            if (theme != null) {
                try {
                    theme.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bret;
    }

    /**
     * Only the SAX handler runs on old themes, so mPackageNames stays empty for them. This method
     * closes both the stream and the zip itself.
     */
    private void parcelOldTheme(ZipFile theme) throws Exception {
        ZipEntry entry = theme.getEntry(THEME_XML_PATH);
        if (entry == null) {
            myLog("parseThemeXml:entry is null");
        }
        InputStream input = theme.getInputStream(entry);
        if (input == null) {
            myLog("parseThemeXml:input is null");
        }

        try {
            parseXml(input);
        } finally {
            input.close();
            theme.close();
        }
        myLog("parseThemeXml:" + mValid);
    }

    /**
     * Decodes the first thumbnail found and caches it in mThumbnail, which recycle later releases.
     * A failure clears mValid and returns null.
     */
    public Bitmap getThumbnailDrawable() {
        if (!mValid)
            return null;
        try {
            ZipFile theme = new ZipFile(mPath);
            try {
                // mBOldTheme is false unless parseThemeXml found theme.apk, so new-layout paths
                // are tried by default.
                ZipEntry thumNailZipEntry = getEntry(theme, mBOldTheme);
                InputStream is = theme.getInputStream(thumNailZipEntry);
                mThumbnail = BitmapFactory.decodeStream(is, null, null);
                try {
                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } finally {
                theme.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mValid = false;
            return null;
        }

        return mThumbnail;
    }

    /**
     * Old themes get length 2, so the loop tries indices 0 and 1 (png, then jpg). New themes get
     * length 4, so it tries indices 2 and 3 (xxhdpi, then hdpi). Returns null if neither path
     * exists.
     */
    private ZipEntry getEntry(ZipFile theme, boolean oldTheme) {
        if (theme == null)
            return null;

        ZipEntry entry = null;
        int length = 0;
        if (oldTheme) {
            length = 2;
        } else {
            length = THEME_THUMBNAIL_PATH.length;
        }
        for (int i = length - 2; i < length; i++) {
            entry = theme.getEntry(THEME_THUMBNAIL_PATH[i]);
            if (entry != null) {
                break;
            }
        }

        return entry;
    }

    /**
     * Recycles every non-null bitmap and then empties the list, so callers must not draw these
     * bitmaps afterwards.
     */
    public void recyclePreviews(ArrayList<Bitmap> previewsList) {
        for (int i = 0; i < previewsList.size(); i++) {
            Bitmap one = previewsList.get(i);
            if (one != null) {
                one.recycle();
            }
        }

        previewsList.clear();
    }

    /**
     * Writes only the name and the path, in the order the Parcel constructor reads them.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
        dest.writeString(mPath);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Produces the name followed by one line per package, and also logs the result.
     */
    public String toString() {
        String sRet = "name:" + mText;
        Iterator<String> iterator = mPackageNames.iterator();
        while (iterator.hasNext()) {
            sRet += "\npackage:" + iterator.next();
        }
        Log.d(TAG, sRet);
        return sRet;
    }

    public void recycle() {
        if (mThumbnail != null) {
            mThumbnail.recycle();
            mThumbnail = null;
        }
    }

    class ThemeXmlHandler extends DefaultHandler {
        public ThemeXmlHandler() {
            super();
        }

        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
            // Without namespace awareness SAX can report an empty localName, so qName is used in
            // that case.
            mCurrentTag = (localName == null || localName.length() == 0) ? qName : localName;
        }

        /**
         * SAX may deliver an element's text over several calls. Each call replaces the field, so
         * such text keeps only its last piece.
         */
        public void characters(char ch[], int start, int length) throws SAXException {
            String content = new String(ch, start, length);
            if (TAG_Author.equals(mCurrentTag)) {
                mDetailText = content;
            } else if (TAG_SUMMARY.equals(mCurrentTag)) {
                mText = content;
            } else if (TAG_VERSION.equals(mCurrentTag)) {
                mVersion = content;
            } else if (TAG_UUID.equals(mCurrentTag)) {
                mUUID = content;
            } else if (TAG_RESOLUTION.equals(mCurrentTag)) {
                mResolution = content;
            } else if (TAG_EDITORTYPE.equals(mCurrentTag)) {
                mEditorType = content;
            } else if (EDITOR_VERSION.equals(mCurrentTag)) {
                mEditorVersion = content;
                if (mEditorVersion != null) {
                    // Keeps only the major part: for example "2.1.3" becomes "2". For "." the
                    // split is empty, so the method returns and leaves "." in place.
                    String str[] = mEditorVersion.split("\\.");
                    if (str == null || str.length == 0) {
                        return;
                    }
                    for(int i = 0; i < str.length; i++) {
                        Log.i(TAG,i + ":" + str[i]);
                    }

                    mEditorVersion = str[0];
                }
            }
        }

        public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
            // Clears the tag so that whitespace between elements does not overwrite the field of
            // the element that just closed.
            mCurrentTag = null;
        }
    }

}
