/*
 * Drives the help hall, the alarm tab, the publish screen, the image grid adapter and the
 * own-alarm and own-help lists under Robolectric, against the stub server that AppTestBase starts.
 * Each test seeds data through api calls as a plain client and saves a login with logIn. It then
 * builds the activity and idles the main looper until the list adapters fill. Finally it checks
 * row text and the Intents that clicks start. The server keeps data between tests, so a test
 * either adds a fresh phone number to its titles as a unique mark or reads only the lists of a
 * user it has just registered.
 */
package com.lanrenix.emergency;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrenix.emergency.adapter.ImagePublishAdapter;
import com.lanrenix.emergency.constants.C;
import com.lanrenix.emergency.model.CheckProblemImage;
import com.lanrenix.emergency.ui.ChatActivity;
import com.lanrenix.emergency.ui.ChatListActivity;
import com.lanrenix.emergency.ui.MainTabActivity;
import com.lanrenix.emergency.ui.MyAlarmActivity;
import com.lanrenix.emergency.ui.MyHelpActivity;
import com.lanrenix.emergency.ui.SendAlarmActivity;
import com.lanrenix.emergency.ui.ShowLocationActivity;
import com.lanrenix.emergency.utils.SPUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Help hall, alarms, publishing, my alarms, my help. */
public class AlarmHelpTest extends AppTestBase {

    /**
     * Builds and starts MainTabActivity on the page named by the tabIndex extra; these tests use 1
     * for the help hall and 3 for the alarm tab.
     */
    private static MainTabActivity tab(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("tabIndex", index);
        return Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
    }

