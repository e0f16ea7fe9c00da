/*
 * Home tab variant that shows a grid menu read from the asset home_grid.txt, parsed as JSON into
 * GridEntity items. Each item gives a label, a drawable name, an action string and whether login
 * is needed. Taps switch MainAct tabs, launch an intent for the action, or send the user to the
 * login screen. The adapter sizes each cell to a third of the screen width and hides the right
 * divider on every third cell.
 */
package com.welvavo.agent.ui.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseFragment;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.util.AppUtil;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.ThemeTextView;

import java.lang.reflect.Type;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class HomeFragmentBak extends BaseFragment {
	
	private MainAct mAct;
	@ViewInject(id = R.id.top_title)
	private ThemeTextView top_title;
	@ViewInject(id = R.id.home_grid_view)
	private GridView home_grid_view;

	private GridMenuAdapter mAdapter;
	
	@ViewInject(id = R.id.home_root)
	private ScrollView home_root;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = (MainAct) activity;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_home, container, false);
		return view;
	}

	@Override
	protected void initData() {
		top_title.setText(R.string.main_tab_1);
		String fromAssets = ViewHelper.getFromAssets(getActivity(), "home_grid.txt");
		Type listType = new TypeToken<List<GridEntity>>(){}.getType();
		List<GridEntity> list = new Gson().fromJson(fromAssets, listType);
		mAdapter = new GridMenuAdapter(getActivity(), R.layout.home_grid_item, list);
		home_grid_view.setAdapter(mAdapter);
		//grid不自动获取焦点
		home_grid_view.setFocusable(false);
	}

	@Override
	protected void initEvent() {
		home_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GridEntity gridEntity = mAdapter.getItem(position);
				// An item opens when the user is logged in or when the item does not require
				// login; otherwise the login screen is shown.
				if (ViewHelper.isLogin(getActivity()) || !gridEntity.login) {
					if (TextUtils.equals(gridEntity.action, "com.welvavo.agent.view.signin")) {//签到
						
					} else if (TextUtils.equals(gridEntity.action, "com.welvavo.agent.view.project")) {//项目
						mAct.actionTab1(null);
					} else if (TextUtils.equals(gridEntity.action, "com.welvavo.agent.view.customer")) {//客户
						mAct.actionTab2(null);
					}
					else {
						// Any other action string is used as an intent action. If no activity
						// handles it, a toast is shown instead of letting the exception escape.
						try {
							Intent intent = new Intent(gridEntity.action);
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							ToastUtil.show(getActivity(), "待开发...");
						}
					}
				} else {
					ViewHelper.toLoginView(getActivity());
				}
				
			}
		});
	}

	public void refreshView() {
		
	}

	@Override
	public void onThemeSwitch(int index) {
		
		
	}
	
	/**
	 * Gson fills these fields by name from the asset JSON; res is a drawable resource name,
	 * resolved in convert.
	 */
	public static class GridEntity {
		String name;
		String res;
		String action;
		boolean login;
	}
	
	public static class GridMenuAdapter extends CommonAdapter<GridEntity> {

		private Context mContext;
		public GridMenuAdapter(Context context, int layoutId, List<GridEntity> datas) {
			super(context, layoutId, datas);
			this.mContext = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			int screenWidth = App.getInstance().appData.getWidth();
			// A width of 0 means the screen size has not been stored yet, so it is measured again.
			// The context is cast to Activity for this call, so the adapter must be built with an
			// Activity context.
			if (screenWidth==0) {
				LogUtil.i("app", "app force close...");
				AppUtil.getScreenSize((Activity)this.mContext);
				screenWidth = App.getInstance().appData.getWidth();
			}
			// A 1080 pixel wide screen, for example, gives cells 360 pixels tall.
			layoutParams.height = screenWidth/3;
			view.setLayoutParams(layoutParams);
			return view;
		}

		@Override
		public void convert(ViewHolder holder, GridEntity item) {
			holder.setText(R.id.home_grid_name, item.name);
			// getIdentifier returns 0 when no drawable has that name.
			int res = mContext.getResources().getIdentifier(item.res, "drawable", mContext.getPackageName());
			holder.setDrawable(R.id.home_grid_img, res);
			int position = holder.getPosition();
			// Positions 2, 5, 8 and so on, the last cell of each row of three, lose their right
			// divider.
			if ((position+1)%3==0) {
				holder.setVisibility(R.id.right_line, View.GONE);
			} else {
				holder.setVisibility(R.id.right_line, View.VISIBLE);
			}
		}
		
	}
}
