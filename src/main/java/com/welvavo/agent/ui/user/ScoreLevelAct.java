/*
 * Shows the signed-in user's agent level: the avatar, the current rating, the point total, a
 * progress bar toward the next level and a list of point transactions. initData sets up the list
 * adapter and then chains three token-bearing requests. The user-info reply stores the rating and
 * the point string, then calls getLevelList. That reply works out the progress and the next-level
 * label from the stored point string, then calls getTurnOverPoint to fill the list. setMargin
 * moves the points label over the bar whenever the progress changes, and the rating is handed back
 * to the caller through setResult.
 */
package com.welvavo.agent.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.entity.Level;
import com.welvavo.agent.ui.point.LevelRuleAct;
import com.welvavo.agent.util.AppUtil;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.ListViewForScrollView;
import com.welvavo.agent.widget.ThemeBgImageView;
import com.welvavo.agent.widget.ThemeTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ScoreLevelAct extends BaseAct implements View.OnClickListener {

    /**
     * These fields are looked up by id through the ViewInject annotation, so every id must exist
     * in activity_score_level.
     */
    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.user_icon)
    private ThemeBgImageView user_icon;
    @ViewInject(id = R.id.user_level)
    private TextView user_level;
    @ViewInject(id = R.id.progress_horizontal)
    private ProgressBar progress_horizontal;
    @ViewInject(id = R.id.level_scroll_view)
    private ScrollView level_scroll_view;
    @ViewInject(id = R.id.point_list)
    private ListViewForScrollView point_list;
    @ViewInject(id = R.id.now_point)
    private TextView now_point;
    @ViewInject(id = R.id.now_level)
    private TextView now_level;
    @ViewInject(id = R.id.next_level)
    private TextView next_level;
    @ViewInject(id = R.id.top_text)
    private TextView top_text;
    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;

    /**
     * This is the raw point string from user info. getLevelList passes it to Level.between and
     * Level.getProgress, so it must be set before that request runs.
     */
    private String point;
    private TurnOverPointAdapter mAdapter;
    /**
     * Holds the levels from the server. The list is cleared and refilled on each successful level
     * reply, never merged.
     */
    private List<Level> mList;
    /**
     * This is the backing list handed to mAdapter. It is cleared and refilled in place and never
     * reassigned, so the adapter keeps seeing the same object.
     */
    private List<TurnOverPoint> pointList;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_score_level);
    }

    @Override
    protected void initData() {
        top_title.setText(R.string.user_level);
        // This header text is made visible in initEvent, and a tap on it opens LevelRuleAct.
        top_text.setText("等级规则");
        mList = new ArrayList<Level>();
        pointList = new ArrayList<TurnOverPoint>();
        mAdapter = new TurnOverPointAdapter(this, R.layout.turn_point_item, pointList);
        point_list.setAdapter(mAdapter);
        // Posted so it runs after now_point has been laid out. setMargin reads now_point's width
        // and the bar's width, and both are zero before layout.
        now_point.post(new Runnable() {

            @Override
            public void run() {
                setMargin();
            }
        });
        getUserInfo();
    }

    // 获取用户信息
    private void getUserInfo() {
        // The request carries only the token parameter.
        AjaxParams params = HttpParamsBuilder.begin().addToken().end();
        CommonHttp request = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // 头像
                String url = resp.optString("icon");
                // The pixel size of mine_icon_w is used as the corner radius that
                // RoundedBitmapDisplayer applies to the avatar.
                int r = getResources().getDimensionPixelSize(R.dimen.mine_icon_w);
                DisplayImageOptions dio = new DisplayImageOptions.Builder()
                        .displayer(new RoundedBitmapDisplayer(r))
                        .showImageForEmptyUri(R.drawable.pho_setting_head)
                        .showImageOnFail(R.drawable.pho_setting_head)
                        .showImageOnLoading(R.drawable.pho_setting_head)
                        .cacheInMemory(true).cacheOnDisk(true).build();
                // The icon value is a path appended to the server base. An empty value sets the
                // default head image directly instead of going through the loader.
                if (StringUtil.isNotEmpty(url)) {
                    ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/fangduoduo" + url, user_icon, dio);
                } else {
                    user_icon.setImageResource(R.drawable.pho_setting_head);
                }
                // 等级
                String now_rating = resp.optString("rating");
                user_level.setText(now_rating);
                now_level.setText(now_rating);
                // The value is kept as text, so "120" is shown as 120 followed by the points
                // suffix. A missing key makes optString return an empty string.
                point = resp.optString("point_grade");
                now_point.setText(point + "积分");

                // Called from here so that the level request only starts after point has been set.
                getLevelList();

                // Every successful load returns the rating to the activity that started this one
                // for a result, so the result is already set when the user leaves the page.
                Intent returnData = new Intent();
                returnData.putExtra("rating", now_rating);
                setResult(RESULT_OK, returnData);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                // The base method does nothing, and CommonHttp has already shown result_msg. The
                // page then closes because nothing can be shown without user info.
                super.onBusinessFail(resp, extras);
                finish();
            }

            @Override
            public void onConnectError(Bundle extras) {
                // A network failure also closes the page. When the device is offline this runs
                // synchronously inside sendRequest.
                super.onConnectError(extras);
                finish();
            }

        });
        // canCancel(false) makes the progress dialog non-cancelable, so the back key cannot
        // dismiss it while user info loads.
        request.canCancel(false).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/user/queryUserInfo", params);
    }

    // 经纪人等级list
    private void getLevelList() {
        AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().end();
        CommonHttp commonHttp = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // The TypeToken subclass captures the generic List<Level> type so that Gson builds
                // Level elements.
                Type listType = new TypeToken<List<Level>>() {
                }.getType();
                List<Level> list = new Gson().fromJson(resp.optString("list"), listType);
                // A missing or empty list leaves the bar, the next-level text and the transaction
                // list untouched.
                if (list != null && !list.isEmpty()) {
                    mList.clear();
                    mList.addAll(list);
                    // The loop walks from the last level to the first. Each level that does not
                    // contain point becomes showNextLevel, so at the matching level the label
                    // holds the level after it in list order. Example with levels A, B, C and
                    // point inside B: at i=2, C fails and the label becomes C. At i=1, B matches,
                    // the progress comes from B and the loop breaks, so the label reads C. If
                    // point lies in C, the label stays empty. If no level matches, the progress
                    // stays 0 and the label is A.
                    int currentProgress = 0;
                    String showNextLevel = "";
                    for (int i = mList.size() - 1; i >= 0; i--) {
                        Level l = mList.get(i);
                        if (l.between(point)) {
                            currentProgress = l.getProgress(point);
                            break;
                        } else {
                            showNextLevel = l.getText();
                        }
                    }
                    next_level.setText(showNextLevel);
                    progress_horizontal.setProgress(currentProgress);
                    // Called again because the label's position depends on the progress value just
                    // set.
                    setMargin();

                    // The transaction list is only requested after the levels loaded successfully.
                    getTurnOverPoint();
                } else {
                    LogUtil.i(TAG, "list is null");
                }
            }
        });
        commonHttp.sendRequest("http://203.0.113.10:8080/fangduoduo/rest/brokers/getDegreeList", ajaxParams);
    }

    // 流水记录
    private void getTurnOverPoint() {
        // Fetches only the first page, from offset 0 with Constant.LIST_COUNT items. No later
        // pages are requested here.
        AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().add("start", 0).add("count", Constant.LIST_COUNT).end();
        CommonHttp commonHttp = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                Type listType = new TypeToken<List<TurnOverPoint>>() {
                }.getType();
                List<TurnOverPoint> list = new Gson().fromJson(resp.optString("data_list"), listType);
                if (list != null && !list.isEmpty()) {
                    pointList.clear();
                    pointList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    // Focus is removed from the nested list after filling it, so it does not hold
                    // focus inside level_scroll_view.
                    point_list.setFocusable(false);
                } else {
                    LogUtil.i(TAG, "list is null");
                }
            }
        });
        commonHttp.sendRequest("http://203.0.113.10:8080/fangduoduo/rest/point/getTurnOverPointList", ajaxParams);
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        // The back button and the rules text are hidden in the layout and are only shown here,
        // along with their listeners.
        btn_back.setVisibility(View.VISIBLE);

        top_text.setVisibility(View.VISIBLE);
        top_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.top_text:
                startActivity(LevelRuleAct.class);
                break;
            default:
                break;
        }
    }

    // 设置当前积分margin
    private void setMargin() {
        // The label is centred over the bar's progress point and then clamped to [0, r - width].
        // Example: progress 50 of max 100 on a 600px bar with an 80px label gives 0.5 * 600 - 40 =
        // 260. Note that level_width / 2 is integer division.
        int level_width = now_point.getWidth();
        int left = (int) ((double) progress_horizontal.getProgress() / progress_horizontal.getMax()
                * progress_horizontal.getWidth() - level_width / 2);
        // The right limit is the screen width stored in appData minus 10dp on each side.
        int r = App.getInstance().appData.getWidth() - AppUtil.dip2px(this, 10.0F) * 2;
        if (left < 0) {
            left = 0;
        } else if (left + level_width > r) {
            left = r - level_width;
        }
        // The cast requires now_point's parent to be a LinearLayout. Calling setLayoutParams makes
        // the new margin take effect.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) now_point.getLayoutParams();
        params.leftMargin = left;
        now_point.setLayoutParams(params);
    }

    @Override
    public void onThemeSwitch(int theme) {
        // Only the avatar is re-themed. The adapter's tint colour was read once when the adapter
        // was built and does not change here.
        user_icon.switchTheme(theme);
    }

    /**
     * Gson fills one of these for each element of data_list. The field names must match the JSON
     * keys exactly, and points stays a string because it is only displayed.
     */
    public class TurnOverPoint {
        private String event_name;
        private String get_date;
        private String points;

        public String getEvent_name() {
            return event_name;
        }

        public void setEvent_name(String event_name) {
            this.event_name = event_name;
        }

        public String getGet_date() {
            return get_date;
        }

        public void setGet_date(String get_date) {
            this.get_date = get_date;
        }

        public String getPoints() {
            return points;
        }

        public void setPoints(String points) {
            this.points = points;
        }
    }

    /**
     * Binds each TurnOverPoint to a turn_point_item row and tints the row icon's background with
     * the theme colour.
     */
    public static class TurnOverPointAdapter extends CommonAdapter<TurnOverPoint> {

        private int themeColor;

        public TurnOverPointAdapter(Context context, int layoutId, List<TurnOverPoint> datas) {
            super(context, layoutId, datas);
            // The theme colour is read once here and reused for every row.
            themeColor = ThemeScheme.getThemeColor(context);
        }

        @Override
        public void convert(ViewHolder holder, TurnOverPoint t) {
            holder.setText(R.id.item_event_name, t.getEvent_name());
            holder.setText(R.id.item_get_date, t.getGet_date());
            holder.setText(R.id.item_points, t.getPoints());
            ImageView item_icon = holder.getView(R.id.item_icon);
            // Rows without a background drawable are left untinted. SRC_ATOP keeps the drawable's
            // alpha shape and replaces its colour.
            Drawable drawable = item_icon.getBackground();
            if (drawable != null) {
                drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
