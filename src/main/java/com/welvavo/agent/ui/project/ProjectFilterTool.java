/*
 * Builds a full-screen popup of filter choices under an anchor view and writes the user's picks
 * back into the project fragment's filter fields. showFilterWindow picks one of three layouts by
 * type and marks each option selected when its id matches the fragment's current value.
 * onItemClick toggles the tapped option, stores its id, or null once it is deselected, and reloads
 * the list through getFilterHttpData. The popup's dismiss listener resets the caller's arrow icon
 * and clears popWindow, so later taps skip the dismiss step. FilterHelper is a plain holder for
 * the same eight filter strings.
 */
package com.welvavo.agent.ui.project;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.welvavo.agent.ui.main.ProjectFragment;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * FileName: ProjectFilterTool.java <br>
 * Description: 楼盘筛选工具<br>
 */

public class ProjectFilterTool implements AdapterView.OnItemClickListener, View.OnClickListener {

	private Context mContext;
	/**
	 * The popup currently shown; it is set by showFilterWindow and nulled by its dismiss listener,
	 * which is why every use checks for null first.
	 */
	private PopWindow popWindow;
	/**
	 * Anchor passed to showAsDropDown, so the popup always opens directly below this view.
	 */
	private View referView;
	private LayoutInflater mInflater;
	/**
	 * Read once when the tool is built; its option lists feed the grids, and their select flags
	 * are changed in place on those shared entities.
	 */
	private User user = App.getInstance().appData.user;
	/**
	 * Owns the filter fields that this class both reads, to preselect options, and writes, after a
	 * tap.
	 */
	private ProjectFragment fragment;

	/**
	 * Sort labels; the index in this array, not the label, becomes filter_sort, e.g. tapping the
	 * third label stores "2".
	 */
	private static final String sorts[] = {"综合排序", "距离由近到远", "价格由低到高", "价格由高到低"};

