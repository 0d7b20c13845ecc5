package com.lanrenix.emergency;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.lanrenix.emergency.utils.SPUtils;
import com.lzy.okhttputils.OkHttpUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starts the server replacement once, and helps the job tests drive the app against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 100000) * 1000);
    private static final OkHttpClient client = new OkHttpClient();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out; last toast: " + toast(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((android.widget.TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** Runs the steps while the server holds back its answers (each answer first takes its log's lock). */
    protected static void answersHeld(Runnable steps) {
        synchronized (StubServer.class) {
            steps.run();
        }
    }

    /** Runs the main looper until every request the app sent has been answered. */
    protected static void allAnswered() {
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a task still waits on the main looper once every request has been answered. */
    protected static boolean mainLooperBusy() {
        allAnswered();
        return !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A row of a list, laid out by its adapter. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static String newPhone() {
        return "139" + String.format("%08d", phones.incrementAndGet());
    }

    /** A request to the server, as a plain client. */
    protected static String api(String name, String... keyValues) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.add(keyValues[i], keyValues[i + 1]);
        }
        Request request = new Request.Builder().url("http://app.example/YJGL/app/" + name + ".do")
                .post(body.build()).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** The last match of the pattern's group 1 in the server's log. */
    private static String lastInLog(String regex) throws Exception {
        String log = new String(Files.readAllBytes(new File("target/stub-server.log").toPath()), "UTF-8");
        Matcher m = Pattern.compile(regex).matcher(log);
        String last = null;
        while (m.find()) {
            last = m.group(1);
        }
        return last;
    }

    /** The last SMS code the server's log shows for the phone. */
    protected static String smsCode(String phone) throws Exception {
        return lastInLog("code for " + phone + ": (\\d{6})");
    }

    /** The URL of the last request to the named .do, scheme included, as the server's log shows it. */
    protected static String lastUrl(String name) throws Exception {
        return lastInLog("POST (\\S+/" + name + "\\.do) ");
    }

    /** Registers a user through the server; returns its id. */
    protected static String register(String phone, String name) throws Exception {
        api("getRegisterCode", "sjhm", phone);
        api("register", "sjhm", phone, "registerCode", smsCode(phone), "name", name, "loginName", "u" + phone,
                "password", "pw", "jzdz", "addr", "gzdw", "work", "xAxis", "23.1", "yAxis", "113.2");
        api("getLoginCode", "sjhm", phone);
        JSONObject login = new JSONObject(api("loginOn", "sjhm", phone, "loginCode", smsCode(phone)));
        return login.getJSONObject("appuser").getString("id");
    }

    /** Registers a user and saves its login as LoginActivity does. */
    protected static String logIn(String phone, String name) throws Exception {
        String id = register(phone, name);
        android.content.Context context = RuntimeEnvironment.getApplication();
        SPUtils.putString(context, "clientId", id);
        SPUtils.putString(context, "name", name);
        SPUtils.putString(context, "portrait", "");
        return id;
    }

    /** Mounts external storage, with Android's media provider for the camera and gallery apps. */
    protected static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** The media provider as far as the app reaches it: scanning a camera file, one gallery row. */
    public static class MediaProvider extends ContentProvider {
        static String galleryPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {galleryPath});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A small JPEG file, as a camera or gallery would leave it. */
    protected static String photoFile(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }
}
