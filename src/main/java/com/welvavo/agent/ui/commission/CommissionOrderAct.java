/*
 * Shows the agent's income and payout records as a horizontally scrollable row of five radio tabs
 * above one shared list. initData builds the tabs and one adapter per record kind. initEvent wires
 * the tab listener, which maps the checked button id to a type code from 2 to 6 and requests that
 * type's records. The request callback passes the JSON to handleResult, which swaps the list's
 * adapter to the one for that type and refills its backing list. Lifecycle and back handling go
 * through XGViewHelper, and a non-null result from its onStart re-checks the current tab and sends
 * a refresh broadcast.
 */
package com.welvavo.agent.ui.commission;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.utils.LogUtil;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.entity.CommissionOrder;
import com.welvavo.agent.entity.ExtractionOrder;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.util.XGViewHelper;
import com.welvavo.agent.widget.ShadowScrollView;
import com.welvavo.agent.widget.ThemeTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 收支记录
 */
public class CommissionOrderAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;
    
    @ViewInject(id = R.id.commission_type_radio)
    private RadioGroup commission_type_radio;
    @ViewInject(id = R.id.commission_list)
    private ListView commission_list;
    @ViewInject(id = R.id.commission_list_empty)
    private TextView commission_list_empty;

    @ViewInject(id = R.id.shadow_left)
    private ImageView shadow_left;
    @ViewInject(id = R.id.shadow_right)
    private ImageView shadow_right;
    @ViewInject(id = R.id.type_scroll_view)
    private ShadowScrollView type_scroll_view;

    /**
     * Selector colours for each tab's text, chosen by theme in initData before the tabs are
     * inflated.
     */
    private ColorStateList categoryTextColor;
    private LayoutInflater inflater;

    /**
     * Tab labels. A label's index becomes its button id, and that index plus 2 is the type code
     * sent to the server.
     */
    private String[] types = new String[]{ "已结佣金", "佣金奖励", "红包奖励 ", "提现记录", "业务奖励"};
    /**
     * Type code of the records now shown. It starts at 0, which matches no tab, so the first tab
     * selection always sends a request.
     */
    private int type; //记录类型

    /**
     * Each adapter is built over the list field next to it. handleResult clears and refills that
     * same list object and then notifies the adapter.
     */
    private CommissionOrderAdapter commissionAdapter;
    private List<CommissionOrder> commissionList;

    private BonusAdapter bonusAdapter;
    /**
     * Shared by the commission-reward and red-packet tabs (types 3 and 4), which both use
     * bonusAdapter.
     */
    private List<Bonus> bonuslist;

    private BusinessAdapter businessAdapter;
    /**
     * Business-reward rows reuse the Bonus shape but are drawn by BusinessAdapter, which also
     * shows the description.
     */
    private List<Bonus> businesslist;

    private ExtractionOrderAdapter extractionAdapter;
    private List<ExtractionOrder> extractionlist;

    private XGViewHelper xgViewHelper;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_commission_order);

    }

    @Override
    protected void initData() {
        xgViewHelper = new XGViewHelper(this);

        inflater = LayoutInflater.from(this);

        top_title.setText("收支记录");

        commissionList = new ArrayList<CommissionOrder>();
        commissionAdapter = new CommissionOrderAdapter(this, R.layout.commission_order_item, commissionList);
        
        // Theme index 0 gets the first text selector; every other index gets the second.
        int themeIndex = ThemeScheme.getTheme(this);
        if (themeIndex == 0) {
            categoryTextColor = getResources().getColorStateList(R.color.selector_category_text_1);
        } else {
            categoryTextColor = getResources().getColorStateList(R.color.selector_category_text_2);
        }

        // Inflated without attaching, so each button can be set up before addView adds it to the
        // group in label order.
        for (int i = 0; i < types.length; i++) {
            RadioButton rb = (RadioButton) inflater.inflate(R.layout.commission_type_item, commission_type_radio, false);
            rb.setTag(i+2);//type begin with 2
            // Button ids equal the label index 0 to 4, and the checked-change listener depends on
            // that. For example, the third button gets id 2 and tag 4, and checking it loads type
            // 4.
            rb.setId(i);
            rb.setText(types[i]);
            rb.setTextColor(categoryTextColor);
            commission_type_radio.addView(rb);
        }

        // Both edge shadows start visible with only the left one selected, which is the same state
        // that scrollToLeft sets later.
        shadow_left.setVisibility(View.VISIBLE);
        shadow_left.setSelected(true);
        shadow_right.setVisibility(View.VISIBLE);


        bonuslist = new ArrayList<Bonus>();
        bonusAdapter = new BonusAdapter(this,R.layout.bonus_item,bonuslist);

        businesslist = new ArrayList<Bonus>();
        businessAdapter = new BusinessAdapter(this,R.layout.business_item,businesslist);

        // Withdrawal rows reuse the commission row layout, and ExtractionOrderAdapter hides the
        // project name field in it.
        extractionlist = new ArrayList<ExtractionOrder>();
        extractionAdapter = new ExtractionOrderAdapter(this, R.layout.commission_order_item, extractionlist);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JSONObject jo = xgViewHelper.onStart();
        if(jo!=null) {
            // Passes the currently checked id back to check(). The listener requests data only
            // when the resulting type differs from the stored one. The broadcast that follows
            // carries no extras; only its action string identifies it.
            commission_type_radio.check(commission_type_radio.getCheckedRadioButtonId());
            //同步刷新Tab页面
            Intent tabRefreshIntent = new Intent("com.welvavo.agent.tab.commission");
            sendBroadcast(tabRefreshIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation goes ahead only when the helper returns true; otherwise the press is
        // consumed here.
        if(xgViewHelper.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        xgViewHelper.onStop();
    }

    /**
     * 根据记录类型获取收支记录
     * @param type 记录类型（2~6）
     */
    private void getCommissionData(int type){

        // Always asks for the first page: start 0 and Constant.LIST_COUNT items, plus the type and
        // a token added by the builder.
        AjaxParams ajaxParams = HttpParamsBuilder.begin()
                .addToken()
                .add("start", 0)
                .add("count", Constant.LIST_COUNT)
                .add("type", type)
                .end();

        // Only a business-success response reaches handleResult. The captured type parameter is
        // passed along, so a reply is rendered for the tab that asked for it, not for whatever
        // type is current when it arrives.
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                handleResult(resp,type);
            }
        }).sendRequest("http://203.0.113.10:8080/app/rest/commissionwithdraw/statisticsCommission", ajaxParams);
    }

    /**
     * Every branch reads the array under "statistics_list" with Gson, sets the adapter for that
     * type, replaces the backing list's contents, notifies the adapter and reattaches the empty
     * view. A type outside 2 to 6 matches no case and leaves the list as it was.
     */
    private void handleResult(JSONObject json,int type){

        Type listType;
        switch (type) {
            case 2:
                listType = new TypeToken<List<CommissionOrder>>() {
                }.getType();
                commission_list.setAdapter(commissionAdapter);
                List<CommissionOrder> yj_list = new Gson().fromJson(json.optString("statistics_list"), listType);
                commissionList.clear();
                commissionList.addAll(yj_list);
                commissionAdapter.notifyDataSetChanged();
                commission_list.setEmptyView(commission_list_empty);
                break;
            // Types 3 and 4 share one adapter and one list, so switching between them replaces the
            // rows instead of keeping both sets.
            case 3:
            case 4:
                commission_list.setAdapter(bonusAdapter);
                listType = new TypeToken<List<Bonus>>() {}.getType();
                List<Bonus> bonus_list = new Gson().fromJson(json.optString("statistics_list"), listType);
                bonuslist.clear();
                bonuslist.addAll(bonus_list);
                bonusAdapter.notifyDataSetChanged();
                commission_list.setEmptyView(commission_list_empty);
                break;
            case 5:
                commission_list.setAdapter(extractionAdapter);
                listType = new TypeToken<List<ExtractionOrder>>() {}.getType();
                List<ExtractionOrder> tx_list = new Gson().fromJson(json.optString("statistics_list"), listType);
                extractionlist.clear();
                extractionlist.addAll(tx_list);
                extractionAdapter.notifyDataSetChanged();
                commission_list.setEmptyView(commission_list_empty);
                break;
            // Type 6 parses into Bonus like types 3 and 4 but goes to its own list and adapter.
            case 6:
                commission_list.setAdapter(businessAdapter);

                listType = new TypeToken<List<Bonus>>() {}.getType();
                List<Bonus> business_list = new Gson().fromJson(json.optString("statistics_list"), listType);
                businesslist.clear();
                businesslist.addAll(business_list);
                businessAdapter.notifyDataSetChanged();
                commission_list.setEmptyView(commission_list_empty);
                break;
        }
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);

        // Keeps the two shadow images' selected state in step with the scroll position. At the
        // right edge only the right one is selected, at the left edge only the left one, and in
        // between neither.
        type_scroll_view.setScrollEvent(new ShadowScrollView.OnScrollEvent() {
            @Override
            public void scrollToRight() {
                shadow_left.setSelected(false);
                shadow_right.setSelected(true);
            }

            @Override
            public void scrollToLeft() {
                shadow_left.setSelected(true);
                shadow_right.setSelected(false);
            }

            @Override
            public void scrollToCenter() {
                shadow_left.setSelected(false);
                shadow_right.setSelected(false);
            }
        });

        commission_type_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case 0://已结佣金
                        // The guard skips the request when the checked tab already matches the
                        // current type.
                        if(type!=2) {
                            type = 2;//佣金
                            getCommissionData(type);
                        }
                        break;
                    case 1://佣金奖励
                        if(type != 3) {
                            type = 3;
                            getCommissionData(type);
                        }
                        break;
                    case 2://红包奖励
                        if (type != 4) {
                            type = 4;
                            getCommissionData(type);
                        }
                        break;
                    case 3://提现记录
                        if (type != 5) {
                            type = 5;
                            getCommissionData(type);
                        }
                        break;
                    case 4://业务奖励
                        if (type != 6) {
                            type = 6;
                            getCommissionData(type);
                        }
                        break;
                }
            }
        });

        // When the starting intent carries a non-empty "type" extra, the first tab is checked.
        // That fires the listener and loads type 2. The extra's value is only logged. Without it,
        // no tab is checked and nothing is requested until the user taps one.
        String fromType = getIntent().getStringExtra("type");
        if (StringUtil.isNotEmpty(fromType)) {
            LogUtil.i(TAG, "fromType:" + fromType);
            commission_type_radio.check(0);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

        }
    }

    @Override
    public void onThemeSwitch(int index) {
    }

    /**
     * Renders withdrawal records. The state label goes into the user name field, and the project
     * name field is hidden because the row layout is shared with commission rows.
     */
    public static class ExtractionOrderAdapter extends CommonAdapter<ExtractionOrder>{
        private Context mContext;

        public ExtractionOrderAdapter(Context context, int layoutId, List<ExtractionOrder> datas) {
            super(context, layoutId, datas);
            mContext = context;
        }

        @Override
        public void convert(ViewHolder holder, ExtractionOrder t) {
            TextView project_name = holder.getView(R.id.project_name);
            project_name.setVisibility(View.GONE);

            holder.setText(R.id.user_name,getStateString(t.getState()));
            holder.setText(R.id.create_time,t.getCreate_time());
            holder.setText(R.id.order_amount,mContext.getString(R.string.price_prefix)+ t.getMoney());
        }

        /**
         * Maps 0, 1 and 2 to the waiting, success and failure labels; any other code yields an
         * empty string.
         */
        private String getStateString(int state){
            String str = "";
            switch (state) {
                case 0:
                    str = "等待";
                    break;
                case 1:
                    str = "成功";
                    break;
                case 2:
                    str = "失败";
                    break;
            }
            return str;
        }
    }

    public static class CommissionOrderAdapter extends CommonAdapter<CommissionOrder>{
        private Context mContext;

        public CommissionOrderAdapter(Context context, int layoutId, List<CommissionOrder> datas) {
            super(context, layoutId, datas);
            mContext = context;
        }

        @Override
        public void convert(ViewHolder holder, CommissionOrder t) {
            // Falls back to the intention area when the project name is empty.
            holder.setText(R.id.project_name,StringUtil.isEmpty(t.getProject_name())
                    ?t.getIntention_area():t.getProject_name());
            holder.setText(R.id.user_name,t.getCustomer_name());
            holder.setText(R.id.create_time,t.getNote_time());
            holder.setText(R.id.order_amount,mContext.getString(R.string.price_prefix)+ t.getCommission());
        }
    }

    public static class BusinessAdapter extends CommonAdapter<Bonus>{
        private Context mContext;

        public BusinessAdapter(Context context, int layoutId, List<Bonus> datas) {
            super(context, layoutId, datas);
            mContext = context;
        }

        @Override
        public void convert(ViewHolder holder, Bonus t) {
            // Uses create_time when it is not empty, otherwise crate_date.
            holder.setText(R.id.create_time,StringUtil.isEmpty(t.create_time)?t.crate_date:t.create_time);
            holder.setText(R.id.order_amount,mContext.getString(R.string.price_prefix)+ t.money);
            holder.setText(R.id.descripte,t.descripte);
        }
    }

    /**
     * Like BusinessAdapter but without the description, for bonus_item rows.
     */
    public static class BonusAdapter extends CommonAdapter<Bonus>{
        private Context mContext;

        public BonusAdapter(Context context, int layoutId, List<Bonus> datas) {
            super(context, layoutId, datas);
            mContext = context;
        }

        @Override
        public void convert(ViewHolder holder, Bonus t) {
            holder.setText(R.id.create_time,StringUtil.isEmpty(t.create_time)?t.crate_date:t.create_time);
            holder.setText(R.id.order_amount,mContext.getString(R.string.price_prefix)+ t.money);
        }
    }

    /**
     * Gson fills these private fields by name from each statistics_list entry. The adapters in the
     * enclosing activity read them directly, which nested-class access allows.
     */
    public static class Bonus{
        private String money;
        private String crate_date;
        private String create_time;
        private String descripte;
    }

}
