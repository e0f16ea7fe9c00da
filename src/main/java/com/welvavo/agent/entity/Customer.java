/*
 * Carries one customer's profile and purchase preferences as mostly String fields, alongside the
 * latest linked project and filing state. setCustomer_name also derives the pinyin field from the
 * name, so the two stay in step unless setPinyin is called afterwards. The append methods turn
 * stored values into display text on a caller-supplied StringBuffer. Each one ends its piece with
 * a space, so several can be chained into one line. The three set...State methods mark a
 * ConfigEntity selected when its id is one of the comma-separated items of the matching field.
 * toString prints every instance field.
 */
package com.welvavo.agent.entity;

import android.text.TextUtils;

import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.util.PinYinUtil;
import com.welvavo.agent.util.StringUtil;

import java.io.Serializable;
import java.util.Arrays;

public class Customer implements Serializable {
    private static final long serialVersionUID = -1553860962104431755L;

    /**
     * Filled by setCustomer_name from the name through PinYinUtil. A direct setPinyin call
     * overrides it only until the name is set again.
     */
    private String pinyin;

    private String is_overdue;

    private String customer_preparation_id;

    //客户自定义备注
    private String remark;

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getIs_overdue() {
        return is_overdue;
    }

    public void setIs_overdue(String is_overdue) {
        this.is_overdue = is_overdue;
    }

    public String getCustomer_preparation_id() {
        return customer_preparation_id;
    }

    public void setCustomer_preparation_id(String customer_preparation_id) {
        this.customer_preparation_id = customer_preparation_id;
    }

    //报备次数
    private String preparation_count;

    //是否已经报备
    private boolean quick_preparation;

    public String getPreparation_count() {
        return preparation_count;
    }

    public void setPreparation_count(String preparation_count) {
        this.preparation_count = preparation_count;
    }

    /**
     * Primitive, so it reads false until set, whatever the server sent or omitted.
     */
    public boolean isQuick_preparation() {
        return quick_preparation;
    }

    public void setQuick_preparation(boolean quick_preparation) {
        this.quick_preparation = quick_preparation;
    }

    //客户最新关联的项目名称
    private String latest_project_name;

    public String getLatest_project_name() {
        return latest_project_name;
    }

    public void setLatest_project_name(String latest_project_name) {
        this.latest_project_name = latest_project_name;
    }

    //客户信息更新时间
    private String update_time;

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    //客户所关联的项目阶段
    private String latest_project_phase;

    public String getLatest_project_phase() {
        return latest_project_phase;
    }

    public void setLatest_project_phase(String latest_project_phase) {
        this.latest_project_phase = latest_project_phase;
    }

    /**
     * Comma-separated items. appendIntentionArea prints them and setIntentionAreaState matches
     * them against ids. This is a separate field from area.
     */
    private String intention_area;

    public String getIntention_area() {
        return intention_area;
    }

    public void setIntention_area(String intention_area) {
        this.intention_area = intention_area;
    }

    private String widespread;

    public String getWidespread() {
        return widespread;
    }


    public void setWidespread(String widespread) {
        this.widespread = widespread;
    }

    private String property_type;

    public String getProperty_type() {
        return property_type;
    }

    public void setProperty_type(String property_type) {
        this.property_type = property_type;
    }

	
	
    /*
	 * 客户信息参数
	 */
    //客户ID
    private String customer_id;

    //客户姓名
    private String customer_name;

    //手机号码
    private String tel;

    //性别
    private String sex;

    //婚姻状况
    private String marriag;

    //工作单位
    private String work_company;

    //职业
    private String trade;

    //籍贯
    private String domicile;

    //现有家庭规模 -- 拥有房子多少套
    private int own_home_num;

    //居住人数
    private int live_people_num;

    //房屋性质
    private String house_natrue;

    //周边
    private String peripheral_config;

    //购房目的
    private String purpose_home_purchase;

    //意向面积
    private String area;

    //意向总价  最小
    private String absorb_total_price_begin;

    //意向总价 最大
    private String absorb_total_price_end;

    //意向单价 最小
    private String absorb_price_begin;

    //意向单价 最大
    private String absorb_price_end;

    /*
     * get 和 set 方法
     */
    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
        // Runs on every name change, so the pinyin never lags behind the name. Code that sets the
        // name and then calls setPinyin keeps its own value. The reverse order loses it.
        this.setPinyin(PinYinUtil.getPinyin(customer_name));
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMarriag() {
        return marriag;
    }

