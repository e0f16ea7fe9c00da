/*
 * Robolectric tests for the Me tab and the screens it leads to: the profile header and entry
 * links, background and avatar upload through camera or gallery and then crop, profile editing on
 * both settings screens, the about screen's version check and package download, FAQ, messages,
 * feedback, content screens, questions and theme switching. Each test signs a user in through
 * AppHost, clicks views directly, and waits with AppHost.waitFor or settle for asynchronous loads
 * before asserting. meTab leaves the app on the Me tab with the started-activity queue emptied.
 * pickAndCrop plays the outside picture and crop apps, and shownInfo reads back the profile the
 * tab holds after a reload. Uploaded files are checked by fetching them from the test server and
 * comparing bytes with what was supplied.
 */
package com.welvavo.agent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.ui.new_activity.ContactUsActivity;
import com.welvavo.agent.ui.new_activity.EconomyCollegeActivity;
import com.welvavo.agent.ui.new_activity.MyBurseActivity;
import com.welvavo.agent.ui.new_activity.SettingActivity;
import com.welvavo.agent.ui.new_activity.TextActivity;
import com.welvavo.agent.ui.other.AboutAct;
import com.welvavo.agent.ui.other.AgreementAct;
import com.welvavo.agent.ui.other.AnswerQuestionAct;
import com.welvavo.agent.ui.other.ContactAct;
import com.welvavo.agent.ui.other.FAQAct;
import com.welvavo.agent.ui.other.FeedbackAct;
import com.welvavo.agent.ui.other.MessageAct;
import com.welvavo.agent.ui.other.NoviceTutorialAct;
import com.welvavo.agent.ui.other.QuickKnowAct;
import com.welvavo.agent.ui.other.ThemeAct;
import com.welvavo.agent.ui.point.MinePointAct;
import com.welvavo.agent.ui.project.ProjectCollectionAct;
import com.welvavo.agent.ui.user.InvitationAct;
import com.welvavo.agent.ui.user.ModifyUserInfoAct;
import com.welvavo.agent.ui.user.ScoreLevelAct;
import com.welvavo.agent.util.DataConfigUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import host.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner lets activities, dialogs, toasts and started intents be read through
 * shadows instead of a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The caller must pass the name the user was signed in with, because the wait below matches
     * the name label against it; a different name fails after the 10 second limit.
     */
    private MainAct meTab(String tel, String name) throws Exception {
        AppHost.signIn(tel, name);
        MainAct main = AppHost.launch(MainAct.class);
        main.findViewById(R.id.main_tab_4).performClick();
        TextView mineName = main.findViewById(R.id.mine_name);
        // The name label only matches once the profile request has answered, so this wait proves
        // the tab has loaded before any click.
        assertTrue(AppHost.waitFor(() -> name.equals(mineName.getText().toString()), 10000));
        // Startup may launch activities of its own; dropping them here means a caller's
        // getNextStartedActivity returns only what its own clicks started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** Answers the app's requests as the gallery or camera and then the crop screen would: the image ends up at the crop output. */
    private byte[] pickAndCrop(Activity host, byte[] image) throws Exception {
        // The first request for a result is either the camera or the gallery, depending on which
        // dialog button the caller pressed before calling.
        Intent source = shadowOf(host).getNextStartedActivityForResult().intent;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(source.getAction())) {
            // For the camera the app names the output file itself through EXTRA_OUTPUT, so the
            // bytes are written there and the result carries no data.
            Files.write(new File(((Uri) source.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), image);
            shadowOf(host).receiveResult(source, Activity.RESULT_OK, null);
        } else {
            // For the gallery the picked picture comes back as the result's data Uri, so a temp
            // file stands in for the chosen image.
            File picked = File.createTempFile("picked", ".jpg");
            Files.write(picked.toPath(), image);
            shadowOf(host).receiveResult(source, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        // Either source must be followed by a crop request; the assertion fails if the app started
        // anything else.
        Intent crop = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop output gets the same bytes, so whatever the app finally uploads should equal
        // the input byte for byte.
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), image);
        shadowOf(host).receiveResult(crop, Activity.RESULT_OK, null);
        return image;
    }

    /** The profile the Me tab holds after reloading it (what it hands to the settings screen). */
    private static JSONObject shownInfo(MainAct main) {
        // Switching to the first tab and back makes the Me tab request the profile again; without
        // it the settings intent would carry the profile already held. settle waits for that
        // request before the settings click.
        main.findViewById(R.id.main_tab_1).performClick();
        main.findViewById(R.id.main_tab_4).performClick();
        assertTrue(AppHost.settle());
        main.findViewById(R.id.rl_my_setting).performClick();
        // The Me tab hands its profile JSON to the settings screen as the "userInfoString" extra,
        // which is read here without opening the screen.
        Intent setting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            return new JSONObject(setting.getStringExtra("userInfoString"));
        } catch (org.json.JSONException e) {
            // The JSON failure becomes an unchecked error, so the method declares no checked
            // exception and can be called inside the waitFor conditions below.
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the profile JSON a screen was started with, from the same extra the Me tab passes on.
     */
    private static JSONObject userInfo(Activity act) throws Exception {
        return new JSONObject(act.getIntent().getStringExtra("userInfoString"));
    }

    /**
     * Reads the whole response body, used to compare a stored upload or download with the expected
     * bytes.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * String.valueOf turns the case of no toast shown into the text "null", so the equality checks
     * fail instead of matching.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * The header values come from the signed-in user's profile on the test server: the phone, a
     * score of 100 and the matching level name.
     */
    @Test
    public void meTabShowsProfileOpensEntriesAndUploadsBackground() throws Exception {
        MainAct main = meTab("13000000001", "王经纪");
        assertEquals("13000000001", ((TextView) main.findViewById(R.id.mine_tel)).getText().toString());
        assertEquals("100", ((TextView) main.findViewById(R.id.mine_score)).getText().toString());
        assertEquals("见习经纪人", ((TextView) main.findViewById(R.id.mine_score_level)).getText().toString());

        // entries and screens are parallel arrays of equal length: the view at index i must start
        // the activity at index i. Two views each lead to the settings screen and two to the
        // score-level screen.
        int[] entries = {R.id.mine_about, R.id.contact_layout, R.id.rl_my_rule, R.id.rl_my_setting, R.id.mine_info_root,
                R.id.mine_score_layout, R.id.project_collection_layout, R.id.invite_friend_layout, R.id.rl_my_burse,
                R.id.rl_my_college, R.id.rl_my_level, R.id.mine_score_level};
        Class<?>[] screens = {AboutAct.class, ContactUsActivity.class, AgreementAct.class, SettingActivity.class,
                SettingActivity.class, MinePointAct.class, ProjectCollectionAct.class, InvitationAct.class,
                MyBurseActivity.class, EconomyCollegeActivity.class, ScoreLevelAct.class, ScoreLevelAct.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        // The mall entry starts no activity; it switches MainAct to the second tab, so the Me tab
        // is reselected before the long-click below.
        main.findViewById(R.id.mine_mall).performClick();
        assertTrue(main.findViewById(R.id.main_tab_2).isSelected());
        main.findViewById(R.id.main_tab_4).performClick();

        // A long-click on the header opens the picture-source dialog for the background image, and
        // the gallery button is used here.
        main.findViewById(R.id.mine_info_root).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_from_gallery).performClick();
        byte[] image = pickAndCrop(main, "background".getBytes());
        String[] bg = new String[1];
        // bg is a one-element array so the lambda can hand out the last value it read. The wait
        // repeats reloads until the profile carries a non-empty background path.
        assertTrue(AppHost.waitFor(() -> !(bg[0] = shownInfo(main).optString("app_personal_info_bgimg")).isEmpty(), 10000));
        // The stored value is a path relative to the server's app base, so the file is fetched
        // from there and compared with the cropped bytes.
        assertArrayEquals(image, fetch("http://203.0.113.10:8080/app" + bg[0]));
    }

    /**
     * Checks that the upload still happens when the activity is destroyed and rebuilt while the
     * camera and then the crop screen are open. The result is delivered to the new instance with
     * the request code the old one used, so the upload can only succeed if the app still knows its
     * output files after recreation.
     */
    @Test
    public void backgroundPhotoIsUploadedAfterTheAppWasRecreated() throws Exception {
        AppHost.signIn("13000000008", "赵经纪");
        // The ActivityController is built directly instead of through AppHost.launch because
        // recreate() needs it.
        ActivityController<MainAct> c = Robolectric.buildActivity(MainAct.class).setup();
        c.get().findViewById(R.id.main_tab_4).performClick();
        assertTrue(AppHost.waitFor(() -> "赵经纪".equals(((TextView) c.get().findViewById(R.id.mine_name)).getText().toString()), 10000));
        assertTrue(AppHost.settle());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        c.get().findViewById(R.id.mine_info_root).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_take_photo).performClick();
        byte[] image = "recreated".getBytes();
        // 拍照、裁剪时系统回收了应用，回来时重建
        ShadowActivity.IntentForResult camera = shadowOf(c.get()).getNextStartedActivityForResult();
        Files.write(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), image);
        c.recreate();
        assertTrue(AppHost.settle());
        // Launches made while the recreated activity starts are dropped, so the next request for a
        // result read below is the crop.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(c.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Files.write(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), image);
        c.recreate();
        assertTrue(AppHost.settle());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(c.get()).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, null);
        assertTrue(AppHost.settle());
        // The background path is read straight from the server's user record instead of through a
        // reload of the tab.
        String bg = AppHost.server().db.userByTel("13000000008").get("app_personal_info_bgimg").getAsString();
        assertArrayEquals(image, fetch("http://203.0.113.10:8080/app" + bg));
    }

    /**
     * The settings choices below include area and job lists, so DataConfigUtil is loaded and
     * awaited first, with the server started before the load.
     */
    @Test
    public void personalInformationIsSavedAndShownAfterReload() throws Exception {
        AppHost.server();
        DataConfigUtil.load(RuntimeEnvironment.getApplication(), null);
        assertTrue(AppHost.waitFor(() -> DataConfigUtil.hasLoad, 10000));
        MainAct main = meTab("13000000002", "李经纪");
        main.findViewById(R.id.rl_my_setting).performClick();
        SettingActivity setting = (SettingActivity) AppHost.next(5000);
        // The intent the settings screen was opened with is kept, because receiveResult below must
        // be given the intent that MainAct started.
        Intent opened = setting.getIntent();
        ((EditText) setting.findViewById(R.id.et_user_name)).setText("李四");
        ((EditText) setting.findViewById(R.id.et_user_work_unit)).setText("江城地产");
        setting.findViewById(R.id.ll_choose_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sex_female).performClick();
        setting.findViewById(R.id.ll_choose_area).performClick();
        // The area dialog has three levels. Each click on item 0 leads to the next list in the
        // latest dialog, and the three first items give the three-part area checked after the
        // reload.
        for (int level = 0; level < 3; level++) {
            ListView zones = ShadowDialog.getLatestDialog().findViewById(R.id.choose_addr_list);
            zones.performItemClick(null, 0, 0);
        }
        setting.findViewById(R.id.ll_choose_job).performClick();
        ListView careers = ShadowDialog.getLatestDialog().findViewById(R.id.choose_career_list);
        // Position 2 picks the third job in the list, which the reopened screen must show as the
        // chosen job.
        careers.performItemClick(null, 2, 2);
        setting.findViewById(R.id.rl_choose_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_take_photo).performClick();
        byte[] avatar = pickAndCrop(setting, "avatar".getBytes());
        // A successful save shows the success toast, returns RESULT_OK and finishes the screen,
        // all checked below.
        setting.findViewById(R.id.btn_save_user).performClick();
        assertTrue(AppHost.waitFor(setting::isFinishing, 10000));
        assertEquals("修改成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());

        // Handing RESULT_OK back to MainAct must make it reload the profile, which the wait on the
        // new name shows.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
        TextView mineName = main.findViewById(R.id.mine_name);
        assertTrue(AppHost.waitFor(() -> "李四".equals(mineName.getText().toString()), 10000));
        main.findViewById(R.id.rl_my_setting).performClick();
        SettingActivity again = (SettingActivity) AppHost.next(5000);
        assertEquals("女", ((TextView) again.findViewById(R.id.tv_user_sex)).getText().toString());
        assertEquals("湖北省 武汉市 江岸区", ((TextView) again.findViewById(R.id.tv_user_area)).getText().toString());
        assertEquals("置业顾问", ((TextView) again.findViewById(R.id.tv_user_job)).getText().toString());
        assertEquals("江城地产", ((TextView) again.findViewById(R.id.et_user_work_unit)).getText().toString());
        // The avatar path is relative to a different server base than the background image, and
        // its bytes must equal those given to the crop.
        assertArrayEquals(avatar, fetch("http://203.0.113.10:8080/fangduoduo" + userInfo(again).getString("icon")));

        // 旧版资料页：同一份资料，行业没有被地区覆盖；不换头像保存
        Intent old = new Intent(main, ModifyUserInfoAct.class).putExtra("userInfoString", userInfo(again).toString());
        ModifyUserInfoAct modify = AppHost.launch(ModifyUserInfoAct.class, old);
        // The old screen must show an empty trade even though the profile now holds an area.
        TextView trade = modify.findViewById(R.id.user_trade);
        assertEquals("", trade.getText().toString());
        trade.setText("新房销售");
        modify.findViewById(R.id.btn_save_user).performClick();
        assertTrue(AppHost.waitFor(modify::isFinishing, 10000));
        JSONObject[] saved = new JSONObject[1];
        // saved keeps the last reloaded profile out of the lambda, so the icon can be compared
        // once the new trade appears.
        assertTrue(AppHost.waitFor(() -> "新房销售".equals((saved[0] = shownInfo(main)).optString("trade")), 10000));
        assertEquals(userInfo(again).getString("icon"), saved[0].getString("icon"));
    }

    @Test
    public void aboutSaysCurrentOrOffersAndDownloadsTheNewVersion() throws Exception {
        MainAct main = meTab("13000000003", "张经纪");
        // The installed package info is changed in place, so the version the app reads depends on
        // what the test sets here.
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // With versionCode 2 the check reports the latest version; with 1, below, it shows the
        // new-version badge and offers version 1.1.
        installed.versionCode = 2;
        main.findViewById(R.id.mine_about).performClick();
        AboutAct about = (AboutAct) AppHost.next(5000);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
        assertTrue(AppHost.settle());
        about.findViewById(R.id.current_version_layout).performClick();
        assertEquals("当前已是最新版本", toast());

        installed.versionCode = 1;
        installed.signatures = new Signature[]{new Signature("0a0b")};
        about = AppHost.launch(AboutAct.class);
        View badge = about.findViewById(R.id.ic_version_new);
        assertTrue(AppHost.waitFor(() -> badge.getVisibility() == View.VISIBLE, 10000));
        about.findViewById(R.id.current_version_layout).performClick();
        // Runs pending main-looper work so the offer dialog exists before it is read.
        AppHost.idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(R.id.dialog_confirm_title)).getText().toString().contains("1.1"));
        // The package is downloaded to this file in the app's external files directory.
        File apk = new File(about.getExternalFilesDir(null), "bundleapp.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = RuntimeEnvironment.getApplication().getPackageName();
        archive.signatures = installed.signatures;
        // The package manager is told the file at the download path is this same package with the
        // installed app's signatures; the download is then followed by an install intent with the
        // archive MIME type.
        shadowOf(about.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        offer.findViewById(R.id.btn_ok).performClick();
        Intent[] install = new Intent[1];
        // The download runs in the background, so the test polls until the install intent has been
        // started.
        assertTrue(AppHost.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(fetch("http://203.0.113.10:8080/fangduoduo/download/agent.apk"), Files.readAllBytes(apk.toPath()));
    }

    /** 装的是旧版本（签名同安装包）的关于页，已显示有新版本。 */
    private static AboutAct aboutOffering() {
        // Same setup as the second half of the about test: an older installed version, a visible
        // badge, and archive info registered for the download path before anything is downloaded.
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        installed.versionCode = 1;
        installed.signatures = new Signature[]{new Signature("0a0b")};
        AboutAct about = AppHost.launch(AboutAct.class);
        View badge = about.findViewById(R.id.ic_version_new);
        assertTrue(AppHost.waitFor(() -> badge.getVisibility() == View.VISIBLE, 10000));
        PackageInfo archive = new PackageInfo();
        archive.packageName = RuntimeEnvironment.getApplication().getPackageName();
        archive.signatures = installed.signatures;
        File apk = new File(about.getExternalFilesDir(null), "bundleapp.apk");
        shadowOf(about.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        return about;
    }

    /** 点“当前版本”，在提示框上确认，等下载完打开安装。 */
    private static Intent confirmAndInstall(AboutAct about) {
        // No queue is cleared here, so the first activity started after the confirm click is taken
        // as the install intent.
        about.findViewById(R.id.current_version_layout).performClick();
        AppHost.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent[] install = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
        return install[0];
    }

    /**
     * Two downloads in a row both start the install, and the file left after the second must equal
     * the server's package in full.
     */
    @Test
    public void aboutDownloadsTheNewVersionAgainAfterAnEarlierDownload() throws Exception {
        meTab("13000000011", "孙经纪");
        AboutAct about = aboutOffering();
        assertEquals("application/vnd.android.package-archive", confirmAndInstall(about).getType());
        // 第二次下载也读完整个安装包并打开安装
        assertEquals("application/vnd.android.package-archive", confirmAndInstall(about).getType());
        File apk = new File(about.getExternalFilesDir(null), "bundleapp.apk");
        assertArrayEquals(fetch("http://203.0.113.10:8080/fangduoduo/download/agent.apk"), Files.readAllBytes(apk.toPath()));
    }

    /**
     * The forced-update flag is set on the server's seed data and put back to 0 in the finally
     * block, so the change ends with this test even when an assertion fails.
     */
    @Test
    public void forcedUpdateIsNotClosedByTheBackKey() throws Exception {
        meTab("13000000012", "钱经纪");
        JsonObject version = AppHost.server().db.seed.getAsJsonObject("app_version");
        version.addProperty("force_update", 1); // 运营把新版本设为强制升级
        try {
            AboutAct about = aboutOffering();
            about.findViewById(R.id.current_version_layout).performClick();
            AppHost.idle();
            Dialog offer = ShadowDialog.getLatestDialog();
            // Under a forced update the offer dialog hides its cancel button and a back press
            // leaves it showing.
            assertEquals(View.GONE, offer.findViewById(R.id.btn_cancel).getVisibility());
            offer.onBackPressed();
            assertTrue(offer.isShowing());
        } finally {
            version.addProperty("force_update", 0);
        }
    }

    @Test
    public void aboutLeadsToFaqMessagesAndFeedback() throws Exception {
        AppHost.signIn("13000000004", "赵经纪");
        AboutAct about = AppHost.launch(AboutAct.class);
        about.findViewById(R.id.common_problem_layout).performClick();
        FAQAct faq = (FAQAct) AppHost.next(5000);
        ListView problems = faq.findViewById(R.id.problem_list_view);
        // The counts of three FAQ entries and two messages come from the server's seed data.
        assertTrue(AppHost.waitFor(() -> problems.getAdapter().getCount() == 3, 10000));
        about.findViewById(R.id.system_message_layout).performClick();
        MessageAct messages = (MessageAct) AppHost.next(5000);
        ListView list = messages.findViewById(R.id.message_list_view);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2, 10000));
        assertTrue(AppHost.texts(messages).contains("2026-01-16"));

        about.findViewById(R.id.feedback_layout).performClick();
        FeedbackAct feedback = (FeedbackAct) AppHost.next(5000);
        // Feedback checks the content first, so with both fields empty the empty-content message
        // is shown.
        feedback.findViewById(R.id.top_text).performClick();
        assertEquals("反馈内容不能为空", toast());
        ((EditText) feedback.findViewById(R.id.edit_context)).setText("希望增加楼盘对比");
        ((EditText) feedback.findViewById(R.id.edit_phone)).setText("123");
        feedback.findViewById(R.id.top_text).performClick();
        // A three-digit phone fails the phone check; a full 11-digit number is then accepted, and
        // a successful send finishes the screen with a thank-you toast.
        assertEquals("请填写正确的手机号码", toast());
        feedback.findViewById(R.id.id_btn_2).performClick();
        ((EditText) feedback.findViewById(R.id.edit_phone)).setText("13000000004");
        feedback.findViewById(R.id.top_text).performClick();
        assertTrue(AppHost.waitFor(feedback::isFinishing, 10000));
        assertEquals("感谢您的意见反馈，我们会在第一时间处理", toast());
    }

    @Test
    public void agreementContactTutorialAndTextScreenShowTheirContent() throws Exception {
        AppHost.signIn("13000000005", "钱经纪");
        AgreementAct agreement = AppHost.launch(AgreementAct.class);
        ViewGroup quick = agreement.findViewById(R.id.quick_layout);
        // The agreement screen loads its text into the WebView and adds one child view per
        // quick-link; two links are expected.
        assertTrue(AppHost.waitFor(() -> quick.getChildCount() == 2, 10000));
        assertTrue(shadowOf((android.webkit.WebView) agreement.findViewById(R.id.agreement_webview)).getLastLoadDataWithBaseURL().data.contains("合作规则"));
        // The second link opens QuickKnowAct with its id passed as the string extra "id".
        quick.getChildAt(1).performClick();
        Intent know = shadowOf(agreement).getNextStartedActivity();
        assertEquals(QuickKnowAct.class.getName(), know.getComponent().getClassName());
        assertEquals("9", know.getStringExtra("id"));

        ContactUsActivity us = AppHost.launch(ContactUsActivity.class);
        us.findViewById(R.id.rl_custom_service).performClick();
        // The customer-service row dials a number, and the WeChat row reveals the QR code view.
        assertEquals("tel:000-00000000", shadowOf(us).getNextStartedActivity().getData().toString());
        View qr = us.findViewById(R.id.iv_weixin);
        us.findViewById(R.id.rl_weixin).performClick();
        assertEquals(View.VISIBLE, qr.getVisibility());

        ContactAct contact = AppHost.launch(ContactAct.class);
        TextView tel = contact.findViewById(R.id.user_tel);
        // The contact phone arrives asynchronously, so the test waits for the label to fill before
        // clicking it.
        assertTrue(AppHost.waitFor(() -> tel.getText().length() > 0, 10000));
        tel.performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(contact).getNextStartedActivity().getAction());
        contact.findViewById(R.id.user_website).performClick();
        assertEquals("http://www.company.example", shadowOf(contact).getNextStartedActivity().getData().toString());

        NoviceTutorialAct novice = AppHost.launch(NoviceTutorialAct.class);
        android.webkit.WebView web = novice.findViewById(R.id.novice_webview);
        assertTrue(AppHost.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("新手教程"));
        // AppHost.texts joins a screen's texts with " | ", which the expected filter-bar text
        // relies on.
        assertTrue(AppHost.texts(AppHost.launch(TextActivity.class)).contains("区域 | 价格 | 类型 | 更多"));
    }

    @Test
    public void askedQuestionsAreListedWithTheirAnswers() throws Exception {
        AppHost.signIn("13000000006", "孙经纪");
        AnswerQuestionAct ask = AppHost.launch(AnswerQuestionAct.class);
        // An empty question is refused with a prompt instead of being sent.
        ask.findViewById(R.id.question_submit).performClick();
        assertEquals("请输入您的问题", toast());
        for (String q : new String[]{"佣金怎么提现到银行卡", "能换个头像框吗"}) {
            EditText edit = ask.findViewById(R.id.question_edit);
            edit.setText(q);
            ask.findViewById(R.id.question_submit).performClick();
            // A sent question clears the input, so waiting for an empty field means the request
            // finished before the next one is sent.
            assertTrue(AppHost.waitFor(() -> edit.getText().length() == 0, 10000));
        }
        AnswerQuestionAct mine = AppHost.launch(AnswerQuestionAct.class);
        ListView list = mine.findViewById(R.id.question_list_view);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2, 10000));
        String shown = AppHost.texts(mine);
        // The list shows newest first, each question followed by its answer or by the no-reply
        // placeholder.
        assertTrue(shown, shown.contains("能换个头像框吗 | 暂未回复 | 佣金怎么提现到银行卡 | 进入我的钱包"));
    }

    @Test
    public void themeChoiceIsKeptAndRecoloursOpenScreens() throws Exception {
        MainAct main = meTab("13000000007", "周经纪");
        // AboutAct is opened before the theme change to check that screens already open are
        // recoloured too.
        AboutAct about = AppHost.launch(AboutAct.class);
        ThemeAct theme = AppHost.launch(ThemeAct.class);
        theme.findViewById(R.id.theme_2).performClick();
        assertTrue(theme.findViewById(R.id.ic_theme_2).isSelected());
        theme.findViewById(R.id.top_text).performClick();
        AppHost.idle();
        assertTrue(theme.isFinishing());
        // The stored theme value is a zero-based index, so choosing theme_2 stores 1.
        assertEquals(1, ThemeScheme.getTheme(main));
        assertEquals(R.drawable.top_title_bg_2,
                shadowOf(about.findViewById(R.id.top_title_layout).getBackground()).getCreatedFromResId());
        TextView tabText = (TextView) findText((ViewGroup) main.findViewById(R.id.main_tab_4));
        assertEquals(main.getResources().getColor(R.color.theme_2), tabText.getCurrentTextColor());
        // A fresh ThemeAct must not mark the first theme, which shows the choice was kept.
        assertFalse(AppHost.launch(ThemeAct.class).findViewById(R.id.ic_theme_1).isSelected());
    }

    /**
     * Depth-first search for the first TextView under the group, checking each child before its
     * descendants; returns null when there is none.
     */
    private static View findText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView) return v;
            if (v instanceof ViewGroup && findText((ViewGroup) v) != null) return findText((ViewGroup) v);
        }
        return null;
    }
}
