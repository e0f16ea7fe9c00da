/*
 * Lists knowledge articles by channel. On start it fetches the channel list and builds one radio
 * button per channel, plus a fixed "有问必答" entry appended last. Checking a channel fetches its
 * articles into mList, which KnowlegeAdapter displays. Tapping a row opens KnowledgeDetailAct with
 * that article, the current channel name and the share base URL. The last button opens
 * AnswerQuestionAct instead of loading a list. ShadowScrollView callbacks toggle the selected
 * state of the left and right shadow images to mark which edge the category strip is scrolled to.
 */
package com.welvavo.agent.ui.other;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.entity.Knowlege;
import com.welvavo.agent.entity.Knowlege.KnowlegeType;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.ShadowScrollView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 售楼宝典
 */
public class KnowlegeAct extends BaseAct implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	@ViewInject(id=R.id.btn_back)
	private ImageView btn_back;

	@ViewInject(id=R.id.top_title)
	private TextView top_title;

	/**
	 * 左右关键字滚动
	 */
	@ViewInject(id=R.id.shadow_left)
	private ImageView shadow_left;

	@ViewInject(id=R.id.shadow_right)
	private ImageView shadow_right;

	/**
	 * The scroll host layout of category view
	 */
	@ViewInject(id = R.id.knowlege_h_scroll)
    private ShadowScrollView knowlege_h_scroll;

    @ViewInject(id = R.id.radio_knowlege)
    private RadioGroup radio_knowlege;

	@ViewInject(id = R.id.knowlege_list_view)
    private ListView knowlege_list_view;
	@ViewInject(id = R.id.ic_tools)
	private ImageView ic_tools;

	/**
	 * Channels from the server plus the appended answer entry. Button i in the radio group shows
	 * entry i.
	 */
	private List<KnowlegeType> mTypeList;

	/**
	 * Backing list owned by mAdapter. It is cleared and refilled in place so the adapter keeps the
	 * same reference.
	 */
	private List<Knowlege> mList;

	private KnowlegeAdapter mAdapter;

	/**
	 * Chosen in initData from the theme index: selector 1 for theme 0, selector 2 for any other
	 * theme.
	 */
	private ColorStateList categoryTextColor;

	/**
	 * Channel id of the synthetic answer entry. onCheckedChanged skips the list fetch for it.
	 */
	private final String ANSWER_CHANNEL_ID = "10000";

	/**
	 * Updated on every list fetch and handed to the detail screen for building share links.
	 */
	private String share_article_url;

    /**
     * Name of the last checked channel, passed as the detail screen's title.
     */
    private String channelName;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_knowlege);
	}

	@Override
	protected void initData() {
		top_title.setText("售楼宝典");

		mList = new ArrayList<Knowlege>();
        mAdapter = new KnowlegeAdapter(this, R.layout.knowlege_item, mList);
        knowlege_list_view.setAdapter(mAdapter);

		int themeIndex = ThemeScheme.getTheme(this);
		if(themeIndex == 0){
			categoryTextColor = getResources().getColorStateList(R.color.selector_category_text_1);
		}else{
			categoryTextColor = getResources().getColorStateList(R.color.selector_category_text_2);
		}
		getKnowledgeTypeList();
	}

    /**
     * 获取知识类别列表
     */
    private void getKnowledgeTypeList(){
        // The channel list request is sent with no parameters.
        AjaxParams ajaxParams = HttpParamsBuilder.begin()
                .end();


        CommonHttp ch = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resultJsonObject, Bundle requestData) {
				showCategoryView(resultJsonObject);
            }
        });
        ch.sendRequest("http://203.0.113.10:8080/fangduoduo/rest/knowledge/getKnowledgeTypeList", ajaxParams);
    }

	/**
	 * 显示类别视图
	 */
	private void showCategoryView(JSONObject resultJsonObject){
		Type type = new TypeToken<List<KnowlegeType>>() {
		}.getType();
		// optString returns "" when the key is missing, and Gson yields null for empty input, so
		// the null check below turns that case into an empty list.
		mTypeList = new Gson().fromJson(resultJsonObject.optString("channel_list"), type);
		if(mTypeList == null){
			mTypeList = new ArrayList<KnowlegeType>();
		}
		
		KnowlegeType k = new KnowlegeType();
		k.setChannel_id(ANSWER_CHANNEL_ID);
		k.setChannel_name("有问必答");
		// The answer entry is always appended last. With an empty server list it becomes the only
		// button, and checking it loads nothing.
		mTypeList.add(k);
		if(mTypeList == null || mTypeList.isEmpty()){
			LogUtil.i(TAG, "知识管理类别为空");
			return;
		}
		// Registered before the loop, so setChecked on the first button fires onCheckedChanged and
		// loads the first channel's articles.
		radio_knowlege.setOnCheckedChangeListener(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		int width = App.getInstance().appData.getWidth()/4;
		for (int i = 0; i < mTypeList.size(); i++) {
			KnowlegeType knowlegeType = mTypeList.get(i);
             
			RadioButton categoryItemView = (RadioButton) inflater.inflate(R.layout.knowlege_category_item, radio_knowlege, false);
			radio_knowlege.addView(categoryItemView);
			// The index becomes the view id, so onCheckedChanged can find the button with
			// getChildAt(checkedId). This relies on button i being child i of the group.
			categoryItemView.setId(i);
			String showName = knowlegeType.getChannel_name();
			categoryItemView.setText(showName);
			categoryItemView.setTextColor(categoryTextColor);
			// The tag carries the channel, so the checked-change handler can read its id and name.
			categoryItemView.setTag(knowlegeType);
			categoryItemView.setChecked(i == 0);
            // The last button is the answer entry because that entry was appended after the
            // server's channels.
            if(i==mTypeList.size()-1){
                categoryItemView.setOnTouchListener(answerListener);
            }
		}
		// The shadows appear once the categories exist. The left one is selected because the strip
		// starts scrolled to its left edge.
		shadow_left.setVisibility(View.VISIBLE);
		//初始位置
		shadow_left.setSelected(true);
		shadow_right.setVisibility(View.VISIBLE);
	}

    /**
     * Opens AnswerQuestionAct when the finger lifts. Because it returns true for every event, the
     * button never gets a click, so it is not checked and the shown list and channelName stay on
     * the previous channel.
     */
    private View.OnTouchListener answerListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP){
                startActivity(AnswerQuestionAct.class);
            }
            return true;
        }
    };

	@Override
	public void onThemeSwitch(int themeIndex) {

	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);

		ic_tools.setOnClickListener(this);
		ic_tools.setVisibility(View.VISIBLE);

        //ShadowScrollView 滚动监听
		knowlege_h_scroll.setScrollEvent(new ShadowScrollView.OnScrollEvent() {
			@Override
			public void scrollToRight() {
				shadow_left.setSelected(false);
				shadow_right.setSelected(true);
			}

			@Override
			public void scrollToLeft() {
				shadow_left.setSelected(true);
				shadow_right.setSelected(false);
			}

			@Override
			public void scrollToCenter() {
				shadow_left.setSelected(false);
				shadow_right.setSelected(false);
			}
		});

        //条目点击进入详情
        knowlege_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The row position indexes mList directly, which holds only the currently shown
                // channel's articles.
                bundle.putSerializable("knowlege",mList.get(position));
                bundle.putString("channel_name",channelName);
                bundle.putString("share_article_url",share_article_url);
                startActivity(KnowledgeDetailAct.class,bundle);
            }
        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ic_tools:
			startActivity(ToolsAct.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// NOTE: The checked index is a global index for this group

		View childView = group.getChildAt(checkedId);
		KnowlegeType k = (KnowlegeType) childView.getTag();
		String typeId = k.getChannel_id();
        channelName = k.getChannel_name();

        // TextUtils.equals is null-safe. The answer entry only records its name and triggers no
        // request.
        if(!TextUtils.equals(typeId,ANSWER_CHANNEL_ID)){
           getList(typeId);
        }
	}


    /**
     * 获取数据
     * @param typeId
     */
    private void getList(String typeId){
        // Always asks for the first page, starting at 0 with Constant.LIST_COUNT items. There is
        // no paging here.
        AjaxParams ajaxParams = HttpParamsBuilder.begin()
                .add("start",0)
                .add("count", Constant.LIST_COUNT)
                .add("channel_id",typeId)
                .end();


        CommonHttp ch = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resultJsonObject, Bundle requestData) {
            	share_article_url = resultJsonObject.optString("share_article_url");
                Type type = new TypeToken<List<Knowlege>>(){}.getType();
                List<Knowlege> list = new Gson().fromJson(resultJsonObject.optString("knowledge_list"),type);
                // A null or empty result hides the list view but leaves mList untouched, so the
                // previous channel's rows stay in the adapter while hidden.
                if(list!=null&&!list.isEmpty()){
                    mList.clear();
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    knowlege_list_view.setVisibility(View.VISIBLE);
                }else {
                    knowlege_list_view.setVisibility(View.GONE);
                    LogUtil.i(TAG, "知识列表为空");
                }
            }
        });
        ch.sendRequest("http://203.0.113.10:8080/fangduoduo/rest/knowledge/listOneChannel", ajaxParams);
    }

    /**
     * Binds one article row: the title, the release time and an optional icon. Because rows are
     * recycled, the icon's visibility is set in both branches.
     */
    public static class KnowlegeAdapter extends CommonAdapter<Knowlege>{

        public KnowlegeAdapter(Context context, int layoutId, List<Knowlege> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, Knowlege t) {
            holder.setText(R.id.knowlege_title,t.getTitle());
            holder.setText(R.id.knowlege_time,t.getRelease_time());
            ImageView knowlege_icon = holder.getView(R.id.knowlege_icon);
            String url = t.getImage_path();
            if(StringUtil.isEmpty(url)){
                holder.setVisibility(R.id.knowlege_icon, View.GONE);
            }else{
                holder.setVisibility(R.id.knowlege_icon, View.VISIBLE);
                // image_path is treated as a relative path and prefixed with the fixed server base
                // before loading.
                ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/fangduoduo" + url,knowlege_icon);
            }
        }
    }
}
