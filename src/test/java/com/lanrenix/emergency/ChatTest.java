/*
 * Drives, against the stub server, the reply screens of alarms, help and emergencies, the helper
 * list of one's own help, the location picker and map, the full-size image view and the local
 * notes screen. Each test seeds a thread through api calls as another user and logs in a fresh
 * user. It then checks that a reply, location or photo appears at once in the list and reaches the
 * server, which repliesOnServer polls for. Some tests recreate or destroy an activity between
 * steps to check what survives: the camera's photo path, the draft text, scheduled polls.
 */
package com.lanrenix.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.lanrenix.emergency.constants.C;
import com.lanrenix.emergency.ui.ChatActivity;
import com.lanrenix.emergency.ui.ChatListActivity;
import com.lanrenix.emergency.ui.DetailActivity;
import com.lanrenix.emergency.ui.SendLocationActivity;
import com.lanrenix.emergency.ui.ShowImageActivity;
import com.lanrenix.emergency.ui.ShowLocationActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Chat, my help's helpers, show location, send location, show image, local notes. */
public class ChatTest extends AppTestBase {

    /**
     * An Intent for ChatActivity on one thread: type picks alarm, help or emergency and id names
     * the thread; the title is fixed and the content empty.
     */
    private static Intent chatIntent(String type, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("id", id).putExtra("title", "会话").putExtra("content", "").putExtra("type", type);
    }

    /**
     * Publishes an alarm as the user and returns its id; the user is expected to be fresh, so the
     * first row of their alarm list is this alarm.
     */
    private static String newAlarm(String publisher) throws Exception {
        api("sendAlarm", "clientId", publisher, "title", "警情", "content", "路面塌陷");
        return new JSONArray(api("getMyAlarmList", "clientId", publisher)).getJSONObject(0).getString("id");
    }

    private static ListView replies(Activity activity) {
        return (ListView) activity.findViewById(R.id.lv_reply);
    }

    /**
     * ChatListActivity's helper list uses the list_view id, while replies() reads its thread.
     */
    private static ListView helpers(Activity activity) {
        return (ListView) activity.findViewById(R.id.list_view);
    }

    /** A reply list from the server, once it holds at least that many replies. */
    private static JSONArray repliesOnServer(int count, String name, String... keyValues) throws Exception {
        // Polls the server up to 500 times until the list holds count replies. Each round first
        // idles the main looper once through waitFor(() -> true), so replies the app has queued
        // get sent. The last list is returned even when short, so the caller's assertion shows the
        // count reached.
        JSONArray list = new JSONArray();
        for (int i = 0; i < 500 && list.length() < count; i++) {
            waitFor(() -> true);
            list = new JSONArray(api(name, keyValues));
        }
        return list;
    }

    @Test
    public void chatLoadsPollsOnlyNewRepliesSendsTextAndKeepsTheDraft() throws Exception {
        // Another user posts the alarm and its first reply before the test user logs in, so the
        // thread opens with one incoming reply.
        String publisher = register(newPhone(), "发布人");
        String alarm = newAlarm(publisher);
        api("replyForAlarm", "clientId", publisher, "alarmId", alarm, "content", "有人吗");
        logIn(newPhone(), "路人甲");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, chatIntent("alarm", alarm)).setup();
        ChatActivity chat = controller.get();
        ListView list = replies(chat);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // An incoming reply fills the left bubble and hides the right one.
        View first = row(list, 0);
        assertEquals("有人吗", text(first, R.id.tvFrom));
        assertEquals(View.GONE, first.findViewById(R.id.llBigChatRight).getVisibility());

        api("replyForAlarm", "clientId", publisher, "alarmId", alarm, "content", "快来");
        // Moving the main looper clock two seconds ahead lets the screen's poll run and fetch the
        // new reply.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // A sent reply is added to the list at once, before the server answers, as an outgoing
        // bubble.
        type(chat, R.id.et_reply, "我来了");
        click(chat, R.id.btn_reply);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("我来了", text(row(list, 2), R.id.tvTo));
        assertEquals(3, repliesOnServer(3, "getAlarmReplyList", "clientId", publisher, "alarmId", alarm).length());
        // Once the server holds all three, two more five-second polls must not add the user's own
        // reply a second time, so the list stays at 3.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitFor(() -> true);
        assertEquals(3, list.getAdapter().getCount());