	/**
	 * The context comes from fragment.getActivity(), so the tool should be built while the
	 * fragment is attached to its activity.
	 */
	public ProjectFilterTool(ProjectFragment fragment, View v) {
		this.fragment = fragment;
		this.mContext = fragment.getActivity();
		this.referView = v;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * A type of 1 shows area and distance, 2 shows five grids, and any other value shows the sort
	 * list; arrowView is reset to the down arrow whenever this popup closes.
	 */
	public void showFilterWindow(int type, final ImageView arrowView) {
		LogUtil.i("ProjectFilterTool", "showFilterWindow");
		View contentView;
		//area & distance
		if (type == 1) {
			contentView = mInflater.inflate(R.layout.pop_project_1, null);

			GridView pop_area_grid = (GridView) contentView.findViewById(R.id.pop_area_grid);
			// Area options are built fresh from the user's zones, with the zone name as both id
			// and name, so filter_area ends up holding a zone name.
			List<ConfigEntity> list = new ArrayList<>();
			for (Zone zone : user.getAreas()) {
				ConfigEntity ce = new ConfigEntity();
				ce.setId(zone.getZone_name());
				ce.setName(zone.getZone_name());
				// TextUtils.equals matches two nulls as well, so with no area filter set nothing
				// is preselected unless a zone has a null name.
				ce.setSelect(TextUtils.equals(ce.getId(), fragment.filter_area));
				list.add(ce);
			}
			CustomerEditAct.GridAdapter gridAdapter = new CustomerEditAct.GridAdapter(mContext, R.layout.customer_edit_grid_item, list);
			gridAdapter.setSingleChoice(true);
			pop_area_grid.setAdapter(gridAdapter);

			GridView pop_distance_grid = (GridView) contentView.findViewById(R.id.pop_distance_grid);
			// Distance entries are the user's own objects, so their select flags carry over
			// between openings but are re-synced from the fragment here; when the list is null the
			// grid gets no adapter and shows no items.
			if (user.getDistance() != null) {
				for (ConfigEntity ce : user.getDistance()) {
					ce.setSelect(TextUtils.equals(ce.getId(), fragment.filter_distance));
				}
				CustomerEditAct.GridAdapter gridAdapter1 = new CustomerEditAct.GridAdapter(mContext, R.layout.customer_edit_grid_item, user.getDistance());
				gridAdapter1.setSingleChoice(true);
				pop_distance_grid.setAdapter(gridAdapter1);
			}

			pop_area_grid.setOnItemClickListener(this);
			pop_distance_grid.setOnItemClickListener(this);
			// Both buttons are handled in onClick; cancel only closes, while ok also reloads.
			contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
			contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
		}
		//price & houseType & keywords & widespread & propertyType
		else if (type == 2) {
			contentView = mInflater.inflate(R.layout.pop_project_2, null);

			// Each of the five grids follows the same pattern: re-mark the user's list from the
			// matching fragment field, then attach a single-choice adapter, skipping grids whose
			// list is null.
			GridView pop_price_grid = (GridView) contentView.findViewById(R.id.pop_price_grid);
			if (user.getProject_price() != null) {
				for (ConfigEntity ce : user.getProject_price()) {
					ce.setSelect(TextUtils.equals(ce.getId(), fragment.filter_price));
				}
				CustomerEditAct.GridAdapter gridAdapter = new CustomerEditAct.GridAdapter(mContext, R.layout.customer_edit_grid_item, user.getProject_price());
				gridAdapter.setSingleChoice(true);
				pop_price_grid.setAdapter(gridAdapter);
			}

			GridView pop_house_grid = (GridView) contentView.findViewById(R.id.pop_house_grid);
			if (user.getHouse_type() != null) {
				for (ConfigEntity ce : user.getHouse_type()) {
					ce.setSelect(TextUtils.equals(ce.getId(), fragment.filter_house_type));
				}
				CustomerEditAct.GridAdapter gridAdapter = new CustomerEditAct.GridAdapter(mContext, R.layout.customer_edit_grid_item, user.getHouse_type());
				gridAdapter.setSingleChoice(true);
				pop_house_grid.setAdapter(gridAdapter);
			}
			GridView pop_keyword_grid = (GridView) contentView.findViewById(R.id.pop_keyword_grid);
			if (user.getKeywords() != null) {
				for (ConfigEntity ce : user.getKeywords()) {
					ce.setSelect(TextUtils.equals(ce.getId(), fragment.filter_keywords));
				}
				CustomerEditAct.GridAdapter gridAdapter = new CustomerEditAct.GridAdapter(mContext, R.layout.customer_edit_grid_item, user.getKeywords());
				gridAdapter.setSingleChoice(true);
				pop_keyword_grid.setAdapter(gridAdapter);
			}

			GridView pop_widespread_grid = (GridView) contentView.findViewById(R.id.pop_widespread_grid);
			if (user.getWidespread() != null) {
				for (ConfigEntity ce : user.getWidespread()) {
					ce.setSelect(TextUtils.equals(ce.getId(), fragment.widespread));
				}
				CustomerEditAct.GridAdapter gridAdapter = new CustomerEditAct.GridAdapter(mContext, R.layout.customer_edit_grid_item, user.getWidespread());
				gridAdapter.setSingleChoice(true);
				pop_widespread_grid.setAdapter(gridAdapter);
			}

			GridView pop_property_type_grid = (GridView) contentView.findViewById(R.id.pop_property_type_grid);
			if (user.getProperty_type() != null) {
				for (ConfigEntity ce : user.getProperty_type()) {
					ce.setSelect(TextUtils.equals(ce.getId(), fragment.property_type));
				}
				CustomerEditAct.GridAdapter gridAdapter = new CustomerEditAct.GridAdapter(mContext,
						R.layout.customer_edit_grid_item, user.getProperty_type());
				gridAdapter.setSingleChoice(true);
				pop_property_type_grid.setAdapter(gridAdapter);
			}

			pop_price_grid.setOnItemClickListener(this);
			pop_house_grid.setOnItemClickListener(this);
			pop_keyword_grid.setOnItemClickListener(this);
			pop_widespread_grid.setOnItemClickListener(this);
			pop_property_type_grid.setOnItemClickListener(this);

			contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
			contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
		}
		// sort
		else {
			contentView = mInflater.inflate(R.layout.pop_project_3, null);

			ListView pop_list_view = (ListView) contentView.findViewById(R.id.pop_list_view);
			List<ConfigEntity> list = new ArrayList<>();
			for (int i = 0; i < sorts.length; i++) {
				ConfigEntity ce = new ConfigEntity();
				ce.setId(sorts[i]);
				ce.setName(sorts[i]);
				// Selection compares the index as a string with filter_sort, matching what
				// onItemClick stores for the sort list.
				ce.setSelect(TextUtils.equals(String.valueOf(i), fragment.filter_sort));
				list.add(ce);
			}
			pop_list_view.setAdapter(new SortAdapter(mContext, R.layout.pop_sort_item, list));
			pop_list_view.setOnItemClickListener(this);
		}

		popWindow = new PopWindow(contentView);

		popWindow.showAsDropDown(referView);
		// The listener covers every way of closing: item taps, the buttons, the pop_down area and
		// the back key. Clearing popWindow here makes later null checks skip the dismiss.
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				arrowView.setImageResource(R.drawable.arrow_down);
				popWindow = null;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The popup closes on the first tap, so in the type-2 layout only one grid changes per
		// opening; the adapter is still reachable through parent after dismissal.
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
		}

		Adapter adapter = parent.getAdapter();
		if (adapter instanceof CustomerEditAct.GridAdapter) {
			((CustomerEditAct.GridAdapter) adapter).setPositionStatus(position);
		} else if (adapter instanceof SortAdapter) {
			((SortAdapter) adapter).setPositionStatus(position);
		}

		// The item is read after toggling, so isSelect gives the new state: tapping an already
		// chosen option deselects it and stores null, which clears that filter.
		ConfigEntity ce = (ConfigEntity) adapter.getItem(position);
		switch (parent.getId()) {
			case R.id.pop_area_grid:
				fragment.filter_area = ce.isSelect() ? ce.getId() : null;
				break;
			case R.id.pop_distance_grid:
				fragment.filter_distance = ce.isSelect() ? ce.getId() : null;
				break;
			case R.id.pop_price_grid:
				fragment.filter_price = ce.isSelect() ? ce.getId() : null;
				break;
			case R.id.pop_house_grid:
				fragment.filter_house_type = ce.isSelect() ? ce.getId() : null;
				break;
			case R.id.pop_keyword_grid:
				fragment.filter_keywords = ce.isSelect() ? ce.getId() : null;
				break;
			case R.id.pop_list_view:
				// The sort filter stores the row position, not the id; tapping the second label
				// stores "1".
				fragment.filter_sort = ce.isSelect() ? String.valueOf(position) : null;
				break;
			case R.id.pop_widespread_grid:
				fragment.widespread = ce.isSelect() ? ce.getId() : null;
				break;
			case R.id.pop_property_type_grid:
				fragment.property_type = ce.isSelect() ? ce.getId() : null;
				break;
		}
		// Every tap reloads at once, without waiting for the ok button.
		fragment.getFilterHttpData(true, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
				}
				break;
			case R.id.btn_ok:
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
				}
				fragment.getFilterHttpData(true, false);
				break;
		}
	}

	/**
	 * Renders sort labels, coloring the selected one with the theme color and the rest with a
	 * fixed text color.
	 */
	private static class SortAdapter extends CommonAdapter<ConfigEntity> {

		private Context mContext;
		private int themeColor;

		public SortAdapter(Context context, int layoutId, List<ConfigEntity> datas) {
			super(context, layoutId, datas);
			this.mContext = context;
			// The theme color is read once at construction, so a theme change shows only in
			// adapters created afterwards.
			this.themeColor = ThemeScheme.getThemeColor(context);
		}

		@Override
		public void convert(ViewHolder holder, ConfigEntity t) {
			TextView pop_sort_text = holder.getView(R.id.pop_sort_text);
			pop_sort_text.setText(t.getName());
			Resources res = mContext.getResources();
			if (t.isSelect()) {
				pop_sort_text.setTextColor(themeColor);
			} else {
				pop_sort_text.setTextColor(res.getColor(R.color.text_222));
			}
		}

		/**
		 * This is single choice where a repeat tap clears the choice. Starting from
		 * [off,on,off,off], pos 1 gives all off and pos 2 gives [off,off,on,off]. The redraw from
		 * notifyDataSetChanged shows the change.
		 */
		public void setPositionStatus(int pos) {
			for (int i = 0, count = getCount(); i < count; i++) {
				ConfigEntity ce = getItem(i);
				if (i == pos) {
					ce.reversalState();
				} else {
					ce.setSelect(false);
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * A focusable popup the size of the full window with a translucent background. Every layout
	 * passed in must contain a view with id pop_down, because its click listener is attached
	 * unconditionally and closes the popup.
	 */
	private static class PopWindow extends PopupWindow {

		public PopWindow(View view) {
			super(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
			setOutsideTouchable(false);
			setBackgroundDrawable(view.getContext().getResources().getDrawable(R.color.translucence_9));

			View pop_down = view.findViewById(R.id.pop_down);
			pop_down.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PopWindow.this.dismiss();
				}
			});
		}
	}

	/**
	 * Being a non-static inner class, it can only be created through a ProjectFilterTool instance;
	 * its fields share the fragment's filter names.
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
