/*
 * Shows a list of forum posts fetched once from the server for the notice type passed in the
 * launching Intent under "type", and lets a caller redraw one row's like icon, replies and like
 * names in place. initData sets the title, builds the adapter around mList and then calls getData.
 * getData's success callback appends the parsed posts to that same list and refreshes the adapter.
 * redrawListView reads straight from mList, so the entry at the given position must already exist
 * and hold the latest like and reply data. Only the back button is handled in onClick.
 */
package com.welvavo.agent.ui.project;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvavo.agent.R;
import com.welvavo.agent.adapter.ForumAdapter;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.entity.Forum;
import com.welvavo.agent.entity.ForumLike;
import com.welvavo.agent.entity.ForumReply;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.widget.ThemeTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ProjectNoticeAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.id_forum_list)
    private ListView id_forum_list;
    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.top_text)
    private TextView top_text;
    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;
    @ViewInject(id = R.id.list_empty_layout)
    private ViewGroup list_empty_layout;
    /**
     * The adapter holds this same list instance, so posts added here appear once
     * notifyDataSetChanged is called, and redrawListView indexes into it by row position.
     */
    private List<Forum> mList;
    private ForumAdapter mAdapter;
    /**
     * Notice type from the Intent. It is sent as the type request parameter and compared with "4"
     * to choose the title and whether the empty layout is managed.
     */
    private String type;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_project_notice);
    }

    @Override
    protected void initData() {
        type = getIntent().getStringExtra("type");
        // TextUtils.equals accepts null, so a missing type extra falls through to the else title
        // without throwing.
        if(TextUtils.equals(type,"4")){
            top_title.setText("提醒");
        }else{
            top_title.setText("系统通知");
        }
        top_text.setText("清除");
        mList = new ArrayList<>();
        mAdapter = new ForumAdapter(this, R.layout.item_forum, mList);
        id_forum_list.setAdapter(mAdapter);
        // Called last so that mList and mAdapter exist before the response callback touches them.
        getData();
    }

    /**
     * Requests the first page only: start is fixed at 0 and count at Constant.LIST_COUNT, with the
     * login token added.
     */
    private void getData() {
        AjaxParams params = HttpParamsBuilder.begin()
                .addToken()
                .add("start", 0)
                .add("count", Constant.LIST_COUNT)
                .add("type", type)
                .end();
        CommonHttp http = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // This local named type shadows the field, which is why the check below qualifies
                // it with ProjectNoticeAct.this.
                Type type = new TypeToken<List<Forum>>(){}.getType();
                // optString yields an empty string when forum_list is absent, and Gson returns
                // null for empty input, hence the null check before appending.
                List<Forum> list = new Gson().fromJson(resp.optString("forum_list"),type);
                if (list != null) {
                    mList.addAll(list);
                }
                if(TextUtils.equals(ProjectNoticeAct.this.type,"4")){
                    // Only type "4" toggles the empty layout; for other types it keeps whatever
                    // visibility the layout file gives it.
                    list_empty_layout.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        http.sendRequest("http://203.0.113.10:8080/fangduoduo/rest/forum/forumList",params);
    }

    @Override
    protected void initEvent() {
        top_text.setOnClickListener(this);
        top_text.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
    }

    @Override
    public void onThemeSwitch(int skinIndex) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Updates one row's views directly from mList.get(position) without a full adapter refresh.
     * The row view comes from ViewHelper, and when it is null nothing changes. Replies are rebuilt
     * from scratch on every call. Like names are joined with "、", so likes from A, B and C display
     * as A、B、C.
     */
    public  void redrawListView(int position) {
        //通过位置获取view
        View v = ViewHelper.getListViewItem(id_forum_list, position);
        if(v!=null){
            ViewGroup reply_list = (ViewGroup) v.findViewById(R.id.reply_list);
            ViewGroup like_layout = (ViewGroup) v.findViewById(R.id.like_layout);
            ViewGroup id_reply_layout = (ViewGroup) v.findViewById(R.id.id_reply_layout);
            View line = v.findViewById(R.id.line);
            ImageView img_like = (ImageView) v.findViewById(R.id.img_like);
            //改变点赞状态
            if (mList.get(position).getIs_like() == 1) {
                img_like.setBackgroundResource(R.drawable.icon_like);
            }else{
                img_like.setBackgroundResource(R.drawable.icon_like2);
            }

            TextView id_like_name = (TextView) v.findViewById(R.id.id_like_name);
            // A row without a reply_list container only logs; the like icon set above is still
            // updated.
            if (reply_list == null) {
                LogUtil.i(TAG, position+"条目为空");
            } else {
                //获取动态视图需要的实例
                LayoutInflater inflater = LayoutInflater.from(this);
                //清除原有的视图
                reply_list.removeAllViews();
                //填充评论
                ArrayList<ForumReply> replyList = mList.get(position).getForum_reply_list();
                if (replyList == null) {// 无回复数据时按空列表处理
                    replyList = new ArrayList<ForumReply>();
                }
                for (int i = 0; i < replyList.size(); i++) {
                    //加载布局为一个视图
                    View replyItem = inflater.inflate(R.layout.item_reply, reply_list, false);
                    TextView reply_name = (TextView) replyItem.findViewById(R.id.reply_name);
                    TextView reply_content = (TextView) replyItem.findViewById(R.id.reply_content);
                    reply_name.setText(replyList.get(i).getReply_name() + ":");
                    reply_content.setText(replyList.get(i).getContent());
                    //将动态view添入布局
                    reply_list.addView(replyItem);
                }
                //填充点赞
                String like_name = "";
                ArrayList<ForumLike> likeList = mList.get(position).getForum_like_list();
                // When the like list is null the name text is left untouched, but the empty list
                // created below makes the visibility step hide like_layout anyway.
                if(likeList!=null){
                    for (int i = 0; i < likeList.size(); i++) {
                        like_name = like_name + likeList.get(i).getLike_name();
                        if (i != likeList.size()-1) {
                            like_name = like_name+ "、";
                        }
                    }
                    //填充点赞人名
                    id_like_name.setText(like_name);
                } else {
                    likeList = new ArrayList<>();
                }

                //根据点赞和评论设置可见性
                if(likeList.isEmpty() && replyList.isEmpty()){
                    id_reply_layout.setVisibility(View.GONE);
                    like_layout.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                    reply_list.setVisibility(View.GONE);
                }else if(likeList.isEmpty() && !replyList.isEmpty()){
                    id_reply_layout.setVisibility(View.VISIBLE);
                    like_layout.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                    reply_list.setVisibility(View.VISIBLE);
                }else if(!likeList.isEmpty() && replyList.isEmpty()){
                    id_reply_layout.setVisibility(View.VISIBLE);
                    like_layout.setVisibility(View.VISIBLE);
                    line.setVisibility(View.GONE);
                    reply_list.setVisibility(View.GONE);
                }else{
                    id_reply_layout.setVisibility(View.VISIBLE);
                    like_layout.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    reply_list.setVisibility(View.VISIBLE);
                }
            }
        }

    }
}
