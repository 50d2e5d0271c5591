/*
 * Builds, in memory, an XML document whose root SYSTEMUI_RECORD holds one CONTROL_CENTER_TAG
 * element per record, with the key as the attribute name and the value as the attribute value.
 * startCompose must run first, because it creates the serializer and writer that the other methods
 * use. endCompose closes the root, and getXmlInfo then returns the whole text.
 */
package com.coloros.systemui.backuprestore.plugin;

import android.util.Xml;

import com.coloros.common.util.CommonLog;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class SystemUiXmlComposer {


    private static final String TAG = "SystemUiXmlComposer";
    public static final String SPLIT = ":";

    /**
     * This relative folder is shared with the restore plugin, which reads the file from the same
     * place under the restore root.
     */
    public static final String FOLDER = "Setting" + File.separator + "Systemui";
    public static final String XML_FILE = "Systemui.xml";
    public static final String CONTROL_CENTER_TAG = "CONTROL_CENTER_TAG";
    private static final String SYSTEMUI_RECORD = "SYSTEMUI_RECORD";

    private StringWriter mStringWriter;
    private XmlSerializer mSerializer;


    /**
     * @return 开始构建xml文档是否成功
     */
    public boolean startCompose() {
        mSerializer = Xml.newSerializer();
        mStringWriter = new StringWriter();
        try {
            //设置XmlSerialzer的输出
            mSerializer.setOutput(mStringWriter);
            // No encoding is declared, and standalone is set to false.
            mSerializer.startDocument(null, Boolean.FALSE);
            //根节点为SYSTEMUI_RECORD
            mSerializer.startTag("", SYSTEMUI_RECORD);
            return true;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            CommonLog.Companion.error(TAG, "startCompose", e);
        }
        return false;
    }

    public boolean endCompose() {
        try {
            mSerializer.endTag("", SYSTEMUI_RECORD);
            mSerializer.endDocument();
            return true;
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            CommonLog.Companion.error(TAG, "endCompose", e);
        }
        return false;
    }

    /**
     * 添加信息到xml
     *
     * @param tag  每一项记录的属性名
     * @param data 每一项记录的属性值
     */
    public boolean addRecord(String tag, String data) {
        try {
            // For example, addRecord("clock", "1") adds a CONTROL_CENTER_TAG element carrying the
            // attribute clock with the value 1.
            mSerializer.startTag("", CONTROL_CENTER_TAG);
            mSerializer.attribute("", tag, data);
            mSerializer.endTag("", CONTROL_CENTER_TAG);
            return true;
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            CommonLog.Companion.error(TAG,  "addRecord", e);
        }
        return false;
    }

    public String getXmlInfo() {
        // Returns whatever has been written so far, so the text is complete only after endCompose;
        // it is null before startCompose.
        return mStringWriter != null ? mStringWriter.toString() : null;
    }
}