    /**
     * Takes the next Intent the activity started and fails unless it targets the expected class,
     * so each click is matched to exactly one started activity, in order; the Intent is returned
     * so its extras can be checked.
     */
    private static Intent opened(Activity activity, Class<?> expected) {
        Intent intent = nextStarted(activity);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void helpHallListsDistanceAndUnreadSearchesAndOpensThreads() throws Exception {
        // A fresh phone number, used only as a title suffix so this test's rows and searches
        // cannot match rows left by other tests.
        String mark = newPhone();
        String other = register(newPhone(), "邻居");
        // The neighbour's help carries xAxis 23.1 and yAxis 113.21; the map check below expects
        // the yAxis back as the longitude extra.
        api("askForHelp", "clientId", other, "title", "搬家" + mark, "content", "周末搬家", "xAxis", "23.1", "yAxis", "113.21");
        String otherHelp = new JSONArray(api("getMyHelpList", "clientId", other)).getJSONObject(0).getString("id");
        // The neighbour replies once on their own help, which the hall is expected to show as an
        // unread count of 1.
        api("replyForHelp", "clientId", other, "helpId", otherHelp, "content", "谢谢大家");
        String me = logIn(newPhone(), "我");
        // My help has no coordinates and is posted last, and the hall is expected to list it
        // first.
        api("askForHelp", "clientId", me, "title", "借梯子" + mark, "content", "一天");
        // Puts the device at 23.1,113.2 both as the system property and in saved preferences;
        // against the neighbour's 23.1,113.21 that is 0.01 of a degree in the second coordinate,
        // which the row is expected to show as 1.0 km.
        System.setProperty("baidu.location", "23.1,113.2");
        SPUtils.putFloat(RuntimeEnvironment.getApplication(), "xAxis", 23.1f);
        SPUtils.putFloat(RuntimeEnvironment.getApplication(), "yAxis", 113.2f);

        MainTabActivity tabs = tab(1);
        ListView list = (ListView) tabs.findViewById(R.id.list_view);
        // Waits for both rows; row() lays each row out straight from the adapter, so the checks do
        // not depend on the ListView having been measured.
        waitFor(() -> list.getAdapter().getCount() > 1);
        View mine = row(list, 0);
        View theirs = row(list, 1);
        assertEquals("借梯子" + mark, text(mine, R.id.tv_content));
        assertEquals("搬家" + mark, text(theirs, R.id.tv_content));
        assertEquals("直线距离1.0公里", text(theirs, R.id.tv_distance));
        assertEquals("1", text(theirs, R.id.tvUnread));

        // My own help opens ChatListActivity, its helper list, with the help's title, while
        // another user's help opens ChatActivity as a help thread keyed by its id.
        list.performItemClick(mine, 0, 0);
        assertEquals("借梯子" + mark, opened(tabs, ChatListActivity.class).getStringExtra("title"));
        list.performItemClick(theirs, 1, 1);
        Intent chat = opened(tabs, ChatActivity.class);
        assertEquals("help", chat.getStringExtra("type"));
        assertEquals(otherHelp, chat.getStringExtra("id"));
        // The row's location button opens the map with the help's yAxis, 113.21, as longitude.
        theirs.findViewById(R.id.btnLoc).performClick();
        assertEquals("113.21", opened(tabs, ShowLocationActivity.class).getStringExtra("longitude"));
        click(tabs, R.id.btn_go_help);
        assertEquals("help", opened(tabs, SendAlarmActivity.class).getStringExtra("type"));

        // An empty search is refused with a toast. A search matching only my title cuts the list
        // to one row. A search matching nothing empties the list and shows the no-result toast.
        click(tabs, R.id.btnSearch);
        assertEquals("请输入搜索内容", toast());
        type(tabs, R.id.etSearch, "借梯子" + mark);
        click(tabs, R.id.btnSearch);
        waitFor(() -> list.getAdapter().getCount() == 1);
        type(tabs, R.id.etSearch, "无此内容" + mark);
        click(tabs, R.id.btnSearch);
        waitForToast("没有搜索到结果");
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void alarmTabListsSearchesAndOpensAlarms() throws Exception {
        String mark = newPhone();
        String other = register(newPhone(), "气象员");
        api("sendAlarm", "clientId", other, "title", "台风" + mark, "content", "今晚登陆");
        logIn(newPhone(), "我");
        // Left before their lists arrive, the hall and alarm tabs take no answer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("tabIndex", 3);
        // Holding the StubServer lock keeps every answer back until the activity has been set up
        // and destroyed. allAnswered then lets the answers through and idles the main looper, so
        // the late callbacks run against the destroyed tabs and the test fails if they throw.
        answersHeld(() -> Robolectric.buildActivity(MainTabActivity.class, intent).setup().pause().stop().destroy());
        allAnswered();
        MainTabActivity tabs = tab(3);
        // Scoping lookups to the parent of the alarm tab's publish button picks this tab's list
        // and search box, since findViewById on the activity returns the first view with a
        // matching id.
        View tab3 = (View) tabs.findViewById(R.id.btn_go_alarm).getParent();
        ListView list = (ListView) tab3.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() > 0);
        View first = row(list, 0);
        assertEquals("台风" + mark, text(first, R.id.tv_content));
        assertEquals("气象员", text(first, R.id.tv_username));
        ((android.widget.TextView) tab3.findViewById(R.id.etSearch)).setText("今晚登陆");
        tab3.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // An alarm row opens ChatActivity as an alarm thread, and the tab's publish button opens
        // the publish screen in alarm mode.
        list.performItemClick(row(list, 0), 0, 0);
        Intent chat = opened(tabs, ChatActivity.class);
        assertEquals("alarm", chat.getStringExtra("type"));
        click(tabs, R.id.btn_go_alarm);
        assertEquals("alarm", opened(tabs, SendAlarmActivity.class).getStringExtra("type"));
    }

    /**
     * Builds and starts the publish screen in the mode given as the type extra, alarm or help.
     */
    private static SendAlarmActivity publish(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendAlarmActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(SendAlarmActivity.class, intent).setup().get();
    }

    @Test
    public void publishAlarmChecksTitleAndContentAndUploadsACameraPhoto() throws Exception {
        mountStorage();
        String id = logIn(newPhone(), "预警员");
        // In alarm mode the category labels are available without waiting, and the title row is
        // shown, so a title is the first field required.
        SendAlarmActivity send = publish("alarm");
        assertEquals("其他类别", text(send.getWindow().getDecorView(), R.id.rb05));
        assertEquals(View.VISIBLE, send.findViewById(R.id.llTitle).getVisibility());
        click(send, R.id.btn_topbar_right);
        assertEquals("请输入标题", toast());
        // Picking the first category hides the title row, and the saved alarm later takes that
        // category's label as its title, so the next missing field is the content.
        click(send, R.id.rb01);
        assertEquals(View.GONE, send.findViewById(R.id.llTitle).getVisibility());
        click(send, R.id.btn_topbar_right);
        assertEquals("请输入内容", toast());

        // Item 0 of the picture dialog starts the camera. The test writes a JPEG where
        // EXTRA_OUTPUT points and returns RESULT_OK with no data, as a camera app does. The grid
        // then holds the photo plus the add tile.
        click(send, R.id.btnImg);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        photoFile(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(2, ((GridView) send.findViewById(R.id.images)).getAdapter().getCount());

        type(send, R.id.etContent, "山体滑坡");
        click(send, R.id.btn_topbar_right);
        waitForToast("预警发布成功");
        // Success finishes the screen, and the user's alarm list then starts with the alarm,
        // titled by the chosen category.
        assertTrue(send.isFinishing());
        JSONObject alarm = new JSONArray(api("getMyAlarmList", "clientId", id)).getJSONObject(0);
        assertEquals("自然灾害类", alarm.getString("title"));
        assertEquals("山体滑坡", alarm.getString("content"));
    }

    @Test
    public void askForHelpTakesServerTitlesAndAGalleryPhoto() throws Exception {
        mountStorage();
        String id = logIn(newPhone(), "求助者");
        SendAlarmActivity send = publish("help");
        // In help mode the category labels come from the server, so the test waits until rb02
        // shows the server's label before clicking it.
        waitFor(() -> text(send.getWindow().getDecorView(), R.id.rb02).equals("医疗求助"));
        assertEquals(View.VISIBLE, send.findViewById(R.id.rb06).getVisibility());
        click(send, R.id.rb02);

        // Item 1 starts a pick; this first result carries only a bitmap under data and no Uri, and
        // it still adds one image.
        click(send, R.id.btnAdd);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent bitmapOnly = shadowOf(send).getNextStartedActivityForResult().intent;
        shadowOf(send).receiveResult(bitmapOnly, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        // A second pick returns a content Uri, which MediaProvider resolves to this file's path.
        // The file's bytes are kept to check that adding the picture leaves the picked file as it
        // was.
        String picture = photoFile(C.dir.CACHE_IMAGE_PATH + "gallery.jpg");
        byte[] original = Files.readAllBytes(new File(picture).toPath());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        MediaProvider.galleryPath = picture;
        click(send, R.id.btnAdd);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Two images plus the add tile.
        assertEquals(3, ((GridView) send.findViewById(R.id.images)).getAdapter().getCount());
        assertArrayEquals(original, Files.readAllBytes(new File(picture).toPath()));

        type(send, R.id.etContent, "需要轮椅");
        click(send, R.id.btn_topbar_right);
        waitForToast("求助发布成功");
        // The server keeps both pictures with the help, and the help's title is the picked
        // category label.
        String helpId = new JSONArray(api("getMyHelpList", "clientId", id)).getJSONObject(0).getString("id");
        JSONObject info = new JSONObject(api("getHelpInfo", "clientId", id, "id", helpId));
        assertEquals("需要轮椅", info.getString("content"));
        assertEquals(2, info.getJSONArray("imagelist").length());
        assertEquals("医疗求助", new JSONArray(api("getMyHelpList", "clientId", id)).getJSONObject(0).getString("title"));
    }

    @Test
    public void publishImageGridShowsTheAddTileAfterTheImagesUpToEight() throws Exception {
        // The adapter shows one tile per image followed by an add tile, reading the list it was
        // given, so adding to images changes the count without a new adapter.
        String picture = photoFile(RuntimeEnvironment.getApplication().getCacheDir() + "/p.jpg");
        List<CheckProblemImage> images = new ArrayList<>();
        ImagePublishAdapter adapter = new ImagePublishAdapter(RuntimeEnvironment.getApplication(), images);
        assertEquals(1, adapter.getCount());
        for (int i = 0; i < 3; i++) {
            images.add(new CheckProblemImage(picture));
        }
        // Three images give four tiles. Position 3 is the add tile, with no item and the
        // add-camera icon; image tiles get no drawable from a resource.
        assertEquals(4, adapter.getCount());
        assertSame(images.get(0), adapter.getItem(0));
        assertNull(adapter.getItem(3));
        assertEquals(R.drawable.icon_add_camerea, addTileResource(adapter, 3));
        assertEquals(0, addTileResource(adapter, 2));
        for (int i = 0; i < 5; i++) {
            images.add(new CheckProblemImage(picture));
        }
        // At eight images the add tile is dropped, so the count stays 8 and the last tile is an
        // image.
        assertEquals(8, adapter.getCount());
        assertEquals(0, addTileResource(adapter, 7));
        // A null list counts as empty, which leaves just the add tile.
        adapter.setmDataList(null);
        assertEquals(1, adapter.getCount());
    }

    /**
     * Lays out the tile at the position and returns the resource its image drawable was created
     * from, or 0 when the ImageView has no drawable.
     */
    private static int addTileResource(ImagePublishAdapter adapter, int position) {
        ImageView image = (ImageView) adapter.getView(position, null, null).findViewById(R.id.item_grid_image);
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void myAlarmsOpenTheirThreadAndLocation() throws Exception {
        String id = logIn(newPhone(), "预警员二");
        // The alarm's xAxis of 22.5 comes back as the latitude extra when the row's location
        // button opens the map.
        api("sendAlarm", "clientId", id, "title", "暴雨", "content", "内涝", "xAxis", "22.5", "yAxis", "114.1");
        MyAlarmActivity mine = Robolectric.buildActivity(MyAlarmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyAlarmActivity.class).putExtra("title", "我的预警")).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals("暴雨", text(row, R.id.tv_content));
        list.performItemClick(row, 0, 0);
        assertEquals("alarm", opened(mine, ChatActivity.class).getStringExtra("type"));
        row.findViewById(R.id.btnLoc).performClick();
        assertEquals("22.5", opened(mine, ShowLocationActivity.class).getStringExtra("latitude"));
    }

    @Test
    public void myHelpOpensTheHelpersOfMyOwnHelp() throws Exception {
        String id = logIn(newPhone(), "求助者二");
        // The user's own help opens ChatListActivity, the list of its helpers, titled by the help.
        api("askForHelp", "clientId", id, "title", "找猫", "content", "橘猫走失");
        MyHelpActivity mine = Robolectric.buildActivity(MyHelpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyHelpActivity.class).putExtra("title", "我的求助")).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("找猫", opened(mine, ChatListActivity.class).getStringExtra("title"));
    }
}
