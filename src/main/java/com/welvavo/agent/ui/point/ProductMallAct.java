/*
 * Shows a points mall: a banner pager of ads, the user's point balance, and a two-column grid of
 * coupons that can be bought with points. initData sets up one placeholder banner and an empty
 * grid, then calls getAdList. That request always chains into getProductList, whatever its
 * outcome, so the two requests run one after the other. Message 1 on mHandler advances the banner
 * every PAGER_INTERVAL ms, and the pager callbacks restart that timer. ProductAdapter's exchange
 * button asks for confirmation, posts the exchange, and on success calls deductPoints so the
 * balance label and the activity result follow the server.
 */
package com.welvavo.agent.ui.point;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.adapter.ViewPagerAdapter;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.entity.Ad;
import com.welvavo.agent.util.AppUtil;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.CustomHandler;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.ConfirmDialog;
import com.welvavo.agent.widget.ThemeBgTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 积分兑换-商品商城
 *
 */
public class ProductMallAct extends BaseAct implements View.OnClickListener {

	private LayoutInflater inflater;

	@ViewInject(id = R.id.top_title)
	private TextView top_title;

	@ViewInject(id = R.id.btn_back)
	private ImageView btn_back;

	@ViewInject(id = R.id.mall_view_pager)
	private ViewPager mall_view_pager;

	@ViewInject(id = R.id.dot_layout)
	private ViewGroup dot_layout;

	@ViewInject(id = R.id.mall_score)
	private TextView mall_score;

	@ViewInject(id = R.id.mall_grid_view)
	private GridView mall_grid_view;
	
	/**
	 * Display options for banner images: memory and disk caching plus a default drawable. Product
	 * icons in ProductAdapter are loaded without these options.
	 */
	private DisplayImageOptions dio=new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisk(true)
	.showImageOnLoading(R.drawable.shape_image_def)
	.showImageOnFail(R.drawable.shape_image_def)
	.showImageForEmptyUri(R.drawable.shape_image_def)
	.build();

	/**
	 * Milliseconds between automatic banner advances; also the wait after the user stops dragging.
	 */
	private static final int PAGER_INTERVAL = 3000;

	/**
	 * Number of banner pages in the pager, 1 for the placeholder. The handler wraps to page 0 once
	 * the current item reaches adImgCount - 1.
	 */
	private int adImgCount;

	private ProductAdapter mAdapter;

	/**
	 * Backing list shared with mAdapter and read by grid item clicks by position. It is refilled
	 * in place with clear/addAll, so the adapter always sees the same list.
	 */
	private List<Product> mList;
	
