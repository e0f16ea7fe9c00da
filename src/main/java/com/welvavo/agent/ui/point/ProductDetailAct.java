/*
 * Shows one redeemable product and runs its point exchange. initData reads coupon_id and
 * coupon_name from the intent, and getProductDetail fetches the rest of the product data. That
 * data fills the image, points, stock and HTML description, and it enables the exchange button
 * only when stock remains. Tapping the button runs getGoodsAddress, whose reply decides between
 * sending the user to AddrSetAct and confirming the saved address. Confirming calls
 * exchangeCoupon, which on success returns RESULT_OK to the caller and closes the activity.
 */
package com.welvavo.agent.ui.point;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.widget.ConfirmDialog;
import com.welvavo.agent.widget.ThemeBgTextView;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * @Description: 商品详情
 * @File: ProductDetailAct.java
 * @Package com.welvavo.agent.ui.point
 */
public class ProductDetailAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.call_me)
    private ImageView call_me;
    @ViewInject(id = R.id.top_title)
    private TextView top_title;
    @ViewInject(id = R.id.product_name)
    private TextView product_name;
    @ViewInject(id = R.id.product_point)
    private TextView product_point;
    @ViewInject(id = R.id.product_stock)
    private TextView product_stock;
    @ViewInject(id = R.id.product_img)
    private ImageView product_img;
    @ViewInject(id = R.id.product_des)
    private WebView product_des;
    @ViewInject(id = R.id.btn_exchange)
    private ThemeBgTextView btn_exchange;

    /**
     * Set once in initData from the intent and then sent by both the detail request and the
     * exchange request. A missing extra leaves it null.
     */
    private String coupon_id;
    private String coupon_name;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_product_detail);
    }

    @Override
    protected void initData() {
        // The name from the intent fills the title and the product name at once, before the detail
        // response arrives.
        coupon_id = getIntent().getStringExtra("coupon_id");
        coupon_name = getIntent().getStringExtra("coupon_name");
        top_title.setText(coupon_name);
        product_name.setText(coupon_name);
        getProductDetail();
    }

    private void getProductDetail() {
        AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().add("coupon_id", coupon_id).end();
        CommonHttp httpProducts = new CommonHttp(this,
                new CommonHttp.HttpResultHandlerImpl() {

                    @Override
                    public void onBusinessSuccess(JSONObject resp,
                                                  Bundle extras) {
                        // Gson maps the coupon object onto ProductDetail by field name, so the
                        // JSON keys must match the field names exactly.
                        ProductDetail pd = new Gson().
                                fromJson(resp.optString("coupon"), ProductDetail.class);
                        // icon holds a path relative to the server root and is appended to the
                        // fixed prefix. An empty icon leaves product_img untouched.
                        String url = pd.getIcon();
                        if (StringUtil.isNotEmpty(url)) {
                            ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/fangduoduo" + url, product_img);
                        }
                        product_point.setText(pd.getExchange_point());
                        // Stock is shown as a count followed by a unit suffix. For example, a
                        // left_amount of 12 shows 12 plus that suffix.
                        product_stock.setText(pd.getLeft_amount() + "个");
                        product_des.getSettings().setJavaScriptEnabled(true);
                        product_des.getSettings().setDefaultTextEncodingName("utf-8");
                        product_des.getSettings().setSupportZoom(false);
                        product_des.getSettings().setLoadWithOverviewMode(true);
                        // SINGLE_COLUMN together with overview mode makes the description HTML fit
                        // the screen width.
                        product_des.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        product_des.loadDataWithBaseURL(null, pd.getCoupon_content(), "text/html", "UTF-8", null);
                        // Zero stock shows the sold-out label, greys the button with a btn_enable
                        // filter and attaches no click listener. A response without left_amount
                        // also counts as zero stock, because the int field then stays 0. The
                        // btn_exchange case in onClick can only be reached after the else branch
                        // has attached the listener.
                        if (pd.getLeft_amount() == 0) {
                            btn_exchange.setText("已兑完");
                            btn_exchange.getBackground().setColorFilter(getResources().getColor
                                    (R.color.btn_enable), PorterDuff.Mode.SRC_ATOP);
                        } else {
                            btn_exchange.setText("立即兑换");
                            btn_exchange.setBackgroundColor(Color.parseColor("#fe6266"));
                            btn_exchange.setOnClickListener(ProductDetailAct.this);
                        }
                    }
                });
        httpProducts.sendRequest(
                "http://203.0.113.10:8080/fangduoduo/rest/point/couponDetail",
                ajaxParams);
    }

    /**
     * Sends coupon_id together with the address the user confirmed. On success it shows a review
     * notice, sets RESULT_OK so that a caller which started this activity for a result can react,
     * and closes.
     */
    private void exchangeCoupon(String address) {
        AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().add("coupon_id", coupon_id)
                .add("address", address).end();
        CommonHttp httpProducts = new CommonHttp(this,
                new CommonHttp.HttpResultHandlerImpl() {

                    @Override
                    public void onBusinessSuccess(JSONObject resp,
                                                  Bundle extras) {
                        ToastUtil.show(ProductDetailAct.this, "兑换审核中，我们将在7个工作日内安排发货");

                        setResult(RESULT_OK);
                        finish();
                    }
                });
        httpProducts.sendRequest(
                "http://203.0.113.10:8080/fangduoduo/rest/point/couponExchange",
                ajaxParams);
    }

    @Override
    protected void initEvent() {
        // btn_exchange gets no listener here. Its listener is attached only by the detail
        // response, and only when stock is above zero.
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
        call_me.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_me:
                // Opens the phone dialer with the fixed service number.
                ViewHelper.toDialView(this, "400-000-0000");
                break;
            case R.id.btn_exchange:
                // The address is queried again on every tap. An address saved in AddrSetAct is
                // therefore picked up the next time the button is pressed.
                getGoodsAddress();
                break;
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取用户地址
     */
    private void getGoodsAddress() {
        // The request carries only the token, and the reply's status tells whether an address is
        // on file.
        AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().end();
        CommonHttp httpProducts = new CommonHttp(this,
                new CommonHttp.HttpResultHandlerImpl() {

                    @Override
                    public void onBusinessSuccess(JSONObject resp,
                                                  Bundle extras) {
                        int status = resp.optInt("status");
                        // Status 0 means there is no address. Confirming opens AddrSetAct and
                        // cancelling does nothing, so no exchange is possible until an address is
                        // saved. Status 1 carries the saved address. Confirming exchanges with it,
                        // and cancelling opens AddrSetAct to edit it. Any other status shows no
                        // dialog.
                        if (status == 0) {
                            final ConfirmDialog dialog = new ConfirmDialog(
                                    ProductDetailAct.this, new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    startActivity(AddrSetAct.class);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            dialog.show();
                            dialog.setConfirmText("未填写地址无法兑换,是否填写地址？");
                        } else if (status == 1) {
                            // Captured as final so that onConfirm passes exactly the address shown
                            // in the dialog message.
                            final String address = resp.optString("address");
                            final ConfirmDialog dialog = new ConfirmDialog(
                                    ProductDetailAct.this, new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    exchangeCoupon(address);
                                }

                                @Override
                                public void onCancel() {
                                    startActivity(AddrSetAct.class);
                                }
                            });
                            dialog.show();
                            dialog.setButtonText("修改", "确定");
                            dialog.setConfirmText("当前地址是：" + address + ",是否使用当前地址？");
                        }
                    }
                });
        httpProducts.sendRequest(
                "http://203.0.113.10:8080/fangduoduo/rest/point/getGoodsAddress",
                ajaxParams);
    }

    /**
     * Gson target for the coupon JSON. left_amount is an int that drives the stock check, while
     * exchange_point stays a string that is displayed as it is.
     */
    public class ProductDetail {
        private String coupon_id;
        private String coupon_name;
        private String coupon_content;
        private int left_amount;
        private String exchange_point;
        private String icon;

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

        public String getCoupon_content() {
            return coupon_content;
        }

        public void setCoupon_content(String coupon_content) {
            this.coupon_content = coupon_content;
        }

        public int getLeft_amount() {
            return left_amount;
        }

        public void setLeft_amount(int left_amount) {
            this.left_amount = left_amount;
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
     * Only the exchange button follows theme changes. The other views keep their colors.
     */
    @Override
    public void onThemeSwitch(final int theme) {
    	btn_exchange.switchTheme(theme);
    }

}
