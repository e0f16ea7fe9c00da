/*
 * Shows drop-down filter popups for the house list and writes the user's choices back into public
 * filter fields of HouseActivity. showFilterWindow builds one of four layouts from ConfigEntity
 * lists held on the current User. It first marks each entry selected when its id matches the
 * activity's current field, then shows the popup under the reference view. Row taps come back to
 * onItemClick, which toggles the row, stores its id or null in the matching activity field and
 * asks the activity to reload. Selected flags live on the shared ConfigEntity objects, so they are
 * reset from the activity fields each time a popup is built, while sort_by and save_status carry
 * the fourth popup's tab and row between openings.
 */
package com.welvavo.agent.ui.new_activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the most recently shown popup in popWindow; each showFilterWindow call replaces that
 * reference.
 */
public class FilterTool implements AdapterView.OnItemClickListener,View.OnClickListener{

	private HouseActivity houseActivity;//总房源activity
	private LayoutInflater mInflater;//加载item的类
	private View referView;//依附的View
	private PopWindow popWindow;
    private ListView sort_more_list;
    /**
     * Labels of the left column in the fourth popup; their index is the tab number used by sort_by
     * and the switches below.
     */
    private final String[] sorts = {"范围", "户型", "关键词", "面积"};
    private LvAdapter adapter_distance;
    private LvAdapter adapter_huXing;
    private LvAdapter adapter_key_word;
    private LvAdapter adapter_acreage;
	/**
	 * Read once when the tool is created, so a later reassignment of appData.user is not seen
	 * here.
	 */
	private User  user = App.getInstance().appData.user;

	/**
	 * Index 0 to 3 of the left tab shown in the fourth popup; it decides which activity field a
	 * row tap in sort_more_list writes.
	 */
	private int sort_by = 0;

	/**
	 * Packs the last row picked in the fourth popup as (tab + 1) * 10 + row, e.g. tab 1 row 3
	 * gives 23; 0 means nothing has been picked yet.
	 */
	private int save_status = 0;
	
