/*
 * Shows the overview tab of a property project inside HouseDetailActivity. initData reads
 * project_id from the host activity's intent and starts independent requests for carousel images,
 * the project summary, the commission scheme, the resident manager and news. Each success handler
 * writes straight into the injected views and into shared fields: aftr_detail, befo_detail, tel,
 * project_name, lat and lng. The click handlers in onClick read those fields later, so a tap that
 * comes before the matching response sees null or empty values. All requests and inflation use
 * houseDetailActivity, which onAttach sets.
 */
package com.welvavo.agent.ui.new_fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.adapter.ViewPagerAdapter;
import com.welvavo.agent.base.BaseFragment;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.entity.Commission;
import com.welvavo.agent.entity.NewForum;
import com.welvavo.agent.entity.Project;
import com.welvavo.agent.entity.ProjectParameter;
import com.welvavo.agent.ui.new_activity.HouseDetailActivity;
import com.welvavo.agent.ui.project.ProjectMapAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.widget.CommissionDialog;
import com.welvavo.agent.widget.ImageDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so the location row, both commission cards and the consult
 * button are all routed through the one switch in onClick.
 */
public class HouseAreaFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(id = R.id.tv_area)
    private TextView tv_area;//区域
    @ViewInject(id = R.id.tv_project_name)
    private TextView tv_project_name;//楼盘名称
    @ViewInject(id = R.id.tv_per_price)
    private TextView tv_per_price; //楼盘价格
    @ViewInject(id = R.id.tv_address)
    private TextView tv_address;//楼盘地址
    @ViewInject(id = R.id.before_money)
    private TextView before_money;//前佣
    @ViewInject(id = R.id.after_money)
    private TextView after_money;//后佣
    @ViewInject(id = R.id.tv_valid_days)
    private TextView tv_valid_days;
    @ViewInject(id = R.id.attention_brokers)
    private TextView attention_brokers;
    @ViewInject(id = R.id.cooperative_broker)
    private TextView tv_cooperative_broker;
    @ViewInject(id = R.id.tv_launch_time)
    private TextView tv_launch_time;
    @ViewInject(id = R.id.tv_open_time)
    private TextView tv_open_time;
    @ViewInject(id = R.id.tv_end_time)
    private TextView tv_end_time;
    @ViewInject(id = R.id.tv_dis)
    private TextView tv_dis;
    @ViewInject(id = R.id.tv_turn_over_count)
    private TextView tv_turn_over_count;
    @ViewInject(id = R.id.ll_rule)
    private LinearLayout ll_rule;// 规则
    @ViewInject(id = R.id.tv_on_sale)
    private TextView tvOnSale; //是否在售

    @ViewInject(id = R.id.btn_consult)
    private Button btn_consult;//咨询
    @ViewInject(id = R.id.lv_new)
    private ListView lv_new;
    @ViewInject(id = R.id.tv_manager_name)
    private TextView tv_manager_name;
    @ViewInject(id = R.id.tv_desc)
    private TextView tv_desc;
    /**
     * Bound to the same id as tv_end_time, so both fields refer to one TextView, and text set
     * through either one replaces the other.
     */
    @ViewInject(id = R.id.tv_end_time)
    private TextView id_over_time;
    @ViewInject(id = R.id.ll_commission1)
    private LinearLayout ll_commission1;
    @ViewInject(id = R.id.ll_commission2)
    private LinearLayout ll_commission2;
    @ViewInject(id = R.id.tv_1)
    private TextView tv_1;
    @ViewInject(id = R.id.tv_2)
    private TextView tv_2;

    /**
     * Filled by the commission response (the last element of after_commision wins) and shown in
     * the dialog for ll_commission1; it stays null until that response arrives.
     */
    private String aftr_detail;//职业顾问后佣数据
    /**
     * Filled from befor_commision the same way and shown in the dialog for ll_commission2.
     */
    private String befo_detail;//职业顾问前佣数据
    private ArrayList<Commission> commission_list;

    @ViewInject(id = R.id.detail_view_pager)
    private ViewPager icon_view_pager;
    @ViewInject(id = R.id.detail_dot_layout)
    private ViewGroup dot_layout;
    private LayoutInflater inflater;
    /**
     * Read from the host intent in initData and sent unchanged with every request; it is null if
     * the extra is absent.
     */
    private String project_id;
    private LatestNewsAdapter latestNewsAdapter;
    /**
     * Written by getManagerInfo (the phone of the last manager listed) and by handleResult; the
     * consult button dials it only when it is non-null.
     */
    private String tel;
    private HouseDetailActivity houseDetailActivity;
    /**
     * Set from the summary response; actionProjectMap treats an empty value as "not loaded", and
     * LatestNewsAdapter uses it as each row's title.
     */
    private String project_name;
    @ViewInject(id = R.id.ll_location)
    private LinearLayout ll_location;
    /**
     * Built by handleResult from the detail JSON, one setter per server field.
     */
    private ProjectParameter projectParameter;
    /**
     * Project coordinates as strings from the summary response, passed unchanged to the map
     * screen.
     */
    private String lat, lng;
    private int index;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_house_area, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HouseDetailActivity; any other activity makes this cast throw
        // ClassCastException.
        houseDetailActivity = (HouseDetailActivity) activity;
    }

    @Override
    protected void initData() {
        // Built from the activity so carousel pages and dot indicators inflate with its theme.
        inflater = LayoutInflater.from(houseDetailActivity);
        project_id = houseDetailActivity.getIntent().getStringExtra("project_id");
        index = houseDetailActivity.getIntent().getIntExtra("index", -1);
        // The five requests run independently with no ordering between their responses; each
        // handler touches only its own views, apart from the shared fields noted above.
        getImgs(project_id);
        getHouseArea(project_id);
        getCommisionSchemeByOne(project_id);
        getManagerInfo(project_id);//驻场经理
        getNewDynamics(project_id);
    }

    @Override
    protected void initEvent() {
        // Keeps the dot row in step with the carousel: for three images and page 2 selected, dots
        // 0 and 1 are deselected and dot 2 is selected.
        icon_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                int count = dot_layout.getChildCount();
                for (int i = 0; i < count; i++) {
                    dot_layout.getChildAt(i).setSelected(i == arg0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // View.setOnClickListener makes a view clickable, so the setClickable(false) that the
        // commission response applies to a "待定" card only holds if that response arrives after
        // this call.
        ll_commission1.setOnClickListener(this);
        ll_commission2.setOnClickListener(this);
        btn_consult.setOnClickListener(this);
        ll_location.setOnClickListener(this);
    }

    @Override
    public void onThemeSwitch(int index) {
    }

    /**
     * Caches both in memory and on disk, so swiping back to a page or reopening the image dialog
     * does not refetch from the network.
     */
    private DisplayImageOptions dio = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Fetches the project's image paths and rebuilds the carousel: one ImageView page and one dot
     * for each path, each image loaded asynchronously by ImageLoader.
     */
    private void getImgs(String project_id) {
        AjaxParams params = HttpParamsBuilder.begin()
                .addToken()
                .add("project_id", project_id)
                .end();
        CommonHttp http = new CommonHttp(houseDetailActivity, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                LogUtil.i(TAG, "轮播图片 resp = " + resp.toString());
                // Each entry's path is relative and is joined to the server base prefix both here
                // and in the click handler.
                JSONArray array = resp.optJSONArray("result_list");
                ArrayList<String> arrayList = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    String path = object.optString("path");
                    arrayList.add(path);
                }
                // With an empty result the existing pager and dots are left untouched.
                if (arrayList != null && arrayList.size() > 0) {
                    List<View> pagerViews = new ArrayList<View>();
                    // Clears old dots so a repeated response does not stack a second set of
                    // indicators.
                    dot_layout.removeAllViews();
                    for (int i = 0; i < arrayList.size(); i++) {
                        // Captured per page so the dialog opens at the tapped image; tapping the
                        // second of three images passes index 1.
                        final int index = i;
                        ImageView iv = (ImageView) inflater.inflate(R.layout.project_icon_item, icon_view_pager, false);
                        ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/agent" + arrayList.get(i), iv, dio);
                        pagerViews.add(iv);
                        View dotView = inflater.inflate(R.layout.dot_view, dot_layout, false);
                        dot_layout.addView(dotView);
                        // Only the first dot starts selected, matching the pager's initial page 0.
                        dotView.setSelected(i == 0);
                        // Every page carries the full path list, so a tap can build the complete
                        // URL array for ImageDialog and not just the tapped image.
                        iv.setTag(arrayList);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<String> list = (ArrayList<String>) v.getTag();
                                String[] newlist = new String[list.size()];
                                for (int i = 0; i < list.size(); i++) {
                                    newlist[i] = "http://203.0.113.10:8080/agent" + list.get(i);
                                }
                                ImageDialog imageDialog = new ImageDialog(houseDetailActivity, newlist, index);
                                imageDialog.show();
                            }
                        });
                    }
                    // The adapter is set once, after all pages have been built, so the pager never
                    // sees a partly filled list.
                    icon_view_pager.setAdapter(new ViewPagerAdapter(pagerViews));
                }
            }
        });
        http.sendRequest("http://203.0.113.10:8080/agent/rest/project/getProjectImgList", params);
    }


    /**
     * Sends the device coordinates from Constant with the project id; the response carries the
     * distance formatted below, along with the summary fields.
     */
    private void getHouseArea(String project_id) {
        AjaxParams params = HttpParamsBuilder.begin()
                .addToken()
                .add("project_id", project_id)
                .add("lat", Constant.lat)
                .add("lng", Constant.lng)
                .end();
        CommonHttp http = new CommonHttp(houseDetailActivity, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                LogUtil.i(TAG, "详情页基本数据 resp = " + resp.toString());
                JSONArray array = resp.optJSONArray("result_list");
                // If several entries come back, each pass overwrites the views and fields, so the
                // last entry's values are what remain.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    String project_tag = object.optString("project_tag");
                    project_name = object.optString("project_name");
                    String on_sale = object.optString("on_sale");
                    String distance = object.optString("distance");
                    String per_price = object.optString("per_price");
                    String address = object.optString("address");
                    String intent_customer = object.optString("intent_customer");
                    String cooperative_broker = object.optString("cooperative_broker");
                    String recent_turnover = object.optString("recent_turnover");
                    String open_time = object.optString("open_time");
                    String launch_time = object.optString("launch_time");
                    final String cooperative_validity = object.optString("cooperative_validity");
                    final String validity_date = object.optString("validity_date");
                    String page_view = object.optString("page_view");
                    lat = object.optString("lat");
                    lng = object.optString("lng");
                    LogUtil.i(TAG, "经纬度 lat = " + lat + ",lng = " + lng);

                    tv_area.setText("【" + project_tag + "】");
                    tv_project_name.setText(project_name);
                    // optString returns "" for a missing key, so a missing on_sale hides the badge
                    // just like any value other than "1".
                    if (on_sale.equals("1")) {
                        tvOnSale.setVisibility(View.VISIBLE);
                    } else {
                        tvOnSale.setVisibility(View.GONE);
                    }
                    // A null result (no distance sent) hides the distance label instead of showing
                    // empty text.
                    String dis = getShowDistance(distance);
                    if (StringUtil.isEmpty(dis)) {
                        tv_dis.setVisibility(View.GONE);
                    } else {
                        tv_dis.setVisibility(View.VISIBLE);
                        tv_dis.setText(dis);
                    }
                    // A price of exactly "0" is shown as "待定"; any other value gets the
                    // price_postfix string appended.
                    tv_per_price.setText(TextUtils.equals("0", per_price) ? "待定" : per_price + getString(R.string.price_postfix));
                    tv_address.setText(address);

                    String showBrokers = "" + intent_customer;
                    attention_brokers.setText(showBrokers);

                    tv_cooperative_broker.setText(cooperative_broker);
                    tv_turn_over_count.setText(recent_turnover);
                    tv_open_time.setText(open_time);
                    tv_launch_time.setText(launch_time);
                    tv_end_time.setText(cooperative_validity);
                    // The validity value is shown with the 天 suffix appended, so an empty value
                    // appears as the suffix alone.
                    tv_valid_days.setText(validity_date + "天");

                }
            }
        });
        http.sendRequest("http://203.0.113.10:8080/agent/rest/project/projectZoneSynopsis", params);
    }

    /**
     * Loads the two commission figures, styles each card by whether its value is settled, and
     * stores the detail text for the dialogs.
     */
    private void getCommisionSchemeByOne(String project_id) {
        AjaxParams params = HttpParamsBuilder.begin()
                .addToken()
                .add("project_id", project_id)
                .end();
        CommonHttp http = new CommonHttp(houseDetailActivity, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                LogUtil.i(TAG, "佣金方案 resp = " + resp.toString());
                // Each element overwrites after_money and aftr_detail, so with several elements
                // the card shows the last one.
                JSONArray jarray = resp.optJSONArray("after_commision");
                JSONObject json = null;
                // JSONArray.get throws the checked JSONException; if it is thrown in the first
                // loop, the befor_commision loop never runs.
                try {
                    for (int i = 0; i < jarray.length(); i++) {
                        json = (JSONObject) jarray.get(i);
                        String aft_money = json.optString("after_money");
                        aftr_detail = json.optString("after_detail");
                        // The "待定" marker greys out the card and its label and makes it
                        // unclickable; any other value gets the highlight colour and is clickable.
                        if (aft_money.equals("待定")) {
                            ll_commission1.setBackgroundResource(R.drawable.img_details_money);
                            after_money.setTextColor(Color.parseColor("#D0D0D0D0"));
                            tv_1.setTextColor(Color.parseColor("#D0D0D0D0"));
                            ll_commission1.setClickable(false);
                        } else {
                            ll_commission1.setBackgroundResource(R.drawable.img_details_money_pre);
                            after_money.setTextColor(Color.parseColor("#fe474d"));
                            tv_1.setTextColor(Color.parseColor("#fe474d"));
                            ll_commission1.setClickable(true);
                        }
                        after_money.setText(aft_money);
                    }

                    // Handled exactly like after_commision, but for the other card, its labels and
                    // befo_detail.
                    JSONArray array = resp.optJSONArray("befor_commision");
                    JSONObject js = null;
                    for (int i = 0; i < array.length(); i++) {
                        js = (JSONObject) array.get(i);
                        String befo_money = js.optString("befor_money");
                        befo_detail = js.optString("befor_detail");
                        if (befo_money.equals("待定")) {
                            ll_commission2.setBackgroundResource(R.drawable.img_details_money);
                            before_money.setTextColor(Color.parseColor("#D0D0D0D0"));
                            tv_2.setTextColor(Color.parseColor("#D0D0D0D0"));
                            ll_commission2.setClickable(false);
                        } else {
                            ll_commission2.setBackgroundResource(R.drawable.img_details_money_pre);
                            before_money.setTextColor(Color.parseColor("#fe474d"));
                            tv_2.setTextColor(Color.parseColor("#fe474d"));
                            ll_commission2.setClickable(true);
                        }
                        before_money.setText(befo_money);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        http.sendRequest("http://203.0.113.10:8080/agent/rest/project/getCommisionSchemeByOne", params);
    }


    /**
     * Fills the resident manager's name and pitch text and stores the phone number for the consult
     * button.
     */
    private void getManagerInfo(String project_id) {
        AjaxParams params = HttpParamsBuilder.begin()
                .addToken()
                .add("project_id", project_id)
                .end();
        CommonHttp http = new CommonHttp(houseDetailActivity, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                LogUtil.i(TAG, "驻场经理信息:resp = " + resp);
                JSONArray array = resp.optJSONArray("resident_manager");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.optJSONObject(i);
                    String manager_name = jo.optString("name");
                    tel = jo.optString("phone");
                    tv_manager_name.setText("房蜂驻场经理  " + manager_name);
                    String desc = jo.optString("link_desc");
                    // An empty description, or the literal text "null" that optString yields for a
                    // JSON null, falls back to the built-in default pitch.
                    if (desc == null || desc.equals("") || desc.length() == 0 || desc.equals("null")) {
                        tv_desc.setText("我在房蜂专攻新房市场，全方位解读专业房产知识，认真负责，细心帮您选好房。");
                    } else {
                        tv_desc.setText(desc);
                    }
                }

            }
        });
        http.sendRequest("http://203.0.113.10:8080/agent/rest/project/getProjectManager", params);
    }


    /**
     * Parses the news_dynamic field, a JSON array held as text, with Gson into NewForum objects
     * and replaces the list adapter on every response.
     */
    private void getNewDynamics(String project_id) {
        AjaxParams params = HttpParamsBuilder.begin()
                .addToken()
                .add("project_id", project_id)
                .end();
        CommonHttp http = new CommonHttp(houseDetailActivity, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                LogUtil.i(TAG, "最新动态:resp = " + resp);
                String news_dynamic = resp.optString("news_dynamic");
                List<NewForum> forum_list = new Gson().fromJson(news_dynamic, new TypeToken<List<NewForum>>() {
                }.getType());
                latestNewsAdapter = new LatestNewsAdapter(forum_list);
                lv_new.setAdapter(latestNewsAdapter);
            }
        });
        http.sendRequest("http://203.0.113.10:8080/agent/rest/project/getProjectNewDynamics", params);
    }

    /**
     * Sends the detail request but only logs when the "project" object is absent; its success
     * handler updates no views.
     */
    private void getProjectDetail(String project_id) {
        AjaxParams params = HttpParamsBuilder.begin()
                .addToken()
                .add("project_id", project_id)
                .end();
        CommonHttp http = new CommonHttp(houseDetailActivity, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject json = resp.optJSONObject("project");
                if (json == null) {
                    LogUtil.i(TAG, "project detail data is null");
                }
            }
        });
        http.sendRequest("http://203.0.113.10:8080/agent/rest/project/getProjectDetail", params);

    }

    /**
     * Takes a detail JSON object and refreshes tel, the deadline, ProjectParameter, price, broker
     * count, address, open time and the news list from it.
     */
    private void handleResult(JSONObject json) {
        LogUtil.i(TAG, "楼盘详情 result = " + json.toString());
        tel = json.optString("link_tel");
        // Dates go through ViewHelper.getDisplayDate before display, unlike the raw open_time text
        // shown by getHouseArea.
        id_over_time.setText(ViewHelper.getDisplayDate(json.optString("over_time"))); //截止点击日期
        projectParameter = new ProjectParameter();
        projectParameter.setOpen_time(json.optString("open_time"));//开盘时间
        projectParameter.setDevelopers(json.optString("developers"));//开发商
        projectParameter.setProperty(json.optString("property"));//物业公司
        projectParameter.setProperty_type(json.optString("property_type"));//物业类型
        projectParameter.setBuild_type(json.optString("build_type"));//建筑类型
        projectParameter.setBuild_area(json.optInt("build_area"));//建筑面积
        projectParameter.setDecorate(json.optString("decorate"));//装修情况
        projectParameter.setHouse_number(json.optInt("house_number"));//楼栋数
        projectParameter.setParking_space_number(json.optInt("parking_space_number"));//停车位
        projectParameter.setCubage_rate(json.optString("cubage_rate"));//容积率
        projectParameter.setUtility_bills(json.optString("utility_bills"));//物业费
        projectParameter.setLandscaping_rate(json.optString("landscaping_rate"));//绿化率

        String per_price = json.optString("avg_price");
        // Same rule as in getHouseArea: "0" shows "待定", otherwise the value plus the price
        // postfix.
        tv_per_price.setText(TextUtils.equals("0", per_price) ? "待定" : per_price + getString(R.string.price_postfix));

        String showCustomer = getString(R.string.project_item_customer) + json.optInt("attention_customer") + getString(R.string.per_people);
        String showBrokers = "" + json.optInt("attention_brokers");
        attention_brokers.setText(showBrokers);


        tv_address.setText(json.optString("address"));
        tv_open_time.setText(ViewHelper.getDisplayDate(json.optString("open_time")));

        // forum_list is read as a string and parsed by Gson, the same as news_dynamic in
        // getNewDynamics.
        List<NewForum> forum_list = new Gson().fromJson(json.optString("forum_list"), new TypeToken<List<NewForum>>() {
        }.getType());
        latestNewsAdapter = new LatestNewsAdapter(forum_list);
        lv_new.setAdapter(latestNewsAdapter);
    }


    /**
     * Formats a distance given in metres: null or empty gives null, fewer than four characters
     * gives metres ("850" → "850m"), and anything longer is divided by 1000 and rounded half-up to
     * two places ("1234" → "1.23km", "12345" → "12.35km"). The length test counts characters, so
     * "12.5" takes the km branch and gives "0.01km"; non-numeric text makes the BigDecimal
     * constructor throw NumberFormatException.
     */
    private String getShowDistance(String dis) {
        String s = null;
        if (StringUtil.isEmpty(dis)) {
            s = null;
        } else if (dis.length() < 4) {
            s = dis + "m";
        } else {

            BigDecimal bd = new BigDecimal(dis);
            // Division by 1000 always terminates, so the unscaled divide cannot throw
            // ArithmeticException before setScale rounds.
            BigDecimal result = bd.divide(new BigDecimal("1000")).setScale(2, RoundingMode.HALF_UP);
            s = result.toString() + "km";
        }
        return s;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ll_location:
                actionProjectMap();
                break;
            case R.id.ll_commission1://后佣点击
                // Re-applies the highlighted background before opening the dialog; a "待定" card
                // reaches here only if it is still clickable.
                ll_commission1.setBackgroundResource(R.drawable.img_details_money_pre);
                // Both callbacks are empty, so the dialog only displays text and changes no state
                // when dismissed.
                CommissionDialog dialog = new CommissionDialog(getContext(), new CommissionDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // Title and text are set after show(); aftr_detail is null if the commission
                // response has not arrived yet.
                dialog.show();
                dialog.setConfirmTitle("分阶段支付");
                dialog.setConfirmText(aftr_detail);
                break;
            case R.id.ll_commission2:
                ll_commission2.setBackgroundResource(R.drawable.img_details_money_pre);
                CommissionDialog dialog1 = new CommissionDialog(getContext(), new CommissionDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog1.show();
                // Same flow as the after-commission card, using befo_detail and the "前佣" title.
                dialog1.setConfirmText(befo_detail);
                dialog1.setConfirmTitle("前佣");
                break;

            case R.id.btn_consult: //咨询
                // Only null is filtered; an empty phone string from the response is still passed
                // to the dialer helper.
                if (tel != null) {
                    ViewHelper.toDialView(houseDetailActivity, tel);
                }
                break;
        }
    }


    /**
     * Opens the map screen for this one project. An empty project_name means the summary has not
     * loaded, so the user gets a toast and nothing starts.
     */
    public void actionProjectMap() {
        if (StringUtil.isEmpty(project_name)) {
            ToastUtil.show(houseDetailActivity, "楼盘信息获取失败");
        } else {

            Project p = new Project();
            p.setProject_id(project_id);
            p.setLat(lat);
            p.setLng(lng);
            p.setProject_name(project_name);
            // The map screen takes a list of projects, so this single project is wrapped in a
            // one-element list, with from_project_detail set to true.
            ArrayList<Project> list = new ArrayList<>();
            list.add(p);
            Bundle bundle = new Bundle();
            bundle.putSerializable("project_list", list);
            bundle.putBoolean("from_project_detail", true);
            startActivity(ProjectMapAct.class, bundle);
        }
    }

    /**
     * Lists NewForum items; forums must be non-null because getCount calls size() on it directly.
     */
    class LatestNewsAdapter extends BaseAdapter {

        List<NewForum> forums;

        LatestNewsAdapter(List<NewForum> forums) {
            this.forums = forums;
        }

        @Override
        public int getCount() {
            return forums.size();
        }

        @Override
        public Object getItem(int i) {
            return forums.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the id, since NewForum items are not given a stable key here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ForumItem forumItem;
            // Recycles row views: a new row is inflated and given a ForumItem holder as its tag,
            // and reused rows fetch that holder back instead of looking up their views again.
            if (view == null) {
                view = View.inflate(houseDetailActivity, R.layout.forums_layout, null);
                forumItem = new ForumItem(view);
                view.setTag(forumItem);
            } else {
                forumItem = (ForumItem) view.getTag();
            }
            NewForum forum = forums.get(i);
            forumItem.tv_forum_name.setText(forum.getTitle());
            // This second call replaces the title set just above, so every row shows project_name,
            // which is empty until the summary response arrives.
            forumItem.tv_forum_name.setText(project_name);
            forumItem.tv_forum_content.setText(forum.getContent());

            forumItem.tv_forum_create_time.setText(forum.getCreate_time());
            return view;
        }
    }

    class ForumItem {
        @ViewInject(id = R.id.tv_forum_name)
        TextView tv_forum_name;
        @ViewInject(id = R.id.tv_forum_area)
        TextView tv_forum_area;
        @ViewInject(id = R.id.tv_forum_content)
        TextView tv_forum_content;
        @ViewInject(id = R.id.tv_forum_create_time)
        TextView tv_forum_create_time;

        public ForumItem(View layout) {
            FinalActivity.initInjectedView(this, layout);
        }
    }
}
