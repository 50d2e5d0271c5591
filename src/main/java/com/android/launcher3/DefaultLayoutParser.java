package com.android.launcher3;

import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.content.res.Resources;

import com.android.launcher3.LauncherProvider.DatabaseHelper;

import org.xmlpull.v1.XmlPullParser;

import java.util.function.Supplier;

/**
 * The parser of the default workspace layouts: a {@code favorites} document, from an XML
 * resource or from a parser that reads a layout file.
 */
public class DefaultLayoutParser extends AutoInstallsLayout {

    public DefaultLayoutParser(Context context, AppWidgetHost appWidgetHost,
            DatabaseHelper callback, Resources sourceRes, int layoutId) {
        this(context, appWidgetHost, callback, sourceRes, () -> sourceRes.getXml(layoutId));
    }

    public DefaultLayoutParser(Context context, AppWidgetHost appWidgetHost,
            DatabaseHelper callback, Resources sourceRes,
            Supplier<XmlPullParser> layoutSupplier) {
        super(context, appWidgetHost, callback, sourceRes, layoutSupplier, TAG_FAVORITES);
    }
}
