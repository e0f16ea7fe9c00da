/*
 * Shows one property project's detail in a three-page ViewPager, with three tab labels and three
 * underline views kept in step with the visible page. Tab clicks and page swipes both go through
 * clearColor and then highlight one tab, so only one tab is ever red. initData reads project_id
 * and index from the launching Intent, builds the fragments and starts two requests whose
 * responses fill the shared fields (tel, project_name, is_preparation, city, area, share_url,
 * is_attention). The bottom-bar click handlers read those fields later. The follow button toggles
 * is_attention through the server and reports the change back with setResult.
 */
package com.welvavo.agent.ui.new_activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseFragment;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.ui.RongIM.StartIM;
import com.welvavo.agent.ui.new_fragment.HouseAreaFragment;
import com.welvavo.agent.ui.new_fragment.HouseDetailFragment;
import com.welvavo.agent.ui.new_fragment.HouseTypeFragment;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.ShareUtils;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 楼盘详情
 * 
 * @ClassName: HouseDetailActivity 
 *
 */
public class HouseDetailActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
	@ViewInject(id=R.id.top_back_img)
	private ImageView top_back_img;
	@ViewInject(id=R.id.tv_wuhan)
	private TextView tv_wuhan;
	@ViewInject(id=R.id.tv_hu_xing)
	private TextView tv_hu_xing;
	@ViewInject(id=R.id.tv_detail)
	private TextView tv_detail;
	@ViewInject(id=R.id.view_1)
	private View view1;
	@ViewInject(id=R.id.view_2)
	private View view2;
	@ViewInject(id=R.id.view_3)
	private View view3;
	@ViewInject(id=R.id.vp)
	private ViewPager vp;
	/**
	 * 楼盘当前位置存储模块模块下面的标识
	 */
	private int index;
	@ViewInject(id=R.id.iv_share)
	private ImageView iv_share;
	@ViewInject(id=R.id.tv_collect)
	private  TextView tv_collect;
	@ViewInject(id=R.id.tv_contact_phone)
	private  TextView tv_contact_phone;
	@ViewInject(id=R.id.tv_recommend_customer)
	private  TextView tv_recommend_customer;
	@ViewInject(id=R.id.tv_consult)
	private TextView tv_consult;
	
	private final String TAG = HouseDetailActivity.class.getSimpleName();
    /**
     * project_id
     */
    private String project_id;
    /**
     * 1 means followed, anything else not followed; it is 0 until the getHouseArea response
     * arrives and is flipped only after attentionProject succeeds.
     */
    private int is_attention;
    private String project_name;
    private String is_preparation;
    private String city;
    private String area;
    private String tel;
    private String share_url;
	private ArrayList<BaseFragment> fragmentList;
	private HouseAreaFragment houseAreaFragment;
	private HouseTypeFragment houseTypeFragment;
	private HouseDetailFragment houseDetailFragment;
	private ViewPagerAdapter viewPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_detail);
		// Must run after setContentView and before initData, because every @ViewInject field is
		// null until the layout is inflated and injected.
		FinalActivity.initInjectedView(this);
		initData();
		initEvent();
	}

	protected void initData() {
        project_id = getIntent().getStringExtra("project_id");
		index = getIntent().getIntExtra("index",-1);
		fragmentList = new ArrayList<BaseFragment>();
		houseAreaFragment = new HouseAreaFragment();
		houseTypeFragment = new HouseTypeFragment();
		houseDetailFragment = new HouseDetailFragment();
		fragmentList.add(houseAreaFragment);
		fragmentList.add(houseTypeFragment);
		fragmentList.add(houseDetailFragment);
		viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentList);
		vp.setAdapter(viewPagerAdapter);
		// With three pages, a limit of 2 keeps all fragments alive, so switching tabs never
		// recreates a page.
		vp.setOffscreenPageLimit(2);
		// Both requests are asynchronous, so tel, project_name, is_preparation and the other
		// fields stay null until their responses arrive.
		getManagerInfo(project_id);
        getHouseArea(project_id);
    }

	protected void initEvent() {
		top_back_img.setOnClickListener(this);
		view1.setOnClickListener(this);
		view2.setOnClickListener(this);
		view3.setOnClickListener(this);
		tv_wuhan.setOnClickListener(this);
		tv_hu_xing.setOnClickListener(this);
		tv_detail.setOnClickListener(this);
		vp.setOnPageChangeListener(this);
		iv_share.setOnClickListener(this);
		tv_collect.setOnClickListener(this);
		tv_contact_phone.setOnClickListener(this);
		tv_recommend_customer.setOnClickListener(this);
		tv_consult.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_detail:
			clearColor();
			tv_detail.setTextColor(getResources().getColor(R.color.title_red));
			view3.setBackgroundColor(getResources().getColor(R.color.title_red));
			// Changing the page also fires onPageSelected, which repeats the same highlight, so
			// both paths agree.
			vp.setCurrentItem(2);
			break;
		case R.id.tv_collect:
			attentionProject();
			break;
		case R.id.tv_contact_phone:
			// tel is filled only by the manager response (or handleResult); until then the dial
			// action is skipped.
			if(tel != null){
				ViewHelper.toDialView(this, tel);
			}

			break;
		case R.id.tv_consult:
			StartIM.startIM(this);
			break;
		case R.id.tv_recommend_customer:
			// Reporting a customer is allowed only when the project response set is_preparation to
			// "1"; a null value (no response yet) falls to the toast.
			if ("1".equals(is_preparation)) {
				startActivity(new Intent(this, RecommendCustomerAct.class)
						.putExtra("project_name", project_name)
						.putExtra("project_id", project_id)
						.putExtra("city", city)
						.putExtra("area", area));

			} else {
				ToastUtil.show(this,"楼盘不可报备");
			}
			break;
		case R.id.top_back_img:
			// When launched with "formWhere" set to "CountSecondAct", the main screen is started
			// before finishing, so going back does not land on the previous screen; onKeyDown does
			// the same for the hardware back key.
			if(getIntent().getStringExtra("formWhere")!=null && "CountSecondAct".equals(getIntent().getStringExtra("formWhere"))){
				startActivity(new Intent(this, MainAct.class));
			}
			finish();
			break;
		case R.id.iv_share:
			ShareUtils shareUtils = new ShareUtils(this, null);
			shareUtils.setShareText(project_name);
			// The share link is the server-supplied share_url with the project id appended as a
			// query parameter.
			String url = share_url+"?project_id="+project_id;
			shareUtils.setShareUrl(url);
			shareUtils.showDialog();
			break;
		case R.id.tv_hu_xing:
			clearColor();
			tv_hu_xing.setTextColor(getResources().getColor(R.color.title_red));
			view2.setBackgroundColor(getResources().getColor(R.color.title_red));
			vp.setCurrentItem(1);
			break;
		case R.id.tv_wuhan:
			clearColor();
			tv_wuhan.setTextColor(getResources().getColor(R.color.title_red));
			view1.setBackgroundColor(getResources().getColor(R.color.title_red));
			vp.setCurrentItem(0);
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 清除颜色
	 * 
	 * @Title: clearColor 
	 * @return void
	 */
	private void clearColor() {
		tv_wuhan.setTextColor(getResources().getColor(R.color.black_text));
		tv_hu_xing.setTextColor(getResources().getColor(R.color.black_text));
		tv_detail.setTextColor(getResources().getColor(R.color.black_text));
		
		view1.setBackgroundColor(getResources().getColor(R.color.white));
		view2.setBackgroundColor(getResources().getColor(R.color.white));
		view3.setBackgroundColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// Resets all three tabs first, then highlights the one matching the new page, so swipes
		// and tab clicks leave the same state.
		clearColor();
		switch (position) {
		case 0:
			tv_wuhan.setTextColor(getResources().getColor(R.color.title_red));
			view1.setBackgroundColor(getResources().getColor(R.color.title_red));
			break;
		case 1:
			tv_hu_xing.setTextColor(getResources().getColor(R.color.title_red));
			view2.setBackgroundColor(getResources().getColor(R.color.title_red));
			break;
		case 2:
			tv_detail.setTextColor(getResources().getColor(R.color.title_red));
			view3.setBackgroundColor(getResources().getColor(R.color.title_red));
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	/**
	 * 获取驻场经理基本信息
	 */
	private void getManagerInfo(String project_id) {
		AjaxParams params = HttpParamsBuilder.begin()
				.addToken()
				.add("project_id", project_id)
				.end();
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				LogUtil.i(TAG, "驻场经理信息:resp = " +  resp);
				// Each entry overwrites tel, so when several managers are returned only the last
				// one's phone is kept; an empty array leaves tel unchanged.
				JSONArray array = resp.optJSONArray("resident_manager");
				for (int i = 0; i < array.length(); i++){
                    JSONObject jo = array.optJSONObject(i);
					tel = jo.optString("phone");
				}
			}
		}).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/project/getProjectManager", params);
	}
	
	/**
	 * 获取楼盘详情中的楼盘基本信息(针对三级楼盘详情页接口搭建)
	 */
	private void getHouseArea(String project_id) {
		AjaxParams params = HttpParamsBuilder.begin()
				.addToken()
				.add("project_id", project_id)
				.end();
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				LogUtil.i(TAG, "详情页基本数据 resp = " +  resp.toString());
				JSONArray array = resp.optJSONArray("result_list");
				// Every element overwrites the same fields, so with two items the second item's
				// name, city and flags win.
				for (int i = 0; i < array.length(); i++){
                    JSONObject object = array.optJSONObject(i);
                    project_name = object.optString("project_name");
					is_preparation = object.optString("is_preparation");
					is_attention = object.optInt("is_attention");
					city = object.optString("city");
					area = object.optString("project_tag");
					share_url = object.optString("share_project_url");
				}
				// Only the followed look is applied here; an unfollowed project keeps the label
				// and icon from the layout.
				if (is_attention == 1) {
					tv_collect.setText(R.string.project_is_collection);
					Drawable top = getResources().getDrawable(R.drawable.tab_collect_pre);
					// setCompoundDrawables draws a drawable only with bounds already set, so the
					// bounds are sized to the drawable's minimum size first.
					top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
					tv_collect.setCompoundDrawables(null,top,null,null);
				}
			}
		}).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/project/projectZoneSynopsis", params);
	}
	
	/**
	 * 关注或取消关注
	 */
	private void attentionProject(){
		// Requests the opposite of the current state: is_attention 0 sends type 1 (follow);
		// is_attention 1 sends type 0 (unfollow).
		int attentionType = 0;//1为关注，0为取消关注
		if (is_attention==0) {
			attentionType = 1;
		}
		AjaxParams ajaxParams = HttpParamsBuilder.begin()
				.addToken()
				.add("project_id", project_id)
				.add("type",  attentionType)
				.end();
		// A final copy is needed because the anonymous handler below captures it.
		final int type = attentionType;
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
            	// On unfollow, the result carries the stored index; on follow it carries -1. Local
            	// state and the button change only after the server reports success.
            	if (type==0) {
            		Intent i = new Intent();
            		i.putExtra("index", HouseDetailActivity.this.index);
            		HouseDetailActivity.this.setResult(RESULT_OK, i);
            		is_attention = 0;
            		tv_collect.setText(R.string.project_collection);
					Drawable top = getResources().getDrawable(R.drawable.tab_collect);
					top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
					tv_collect.setCompoundDrawables(null,top,null,null);
				} else {
					Intent intent = new Intent();
					intent.putExtra("index", -1);
					HouseDetailActivity.this.setResult(RESULT_OK, intent);
					is_attention = 1;
					tv_collect.setText(R.string.project_is_collection);
					Drawable top = getResources().getDrawable(R.drawable.tab_collect_pre);
					top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
					tv_collect.setCompoundDrawables(null,top,null,null);
				}
            }
        }).canCancel(false).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/project/attentionProject", ajaxParams);
	}
	
    /**
     * 获取楼盘详情接口
     */
    private void getProjectDetail(String project_id){
        // Reads the "project" object from the response; when it is absent, only a log line is
        // written and no field changes.
        AjaxParams params = HttpParamsBuilder
                .begin()
                .addToken()
                .add("project_id", project_id)
                .end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                LogUtil.d("楼盘详情","result = " + resp.toString());
                JSONObject json = resp.optJSONObject("project");
                if (json == null) {
                    LogUtil.i(TAG, "project detail data is null");
                } else {
                    handleResult(json);
                }
            }
        }).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/project/getProjectDetail", params);
    }

    /**
     * 处理返回数据
     * @param json
     */
    private void handleResult(JSONObject json) {
    	LogUtil.i("楼盘详情","result = " + json.toString());
    	// Overwrites tel with "link_tel" and project_name with the detail values, replacing
    	// whatever the earlier responses stored.
    	tel = json.optString("link_tel");
    	project_name = json.optString("project_name");
    }
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key gets the special handling; other keys go straight to the default
		// behaviour.
		if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
    	//楼盘推荐返回首页抢客
    	if(getIntent().getStringExtra("formWhere")!=null && "CountSecondAct".equals(getIntent().getStringExtra("formWhere"))){
    		startActivity(new Intent(this, MainAct.class));
    	}
	    finish();
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 
	 * 自定义适配器
	 * 
	 * @ClassName: ViewPagerAdapter 
	 * 
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Holds the prebuilt fragments; page position is the list index, so the list order sets
		 * the tab order 0, 1, 2.
		 */
		ArrayList<BaseFragment> fragments;
		FragmentManager fragmentManager;

		public ViewPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragment) {
			super(fm);
			this.fragmentManager = fm;
			this.fragments = fragment;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter asks for a position only when no fragment is cached for it, so
			// the same prebuilt instance is returned each time it is needed.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// A null list yields zero pages instead of failing.
			return fragments == null ? 0 : fragments.size();
		}


	}
}
