/*
 * Displays a read-only table of project parameters taken from a ProjectParameter passed as a
 * Serializable extra named projectParameter. initData fills every field in one pass, appending
 * unit text to the area, green-rate and fee values. The back button finishes the activity.
 */
package com.welvavo.agent.ui.project;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.entity.ProjectParameter;
import com.welvavo.agent.widget.ThemeTextView;

import net.tsz.afinal.annotation.view.ViewInject;

public class ProjectParameterAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;
    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    /**
     * Must be supplied by the launching Intent, because initData dereferences it without a null
     * check.
     */
    private ProjectParameter projectParameter;
    /** 开盘时间 */
    @ViewInject(id = R.id.project_open_time)
    private TextView project_open_time;
    /** 开发商 */
    @ViewInject(id = R.id.project_developers)
    private TextView project_developers;
    /** 物业公司 */
    @ViewInject(id = R.id.project_property)
    private TextView project_property;
    /** 物业类型 */
    @ViewInject(id = R.id.project_property_type)
    private TextView project_property_type;
    /** 建筑类型 */
    @ViewInject(id = R.id.project_build_type)
    private TextView project_build_type;
    /** 建筑面积 */
    @ViewInject(id = R.id.project_build_area)
    private TextView project_build_area;
    /** 装修状态 */
    @ViewInject(id = R.id.project_decorate)
    private TextView project_decorate;
    /** 楼栋总数 */
    @ViewInject(id = R.id.project_house_number)
    private TextView project_house_number;
    /** 车位数 */
    @ViewInject(id = R.id.project_parking_space_number)
    private TextView project_parking_space_number;
    /** 容积率 */
    @ViewInject(id = R.id.project_cubage_rate)
    private TextView project_cubage_rate;
    /** 绿化率 */
    @ViewInject(id = R.id.project_green_rate)
    private TextView project_green_rate;
    /** 物业费 */
    @ViewInject(id = R.id.project_utility_bills)
    private TextView project_utility_bills;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_project_parameter);
    }

    @Override
    protected void initData() {
        top_title.setText(R.string.project_parameter);
        // The cast assumes the extra was stored as a ProjectParameter; any other Serializable type
        // throws ClassCastException here.
        projectParameter = (ProjectParameter) getIntent().getSerializableExtra("projectParameter");
        project_open_time.setText(projectParameter.getOpen_time());
        project_developers.setText(projectParameter.getDevelopers());
        project_property.setText(projectParameter.getProperty());
        project_property_type.setText(projectParameter.getProperty_type());
        project_build_type.setText(projectParameter.getBuild_type());
        // Area, green rate and utility fee get their unit text appended by concatenation; the
        // other fields are shown exactly as returned.
        project_build_area.setText(projectParameter.getBuild_area()+"平方米");
        project_decorate.setText(projectParameter.getDecorate());
        // Concatenating with an empty string turns the value into a String, so setText takes the
        // CharSequence overload. A bare int would be read as a string resource id.
        project_house_number.setText(""+projectParameter.getHouse_number());
        project_parking_space_number.setText(""+projectParameter.getParking_space_number());
        project_cubage_rate.setText(projectParameter.getCubage_rate());
        project_green_rate.setText(projectParameter.getLandscaping_rate()+"%");
        project_utility_bills.setText(projectParameter.getUtility_bills()+"/平/月");
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
    }

    @Override
    public void onThemeSwitch(int skinIndex) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
