/*
 * Shows drop-down filter popups under a reference view on the house list screen, writes the chosen
 * option back into filter fields of the HouseActivity and asks it to reload. showFilterWindow
 * inflates one of four layouts by type, marks the current choice in each option list by comparing
 * item ids with the activity's fields, and routes grid taps to onItemClick. onItemClick toggles
 * the tapped item in its adapter, picks the activity field from the grid's view id, stores the
 * item's id (or null when deselected) and calls getFilterHttpData. The "more" window remembers its
 * last tab and tap across openings through save_status and sort_by.
 */
package com.welvavo.agent.ui.new_tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.entity.ConfigEntity;
import com.welvavo.agent.entity.User;
import com.welvavo.agent.entity.Zone;
import com.welvavo.agent.ui.customer.CustomerEditAct;
import com.welvavo.agent.ui.new_activity.HouseActivity;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HouseFilterTool implements AdapterView.OnItemClickListener, View.OnClickListener {

	private View referView;
	/**
	 * Static, so every instance shares it and each constructor call overwrites it; the static
	 * SortAdapter reads it for colours.
	 */
	private static HouseActivity houseActivity;
	private PopWindow popWindow;
	private CustomerEditAct.GridAdapter adapter_huXing;
	private CustomerEditAct.GridAdapter adapter_distance;
	private CustomerEditAct.GridAdapter adapter_key_word;
	/**
	 * Labels of the four tabs in the "more" window; their order fixes the tab indices 0 to 3 used
	 * by sort_by and both switches below.
	 */
	private static final String [] sorts = {"范围","户型","关键词","面积"};
	private GridView sort_more_grid;
	private CustomerEditAct.GridAdapter adapter_acreage;
	/**
	 * Read once when the tool is built; every option list shown in the popups comes from this user
	 * object.
	 */
	private User user = App.getInstance().appData.user;
	/**
	 * Index of the tab whose options sort_more_grid currently shows, 0 to 3; onItemClick uses it
	 * to pick the activity field to update.
	 */
	private int sort_by = 0;
	/**
	 * Stays 0 until a "more" grid item is tapped, then holds (tab + 1) * 10 + position, e.g. tab
	 * 1, third item gives 22; read back when the "more" window reopens.
	 */
	private int save_status = 0;

	private LayoutInflater mInflater;
	
	public HouseFilterTool(HouseActivity act, View referView) {
		houseActivity = act;
		this.referView = referView;
		this.mInflater = LayoutInflater.from(houseActivity);
	}

	/**
	 * 弹出条件窗体
	 *
	 * @param type      1 区域 2 价格 3 物业类型 4 更多
	 * @param arrowView 箭头图标
	 */
	@SuppressLint("InflateParams")
	public void showFilterWindow(
			int type,
			final ImageView arrowView) {
		LogUtil.i("ProjectFilterTool", "showFilterWindow");
		View contentView = null;
        if (type == 1) {
			// 区域
			contentView = mInflater.inflate(R.layout.new_pop_sort_area, null);
			GridView pop_area_grid = (GridView) contentView.findViewById(R.id.pop_area_grid);
			List<ConfigEntity> list = new ArrayList<>();
			// Area options are rebuilt on each call, with the zone name used as both id and label,
			// so matching filter_area against the id marks the current area.
			for (Zone zone : user.getAreas()){
				ConfigEntity ce = new ConfigEntity();
				ce.setId(zone.getZone_name());
				ce.setName(zone.getZone_name());
				ce.setSelect(TextUtils.equals(ce.getId(), houseActivity.filter_area));
				list.add(ce);
			}
			CustomerEditAct.GridAdapter gridAdapter = new CustomerEditAct.GridAdapter(houseActivity, R.layout.customer_edit_grid_item, list);
			gridAdapter.setSingleChoice(true);
			pop_area_grid.setAdapter(gridAdapter);
			pop_area_grid.setOnItemClickListener(this);
		} else if (type == 2){
			//价格
			contentView = mInflater.inflate(R.layout.new_pop_sort_price,null);
			GridView pop_price_grid = (GridView) contentView.findViewById(R.id.pop_price_grid);
			// These entities belong to the user object and are reused, so their select flags are
			// reset here from filter_price on each opening; when the list is null the grid is
			// shown without an adapter.
			if (user.getProject_price() != null) {
				for (ConfigEntity ce : user.getProject_price()){
					ce.setSelect(TextUtils.equals(ce.getId(), houseActivity.filter_price));
				}
				CustomerEditAct.GridAdapter gridAdapter = new CustomerEditAct.GridAdapter(houseActivity, R.layout.customer_edit_grid_item, user.getProject_price());
				gridAdapter.setSingleChoice(true);
				pop_price_grid.setAdapter(gridAdapter);
			}
			pop_price_grid.setOnItemClickListener(this);
		} else if (type == 3) {
			//物业类型
			contentView = mInflater.inflate(R.layout.new_pop_sort_type,null);
			GridView pop_property_type_grid = (GridView) contentView.findViewById(R.id.pop_property_type_grid);
			if (user.getProperty_type() != null) {
				for (ConfigEntity ce : user.getProperty_type()){
					ce.setSelect(TextUtils.equals(ce.getId(), houseActivity.property_type));
				}
				CustomerEditAct.GridAdapter gridAdapter = new CustomerEditAct.GridAdapter(houseActivity, R.layout.customer_edit_grid_item, user.getProperty_type());
				gridAdapter.setSingleChoice(true);
				pop_property_type_grid.setAdapter(gridAdapter);
			}
			pop_property_type_grid.setOnItemClickListener(this);
		} else if (type == 4){
			// 更多
			contentView = mInflater.inflate(R.layout.new_pop_sort_more, null);
			ListView pop_list_view = (ListView) contentView.findViewById(R.id.pop_list_view);
			sort_more_grid = (GridView) contentView.findViewById(R.id.pop_sort_more_grid);
			final List<ConfigEntity> list = new ArrayList<>();
			for (int i = 0;i<sorts.length;i++){
				ConfigEntity ce = new ConfigEntity();
				ce.setId(sorts[i]);
				ce.setName(sorts[i]);
				// Pre-marks the tab whose index, as a string, equals filter_sort; the switch below
				// then marks the tab taken from save_status.
				ce.setSelect(TextUtils.equals(String.valueOf(i), houseActivity.filter_sort));
				list.add(ce);
			}
			final SortAdapter listViewAdapter = new SortAdapter(houseActivity, R.layout.pop_sort_item,list);
			pop_list_view.setAdapter(listViewAdapter);

			// Each of the four tab grids gets its own adapter kept in a field, so the left list
			// can swap them into the single grid without rebuilding; a null option list leaves
			// that adapter unset.
			if (user.getDistance() != null) {
				for (ConfigEntity c : user.getDistance()){
					c.setSelect(TextUtils.equals(c.getId(), houseActivity.filter_distance));
				}
				adapter_distance = new CustomerEditAct.GridAdapter(houseActivity, R.layout.customer_edit_grid_item, user.getDistance());
				adapter_distance.setSingleChoice(true);
			}
			if (user.getHouse_type() != null) {
				for (ConfigEntity ce : user.getHouse_type()){
					ce.setSelect(TextUtils.equals(ce.getId(), houseActivity.filter_house_type));
				}
				adapter_huXing = new CustomerEditAct.GridAdapter(houseActivity, R.layout.customer_edit_grid_item, user.getHouse_type());
				adapter_huXing.setSingleChoice(true);
			}
			if (user.getKeywords() != null) {
				for (ConfigEntity ce : user.getKeywords()){
					ce.setSelect(TextUtils.equals(ce.getId(), houseActivity.filter_keywords));
				}
				adapter_key_word = new CustomerEditAct.GridAdapter(houseActivity, R.layout.customer_edit_grid_item, user.getKeywords());
				adapter_key_word.setSingleChoice(true);
			}
			if (user.getWidespread() != null) {
				for (ConfigEntity ce : user.getWidespread()){
					ce.setSelect(TextUtils.equals(ce.getId(), houseActivity.widespread));
				}
				adapter_acreage = new CustomerEditAct.GridAdapter(houseActivity, R.layout.customer_edit_grid_item, user.getWidespread());
				adapter_acreage.setSingleChoice(true);
			}

			// Recovers the last tab from the tens digit: save_status 22 gives 22 / 10 = 2, so
			// sort_by is 1 and case 2 shows the unit-type grid and checks row 1; 0 (nothing tapped
			// yet) and 10 to 19 both land on tab 0.
			sort_by = Math.max(save_status / 10 - 1, 0);
			switch(save_status / 10){
				case 0:
					sort_more_grid.setAdapter(adapter_distance);
					pop_list_view.setItemChecked(0,true);
					list.get(0).setSelect(true);
					break;
				case 1:
					sort_more_grid.setAdapter(adapter_distance);
					pop_list_view.setItemChecked(0,true);
					list.get(0).setSelect(true);
					break;
				case 2:
					sort_more_grid.setAdapter(adapter_huXing);
					pop_list_view.setItemChecked(1,true);
					list.get(1).setSelect(true);
					break;
				case 3:
					sort_more_grid.setAdapter(adapter_key_word);
					pop_list_view.setItemChecked(2,true);
					list.get(2).setSelect(true);
					break;
				case 4:
					sort_more_grid.setAdapter(adapter_acreage);
					pop_list_view.setItemChecked(3,true);
					list.get(3).setSelect(true);
					break;
			}

			sort_more_grid.setOnItemClickListener(this);

			// Tapping a tab only highlights it, swaps the grid adapter and sets sort_by; no
			// activity field or save_status changes until a grid item is tapped.
			pop_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					for (int i = 0;i< list.size();i++){
						list.get(i).setSelect(false);
					}
					list.get(position).setSelect(true);
					listViewAdapter.notifyDataSetChanged();

					switch(position){
						case 0:
							sort_more_grid.setAdapter(adapter_distance);
							sort_by = 0;
							break;
						case 1:
							sort_more_grid.setAdapter(adapter_huXing);
							sort_by = 1;
							break;
						case 2:
							sort_more_grid.setAdapter(adapter_key_word);
							sort_by = 2;
							break;
						case 3:
							sort_more_grid.setAdapter(adapter_acreage);
							sort_by = 3;
							break;
					}
				}
			});
		}

		// A new window is built on every call and replaces the field; contentView stays null for a
		// type outside 1 to 4.
		popWindow = new PopWindow(contentView);
		popWindow.showAsDropDown(referView);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores the arrow and clears the field, so the isShowing checks in onItemClick
				// and onClick see null once the window is gone.
				arrowView.setImageResource(R.drawable.arrow_down);
				popWindow = null;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any grid tap closes the popup first; the adapter and activity updates below still run
		// afterwards.
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
		}
		Adapter adapter = parent.getAdapter();
		// setPositionStatus flips the tapped item and clears the rest, so tapping the
		// already-selected item deselects it and the matching filter becomes null.
		if (adapter instanceof CustomerEditAct.GridAdapter){
			((CustomerEditAct.GridAdapter)adapter).setPositionStatus(position);
		} else if (adapter instanceof SortAdapter){
			((SortAdapter) adapter).setPositionStatus(position);
		}
		// Read after the toggle, so isSelect here reflects the new state.
		final ConfigEntity ce = (ConfigEntity) adapter.getItem(position);
		// Dispatch by the grid's view id; the tab list in the "more" window has its own listener
		// and never reaches here.
		switch(parent.getId()){
			case R.id.pop_area_grid:
				houseActivity.filter_area = ce.isSelect() ? ce.getId() : null;
				break;
			case R.id.pop_price_grid:
				houseActivity.filter_price = ce.isSelect()? ce.getId() : null;
				break;
			case R.id.pop_property_type_grid:
				houseActivity.property_type = ce.isSelect() ? ce.getId() : null;
				break;
			// save_status records the tab and position so the next opening of the "more" window
			// returns to this tab.
			case R.id.pop_sort_more_grid:
				// sort_by tells which tab's list is in the grid. It is set when the window opens and
				// by taps on the left list.
				if (sort_by == 0) {
					final ConfigEntity item = (ConfigEntity) parent.getItemAtPosition(position);
					houseActivity.filter_distance = item.isSelect() ? item.getId() : null;
					save_status = position + 10;
				}
				if (sort_by == 1) {
					final ConfigEntity item = (ConfigEntity) parent.getItemAtPosition(position);
					houseActivity.filter_house_type = item.isSelect() ? item.getId() : null;
					save_status = position + 20;
				}
				if (sort_by == 2) {
					final ConfigEntity item = (ConfigEntity) parent.getItemAtPosition(position);
					houseActivity.filter_keywords = item.isSelect() ? item.getId() : null;
					save_status = position + 30;
				}
				if (sort_by == 3) {
					final ConfigEntity item = (ConfigEntity) parent.getItemAtPosition(position);
					houseActivity.widespread = item.isSelect() ? item.getId() : null;
					save_status = position + 40;
				}
				break;
		}
		// Reloads for every grid tap, including deselection, using whatever filter fields the
		// activity now holds.
		houseActivity.getFilterHttpData(true,false);
	}

	@Override
	public void onClick(View v) {
		// Handles cancel and ok buttons; both close the popup when showing, and only ok triggers a
		// reload.
		switch (v.getId()) {
		case R.id.btn_cancel:
			if (popWindow != null && popWindow.isShowing()) {
				popWindow.dismiss();
			}
			break;
		case R.id.btn_ok:
			if (popWindow != null && popWindow.isShowing())
				popWindow.dismiss();
			houseActivity.getFilterHttpData(true,false);
			break;

		default:
			break;
		}
	}

	/**
	 * Popwindow 子类
	 */
	private static class PopWindow extends PopupWindow {

		/**
		 * Full-screen and focusable; every layout shown here must contain a view with id pop_down,
		 * whose tap closes the popup.
		 */
		public PopWindow(View contentView) {
			super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			this.setOutsideTouchable(false);
			contentView.findViewById(R.id.pop_down).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// The translucent colour fills the area around the content, and with outside touches
			// off, taps there go through pop_down or the content rather than the screen below.
			setBackgroundDrawable(contentView.getContext().getResources().getDrawable(R.color.translucence_9));
		}
	}

	/**
	 * 适配器,排序条目内容
	 */
	private static class SortAdapter extends CommonAdapter<ConfigEntity> {
		/**
		 * Backs the tab list in the "more" window; the ConfigEntity select flag drives the row
		 * colour.
		 */
		private Context mContext;
		private int themeColor;

		public SortAdapter(Context context, int layoutId, List<ConfigEntity> datas) {
			super(context, layoutId, datas);
			this.mContext = context;
			themeColor = ThemeScheme.getThemeColor(context);
		}

		@Override
		public void convert(ViewHolder holder, ConfigEntity t) {
			TextView pop_sort_text = holder.getView(R.id.pop_sort_text);
			pop_sort_text.setText(t.getName());
			Resources res = mContext.getResources();

			if (t.isSelect()) {
				pop_sort_text.setTextColor(houseActivity.getResources().getColor(R.color.title_red));
			} else {
				pop_sort_text.setTextColor(res.getColor(R.color.main_text_color));
			}
		}

		/**
		 * Calls reversalState on the tapped item and clears the flag on every other item, keeping
		 * at most the tapped one selected, then redraws the list.
		 */
		public void setPositionStatus(int pos) {
			final int count = this.getCount();
			for (int i = 0; i < count; i++) {
				ConfigEntity ce = this.getItem(i);
				if (i == pos) {
					ce.reversalState();
				} else {
					ce.setSelect(false);
				}
			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Holds the same eight filter values the activity keeps as plain string properties, with no
	 * logic beyond getters and setters.
	 */
	public class FilterHelper {
		private String filter_area;
		private String filter_distance;
		private String filter_price;
		private String filter_house_type;
		private String filter_keywords;
		private String filter_sort;
		private String widespread;
		private String property_type;

		public String getFilter_area() {
			return filter_area;
		}

		public void setFilter_area(String filter_area) {
			this.filter_area = filter_area;
		}

		public String getFilter_distance() {
			return filter_distance;
		}

		public void setFilter_distance(String filter_distance) {
			this.filter_distance = filter_distance;
		}

		public String getFilter_price() {
			return filter_price;
		}

		public void setFilter_price(String filter_price) {
			this.filter_price = filter_price;
		}

		public String getFilter_house_type() {
			return filter_house_type;
		}

		public void setFilter_house_type(String filter_house_type) {
			this.filter_house_type = filter_house_type;
		}

		public String getFilter_keywords() {
			return filter_keywords;
		}

		public void setFilter_keywords(String filter_keywords) {
			this.filter_keywords = filter_keywords;
		}

		public String getFilter_sort() {
			return filter_sort;
		}

		public void setFilter_sort(String filter_sort) {
			this.filter_sort = filter_sort;
		}

		public String getWidespread() {
			return widespread;
		}

		public void setWidespread(String widespread) {
			this.widespread = widespread;
		}

		public String getProperty_type() {
			return property_type;
		}

		public void setProperty_type(String property_type) {
			this.property_type = property_type;
		}
	}

}
