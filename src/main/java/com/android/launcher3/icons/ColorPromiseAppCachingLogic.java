/*
 * Caching logic for promise app entries. Component, user and label come straight from the
 * PromiseAppInfo. loadIcon prefers the bitmap already held by the entry, loading from its stored
 * icon path only when that bitmap or its icon is null, and wraps the result with
 * BitmapInfo.fromBitmap.
 */
package com.android.launcher3.icons;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.UserHandle;

import com.android.launcher3.icons.cache.CachingLogic;
import com.android.launcher3.model.data.PromiseAppInfo;
import com.oppo.launcher.downloadApp.DownloadAppUtil;

public class ColorPromiseAppCachingLogic implements CachingLogic<PromiseAppInfo> {

    @Override
    public ComponentName getComponent(PromiseAppInfo promiseAppInfo) {
        return promiseAppInfo.getTargetComponent();
    }

    @Override
    public UserHandle getUser(PromiseAppInfo promiseAppInfo) {
        return promiseAppInfo.user;
    }

    @Override
    public CharSequence getLabel(PromiseAppInfo promiseAppInfo) {
        return promiseAppInfo.title;
    }

    @Override
    public BitmapInfo loadIcon(Context context, PromiseAppInfo promiseAppInfo) {
        Bitmap iconBitmap;
        if (promiseAppInfo.bitmap != null && promiseAppInfo.bitmap.icon != null) {
            iconBitmap = promiseAppInfo.bitmap.icon;
        } else {
            iconBitmap = DownloadAppUtil.loadIconFromIconPath(context, promiseAppInfo.mIconPath, true);
        }
        return BitmapInfo.fromBitmap(iconBitmap);
    }

}
