/*
 * Loads one customer record by the "customer_id" intent extra, shows it in an edit form, and saves
 * the edited form back to the server. The form is filled only inside the detail request's success
 * handler. That handler also starts a lookup by phone number, which sets is_exist and may replace
 * mCustomer. Taps on the rows open list pickers or child activities. Each choice writes only into
 * a TextView, so the TextView texts, together with project_id, are the form state. On save,
 * editSave reads that state back, turns placeholder texts into empty strings and posts everything
 * in one request.
 */
package com.welvavo.agent.ui.new_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.entity.ConfigEntity;
import com.welvavo.agent.entity.Customer;
import com.welvavo.agent.entity.User;
import com.welvavo.agent.ui.new_tool.AddCustomerDialog;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every row, the back icon and the save button share this activity as their single click listener,
 * and onClick dispatches on the view id.
 */
public class EditCustomerActivity extends BaseAct implements View.OnClickListener{
    @ViewInject(id = R.id.iv_back)
    private ImageView iv_back;

    @ViewInject(id = R.id.rl_yixiang)
    private RelativeLayout rl_yixiang;
    @ViewInject(id = R.id.rl_type)
    private RelativeLayout rl_type;
    @ViewInject(id = R.id.rl_house)
    private RelativeLayout rl_house;
    @ViewInject(id = R.id.rl_price)
    private RelativeLayout rl_price;
    @ViewInject(id = R.id.rl_acreage)
    private RelativeLayout rl_acreage;
    @ViewInject(id = R.id.rl_project)
    private RelativeLayout rl_project;
    @ViewInject(id = R.id.rl_city)
    private RelativeLayout rl_city;
    @ViewInject(id = R.id.rl_attention)
    private RelativeLayout rl_attention;
    @ViewInject(id = R.id.rl_sex)
    private RelativeLayout rl_sex;

    @ViewInject(id = R.id.rl_commision)
    private RelativeLayout rl_commision;

    @ViewInject(id = R.id.tv_yixiang)
    private TextView tv_yixiang;
    @ViewInject(id = R.id.tv_type)
    private TextView tv_type;
    @ViewInject(id = R.id.tv_house)
    private TextView tv_house;
    @ViewInject(id = R.id.tv_price)
    private TextView tv_price;
    @ViewInject(id = R.id.tv_acreage)
    private TextView tv_acreage;
    @ViewInject(id = R.id.tv_project)
    private TextView tv_project;
    @ViewInject(id = R.id.tv_city)
    private TextView tv_city;
    @ViewInject(id = R.id.tv_attention)
    private TextView tv_attention;
    @ViewInject(id = R.id.tv_sex)
    private TextView tv_sex;
    @ViewInject(id = R.id.tv_commision)
    private TextView tv_commision;

    @ViewInject(id = R.id.view_city)
    private View view_city;
    @ViewInject(id = R.id.view_attention)
    private View view_attention;
    @ViewInject(id = R.id.ll_save2)
    private LinearLayout ll_save2;
    @ViewInject(id = R.id.btn_save2)
    private Button btn_save2;

    @ViewInject(id = R.id.et_bei_zhu)
    private EditText et_bei_zhu;
    /**
     * Id of the chosen project, kept beside tv_project. It is set from the detail's project_list
     * or from the project picker, and it is read by chooseCommision and editSave. It stays null if
     * neither has set it.
     */
    private String project_id;
    @ViewInject(id = R.id.et_user_name)
    private EditText et_user_name;
    @ViewInject(id=R.id.et_phone) private EditText et_phone;
    @ViewInject(id = R.id.iv_arrow_up)
    private ImageView iv_arrow_up;

    @ViewInject(id = R.id.iv_arrow_right4)
    private ImageView iv_arrow_right4;
    /**
     * Its visibility alone decides whether tapping rl_project opens the project picker.
     */
    @ViewInject(id = R.id.iv_arrow_right8)
    private ImageView iv_arrow_right8;

