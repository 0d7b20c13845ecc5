/*
 * Drives the emergency screens under Robolectric and checks each send against the server's record
 * of it. Each test logs in under a number from newPhone(), clicks buttons and follows the Intent
 * that was started. MainTabActivity is built from that Intent, because the send happens there.
 * What was sent is read back with myLatestEmergency and compared field by field; the type field
 * joins the chosen kinds with commas, as in "110,family,friend". The last two tests cover the
 * family chat list, built from a second user's data, and the list of one's own emergencies.
 */
package com.lanrenix.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanrenix.emergency.ui.ChatActivity;
import com.lanrenix.emergency.ui.EmergencyActivity;
import com.lanrenix.emergency.ui.HomeChatListActivity;
import com.lanrenix.emergency.ui.MainActivity;
import com.lanrenix.emergency.ui.MainTabActivity;
import com.lanrenix.emergency.ui.MyEmergencyActivity;
import com.lanrenix.emergency.ui.SendEmergencyActivity;
import com.lanrenix.emergency.ui.ShowLocationActivity;
import com.lanrenix.emergency.utils.SPUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** SOS, older mode, type choice, family/friend emergencies, my emergencies. */
public class EmergencyTest extends AppTestBase {

    /**
     * Parses the client's emergency list and takes entry 0, which the tests treat as the newest:
     * after "120,friend" and then "110,119" are sent, it returns the second. An empty list makes
     * getJSONObject(0) throw JSONException, so call it only after a send has been confirmed.
     */
    private static JSONObject myLatestEmergency(String id) throws Exception {
        return new JSONArray(api("getMyEmergencyList", "clientId", id)).getJSONObject(0);
    }

