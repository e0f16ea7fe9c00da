/*
 * Profile editing screen: it fills its fields from a JSON string passed in the "userInfoString"
 * extra, lets the user change sex, region, career and avatar through dialogs, and posts everything
 * with the token in one request. Region is picked in three chained zone dialogs that write
 * province, city and area in turn. The avatar goes through gallery or camera, then a 1:1 crop
 * whose output Uri is kept in outUri; gotImage records that a cropped file exists and decides what
 * is sent as "icon". A successful save returns RESULT_OK and closes.
 */
package com.welvavo.agent.ui.new_activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.entity.Zone;
import com.welvavo.agent.ui.user.ModifyPwdAct;
import com.welvavo.agent.ui.user.RegisterAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.JSONUtil;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.util.WidgetHelper;
import com.welvavo.agent.widget.ChooseImageDialog;
import com.welvavo.agent.widget.ChooseZoneDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 设置Activity
 */
public class SettingActivity extends BaseAct implements View.OnClickListener, ChooseZoneDialog.OnZoneListener {

    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.btn_save_user)
    private Button btn_save_user;
    @ViewInject(id = R.id.rl_choose_icon)
    private RelativeLayout choose_icon;
    @ViewInject(id = R.id.ll_choose_sex)
    private LinearLayout choose_sex;
    @ViewInject(id = R.id.ll_modify_pwd)
    private LinearLayout modify_pwd;
    @ViewInject(id = R.id.ll_choose_area)
    private LinearLayout choose_area;
    @ViewInject(id = R.id.tv_user_area)
    private TextView user_area;
    @ViewInject(id = R.id.ll_choose_job)
    private LinearLayout choose_job;
    @ViewInject(id = R.id.et_user_name)
    private EditText user_name;
    @ViewInject(id = R.id.tv_user_sex)
    private TextView user_sex;
    @ViewInject(id = R.id.tv_user_phone)
    private TextView user_phone;
    @ViewInject(id = R.id.et_user_nick_name)
    private EditText user_nick_name;
    @ViewInject(id = R.id.et_user_work_years)
    private EditText user_work_years;
    @ViewInject(id = R.id.et_user_work_unit)
    private EditText user_work_unit;
    @ViewInject(id = R.id.et_user_work_place)
    private EditText user_work_place;
    @ViewInject(id = R.id.tv_user_job)
    private TextView user_job;
    @ViewInject(id = R.id.iv_user_icon)
    private ImageView user_icon;

    // 城区选择
    private String province;
    /**
     * Together with province and area, holds the region names as the zone dialogs return them;
     * save refuses to send unless all three are non-empty.
     */
    private String city;
    private String area;

    // 职业选择
    private String career_id;

    /**
     * Round avatar options shared by the initial load and the post-crop preview, with the default
     * head image for the empty, loading and failed states.
     */
    private DisplayImageOptions dio;
    /**
     * Set only when a crop result arrives; while false the save request carries no picked file.
     */
    private boolean gotImage;

    /**
     * Camera output target, made unique per capture with the current time and read back when the
     * photo result returns.
     */
    private Uri tempUri;
    /**
     * Crop output target, replaced each time cropImage runs, so only the latest crop is uploaded.
     */
    private Uri outUri;
    private String path_prefix;


    @Override
    protected void initView() {
        setContentView(R.layout.new_setting);
    }

    @Override
    protected void initData() {
        path_prefix = ViewHelper.getFileSavePath(this);
        // The corner radius for the rounded displayer equals the icon width dimension.
        int r = getResources().getDimensionPixelSize(R.dimen.mine_icon_w);
        dio =
                new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(r))
                        .cacheInMemory(true).showImageForEmptyUri(R.drawable.pho_setting_head)
                        .showImageOnFail(R.drawable.pho_setting_head)
                        .showImageOnLoading(R.drawable.pho_setting_head).cacheOnDisk(true).build();
        String userInfoString = getIntent().getStringExtra("userInfoString");
        // With a missing or empty extra the fields stay as laid out and province, city, area and
        // career_id stay null, so save will demand a region and a career.
        if (StringUtil.isNotEmpty(userInfoString)) {
            JSONObject jsonObject = JSONUtil.toJsonObject(userInfoString);
            ViewHelper.setTextViewContent(user_name, jsonObject.optString("name"));
            ViewHelper.setTextViewContent(user_sex, jsonObject.optString("sex"));
            ViewHelper.setTextViewContent(user_phone, jsonObject.optString("tel"));
            ViewHelper.setTextViewContent(user_nick_name, jsonObject.optString("nick_name"));
            ViewHelper.setTextViewContent(user_work_years, jsonObject.optString("working_life"));
            ViewHelper.setTextViewContent(user_work_place, jsonObject.optString("work_place"));
            ViewHelper.setTextViewContent(user_work_unit, jsonObject.optString("work_company"));
            // The same career value is kept as the id to send and shown as the job label; picking
            // from the career dialog later replaces both with the id and name it returns.
            career_id = jsonObject.optString("career");
            ViewHelper.setTextViewContent(user_job, jsonObject.optString("career"));
            province = jsonObject.optString("province");
            city = jsonObject.optString("city");
            area = jsonObject.optString("area");
            // optString gives empty strings for missing keys, so the label can show only spaces.
            String showArea = province + " " + city + " " + area;
            user_area.setText(showArea);
            String url = jsonObject.optString("icon");
            if (StringUtil.isNotEmpty(url)) {
                // The icon field is a server-relative path appended to the base address.
                ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/fangduoduo" + url, user_icon, dio);
            } else {
                user_icon.setImageResource(R.drawable.pho_setting_head);
            }
        }
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_save_user.setOnClickListener(this);
        choose_icon.setOnClickListener(this);
        choose_sex.setOnClickListener(this);
        modify_pwd.setOnClickListener(this);
        choose_area.setOnClickListener(this);
        choose_job.setOnClickListener(this);
    }

    @Override
    public void onThemeSwitch(int index) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save_user:
                String name = user_name.getText().toString().trim();
                // isWidgetEmpty is negated, so the block runs only when the name field has
                // content; the message passed in is for the empty case.
                if (!ViewHelper.isWidgetEmpty(this, user_name, "姓名不能为空")) {
                    // 校验地区
                    if (StringUtil.isEmpty(province) || StringUtil.isEmpty(city) || StringUtil.isEmpty(area)) {
                        ToastUtil.show(this, "请选择地区");
                        return;
                    }
                    // 校验职业
                    if (StringUtil.isEmpty(career_id)) {
                        ToastUtil.show(this, "请选择职业");
                        return;
                    }
                    AjaxParams params = HttpParamsBuilder.begin()
                            .addToken()
                            .add("name", name)
                            .add("sex", user_sex.getText().toString())
                            .add("province", province)
                            .add("city", city)
                            .add("area", area)
                            .add("career", career_id)
                            .add("nick_name", ViewHelper.getTextViewContent(user_nick_name))
                            .add("working_life", ViewHelper.getTextViewContent(user_work_years))
                            .add("work_place", ViewHelper.getTextViewContent(user_work_place))
                            .add("work_company", ViewHelper.getTextViewContent(user_work_unit))
                            .end();

                    // Stream from the cropped file when one was produced during this screen's
                    // life.
                    if (gotImage) {
                        params.put("icon", WidgetHelper.getInputStreamFromUri(this, outUri));
                    } else {
                        // Otherwise an empty path list is merged, so "icon" still gets a stream
                        // value built from no files.
                        List<String> tempList = new ArrayList<String>();
                        params.put("icon", WidgetHelper.mergeStream(this, tempList));
                    }
                    new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
                        @Override
                        public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                            ToastUtil.show(SettingActivity.this, "修改成功");
                            // Tells the caller the profile changed before closing.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }).canCancel(false).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/user/modifyUserInfo",
                            params);
                }
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.rl_choose_icon:
                ChooseImageDialog dialog = new ChooseImageDialog(this, new ChooseImageDialog.ChooseImageListener() {
                    @Override
                    public void fromGallery() {
                        WidgetHelper.getImageFromGallery(SettingActivity.this);
                    }

                    @Override
                    public void fromCamera() {
                        // A new file name per capture keeps repeated shots from sharing a path;
                        // the Uri must live in the field because the camera result is handled
                        // later in onActivityResult.
                        tempUri = Uri.parse("file://" + path_prefix + System.currentTimeMillis());
                        WidgetHelper.startTakePhoto(SettingActivity.this, tempUri);
                    }
                });
                dialog.show();
                break;
            case R.id.ll_choose_sex:
                new ChooseSexDialog(this).show();
                break;
            case R.id.ll_modify_pwd:
                startActivity(ModifyPwdAct.class);
                break;
            case R.id.ll_choose_area:
                // Level 1 starts the chain from the user's zone list held in App's appData.
                showZoneDialog(1, App.getInstance().appData.user.getZones());
                break;
            case R.id.ll_choose_job:
                RegisterAct.ChooseCareerDialog ccd =
                        new RegisterAct.ChooseCareerDialog(this, new RegisterAct.ChooseCareerDialog.OnCareerChooseListener() {
                            @Override
                            public void onCareerChoose(String id, String name) {
                                // The id used for saving and the label text are replaced together.
                                career_id = id;
                                user_job.setText(name);
                            }
                        });
                ccd.show();
                break;
        }
    }

    private void showZoneDialog(int level, List<Zone> list) {
        ChooseZoneDialog dialog = new ChooseZoneDialog(this, level, list, this);
        dialog.show();
    }

    @Override
    public void getZone(int level, List<Zone> list, String name) {
        // Each level stores its name and opens the next level with the sub-list the dialog handed
        // back; only level 3 updates the label. Choosing a province, a city and an area sets
        // province, city and area in that order and shows "province city area". Fields are written
        // only as each level is chosen, so leaving after level 1 keeps the earlier city and area.
        if (level == 1) {
            province = name;
            showZoneDialog(2, list);
        } else if (level == 2) {
            city = name;
            showZoneDialog(3, list);
        } else {
            area = name;
            String showArea = province + " " + city + " " + area;
            user_area.setText(showArea);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 拍照返回
                case Constant.TAKE_PHOTO:
                    // The camera result is not read from data here; the photo is taken from
                    // tempUri, set before launch.
                    cropImage(tempUri);
                    break;
                // 相册选择返回
                case Constant.PHOTO_SELECT:
                    // A gallery result without data is logged and ignored, and the avatar stays as
                    // it was.
                    if (data == null) {
                        LogUtil.i(TAG, "data is null");
                        break;
                    }
                    Uri uri = data.getData();
                    cropImage(uri);
                    break;
                // 裁剪返回
                case Constant.PHOTO_CROP:
                    // The crop has finished: mark the image for upload and preview the file
                    // through ImageLoader with the same rounded options.
                    gotImage = true;
                    String url = "file://" + outUri.getPath();
                    ImageLoader.getInstance().displayImage(url, user_icon, dio);
                    break;
                default:
                    break;
            }
        }
    }

    private void cropImage(Uri uri) {
        // A fresh output file per crop; a 1 by 1 aspect is requested from
        // WidgetHelper.cropImageUri.
        outUri = Uri.parse("file://" + path_prefix + System.currentTimeMillis());
        WidgetHelper.cropImageUri(this, uri, 1, 1, outUri);
    }

    /**
     * 选择性别
     */
    public class ChooseSexDialog extends Dialog {

        /**
         * Inner, non-static dialog, so its buttons can write straight into the activity's user_sex
         * label.
         */
        public ChooseSexDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The title feature has to be requested before setContentView, as Dialog requires.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_choose_sex);
            Window window = getWindow();
            LayoutParams params = window.getAttributes();
            // Anchors the sheet at the bottom, full width and content height, over a transparent
            // background.
            params.gravity = Gravity.BOTTOM;
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(R.color.transparent);
            findViewById(R.id.dialog_sex_male).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the string resource text, which becomes the "sex" value on save.
                    user_sex.setText(R.string.sex_male);
                    dismiss();
                }
            });

            findViewById(R.id.dialog_sex_female).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    user_sex.setText(R.string.sex_female);
                    dismiss();
                }
            });
        }
    }

}