    /**
     * Current user from the app data. Its config lists feed the type, house, price and acreage
     * pickers, and its city is the fallback in chooseProject.
     */
    private User user;
    /**
     * Stays null until a detail or phone lookup succeeds; editSave does nothing while it is null.
     */
    private Customer mCustomer;
    /**
     * 1 when the phone lookup found a record, 0 when it did not. It keeps the int default 0 if the
     * lookup never ran or never succeeded, and it is sent on save as "is_exist".
     */
    private int is_exist;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_customer);
    }

    @Override
    protected void initData() {
        // Read once here; later picker taps assume user and its config lists are non-null.
        user = App.getInstance().appData.user;
        Intent intent = getIntent();
        String customer_id = intent.getStringExtra("customer_id");
        // The extra is passed through unchecked, so a missing id is sent as whatever
        // getStringExtra returned.
        getCustomerDetail(customer_id);
    }

    @Override
    protected void initEvent() {
        iv_back.setOnClickListener(this);
        btn_save2.setOnClickListener(this);

        rl_yixiang.setOnClickListener(this);
        rl_type.setOnClickListener(this);
        rl_house.setOnClickListener(this);
        rl_price.setOnClickListener(this);
        rl_acreage.setOnClickListener(this);
        rl_project.setOnClickListener(this);
        rl_city.setOnClickListener(this);
        rl_attention.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_commision.setOnClickListener(this);
    }

    @Override
    public void onThemeSwitch(int index) {
    }
    /** 客户详情*/
    private void getCustomerDetail(String customer_id) {
        // Sends the session token plus the customer id.
        AjaxParams params = HttpParamsBuilder.begin().addToken().add("customer_id", customer_id).end();

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extraData) {
                LogUtil.i(TAG,"客户详情结果:resp = "+resp);

                // Gson maps the customer_info object onto Customer. The same object is then read
                // again as a JSONObject for the form fields.
                mCustomer = new Gson().fromJson(resp.optString("customer_info"), Customer.class);

                JSONObject jsonObject = resp.optJSONObject("customer_info");
                // The record's key is "id", so it is copied into customer_id here. editSave later
                // sends it back as "id".
                mCustomer.setCustomer_id(jsonObject.optString("id"));//设置customer对象的customer_id的属性
                et_user_name.setText(jsonObject.optString("customer_name"));
                //设置电话并按号码查询客户,电话框不可编辑
                String tel = jsonObject.optString("tel");
                // The phone box is filled and then disabled, so the tel sent on save is always
                // this loaded number. The phone lookup starts here, from inside the detail
                // callback.
                et_phone.setText(tel);
                getCustomerInfo(tel);
                et_phone.setEnabled(false);
                // Empty fields show the placeholder "不限" (or "请选择" for the zone). choice() turns
                // these back into "" on save, and the zone and commission rows check for them
                // before opening.
                if(StringUtil.isEmpty(jsonObject.optString("area"))){
                    tv_city.setText("不限");
                }else{
                    tv_city.setText(jsonObject.optString("area"));
                }
                if(StringUtil.isEmpty(jsonObject.optString("intention_area"))){
                    tv_attention.setText("请选择");
                }else{
                    tv_attention.setText(jsonObject.optString("intention_area"));
                }
                JSONArray array = jsonObject.optJSONArray("project_list");
                // Each pass overwrites both tv_project and project_id, so the last entry wins.
                // With no array, tv_project keeps its layout text and project_id stays unchanged.
                for(int i =0; array != null && i<array.length(); i++){
                    JSONObject object = array.optJSONObject(i);
                    tv_project.setText(object.optString("project_name"));//楼盘
                    project_id = object.optString("project_id");
                }
                if(StringUtil.isEmpty(jsonObject.optString("property_type"))){
                    tv_type.setText("不限");
                }else{
                    tv_type.setText(jsonObject.optString("property_type"));
                }
                if(StringUtil.isEmpty(jsonObject.optString("house_natrue"))){
                    tv_house.setText("不限");
                }else{
                    tv_house.setText(jsonObject.optString("house_natrue"));
                }
                // Both bounds are needed to show a range. For example, begin 8000 and end 12000
                // display as "8000-12000元/㎡", a format editSave splits back apart.
                if(StringUtil.isEmpty(jsonObject.optString("absorb_price_begin")) || StringUtil.isEmpty(jsonObject.optString("absorb_price_end"))){
                    tv_price.setText("不限");
                }else{
                    tv_price.setText(jsonObject.optString("absorb_price_begin")+"-"+jsonObject.optString("absorb_price_end")+"元/㎡");
                }
                if(StringUtil.isEmpty(jsonObject.optString("widespread"))){
                    tv_acreage.setText("不限");
                }else{
                    tv_acreage.setText(jsonObject.optString("widespread"));
                }
                // An empty sex defaults to "先生". A server value such as "男" is shown as is and
                // later sent unchanged, because editSave maps only "先生" and "女士".
                if(StringUtil.isEmpty(jsonObject.optString("sex"))){
                    tv_sex.setText("先生");
                }else{
                    tv_sex.setText(jsonObject.optString("sex"));
                }
                if(StringUtil.isEmpty(jsonObject.optString("remark"))){
                    et_bei_zhu.setText("");
                }else{
                    et_bei_zhu.setText(jsonObject.optString("remark"));
                }

            }
        }).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/customer/customerDetail",params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            // Request code 10 is matched in onActivityResult, which takes the "city" extra from
            // the result.
            case R.id.rl_city:
                Intent intent1 = new Intent();
                intent1.setClass(EditCustomerActivity.this, CustomSwitchAreaAct.class);
                startActivityForResult(intent1, 10);
                break;
            case R.id.rl_attention:
                // A zone can only be picked once a real city is shown. The city text is passed to
                // the zone screen, and the result comes back under request code 20.
                if(tv_city.getText().toString().equals("不限")){
                    Toast.makeText(this,"请先选择城市",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent2 = new Intent();
                    intent2.setClass(EditCustomerActivity.this, CustomSwitchZoneAct.class);
                    intent2.putExtra("city",tv_city.getText().toString());
                    startActivityForResult(intent2, 20);
                }
                break;
            case R.id.rl_project:
                // When the arrow is not visible, the tap does nothing.
                if(iv_arrow_right8.getVisibility() == View.VISIBLE){
                    chooseProject();
                }
                break;
            case R.id.rl_commision:
                // The commission list is fetched per project, so a project must be chosen first.
                // Because city and zone changes reset tv_project to "请选择", they also force a new
                // project choice here.
                if(tv_project.getText().toString().equals("请选择")){
                    Toast.makeText(this,"请先选择意向楼盘",Toast.LENGTH_SHORT).show();
                }else {
                    chooseCommision();
                }
                break;
            case R.id.rl_yixiang:
                // Fixed options. The dialog reports an index into this same list, so list order
                // equals display order.
                final ArrayList<String> list = new ArrayList<>();
                list.add("高");
                list.add("中");
                list.add("弱");
                list.add("暂无");
                AddCustomerDialog addCustomerDialog = new AddCustomerDialog(this, new AddCustomerDialog.OnSelectListener() {
                    @Override
                    public void OnSelect(int select) {
                        tv_yixiang.setText(list.get(select));
                    }
                }, list);
                addCustomerDialog.show();
                addCustomerDialog.setCanceledOnTouchOutside(true);
                break;
            case R.id.rl_type:
                // Only the config entry names are shown. The selected name, not an id, goes into
                // tv_type and is later sent as property_type.
                List<ConfigEntity> property_type = user.getProperty_type();
                final ArrayList<String> list_type = new ArrayList<>();
                for(int i =0; i<property_type.size();i++){
                    list_type.add(property_type.get(i).getName());
                }
                AddCustomerDialog type_Dialog = new AddCustomerDialog(this, new AddCustomerDialog.OnSelectListener() {
                    @Override
                    public void OnSelect(int select) {
                        tv_type.setText(list_type.get(select));
                    }
                }, list_type);
                type_Dialog.show();
                type_Dialog.setCanceledOnTouchOutside(true);
                break;
            case R.id.rl_house:
                // Same pattern as the type picker, using the user's house_type list; the result is
                // sent as house_natrue.
                List<ConfigEntity> house_type = user.getHouse_type();
                final ArrayList<String> list_house = new ArrayList<>();
                for(int i =0; i<house_type.size();i++){
                    list_house.add(house_type.get(i).getName());
                }
                AddCustomerDialog house_Dialog = new AddCustomerDialog(this, new AddCustomerDialog.OnSelectListener() {
                    @Override
                    public void OnSelect(int select) {
                        tv_house.setText(list_house.get(select));
                    }
                }, list_house);
                house_Dialog.show();
                house_Dialog.setCanceledOnTouchOutside(true);
                break;
            case R.id.rl_price:
                // The selected price name is written into tv_price. On save it is split on "-", so
                // it is read as a range only if it contains a dash.
                List<ConfigEntity> price_type = user.getProject_price();
                final ArrayList<String> list_price = new ArrayList<>();
                for(int i =0; i<price_type.size();i++){
                    list_price.add(price_type.get(i).getName());
                }
                AddCustomerDialog price_Dialog = new AddCustomerDialog(this, new AddCustomerDialog.OnSelectListener() {
                    @Override
                    public void OnSelect(int select) {
                        tv_price.setText(list_price.get(select));
                    }
                }, list_price);
                price_Dialog.show();
                price_Dialog.setCanceledOnTouchOutside(true);
                break;
            case R.id.rl_acreage:
                // Same pattern, using the user's widespread list; the chosen name is sent as
                // widespread.
                List<ConfigEntity> acreage_type = user.getWidespread();
                final ArrayList<String> list_acreage = new ArrayList<>();
                for(int i =0; i<acreage_type.size();i++){
                    list_acreage.add(acreage_type.get(i).getName());
                }
                AddCustomerDialog acreage_Dialog = new AddCustomerDialog(this, new AddCustomerDialog.OnSelectListener() {
                    @Override
                    public void OnSelect(int select) {
                        tv_acreage.setText(list_acreage.get(select));
                    }
                }, list_acreage);
                acreage_Dialog.show();
                acreage_Dialog.setCanceledOnTouchOutside(true);
                break;
            case R.id.rl_sex:
                // Display labels only; editSave maps them to "男" and "女" before sending.
                final ArrayList<String> sex = new ArrayList<>();
                sex.add("先生");
                sex.add("女士");
                AddCustomerDialog sex_Dialog = new AddCustomerDialog(this, new AddCustomerDialog.OnSelectListener() {
                    @Override
                    public void OnSelect(int select) {
                        tv_sex.setText(sex.get(select));
                    }
                }, sex);
                sex_Dialog.show();
                sex_Dialog.setCanceledOnTouchOutside(true);
                break;
            case R.id.btn_save2:
                editSave();
                break;
        }
    }
    /** 佣金方案*/
    private void chooseCommision() {
        // Uses the current project_id, which is either from the loaded detail or the last project
        // picker choice.
        AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken()
                .add("project_id",project_id).end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extraData) {
                LogUtil.i(TAG,"佣金方案 resp = "+resp.toString());
                final ArrayList<String> commisionList = new ArrayList<>();
                // Only the first after_commision entry is used. Every befor_commision entry adds
                // one item, so the list reads as one "后佣:" item followed by the "分阶段支付:" items in
                // server order.
                JSONArray array = resp.optJSONArray("after_commision");
                try {
                    if(array != null && array.length() > 0){
                        // array.get and the cast can throw. The catch below keeps whatever was
                        // added before the failure, and the dialog is still shown with that
                        // partial list, or with an empty list if both arrays are absent.
                        JSONObject afterObj = (JSONObject) array.get(0);
                        String aft_money = afterObj.optString("after_money");
                        commisionList.add("后佣:"+aft_money);
                    }

                    JSONArray beforeArray = resp.optJSONArray("befor_commision");
                    for(int i=0; beforeArray != null && i<beforeArray.length();i++){
                        JSONObject beforeObj = (JSONObject) beforeArray.get(i);
                        String befo_money = beforeObj.optString("befor_money");
                        commisionList.add("分阶段支付:"+befo_money);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AddCustomerDialog commision_Dialog = new AddCustomerDialog(EditCustomerActivity.this, new AddCustomerDialog.OnSelectListener() {
                    @Override
                    public void OnSelect(int select) {
                        // The full label, prefix included, becomes tv_commision's text and is sent
                        // as commision_scheme on save.
                        tv_commision.setText(commisionList.get(select));
                    }
                }, commisionList);
                commision_Dialog.show();
                commision_Dialog.setCanceledOnTouchOutside(true);

            }
        }).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/project/getCommisionSchemeByOne", ajaxParams);
    }
    //选择楼盘
    private void chooseProject() {
        String intention_area;
        String city;
        String house_type;
        String widespread;
        String property_type;

        // Builds the search filters from the form. Placeholder texts become "", and an unset city
        // falls back to the logged-in user's city, so the search is always scoped to a city.
        if(ViewHelper.getTextViewContent(tv_attention).equals("请选择")){
            intention_area = "";
        }else{
            intention_area = ViewHelper.getTextViewContent(tv_attention);
        }
        if(ViewHelper.getTextViewContent(tv_city).equals("不限")){
            city = App.getInstance().appData.user.getCity();
        }else{
            city = ViewHelper.getTextViewContent(tv_city);
        }
        if(ViewHelper.getTextViewContent(tv_house).equals("不限")){
            house_type = "";
        }else{
            house_type = ViewHelper.getTextViewContent(tv_house);
        }
        if(ViewHelper.getTextViewContent(tv_acreage).equals("不限")){
            widespread = "";
        }else{
            widespread = ViewHelper.getTextViewContent(tv_acreage);
        }
        if(ViewHelper.getTextViewContent(tv_type).equals("不限")){
            property_type = "";
        }else{
            property_type = ViewHelper.getTextViewContent(tv_type);
        }

        // Asks only for the first page: start 0 and Constant.LIST_COUNT items. Projects beyond
        // that page cannot be chosen here.
        AjaxParams ajaxParams = HttpParamsBuilder.begin()
                .add("start",0)
                .add("count",Constant.LIST_COUNT)
                .add("intention_area",intention_area)
                .add("city",city)
                .add("house_type",house_type)
                .add("widespread",widespread)
                .add("property_type",property_type)
                .end();

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extraData) {

                // A TypeToken is needed so Gson builds a List of CustomerProject rather than
                // untyped maps.
                Type listType = new TypeToken<List<CustomerProject>>() {}.getType();
                final List<CustomerProject> list = new Gson().fromJson(resp.optString("project_list"),listType);
                // An empty or missing project_list gives a toast and leaves the project fields
                // untouched.
                if(list ==null || list.isEmpty()){
                    Toast.makeText(EditCustomerActivity.this,"没有搜索到楼盘数据",Toast.LENGTH_SHORT).show();
                }else {
                    ArrayList<String> projectList = new ArrayList<>();
                    for(CustomerProject cp :list){
                        projectList.add(cp.getProject_name());
                    }
                    AddCustomerDialog project_Dialog = new AddCustomerDialog(EditCustomerActivity.this, new AddCustomerDialog.OnSelectListener() {
                        @Override
                        public void OnSelect(int select) {
                            // The name and the id are set together from the same list entry, so
                            // tv_project and project_id stay in step.
                            tv_project.setText(list.get(select).getProject_name());
                            project_id = list.get(select).getProject_id();
                        }
                    }, projectList);
                    project_Dialog.show();
                    project_Dialog.setCanceledOnTouchOutside(true);
                }
            }
        }).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/project/searchPreparationProject", ajaxParams);
    }

    /**
     * Gson target for project_list entries; its field names must match the JSON keys project_id
     * and project_name.
     */
    class CustomerProject{    //项目
        private String project_id;
        private String project_name;
        public String getProject_id() {
            return project_id;
        }
        public void setProject_id(String project_id) {
            this.project_id = project_id;
        }
        public String getProject_name() {
            return project_name;
        }
        public void setProject_name(String project_name) {
            this.project_name = project_name;
        }

    }
    /** 编辑保存*/
    private void editSave() {
        // Guards against saving before any customer data has loaded.
        if (mCustomer == null) {//客户详情未加载
            return;
        }
        // Maps the display labels back to the values sent to the server; any other text is sent
        // unchanged.
        String sex = tv_sex.getText().toString().trim();
        if (sex.equals("先生")) {
            sex ="男";
        }
        if (sex.equals("女士")) {
            sex ="女";
        }
        // Unset rows go through choice() and are sent as "". The project's display name goes out
        // as latest_project_name next to project_id. The commission is sent with its display
        // prefix.
        AjaxParams params = HttpParamsBuilder.begin().addToken()
                .add("id", mCustomer.getCustomer_id())
                .add("tel", et_phone.getText().toString().trim())
                .add("customer_name", et_user_name.getText().toString().trim())
                .add("project_id", project_id)
                .add("property_type",choice(tv_type))
                .add("house_natrue", choice(tv_house))
                .add("widespread", choice(tv_acreage))
                .add("latest_project_name", choice(tv_project))
                .add("area", choice(tv_city))
                .add("intention_area", choice(tv_attention))
                .add("commision_scheme", choice(tv_commision))
                .add("sex", sex)
                .add("remark", ViewHelper.getTextViewContent(et_bei_zhu))
                .end();

        // The unit suffix is stripped and the rest is split on "-". For example, "8000-12000元/㎡"
        // gives begin 8000 and end 12000. A value with no dash gives begin equal to the whole text
        // and end "-". An unset price sends neither key.
        String perPrice = choice(tv_price).replace("元/㎡", "");
        if(StringUtil.isNotEmpty(perPrice)){
            String[] arr = perPrice.split("-");
            params.put("absorb_price_begin",arr[0]);
            if(arr.length >=2){
                params.put("absorb_price_end",arr[1]);
            }else{
                params.put("absorb_price_end","-");
            }
        }
        // Whatever the phone lookup last set; it is 0 if the lookup was skipped because the number
        // failed the mobile check.
        params.put("is_exist",String.valueOf(is_exist));
        // Marked non-cancelable, and the screen closes only on business success.
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extraData) {
                LogUtil.i(TAG, "编辑客户,resp = " + resp.toString());
                ToastUtil.show(EditCustomerActivity.this, "编辑客户成功");
                finish();
            }
        }).canCancel(false).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/customer/editCustomer", params);
    }

    /** 未选择（"不限"、"请选择"）的项不提交 */
    private String choice(TextView tv) {
        String s = ViewHelper.getTextViewContent(tv);
        // Both placeholder texts map to "", so a row the user never set is sent as empty rather
        // than as placeholder text.
        return s.equals("不限") || s.equals("请选择") ? "" : s;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and empty extras leave the form unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {//选择城市
                String city = data.getStringExtra("city");
                if (StringUtil.isNotEmpty(city)) {
                    tv_city.setText(city);
                    // A new city clears the zone, project and commission that depended on the old
                    // city. project_id itself is not cleared.
                    tv_attention.setText("请选择");
                    tv_project.setText("请选择");
                    tv_commision.setText("请选择");
                }
            } else if (requestCode == 20) {//选择意向板块
                String zone = data.getStringExtra("zone");
                if (StringUtil.isNotEmpty(zone)) {
                    // A new zone likewise clears project and commission, but keeps the city.
                    tv_attention.setText(zone);
                    tv_project.setText("请选择");
                    tv_commision.setText("请选择");
                }

            }
        }
    }
    /** 按手机号查看客户信息*/
    private void getCustomerInfo(String phone){
        // An invalid number returns at once, so is_exist and mCustomer keep their earlier values.
        if(!ViewHelper.isMobileNO(phone)){
            LogUtil.i(TAG,"手机号码格式不正确");
            return;
        }
        AjaxParams params = HttpParamsBuilder.begin().addToken().add("tel", phone).end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extraData) {
                String info = resp.optString("customer_info");
                LogUtil.i(TAG,info);
                // A non-empty customer_info replaces mCustomer with the parsed record and marks
                // is_exist 1. An empty one only sets is_exist to 0.
                if(StringUtil.isNotEmpty(info)){
                    mCustomer = new Gson().fromJson(info, Customer.class);
                    is_exist = 1;
                }else{
                    LogUtil.i(TAG,"客户不存在");
                    is_exist = 0;
                }
            }
        }).canCancel(false).setDialogMsg("加载客户信息").sendRequest("http://203.0.113.10:8080/fangduoduo/rest/customer/getCustomerByTel", params);
    }

}
