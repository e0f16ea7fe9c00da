/*
 * Shows one house type from a list passed in the Intent, picked by the index extra. The screen
 * displays that entry's name as both title and label, its description and its icon. Tapping the
 * icon opens ImageDialog over the icons of every entry in the list, starting at the same index.
 */
package com.welvavo.agent.ui.project;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.entity.House;
import com.welvavo.agent.widget.ImageDialog;
import com.welvavo.agent.widget.ThemeTextView;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class ProjectTypeAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;
    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.type_icon)
    private ImageView type_icon;
    @ViewInject(id = R.id.type_name)
    private TextView type_name;
    @ViewInject(id = R.id.type_desc)
    private TextView type_desc;
    /**
     * Serializable list from the Intent. It is also read by onClick to build the image gallery.
     */
    private List<House> house_list;
    private String name;
    private String desc;
    private String url;
    private int index;
    private DisplayImageOptions dio = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true).build();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_project_type);
    }

    @Override
    protected void initData() {
        house_list = (List<House>) getIntent().getSerializableExtra("house_list");
        // Defaults to 0, and the code assumes it lies within the list's bounds.
        index = getIntent().getIntExtra("index",0);
        // A null or empty list leaves every view at its layout default and skips the image load.
        if(house_list !=null && !house_list.isEmpty()){
            name = house_list.get(index).getName();
            top_title.setText(name);
            desc = house_list.get(index).getHouse_describe();
            url = "http://203.0.113.10:8080/fangduoduo"+house_list.get(index).getIcon();
            ImageLoader.getInstance().displayImage(url, type_icon,dio);
            type_name.setText(name);
            type_desc.setText(desc);
        }

    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
        type_icon.setOnClickListener(this);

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
            case R.id.type_icon:
                // Builds one icon URL per house in list order, so index points at the same icon
                // this screen shows.
                String[] newlist = new String[house_list.size()];
                for(int i = 0;i<house_list.size();i++){
                    newlist[i] = "http://203.0.113.10:8080/fangduoduo"+house_list.get(i).getIcon();
                }
                new ImageDialog(this,newlist,index).show();

                break;
        }
    }
}
