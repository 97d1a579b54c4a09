/*
 * Drives the account screens through Robolectric against StubServer, whose data tables the tests
 * both seed and inspect after each flow. The helpers chain screens together. open starts the
 * screen that a click launched, forResult runs a child screen and hands its result back, and
 * clickForToast clicks and waits for the next toast. chooseArea and choosePicture work the area
 * chooser and the picture menu. setUp returns the stub data to its seed state and drops the area
 * database singleton, so no test depends on another.
 */
package com.torlatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.torlatro.global.AppContext;
import com.torlatro.host.Host;
import com.torlatro.sqldataprovider.AreaDivideDB;
import com.torlatro.stubs.Pictures;
import com.torlatro.stubs.StubServer;
import com.torlatro.ui.AddressChooseActivity;
import com.torlatro.ui.LoginActivity;
import com.torlatro.ui.MyAccountActivity;
import com.torlatro.ui.MyInproveDataActivity;
import com.torlatro.ui.PersonalActivity;
import com.torlatro.ui.R;
import com.torlatro.ui.RegisterStep1Activity;
import com.torlatro.ui.RegisterStep2Activity;
import com.torlatro.ui.SettingActivity;
import com.torlatro.ui.SexChooseActivity;
import com.torlatro.ui.UpdatePwdStep1Activity;
import com.torlatro.ui.UpdatePwdStep2Activity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts: log in, register, reset the password, my account (avatar), real-name data, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A step block for a child screen; it may throw, so it can call the throwing helpers.
     */
    private interface Steps<T> {
        void run(T screen) throws Exception;
    }

    /**
     * reset runs after ensureStarted so each test sees the stub's seed data. Clearing
     * AreaDivideDB.instance makes the next getInstance build the database again for this test's
     * application.
     */
    @Before
    public void setUp() {
        StubServer.ensureStarted();
        StubServer.reset();
        AreaDivideDB.instance = null;
    }

    /**
     * The logged-in user and its preferences are read from here.
     */
    private static AppContext app() {
        return (AppContext) RuntimeEnvironment.getApplication();
    }

    /**
     * Returns find's result for the members table, which is null when no row matches, as the
     * smscodes checks rely on.
     */
    private static JSONObject member(String mobile) {
        return StubServer.data().find("members", "mobile", mobile);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks the view and waits for a new toast; returns its text. */
    private static String clickForToast(Activity screen, int id) throws Exception {
        // The count is taken before the click, so a toast already shown with the same text cannot
        // satisfy the wait.
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(id).performClick();
        assertTrue("no toast", Host.waitFor(() -> ShadowToast.shownToastCount() > shown, 15000));
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen of the given type that from started last. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each start can be opened once. The screen
        // is built from that same intent and taken through its full start-up by setup.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the screen from started for a result through steps, which end it; hands its result back. */
    private static <T extends Activity> void forResult(Activity from, Class<T> type, Steps<T> steps) throws Exception {
        // The request is peeked before open consumes it, because receiveResult needs the original
        // request to match the caller's request code.
        Intent request = shadowOf(from).peekNextStartedActivity();
        T child = open(from, type);
        steps.run(child);
        // steps must end the child screen; its recorded result code and intent then go to from's
        // onActivityResult.
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Clicks trigger and chooses the area names, level by level, in AddressChooseActivity. */
    private static void chooseArea(Activity from, int trigger, String... names) throws Exception {
        // Runs the started services and waits until the area database answers a top-level query;
        // otherwise the chooser would list no areas.
        Host.runStartedServices();
        AreaDivideDB db = AreaDivideDB.getInstance(app());
        assertTrue(Host.waitFor(() -> db.queryAddress(null, null) != null, 10000));
        from.findViewById(trigger).performClick();
        // Each name is clicked at the current level, for example province, then city, then
        // district for 北京市, 北京市, 东城区. The last click must end the chooser, which forResult
        // asserts.
        forResult(from, AddressChooseActivity.class, choose -> {
            ListView list = (ListView) choose.findViewById(R.id.my_set_addresschoose_listview);
            for (String name : names) {
                boolean found = false;
                for (int i = 0; i < list.getAdapter().getCount() && !found; i++) {
                    // Each row is built fresh from the adapter to read its text, and the click
                    // passes the position as both position and id.
                    View row = list.getAdapter().getView(i, null, list);
                    if (name.equals(((TextView) row.findViewById(R.id.my_set_adresschoose_textview)).getText().toString())) {
                        list.performItemClick(row, i, i);
                        found = true;
                    }
                }
                // The failure message names the area that had no row.
                assertTrue(name, found);
            }
        });
    }

    /** Clicks trigger, then in the SelectPopupwindow the gallery or the camera, and hands back a new picture. */
    private static byte[] choosePicture(Activity screen, int trigger, boolean camera, int rgb) throws Exception {
        screen.findViewById(trigger).performClick();
        // The click must have opened the menu, and a choice must close it, since the caller's
        // listener dismisses it.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(camera ? R.id.chooseCamra_btn : R.id.chooseGellery_btn).performClick();
        assertFalse(menu.isShowing());
        Intent request = shadowOf(screen).getNextStartedActivity();
        Intent data = new Intent();
        File file;
        // For the camera the picture goes to the file named in EXTRA_OUTPUT and the result intent
        // stays empty. For the gallery the file is new and its uri is returned as data; rgb in its
        // name keeps successive picks apart.
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
            file = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
            file = new File(screen.getCacheDir(), "gallery" + rgb + ".png");
            data.setData(Uri.fromFile(file));
        }
        // The bytes are written before the result arrives, because the screen reads the file when
        // it gets the result; they are returned so callers can compare uploads.
        byte[] png = Pictures.solid(320, 200, rgb);
        Files.write(file.toPath(), png);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, data);
        return png;
    }

    /**
     * Checks for the two-byte JPEG start-of-image marker, 0xFF 0xD8.
     */
    private static boolean isJpeg(byte[] b) {
        return b != null && b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
    }

    /**
     * Only fills the two fields; the caller clicks.
     */
    private static LoginActivity login(LoginActivity screen, String mobile, String password) {
        type(screen, R.id.edit_loginaccount, mobile);
        type(screen, R.id.edit_loginpassword, password);
        return screen;
    }

    /**
     * Starts at the personal screen, logs in, and checks the stored user, the closed login screen
     * and the refreshed personal screen.
     */
    @Test
    public void logInFromPersonalStoresTheUserAndCloses() throws Exception {
        ActivityController<PersonalActivity> personal = Robolectric.buildActivity(PersonalActivity.class).setup();
        personal.get().findViewById(R.id.personal_login_button).performClick();
        LoginActivity login = login(open(personal.get(), LoginActivity.class), "13800000001", "123456");
        assertEquals("登录成功!", clickForToast(login, R.id.login));
        assertTrue(login.isFinishing());
        assertEquals(1, app().getUserEntity().getMember_id());
        assertEquals("88001", app().getUserEntity().getMember_jszxId());
        assertEquals("13800000001", app().getUserEntity().getMember_mobile());
        // No saved preference may equal the plain password.
        assertFalse(app().userPreferences.getAll().containsValue("123456"));
        // Pausing and resuming makes the personal screen show the new user.
        personal.pause().resume();
        assertEquals("张三", text(personal.get(), R.id.username));
        assertEquals("13800000001", text(personal.get(), R.id.mobilephone));
    }

    /**
     * The form is checked in order: empty phone, empty password, then a malformed phone.
     */
    @Test
    public void logInChecksTheFormAndShowsTheServersRefusal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("请输入手机号!", clickForToast(login, R.id.login));
        type(login, R.id.edit_loginaccount, "13800000001");
        assertEquals("请输入密码!", clickForToast(login, R.id.login));
        login(login, "12345", "123456");
        assertEquals("请输入正确的手机号!", clickForToast(login, R.id.login));
        // a password in Chinese is refused without a request
        login(login, "13800000001", "密码123456");
        // The refusal shows as silence: no toast after settling and no dialog ever created, which
        // rules out a request having been sent.
        int shown = ShadowToast.shownToastCount();
        login.findViewById(R.id.login).performClick();
        Host.settle(300);
        assertEquals(shown, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());

        login(login, "13800000001", "654321");
        assertEquals("密码错误", clickForToast(login, R.id.login));
        // The dialog opened for the request must be closed again after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        login(login, "13700000000", "123456");
        assertEquals("该手机号尚未注册", clickForToast(login, R.id.login));
        // After both refusals nobody is logged in and the screen stays open.
        assertNull(app().getUserEntity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerWithSmsCodeAreaAndSexThenOpensLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        RegisterStep1Activity step1 = open(login, RegisterStep1Activity.class);
        type(step1, R.id.edit_mobile, "13700000003");
        assertEquals("短信验证码已发至手机号,注意查收!", clickForToast(step1, R.id.rigister_btn_getCode));
        // After sending, the button shows a digits-only countdown and cannot be clicked.
        assertTrue(text(step1, R.id.rigister_btn_getCode).matches("\\d+"));
        assertFalse(step1.findViewById(R.id.rigister_btn_getCode).isClickable());
        String code = StubServer.data().find("smscodes", "mobile", "13700000003").getString("smscode");
        // Picks a wrong code that always differs from the real one: 222222 when the real code is
        // 111111, otherwise 111111.
        type(step1, R.id.edit_code, code.equals("111111") ? "222222" : "111111");
        assertEquals("验证码输入不正确!", clickForToast(step1, R.id.register_next));
        type(step1, R.id.edit_code, code);
        type(step1, R.id.edit_mobile, "13700000004"); // the code was sent to another phone
        assertEquals("验证码输入不正确!", clickForToast(step1, R.id.register_next));
        type(step1, R.id.edit_mobile, "13700000003");
        step1.findViewById(R.id.register_next).performClick();

        RegisterStep2Activity step2 = open(step1, RegisterStep2Activity.class);
        assertEquals("密码不可以为空!", clickForToast(step2, R.id.rigister_submit_step2));
        type(step2, R.id.edit_password, "abc123");
        assertEquals("请设置您所在地区!", clickForToast(step2, R.id.rigister_submit_step2));
        // Area names are chosen by level: province, city, district.
        chooseArea(step2, R.id.my_set_address_layout, "北京市", "北京市", "东城区");
        assertEquals("北京市 北京市 东城区", text(step2, R.id.my_set_address_desc));
        step2.findViewById(R.id.my_set_sex_layout).performClick();
        // Tapping the woman option ends the sex chooser and hands its result to step 2.
        forResult(step2, SexChooseActivity.class, sex -> sex.findViewById(R.id.my_set_sex_woman).performClick());
        assertEquals("女", text(step2, R.id.my_set_sex_desc));
        assertEquals("注册成功!", clickForToast(step2, R.id.rigister_submit_step2));
        // Success opens the login screen and finishes both register steps.
        assertEquals(LoginActivity.class.getName(), shadowOf(step2).getNextStartedActivity().getComponent().getClassName());
        assertTrue(step2.isFinishing() && step1.isFinishing());

        JSONObject m = member("13700000003");
        // The stored password is the fixed expected value, not the typed abc123.
        assertEquals("e9a5b934db6905019371cfe0d9a9ede8", m.getString("password"));
        assertEquals(110101, m.getInt("areaid"));
        // The used code is removed from the stub once registration succeeds.
        assertNull(StubServer.data().find("smscodes", "mobile", "13700000003"));
    }

    @Test
    public void registerRefusesARegisteredPhone() throws Exception {
        RegisterStep1Activity step1 = Robolectric.buildActivity(RegisterStep1Activity.class).setup().get();
        // A number with only ten digits is refused before any request is made.
        type(step1, R.id.edit_mobile, "1380000000");
        assertEquals("请输入正确的手机号!", clickForToast(step1, R.id.rigister_btn_getCode));
        type(step1, R.id.edit_mobile, "13800000001");
        assertEquals("该手机号已注册", clickForToast(step1, R.id.rigister_btn_getCode));
        // After the refusal there is no countdown, the button works again, and no code was
        // created.
        assertEquals("获取验证码", text(step1, R.id.rigister_btn_getCode));
        assertTrue(step1.findViewById(R.id.rigister_btn_getCode).isClickable());
        assertTrue(StubServer.data().table("smscodes").isEmpty());
    }

    /** Settings, change password: code, two equal passwords; logged out, at log in; only the new password works. */
    @Test
    public void resetPasswordLogsOutAndOnlyTheNewPasswordWorks() throws Exception {
        // The user starts logged in, so the flow can show that the reset logs them out.
        Host.logIn("13800000001");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_updatepwd).performClick();
        UpdatePwdStep1Activity step1 = open(setting, UpdatePwdStep1Activity.class);
        type(step1, R.id.updatepwd_edit_mobile, "13800000001");
        assertEquals("验证码已发送!请注意查收!", clickForToast(step1, R.id.updatepwd_getcode));
        String code = StubServer.data().find("smscodes", "mobile", "13800000001").getString("smscode");
        // Same wrong-code choice as in registration.
        type(step1, R.id.updatepwd_edit_code, code.equals("111111") ? "222222" : "111111");
        assertEquals("验证码输入不正确!", clickForToast(step1, R.id.updatepwd_btn_tostep2));
        type(step1, R.id.updatepwd_edit_code, code);
        step1.findViewById(R.id.updatepwd_btn_tostep2).performClick();

        UpdatePwdStep2Activity step2 = open(step1, UpdatePwdStep2Activity.class);
        type(step2, R.id.updatepwd_edit_pwd1, "newpass1");
        type(step2, R.id.updatepwd_edit_pwd2, "newpass2");
        assertEquals("两次输入的密码不一致!", clickForToast(step2, R.id.updatepwd_submit_step2));
        type(step2, R.id.updatepwd_edit_pwd2, "newpass1");
        assertEquals("密码已重置!", clickForToast(step2, R.id.updatepwd_submit_step2));
        // The reset logs the user out and finishes both steps before login is opened from step 2.
        assertNull(app().getUserEntity());
        assertTrue(step2.isFinishing() && step1.isFinishing());

        // The old password must now fail, and only the new one logs in.
        LoginActivity login = login(open(step2, LoginActivity.class), "13800000001", "123456");
        assertEquals("密码错误", clickForToast(login, R.id.login));
        login(login, "13800000001", "newpass1");
        assertEquals("登录成功!", clickForToast(login, R.id.login));
        assertEquals(1, app().getUserEntity().getMember_id());
    }

    @Test
    public void resetPasswordRefusals() throws Exception {
        // An unregistered number gets a failure toast instead of a code.
        UpdatePwdStep1Activity step1 = Robolectric.buildActivity(UpdatePwdStep1Activity.class).setup().get();
        type(step1, R.id.updatepwd_edit_mobile, "13700000000");
        assertEquals("获取短信验证码失败!", clickForToast(step1, R.id.updatepwd_getcode));
        // no code was sent: whatever is typed is wrong
        type(step1, R.id.updatepwd_edit_code, "123456");
        assertEquals("验证码输入不正确!", clickForToast(step1, R.id.updatepwd_btn_tostep2));
        // a 14x number is a phone number at both steps
        JSONObject m = new JSONObject(member("13900000002").toString()).put("member_id", 9).put("mobile", "14700000009");
        StubServer.data().table("members").add(m);
        type(step1, R.id.updatepwd_edit_mobile, "14700000009");
        assertEquals("验证码已发送!请注意查收!", clickForToast(step1, R.id.updatepwd_getcode));
        type(step1, R.id.updatepwd_edit_code, StubServer.data().find("smscodes", "mobile", "14700000009").getString("smscode"));
        type(step1, R.id.updatepwd_edit_mobile, "13900000002"); // the code was sent to another phone
        assertEquals("验证码输入不正确!", clickForToast(step1, R.id.updatepwd_btn_tostep2));
        type(step1, R.id.updatepwd_edit_mobile, "14700000009");
        step1.findViewById(R.id.updatepwd_btn_tostep2).performClick();
        // Reaching step 2 shows the 14x number passed both the send and the code check.
        assertEquals(UpdatePwdStep2Activity.class.getName(), shadowOf(step1).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myAccountShowsThePhoneAndUploadsGalleryAndCameraPictures() throws Exception {
        Host.logIn("13800000001");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(R.id.main_persionIcon_layout).performClick();
        MyAccountActivity account = open(personal, MyAccountActivity.class);
        assertEquals("张三", text(account, R.id.personal_usernamedesc));
        assertEquals("13800000001", text(account, R.id.personal_bind_mobilephonedesc));

        // Gallery first, then camera, with different colours so each upload must replace the
        // avatar left by the round before.
        for (boolean camera : new boolean[] {false, true}) {
            int shown = ShadowToast.shownToastCount();
            // Read inside the loop, so the camera round compares against the gallery upload.
            String before = member("13800000001").getString("member_avatar");
            choosePicture(account, R.id.layout_btn_personal_hadaface, camera, camera ? 0x2060c0 : 0xc06020);
            assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() > shown, 15000));
            assertEquals("您的头像已更新!", ShadowToast.getTextOfLatestToast());
            String avatar = member("13800000001").getString("member_avatar");
            assertFalse(avatar.equals(before));
            assertEquals(avatar, app().getUserEntity().getMember_avatar());
            Uri u = Uri.parse(avatar);
            // The avatar URL's host and path locate the stored upload, and the stored bytes must
            // be JPEG although a PNG was supplied.
            assertTrue(isJpeg(StubServer.data().picture(u.getHost(), u.getPath())));
        }
    }

    @Test
    public void realNameDataLoadsChecksAndSubmitsWithBothPictures() throws Exception {
        Host.logIn("13800000001");
        ActivityController<MyAccountActivity> account = Robolectric.buildActivity(MyAccountActivity.class).setup();
        account.get().findViewById(R.id.layout_btn_personal_inprovedata).performClick();
        MyInproveDataActivity data = open(account.get(), MyInproveDataActivity.class);
        // Waits for the saved real-name data to load into the form.
        assertTrue(Host.waitFor(() -> text(data, R.id.inprovedata_truename).equals("张三"), 15000));
        assertEquals("110101199001011234", text(data, R.id.inprovedata_idnum));

        type(data, R.id.inprovedata_truename, "王小五");
        type(data, R.id.inprovedata_idnum, "11010519851230002X");
        // The submit checks run in order: area first, then both ID pictures.
        assertEquals("区域不可以为空!", clickForToast(data, R.id.inprovedata_btn));
        chooseArea(data, R.id.inprovedata_address_layout, "上海市", "上海市", "浦东新区");
        assertEquals("上海市 上海市 浦东新区", text(data, R.id.inprovedata_address));
        assertEquals("请上传身份证相片!", clickForToast(data, R.id.inprovedata_btn));
        byte[] front = choosePicture(data, R.id.img_btn_idcardA, false, 0x30a050);
        assertEquals("请上传身份证相片!", clickForToast(data, R.id.inprovedata_btn)); // the back is missing
        byte[] back = choosePicture(data, R.id.img_btn_idcardB, true, 0xa03050);
        ((View) data.findViewById(R.id.inprovedata_sex_woman)).performClick();

        // Submitting only opens a confirm dialog; the request goes out when its confirm button is
        // clicked.
        data.findViewById(R.id.inprovedata_btn).performClick();
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        int shown = ShadowToast.shownToastCount();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() > shown, 15000));
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(data.isFinishing());

        JSONObject m = member("13800000001");
        assertEquals("王小五", m.getString("true_name"));
        assertEquals("11010519851230002X", m.getString("idcard_no"));
        // The woman option is saved as sex 1.
        assertEquals(1, m.getInt("sex"));
        assertEquals(310000, m.getInt("jszx_area_id"));
        Uri pic1 = Uri.parse(m.getString("idcard_pic1"));
        Uri pic2 = Uri.parse(m.getString("idcard_pic2"));
        // Unlike the avatar, both ID pictures must be stored byte for byte as chosen.
        assertTrue(java.util.Arrays.equals(front, StubServer.data().picture(pic1.getHost(), pic1.getPath())));
        assertTrue(java.util.Arrays.equals(back, StubServer.data().picture(pic2.getHost(), pic2.getPath())));
    }

    @Test
    public void realNameDataShowsTheServersRefusalAndStays() throws Exception {
        Host.logIn("13900000002");
        MyInproveDataActivity data = Robolectric.buildActivity(MyInproveDataActivity.class).setup().get();
        // Gives the load time to finish; this member has no real-name data, so the name stays
        // empty.
        Host.settle(500);
        assertEquals("", text(data, R.id.inprovedata_truename));
        type(data, R.id.inprovedata_truename, "李四");
        // This ID number gets past the screen's own checks, so the refusal comes from the stub
        // server.
        type(data, R.id.inprovedata_idnum, "12345");
        chooseArea(data, R.id.inprovedata_address_layout, "北京市", "北京市", "朝阳区");
        choosePicture(data, R.id.img_btn_idcardA, false, 0x305080);
        choosePicture(data, R.id.img_btn_idcardB, false, 0x805030);
        data.findViewById(R.id.inprovedata_btn).performClick();
        int shown = ShadowToast.shownToastCount();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() > shown, 15000));
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(data.isFinishing());
        // The refusal leaves the member row without a true_name.
        assertFalse(member("13900000002").has("true_name"));
    }

    @Test
    public void settingsShowVersionCheckUpdateClearCachePasswordAndLogOut() throws Exception {
        Host.logIn("13800000001");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(R.id.personal_setting).performClick();
        SettingActivity setting = open(personal, SettingActivity.class);
        assertEquals("v1.0", text(setting, R.id.setting_version));
        // The up-to-date marker shows only after the version check at start-up has finished.
        assertTrue(Host.waitFor(() -> setting.findViewById(R.id.check_version_true).getVisibility() == View.VISIBLE, 15000));
        assertEquals("当前已是最新版本", clickForToast(setting, R.id.setting_check_update));
        ImageLoader loader = ImageLoader.getInstance();
        String picture = "http://www.shop.example/cached.png";
        // Fills both the disk and memory caches of the image loader, so clearing the cache must
        // empty both.
        loader.getDiskCache().save(picture, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        loader.getMemoryCache().put(picture, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertTrue(loader.getDiskCache().get(picture).exists());
        assertEquals("缓存清除成功!", clickForToast(setting, R.id.setting_clear_cache));
        assertFalse(loader.getDiskCache().get(picture).exists());
        assertNull(loader.getMemoryCache().get(picture));
        // With the versions table empty the check fails, and the screen reports the network
        // message.
        StubServer.data().table("versions").clear();
        assertEquals("当前网络不畅!", clickForToast(setting, R.id.setting_check_update));

        setting.findViewById(R.id.setting_outlogin_btn).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要注销登录吗？", shadowOf(ask).getMessage().toString());
        // Cancel keeps the user logged in; settle runs pending work before the check.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.settle(0);
        assertNotNull(app().getUserEntity());
        setting.findViewById(R.id.setting_outlogin_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming logs out and closes settings.
        Host.settle(0);
        assertNull(app().getUserEntity());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void settingsOfferANewerVersionAndDownloadIt() throws Exception {
        // Raising the seeded version to 2 makes the start-up check offer an update; with no login,
        // the logout button is hidden.
        StubServer.data().table("versions").get(0).put("versionCode", 2).put("versionName", "1.1");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, setting.findViewById(R.id.setting_outlogin_btn).getVisibility());
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
        Dialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件更新", shadowOf((AlertDialog) offer).getTitle().toString());
        // While an update is offered, the up-to-date marker stays hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.check_version_true).getVisibility());
        ((AlertDialog) offer).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting starts the download; the finished download opens the installer with the
        // package archive type and a file of the expected 20000 bytes.
        assertTrue(Host.waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null, 15000));
        Intent install = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(20000, new File(install.getData().getPath()).length());
    }
}
