/*
 * Robolectric tests of the account screens: agreement, registration, SMS login, the me tab,
 * personal info, contacts and password change. Each test builds an activity, types into fields by
 * id and clicks buttons. StringCallBack posts every HTTP answer to the main looper, so results are
 * awaited with waitFor or waitForToast. A toast read at once with toast() marks a check the screen
 * makes before any request. Server-side state is checked afterwards through direct api calls.
 */
package com.lanrenix.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lanrenix.emergency.ui.AddContactActivity;
import com.lanrenix.emergency.ui.ChangePwActivity;
import com.lanrenix.emergency.ui.LoginActivity;
import com.lanrenix.emergency.ui.MainTabActivity;
import com.lanrenix.emergency.ui.MyEmergencyActivity;
import com.lanrenix.emergency.ui.PersonalInfoActivity;
import com.lanrenix.emergency.ui.ProtocolActivity;
import com.lanrenix.emergency.ui.RegActivity;
import com.lanrenix.emergency.utils.SPUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Agreement, register, login, me tab, personal info, contacts, password. */
public class AccountTest extends AppTestBase {

    /**
     * The agreement text loads asynchronously, so the test waits for it before clicking through to
     * registration.
     */
    @Test
    public void agreementShowsTheServerTextAndLeadsToRegister() {
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        waitFor(() -> text(protocol.getWindow().getDecorView(), R.id.tv_protocol).startsWith("用户协议"));
        click(protocol, R.id.btn_topbar_right);
        assertEquals(RegActivity.class.getName(), nextStarted(protocol).getComponent().getClassName());
    }

    @Test
    public void registerGetsACodeThenChecksTheFormAndRegisters() throws Exception {
        String phone = newPhone();
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        // The registration details stay hidden until a code is requested. The code request then
        // swaps the two sections.
        assertEquals(View.GONE, reg.findViewById(R.id.ll_reg_info).getVisibility());
        type(reg, R.id.et_phone_no, phone);
        click(reg, R.id.btn_get_code);
        waitFor(() -> reg.findViewById(R.id.ll_reg_info).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, reg.findViewById(R.id.ll_get_code).getVisibility());

        // Both refusals below are read at once, so the screen checks the empty SMS code and the
        // password mismatch locally, before any request.
        click(reg, R.id.btn_reg);
        assertEquals("请输入短信验证码", toast());
        type(reg, R.id.et_code, smsCode(phone));
        type(reg, R.id.et_loginName, "lisi");
        type(reg, R.id.et_name, "李四");
        type(reg, R.id.et_password, "secret");
        type(reg, R.id.et_comfirm_password, "other");
        click(reg, R.id.btn_reg);
        assertEquals("两次密码不一致，请重新输入", toast());
        type(reg, R.id.et_comfirm_password, "secret");
        click(reg, R.id.btn_reg);
        waitForToast("注册成功");
        // A successful registration closes the screen. The test then logs in through the API to
        // prove the name was stored with the account.
        assertTrue(reg.isFinishing());
        assertEquals("https://app.emergency.example/YJGL/app/register.do", lastUrl("register"));
        api("getLoginCode", "sjhm", phone);
        JSONObject login = new JSONObject(api("loginOn", "sjhm", phone, "loginCode", smsCode(phone)));
        assertEquals("李四", login.getJSONObject("appuser").getString("name"));
    }

    @Test
    public void loginBySmsCodeCountsDownAndSavesTheUser() throws Exception {
        String phone = newPhone();
        String id = register(phone, "王五");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Login checks the phone number first and the SMS code second. Each missing field gives
        // its own immediate toast.
        click(login, R.id.btn_login);
        assertEquals("请输入手机号", toast());
        type(login, R.id.et_loginName, phone);
        click(login, R.id.btn_login);
        assertEquals("请输入短信验证码", toast());

        click(login, R.id.btn_get_code);
        waitForToast("验证码已发送");
        Button getCode = (Button) login.findViewById(R.id.btn_get_code);
        // While the countdown runs, the button shows the remaining seconds and ignores clicks.
        assertTrue(getCode.getText().toString().endsWith("秒"));
        assertFalse(getCode.isClickable());
        // Idling the main looper 61 seconds ends the countdown, and the button text resets.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("重新获取", getCode.getText().toString());

        type(login, R.id.et_comfirm_code, smsCode(phone));
        click(login, R.id.btn_login);
        waitForToast("登录成功");
        assertTrue(login.isFinishing());
        assertEquals("https://app.server.example/YJGL/app/loginOn.do", lastUrl("loginOn"));
        // A successful login saves the clientId, name and loginName to SPUtils.
        assertEquals(id, SPUtils.getString(login, "clientId", null));
        assertEquals("王五", SPUtils.getString(login, "name", null));
        assertEquals("u" + phone, SPUtils.getString(login, "loginName", null));
    }

