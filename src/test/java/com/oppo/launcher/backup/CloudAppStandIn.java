package com.oppo.launcher.backup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.heytap.cloud.sdk.AgentService;
import com.heytap.cloud.sdk.sync.FileMd5Utils;
import com.heytap.cloud.sdk.sync.FileProviderUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The cloud app, for tests: installed, serving its sync file provider from a folder, and talking to
 * a module's AgentService over its Messenger as the cloud app does (what, thread in arg1, data,
 * reply to).
 */
public class CloudAppStandIn {
    public static final String AUTHORITY = "com.heytap.cloud.FileProvider";
    private static File sRoot;

    private final Application mApp;
    private final Messenger mAgent;
    // The system holds a bound service; its handlers hold it only weakly.
    private final AgentService mService;
    private final HandlerThread mReplyThread = new HandlerThread("cloud-app");
    private volatile Bundle mReply;

    /** The cloud app's file provider: content://AUTHORITY/path is the file root/path. */
    public static class FileProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(sRoot, uri.getPath());
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** With a null agent class the cloud app only serves its files. */
    public CloudAppStandIn(Application app, Class<? extends AgentService> agentClass) throws IOException {
        mApp = app;
        sRoot = Files.createTempDirectory("cloud").toFile();
        PackageInfo cloud = new PackageInfo();
        cloud.packageName = "com.heytap.cloud";
        shadowOf(app.getPackageManager()).installPackage(cloud);
        Robolectric.setupContentProvider(FileProvider.class, AUTHORITY);
        if (agentClass != null) {
            mService = Robolectric.buildService(agentClass).create().get();
            mAgent = new Messenger(mService.onBind(null));
        } else {
            mService = null;
            mAgent = null;
        }
        mReplyThread.start();
    }

    /** Sends one request on the sync thread (arg1 2) and waits for the reply's data. */
    public Bundle call(int what, Bundle data) throws Exception {
        mReply = null;
        Messenger replyTo = new Messenger(new Handler(mReplyThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                mReply = msg.getData();
            }
        });
        Message msg = Message.obtain(null, what, 2, 0);
        msg.setData(data == null ? new Bundle() : data);
        msg.replyTo = replyTo;
        mAgent.send(msg);
        // The launcher's clock moves on as the wait goes, so what the agent posts to run later
        // on the main thread runs too.
        long end = System.currentTimeMillis() + 30000;
        while (mReply == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return mReply;
    }

    /** The JSON array in the file that a reply's "add_metadata_uri" names. */
    public JsonArray readAdded(Bundle reply) throws IOException {
        File file = new File(sRoot, Uri.parse(reply.getString("add_metadata_uri")).getPath());
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /** Writes a recovery file for the module and the request data that points at it. */
    public Bundle recoveryData(String module, JsonArray data) throws IOException {
        Uri uri = FileProviderUtils.makeUri(module, "recovery", "add", false);
        File file = new File(sRoot, uri.getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        Bundle bundle = new Bundle();
        bundle.putString("add_metadata_uri", uri.toString());
        bundle.putString("add_metadata_md5", FileMd5Utils.computeMd5(mApp, uri));
        return bundle;
    }
}
