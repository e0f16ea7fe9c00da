/*
 * Shows the property-college screen: an auto-advancing ad banner with page dots, two channel tabs,
 * and a paged, pull-to-refresh list of knowledge articles for the selected channel. initData
 * installs one placeholder banner page, then starts the ad request and the channel request. The
 * channel response fills both tabs, creates mList and mAdapter, selects the first channel and
 * loads its first page through getList. Tab clicks, pull refresh and load-more all go back through
 * getList, which shares mStart and total_count with the load-more check. mHandler message 1 drives
 * the banner, and the page listener keeps exactly one such message pending.
 */
package com.welvavo.agent.ui.new_activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.adapter.ViewPagerAdapter;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.entity.Ad;
import com.welvavo.agent.entity.Knowlege;
import com.welvavo.agent.ui.other.KnowledgeDetailAct;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.CustomHandler;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 房产学院
 */
public class EconomyCollegeActivity extends BaseAct implements View.OnClickListener
{
    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;

    @ViewInject(id = R.id.college_view_pager)
    private ViewPager college_view_pager;

    @ViewInject(id = R.id.dot_layout)
    private ViewGroup dot_layout;

    @ViewInject(id = R.id.iv_new_house)
    private ImageView iv_new_house;

    @ViewInject(id = R.id.iv_second_house)
    private ImageView iv_second_house;

    @ViewInject(id = R.id.tv_new_title)
    private TextView tv_new_title;

    @ViewInject(id = R.id.tv_second_title)
    private TextView tv_second_title;

    @ViewInject(id = R.id.tv_new_des)
    private TextView tv_new_des;

    @ViewInject(id = R.id.tv_second_des)
    private TextView tv_second_des;

    @ViewInject(id = R.id.iv_new_line)
    private ImageView iv_new_line;

    @ViewInject(id = R.id.iv_second_line)
    private ImageView iv_second_line;

    @ViewInject(id = R.id.rl_new_college)
    private RelativeLayout rl_new_college;

    @ViewInject(id = R.id.rl_second_college)
    private RelativeLayout rl_second_college;

    @ViewInject(id = R.id.lv_info_list)
    private XListView lv_info_list;

    @ViewInject(id = R.id.tv_no_data)
    private TextView tv_no_data;

    /**
     * Channel id whose articles are listed. It is only ever assigned channel_1 or channel_2, so
     * reference comparison with those fields tells which tab is active.
     */
    private String current_id;
    private String channel_1;
    private String channel_2;

    private LayoutInflater inflater;

    //间距
    private final int PAGER_INTERVAL = 3000;

    /**
     * Number of banner pages, 1 for the placeholder. The carousel wraps back to page 0 once it
     * reaches the last of these.
     */
    private int adImgCount;

    private List<Knowlege> mList;
    private KnowlegeAdapter mAdapter;
    /**
     * Offset of the next page request. It is reset to 0 for a fresh load and set to the current
     * row count before load-more.
     */
    private int mStart;
    /**
     * Total articles the server reports for the current channel. It caps load-more and decides
     * whether pull-load stays enabled.
     */
    private int total_count;
    private String share_article_url;

    private List<Knowlege.KnowlegeType> mTypeList;

