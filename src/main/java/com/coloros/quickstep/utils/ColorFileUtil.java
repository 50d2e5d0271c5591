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
     * Writes each non-null entry as a "p" element with the value in attribute "att", all under one
     * "gs" root. A null file does nothing. Every failure, including a null list, is logged rather
     * than thrown, so a truncated file may be left behind.
     */
    public static void writeDataToFile(File file, List<String> list) {
        FileOutputStream fileOutputStream = null;
        if (file != null) {
            try {
                fileOutputStream = new FileOutputStream(file);
                XmlSerializer newSerializer = XmlPullParserFactory.newInstance().newSerializer();
                newSerializer.setOutput(fileOutputStream, "UTF-8");
                newSerializer.startDocument(null, Boolean.valueOf(true));
                newSerializer.startTag(null, "gs");
                for (int i = 0; i < list.size(); i++) {
                    String item = list.get(i);
                    if (item != null) {
                        newSerializer.startTag(null, "p");
                        newSerializer.attribute(null, "att", item);
                        newSerializer.endTag(null, "p");
                    }
                }
                newSerializer.endTag(null, "gs");
                newSerializer.endDocument();
                newSerializer.flush();
            } catch (IllegalArgumentException e) {
                LogUtils.d(TAG, "failed write file " + e);
            } catch (IllegalStateException e2) {
                LogUtils.d(TAG, "failed write file " + e2);
            } catch (IOException e3) {
                LogUtils.d(TAG, "failed write file " + e3);
            } catch (Exception e4) {
                LogUtils.d(TAG, "failed write file " + e4);
            } finally {
                // Runs on success and on failure alike, so the stream is never left open.
                IOUtils.closeSilently(fileOutputStream);
            }
        }
    }

    /**
     * A missing file is logged and yields an empty list rather than an exception.
     */
    public static List<String> readFromFileLocked(File file, String tagName) {
        FileInputStream fileInputStream = null;
        List<String> arrayList = new ArrayList<>();
        try {
            fileInputStream = new FileInputStream(file);
            arrayList = readFromFileLocked(fileInputStream, tagName);
        } catch (FileNotFoundException e) {
            LogUtils.d(TAG, "failed FileNotFound " + e);
        } finally {
            IOUtils.closeSilently(fileInputStream);
        }
        return arrayList;
    }

    /**
     * Collects the "att" value of every start tag named tagName, at any depth, in document order.
     * Tags without "att" are skipped. A null stream gives an empty list. On a parse error, the
     * entries read before the error are returned. A null tagName throws inside the loop and is
     * caught, which gives an empty list.
     */
    public static List<String> readFromFileLocked(InputStream inputStream, String tagName) {
        List<String> arrayList = new ArrayList<>();
        if (inputStream == null) {
            LogUtils.d(TAG, "readFromFileLocked: stream == null");
            return arrayList;
        }
        int next;
        try {
            XmlPullParser newPullParser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding lets the parser detect it from the document.
            newPullParser.setInput(inputStream, null);
            do {
                next = newPullParser.next();
                // 2 is XmlPullParser.START_TAG. The loop stops at END_DOCUMENT (1).
                if (next == 2 && tagName.equals(newPullParser.getName())) {
                    String attributeValue = newPullParser.getAttributeValue(null, "att");
                    if (attributeValue != null) {
                        arrayList.add(attributeValue);
                    }
                }
            } while (next != 1);
        } catch (NullPointerException e) {
            LogUtils.d(TAG, "failed parsing " + e);
        } catch (NumberFormatException e2) {
            LogUtils.d(TAG, "failed parsing " + e2);
        } catch (XmlPullParserException e3) {
            LogUtils.d(TAG, "failed parsing " + e3);
        } catch (IOException e4) {
            LogUtils.d(TAG, "failed IOException " + e4);
        } catch (IndexOutOfBoundsException e5) {
            LogUtils.d(TAG, "failed parsing " + e5);
        }
        return arrayList;
    }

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
