/*
 * Shows a project's commission breakdown from data passed in the launching Intent: a serialized
 * list of Commission entries and a developer-rules string. initData inflates one detail row per
 * commission into a vertical container, adds a divider between rows, then fills the
 * developer-rules text. The back button closes the screen.
 */
package com.welvavo.agent.ui.project;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.entity.Commission;
import com.welvavo.agent.widget.ThemeTextView;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class ProjectCommissionAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.id_commission_layout)
    private LinearLayout id_commission_layout ;
    private ArrayList<Commission> commission_list ;
    @ViewInject(id = R.id.id_developer)
    private TextView id_developer ;
    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back ;
    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title ;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_project_commission);
    }

    @Override
    protected void initData() {
        top_title.setText(R.string.project_commission);
        // The loop below calls size() on this list, so the launching Intent must supply the
        // "commission_list" extra as an ArrayList of Commission.
        commission_list = (ArrayList<Commission>) getIntent().getSerializableExtra("commission_list") ;
        developers_rules = getIntent().getStringExtra("developers_rules");
        LayoutInflater inflater = LayoutInflater.from(this) ;
        View view = null ;
        TextView com_title ;
        TextView com_before ;
        TextView com_node ;
        View item_line ;
        for ( int i = 0 ; i < commission_list.size() ; i ++ ){
            // Inflated against the container with attachToRoot false, so it gets the container's
            // layout params but is added explicitly below.
            view = inflater.inflate(R.layout.item_commission_detail,id_commission_layout,false);
            com_title = (TextView) view.findViewById(R.id.com_title) ;
            com_before = (TextView) view.findViewById(R.id.com_before) ;
            com_node = (TextView) view.findViewById(R.id.com_node) ;
            item_line = view.findViewById(R.id.item_line) ;
            com_title.setText(commission_list.get(i).getName());
            // The before-commission value is shown with a per-unit suffix appended.
            com_before.setText( commission_list.get(i).getBefore_commission() + "元/套" ) ;
            com_node.setText(commission_list.get(i).getCommission_node());
            // Only the last row hides its divider. With three entries, rows 0 and 1 show it and
            // row 2 does not.
            item_line.setVisibility( (i == commission_list.size()-1) ? View.GONE : View.VISIBLE);
            id_commission_layout.addView(view);
        }
        id_developer.setText(developers_rules);
    }
    private String developers_rules ;
    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        // The back button is made visible here, not in the layout.
        btn_back.setVisibility(View.VISIBLE);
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
    public void onThemeSwitch(int theme) {

    }
}