    public void setMarriag(String marriag) {
        this.marriag = marriag;
    }

    public String getWork_company() {
        return work_company;
    }

    public void setWork_company(String work_company) {
        this.work_company = work_company;
    }

    public String getTrade() {
        return trade;
    }

    public void setTrade(String trade) {
        this.trade = trade;
    }

    public String getDomicile() {
        return domicile;
    }

    public void setDomicile(String domicile) {
        this.domicile = domicile;
    }

    public int getOwn_home_num() {
        // Primitive, so an unset count reads 0, the same as a real zero.
        return own_home_num;
    }

    public void setOwn_home_num(int own_home_num) {
        this.own_home_num = own_home_num;
    }

    public int getLive_people_num() {
        return live_people_num;
    }

    public void setLive_people_num(int live_people_num) {
        this.live_people_num = live_people_num;
    }

    public String getHouse_natrue() {
        return house_natrue;
    }

    public void setHouse_natrue(String house_natrue) {
        this.house_natrue = house_natrue;
    }

    public String getPeripheral_config() {
        return peripheral_config;
    }

    public void setPeripheral_config(String peripheral_config) {
        this.peripheral_config = peripheral_config;
    }

    public String getPurpose_home_purchase() {
        return purpose_home_purchase;
    }

    public void setPurpose_home_purchase(String purpose_home_purchase) {
        this.purpose_home_purchase = purpose_home_purchase;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAbsorb_total_price_begin() {
        return absorb_total_price_begin;
    }

    public void setAbsorb_total_price_begin(String absorb_total_price_begin) {
        this.absorb_total_price_begin = absorb_total_price_begin;
    }

    public String getAbsorb_total_price_end() {
        return absorb_total_price_end;
    }

    public void setAbsorb_total_price_end(String absorb_total_price_end) {
        this.absorb_total_price_end = absorb_total_price_end;
    }

    public String getAbsorb_price_begin() {
        return absorb_price_begin;
    }

    public void setAbsorb_price_begin(String absorb_price_begin) {
        this.absorb_price_begin = absorb_price_begin;
    }

    public String getAbsorb_price_end() {
        return absorb_price_end;
    }

    public void setAbsorb_price_end(String absorb_price_end) {
        this.absorb_price_end = absorb_price_end;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void appendTotalPrice(StringBuffer stringBuffer) {
        // Appends nothing unless both bounds are non-empty. A lower bound alone is not shown, even
        // if the upper bound is "0".
        if (!StringUtil.isEmpty(absorb_total_price_begin) && !StringUtil.isEmpty(absorb_total_price_end)) {
            // 最大总价为 "0" 表示不设上限
            if (TextUtils.equals(this.absorb_total_price_end, "0")) {
                // With begin "100" and end "0", this appends the price_prefix string followed by
                // "100万以上 ".
                stringBuffer.append(App.getInstance().getString(R.string.price_prefix));
                stringBuffer.append(this.absorb_total_price_begin).append("万以上");
                stringBuffer.append(" ");
            } else {
                // With begin "100" and end "200", this appends the price_prefix string followed by
                // "100-200万 ".
                stringBuffer.append(App.getInstance().getString(R.string.price_prefix));
                stringBuffer.append(this.absorb_total_price_begin).append("-");
                stringBuffer.append(this.absorb_total_price_end).append("万");
                stringBuffer.append(" ");
            }
        }
    }

    public void appendUnitPrice(StringBuffer stringBuffer) {
        // Unlike the total price, there is no "0" case and no unit. Begin "8000" and end "12000"
        // append the price_prefix string followed by "8000-12000 ". An end of "0" prints as
        // "8000-0".
        if (!StringUtil.isEmpty(absorb_price_begin) && !StringUtil.isEmpty(absorb_price_end)) {
            stringBuffer.append(App.getInstance().getString(R.string.price_prefix));
            stringBuffer.append(this.absorb_price_begin).append("-");
            stringBuffer.append(this.absorb_price_end);
            stringBuffer.append(" ");

        }
    }

    public String getUnitPrice() {
        if (!StringUtil.isEmpty(absorb_price_begin) && !StringUtil.isEmpty(absorb_price_end)) {
            // Same range as appendUnitPrice but without the prefix or trailing space, for example
            // "8000-12000". Returns null when either bound is empty.
            return absorb_price_begin + "-" + absorb_price_end;
        }
        return null;
    }

    public void appendIntentionArea(StringBuffer stringBuffer) {
        if (!StringUtil.isEmpty(intention_area)) {
            // Items are appended as stored, each followed by a space, so "a,b" becomes "a b ".
            // split drops trailing empty items, so "a,b," gives the same result, while "a,,b"
            // gives "a  b " with a double space.
            String[] split = this.intention_area.split(",");
            for (String ia : split) {
                stringBuffer.append(ia).append(" ");
            }
        }
    }

    public void appendHouseNatrue(StringBuffer stringBuffer) {
        if (!StringUtil.isEmpty(house_natrue)) {
            // Same splitting and spacing as appendIntentionArea.
            String[] split = house_natrue.split(",");
            for (String ia : split) {
                stringBuffer.append(ia).append(" ");
            }
        }
    }

    public void appendPeripheralConfig(StringBuffer stringBuffer) {
        if (!StringUtil.isEmpty(peripheral_config)) {
            // Same splitting and spacing as appendIntentionArea.
            String[] split = peripheral_config.split(",");
            for (String ia : split) {
                stringBuffer.append(ia).append(" ");
            }
        }
    }

    /**
     * An empty list always clears the selection. Otherwise selection is a match against the
     * comma-separated items, so stored "10,12" does not select id "1".
     */
    public void setIntentionAreaState(ConfigEntity ce) {
        if (StringUtil.isEmpty(intention_area)) {
            ce.setSelect(false);
        } else {
            // Items are not trimmed, so stored "10, 12" holds " 12" and does not select id "12".
            ce.setSelect(Arrays.asList(intention_area.split(",")).contains(ce.getId()));
        }
    }

    /**
     * Same empty-list and item rules as setIntentionAreaState.
     */
    public void setHouseNatrueState(ConfigEntity ce) {
        if (StringUtil.isEmpty(house_natrue)) {
            ce.setSelect(false);
        } else {
            ce.setSelect(Arrays.asList(house_natrue.split(",")).contains(ce.getId()));
        }
    }

    /**
     * Same empty-list and item rules as setIntentionAreaState.
     */
    public void setPeripheralConfigState(ConfigEntity ce) {
        if (StringUtil.isEmpty(peripheral_config)) {
            ce.setSelect(false);
        } else {
            ce.setSelect(Arrays.asList(peripheral_config.split(",")).contains(ce.getId()));
        }
    }

    @Override
    public String toString() {
        // Every instance field is printed. String fields are wrapped in single quotes, so a null
        // field shows as 'null'.
        return "Customer{" +
                "customer_id='" + customer_id + '\'' +
                ", customer_name='" + customer_name + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", tel='" + tel + '\'' +
                ", sex='" + sex + '\'' +
                ", marriag='" + marriag + '\'' +
                ", work_company='" + work_company + '\'' +
                ", trade='" + trade + '\'' +
                ", domicile='" + domicile + '\'' +
                ", own_home_num=" + own_home_num +
                ", live_people_num=" + live_people_num +
                ", house_natrue='" + house_natrue + '\'' +
                ", peripheral_config='" + peripheral_config + '\'' +
                ", purpose_home_purchase='" + purpose_home_purchase + '\'' +
                ", area='" + area + '\'' +
                ", absorb_total_price_begin='" + absorb_total_price_begin + '\'' +
                ", absorb_total_price_end='" + absorb_total_price_end + '\'' +
                ", absorb_price_begin='" + absorb_price_begin + '\'' +
                ", absorb_price_end='" + absorb_price_end + '\'' +
                ", remark='" + remark + '\'' +
                ", latest_project_name='" + latest_project_name + '\'' +
                ", update_time='" + update_time + '\'' +
                ", latest_project_phase='" + latest_project_phase + '\'' +
                ", intention_area='" + intention_area + '\'' +
                ", widespread='" + widespread + '\'' +
                ", property_type='" + property_type + '\'' +
                ", quick_preparation=" + quick_preparation +
                ", preparation_count='" + preparation_count + '\'' +
                ", customer_preparation_id='" + customer_preparation_id + '\'' +
                ", is_overdue='" + is_overdue + '\'' +
                '}';
    }
}