    @Test
    public void loginShowsTheServersRefusal() throws Exception {
        String phone = newPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_loginName, phone);
        type(login, R.id.et_comfirm_code, "123456");
        click(login, R.id.btn_login);
        // For an unregistered number, the toast shows the server's refusal.
        waitForToast("该手机号未注册");
        register(phone, "赵六");
        api("getLoginCode", "sjhm", phone);
        String code = smsCode(phone);
        // The test picks whichever of two codes differs from the real one, so the wrong code can
        // never match by chance.
        type(login, R.id.et_comfirm_code, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.btn_login);
        waitForToast("验证码错误");
        // A refused login saves no clientId and keeps the screen open.
        assertNull(SPUtils.getString(login, "clientId", null));
        assertFalse(login.isFinishing());
    }

    @Test
    public void meTabShowsTheUserOpensItsPagesAndLogsOut() throws Exception {
        logIn(newPhone(), "孙七");
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Opens the fourth tab. Idling the looper lets its content appear before the name is read.
        click(tabs, R.id.home_tab_4);
        ShadowLooper.idleMainLooper();
        assertEquals("孙七", text(tabs.getWindow().getDecorView(), R.id.name));
        click(tabs, R.id.my_emergency);
        Intent mine = nextStarted(tabs);
        assertEquals(MyEmergencyActivity.class.getName(), mine.getComponent().getClassName());
        // My emergency passes its screen title as a "title" extra.
        assertEquals("我的求救", mine.getStringExtra("title"));
        click(tabs, R.id.llMyInfo);
        assertEquals(PersonalInfoActivity.class.getName(), nextStarted(tabs).getComponent().getClassName());
        click(tabs, R.id.change_pw);
        assertEquals(ChangePwActivity.class.getName(), nextStarted(tabs).getComponent().getClassName());

        // Logging out clears the saved clientId and name and finishes the tab activity.
        click(tabs, R.id.logout);
        assertNull(SPUtils.getString(tabs, "clientId", null));
        assertNull(SPUtils.getString(tabs, "name", null));
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void personalInfoFillsChecksAndSavesTheFormAndUploadsAPortrait() throws Exception {
        // Storage is mounted before the portrait steps.
        mountStorage();
        String phone = newPhone();
        String id = logIn(phone, "周八");
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        waitFor(() -> text(info.getWindow().getDecorView(), R.id.et_phone).equals(phone));
        assertEquals("u" + phone, text(info.getWindow().getDecorView(), R.id.et_loginName));
        // The form is filled from the server, but an empty email is refused locally before saving.
        click(info, R.id.btn_save);
        assertEquals("请输入邮箱", toast());
        type(info, R.id.et_email, "zb@example.com");
        type(info, R.id.et_name, "周八八");
        click(info, R.id.btn_save);
        waitForToast("保存成功");
        // The saved email and name are read back from the server, not from the form.
        JSONObject saved = new JSONObject(api("userInfo", "clientId", id));
        assertEquals("zb@example.com", saved.getString("email"));
        assertEquals("周八八", saved.getString("name"));

        choosePortrait(info);
        waitForToast("上传成功");
        String portrait = SPUtils.getString(info, "portrait", "");
        // The portrait path returned by the upload is saved locally and also recorded on the
        // server.
        assertTrue(portrait.startsWith("/upload/"));
        assertEquals(portrait, new JSONObject(api("userInfo", "clientId", id)).getString("portrait"));
        // An unknown clientId makes the upload fail with a login prompt, and the saved portrait
        // stays unchanged.
        SPUtils.putString(info, "clientId", "unknown");
        choosePortrait(info);
        waitForToast("请先登录");
        assertEquals(portrait, SPUtils.getString(info, "portrait", ""));

        // The top bar's right button opens the contacts editor.
        click(info, R.id.btn_right);
        assertEquals(AddContactActivity.class.getName(), nextStarted(info).getComponent().getClassName());
    }

    /** Picks a gallery picture for the portrait and crops it. */
    private static void choosePortrait(PersonalInfoActivity info) {
        click(info, R.id.llPortrait);
        // Item 1 of the portrait dialog is the gallery pick, answered with a content URI. The crop
        // step follows, and its 150×150 bitmap comes back in the "data" extra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    @Test
    public void contactsAreEditedAddedDeletedAndSaved() throws Exception {
        String id = logIn(newPhone(), "吴九");
        api("saveContact", "clientId", id, "contactJson", "[{\"name\":\"甲\",\"relation\":\"friend\",\"tel\":\"13000000001\"}]");
        AddContactActivity contacts = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.lvContacts);
        // One saved contact shows as two rows, so the list adds a row after the stored ones. The
        // stored relation "friend" is shown as 朋友.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View first = row(list, 0);
        assertEquals("甲", text(first, R.id.etName));
        assertEquals("朋友", text(first, R.id.etRelation));

        // Two adds grow the list from 2 to 4 rows, and one delete brings it to 3.
        row(list, 1).findViewById(R.id.btnAddMoreOne).performClick();
        row(list, 2).findViewById(R.id.btnAddMoreOne).performClick();
        assertEquals(4, list.getAdapter().getCount());
        row(list, 2).findViewById(R.id.btnDel).performClick();
        assertEquals(3, list.getAdapter().getCount());
        View added = row(list, 1);
        type(added, R.id.etName, "乙");
        type(added, R.id.etTel, "13000000002");
        added.findViewById(R.id.etRelation).performClick();
        // Item 0 of the relation dialog is 家人, which is saved as "family".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("家人", text(added, R.id.etRelation));

        click(contacts, R.id.btnSave);
        waitForToast("保存成功");
        JSONArray saved = new JSONArray(api("getContactList", "clientId", id));
        // Three rows remain but only two are filled, and the server keeps two contacts. The
        // unfilled row is therefore not saved.
        assertEquals(2, saved.length());
        assertEquals("乙", saved.getJSONObject(1).getString("name"));
        assertEquals("family", saved.getJSONObject(1).getString("relation"));
        assertEquals("13000000002", saved.getJSONObject(1).getString("tel"));
    }

    @Test
    public void changePasswordChecksTheMatchAndTheOldOne() throws Exception {
        String id = logIn(newPhone(), "郑十");
        ChangePwActivity change = Robolectric.buildActivity(ChangePwActivity.class).setup().get();
        type(change, R.id.et_newpw, "new1");
        type(change, R.id.et_confirm_newpw, "new2");
        // The new-password mismatch is refused locally. A wrong old password is refused by the
        // server and keeps the screen open.
        click(change, R.id.btn_save);
        assertEquals("两次输入的新密码不一致！请重新输入", toast());
        type(change, R.id.et_confirm_newpw, "new1");
        type(change, R.id.et_oldpw, "wrong");
        click(change, R.id.btn_save);
        waitForToast("原密码错误");
        assertFalse(change.isFinishing());
        type(change, R.id.et_oldpw, "pw");
        click(change, R.id.btn_save);
        waitForToast("密码修改成功");
        assertTrue(change.isFinishing());
        assertEquals("https://app.emergency.example/YJGL/app/updatePassword.do", lastUrl("updatePassword"));
        // After the change, the old password "pw" is refused with code "0", which shows the server
        // replaced it.
        assertEquals("0", new JSONObject(api("updatePassword", "clientId", id, "password_old", "pw", "password", "x")).getString("code"));
    }

    /**
     * Sets text directly on a view found inside a row or an activity's view tree, for any TextView
     * such as an EditText.
     */
    private static void type(View row, int id, String text) {
        ((android.widget.TextView) row.findViewById(id)).setText(text);
    }
}
