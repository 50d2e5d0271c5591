/*
 * Reads the XML made by SystemUiXmlComposer and keeps, from each CONTROL_CENTER_TAG element, only
 * the attributes whose names are among the proxy's known keys. parse fills the map, getItemCount
 * reports its size, and restore hands the whole map to the proxy.
 */
package com.coloros.systemui.backuprestore.plugin;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.coloros.common.util.CommonLog;
import com.coloros.systemui.backuprestore.proxy.BackupRestoreProxyManager;

import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SystemUiXmlParser {

    private static final String TAG = "SystemUiXmlParser";
    /**
     * Maps each key to its value; a key seen again later in the document overwrites the earlier
     * value.
     */
    private HashMap<String, String> mList = new HashMap<>();

    public void parse(String xmlStr, Context context) {
        // Null or empty input leaves the map empty, which gives a count of 0.
        if (TextUtils.isEmpty(xmlStr)) {
            return;
        }
        try {
            ArraySet<String> allKeys = BackupRestoreProxyManager.Companion.getInstance().getAllKeys();
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xmlStr));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (SystemUiXmlComposer.CONTROL_CENTER_TAG.equals(name)) {
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String attributeName = parser.getAttributeName(i);
                                String attributeValue = parser.getAttributeValue(i);
                                // Unknown keys are dropped; for example, with known keys {a}, an
                                // element with a="1" and b="2" keeps only a.
                                if (allKeys.contains(attributeName)) {
                                    mList.put(attributeName, attributeValue);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            CommonLog.Companion.error(TAG,  "parse", e);
        }
    }

    public int getItemCount() {
        return mList != null ? mList.size() : -1;
    }


    public void restore(Context context) {
        // Passes all kept entries at once; an empty map is passed as it is.
        BackupRestoreProxyManager.Companion.getInstance().handleRestore(context, mList);
    }
}
