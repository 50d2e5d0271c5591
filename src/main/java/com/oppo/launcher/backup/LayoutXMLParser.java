/*
 * Rebuilds a BackupDataModel from the XML that LayoutXMLComposer writes. parseXmlContent walks the
 * document once with a pull parser and dispatches each start tag by element name alone. As a
 * result, the LAYOUT root and the group wrappers are ignored, and each record is filed by its own
 * tag. Helper methods read the current tag's attributes, in any order, into screen, item,
 * grid-size or drawer-setting objects. Any exception, including a malformed number, aborts the
 * whole parse and yields null rather than a partial model.
 */
package com.oppo.launcher.backup;

import android.util.SparseArray;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.backup.BackupRestoreContract.BackupItemInfo;
import com.oppo.launcher.backup.BackupRestoreContract.DrawerModeSetting;
import com.oppo.launcher.backup.BackupRestoreContract.LayoutParameter;
import com.oppo.launcher.backup.BackupRestoreContract.ScreenInfo;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LayoutXMLParser {
	private static final String TAG = "LayoutXMLParser";

	/**
	 * Collects screens and each item kind into separate lists, then stores all six lists in a
	 * SparseArray keyed 0 screens, 1 applications, 2 shortcuts, 3 folders, 4 widgets, 6 URL
	 * shortcuts, even when empty. MODE_PARAMETERS and DRAWER_MODE_SETTING go straight onto the
	 * model; if either appears twice, the last one wins.
	 */
	public static BackupDataModel parseXmlContent(String xmlInput) {
		BackupDataModel backupDataModel = new BackupDataModel();
		SparseArray layoutBackupData = new SparseArray();
		ArrayList<ScreenInfo> screenInfoList = new ArrayList<ScreenInfo>();
		ArrayList<BackupItemInfo> applicationList = new ArrayList<BackupItemInfo>();
		ArrayList<BackupItemInfo> shortcutList = new ArrayList<BackupItemInfo>();
		ArrayList<BackupItemInfo> folderList = new ArrayList<BackupItemInfo>();
		ArrayList<BackupItemInfo> widgetList = new ArrayList<BackupItemInfo>();
		ArrayList<BackupItemInfo> urlShortcutList = new ArrayList<BackupItemInfo>();
		try {
			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(xmlInput));
			// The loop stops at END_DOCUMENT; text events, such as the composer's line separators,
			// reach the default branch and are skipped.
			for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser
					.next()) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String elementName = xmlPullParser.getName();
					if ("screen".equals(elementName)) {
						ScreenInfo screenInfo = parseOneScreenInfo(xmlPullParser);
						screenInfoList.add(screenInfo);
					} else if ("application".equals(elementName)) {
						BackupItemInfo app = parseOneItemInfo(xmlPullParser);
						// Only application records get an explicit item type, 0, after parsing;
						// the other kinds keep what parseOneItemInfo produced.
						app.setItemType(0);
						applicationList.add(app);
					} else if ("shortcut".equals(elementName)) {
						BackupItemInfo shortcut = parseOneItemInfo(xmlPullParser);
						shortcutList.add(shortcut);
					} else if ("folder".equals(elementName)) {
						BackupItemInfo folder = parseOneItemInfo(xmlPullParser);
						folderList.add(folder);
					} else if ("widget".equals(elementName)) {
						BackupItemInfo widget = parseOneItemInfo(xmlPullParser);
						widgetList.add(widget);
					} else if ("MODE_PARAMETERS".equals(elementName)) {
						// May be null when the grid size is unusable, and it is still set on the
						// model.
						LayoutParameter layoutParameter =  parseLayoutParameter(xmlPullParser);
						backupDataModel.setLayoutParameter(layoutParameter);
					} else if ("DRAWER_MODE_SETTING".equals(elementName)) {
						DrawerModeSetting drawerModeSetting = parseDrawerModeSetting(xmlPullParser);
						backupDataModel.setDrawerModeSetting(drawerModeSetting);
					} else if ("url_shortcut".equals(elementName)) {
						BackupItemInfo shortcut = parseOneItemInfo(xmlPullParser);
						urlShortcutList.add(shortcut);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
				 break;
				}
			}
			// keys are the record types used by LayoutXMLComposer
			layoutBackupData.put(0, screenInfoList);
			layoutBackupData.put(1, applicationList);
			layoutBackupData.put(2, shortcutList);
			layoutBackupData.put(3, folderList);
			layoutBackupData.put(4, widgetList);
			layoutBackupData.put(6, urlShortcutList);
			backupDataModel.setLayoutMap(layoutBackupData);
		} catch (Exception e) {
			DebugLog.d(TAG, "parseXmlContent error occur, e: " + e);
			return null;
		}
		return backupDataModel;
	}

	/**
	 * A missing add_app_to_workspace falls back to the launcher's drawer-mode default, and a
	 * missing show_indicate_app to false. Any value other than "true", in any case, parses as
	 * false.
	 */
	private static DrawerModeSetting parseDrawerModeSetting(XmlPullParser xmlPullParser) {
		boolean isAddToWorkSpace = LauncherModeManager.isDefaultAddNewAppsToWorkspaceInDrawerMode();
		boolean isShowApp = false;

		int count = xmlPullParser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String name = xmlPullParser.getAttributeName(i);
			String value = xmlPullParser.getAttributeValue(i);
			if ("add_app_to_workspace".equals(name)) {
				isAddToWorkSpace = Boolean.parseBoolean(value);
			} else if ("show_indicate_app".equals(name)) {
				isShowApp = Boolean.parseBoolean(value);
			}
		}
		DebugLog.debug(TAG, "parseDrawerModeSetting: isAddToWorkSpace: " + isAddToWorkSpace
				+ ", isShowApp: " + isShowApp);
		return new DrawerModeSetting(isShowApp, isAddToWorkSpace);
	}

	/**
	 * Positive OS8 counts replace the plain counts axis by axis: cellCountX=4, cellCountY=6,
	 * cellCountX_OS8=5 gives a 5 by 6 grid. If either result is 0 the method logs and returns
	 * null. A non-numeric value throws NumberFormatException, which ends the whole parse in
	 * parseXmlContent.
	 */
	private static LayoutParameter parseLayoutParameter(XmlPullParser xmlPullParser) {
		int cellCountX = 0;
		int cellCountY = 0;
		int cellCountXOs8 = 0;
		int cellCountYOs8 = 0;
		int n = xmlPullParser.getAttributeCount();
		for (int i = 0; i < n; i++) {
			String name = xmlPullParser.getAttributeName(i);
			String value = xmlPullParser.getAttributeValue(i);
			if ("cellCountX".equals(name)) {
				cellCountX = Integer.parseInt(value);
			} else if ("cellCountY".equals(name)) {
				cellCountY = Integer.parseInt(value);
			} else if ("cellCountX_OS8".equals(name)) {
				cellCountXOs8 = Integer.parseInt(value);
			} else if ("cellCountY_OS8".equals(name)) {
				cellCountYOs8 = Integer.parseInt(value);
			}
		}
		if (cellCountXOs8 > 0) {
			cellCountX = cellCountXOs8;
		}
		if (cellCountYOs8 > 0) {
			cellCountY = cellCountYOs8;
		}
		if (cellCountX != 0 && cellCountY != 0) {
			return new LayoutParameter(cellCountX, cellCountY);
		}
		DebugLog.w(TAG, "parseLayoutParameter: Check cellCountX: "
						+ cellCountX + ", cellCountY: " + cellCountY);
		return null;
	}

	/**
	 * new_id and screenRank win over screenId and screenNum whatever the attribute order. If
	 * screenId comes first it is converted, then new_id overwrites it; if new_id comes first,
	 * screenId is skipped. With the composer's order of _id, screenId, screenNum, new_id,
	 * screenRank, both fallbacks are computed and then replaced.
	 */
	private static ScreenInfo parseOneScreenInfo(XmlPullParser xmlPullParser) {
		int newId = -1;
		int rank = -1;
		String name;
		String value;
		int count = xmlPullParser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			name = xmlPullParser.getAttributeName(i);
			value = xmlPullParser.getAttributeValue(i);
			// old screen id and number are only fallbacks when no new id or rank was read
			switch (name) {
			case "new_id":
				newId = Integer.parseInt(value);
				break;
			case "screenId":
				if (newId == -1) {
					int oldId = Integer.parseInt(value);
					newId = LayoutRestoreHelper.convertOldScreenIdToNewId(oldId);
				}
				break;
			case "screenRank":
				rank = Integer.parseInt(value);
				break;
			case "screenNum":
				if (rank == -1) {
					rank = Integer.parseInt(value);
				}
				break;
			default:
				break;
			}
		}
		// A missing id or rank is only logged, and the screen is still returned with -1 in that
		// field.
		if (newId == -1 || rank == -1) {
			DebugLog.w(TAG, "can not parse new id or rank! id = " + newId + ", rank = " + rank);
		}
		// Only newId and rank come from the XML; the other three arguments are -1, and the _id
		// attribute is never read.
		return new ScreenInfo(-1, -1, -1, newId, rank);
	}

	/**
	 * Reads any item kind. Each known attribute is set, unknown ones are ignored, and absent ones
	 * leave the field as BackupItemInfo initialized it, so the element name seen by the caller
	 * decides the kind. _id is parsed as a long and the other numbers as ints; an overflowing or
	 * non-numeric value throws and aborts parseXmlContent.
	 */
	private static BackupItemInfo parseOneItemInfo(
			XmlPullParser xmlPullParser) {
		BackupItemInfo backupItemInfo = new BackupItemInfo();
		int n = xmlPullParser.getAttributeCount();
		for (int i = 0; i < n; i++) {
			String name = xmlPullParser.getAttributeName(i);
			String value = xmlPullParser.getAttributeValue(i);
			if ("_id".equals(name)) {
				backupItemInfo.setId(Long.parseLong(value));
			} else if ("title".equals(name)) {
				backupItemInfo.setTitle(value);
			} else if ("intent".equals(name)) {
				backupItemInfo.setIntent(value);
			} else if ("packageName".equals(name)) {
				backupItemInfo.setPackageName(value);
			} else if ("className".equals(name)) {
				backupItemInfo.setClassName(value);
			} else if ("container".equals(name)) {
				backupItemInfo.setContainer(Integer.parseInt(value));
			} else if ("screenId".equals(name)) {
				backupItemInfo.setOldScreenId(Integer.parseInt(value));
			} else if ("screen".equals(name)) {
				backupItemInfo.setScreenId(Integer.parseInt(value));
			} else if ("cellX".equals(name)) {
				backupItemInfo.setCellX(Integer.parseInt(value));
			} else if ("cellY".equals(name)) {
				backupItemInfo.setCellY(Integer.parseInt(value));
			} else if ("spanX".equals(name)) {
				backupItemInfo.setSpanX(Integer.parseInt(value));
			} else if ("spanY".equals(name)) {
				backupItemInfo.setSpanY(Integer.parseInt(value));
			} else if ("rank".equals(name)) {
				backupItemInfo.setRank(Integer.parseInt(value));
			} else if ("appWidgetId".equals(name)) {
				backupItemInfo.setAppWidgetId(Integer.parseInt(value));
			} else if ("iconType".equals(name)) {
				backupItemInfo.setIconType(Integer.parseInt(value));
			} else if ("iconPackage".equals(name)) {
				backupItemInfo.setIconPackage(value);
			} else if ("iconResource".equals(name)) {
				backupItemInfo.setIconResource(value);
			} else if ("user_id".equals(name)) {
				backupItemInfo.setUserId(Integer.parseInt(value));
			} else if ("profileId".equals(name)) {
				backupItemInfo.setProfileId(Integer.parseInt(value));
			} else if ("restored".equals(name)) {
				backupItemInfo.setStatus(Integer.parseInt(value));
			} else if ("appWidgetProvider".equals(name)) {
				backupItemInfo.setAppWidgetProvider(value);
			} else if ("recommendId".equals(name)) {
				backupItemInfo.setRecommendId(Integer.parseInt(value));
			}
		}
		return backupItemInfo;
	}
}
