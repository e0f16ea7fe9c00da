/*
 * Shows one knowledge article in a WebView. The article comes either from the Knowlege passed in
 * the intent or, when xgViewHelper.onStart returns a JSON payload, from a fetch by article_id that
 * re-renders the screen. knowlege and share_article_url are shared state: the intent or the fetch
 * sets them, and the share button reads them. Long-pressing an image records its address in imgurl
 * and offers a menu item that runs SaveImage, which downloads the image into the camera folder on
 * external storage. Back presses and onStop are delegated to xgViewHelper, whose result decides
 * whether default back handling runs.
 */
package com.welvavo.agent.ui.other;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.entity.Knowlege;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.ShareUtils;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.XGViewHelper;
import com.welvavo.agent.widget.ThemeTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 售楼宝典详情
 */
public class KnowledgeDetailAct extends BaseAct implements View.OnClickListener{
	
	@ViewInject(id=R.id.btn_back)
	private ImageView btn_back;
	
	@ViewInject(id=R.id.top_title)
	private ThemeTextView top_title;

    @ViewInject(id=R.id.ic_share)
    private ImageView ic_share;

	@ViewInject(id=R.id.knowledge_title)
	private TextView knowledge_title;
	
	@ViewInject(id=R.id.knowledge_time)
	private TextView knowledge_time;
	
	@ViewInject(id=R.id.knowledge_context)
	private WebView knowledge_context;

    /**
     * Null until the intent or getData supplies an article. The share button checks it before
     * building a link.
     */
    private Knowlege knowlege;
    /**
     * Base of the share link. The article id is appended as a query parameter when sharing.
     */
    private String share_article_url;

    private XGViewHelper xgViewHelper;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_knowledge_detail);
	}

	@Override
	protected void initData() {
		// Null when the activity is started without this extra. In that case the screen stays
		// empty unless getData later fills it.
		knowlege = (Knowlege)getIntent().getSerializableExtra("knowlege");
		top_title.setText(getIntent().getStringExtra("channel_name"));
        share_article_url = getIntent().getStringExtra("share_article_url");
        xgViewHelper = new XGViewHelper(this);
		
		if(knowlege !=null){
			initValue(knowlege);
		}
	}

    /**
     * 加载数据
     * @param knowlege
     */
	private void initValue(Knowlege knowlege) {
		// Called both from initData and after a fetch, so it must fully overwrite the title, time
		// and page content each time.
		knowledge_title.setText(knowlege.getTitle());
		knowledge_time.setText(knowlege.getRelease_time());

		knowledge_context.getSettings().setJavaScriptEnabled(true);
		knowledge_context.getSettings().setDefaultTextEncodingName("utf-8");
		knowledge_context.getSettings().setSupportZoom(false);  
		knowledge_context.getSettings().setLoadWithOverviewMode(true);
   		knowledge_context.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The article body is an HTML string held by the entity, loaded with no base URL and
		// decoded as UTF-8.
		knowledge_context.loadDataWithBaseURL(null, knowlege.getContent(),
                "text/html", "UTF-8", null);
	}

    /**
     * 获取详情数据
     * @param article_id
     */
    private void getData(String article_id){
        AjaxParams ajaxParams = HttpParamsBuilder.begin()
                .addToken()
                .add("article_id", article_id)
                .end();


        CommonHttp ch = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resultJsonObject, Bundle requestData) {
                // The fetch replaces both the share base and the article, then takes the title
                // from the article's channel, because this path may have no channel_name extra.
                share_article_url = resultJsonObject.optString("share_article_url");

                knowlege = new Gson().fromJson(resultJsonObject.optString("article"), Knowlege.class);
                top_title.setText(knowlege.getChannel_name());
                initValue(knowlege);
            }
        });
        ch.sendRequest("http://203.0.113.10:8080/fangduoduo/rest/knowledge/getDetail", ajaxParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart. Whenever the helper hands back a payload, the article named by
        // its article_id is fetched and shown again.
        JSONObject jo = xgViewHelper.onStart();
        if(jo !=null){
            getData(jo.optString("article_id"));
        }
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour runs only when the helper returns true. Otherwise the press
        // is consumed here.
        if(xgViewHelper.onBackPressed()){
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        xgViewHelper.onStop();
    }

    @Override
	public void onThemeSwitch(int themeIndex) {
		
	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);

        ic_share.setOnClickListener(this);
        ic_share.setVisibility(View.VISIBLE);

        //注册上下文菜单
        registerForContextMenu(knowledge_context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
        case R.id.ic_share:
            if (knowlege == null) {
                break; // 详情未加载完成时无可分享的文章
            }
            ShareUtils shareUtils = new ShareUtils(this,null);
            shareUtils.setShareText("售楼宝典");
            // For example, a base "u" and article id "7" give "u?article_id=7".
            shareUtils.setShareUrl(share_article_url + "?article_id=" + knowlege.getArticle_id());
            shareUtils.showDialog();
            break;
		default:
			break;
		}
	}


    /**
     * 长按监听
     * @param menu
     * @param v
     * @param menuInfo
     */

    private String imgurl = "";

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuItem.OnMenuItemClickListener itemClicklistener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning true marks the click as handled. Any other item falls through with
                // false.
                boolean flag = false;
                //根据标题判断点击的菜单项
                if (item.getTitle() == "保存到手机") {
                    //下载图片并保存到相册
                    new SaveImage().execute();
                    flag = true;
                }
                return flag;
            }
        };//菜单项点击监听

        if (v instanceof WebView) {
            WebView www = (WebView) v;
            WebView.HitTestResult result = www.getHitTestResult();
            if (result != null) {
                int type = result.getType();
                // The save item is added only when the long press hits an image or an image link,
                // so other long presses show no menu item.
                if (type == WebView.HitTestResult.IMAGE_TYPE
                        || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // For these hit types, getExtra gives the image address that SaveImage
                    // downloads.
                    imgurl = result.getExtra();
                    menu.setHeaderTitle("提示");
                    menu.add(0, v.getId(), 0, "保存到手机").setOnMenuItemClickListener(itemClicklistener);
                }
            }
        }
    }


    /**
     * Downloads the image at imgurl off the UI thread and returns a message string, which
     * onPostExecute shows as a toast. The execute parameters are never read.
     */
    private class SaveImage extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                String sdCard = Environment.getExternalStorageDirectory().toString();
                // Creates the camera folder on external storage if it is missing, before any file
                // is written into it.
                File file = new File(sdCard + "/DCIM/Camera/");//保存的路径
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The extension is everything from the last dot. For example, ".../pic/a.jpg"
                // gives ".jpg", and the file is named with the current epoch milliseconds plus
                // ".jpg". A URL with no dot makes substring(-1) throw, which ends in the failure
                // message.
                int idx = imgurl.lastIndexOf(".");
                String ext = imgurl.substring(idx);
                file = new File(sdCard + "/DCIM/Camera/" + new Date().getTime() + ext);
                InputStream inputStream = null;
                URL url = new URL(imgurl);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(20000);
                // Only an HTTP 200 response yields a stream. Any other status leaves inputStream
                // null, so reading fails and the catch reports failure.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                }
                // Copies the response in 4096-byte chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[4096];
                int len = 0;
                FileOutputStream outStream = new FileOutputStream(file);
                while ((len = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }

                outStream.close();
                result = "图片已保存至：" + file.getAbsolutePath();
            } catch (Exception e) {
                result = "保存失败！" + e.getLocalizedMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the toast can be shown directly.
            ToastUtil.show(KnowledgeDetailAct.this, result);
        }
    }

}