        click(chat, R.id.btn_reply);
        assertEquals("请输入回复内容", toast());
        type(chat, R.id.et_reply, "草稿");
        // Destroying the screen with a draft must leave no poll scheduled on the main looper, and
        // a new screen on the same thread shows the draft again.
        controller.pause().stop().destroy();
        assertFalse(mainLooperBusy());
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, chatIntent("alarm", alarm)).setup().get();
        assertEquals("草稿", text(again.getWindow().getDecorView(), R.id.et_reply));
    }

    @Test
    public void chatSendsACameraPhotoAndItsImageOpensFromTheServer() throws Exception {
        mountStorage();
        String publisher = register(newPhone(), "发布人");
        String emergency;
        // An emergency of type family, published by another user, gives the thread.
        api("sendEmergency", "clientId", publisher, "type", "family");
        emergency = new JSONArray(api("getMyEmergencyList", "clientId", publisher)).getJSONObject(0).getString("id");
        logIn(newPhone(), "家属");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, chatIntent("emergency", emergency)).setup();
        // In a chat the photo button starts the camera directly, with no choice dialog.
        click(controller.get(), R.id.btnSendImg);
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        photoFile(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Recreating the activity before the result arrives checks that the photo's output path
        // survives, as when the system destroys the screen while the camera runs.
        controller.recreate();
        ChatActivity chat = controller.get();
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, row(replies(chat), 0).findViewById(R.id.ivTo).getVisibility());
        // The server stores the uploaded photo under a path starting with /upload/.
        JSONArray thread = repliesOnServer(1, "getEmergencyReplyList", "clientId", publisher, "emergencyId", emergency);
        String path = thread.getJSONObject(0).getJSONArray("imagelist").getString(0);
        assertTrue(path.startsWith("/upload/"));

        // A third user sees the photo reply; tapping it opens ShowImageActivity with the server
        // path as imageUrl.
        logIn(newPhone(), "旁人");
        ChatActivity seen = Robolectric.buildActivity(ChatActivity.class, chatIntent("emergency", emergency)).setup().get();
        ListView list = replies(seen);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(row(list, 0), 0, 0);
        Intent image = nextStarted(seen);
        assertEquals(ShowImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(path, image.getStringExtra("imageUrl"));

        ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, image).setup().get();
        ImageView view = (ImageView) show.findViewById(R.id.ivImage);
        // The image is fetched from the server into a TransitionDrawable whose second layer has a
        // real width.
        waitFor(() -> view.getDrawable() instanceof TransitionDrawable);
        assertTrue(((TransitionDrawable) view.getDrawable()).getDrawable(1).getIntrinsicWidth() > 0);
    }

    @Test
    public void chatSendsMyLocationWhichOpensOnTheMap() throws Exception {
        // These properties set the coordinates and address that the send-location screen and the
        // map are expected to show.
        System.setProperty("baidu.location", "23.0123,113.4567");
        System.setProperty("baidu.location.address", "广州市天河路1号");
        String publisher = register(newPhone(), "求助人");
        api("askForHelp", "clientId", publisher, "title", "迷路", "content", "找不到路");
        String help = new JSONArray(api("getMyHelpList", "clientId", publisher)).getJSONObject(0).getString("id");
        logIn(newPhone(), "向导");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent("help", help)).setup().get();
        click(chat, R.id.btnSendLoc);
        // The location button starts SendLocationActivity for a result under
        // REQUEST_CODE_SEND_LOCACTION, and its result Intent is handed back to the chat unchanged.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(C.Code.REQUEST_CODE_SEND_LOCACTION, request.requestCode);

        SendLocationActivity send = Robolectric.buildActivity(SendLocationActivity.class, request.intent).setup().get();
        waitFor(() -> text(send.getWindow().getDecorView(), R.id.tv_address).equals("广州市天河路1号"));
        click(send, R.id.btn_topbar_right);
        assertTrue(send.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(send).getResultIntent());

        // The location bubble shows the place name, and the address reaches the server inside the
        // reply's location JSON.
        View bubble = row(replies(chat), 0);
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.llToLoc).getVisibility());
        assertEquals("我的位置", text(bubble, R.id.tvToAddName));
        JSONObject sent = new JSONObject(repliesOnServer(1, "getAllHelpReplyList", "clientId", publisher, "helpId", help)
                .getJSONObject(0).getString("location"));
        assertEquals("广州市天河路1号", sent.getString("address"));

        // Tapping the bubble opens the map centred on 23.0123, 113.4567 at zoom 18; the map view
        // is the first child of the baidu_map container.
        replies(chat).performItemClick(bubble, 0, 0);
        Intent map = nextStarted(chat);
        assertEquals(ShowLocationActivity.class.getName(), map.getComponent().getClassName());
        ShowLocationActivity show = Robolectric.buildActivity(ShowLocationActivity.class, map).setup().get();
        assertEquals("我的位置", text(show.getWindow().getDecorView(), R.id.title));
        assertEquals("广州市天河路1号", text(show.getWindow().getDecorView(), R.id.tv_address));
        MapView mapView = (MapView) ((android.view.ViewGroup) show.findViewById(R.id.baidu_map)).getChildAt(0);
        MapStatus status = mapView.getMap().getMapStatus();
        assertEquals(23.0123, status.target.latitude, 1e-6);
        assertEquals(113.4567, status.target.longitude, 1e-6);
        assertEquals(18f, status.zoom, 0f);

        // Leaving the picker with back gives RESULT_CANCELED.
        Intent back = new Intent(RuntimeEnvironment.getApplication(), SendLocationActivity.class);
        SendLocationActivity left = Robolectric.buildActivity(SendLocationActivity.class, back).setup().get();
        left.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
    }

    @Test
    public void myHelpShowsItsHelpersRepliesAndAnswersOneHelper() throws Exception {
        mountStorage();
        // The helper replies at 23.1,113.3, 0.1 of a degree from register's 23.1,113.2 in the
        // second coordinate, and the row is expected to show 10.2 km. The help carries an image
        // path, so the header image is shown.
        String helper = register(newPhone(), "热心人");
        String me = logIn(newPhone(), "求助人");
        api("askForHelp", "clientId", me, "title", "修水管", "content", "厨房漏水", "imagePath", "/upload/none.jpg");
        String help = new JSONArray(api("getMyHelpList", "clientId", me)).getJSONObject(0).getString("id");
        api("replyForHelp", "clientId", helper, "helpId", help, "content", "我会修", "xAxis", "23.1", "yAxis", "113.3");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatListActivity.class)
                .putExtra("id", help).putExtra("title", "修水管").putExtra("content", "修水管");
        // A first screen is loaded and destroyed, and the reopened screen still shows the unread
        // count of 1, so loading the helper list alone does not mark the reply read.
        ActivityController<ChatListActivity> first = Robolectric.buildActivity(ChatListActivity.class, intent).setup();
        waitFor(() -> replies(first.get()).getAdapter().getCount() == 1 && helpers(first.get()).getAdapter().getCount() == 1);
        first.pause().stop().destroy();
        ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class, intent).setup().get();
        ListView helpers = helpers(chats);
        ListView thread = replies(chats);
        waitFor(() -> helpers.getAdapter().getCount() == 1 && thread.getAdapter().getCount() == 1
                && text(chats.getWindow().getDecorView(), R.id.tv_content).equals("厨房漏水"));
        assertEquals(View.VISIBLE, chats.findViewById(R.id.ivImage).getVisibility());
        View helperRow = row(helpers, 0);
        assertEquals("热心人", text(helperRow, R.id.tv_username));
        assertEquals("我会修", text(helperRow, R.id.tv_content));
        assertEquals("10.2公里", text(helperRow, R.id.tv_distance));
        assertEquals("1", text(helperRow, R.id.tvUnread));

        // The screen starts on the helper list; btn_right swaps to the thread and hides the list.
        assertEquals(View.GONE, chats.findViewById(R.id.llchat).getVisibility());
        click(chats, R.id.btn_right);
        assertEquals(View.VISIBLE, chats.findViewById(R.id.llchat).getVisibility());
        assertEquals(View.GONE, chats.findViewById(R.id.llhelplist).getVisibility());

        // Tapping a helper's portrait puts an @-mention in the reply box. Sending it adds an
        // outgoing row named after the user and stores the mention as the reply's content.
        View reply = row(thread, 0);
        reply.findViewById(R.id.ivLefPortrait).performClick();
        assertEquals("@热心人", text(chats.getWindow().getDecorView(), R.id.et_reply));
        click(chats, R.id.btn_reply);
        assertTrue(text(row(thread, 1), R.id.tvNameRight).startsWith("求助人-"));
        assertEquals("@热心人", repliesOnServer(2, "getAllHelpReplyList", "clientId", me, "helpId", help)
                .getJSONObject(1).getString("content"));

        // A location result built by hand, in the shape SendLocationActivity returns, adds a row
        // with the address and stores latitude and address on the server.
        click(chats, R.id.btnSendLoc);
        Intent where = shadowOf(chats).getNextStartedActivityForResult().intent;
        assertEquals(SendLocationActivity.class.getName(), where.getComponent().getClassName());
        shadowOf(chats).receiveResult(where, Activity.RESULT_OK, new Intent().putExtra("latitude", "23.1")
                .putExtra("longitude", "113.3").putExtra("name", "我的位置").putExtra("address", "天河路1号"));
        assertEquals("天河路1号", text(row(thread, 2), R.id.tvToAddress));
        JSONObject location = new JSONObject(repliesOnServer(3, "getAllHelpReplyList", "clientId", me, "helpId", help)
                .getJSONObject(2).getString("location"));
        assertEquals("23.1", location.getString("latitude"));
        assertEquals("天河路1号", location.getString("address"));

        // A camera photo adds a fourth row whose picture is set as a BitmapDrawable background,
        // and the server stores it under /upload/.
        click(chats, R.id.btnSendImg);
        Intent camera = shadowOf(chats).getNextStartedActivityForResult().intent;
        photoFile(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(chats).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> thread.getAdapter().getCount() == 4);
        assertTrue(row(thread, 3).findViewById(R.id.ivTo).getBackground() instanceof BitmapDrawable);
        assertTrue(repliesOnServer(4, "getAllHelpReplyList", "clientId", me, "helpId", help)
                .getJSONObject(3).getJSONArray("imagelist").getString(0).startsWith("/upload/"));

        // A long press on the portrait and a tap on the helper row both open ChatActivity with
        // that helper's id as the helper extra.
        reply.findViewById(R.id.ivLefPortrait).performLongClick();
        Intent chat = nextStarted(chats);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(helper, chat.getStringExtra("helper"));
        helpers.performItemClick(helperRow, 0, 0);
        assertEquals(helper, nextStarted(chats).getStringExtra("helper"));
        // The chat with the helper shows all four replies, and afterwards the helper list shows no
        // unread count.
        ChatActivity withHelper = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        waitFor(() -> replies(withHelper).getAdapter().getCount() == 4);
        ChatListActivity again = Robolectric.buildActivity(ChatListActivity.class, intent).setup().get();
        waitFor(() -> helpers(again).getAdapter().getCount() == 1);
        assertEquals(View.GONE, row(helpers(again), 0).findViewById(R.id.tvUnread).getVisibility());
    }

    @Test
    public void detailNotesKeepTextAndCameraPhotosLocally() throws Exception {
        mountStorage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("title", "火情").putExtra("content", "三楼冒烟");
        // The notes are checked only in the list, and the test makes no server query.
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        DetailActivity detail = controller.get();
        assertEquals("火情", text(detail.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("三楼冒烟", text(detail.getWindow().getDecorView(), R.id.tv_content));
        // An empty note is refused with a toast.
        click(detail, R.id.btn_reply);
        assertEquals("请输入回复内容", toast());
        type(detail, R.id.et_reply, "已报警");
        click(detail, R.id.btn_reply);
        ListView list = replies(detail);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("已报警", text(row(list, 0), R.id.tvContent));

        // A photo note hides the text and shows the picture as a BitmapDrawable background.
        click(detail, R.id.btnSendImg);
        Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
        photoFile(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(row(list, 1).findViewById(R.id.ivImg).getBackground() instanceof BitmapDrawable);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tvContent).getVisibility());

        // The camera leaves a file at the output path; after recreation, a cancelled result must
        // delete it.
        click(detail, R.id.btnSendImg);
        Intent cancelled = shadowOf(detail).getNextStartedActivityForResult().intent;
        File left = new File(photoFile(((Uri) cancelled.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        controller.recreate();
        shadowOf(controller.get()).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        assertFalse(left.exists());
    }

    @Test
    public void repliesTheServerDoesNotRecordAreTakenBackWithAToast() throws Exception {
        mountStorage();
        logIn(newPhone(), "路人乙");
        // A thread the server does not know: each reply fails (500), as on a lost connection.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent("alarm", "none")).setup().get();
        // Each reply is shown at once and removed when its request fails, with a toast quoting the
        // text.
        ListView list = replies(chat);
        type(chat, R.id.et_reply, "在吗");
        click(chat, R.id.btn_reply);
        assertEquals(1, list.getAdapter().getCount());
        waitForToast("\"在吗\"回复失败！");
        assertEquals(0, list.getAdapter().getCount());

        // A location that fails to send is likewise shown, then removed.
        click(chat, R.id.btnSendLoc);
        Intent where = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(where, Activity.RESULT_OK, new Intent().putExtra("latitude", "23.1")
                .putExtra("longitude", "113.3").putExtra("name", "我的位置").putExtra("address", "天河路1号"));
        assertEquals(1, list.getAdapter().getCount());
        waitForToast("发送位置失败！");
        assertEquals(0, list.getAdapter().getCount());

        // A photo that fails to send leaves no row.
        click(chat, R.id.btnSendImg);
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        photoFile(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        waitForToast("图片回复失败！");
        assertEquals(0, list.getAdapter().getCount());

        // ChatListActivity takes back a failed reply in the same way.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatListActivity.class)
                .putExtra("id", "none").putExtra("title", "无").putExtra("content", "无");
        ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class, intent).setup().get();
        type(chats, R.id.et_reply, "有人吗");
        click(chats, R.id.btn_reply);
        assertEquals(1, replies(chats).getAdapter().getCount());
        waitForToast("\"有人吗\"回复失败！");
        assertEquals(0, replies(chats).getAdapter().getCount());
    }
}
