// Stand-in for the backup SDK's plugin source: finds the plugins that an app declares. An app
// declares a service with the action below and a meta-data entry of that name pointing at an XML
// file of <plugin> elements (uniqueID, version, parentID, targetPackage, backupFolder, backupClass,
// restoreClass). The backup app reads those of this app ("local" plugins).
package com.coloros.backup.sdk.v2.host;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.coloros.backup.sdk.v2.common.utils.BRLog;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BRPluginSource {
    public static final String ACTION_BR_PLUGIN_SERVICE = "com.coloros.br.service";
    private static final String TAG = "BRPluginSource";

    /** The configs of this app's plugins. */
    public static BRPluginConfig[] getLocalBRPlugins(Context context) {
        List<BRPluginConfig> configs = new ArrayList<>();
        for (ServiceInfo service : localServices(context)) {
            configs.addAll(readConfigs(context, service));
        }
        return configs.toArray(new BRPluginConfig[0]);
    }

    /** This app's plugins, each with its hosting service. */
    public static List<BRPluginServiceInfo> getLocalBRPluginServiceInfos(Context context) {
        List<BRPluginServiceInfo> infos = new ArrayList<>();
        for (ServiceInfo service : localServices(context)) {
            ComponentName cn = new ComponentName(service.packageName, service.name);
            for (BRPluginConfig config : readConfigs(context, service)) {
                infos.add(new BRPluginServiceInfo(config, cn));
            }
        }
        return infos;
    }

    /** The child plugins, by their parent's unique ID. */
    public static HashMap<String, List<BRPluginServiceInfo>> getChildBRPluginServiceInfos(Context context) {
        HashMap<String, List<BRPluginServiceInfo>> children = new HashMap<>();
        for (BRPluginServiceInfo info : getLocalBRPluginServiceInfos(context)) {
            if (!info.isParent()) {
                List<BRPluginServiceInfo> list = children.get(info.getParentID());
                if (list == null) {
                    list = new ArrayList<>();
                    children.put(info.getParentID(), list);
                }
                list.add(info);
            }
        }
        return children;
    }

    private static List<ServiceInfo> localServices(Context context) {
        Intent intent = new Intent(ACTION_BR_PLUGIN_SERVICE).setPackage(context.getPackageName());
        List<ServiceInfo> services = new ArrayList<>();
        List<ResolveInfo> resolved = context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
        if (resolved != null) {
            for (ResolveInfo info : resolved) {
                if (info.serviceInfo != null) {
                    services.add(info.serviceInfo);
                }
            }
        }
        return services;
    }

    private static List<BRPluginConfig> readConfigs(Context context, ServiceInfo service) {
        List<BRPluginConfig> configs = new ArrayList<>();
        int xmlId = service.metaData == null ? 0 : service.metaData.getInt(ACTION_BR_PLUGIN_SERVICE);
        if (xmlId == 0) {
            return configs;
        }
        try (XmlResourceParser parser = context.getResources().getXml(xmlId)) {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG || !"plugin".equals(parser.getName())) {
                    continue;
                }
                Bundle bundle = new Bundle();
                bundle.putString(BRPluginConfig.KEY_UNIQUE_ID, parser.getAttributeValue(null, BRPluginConfig.KEY_UNIQUE_ID));
                bundle.putInt(BRPluginConfig.KEY_VERSION, parser.getAttributeIntValue(null, BRPluginConfig.KEY_VERSION, 0));
                bundle.putString(BRPluginConfig.KEY_PARENT_ID, parser.getAttributeValue(null, BRPluginConfig.KEY_PARENT_ID));
                String targets = parser.getAttributeValue(null, BRPluginConfig.KEY_TARGET_PACKAGE);
                bundle.putStringArray(BRPluginConfig.KEY_TARGET_PACKAGE,
                        TextUtils.isEmpty(targets) ? new String[] {service.packageName} : targets.split(","));
                bundle.putString(BRPluginConfig.KEY_BACKUP_FOLDER, parser.getAttributeValue(null, BRPluginConfig.KEY_BACKUP_FOLDER));
                bundle.putString(BRPluginConfig.KEY_BACKUP_CLASS, parser.getAttributeValue(null, BRPluginConfig.KEY_BACKUP_CLASS));
                bundle.putString(BRPluginConfig.KEY_RESTORE_CLASS, parser.getAttributeValue(null, BRPluginConfig.KEY_RESTORE_CLASS));
                configs.add(new BRPluginConfig(bundle));
            }
        } catch (Exception e) {
            BRLog.e(TAG, "can't read the plugins of " + service.name + ": " + e);
        }
        return configs;
    }
}