   /**
    * 筛选构造方法
    * @param activity
    * @param view 
    */
	public FilterTool(HouseActivity activity,View view){
		this.houseActivity = activity;
		this.referView = view;
		mInflater = LayoutInflater.from(activity);
	}
	
	
	/**
	 * type selects the popup: 1 area, 2 price, 3 property type, 4 the tabbed more-filters list.
	 * Callers must pass 1 to 4, since any other value leaves contentView null for the PopWindow
	 * constructor. arrowView is reset to the down arrow when the popup closes.
	 */
	public void showFilterWindow(final int type,final ImageView arrowView){
		LogUtil.i("ProjectFilterTool","showFilterWindow");
		View contentView = null;
		if(type == 1){//区域
			
			contentView = mInflater.inflate(R.layout.sort_area,null);
			ListView lv_area = (ListView) contentView.findViewById(R.id.pop_area_list);
			List<ConfigEntity> list = new ArrayList<>();
			// Area entries are built fresh from the user's zones with the zone name as both id and
			// label, so filter_area ends up holding a zone name.
			for (Zone zone : user.getAreas()) {
				ConfigEntity ce = new ConfigEntity();
				ce.setId(zone.getZone_name());
				ce.setName(zone.getZone_name());
				ce.setSelect(TextUtils.equals(ce.getId(), houseActivity.filter_area));
				list.add(ce);
			}
			
			LvAdapter lvAdapter = new LvAdapter(list,houseActivity);
			lv_area.setAdapter(lvAdapter);


			lv_area.setOnItemClickListener(this);

			

			
		}else if(type == 2){//价格
			
			contentView = mInflater.inflate(R.layout.sort_price,null);
			ListView pop_pirce_list = (ListView) contentView.findViewById(R.id.pop_price_list);
			if (user.getProject_price() != null) {

				
				// Marks only the entry whose id equals the current price filter and clears the
				// flag left on every other entry by earlier popups.
				for (ConfigEntity ce : user.getProject_price()) {
					ce.setSelect(TextUtils.equals(ce.getId(), houseActivity.filter_price));
				}
				LvAdapter lvAdapter = new LvAdapter(user.getProject_price(),houseActivity);
				pop_pirce_list.setAdapter(lvAdapter);
				pop_pirce_list.setOnItemClickListener(this);
				
			}
			
		}else if(type == 3){//类型
			contentView = mInflater.inflate(R.layout.sort_type, null);
			ListView pop_type_list = (ListView) contentView.findViewById(R.id.pop_type_list);
			if (user.getProperty_type() != null) {

				
				for (ConfigEntity ce : user.getProperty_type()) {
					ce.setSelect(TextUtils.equals(ce.getId(), houseActivity.property_type));
				}

				LvAdapter lvAdapter = new LvAdapter(user.getProperty_type(),houseActivity);

				pop_type_list.setAdapter(lvAdapter);
			}
            pop_type_list.setOnItemClickListener(this);

		} else if (type == 4){//更多
			contentView = mInflater.inflate(R.layout.pop_sort_more,null);
            ListView pop_list_view = (ListView)contentView.findViewById(R.id.pop_list_view);
            sort_more_list = (ListView)contentView.findViewById(R.id.pop_sort_more_list);
			
			final List<ConfigEntity> list = new ArrayList<ConfigEntity>();
			
			for(int i=0;i<sorts.length;i++){
				ConfigEntity ce = new ConfigEntity();
				ce.setId(sorts[i]);
				ce.setName(sorts[i]);
				// The left tab's initial flag compares the tab index as text with filter_sort.
				ce.setSelect(TextUtils.equals(String.valueOf(i), houseActivity.filter_sort));
				list.add(ce);
			}

            final SortAdapter listViewAdapter = new SortAdapter(houseActivity, R.layout.pop_sort_item,list);
            pop_list_view.setAdapter(listViewAdapter);

			
			// Each right-hand adapter is rebuilt only when the user has that list; otherwise the
			// field keeps whatever adapter it held before.
			if (user.getDistance() != null) {

				for (ConfigEntity c : user.getDistance()) {
					c.setSelect(TextUtils.equals(c.getId(), houseActivity.filter_distance));
				}
				adapter_distance = new LvAdapter(user.getDistance(), houseActivity);
			}
			
			if (user.getHouse_type() != null) {

				for (ConfigEntity ce : user.getHouse_type()) {
					ce.setSelect(TextUtils.equals(ce.getId(), houseActivity.filter_house_type));
				}
				adapter_huXing = new LvAdapter(user.getHouse_type(), houseActivity);
			}
			
			if (user.getKeywords() != null) {

				for (ConfigEntity ce : user.getKeywords()) {
					ce.setSelect(TextUtils.equals(ce.getId(), houseActivity.filter_keywords));
				}
				adapter_key_word = new LvAdapter(user.getKeywords(), houseActivity);
			}

			if (user.getWidespread() != null) {

				for (ConfigEntity ce : user.getWidespread()) {
					ce.setSelect(TextUtils.equals(ce.getId(), houseActivity.widespread));
				}
				adapter_acreage = new LvAdapter(user.getWidespread(), houseActivity);
			}

			
			// Restores the tab from save_status: 23 / 10 = 2, so sort_by = 1 and case 2 shows the
			// house-type list; 0 (nothing picked) gives max(-1, 0) = 0 and the distance tab, as
			// does case 1.
			sort_by = Math.max(save_status / 10 - 1, 0);
			switch (save_status / 10) {//该界面中的第几个List
			case 0:
				sort_more_list.setAdapter(adapter_distance);
				pop_list_view.setItemChecked(0,true);
				list.get(0).setSelect(true);
				break;
			case 1:
				sort_more_list.setAdapter(adapter_distance);
				pop_list_view.setItemChecked(0,true);
				list.get(0).setSelect(true);
				break;
			case 2:
				sort_more_list.setAdapter(adapter_huXing);
				pop_list_view.setItemChecked(1,true);
				list.get(1).setSelect(true);
				break;
			case 3:
				 sort_more_list.setAdapter(adapter_key_word);
				 pop_list_view.setItemChecked(2,true);
				 list.get(2).setSelect(true);
				 break;
			case 4:
				sort_more_list.setAdapter(adapter_acreage);
                pop_list_view.setItemChecked(3,true);
				list.get(3).setSelect(true);
				break;

			}
			
			
			sort_more_list.setOnItemClickListener(this);
		    // Tapping a left tab is handled locally: it highlights that tab alone, swaps the right
		    // list's adapter and updates sort_by, without touching activity fields or reloading.
		    pop_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> adapterView,
						View view, int i, long l) {

					for (int n=0; n<list.size(); n++) {
						list.get(n).setSelect(false);
					}
					list.get(i).setSelect(true);
					
					listViewAdapter.notifyDataSetChanged();
					
					switch (i) {
					case 0:
						sort_more_list.setAdapter(adapter_distance);
						sort_by = 0;
						break;
					case 1:
						sort_more_list.setAdapter(adapter_huXing);
						sort_by = 1;
						break;
					case 2:
						sort_more_list.setAdapter(adapter_key_word);  
						sort_by = 2;
						break;
					case 3:sort_more_list.setAdapter(adapter_acreage);
						sort_by = 3;
						break;
					}
				}
				
			});
	
	
		}
		// The popup is rebuilt on every call, fills the screen and is anchored below referView.
		popWindow = new PopWindow(contentView);
		
		popWindow.showAsDropDown(referView);
		// Clearing popWindow on dismiss lets the guards in the click handlers skip a popup that is
		// already closed.
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				
				arrowView.setImageResource(R.drawable.arrow_down);
				popWindow=null;
				
			}
		});
		
	}
	
	/**
	 * 点击事件监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		// Closes the popup before applying the choice; its dismiss listener resets the arrow and
		// nulls popWindow.
		if(popWindow !=null && popWindow.isShowing()){
			popWindow.dismiss();
		}
		
		Adapter adapter = parent.getAdapter();
		// Toggles the tapped row and clears the others, so ce.isSelect() afterwards tells whether
		// the tap turned the filter on or off; tapping the chosen row again stores null.
		if(adapter instanceof LvAdapter){
			((LvAdapter)adapter).setPositionStatus(position);
		}
		ConfigEntity ce = (ConfigEntity) adapter.getItem(position);
			
			// The list's view id picks the activity field to write.
			switch (parent.getId()) {
			case R.id.pop_sort_more_list:
					// sort_by is the left tab shown and picks which filter field this row writes.
					if(sort_by==0){
						ConfigEntity item = (ConfigEntity) parent.getItemAtPosition(position);
						houseActivity.filter_distance = item.isSelect() ? item.getId() : null;
						// Records tab 0 and this row, e.g. row 2 gives 12, for restoring the
						// fourth popup next time.
						save_status = 10+position;
					}
					if(sort_by==1){
						ConfigEntity item = (ConfigEntity) parent.getItemAtPosition(position);
						houseActivity.filter_house_type = item.isSelect() ? item.getId() : null;
						save_status = 20+position;
					}
					if(sort_by==2){
						ConfigEntity item = (ConfigEntity) parent.getItemAtPosition(position);
						houseActivity.filter_keywords = item.isSelect() ? item.getId() : null;
						save_status = 30+position;
					}
					if(sort_by==3){
						ConfigEntity item = (ConfigEntity) parent.getItemAtPosition(position);
						houseActivity.widespread = item.isSelect() ? item.getId() : null;
						save_status = 40+position;
					}

				break;
			case R.id.pop_area_list:
				houseActivity.filter_area = ce.isSelect() ? ce.getId() : null;
				break;
			case R.id.pop_price_list:
				houseActivity.filter_price = ce.isSelect() ? ce.getId() : null;
				break;
			case R.id.pop_type_list:
				houseActivity.property_type = ce.isSelect() ? ce.getId() : null;
				break;
			}
		// Reloads after every row tap, including one that cleared a filter.
		houseActivity.getFilterHttpData(true,false);
	}

	

	@Override
	public void onClick(View v) {
		
		// Cancel only closes the popup; OK also reloads using the filter fields as they stand.
		switch (v.getId()) {
		case R.id.btn_cancel:
			if(popWindow !=null && popWindow.isShowing()){
				popWindow.dismiss();
			}
			break;
		case R.id.btn_ok:
			if(popWindow !=null && popWindow.isShowing()){
				popWindow.dismiss();
			}
			houseActivity.getFilterHttpData(true,false);
			break;

		}
		
	}
	
	
	
	 /**
	  * Single-choice adapter that keeps the list it is given rather than a copy, so toggling rows
	  * changes the User's own entries.
	  */
	 class LvAdapter extends BaseAdapter{
		
		List<ConfigEntity> list;
		
		Context mContext;
		
		LvAdapter(List<ConfigEntity> list,Context con){
			this.list = list;
			this.mContext = con;
		}

		@Override
		public int getCount() {
			
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AreaViewHolder viewHolder;
			// Reuses a recycled row and its holder from the tag, inflating only when no row is
			// passed in.
			if(convertView==null){
				convertView = View.inflate(mContext, R.layout.layout_area_item, null);
				viewHolder =new AreaViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (AreaViewHolder) convertView.getTag();
			}
			viewHolder.area_item_name.setText(list.get(position).getName());
			// Selected rows get red text and a visible check image; others get grey text with the
			// image removed from layout.
			if(list.get(position).isSelect()){
				viewHolder.area_item_name.setTextColor(houseActivity.getResources().getColor(R.color.title_red));
				viewHolder.iv_right.setVisibility(View.VISIBLE);
			}else{
				viewHolder.area_item_name.setTextColor(houseActivity.getResources().getColor(R.color.text_888));
				viewHolder.iv_right.setVisibility(View.GONE);
			}
			return convertView;
		}
		/**
		 * Flips the row at pos and clears all others, so at most one row stays selected; a pos
		 * outside the list just clears every row.
		 */
		public void setPositionStatus(int pos){
			int c = getCount();
			for(int i=0;i<c;i++){
				ConfigEntity ce = (ConfigEntity) getItem(i);
				if(i==pos){
					ce.reversalState();
				}else{
					ce.setSelect(false);
				}
			}
			notifyDataSetChanged();
			
		}
		
	}
	 /**
	  * Caches the two child views, looked up once per inflated layout_area_item row.
	  */
	 class AreaViewHolder{
		 TextView area_item_name;
		 ImageView iv_right;
		 AreaViewHolder(View layout){
			 area_item_name=(TextView) layout.findViewById(R.id.area_item_name);
			 iv_right=(ImageView) layout.findViewById(R.id.iv_right);
		 }
	 }


    //排序PopWindow，利用CommonAdapter
    private class SortAdapter extends CommonAdapter<ConfigEntity> {
        private Context mContext;
        private int themeColor;

        public SortAdapter(Context context, int layoutId, List<ConfigEntity> datas) {
            super(context, layoutId, datas);
            this.mContext = context;
            themeColor= ThemeScheme.getThemeColor(context);
        }

        /**
         * Draws one left-tab label, red when its entry is selected and the main text colour
         * otherwise.
         */
        @Override
        public void convert(ViewHolder holder, ConfigEntity t) {

            TextView pop_sort_text = holder.getView(R.id.pop_sort_text);

            pop_sort_text.setText(t.getName());

            // 选中与否，不同颜色
            Resources res = mContext.getResources();
            if (t.isSelect()) {
                pop_sort_text.setTextColor(houseActivity.getResources().getColor(R.color.title_red));
            } else {
                pop_sort_text.setTextColor(res.getColor(R.color.main_text_color));
            }
        }

        /**
         * Same toggle rule as LvAdapter.setPositionStatus, applied to the tab list.
         */
        public void setPositionStatus(int pos){
            int c = getCount();
            for(int i=0;i<c;i++){
                ConfigEntity ce = getItem(i);
                if(i==pos){
                    ce.reversalState();
                }else{
                    ce.setSelect(false);
                }
            }
            notifyDataSetChanged();

        }
    }


    /**
	 * 筛选时的Pop
	 *
	 */
	private class PopWindow extends PopupWindow{

		/**
		 * Takes the whole screen and is focusable, with outside touches off and a translucent
		 * background. Every content layout must contain a view with id pop_down, which closes the
		 * popup when tapped.
		 */
		public PopWindow(View view) {
			super(view, ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			
			setOutsideTouchable(false);
			Drawable dw = view.getContext().getResources().getDrawable(R.color.translucence_9);
			
			 
			setBackgroundDrawable(dw);
			view.findViewById(R.id.pop_down).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		
	}
	

}
