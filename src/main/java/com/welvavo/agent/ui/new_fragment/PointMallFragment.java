/*
 * Shows a points shop: an auto-advancing ad carousel above a two-column grid of coupons that can
 * be exchanged for points, with a popup that filters the grid by type. Loading is chained:
 * initData shows a placeholder page and requests the ad list, and only that request's success
 * handler requests the product list, which also brings the point balance shown in mall_score. The
 * adapter's exchange button asks for confirmation, posts the exchange, then calls deductPoints to
 * lower the shown balance locally and hand it back as the host activity's result. The
 * gotProductList flag on MainAct lets refreshView skip reloading once a list has arrived, and
 * mHandler pages the carousel with message 1.
 */
package com.welvavo.agent.ui.new_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.adapter.ViewPagerAdapter;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseFragment;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.entity.Ad;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.ui.point.ExchangeListAct;
import com.welvavo.agent.ui.point.MinePointAct;
import com.welvavo.agent.ui.point.PointRuleAct;
import com.welvavo.agent.ui.point.ProductDetailAct;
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
 * The host activity must be a MainAct, because onAttach casts to it and the gotProductList flag
 * and setResult both go through it.
 */
public class PointMallFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(id = R.id.mall_score)
    private TextView mall_score;
    @ViewInject(id = R.id.rl_gift_exchange)
    private RelativeLayout gift_exchange;
    @ViewInject(id = R.id.rl_earn_point)
    private RelativeLayout earn_point;
    @ViewInject(id = R.id.rl_activite_point)
    private RelativeLayout actvivite_point;
    @ViewInject(id = R.id.mall_view_pager)
    private ViewPager mall_view_pager;
    @ViewInject(id = R.id.mall_grid_view)
    private GridView mall_grid_view;

    @ViewInject(id = R.id.iv_range_logo)
    private ImageView iv_range_logo;
    @ViewInject(id = R.id.tv_range)
    private TextView tv_range;
    @ViewInject(id = R.id.ll_range)
    private LinearLayout ll_range;
    @ViewInject(id = R.id.dot_layout)
    private ViewGroup dot_layout;
    @ViewInject(id = R.id.point_range)
    private ViewGroup point_range;
    @ViewInject(id = R.id.iv_no_data)
    private ImageView iv_no_data;

    /**
     * These are the filter entries inside the popup. They stay null until showPopup assigns them,
     * so selectType can only run after showPopup.
     */
    private TextView type_0, type_1, type_2, type_3, type_4;


    /**
     * The selected filter, 0 to 4, matching tv_type_0 to tv_type_4 and sent as the type parameter.
     * It starts at 0, so the first load asks for type 0.
     */
    private int currentType = 0;
    private PopupWindow mPopWindow;

    /**
     * The number of carousel pages. mHandler uses it to know when to wrap to the first page, and
     * it is 1 while only the placeholder page is shown.
     */
    private int adImgCount;
    /**
     * This is the same list the adapter holds. getProductList clears and refills it in place, so
     * the adapter never needs a new reference.
     */
    private List<Product> mList;
    private ProductAdapter mAdapter;
    private LayoutInflater inflater;

    /**
     * The point balance as text, taken from the last non-empty product response. deductPoints
     * parses it to subtract an exchange.
     */
    private String mScore;

    private MainAct mAct;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the fragment is attached to any activity other than
        // MainAct.
        mAct = (MainAct) activity;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_product_mall, container, false);
        return view;
    }

    @Override
    protected void initData() {
        // The inflater is kept in a field because getAdList's callback inflates pages and dots
        // with it later.
        inflater = LayoutInflater.from(mAct);
        List<View> pagerViews = new ArrayList<View>();

        // A single placeholder page keeps the pager from being empty before the ads arrive or if
        // none come back.
        ImageView iv = (ImageView) inflater.inflate(R.layout.mall_ad_item, mall_view_pager, false);
        iv.setImageResource(R.drawable.shape_image_def);
        pagerViews.add(iv);
        mall_view_pager.setAdapter(new ViewPagerAdapter(pagerViews));
        adImgCount = 1;

        mList = new ArrayList<>();

        mAdapter = new ProductAdapter(getActivity(), R.layout.item_point_mall, mList);
        mall_grid_view.setAdapter(mAdapter);

        // Starts the load chain. The product grid is filled only from getAdList's success handler,
        // or later through refreshView or onActivityResult.
        getAdList();
    }


    @Override
    protected void initEvent() {
        gift_exchange.setOnClickListener(this);
        earn_point.setOnClickListener(this);
        actvivite_point.setOnClickListener(this);
        ll_range.setOnClickListener(this);

        mall_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Dots exist only when there are two or more ads. With one ad the count is 0 and
                // the loop does nothing.
                int count = dot_layout.getChildCount();

                for (int i = 0; i < count; i++) {
                    dot_layout.getChildAt(i).setSelected(i == position);
                }

                // The delay restarts on every page change, manual or automatic, so the next
                // auto-advance always comes PAGER_INTERVAL after the latest page shown.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Auto-advance pauses while the user drags, and returning to idle posts a fresh
                // delay.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mHandler.removeMessages(1);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
                }
            }
        });

        mall_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mList directly because the adapter shows mList in the same
                // order.
                Product d = mList.get(position);
                Intent intent = new Intent(mAct, ProductDetailAct.class);
                intent.putExtra("coupon_id", d.getCoupon_id());
                intent.putExtra("coupon_name", d.getCoupon_name());
                // Request code 1 is matched in onActivityResult, which reloads the list when the
                // detail screen returns RESULT_OK.
                startActivityForResult(intent, 1);
            }
        });

    }

    public void refreshView() {
        // Skips the request once any product response has succeeded, since getProductList sets
        // this flag on MainAct.
        if (!mAct.gotProductList) {
            getProductList(currentType);
        }
    }

    @Override
    public void onThemeSwitch(int themeId) {
    }

    private void getAdList() {
        AjaxParams ajaxParams = HttpParamsBuilder.begin()
                .addToken()
                .add("type", 2)
                .end();

        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                Type listType = new TypeToken<List<Ad>>() {
                }.getType();
                // A missing list field makes optString return an empty string, which Gson parses
                // to null, so the null check below also covers that case.
                List<Ad> mallList = new Gson().fromJson(resp.optString("list"), listType);

                // With no ads, the placeholder page stays and adImgCount stays 1.
                if (mallList != null && mallList.size() > 0) {
                    List<View> pagerViews = new ArrayList<View>();
                    for (int i = 0; i < mallList.size(); i++) {
                        // Icons are relative paths, appended to the server base address.
                        String img = "http://203.0.113.10:8080/fangduoduo" + mallList.get(i).getIcon();
                        ImageView iv = (ImageView) inflater.inflate(R.layout.mall_ad_item, mall_view_pager, false);
                        ImageLoader.getInstance().displayImage(img, iv, dio);
                        pagerViews.add(iv);

                        // Dots are added only for two or more ads. The first dot starts selected
                        // to match page 0.
                        if (mallList.size() > 1) {
                            View dotView = inflater.inflate(R.layout.dot_view, dot_layout, false);
                            dot_layout.addView(dotView);
                            dotView.setSelected(i == 0);
                        }
                    }

                    // Replacing the adapter drops the placeholder page.
                    mall_view_pager.setAdapter(new ViewPagerAdapter(pagerViews));
                    adImgCount = mallList.size();

                    // Auto-advance starts only when there is more than one page to cycle through.
                    if (mallList.size() > 1) {
                        mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
                    }
                }

                // The product list is requested whether or not any ads came back, but only once
                // this ad response has succeeded.
                getProductList(currentType);
            }
        }).canCancel(false).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/knowledge/getAdsList", ajaxParams);
    }

    private void getProductList(int type) {
        // Always asks for the first 100 items of the given type, starting at 0.
        AjaxParams ajaxParams = HttpParamsBuilder.begin()
                .addToken()
                .add("start", 0)
                .add("type", type)
                .add("count", 100)
                .end();

        new CommonHttp(mAct, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // The flag is set on any business success, even one with an empty list.
                mAct.gotProductList = true;
                Type listType = new TypeToken<List<Product>>() {
                }.getType();
                List<Product> list = new Gson().fromJson(resp.optString("coupon_list"), listType);

                // The list is cleared first, so switching to a type with no results empties the
                // grid.
                mList.clear();
                if (list != null && !list.isEmpty()) {
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();

                    // The balance is updated only on this branch. For an empty list, mall_score
                    // keeps its previous text.
                    mScore = resp.optString("point_balance");
                    mall_score.setText(mScore);
                } else {
                    mAdapter.notifyDataSetChanged();
                    LogUtil.i(TAG, "coupon_list is null");
                    // Shows iv_no_data in place of the grid while the adapter has no items.
                    mall_grid_view.setEmptyView(iv_no_data);
                }
            }
        }).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/point/couponList", ajaxParams);
    }

    /**
     * Binds Product items into the grid, sizes each image as a square half the usable width, and
     * handles exchange taps itself. mContext is the fragment's activity, which is what lets
     * exchangeCoupon reach deductPoints.
     */
    public class ProductAdapter extends CommonAdapter<Product> implements View.OnClickListener {

        private Context mContext;
        private int w;

        public ProductAdapter(Context context, int layoutId, List<Product> datas) {
            super(context, layoutId, datas);
            mContext = context;

            // A width of 0 means the stored screen size was never set. getScreenSize is called to
            // fill it before reading again, and the cast requires the context to be an Activity.
            int screenWidth = App.getInstance().appData.getWidth();
            if (screenWidth == 0) {
                LogUtil.i("app", "app force close...");
                AppUtil.getScreenSize((Activity) mContext);
                screenWidth = App.getInstance().appData.getWidth();
            }

            Resources res = context.getResources();
            // For example, a screen of 1080, a margin of 30 and a gap of 20 give (1080 − 60 − 20)
            // / 2 = 500 px per column.
            w = (screenWidth - res.getDimensionPixelSize(R.dimen.mall_grid_margin) * 2 - res.getDimensionPixelSize(R.dimen.mall_grid_gap)) / 2;
        }

        @Override
        public void convert(ViewHolder holder, Product t) {

            holder.setText(R.id.mall_item_name, t.getCoupon_name());
            holder.setText(R.id.mall_item_score, t.getExchange_point());

            ImageView mall_item_img = holder.getView(R.id.mall_item_img);
            ViewGroup.LayoutParams layoutParams = mall_item_img.getLayoutParams();
            // Width and height are both set to w, so every image is square and all columns line
            // up.
            layoutParams.width = layoutParams.height = w;
            mall_item_img.setLayoutParams(layoutParams);

            String url = "http://203.0.113.10:8080/fangduoduo" + t.getIcon();
            ImageLoader.getInstance().displayImage(url, mall_item_img);

            TextView mall_item_exchange = holder.getView(R.id.mall_item_exchange);
            // A left_amount of 0 disables the button and greys its background with a colour
            // filter. The other branch re-enables and re-themes it, so a reused item view does not
            // keep the disabled look.
            if (t.getLeft_amount() == 0) {
                mall_item_exchange.setEnabled(false);
                mall_item_exchange.setText("已兑完");
                mall_item_exchange.getBackground().setColorFilter(mContext.getResources().getColor(R.color.btn_enable), PorterDuff.Mode.SRC_ATOP);
            } else {
                mall_item_exchange.setEnabled(true);
                ((ThemeBgTextView) mall_item_exchange).switchTheme(ThemeScheme.getTheme(mContext));
                // The tag carries the Product, so the single adapter-wide click listener knows
                // which item was tapped.
                mall_item_exchange.setTag(t);
                mall_item_exchange.setText("立即兑换");
                mall_item_exchange.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(final View v) {
            // Only the exchange button is handled. Other ids fall through with nothing done.
            switch (v.getId()) {
                case R.id.mall_item_exchange:

                    ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The tag is read when the user confirms, and only a view tagged with
                            // a Product triggers an exchange.
                            Object obj = v.getTag();
                            if (obj instanceof Product) {
                                exchangeCoupon((Product) obj);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dialog.show();
                    // The confirm text is set after show() is called on the dialog.
                    dialog.setConfirmText("确定要兑换此商品?");

                    break;
            }
        }

        /**
         * Posts the exchange for one coupon and then updates local state on success. Nothing is
         * reloaded from the server here.
         */
        private void exchangeCoupon(final Product p) {
            AjaxParams ajaxParams = HttpParamsBuilder.begin()
                    .addToken()
                    .add("coupon_id", p.getCoupon_id())
                    .end();

            new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
                @Override
                public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                    ToastUtil.show(mContext, "兑换成功");

                    // Only the last unit is tracked locally: a count of 1 drops to 0 and the grid
                    // redraws with the button disabled. Larger counts stay unchanged until the
                    // list is reloaded.
                    if (p.getLeft_amount() == 1) {
                        p.setLeft_amount(0);
                        notifyDataSetChanged();
                    }

                    // The adapter was built with getActivity(), so this holds whenever the host is
                    // MainAct, and the balance is then lowered through the outer fragment.
                    if (mContext instanceof MainAct) {
                        deductPoints(p.getExchange_point());

                    }
                }
            }).sendRequest("http://203.0.113.10:8080/fangduoduo/rest/point/couponExchange", ajaxParams);
        }
    }

    /**
     * Subtracts an exchange price from the shown balance without asking the server; for example,
     * mScore 500 and point 120 give 380. If either string is not an integer, including a null
     * mScore before any balance has arrived, the exception is caught and both the display and
     * mScore become an empty string. The new value is also sent back as the score extra of the
     * host activity's result.
     */
    public void deductPoints(String point) {
        String restScore = "";
        try {
            restScore = String.valueOf(Integer.parseInt(mScore) - Integer.parseInt(point));

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        mall_score.setText(restScore);
        mScore = restScore;
        Intent data = new Intent();
        data.putExtra("score", mScore);
        mAct.setResult(Activity.RESULT_OK, data);
    }

    /**
     * Gson fills this from each coupon_list entry, matching JSON keys to field names.
     * exchange_point stays a string and is only parsed in deductPoints.
     */
    public class Product {
        private String coupon_id;
        private String coupon_name;
        private String exchange_point;
        private String icon;
        /**
         * Remaining stock. A value of 0 disables the item's exchange button.
         */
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

    /**
     * The carousel auto-advance delay, in milliseconds.
     */
    private final int PAGER_INTERVAL = 3000;
    /**
     * Message 1 moves the carousel one page. With adImgCount 3 and the current item 2, the check 2
     * >= 2 jumps back to page 0 without animation; from page 0 it moves to page 1 with animation.
     * Each page change posts message 1 again through onPageSelected, which keeps the cycle
     * running.
     */
    private CustomHandler mHandler = new CustomHandler(mAct) {
        @Override
        protected void handleCustomMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int currentItem = mall_view_pager.getCurrentItem();
                    if (currentItem >= adImgCount - 1) {
                        mall_view_pager.setCurrentItem(0, false);
                    } else {
                        mall_view_pager.setCurrentItem(++currentItem);
                    }
                    break;
            }
        }
    };

    /**
     * Shows shape_image_def while loading, on failure and for an empty URI, and caches in memory
     * and on disk. Only the ad images use these options.
     */
    private DisplayImageOptions dio = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.shape_image_def)
            .showImageOnFail(R.drawable.shape_image_def)
            .showImageForEmptyUri(R.drawable.shape_image_def)
            .build();

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping every pending message stops auto-advance, so the handler no longer pages the
        // carousel after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request 1, the product detail screen, reloads the grid with the
        // current type.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    getProductList(currentType);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.rl_gift_exchange:
                bundle = new Bundle();
                // Passes the balance exactly as currently shown on screen, including any local
                // deduction.
                bundle.putString("score", ViewHelper.getTextViewContent(mall_score));
                startActivity(ExchangeListAct.class, bundle);
                break;
            case R.id.rl_earn_point:
                startActivity(PointRuleAct.class);
                break;
            case R.id.rl_activite_point:
                bundle = new Bundle();
                bundle.putString("score", ViewHelper.getTextViewContent(mall_score));
                startActivity(MinePointAct.class, bundle);
                break;
            // Highlights the range control and opens a new popup each time. selectType must come
            // after showPopup, because the type_ fields are assigned only there.
            case R.id.ll_range:
                tv_range.setTextColor(getResources().getColor(R.color.red_bg));
                iv_range_logo.setImageResource(R.drawable.tool_custom_up);
                showPopup();
                selectType(currentType);
                break;
            case R.id.tv_type_0:
                // The list is reloaded only when the type changes. Choosing the current type again
                // just closes the popup.
                if (currentType != 0) {
                    getProductList(0);
                }
                selectType(0);

                currentType = 0;
                mPopWindow.dismiss();
                break;
            case R.id.tv_type_1:
                if (currentType != 1) {
                    getProductList(1);
                }
                selectType(1);

                currentType = 1;
                mPopWindow.dismiss();
                break;
            case R.id.tv_type_2:
                if (currentType != 2) {
                    getProductList(2);
                }
                selectType(2);

                currentType = 2;
                mPopWindow.dismiss();
                break;
            case R.id.tv_type_3:
                if (currentType != 3) {
                    getProductList(3);
                }
                selectType(3);

                currentType = 3;
                mPopWindow.dismiss();
                break;
            case R.id.tv_type_4:
                if (currentType != 4) {
                    getProductList(4);
                }
                selectType(4);

                currentType = 4;
                mPopWindow.dismiss();
                break;
        }
    }

    /**
     * Builds a fresh popup on each call, rebinding type_0 to type_4 to its views with this
     * fragment as their click listener, and drops it below point_range.
     */
    private void showPopup() {
        // 一个自定义的布局，作为显示的内容
        View contentView = View.inflate(mAct, R.layout.pop_point_range, null);

        type_0 = (TextView) contentView.findViewById(R.id.tv_type_0);
        type_1 = (TextView) contentView.findViewById(R.id.tv_type_1);
        type_2 = (TextView) contentView.findViewById(R.id.tv_type_2);
        type_3 = (TextView) contentView.findViewById(R.id.tv_type_3);
        type_4 = (TextView) contentView.findViewById(R.id.tv_type_4);
        type_0.setOnClickListener(this);
        type_1.setOnClickListener(this);
        type_2.setOnClickListener(this);
        type_3.setOnClickListener(this);
        type_4.setOnClickListener(this);

        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable()); // 自动消失
        // Touches outside close the popup. The dismiss listener then resets the arrow icon, but
        // tv_range keeps the red colour set on opening.
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.showAsDropDown(point_range, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_range_logo.setImageResource(R.drawable.tool_custom_up_1);
            }
        });
    }

    /**
     * Resets all five entries to the default colour, then colours the one at mPosition. A value
     * outside 0 to 4 leaves all five at the default.
     */
    public void selectType(int mPosition) {
        type_0.setTextColor(getResources().getColor(R.color.black_text));
        type_1.setTextColor(getResources().getColor(R.color.black_text));
        type_2.setTextColor(getResources().getColor(R.color.black_text));
        type_3.setTextColor(getResources().getColor(R.color.black_text));
        type_4.setTextColor(getResources().getColor(R.color.black_text));

        switch (mPosition) {
            case 0:
                type_0.setTextColor(getResources().getColor(R.color.red_bg));
                break;
            case 1:
                type_1.setTextColor(getResources().getColor(R.color.red_bg));
                break;
            case 2:
                type_2.setTextColor(getResources().getColor(R.color.red_bg));
                break;
            case 3:
                type_3.setTextColor(getResources().getColor(R.color.red_bg));
                break;
            case 4:
                type_4.setTextColor(getResources().getColor(R.color.red_bg));
                break;
        }
    }
}
