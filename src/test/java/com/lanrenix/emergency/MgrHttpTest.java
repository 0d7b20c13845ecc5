/*
 * Checks two things the rest of the app leans on: the Mgr classes turning server JSON into beans,
 * and HttpUtils.httpPost reporting each request through one of its two callbacks. The bean test
 * covers a nested object, a list of strings, and an array whose second entry has only an id. The
 * HTTP test posts and waits with request. It expects a refused port and a server error to end in
 * httpfalse, and a good reply to end in httpSucc.
 */
package com.lanrenix.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrenix.emergency.callback.StringCallBack;
import com.lanrenix.emergency.mgr.AlarmListMgr;
import com.lanrenix.emergency.mgr.LoginResultMgr;
import com.lanrenix.emergency.mgr.UploadResultMgr;
import com.lanrenix.emergency.model.AlarmItemBean;
import com.lanrenix.emergency.model.LoginResultBean;
import com.lanrenix.emergency.utils.HttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules every job rests on: JSON to beans, and failed requests. */
public class MgrHttpTest extends AppTestBase {

    @Test
    public void mgrsFillNestedBeansStringListsAndFractionalCoordinates() throws Exception {
        LoginResultBean login = new LoginResultMgr(RuntimeEnvironment.getApplication()).getModel(new JSONObject(
                "{\"code\":\"1\",\"detail\":\"ok\",\"appuser\":{\"id\":\"7\",\"name\":\"甲\",\"loginname\":\"jia\"}}"));
        assertEquals("1", login.getCode());
        assertEquals("7", login.getAppuser().getId());
        assertEquals("jia", login.getAppuser().getLoginname());

        List<String> paths = new UploadResultMgr(RuntimeEnvironment.getApplication())
                .getModel(new JSONObject("{\"code\":\"1\",\"paths\":[\"/upload/a.jpg\",\"/upload/b.jpg\"]}")).getPaths();
        assertEquals(2, paths.size());
        assertEquals("/upload/b.jpg", paths.get(1));

        // The second alarm has only an id, and its title is left null.
        List<AlarmItemBean> alarms = new AlarmListMgr(RuntimeEnvironment.getApplication()).getList(new JSONArray(
                "[{\"id\":\"1\",\"xaxis\":23.125,\"yaxis\":113.5,\"count_unread\":2},{\"id\":\"2\"}]"));
        assertEquals(2, alarms.size());
        // 23.125 and 113.5 are exact in float, so a zero delta holds once the double is narrowed.
        assertEquals(23.125f, alarms.get(0).getXaxis(), 0f);
        assertEquals(113.5f, alarms.get(0).getYaxis(), 0f);
        assertEquals(2, alarms.get(0).getCount_unread());
        assertNull(alarms.get(1).getTitle());
    }

    /**
     * Posts with a null clientId value and blocks until either callback has stored its text: slot
     * 0 holds the success body, slot 1 the failure text.
     */
    private static String[] request(String url) {
        String[] outcome = new String[2];
        Map<String, String> params = new HashMap<>();
        params.put("clientId", null);
        HttpUtils.httpPost(RuntimeEnvironment.getApplication(), url, params, new StringCallBack.HttpCallBack() {
            @Override
            public void httpSucc(String result, Object request) {
                outcome[0] = result;
            }

            @Override
            public void httpfalse(String result) {
                outcome[1] = result;
            }
        });
        waitFor(() -> outcome[0] != null || outcome[1] != null);
        return outcome;
    }

    @Test
    public void aRefusedConnectionAndAServerErrorReachHttpfalse() throws Exception {
        // Port 1 refuses the connection, and the failure text names ConnectException.
        String[] refused = request("http://app.example:1/YJGL/app/protocol.do");
        assertNull(refused[0]);
        assertTrue(refused[1], refused[1].contains("ConnectException"));

        // id=none gets a 500 answer, and the failure text begins with that status.
        String[] error = request("http://app.example/YJGL/app/getHelpInfo.do?clientId=" + register(newPhone(), "x") + "&id=none");
        assertNull(error[0]);
        assertTrue(error[1], error[1].startsWith("500"));

        assertTrue(request("http://app.example/YJGL/app/protocol.do")[0].startsWith("用户协议"));
    }
}