	/**
	 * Point balance text from the server. It stays null until a non-empty product list arrives,
	 * and deductPoints parses it as an integer.
	 */
	private String mScore;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_product_mall);
	}

	@Override
	protected void initData() {
		top_title.setText(R.string.mall);

		inflater = LayoutInflater.from(this);

		 // One placeholder page keeps the pager non-empty until ads arrive or if the ad request
		 // fails.
		 List<View> views=new ArrayList<View>();
		ImageView iv = (ImageView) inflater.inflate(R.layout.mall_ad_item,
				mall_view_pager, false);
		iv.setImageResource(R.drawable.shape_image_def);
		views.add(iv);
		mall_view_pager.setAdapter(new ViewPagerAdapter(views));

		adImgCount = 1;

		mList = new ArrayList<Product>();
		mAdapter = new ProductAdapter(this, R.layout.mall_item, mList);
		mall_grid_view.setAdapter(mAdapter);
		// Only the ad request starts here; its callbacks request the product list afterwards.
		getAdList();
	}

	// 请求广告列表
	private void getAdList() {
		
		AjaxParams ajaxParams=HttpParamsBuilder.begin().addToken()
				.add("type", 2).end();
		
		CommonHttp ch=new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl(){
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				Type listType = new TypeToken<List<Ad>>(){}.getType();
				// An empty or missing list leaves the placeholder page and adImgCount at 1.
				List<Ad> mallList = new Gson().fromJson(resp.optString("list"), listType);
				if (mallList != null && mallList.size() > 0) {
					List<View> views = new ArrayList<View>();
					for (int i = 0; i < mallList.size(); i++) {
						// The icon value is a path appended to the server base.
						String img="http://203.0.113.10:8080/app"+mallList.get(i).getIcon();
						ImageView iv = (ImageView) inflater.inflate(
								R.layout.mall_ad_item, mall_view_pager, false);
						ImageLoader.getInstance().displayImage(img, iv, dio);
						views.add(iv);
						// Indicator dots are added only for two or more ads, with the first one
						// selected to match page 0.
						if (mallList.size() > 1) {
							View dotView = inflater.inflate(R.layout.dot_view,
									dot_layout, false);
							dot_layout.addView(dotView);
							dotView.setSelected(i == 0 ? true : false);
						}
					}
					mall_view_pager.setAdapter(new ViewPagerAdapter(views));
					// Set after the new adapter is installed, so with 3 ads the handler cycles
					// pages 0, 1, 2, 0.
					adImgCount = mallList.size();
					if (mallList.size() > 1) {
						// Starts the rotation loop; later posts come from onPageSelected and the
						// idle scroll state.
						mHandler.sendEmptyMessageDelayed(
								1, PAGER_INTERVAL);
					}
				}
				// getProductList is called in all three outcomes so the grid loads even when the
				// ads fail.
				getProductList();
			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				getProductList();
			}

			@Override
			public void onConnectError(Bundle extras) {
				getProductList();
			}
		});
		ch.canCancel(false);
		ch.sendRequest("http://203.0.113.10:8080/app/rest/knowledge/getAdsList", ajaxParams);
	}

	private void getProductList() {
		// 服务器请求商品列表
		AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken()
				.add("start", 0).add("count", 100).end();
		
		CommonHttp ch=new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl(){
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				Type listType = new TypeToken<List<Product>>() {}.getType();
				List<Product> list = new Gson().fromJson(resp.optString("coupon_list"), listType);
				// The balance is updated only together with a non-empty list; an empty reply keeps
				// the previous grid and score.
				if (list != null && !list.isEmpty()) {
					mList.clear();
					mList.addAll(list);
					mAdapter.notifyDataSetChanged();
					
					mScore = resp.optString("point_balance");
					
					mall_score.setText(mScore);
				} else {
					LogUtil.i(TAG, "coupon_list is null");
				}
			}
		});
		ch.sendRequest("http://203.0.113.10:8080/app/rest/point/couponList", ajaxParams);
	}

	private CustomHandler mHandler = new CustomHandler(this) {

		@Override
		protected void handleCustomMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// The handler does not post the next message itself; the page change it causes
				// fires onPageSelected, which posts it. With 3 pages, item 2 jumps to 0 without
				// animation, and item 0 scrolls to 1.
				int currentItem = mall_view_pager.getCurrentItem();
				if (currentItem >= adImgCount - 1) {
					mall_view_pager.setCurrentItem(0, false);
				} else {
					mall_view_pager.setCurrentItem(currentItem + 1);
				}

				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops any pending advance so the handler never touches the pager after destroy.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);

		mall_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Dot index matches page index; with a single banner there are no dots and the
				// loop does nothing.
				int count = dot_layout.getChildCount();
				for (int i = 0; i < count; i++) {
					dot_layout.getChildAt(i).setSelected(i == position);
				}
				// Clearing before posting keeps at most one advance pending, whether the change
				// came from a swipe or the timer.
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessageDelayed(1,
						PAGER_INTERVAL);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Dragging pauses rotation; returning to idle restarts a full interval.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					mHandler.removeMessages(1);
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					mHandler.removeMessages(1);
					mHandler.sendEmptyMessageDelayed(
							1, PAGER_INTERVAL);
				}
			}
		});

		mall_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Request code 1 is the one onActivityResult checks to reload the list when the
				// detail screen returns RESULT_OK.
				Product product = mList.get(position);
				Intent intent = new Intent(ProductMallAct.this,ProductDetailAct.class);
				intent.putExtra("coupon_id", product.getCoupon_id());
				intent.putExtra("coupon_name", product.getCoupon_name());
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		}
	}

	/**
	 * Example: mScore "500" and point "120" give "380". If either value is not an integer, or
	 * mScore is still null, the NumberFormatException is caught and the label and mScore become
	 * empty. The new score is also stored as this activity's result.
	 */
	public void deductPoints(String point) {
		String restScore="";
		try {
			restScore = String.valueOf(Integer.valueOf(mScore)
					- Integer.valueOf(point));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		mall_score.setText(restScore);
		mScore = restScore;
		
		Intent data=new Intent();
		data.putExtra("score", mScore);
		setResult(Activity.RESULT_OK, data);
	}

	@Override
	public void onThemeSwitch(int type) {
		
	}

	public void actionExchangeList(View view) {
		Bundle bundle = new Bundle();
		// Sends the text shown on the label, which may differ from mScore only if deductPoints
		// failed to parse.
		bundle.putString("score", ViewHelper.getTextViewContent(mall_score));
		startActivity(ExchangeListAct.class, bundle);
	}

	public void actionGainPoint(View view) {
		startActivity(PointRuleAct.class);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 1:
				getProductList();
				break;
			}
		}
	}

	/**
	 * Filled by Gson from coupon_list entries by field name. A left_amount of 0 disables the
	 * item's exchange button.
	 */
	public static class Product {
		private String coupon_id;
		private String coupon_name;
		private String exchange_point;
		private String icon;
		//剩余数量
		private int left_amount; 

		public int getLeft_amount() {
			return left_amount;
		}

		public void setLeft_amount(int left_amount) {
			this.left_amount = left_amount;
		}

		public String getCoupon_id() {
			return coupon_id;
		}

		public void setCoupon_id(String coupon_id) {
			this.coupon_id = coupon_id;
		}

		public String getCoupon_name() {
			return coupon_name;
		}

		public void setCoupon_name(String coupon_name) {
			this.coupon_name = coupon_name;
		}

		public String getExchange_point() {
			return exchange_point;
		}

		public void setExchange_point(String exchange_point) {
			this.exchange_point = exchange_point;
		}
		
		public String getIcon() {
			return icon;
		}
		
		public void setIcon(String icon) {
			this.icon = icon;
		}
	}

	public static class ProductAdapter extends CommonAdapter<Product> implements
			View.OnClickListener {

		private Context mContext;
		private int w;

		public ProductAdapter(Context context, int layoutId,
				List<Product> datas) {
			super(context, layoutId, datas);
			mContext = context;
			int screenWidth = App.getInstance().appData.getWidth();
			
			// The width is read again after AppUtil.getScreenSize runs; the cast requires the
			// context to be an Activity.
			if(screenWidth==0){//适配
				LogUtil.i("app", "app force close...");
				AppUtil.getScreenSize((Activity)mContext);

				screenWidth=App.getInstance().appData.getWidth();
			}
			
			Resources res=context.getResources();
			// Width of one square cell. For example, a 1080 px screen, 30 px margin and 20 px gap
			// give (1080 - 60 - 20) / 2 = 500.
			w=(screenWidth-res.getDimensionPixelSize(R.dimen.mall_grid_margin)*2
					-res.getDimensionPixelSize(R.dimen.mall_grid_gap))/2;
		}

		@Override
		public void convert(ViewHolder holder, Product t) {
			holder.setText(R.id.mall_item_name, t.getCoupon_name());
			holder.setText(R.id.mall_item_score, t.getExchange_point());

			ImageView mall_item_img = holder.getView(R.id.mall_item_img);
			ViewGroup.LayoutParams layoutParams = mall_item_img.getLayoutParams();
			// Keeps each product image square, w by w, whatever the layout declares.
			layoutParams.width = layoutParams.height = w;
			mall_item_img.setLayoutParams(layoutParams);
			
			String url="http://203.0.113.10:8080/app"+t.getIcon();
			ImageLoader.getInstance().displayImage(url, mall_item_img);

			// 剩余数为0，按钮变灰，并更改文字
			ThemeBgTextView mall_item_exchange = holder
					.getView(R.id.mall_item_exchange);
			// Both branches set enabled state and text because rows are recycled for other
			// products. The zero branch disables the button, shows the sold-out label and greys
			// its background.
			if (t.getLeft_amount() == 0) {
				mall_item_exchange.setEnabled(false);
				mall_item_exchange.setText("已兑完");
				mall_item_exchange.getBackground().setColorFilter(
						mContext.getResources()
								.getColor(R.color.btn_enable),
						PorterDuff.Mode.SRC_ATOP);
			} else {
				mall_item_exchange.setEnabled(true);
				mall_item_exchange.switchTheme(ThemeScheme.getTheme(mContext));
				// One listener serves every row, so the tag carries the product to onClick.
				mall_item_exchange.setTag(t);
				mall_item_exchange.setText("兑换");
				mall_item_exchange.setOnClickListener(this);
			}
		}

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.mall_item_exchange://兑换
				ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmDialog.OnConfirmListener() {

					@Override
					public void onConfirm() {
						// The tag is read when the user confirms, so it reflects whatever product
						// the row holds at that time.
						Object tag = v.getTag();
						if (tag instanceof Product) {
							final Product product = (Product) tag;
							exchangeCoupon(product);
						}
					}
					@Override
					public void onCancel() {

					}
				});
				dialog.show();
				// The confirm text is set after show().
				dialog.setConfirmText("确定要兑换此商品?");
				break;
			}
		}

		private void exchangeCoupon(final Product product) {
			AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken()
					.add("coupon_id", product.getCoupon_id()).end();
			
			CommonHttp ch=new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl(){
				@Override
				public void onBusinessSuccess(JSONObject resp, Bundle extras) {
					ToastUtil.show(mContext, "兑换成功");
					// Only a count going from 1 to 0 is mirrored locally, because only that
					// changes the button state; other counts stay until the list is reloaded.
					if(product.getLeft_amount()==1){
						product.setLeft_amount(0);
						notifyDataSetChanged();
					}
					// Points are deducted only when the adapter is hosted by ProductMallAct; any
					// other context skips the balance update.
					if(mContext instanceof ProductMallAct){
						((ProductMallAct)mContext).deductPoints(product.getExchange_point());
					}
				}
			});
			ch.sendRequest("http://203.0.113.10:8080/app/rest/point/couponExchange", ajaxParams);
		}
	}

}