    /**
     * Shared image options: cache in memory and on disk, and show the same placeholder shape while
     * loading, on failure and for an empty URI.
     */
    private DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.shape_image_def).showImageOnFail(R.drawable.shape_image_def).showImageForEmptyUri(R.drawable.shape_image_def).build();

    @Override
    protected void initView()
    {
        setContentView(R.layout.new_activity_economy_college);
    }

    @Override
    protected void initData()
    {
        inflater = LayoutInflater.from(this);
        List<View> pagerViews = new ArrayList<View>();
        // One placeholder page keeps the pager non-empty until the ad response replaces the
        // adapter.
        ImageView iv = (ImageView) inflater.inflate(R.layout.mall_ad_item, college_view_pager, false);
        iv.setImageResource(R.drawable.shape_image_def);
        pagerViews.add(iv);
        college_view_pager.setAdapter(new ViewPagerAdapter(pagerViews));
        adImgCount = 1;

        // Both requests run independently. The list is loaded only after the channel response,
        // because the channel ids and the adapter come from it.
        getAdList();
        getTypeList();
    }

    @Override
    protected void initEvent()
    {
        btn_back.setOnClickListener(this);
        rl_new_college.setOnClickListener(this);
        rl_second_college.setOnClickListener(this);

        college_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Marks only the dot at the new position as selected. With a single ad no dots
                // exist, and the loop does nothing.
                int count = dot_layout.getChildCount();
                for (int i = 0; i < count; i++)
                {
                    dot_layout.getChildAt(i).setSelected(i == position);
                }

                //切换广告回调
                mHandler.removeMessages(1);
                // Removing and then re-posting message 1 restarts the 3000 ms wait on every page
                // change. Each page, whether reached by swipe or by the timer, stays up for a full
                // interval, and at most one advance is ever queued.
                mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                //拖动过程: 停止定时回调
                if (state == ViewPager.SCROLL_STATE_DRAGGING)
                {
                    // Pausing while dragging keeps the timer from moving the page during the
                    // gesture; the IDLE branch restarts it.
                    mHandler.removeMessages(1);
                }
                //拖到结束: 启动定时回调
                else if (state == ViewPager.SCROLL_STATE_IDLE)
                {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
                }
            }
        });

        lv_info_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Bundle bundle = new Bundle();
                String channelName;
                // Takes the channel name shown on the detail screen from the first or second type,
                // matching the active tab.
                if (current_id == channel_1)
                {
                    channelName = mTypeList.get(0).getChannel_name();
                }
                else
                {
                    channelName = mTypeList.get(1).getChannel_name();
                }
                // Passes the tapped article, its channel name and the share URL from the latest
                // list response to KnowledgeDetailAct.
                bundle.putSerializable("knowlege", mList.get(position));
                bundle.putString("channel_name", channelName);
                bundle.putString("share_article_url", share_article_url);

                startActivity(KnowledgeDetailAct.class, bundle);
            }
        });

        lv_info_list.setXListViewListener(new XListView.IXListViewListener()
        {
            @Override
            public void onRefresh()
            {
                // Refresh reloads from offset 0 with the progress view shown.
                getList(true, false, current_id);
            }

            @Override
            public void onLoadMore()
            {
                // Stops when every article is already shown. Otherwise the next request starts at
                // the current row count; for example, 20 rows of 25 gives start 20.
                int size = mAdapter.getCount();
                if (size >= total_count)
                {
                    LogUtil.i(TAG, "no more data...");
                    return;
                }
                mStart = size;
                getList(false, true, current_id);
            }
        });
    }

    @Override
    public void onThemeSwitch(int index)
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rl_new_college:
                iv_new_line.setVisibility(View.VISIBLE);
                iv_second_line.setVisibility(View.INVISIBLE);
                // Clicking the already active tab only redraws the underline. Switching clears the
                // old rows at once and loads page one of the new channel; mList and mAdapter exist
                // only after the channel response, hence the null check.
                if (current_id != channel_1)
                {
                    current_id = channel_1;
                    if (mList != null)
                    {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    getList(false, false, current_id);
                }
                break;
            case R.id.rl_second_college:
                iv_new_line.setVisibility(View.INVISIBLE);
                iv_second_line.setVisibility(View.VISIBLE);
                if (current_id != channel_2)
                {
                    current_id = channel_2;
                    if (mList != null)
                    {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    getList(false, false, current_id);
                }
                break;

            default:
                break;
        }
    }

    //广告栏轮播
    private CustomHandler mHandler = new CustomHandler(this)
    {
        @Override
        protected void handleCustomMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // Advances one page with animation, or jumps without animation from the last
                    // page back to 0. With 3 ads, page 2 goes to 0.
                    int currentItem = college_view_pager.getCurrentItem();
                    //循环滚动
                    if (currentItem >= adImgCount - 1)
                    {
                        college_view_pager.setCurrentItem(0, false);
                    }
                    else
                    {
                        college_view_pager.setCurrentItem(currentItem + 1);
                    }
                    break;
            }
        }
    };

    /**
     * Loads the channel list and expects at least two entries: index 0 fills the first tab and
     * index 1 the second. Image paths are appended to the server's app path. Only after both tabs
     * are set does it create the empty list and adapter, choose channel_1 and request its first
     * page.
     */
    private void getTypeList()
    {
        AjaxParams ajaxParams = HttpParamsBuilder.begin().end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl()
        {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras)
            {
                LogUtil.i(TAG, "栏目列表 resp = " + resp);
                Type listType = new TypeToken<List<Knowlege.KnowlegeType>>()
                {
                }.getType();
                mTypeList = new Gson().fromJson(resp.optString("channel_list"), listType);

                channel_1 = mTypeList.get(0).getChannel_id();
                channel_2 = mTypeList.get(1).getChannel_id();

                Knowlege.KnowlegeType knowlegeType_1 = mTypeList.get(0);
                String img_1 = "http://203.0.113.10:8080/app" + knowlegeType_1.getImage_path();
                ImageLoader.getInstance().displayImage(img_1, iv_new_house, dio);
                tv_new_title.setText(knowlegeType_1.getChannel_name());
                tv_new_des.setText(knowlegeType_1.getRemark());

                Knowlege.KnowlegeType knowlegeType_2 = mTypeList.get(1);
                String img_2 = "http://203.0.113.10:8080/app" + knowlegeType_2.getImage_path();
                ImageLoader.getInstance().displayImage(img_2, iv_second_house, dio);
                tv_second_title.setText(knowlegeType_2.getChannel_name());
                tv_second_des.setText(knowlegeType_2.getRemark());

                current_id = channel_1;
                mList = new ArrayList<Knowlege>();
                mAdapter = new KnowlegeAdapter(EconomyCollegeActivity.this, R.layout.item_economy_college, mList);
                lv_info_list.setAdapter(mAdapter);
                getList(false, false, current_id);
            }

        }).sendRequest("http://203.0.113.10:8080/app/rest/knowledge/getKnowledgeTypeList", ajaxParams);
    }

    /**
     * 获取列表数据
     *
     * @param showProgress 是否显示等待框
     * @param append       是否追加数据
     * @param typeId       类型id
     */
    private void getList(boolean showProgress, boolean append, String typeId)
    {
        // showProgress is true only for pull refresh; tab switches and the initial load pass
        // false.
        if (showProgress)
        {
            lv_info_list.showProgressView();
        }

        // A non-append call always restarts at offset 0, while load-more has already set mStart to
        // the row count.
        if (!append)
        {
            mStart = 0;
        }

        AjaxParams ajaxParams = HttpParamsBuilder.begin().add("start", mStart).add("count", Constant.LIST_COUNT).add("channel_id", typeId).end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl()
        {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras)
            {
                LogUtil.i(TAG, "知识列表 resp = " + resp);

                // total_count and the share URL are taken from every response, so they follow the
                // channel last requested.
                total_count = resp.optInt("total_count");
                share_article_url = resp.optString("share_article_url");
                if (total_count > 0)
                {
                    Type listType = new TypeToken<List<Knowlege>>()
                    {
                    }.getType();
                    List<Knowlege> list = new Gson().fromJson(resp.optString("knowledge_list"), listType);
                    // A response for offset 0 replaces the rows; any other offset appends, which
                    // is how load-more grows the list.
                    if (mStart == 0)
                    {
                        mList.clear();
                    }
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();

                    if (mList == null || mList.isEmpty())
                    {
                        LogUtil.i(TAG, "知识列表为空");
                        lv_info_list.setEmptyView(tv_no_data);
                    }
                    else
                    {
                        lv_info_list.stopRefresh();
                        lv_info_list.stopLoadMore();

                        // Pull-load stays on while rows remain. With total_count 25 and 20 rows
                        // loaded it stays enabled, and at 25 it turns off.
                        if (mList.size() < total_count)
                        {
                            lv_info_list.setPullLoadEnable(true);
                        }
                        else
                        {
                            lv_info_list.setPullLoadEnable(false);
                        }
                    }
                }
                else
                {
                    // A zero total stops both indicators and shows the empty view without touching
                    // the current rows.
                    lv_info_list.stopRefresh();
                    lv_info_list.stopLoadMore();
                    lv_info_list.setEmptyView(tv_no_data);
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras)
            {
                // Both failure paths run the base handling first and then end any running refresh
                // or load-more animation, so the list does not stay in that state.
                super.onBusinessFail(resp, extras);
                lv_info_list.stopRefresh();
                lv_info_list.stopLoadMore();
            }

            @Override
            public void onConnectError(Bundle extras)
            {
                super.onConnectError(extras);
                lv_info_list.stopRefresh();
                lv_info_list.stopLoadMore();
            }
        }).showDialog(false).sendRequest("http://203.0.113.10:8080/app/rest/knowledge/listOneChannel", ajaxParams);
    }

    private void getAdList()
    {
        AjaxParams ajaxParams = HttpParamsBuilder.begin().addToken().add("type", 3).end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl()
        {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras)
            {
                LogUtil.i(TAG, "广告图片 resp = " + resp);

                Type listType = new TypeToken<List<Ad>>()
                {
                }.getType();
                List<Ad> mallList = new Gson().fromJson(resp.optString("list"), listType);

                // Nothing changes when the ad list is empty or missing, so the placeholder page
                // stays.
                if (mallList != null && mallList.size() > 0)
                {
                    //初始化数据
                    List<View> pagerViews = new ArrayList<View>();
                    for (int i = 0; i < mallList.size(); i++)
                    {
                        String img = "http://203.0.113.10:8080/app" + mallList.get(i).getIcon();
                        ImageView iv = (ImageView) inflater.inflate(R.layout.mall_ad_item, college_view_pager, false);
                        ImageLoader.getInstance().displayImage(img, iv, dio);
                        pagerViews.add(iv);

                        //添加小圆点
                        if (mallList.size() > 1)
                        {
                            // Dots are added only for two or more ads, one per page, with the
                            // first selected to match page 0.
                            View dotView = inflater.inflate(R.layout.dot_view, dot_layout, false);
                            dot_layout.addView(dotView);
                            dotView.setSelected(i == 0);
                        }
                    }

                    //显示广告
                    college_view_pager.setAdapter(new ViewPagerAdapter(pagerViews));
                    // adImgCount must match the new page count so the carousel wraps at the last
                    // ad.
                    adImgCount = mallList.size();

                    //添加定时回调
                    if (mallList.size() > 1)
                    {
                        // Auto-advance starts only for two or more ads; a single banner stays
                        // still.
                        mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
                    }
                }
            }

        }).canCancel(false).sendRequest("http://203.0.113.10:8080/app/rest/knowledge/getAdsList", ajaxParams);
    }

    /**
     * Binds one article row: title, release time and keyword with fixed labels, plus the cover
     * image loaded from the server's app path with the shared options.
     */
    public class KnowlegeAdapter extends CommonAdapter<Knowlege>
    {

        public KnowlegeAdapter(Context context, int layoutId, List<Knowlege> datas)
        {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, Knowlege t)
        {
            holder.setText(R.id.knowlege_title, t.getTitle());
            holder.setText(R.id.knowlege_time, "时间:" + t.getRelease_time());
            holder.setText(R.id.knowlege_keyword, "关键词: " + t.getKeyword());
            ImageView knowlege_icon = holder.getView(R.id.knowlege_icon);
            String url = "http://203.0.113.10:8080/app" + t.getImage_path();
            ImageLoader.getInstance().displayImage(url, knowlege_icon, dio);
        }

    }

}
