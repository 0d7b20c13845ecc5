/*
 * Checks how the app handles position at start. MainActivity saves each location report into the
 * xAxis and yAxis preferences, and the tab screen reports it to the server's user record. The
 * baidu.location property sets the position the stub client reports. Logged out, each main button
 * leads to LoginActivity. Logged in, the login and register buttons are hidden and the start
 * button opens MainTabActivity. Both tests destroy their screens at the end, and the second checks
 * that the main looper is then idle.
 */
package com.lanrenix.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.lanrenix.emergency.application.BaseApplication;
import com.lanrenix.emergency.ui.LoginActivity;
import com.lanrenix.emergency.ui.MainActivity;
import com.lanrenix.emergency.ui.MainTabActivity;
import com.lanrenix.emergency.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The start, and location reporting. */
public class StartTest extends AppTestBase {

    @Test
    public void startSavesThePositionAndSendsEveryButtonToLoginWhenLoggedOut() {
        System.setProperty("baidu.location", "22.5431,114.0579");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(main.getApplication() instanceof BaseApplication);
        // Reports are posted on the main looper, so the saved value is there only after waiting.
        waitFor(() -> SPUtils.getFloat(main, "xAxis", 0) != 0);
        assertEquals(22.5431f, SPUtils.getFloat(main, "xAxis", 0), 0.0001f);
        assertEquals(114.0579f, SPUtils.getFloat(main, "yAxis", 0), 0.0001f);

        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
        // Each of the five buttons must open LoginActivity while no one is logged in.
        for (int id : new int[] {R.id.btn_emergency, R.id.btn_start, R.id.btn_help, R.id.btn_alarm, R.id.btn_older_mode}) {
            main.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void loggedInStartHidesLoginAndTabsReportThePosition() throws Exception {
        String id = logIn(newPhone(), "张三");
        System.setProperty("baidu.location", "31.2304,121.4737");
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = start.get();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_reg).getVisibility());
        main.findViewById(R.id.btn_start).performClick();
        Intent tab = nextStarted(main);
        assertEquals(MainTabActivity.class.getName(), tab.getComponent().getClassName());

        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, tab).setup();
        waitFor(() -> SPUtils.getFloat(main, "xAxis", 0) == 31.2304f);
        // Lets two seconds of posted work run on the main looper. The server is then polled until
        // its xaxis passes 31.2, for the set value 31.2304.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        waitFor(() -> {
            try {
                return new JSONObject(api("userInfo", "clientId", id)).getDouble("xaxis") > 31.2;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(121.4737, new JSONObject(api("userInfo", "clientId", id)).getDouble("yaxis"), 0.0001);

        // Closed, the screens leave no location client or report running.
        tabs.pause().stop().destroy();
        start.pause().stop().destroy();
        // A client left started would keep the looper busy, since the stub reposts its report
        // every scan span of 1000 ms or more until stop().
        assertFalse(mainLooperBusy());
    }
}
