/*
 * Stores lists of strings in a small XML file and reads them back. writeDataToFile writes a root
 * "gs" element with one "p" element per non-null string, holding the string in an "att" attribute.
 * The readers open a file or stream and collect the "att" value of every element whose name
 * matches the requested tag. Passing "p" therefore reads back what the writer wrote. Every failure
 * is logged rather than thrown, so callers always get a list, possibly empty or partial.
 */
package com.coloros.quickstep.utils;

import com.android.launcher3.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ColorFileUtil {
    private static final String TAG = "ColorFileUtil";

    /**
     * A null file writes nothing. The file is opened with FileOutputStream, which replaces any
     * existing contents rather than appending to them.
     */
    public static void writeDataToFile(File file, List<String> list) {
        FileOutputStream fileOutputStream = null;
        if (file != null) {
            try {
                fileOutputStream = new FileOutputStream(file);
                XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
                serializer.setOutput(fileOutputStream, "UTF-8");
                // The XML declaration is written with the standalone flag set to true.
                serializer.startDocument(null, Boolean.valueOf(true));
                serializer.startTag(null, "gs");
                for (int i = 0; i < list.size(); i++) {
                    String item = list.get(i);
                    // Null entries are skipped, so reading the file back can return fewer items
                    // than the list held. For example, ["a", null, "b"] reads back as ["a", "b"].
                    if (item != null) {
                        serializer.startTag(null, "p");
                        serializer.attribute(null, "att", item);
                        serializer.endTag(null, "p");
                    }
                }
                serializer.endTag(null, "gs");
                serializer.endDocument();
                serializer.flush();
            } catch (IllegalArgumentException e) {
                LogUtils.d(TAG, "failed write file " + e);
            } catch (IllegalStateException e) {
                LogUtils.d(TAG, "failed write file " + e);
            } catch (IOException e) {
                LogUtils.d(TAG, "failed write file " + e);
            } catch (Exception e) {
                // This general catch also covers a null list, since list.size() throws inside the
                // try block.
                LogUtils.d(TAG, "failed write file " + e);
            } finally {
                // Runs on success and on every failure path, so the stream is closed even after a
                // partial write.
                IOUtils.closeSilently(fileOutputStream);
            }
        }
    }

    /**
     * A missing file is logged and yields an empty list. The stream is closed in the finally block
     * after the stream-based overload returns.
     */
    public static List<String> readFromFileLocked(File file, String tagName) {
        FileInputStream fileInputStream = null;
        List<String> entries = new ArrayList<>();
        try {
            fileInputStream = new FileInputStream(file);
            entries = readFromFileLocked(fileInputStream, tagName);
        } catch (FileNotFoundException e) {
            LogUtils.d(TAG, "failed FileNotFound " + e);
        } finally {
            IOUtils.closeSilently(fileInputStream);
        }
        return entries;
    }

    /**
     * Reads by pull-parsing until END_DOCUMENT. The tag name must not be null, because
     * tagName.equals is called on it.
     */
    public static List<String> readFromFileLocked(InputStream inputStream, String tagName) {
        List<String> entries = new ArrayList<>();
        if (inputStream == null) {
            LogUtils.d(TAG, "readFromFileLocked: stream == null");
            return entries;
        }
        int eventType;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding lets the parser detect the encoding from the XML declaration.
            parser.setInput(inputStream, null);
            do {
                eventType = parser.next();
                // Matching elements that have no "att" attribute are skipped rather than added as
                // null.
                if (eventType == XmlPullParser.START_TAG && tagName.equals(parser.getName())) {
                    String attributeValue = parser.getAttributeValue(null, "att");
                    if (attributeValue != null) {
                        entries.add(attributeValue);
                    }
                }
            } while (eventType != XmlPullParser.END_DOCUMENT);
        } catch (NullPointerException e) {
            LogUtils.d(TAG, "failed parsing " + e);
        } catch (NumberFormatException e) {
            LogUtils.d(TAG, "failed parsing " + e);
        } catch (XmlPullParserException e) {
            LogUtils.d(TAG, "failed parsing " + e);
        } catch (IOException e) {
            LogUtils.d(TAG, "failed IOException " + e);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.d(TAG, "failed parsing " + e);
        }
        // When parsing fails midway, the values collected before the failure are still returned,
        // so a truncated file gives a partial list.
        return entries;
    }

    /**
     * Resolves the file name against the directory and then reads it the same way as the File
     * overload.
     */
    public static List<String> getListFromFile(String dir, String fileName, String tagName) {
        return getListFromFile(new File(dir, fileName), tagName);
    }

    public static List<String> getListFromFile(File file, String tagName) {
        return readFromFileLocked(file, tagName);
    }

    public static List<String> getListFromFile(String path, String tagName) {
        return readFromFileLocked(new File(path), tagName);
    }
}
