/*
 * Shows one customer's details and the projects they were reported to, all from a single
 * customerDetail request keyed by customer_id. The id comes from the launching Intent in initData,
 * or from the JSON returned by XGViewHelper.onStart each time the screen starts. The response is
 * parsed into mCustomer for the header fields and read as raw JSON for the project list. Editing
 * opens CustomerEditAct for result; on return the detail is fetched again and hasModifyFlag is
 * set. That flag changes how the spread and unit price are shown, and it makes back navigation
 * return RESULT_OK.
 */
package com.welvavo.agent.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.entity.ConfigEntity;
import com.welvavo.agent.entity.Customer;
import com.welvavo.agent.entity.User;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.util.XGViewHelper;
import com.welvavo.agent.widget.ThemeImageView;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户详情
 */
public class CustomerDetailAct extends BaseAct implements View.OnClickListener {


    @ViewInject(id = R.id.top_title)
    private TextView top_title;
    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.btn_customer_detail_tel)
    private ThemeImageView btn_customer_detail_tel;
    @ViewInject(id = R.id.btn_edit)
    private ImageView btn_edit;
    @ViewInject(id = R.id.customer_name)
    private TextView customer_name;
    @ViewInject(id = R.id.customer_tel)
    private TextView customer_tel;
    @ViewInject(id = R.id.customer_state)
    private TextView customer_state;
    @ViewInject(id = R.id.customer_sex)
    private TextView customer_sex;
    @ViewInject(id = R.id.customer_marriag)
    private TextView customer_marriag;
    @ViewInject(id = R.id.customer_company)
    private TextView customer_company;
    @ViewInject(id = R.id.customer_trade)
    private TextView customer_trade;
    @ViewInject(id = R.id.customer_domicile)
    private TextView customer_domicile;
    @ViewInject(id = R.id.customer_home_num)
    private TextView customer_home_num;
    @ViewInject(id = R.id.customer_people_num)
    private TextView customer_people_num;
    @ViewInject(id = R.id.customer_remark)
    private TextView customer_remark;
    @ViewInject(id = R.id.customer_purpose)
    private TextView customer_purpose;
    /**
     * Null until the first detail response arrives; the dial and edit buttons read it.
     */
    private Customer mCustomer;
    private String customer_id;
    private String customer_state_value;

    //报备楼盘布局
    @ViewInject(id = R.id.customer_project_layout)
    private ViewGroup customer_project_layout;

    /**
     * 是否修改过客户信息
     */
    private boolean hasModifyFlag = false;

    /**
     * Its onStart, onBackPressed and onStop are forwarded from this activity's lifecycle methods
     * of the same names.
     */
    private XGViewHelper xgViewHelper;

    @Override
    public void onThemeSwitch(int index) {
        btn_customer_detail_tel.switchTheme(index);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_customer_detail);
    }

    /**
     * Skips the request when no customer_id extra was given; onStart can still load one later.
     */
    @Override
    protected void initData() {
        top_title.setText(R.string.customer_detail);
        xgViewHelper = new XGViewHelper(this);
        customer_id = getIntent().getStringExtra("customer_id");
        if (StringUtil.isNotEmpty(customer_id)) {
            getCustomerDetail();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A non-null object replaces customer_id and reloads, so the screen shows the customer
        // named there, not the one from the launching Intent.
        JSONObject jo = xgViewHelper.onStart();
        if (jo != null) {
            customer_id = jo.optString("customer_id");
            getCustomerDetail();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves the screen only when the helper returns true; otherwise the back press is
        // consumed.
        if (xgViewHelper.onBackPressed()) {
            if (hasModifyFlag) {
                // Tells the caller the customer was edited here, but only if an edit returned
                // RESULT_OK at some point.
                setResult(RESULT_OK);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        xgViewHelper.onStop();
    }

    /**
     * Sends the token and customer_id; on success it rebuilds both the header fields and the
     * project list from the same customer_info object.
     */
    private void getCustomerDetail() {
        AjaxParams params = HttpParamsBuilder.begin()
                .addToken()
                .add("customer_id", customer_id)
                .end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                LogUtil.i(TAG, "客户详情结果:resp = " + resp);
                mCustomer = new Gson().fromJson(resp.optString("customer_info"), Customer.class);
                // The id is set from the value that was sent, so later edits carry it whatever the
                // response held.
                mCustomer.setCustomer_id(customer_id);
                showCustomerDetail();
                showProjectNote(resp.optJSONObject("customer_info"));
            }
        }).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/customer/customerDetail", params);
    }

    /**
     * Fills the header TextViews from mCustomer, then builds the purpose line from space-separated
     * parts.
     */
    private void showCustomerDetail() {

        customer_name.setText(mCustomer.getCustomer_name());
        customer_tel.setText(mCustomer.getTel());
        customer_sex.setText(mCustomer.getSex());
        customer_marriag.setText(mCustomer.getMarriag());
        customer_company.setText(mCustomer.getWork_company());
        customer_trade.setText(mCustomer.getTrade());
        customer_domicile.setText(mCustomer.getDomicile());
        customer_home_num.setText(String.valueOf(mCustomer.getOwn_home_num()));
        customer_people_num.setText(String.valueOf(mCustomer.getLive_people_num()));
        customer_remark.setText(mCustomer.getRemark());

        StringBuffer purposeBuffer = new StringBuffer();
        mCustomer.appendTotalPrice(purposeBuffer);
        mCustomer.appendIntentionArea(purposeBuffer);
        mCustomer.appendHouseNatrue(purposeBuffer);
        // After an edit the spread value is treated as an id and turned into its name from the
        // user's widespread config list; with no match an empty name plus a space is added. Before
        // any edit the value is shown as it stands.
        if (StringUtil.isNotEmpty(mCustomer.getWidespread())) {
            if (hasModifyFlag) {
                String showText = "";
                User user = App.getInstance().appData.user;
                List<ConfigEntity> list = user.getWidespread();
                for (ConfigEntity ce : list) {
                    if (TextUtils.equals(mCustomer.getWidespread(), ce.getId())) {
                        showText = ce.getName();
                        break;
                    }
                }
                purposeBuffer.append(showText).append(" ");
            } else {
                purposeBuffer.append(mCustomer.getWidespread()).append(" ");
            }
        }
        // The unit price range appears only before any edit. If one end is empty it still shows,
        // e.g. begin "8000" and end "" gives "8000-元/㎡".
        if ((StringUtil.isNotEmpty(mCustomer.getAbsorb_price_begin()) || StringUtil.isNotEmpty(mCustomer.getAbsorb_price_end())) && !hasModifyFlag) {
            purposeBuffer.append(mCustomer.getAbsorb_price_begin() + "-" + mCustomer.getAbsorb_price_end() + "元/㎡").append(" ");
        }
        if (StringUtil.isNotEmpty(mCustomer.getProperty_type())) {
            purposeBuffer.append(mCustomer.getProperty_type()).append(" ");
        }
        // With no parts at all the purpose line falls back to the no_data string rather than
        // staying blank.
        if (StringUtil.isEmpty(purposeBuffer)) {
            customer_purpose.setText(R.string.no_data);
        } else {
            customer_purpose.setText(purposeBuffer);
        }

    }

    /**
     * Rebuilds one inflated row per entry in "project_list", each with its name, state visibility,
     * phone, report time, purpose line and a nested list of notes.
     */
    private void showProjectNote(JSONObject resp) {
        int selectColor = ThemeScheme.getThemeColor(this);
        JSONArray project_list = resp.optJSONArray("project_list");
        // When the list is missing or empty the container is not cleared, so rows from an earlier
        // load stay as they were.
        if (project_list == null || project_list.length() == 0) {
            LogUtil.i(TAG, "该客户未报备项目");
        } else {
            //先清空所有的view
            customer_project_layout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < project_list.length(); i++) {
                JSONObject project_item = project_list.optJSONObject(i);
                // Inflated with the container as parent but not attached, so its layout params fit
                // the container; addView then attaches it.
                View projectItemView = inflater.inflate(R.layout.customer_detail_project_item, customer_project_layout, false);
                customer_project_layout.addView(projectItemView);

                // 楼盘名字
                TextView project_name = (TextView) projectItemView.findViewById(R.id.project_name);
                //状态
                TextView customer_item_state = (TextView) projectItemView.findViewById(R.id.customer_item_state);
                String showProjectName = project_item.optString("project_name");
                //已过期时隐藏状态
                if (project_item.optInt("is_overdue") != 0) {
                    // Any non-zero "is_overdue" hides the state; 0 or a missing key shows it.
                    customer_item_state.setVisibility(View.GONE);
                } else {
                    customer_item_state.setVisibility(View.VISIBLE);
                }


                // A project with no name is labelled by its intention area.
                if (StringUtil.isNotEmpty(showProjectName)) {
                    project_name.setText(showProjectName);
                } else {
                    project_name.setText(project_item.optString("intention_area"));
                }

                //项目电话
                ImageView ic_item = (ImageView) projectItemView.findViewById(R.id.ic_customer_pro_tel);
                // The phone number rides on the icon's tag so projectTelListener, shared by all
                // rows, can read it when tapped.
                ic_item.setTag(project_item.optString("project_tel"));
                ic_item.setOnClickListener(projectTelListener);


                //报备时间
                TextView customer_project_time = (TextView) projectItemView.findViewById(R.id.customer_project_time);
                customer_project_time.setText("报备客户(" + project_item.optString("create_date") + ")");

                //报备楼盘信息
                TextView customer_project_purpose = (TextView) projectItemView.findViewById(R.id.customer_project_purpose);
                StringBuffer pBuffer = new StringBuffer();
                if (StringUtil.isNotEmpty(project_item.optString("absorb_total_price_begin"))) {
                    // An end price of "0" means no upper bound: begin "100", end "0" gives prefix
                    // + "100万以上 ", while end "200" gives prefix + "100-200万 ".
                    if (TextUtils.equals(project_item.optString("absorb_total_price_end"), "0")) {
                        pBuffer.append(getString(R.string.price_prefix));      //1 前缀
                        pBuffer.append(project_item.optString("absorb_total_price_begin"));     //2 金额
                        pBuffer.append("万以上");         //3 万以上
                        pBuffer.append(" ");
                    } else {
                        pBuffer.append(getString(R.string.price_prefix));      //1 前缀
                        pBuffer.append(project_item.optString("absorb_total_price_begin"));     //2 金额
                        pBuffer.append("-");         //3 - 号 中间
                        pBuffer.append(project_item.optString("absorb_total_price_end"));       //4 最终价格
                        pBuffer.append("万");         //5 万
                        pBuffer.append(" ");
                    }
                }
                // Comma-separated values are split and each one added with a trailing space, e.g.
                // "A,B" adds "A B ".
                if (StringUtil.isNotEmpty(project_item.optString("intention_area"))) {
                    String[] arr = project_item.optString("intention_area").split(",");
                    for (String s : arr) {
                        pBuffer.append(s).append(" ");
                    }
                }
                if (StringUtil.isNotEmpty(project_item.optString("house_natrue"))) {
                    String[] arr = project_item.optString("house_natrue").split(",");
                    for (String s : arr) {
                        pBuffer.append(s).append(" ");
                    }
                }
                String pWidespread = project_item.optString("widespread");
                if (StringUtil.isNotEmpty(pWidespread)) {
                    // Same id-to-name lookup as in showCustomerDetail, here for the project's own
                    // spread value.
                    if (hasModifyFlag) {
                        String showText = "";
                        User user = App.getInstance().appData.user;
                        List<ConfigEntity> wList = user.getWidespread();
                        for (ConfigEntity ce : wList) {
                            if (TextUtils.equals(pWidespread, ce.getId())) {
                                showText = ce.getName();
                                break;
                            }
                        }
                        pBuffer.append(showText).append(" ");
                    } else {
                        pBuffer.append(pWidespread).append(" ");
                    }
                }
                // Uses the customer-level unit price from mCustomer, not a field of this project,
                // so every row gets the same text.
                if ((StringUtil.isNotEmpty(mCustomer.getAbsorb_price_begin()) || StringUtil.isNotEmpty(mCustomer.getAbsorb_price_end())) && !hasModifyFlag) {
                    pBuffer.append(mCustomer.getAbsorb_price_begin() + "-" + mCustomer.getAbsorb_price_end() + "元/㎡").append(" ");
                }
                if (StringUtil.isNotEmpty(project_item.optString("property_type"))) {
                    pBuffer.append(project_item.optString("property_type")).append(" ");
                }
                if (StringUtil.isEmpty(pBuffer)) {
                    customer_project_purpose.setText(R.string.no_data);
                } else {
                    customer_project_purpose.setText(pBuffer);
                }

                ViewGroup customer_note_layout = (ViewGroup) projectItemView.findViewById(R.id.customer_note_layout);
                JSONArray note_list = project_item.optJSONArray("note_list");
                // Notes are added in the order the array holds them; the first one gets the theme
                // colour background with white text.
                if (note_list != null && note_list.length() != 0) {
                    for (int j = 0; j < note_list.length(); j++) {
                        JSONObject note_item = note_list.optJSONObject(j);
                        View noteItemView = inflater.inflate(R.layout.customer_project_note_item, customer_note_layout, false);
                        customer_note_layout.addView(noteItemView);
                        TextView custome_project_note = (TextView) noteItemView.findViewById(R.id.custome_project_note);
                        custome_project_note.setText(note_item.optString("state_name") + " " + note_item.optString("note_time"));
                        TextView custome_project_remark = (TextView) noteItemView.findViewById(R.id.custome_project_remark);
                        String rm = note_item.optString("remark");
                        if (StringUtil.isEmpty(rm)) {
                            // An empty remark hides its whole layout instead of showing a blank
                            // line.
                            noteItemView.findViewById(R.id.custome_project_remark_layout).setVisibility(View.GONE);
                        } else {
                            custome_project_remark.setText(rm);
                        }
                        if (j == 0) {
                            custome_project_note.setBackgroundColor(selectColor);
                            custome_project_note.setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                }
            }
        }
    }

    /**
     * Dials the number stored in the tapped icon's tag; a null or empty tag shows a toast instead.
     */
    private View.OnClickListener projectTelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tel = v.getTag();
            if (tel != null && StringUtil.isNotEmpty(tel.toString())) {
                ViewHelper.toDialView(CustomerDetailAct.this, tel.toString());
            } else {
                ToastUtil.show(CustomerDetailAct.this, "电话号码为空");
            }
        }
    };

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
        btn_edit.setOnClickListener(this);
        btn_edit.setVisibility(View.VISIBLE);
        btn_customer_detail_tel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_customer_detail_tel:
                // The detail may not have loaded yet or may have failed, so there is no number to
                // dial.
                if (mCustomer == null) {
                    ToastUtil.show(CustomerDetailAct.this, "客户信息获取失败");
                    return;
                }
                ViewHelper.toDialView(this, mCustomer.getTel());
                break;
            case R.id.btn_back:
                // Goes through onBackPressed so the helper check and the RESULT_OK for an edit
                // both still apply.
                onBackPressed();
                break;
            case R.id.btn_edit:
                Intent intent = new Intent(this, CustomerEditAct.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("edit", true);
                // Passes the current mCustomer, which is null if no detail has loaded.
                bundle.putSerializable("customer", mCustomer);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 1 is the edit screen. A successful edit sets the flag before
                // reloading, so the reload shows the spread as a name and leaves out the unit
                // price range.
                case 1:
                    hasModifyFlag = true;
                    getCustomerDetail();
                    break;

            }
        }
    }
}
