/*
 * Shows the table of member levels, where each row gives a level name and the point range that
 * reaches it. initData builds an empty list, binds it to LevelAdapter and then calls getLevelList.
 * The response callback of getLevelList refills that same list and notifies the adapter, so the
 * adapter always reads the activity's mList. Rows are tinted with the theme color read once when
 * the adapter is built, and the back button finishes the activity.
 */
package com.welvavo.agent.ui.point;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.entity.Level;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.ThemeTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * @Description: 等级规则
 * @File: LevelRuleAct.java
 * @Package com.welvavo.agent.ui.point
 */
public class LevelRuleAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;
    @ViewInject(id = R.id.level_rule_list)
    private ListView level_rule_list;

    /**
     * Backing list shared with the adapter. It is only cleared and refilled in place and is never
     * reassigned after initData, so the adapter keeps seeing the current rows.
     */
    private List<Level> mList;
    private LevelAdapter mAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_level_rule);
    }

    /**
     * Relies on the injected views already being bound. The request is sent last, after the
     * adapter is attached, so the response callback always has an adapter to notify.
     */
    @Override
    protected void initData() {
        top_title.setText(R.string.level_rule);
        mList = new ArrayList<Level>();
        mAdapter = new LevelAdapter(this, R.layout.level_rule_item, mList);
        level_rule_list.setAdapter(mAdapter);
        getLevelList();
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Posts only the token and parses the response's list field as a JSON array of Level. A
     * non-empty result replaces every current row. A null or empty result only writes a log line
     * and leaves the rows shown before.
     */
    private void getLevelList() {
        AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().end();
        CommonHttp http = new CommonHttp(this,
                new CommonHttp.HttpResultHandlerImpl() {

                    @Override
                    public void onBusinessSuccess(JSONObject resp,
                                                  Bundle extras) {
                        Type listType = new TypeToken<List<Level>>() {
                        }.getType();
                        List<Level> list = new Gson().fromJson(resp.optString("list"), listType);
                        if (list != null && !list.isEmpty()) {
                            mList.clear();
                            mList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                            level_rule_list.setFocusable(false);
                        } else {
                            LogUtil.i(TAG, "list is null");
                        }
                    }
                });
        http.sendRequest(
                "http://203.0.113.10:8080/fangduoduo/rest/brokers/getDegreeList",
                ajaxParams);
    }

    /**
     * Binds one Level per row using the layout id passed in. themeColor is read from ThemeScheme
     * once in the constructor and reused for every row it binds.
     */
    public static class LevelAdapter extends CommonAdapter<Level> {

        private Context mContext;
        private int themeColor;

        public LevelAdapter(Context context, int layoutId, List<Level> datas) {
            super(context, layoutId, datas);
            this.mContext = context;
            themeColor = ThemeScheme.getThemeColor(mContext);
        }

        @Override
        public void convert(ViewHolder holder, Level t) {
            holder.setText(R.id.level_name, t.getText());
            TextView point_range = holder.getView(R.id.point_range);
            // A missing, empty or "0" maximum means the level has no upper bound, so only the
            // minimum and the open-ended suffix are shown. For example, min 5000 with max "0"
            // shows 5000 plus the suffix, while min 100 with max 500 shows 100~500.
            if (StringUtil.isEmpty(t.getMax()) || TextUtils.equals("0", t.getMax())) {
                point_range.setText(t.getMin() + "以上");
            } else {
                point_range.setText(t.getMin() + "~" + t.getMax());
            }
            TextView level_name = holder.getView(R.id.level_name);
            level_name.setTextColor(themeColor);
            // SRC_ATOP tints the existing background shape with the theme color and keeps its
            // outline. A view with no background is left as it is.
            Drawable drawable = level_name.getBackground();
            if (drawable != null) {
                drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            }

            //间隔颜色
            int index = holder.getPosition();
            //偶数
            if (index % 2 == 0) {
                // Rows alternate by adapter position: positions 0, 2 and 4 get app_bg, and 1, 3
                // and 5 get white. The color is set on every bind because a reused row view would
                // otherwise keep the previous row's color.
                holder.getConvertView().setBackgroundColor(mContext.getResources().getColor(R.color.app_bg));
            } else if (index % 2 == 1) {//奇数
                holder.getConvertView().setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
        }

    }

    @Override
    public void onThemeSwitch(final int theme) {

    }

}