    @Test
    public void oneKeySosSendsAtOnceWithTheSavedPosition() throws Exception {
        String id = logIn(newPhone(), "甲一");
        EmergencyActivity sos = Robolectric.buildActivity(EmergencyActivity.class).setup().get();
        // The position must be in the preferences before the 110 button is clicked, since the sent
        // record is expected to carry exactly 30.5 and 114.3.
        SPUtils.putFloat(sos, "xAxis", 30.5f);
        SPUtils.putFloat(sos, "yAxis", 114.3f);
        // In the default mode the 119 info button opens the tab with autoSendStat present and set
        // to false, unlike the 110 button below, which sends at once.
        click(sos, R.id.alramInfo119);
        assertFalse(nextStarted(sos).getBooleanExtra("autoSendStat", true));
        click(sos, R.id.alram110);
        assertEquals("正在发送110求救信息...", toast());
        Intent tab = nextStarted(sos);
        // Index 2 is the tab the send happens in. Building MainTabActivity from this same Intent
        // is what leads to the "sent" toast.
        assertEquals(2, tab.getIntExtra("tabIndex", 0));
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, tab).setup().get();
        waitForToast("求救信息已发送");
        assertEquals(View.GONE, tabs.findViewById(R.id.etContent).getVisibility());
        JSONObject sent = myLatestEmergency(id);
        // The one-key 110 send also notifies family and friend, hence three comma-joined kinds.
        assertEquals("110,family,friend", sent.getString("type"));
        assertEquals(30.5, sent.getDouble("xaxis"), 0.001);
        assertEquals(114.3, sent.getDouble("yaxis"), 0.001);
    }

    @Test
    public void infoModeSendsTheTypedContentWithBtnSend() throws Exception {
        String id = logIn(newPhone(), "甲二");
        EmergencyActivity sos = Robolectric.buildActivity(EmergencyActivity.class).setup().get();
        // Switches the screen to info mode; after that the 120 button opens the tab with the
        // content box shown.
        click(sos, R.id.tvInfoEmer);
        click(sos, R.id.alramInfo120);
        Intent tab = nextStarted(sos);
        assertFalse(tab.getBooleanExtra("autoSendStat", true));
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, tab).setup().get();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.etContent).getVisibility());
        waitFor(() -> true);
        // Opening the tab in this mode must send nothing: the client's list stays empty until
        // btnSend is clicked.
        assertEquals(0, new JSONArray(api("getMyEmergencyList", "clientId", id)).length());
        type(tabs, R.id.etContent, "摔倒了，腿受伤");
        click(tabs, R.id.btnSend);
        waitForToast("求救信息已发送");
        JSONObject sent = myLatestEmergency(id);
        assertEquals("120", sent.getString("type"));
        assertEquals("摔倒了，腿受伤", sent.getString("content"));
    }

    @Test
    public void olderModeSendsAFamilyEmergencyAtOnce() throws Exception {
        String id = logIn(newPhone(), "甲三");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // In older mode one click sends straight away, with the single kind "family".
        click(main, R.id.btn_older_mode);
        assertEquals("正在发送求救信息...", toast());
        Robolectric.buildActivity(MainTabActivity.class, nextStarted(main)).setup();
        waitForToast("求救信息已发送");
        assertEquals("family", myLatestEmergency(id).getString("type"));
    }

    @Test
    public void btnSendWithNoTypeAsksForTheTypesInTabTwoAndSendEmergencyActivity() throws Exception {
        String id = logIn(newPhone(), "甲四");
        ActivityController<MainTabActivity> tabsController = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity tabs = tabsController.get();
        click(tabs, R.id.home_tab_2);
        type(tabs, R.id.etContent, "需要帮助");
        click(tabs, R.id.btnSend);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The type dialog offers six kinds; clicking OK with none checked gives the toast asking
        // for a type.
        assertEquals(6, dialog.getListView().getAdapter().getCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("请选择发送的类型");
        click(tabs, R.id.btnSend);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item indexes map to kinds: here 1 is 120 and 5 is friend, and below 0 is 110 and 2 is
        // 119, as the read-back types "120,friend" and "110,119" show.
        shadowOf(dialog).clickOnItem(1);
        shadowOf(dialog).clickOnItem(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("求救信息已发送");
        assertEquals("120,friend", myLatestEmergency(id).getString("type"));
        assertEquals("需要帮助", myLatestEmergency(id).getString("content"));

        ActivityController<SendEmergencyActivity> controller = Robolectric.buildActivity(SendEmergencyActivity.class).setup();
        SendEmergencyActivity send = controller.get();
        click(send, R.id.btnSend);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("求救信息已发送");
        assertEquals("110,119", myLatestEmergency(id).getString("type"));

        // Once both screens are gone, the device's position is no longer taken.
        controller.pause().stop().destroy();
        tabsController.pause().stop().destroy();
        // A new position is set after both screens are destroyed. The stub LocationClient reports
        // only while started, so xAxis stays unchanged through the 3-second idle unless a client
        // was left running.
        System.setProperty("baidu.location", "25.5,116.5");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotEquals(25.5f, SPUtils.getFloat(send, "xAxis", 0), 0f);
    }

    @Test
    public void familyChatListsTheEmergenciesOfWhoeverHoldsMeAsFamily() throws Exception {
        String myPhone = newPhone();
        String publisher = register(newPhone(), "父亲");
        // The publisher names my number as family, which puts its emergency into my family chat
        // list.
        api("saveContact", "clientId", publisher, "contactJson",
                "[{\"name\":\"我\",\"relation\":\"family\",\"tel\":\"" + myPhone + "\"}]");
        api("sendEmergency", "clientId", publisher, "type", "family", "content", "心脏不适", "xAxis", "23.2", "yAxis", "113.3");
        logIn(myPhone, "儿子");

        // Built by hand with autoSendStat false, so opening the tab does not send an emergency
        // from my account.
        Intent tab = new Intent().putExtra("tabIndex", 2).putExtra("emergency_type", "family").putExtra("autoSendStat", false);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, tab.setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), MainTabActivity.class)).setup().get();
        click(tabs, R.id.btnHomeChat);
        Intent chats = nextStarted(tabs);
        assertEquals(HomeChatListActivity.class.getName(), chats.getComponent().getClassName());
        assertEquals("家庭会话", chats.getStringExtra("title"));

        // A first list screen is built and destroyed inside answersHeld, and allAnswered runs,
        // before the screen that is checked is built.
        answersHeld(() -> Robolectric.buildActivity(HomeChatListActivity.class, chats).setup().pause().stop().destroy());
        allAnswered();
        ActivityController<HomeChatListActivity> controller = Robolectric.buildActivity(HomeChatListActivity.class, chats).setup();
        // After recreate, content_layout must still hold exactly one child, so the list is not
        // added twice.
        controller.recreate();
        HomeChatListActivity home = controller.get();
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.content_layout)).getChildCount());
        ListView list = (ListView) home.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("家庭会话", text(home.getWindow().getDecorView(), R.id.title));
        View row = row(list, 0);
        assertEquals("父亲", text(row, R.id.tv_username));
        assertEquals("心脏不适", text(row, R.id.tv_content));
        // A row click opens ChatActivity with type "emergency". The row's location button opens
        // ShowLocationActivity and passes the sent xAxis of 23.2 as the latitude string.
        list.performItemClick(row, 0, 0);
        Intent chat = nextStarted(home);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("emergency", chat.getStringExtra("type"));
        row.findViewById(R.id.btnLoc).performClick();
        Intent loc = nextStarted(home);
        assertEquals(ShowLocationActivity.class.getName(), loc.getComponent().getClassName());
        assertEquals(23.2, Double.parseDouble(loc.getStringExtra("latitude")), 0.001);
    }

    @Test
    public void myEmergenciesShowTheHandlingState() throws Exception {
        String id = logIn(newPhone(), "甲五");
        // Sent with only a type and no content, so the row below shows the type followed by 求救 as
        // its content.
        api("sendEmergency", "clientId", id, "type", "119");
        MyEmergencyActivity mine = Robolectric.buildActivity(MyEmergencyActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MyEmergencyActivity.class)
                        .putExtra("title", "我的求救")).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals("119求救", text(row, R.id.tv_content));
        // tv_distance holds the handling state here; a new emergency reads 未处理.
        assertEquals("未处理", text(row, R.id.tv_distance));
        assertEquals("甲五", text(row, R.id.tv_username));
        assertTrue(text(mine.getWindow().getDecorView(), R.id.title).equals("我的求救"));
    }
}
