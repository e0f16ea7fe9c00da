/*
 * Contact-us screen that shows the installed version and checks for an update when it opens. Each
 * row tap goes to a browser page, the app market, a dialer, the update flow or a toggle of the
 * WeChat image. initData starts the version check through UpdateManager, and its callbacks record
 * the outcome in hasNewVersion and show or hide the new-version badge. onClick later reads that
 * flag to choose between updating and a toast.
 */
package com.welvavo.agent.ui.new_activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.util.AppUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.UpdateManager;
import com.welvavo.agent.util.ViewHelper;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 联系我们界面
 */
public class ContactUsActivity extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.rl_custom_service)
    private RelativeLayout custom_service;
    @ViewInject(id = R.id.rl_website)
    private RelativeLayout rl_website;
    @ViewInject(id = R.id.rl_weibo)
    private RelativeLayout rl_weibo;
    @ViewInject(id = R.id.rl_weixin)
    private RelativeLayout rl_weixin;
    @ViewInject(id=R.id.rl_attention_us)
    private RelativeLayout rl_attention_us;
    @ViewInject(id = R.id.rl_platform_present)
    private RelativeLayout platform_present;
    @ViewInject(id = R.id.rl_current_version)
    private RelativeLayout current_version;
    @ViewInject(id = R.id.iv_weixin)
    private ImageView iv_weixin;
    @ViewInject(id = R.id.ic_version_new)
    private ImageView ic_version_new;
    @ViewInject(id = R.id.tv_version_number)
    private TextView version_number;
    /**
     * This stays false until the update check reports a new version, so tapping the version row
     * before the callback arrives shows the already-latest toast.
     */
    private boolean hasNewVersion;
    /**
     * Kept as a field because a tap on the version row reuses this same instance for doUpdate
     * after checkUpdate has run.
     */
    private UpdateManager updateManager;

    @Override
    protected void initView() {
        setContentView(R.layout.new_activity_contact_us);
    }

    @Override
    protected void initData() {
        version_number.setText(AppUtil.getVersionName(this));
        updateManager = new UpdateManager(this);
        // The check is given the installed version code. Its listener updates both the badge and
        // the flag for whichever outcome it reports.
        updateManager.checkUpdate(new UpdateManager.CheckVersionListener() {
            @Override
            public void noNewVersion() {
                ic_version_new.setVisibility(View.GONE);
                hasNewVersion = false;
            }

            @Override
            public void hasNewVersion() {
                ic_version_new.setVisibility(View.VISIBLE);
                hasNewVersion = true;
            }
        }, AppUtil.getVersionCode(this), false);
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        platform_present.setOnClickListener(this);
        current_version.setOnClickListener(this);
        custom_service.setOnClickListener(this);
        rl_website.setOnClickListener(this);
        rl_weibo.setOnClickListener(this);
        rl_weixin.setOnClickListener(this);
        // All eight views registered here have a matching case in onClick.
        rl_attention_us.setOnClickListener(this);
    }

    @Override
    public void onThemeSwitch(int theme) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rl_platform_present:
                ViewHelper.toBrowser(this,"http://promo.example/s/intro");
                break;
            case R.id.rl_attention_us:
                startActivity(ViewHelper.getMarketIntent(this));
                break;
            case R.id.rl_current_version:
                // The update starts only when the earlier check found a newer version; otherwise
                // the user just sees a toast.
                if (hasNewVersion){
                    updateManager.doUpdate();
                }else {
                    ToastUtil.show(this, "当前已是最新版本");
                }
                break;
            case R.id.rl_custom_service:
                ViewHelper.toDialView(this, "000-00000000");
                break;
            case R.id.rl_website:
                ViewHelper.toBrowser(this, "http://www.company.example");
                break;
            case R.id.rl_weibo:
                ViewHelper.toBrowser(this, "http://weibo.com/exampleagency");
                break;
            case R.id.rl_weixin:
                // The image only ever switches between INVISIBLE and VISIBLE. If it starts out
                // VISIBLE or GONE, the first tap makes it INVISIBLE and the next tap shows it.
                if (iv_weixin.getVisibility() == View.INVISIBLE) {
                    iv_weixin.setVisibility(View.VISIBLE);
                } else {
                    iv_weixin.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }
}
