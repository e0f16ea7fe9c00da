/*
 * Shows the user's point balance and the history of points gained and spent. The balance comes
 * from the score extra of the launching intent. The history is fetched once by getData and
 * appended to mList, which GainPointAdapter renders with a sign and with an icon that
 * getImageDrawable picks from the entry's business type name. The same response toggles an
 * empty-state view, and the gain_point link opens PointRuleAct.
 */
package com.welvavo.agent.ui.point;

import android.content.Context;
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
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.entity.GainPoint;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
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
 * @Description: 我的积分
 * @File: MinePointAct.java
 */
public class MinePointAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;
    @ViewInject(id = R.id.my_point_point)
    private TextView my_point_point;
    @ViewInject(id = R.id.gain_point)
    private TextView gain_point;
    @ViewInject(id = R.id.record_point_list)
    private ListView record_point_list;
    /**
     * Shown in place of rows when the fetched history is empty.
     */
    @ViewInject(id = R.id.record_point_null)
    private TextView record_point_null;

    private GainPointAdapter mAdapter;
    /**
     * Shared with the adapter. Rows are added to it in place, and the list itself is never
     * replaced.
     */
    private List<GainPoint> mList;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mine_point);
    }

    @Override
    protected void initData() {
        top_title.setText(R.string.mine_point_title);
        mList = new ArrayList<GainPoint>();
        mAdapter = new GainPointAdapter(this, R.layout.gain_point_item, mList);
        record_point_list.setAdapter(mAdapter);
        // An absent or empty score extra leaves the balance view with whatever text the layout
        // gives it.
        String score = getIntent().getStringExtra("score");
        if (StringUtil.isNotEmpty(score)) {
            my_point_point.setText(score);
        }
        getData();
    }

    private void getData() {
        // Requests only the first page, with start 0 and Constant.LIST_COUNT entries. Nothing in
        // this class asks for later pages.
        AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().add("start", 0).add("count", Constant.LIST_COUNT).end();
        CommonHttp http = new CommonHttp(this,
                new CommonHttp.HttpResultHandlerImpl() {

                    @Override
                    public void onBusinessSuccess(JSONObject resp,
                                                  Bundle extras) {
                        Type listType = new TypeToken<List<GainPoint>>() {

                        }.getType();
                        // The history array sits under pointGet_list. A null parse result is
                        // swapped for an empty list so that the empty-state check below still
                        // runs.
                        List<GainPoint> list = new Gson().fromJson(resp.optString("pointGet_list"), listType);
                        if (list == null) {
                            list = new ArrayList<GainPoint>();
                        }
                        // Rows are appended rather than replaced, so each successful response adds
                        // to what is already shown.
                        mList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        // Visibility depends on this response alone: an empty page shows the
                        // empty-state view, and any entries hide it.
                        record_point_null.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
        http.sendRequest(
                "http://203.0.113.10:8080/fangduoduo/rest/point/pointGetList",
                ajaxParams);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
        gain_point.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gain_point:
                startActivity(PointRuleAct.class);
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onThemeSwitch(final int theme) {

    }

    /**
     * Row text comes straight from the GainPoint getters, and the icon lookup goes through the
     * static getImageDrawable.
     */
    public static class GainPointAdapter extends CommonAdapter<GainPoint> {

        public GainPointAdapter(Context context, int layoutId, List<GainPoint> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, GainPoint t) {
            holder.setText(R.id.point_name, t.getBussinessTypeName());
            holder.setText(R.id.point_time, t.getGetTime());
            int isSpend = t.getIs_spend();
            // Only is_spend 0 counts as a gain. An entry of 20 points with is_spend 0 shows +20,
            // and any other value, such as 1, shows -20.
            if (isSpend == 0) {
                holder.setText(R.id.point_num, "+" + t.getPoint());
            } else {
                holder.setText(R.id.point_num, "-" + t.getPoint());
            }
            ImageView point_icon = holder.getView(R.id.point_icon);
            point_icon.setImageResource(MinePointAct.getImageDrawable(t.getBussinessTypeName()));
        }
    }

    /**
     * 根据积分的描述显示不同的图标
     */
    public static int getImageDrawable(String name) {
        // icon_point_07 is the fallback for names that are in no group. This includes null,
        // because TextUtils.equals never matches null against a listed label.
        int iconRes = R.drawable.icon_point_07;
        String[] strArray1 = {"登陆", "注册", "签到",};
        String[] strArray2 = {"添加客户", "报备客户", "邀请好友",};
        String[] strArray3 = {"填写购房意向", "反馈意见", "发布帖子", "回复帖子",};
        String[] strArray4 = {"分享楼盘", "分享app", "分享知识",};
        String[] strArray5 = {"关注楼盘", "带看成功", "认筹成功", "认购成功",};
        // Each break leaves only its own group's loop, so all five groups are always scanned. A
        // later match would overwrite an earlier one, but no label appears in two groups, so at
        // most one assignment happens. For example, "签到" matches the first group and yields
        // icon_point_02, while an unknown name keeps the fallback.
        for (String temp : strArray1) {
            if (TextUtils.equals(temp, name)) {
                iconRes = R.drawable.icon_point_02;
                break;
            }
        }
        for (String temp : strArray2) {
            if (TextUtils.equals(temp, name)) {
                iconRes = R.drawable.icon_point_03;
                break;
            }
        }
        for (String temp : strArray3) {
            if (TextUtils.equals(temp, name)) {
                iconRes = R.drawable.icon_point_04;
                break;
            }
        }
        for (String temp : strArray4) {
            if (TextUtils.equals(temp, name)) {
                iconRes = R.drawable.icon_point_05;
                break;
            }
        }
        for (String temp : strArray5) {
            if (TextUtils.equals(temp, name)) {
                iconRes = R.drawable.icon_point_06;
                break;
            }
        }
        return iconRes;
    }
}
