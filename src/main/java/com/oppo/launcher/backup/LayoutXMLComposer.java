/*
 * Builds a layout backup as an XML string held in memory. The constructor pairs one XmlSerializer
 * with one StringWriter, and every method appends to that same stream. Callers run startCompose
 * first, which opens the LAYOUT root, and may then add the mode-parameter and drawer-setting
 * elements. For each record type they call startOneTypeLayoutRecordTag, then addOneScreenRecord or
 * addOneItemRecord once per record, then endOneTypeLayoutRecordTag with the same type. They finish
 * with endCompose and only then read getXmlInputString. Each method catches its own exceptions,
 * logs them and reports success as a boolean, so the caller decides whether to go on.
 */
package com.oppo.launcher.backup;

import android.util.Xml;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.backup.BackupRestoreContract.BackupItemInfo;
import com.oppo.launcher.backup.BackupRestoreContract.DrawerModeSetting;
import com.oppo.launcher.backup.BackupRestoreContract.LayoutParameter;
import com.oppo.launcher.backup.BackupRestoreContract.ScreenInfo;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class LayoutXMLComposer {
	private static final String TAG = "LayoutXMLComposer";

	/**
	 * Indent written before a record group tag such as APPLICATIONS; SUB_TAG_INDENT, twice as
	 * wide, goes before each record inside a group.
	 */
	private static final String SUPER_TAG_INDENT = "  ";

	private static final String SUB_TAG_INDENT = "    ";

	/**
	 * The serializer and its writer are created once per instance and the writer is never cleared,
	 * so all output of this composer accumulates in one buffer.
	 */
	private XmlSerializer mSerializer = null;

	private StringWriter mStringWriter = null;

	/**
	 * Written as the minDowngradeVersion attribute of the LAYOUT root.
	 */
	static final int XML_MIN_DOWNGRADE_VERSION = 28;

	/**
	 * Platform line separator, emitted as text between elements so each element starts on its own
	 * line; LayoutXMLParser skips these text events.
	 */
	static final String LINE_SEPARATOR = System.getProperty("line.separator");

	static final String LAYOUT_DB_VERSION = "dbVersion";

	static final String LAYOUT_MIN_DOWNGRADE_VERSION = "minDowngradeVersion";

	static final String LAYOUT_IS_EXP = "isExpVersion";

	LayoutXMLComposer() {
		mSerializer = Xml.newSerializer();
		mStringWriter = new StringWriter();
	}

	/**
	 * Must be the first call. It binds the serializer to the writer, writes the XML declaration
	 * with UTF-8 encoding and standalone set to false, and opens LAYOUT, which stays open until
	 * endCompose closes it. The literal 38 is written as dbVersion, alongside the downgrade
	 * version and the isExp flag as "true" or "false". Returns false after logging if any step
	 * throws.
	 */
	public boolean startCompose() {
		boolean result = false;
		try {
			mSerializer.setOutput(mStringWriter);
			mSerializer.startDocument("UTF-8", Boolean.valueOf(false));
			mSerializer.text(LINE_SEPARATOR);
			mSerializer.startTag("", "LAYOUT");
			mSerializer.attribute("", LAYOUT_DB_VERSION,
					toString(38));
			mSerializer.attribute("", LAYOUT_MIN_DOWNGRADE_VERSION,
					toString(XML_MIN_DOWNGRADE_VERSION));
			mSerializer.attribute("", LAYOUT_IS_EXP,
					toString(FeatureOption.isExp()));
			result = true;
		} catch (Exception e) {
			DebugLog.e(TAG, "startCompose error, e: " + e);
		}
		return result;
	}

	/**
	 * Returns everything written so far; until endCompose succeeds the text has no closing LAYOUT
	 * tag.
	 */
	public String getXmlInputString() {
		return mStringWriter.toString();
	}

	/**
	 * Writes one self-closed MODE_PARAMETERS element holding the grid size; null input returns
	 * false and writes nothing.
	 */
	boolean startModeParameterTag(LayoutParameter layoutParameter) {
		if (layoutParameter == null) {
			return false;
		}
		int[] cellCount = new int[] { layoutParameter.mCellXCount, layoutParameter.mCellYCount };
		int[] cellCountOs8 = new int[2];
		// The helper receives the current counts and a zeroed second array. The cellCount*_OS8
		// attributes are written only for entries it leaves positive, and LayoutXMLParser prefers
		// those over the plain counts when reading back.
		LayoutBackupHelper.checkCellCountCompatibility(cellCount, cellCountOs8);
		try {
			mSerializer.text(LINE_SEPARATOR);
			mSerializer.startTag("", "MODE_PARAMETERS");
			mSerializer.attribute("", "cellCountX",
					toString(cellCount[0]));
			mSerializer.attribute("", "cellCountY",
					toString(cellCount[1]));
			if (cellCountOs8[0] > 0) {
				mSerializer.attribute("", "cellCountX_OS8",
						toString(cellCountOs8[0]));
			}
			if (cellCountOs8[1] > 0) {
				mSerializer.attribute("", "cellCountY_OS8",
						toString(cellCountOs8[1]));
			}
			mSerializer.endTag("", "MODE_PARAMETERS");
			return true;
		} catch (Exception e) {
			DebugLog.e(TAG, "startModeParameterTag " + e.getMessage());
		}
		return false;
	}

	/**
	 * Writes DRAWER_MODE_SETTING with both flags as "true" or "false", which LayoutXMLParser reads
	 * back with Boolean.parseBoolean; null input returns false with nothing written.
	 */
	public boolean startDrawerModeSettingTag(DrawerModeSetting drawerModeSetting) {
		if (drawerModeSetting == null) {
			return false;
		}
		try {
			mSerializer.text(LINE_SEPARATOR);
			mSerializer.startTag("", "DRAWER_MODE_SETTING");
			mSerializer.attribute("", "add_app_to_workspace",
					toString(drawerModeSetting.mAddAppToWorkSpace));
			mSerializer.attribute("", "show_indicate_app",
					toString(drawerModeSetting.mShowIndicateApp));
			mSerializer.endTag("", "DRAWER_MODE_SETTING");
			return true;
		} catch (Exception e) {
			DebugLog.e(TAG, "startModeParameterTag " + e.getMessage());
		}
		return false;
	}

	/**
	 * Opens the group element for one record type on a new line with the two-space indent: 0
	 * screens, 1 applications, 2 shortcuts, 3 folders, 4 widgets, 6 URL shortcuts. Any other type
	 * writes only the newline and indent and still returns true. The group stays open until
	 * endOneTypeLayoutRecordTag gets the same type, and LayoutXMLParser files each kind under this
	 * same number.
	 */
	public boolean startOneTypeLayoutRecordTag(int itemType) {
		boolean result = false;
		try {
			addNewlineAndIndent(SUPER_TAG_INDENT);
			switch (itemType) {
			case 1:
				mSerializer.startTag("", "APPLICATIONS");
				break;
			case 3:
				mSerializer.startTag("", "FOLDERS");
				break;
			case 2:
				mSerializer.startTag("", "SHORTCUTS");
				break;
			case 6:
				mSerializer.startTag("", "URL_SHORTCUTS");
				break;
			case 4:
				mSerializer.startTag("", "WIDGETS");
				break;
			case 0:
				mSerializer.startTag("", "SCREENS");
			break;
			default:
				break;
			}
			result = true;
		} catch (Exception e) {
			DebugLog.e(TAG, "startOneTypeLayoutRecordTag, type = " + itemType
					+ " error, e: " + e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Writes one self-closed screen element inside SCREENS with both old and new identifiers. On
	 * restore the parser uses new_id and screenRank and falls back to screenId and screenNum only
	 * when those are absent. A null screenInfo throws inside the try and yields false.
	 */
	boolean addOneScreenRecord(ScreenInfo screenInfo) {
		boolean result = false;
		try {
			addNewlineAndIndent(SUB_TAG_INDENT);
			mSerializer.startTag("", "screen");
			mSerializer.attribute("", "_id", toString(screenInfo.mOldId));
			mSerializer.attribute("", "screenId", toString(screenInfo.mOldScreenId));
			mSerializer.attribute("", "screenNum", toString(screenInfo.mOldScreenNum));
			mSerializer.attribute("", "new_id", toString(screenInfo.mNewId));
			mSerializer.attribute("", "screenRank", toString(screenInfo.mNewScreenRank));
			mSerializer.endTag("", "screen");
			result = true;
		} catch (Exception e) {
			DebugLog.e(TAG, "addOneScreenRecord error, e: " + e);
		}
		return result;
	}

	/**
	 * Writes one record element whose tag and attributes depend on itemType, using the same
	 * numbers as startOneTypeLayoutRecordTag except 0. Type 0 and unknown types write nothing and
	 * return false. If any call throws, the stack trace is printed and the case breaks to return
	 * false; text already written for that record stays in the output.
	 */
	boolean addOneItemRecord(int itemType, BackupItemInfo item) {
		switch (itemType) {
		case 1:
			try {
				addNewlineAndIndent(SUB_TAG_INDENT);
				mSerializer.startTag("", "application");
				mSerializer.attribute("", "_id", toString(item.getId()));
				mSerializer.attribute("", "title", item.getTitle());
				mSerializer.attribute("", "packageName", item.getPackageName());
				mSerializer.attribute("", "className", item.getClassName());
				mSerializer.attribute("", "container", toString(item.getContainer()));
				// screenId carries the item's old screen id and screen its current one; the parser
				// maps them back through setOldScreenId and setScreenId.
				mSerializer.attribute("", "screenId", toString(item.getOldScreenId()));
				mSerializer.attribute("", "screen", toString(item.getScreenId()));
				mSerializer.attribute("", "cellX", toString(item.getCellX()));
				mSerializer.attribute("", "cellY", toString(item.getCellY()));
				mSerializer.attribute("", "rank", toString(item.getRank()));
				mSerializer.attribute("", "user_id", toString(item.getUserId()));
				mSerializer.attribute("", "intent", item.getIntent());
				mSerializer.attribute("", "restored", toString(item.getStatus()));
				mSerializer.attribute("", "profileId", toString(item.getProfileId()));
				mSerializer.endTag("", "application");
				return true;
			} catch (Exception e) {
				DebugLog.e(TAG, "addOneItemRecord, add one application error, e: " + e);
				e.printStackTrace();
			}
		break;
		case 3:
			try {
				addNewlineAndIndent(SUB_TAG_INDENT);
				mSerializer.startTag("", "folder");
				mSerializer.attribute("", "_id", toString(item.getId()));
				mSerializer.attribute("", "title", item.getTitle());
				mSerializer.attribute("", "container", toString(item.getContainer()));
				mSerializer.attribute("", "screenId", toString(item.getOldScreenId()));
				mSerializer.attribute("", "screen", toString(item.getScreenId()));
				mSerializer.attribute("", "cellX", toString(item.getCellX()));
				mSerializer.attribute("", "cellY", toString(item.getCellY()));
				// Folders store recommendId but no rank, intent, user or status.
				mSerializer.attribute("", "recommendId", toString(item.getRecommendId()));
				mSerializer.endTag("", "folder");
				return true;
			} catch (Exception e) {
				DebugLog.e(TAG, "addOneItemRecord, add one folder error, e: " + e);
				e.printStackTrace();
			}
		break;
		case 2:
			try {
				addNewlineAndIndent(SUB_TAG_INDENT);
				mSerializer.startTag("", "shortcut");
				mSerializer.attribute("", "_id", toString(item.getId()));
				mSerializer.attribute("", "intent", item.getIntent());
				mSerializer.attribute("", "title", item.getTitle());
				mSerializer.attribute("", "packageName", item.getPackageName());
				mSerializer.attribute("", "container", toString(item.getContainer()));
				mSerializer.attribute("", "screenId", toString(item.getOldScreenId()));
				mSerializer.attribute("", "screen", toString(item.getScreenId()));
				mSerializer.attribute("", "cellX", toString(item.getCellX()));
				mSerializer.attribute("", "cellY", toString(item.getCellY()));
				mSerializer.attribute("", "rank", toString(item.getRank()));
				mSerializer.attribute("", "user_id", toString(item.getUserId()));
				mSerializer.attribute("", "restored", toString(item.getStatus()));
				mSerializer.attribute("", "profileId", toString(item.getProfileId()));
				mSerializer.endTag("", "shortcut");
				return true;
			} catch (Exception e) {
				DebugLog.e(TAG, "addOneItemRecord, add one shortcut error, e: " + e);
				e.printStackTrace();
			}
		break;
		case 4:
			try {
				addNewlineAndIndent(SUB_TAG_INDENT);
				mSerializer.startTag("", "widget");
				mSerializer.attribute("", "_id", toString(item.getId()));
				mSerializer.attribute("", "intent", item.getIntent());
				mSerializer.attribute("", "packageName", item.getPackageName());
				mSerializer.attribute("", "className", item.getClassName());
				mSerializer.attribute("", "container", toString(item.getContainer()));
				mSerializer.attribute("", "screenId", toString(item.getOldScreenId()));
				mSerializer.attribute("", "screen", toString(item.getScreenId()));
				mSerializer.attribute("", "cellX", toString(item.getCellX()));
				mSerializer.attribute("", "cellY", toString(item.getCellY()));
				// Only widgets carry spans, appWidgetId and appWidgetProvider; they have no title,
				// rank or user.
				mSerializer.attribute("", "spanX", toString(item.getSpanX()));
				mSerializer.attribute("", "spanY", toString(item.getSpanY()));
				mSerializer.attribute("", "appWidgetId", toString(item.getAppWidgetId()));
				mSerializer.attribute("", "restored", toString(item.getStatus()));
				mSerializer.attribute("", "appWidgetProvider", item.getAppWidgetProvider());
				mSerializer.endTag("", "widget");
				return true;
			} catch (Exception e) {
				DebugLog.e(TAG, "addOneItemRecord, add one widget error, e: "
						+ e);
				e.printStackTrace();
			}
		break;
		case 6:
			try {
				addNewlineAndIndent(SUB_TAG_INDENT);
				mSerializer.startTag("", "url_shortcut");
				mSerializer.attribute("", "_id",
						toString(item.getId()));
				mSerializer.attribute("", "intent", item.getIntent());
				mSerializer.attribute("", "title", item.getTitle());
				mSerializer.attribute("", "packageName", item.getPackageName());
				mSerializer.attribute("", "container", toString(item.getContainer()));
				mSerializer.attribute("", "screenId", toString(item.getOldScreenId()));
				mSerializer.attribute("", "screen", toString(item.getScreenId()));
				mSerializer.attribute("", "cellX", toString(item.getCellX()));
				mSerializer.attribute("", "cellY", toString(item.getCellY()));
				mSerializer.attribute("", "rank", toString(item.getRank()));
				mSerializer.attribute("", "iconType", toString(item.getIconType()));
				// icon type 0: the icon is referenced by package and resource name
				if (item.getIconType() == 0) {
					mSerializer.attribute("", "iconPackage", item.getIconPackage());
					mSerializer.attribute("", "iconResource", item.getIconResource());
				}
				mSerializer.attribute("", "user_id", toString(item.getUserId()));
				mSerializer.attribute("", "restored", toString(item.getStatus()));
				mSerializer.attribute("", "profileId", toString(item.getProfileId()));
				mSerializer.endTag("", "url_shortcut");
				return true;
			} catch (Exception e) {
				DebugLog.e(TAG, "addOneItemRecord, add one url shorcut error, e: "
						+ e);
				e.printStackTrace();
			}
		break;
		default:
		break;
		}
		return false;
	}

	/**
	 * Closes the group opened by startOneTypeLayoutRecordTag after a newline and two-space indent,
	 * so the closing tag lines up with the opening one. Any other type writes only that whitespace
	 * and returns true.
	 */
	public boolean endOneTypeLayoutRecordTag(int itemType) {
		boolean result = false;
		try {
			addNewlineAndIndent(SUPER_TAG_INDENT);
			switch (itemType) {
			case 1:
				mSerializer.endTag("", "APPLICATIONS");
				break;
			case 3:
				mSerializer.endTag("", "FOLDERS");
				break;
			case 2:
				mSerializer.endTag("", "SHORTCUTS");
				break;
			case 4:
				mSerializer.endTag("", "WIDGETS");
				break;
			case 6:
				mSerializer.endTag("", "URL_SHORTCUTS");
				break;
			case 0:
				mSerializer.endTag("", "SCREENS");
			break;
			default:
			 break;
			}
			result = true;
		} catch (Exception e) {
			DebugLog.e(TAG, "endOneTypeLayoutRecordTag error, e: " + e);
		}
		return result;
	}

	/**
	 * Closes LAYOUT on its own line and ends the document, which flushes the serializer into the
	 * writer; getXmlInputString is complete only after this returns true.
	 */
	public boolean endCompose() {
		boolean result = false;
		try {
			mSerializer.text(LINE_SEPARATOR);
			mSerializer.endTag("", "LAYOUT");
			mSerializer.endDocument();
			result = true;
		} catch (Exception e) {
			DebugLog.d(TAG, "endCompose error, e = " + e);
		}
		return result;
	}

	/**
	 * The whitespace goes out as text nodes, so it becomes document content between elements.
	 */
	private void addNewlineAndIndent(String tagIndent) throws Exception {
		mSerializer.text(LINE_SEPARATOR);
		mSerializer.text(tagIndent);
	}

	/**
	 * Used for every numeric and boolean attribute; a boolean becomes "true" or "false".
	 */
	private static String toString(int i) {
		return Integer.toString(i);
	}

	private static String toString(long l) {
		return Long.toString(l);
	}

	private static String toString(boolean b) {
		return Boolean.toString(b);
	}

}
