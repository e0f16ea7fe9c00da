/*
 * Lets the user pick a city from the zones attached to the logged-in user. initData flattens each
 * province zone, followed by its child zones, into one list for ChangeAreaAdapter, which styles
 * province rows differently from city rows. Tapping a city other than the current one stores the
 * province and city through DataConfigUtil and the default SharedPreferences. It then broadcasts
 * the project-tab action and returns RESULT_OK. Tapping the current city just closes the screen.
 */
package com.welvavo.agent.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.entity.User;
import com.welvavo.agent.entity.Zone;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.DataConfigUtil;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.ThemeTextView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class ChangeAreaAct extends BaseAct implements View.OnClickListener {

    /**
     * Preference keys under which the chosen province and city names are stored; they are public
     * so other screens can read the same entries.
     */
    public static final String PRE_PROVINCE_KEY="user_province";
    public static final String PRE_CITY_KEY="user_city";

    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;
    @ViewInject(id = R.id.area_list_view)
    private ListView area_list_view;

    private ChangeAreaAdapter mAdapter;
    /**
     * Name of the current city, first taken from the user_area extra and replaced after a new
     * choice; it is compared by name, not by id.
     */
    private String currentArea;
    private SharedPreferences mPreferences;

    @Override
    public void onThemeSwitch(int index) {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_change_area);
    }

    @Override
    protected void initData() {
        top_title.setText("切换城市");
        User user = App.getInstance().appData.user;
        List<Zone> zones = user.getZones();
        List<Zone> list = new ArrayList<Zone>();
        // Each province is followed directly by its children. For example, provinces A (cities a1,
        // a2) and B (b1) give A, a1, a2, B, b1, so a list position maps straight to the adapter
        // item.
        for (Zone z : zones) {
            list.add(z);
            list.addAll(z.getChild_list());
        }
        mAdapter = new ChangeAreaAdapter(this, R.layout.change_area_item, list);
        area_list_view.setAdapter(mAdapter);
        currentArea = getIntent().getStringExtra("user_area");
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
        area_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Zone z = mAdapter.getItem(position);
                // Level "0" marks a province row, which selects nothing and leaves the screen
                // open.
                if (TextUtils.equals(z.getZone_level(), "0")) {
                    LogUtil.i(TAG, "点击省");
                } else if (TextUtils.equals(currentArea, z.getZone_name())) {
                    LogUtil.i(TAG, "城市未更改");
                    finish();
                } else {
                    currentArea = z.getZone_name();
                    // The new choice is written to both stores before the broadcast is sent, so
                    // the project tab is signalled only after storage is updated.
                    DataConfigUtil.setAreaInfo(z.getParent_name(), currentArea, null);
                    SharedPreferences.Editor edit = mPreferences.edit();
                    edit.putString(PRE_PROVINCE_KEY, z.getParent_name());
                    edit.putString(PRE_CITY_KEY, currentArea);
                    edit.commit();
                    //发送更新项目Tab页广播
                    Intent intent = new Intent("com.welvavo.agent.tab.project");
                    sendBroadcast(intent);
                    setResult(RESULT_OK);
                    finish();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

        }
    }

    public static class ChangeAreaAdapter extends CommonAdapter<Zone> {
        private Context mContext;

        public ChangeAreaAdapter(Context context, int layoutId, List<Zone> datas) {
            super(context, layoutId, datas);
            mContext = context;
        }

        /**
         * Province rows (level "0") get the app background, grey text and a hidden blank view.
         * City rows are transparent with dark text and a visible blank view, so the two kinds of
         * row look distinct.
         */
        @Override
        public void convert(ViewHolder holder, Zone t) {
            holder.setText(R.id.area_item_name, t.getZone_name());

            TextView tv = holder.getView(R.id.area_item_name);
            if (TextUtils.equals(t.getZone_level(), "0")) {
                tv.setBackgroundColor(mContext.getResources().getColor(R.color.app_bg));
                tv.setTextColor(mContext.getResources().getColor(R.color.text_888));
                holder.setVisibility(R.id.area_item_blank, View.GONE);
            } else {
                tv.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                tv.setTextColor(mContext.getResources().getColor(R.color.text_222));
                holder.setVisibility(R.id.area_item_blank, View.VISIBLE);
            }
        }
    }
}
