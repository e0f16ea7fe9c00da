/*
 * List adapter that shows forum posts with their likes, replies and attached images, and sends
 * like and reply requests for the current user. convert binds one Forum into a recycled row and
 * tags the reply and like buttons with the row position. onClick reads that tag back to open the
 * reply dialog or toggle the like. After a successful request the adapter edits the Forum's lists
 * in place and asks the hosting ProjectForumAct or ProjectNoticeAct to redraw that row, without
 * reading the response body.
 */
package com.welvavo.agent.adapter;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.entity.Forum;
import com.welvavo.agent.entity.ForumLike;
import com.welvavo.agent.entity.ForumReply;
import com.welvavo.agent.ui.project.ProjectForumAct;
import com.welvavo.agent.ui.project.ProjectNoticeAct;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ToastUtil;
import com.welvavo.agent.util.ViewHelper;
import com.welvavo.agent.util.ViewHolder;
import com.welvavo.agent.widget.ImageDialog;
import com.welvavo.agent.widget.ResponseEditDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 帖子adapter
 */
public class ForumAdapter extends CommonAdapter<Forum> implements View.OnClickListener {
    private Context mContext;

    private LayoutInflater inflater;
    /**
     * Current user's name and id, loaded once in the constructor. The id decides whether a post's
     * delete action shows, and the name is written into likes and replies added locally after a
     * request succeeds.
     */
    private String user_name;
    private String user_id;
    /**
     * Reassigned for every row that has images, so it only refers to the most recently bound grid.
     */
    private ImageGridAdapter mAdapter;


    public ForumAdapter(Context context, int layoutId, List<Forum> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);

        initData();
    }

    /**
     * Reads the user from the app singleton and, for an empty field, falls back to the value in
     * default preferences and writes it back onto the shared user.
     */
    private void initData() {
        user_name = App.getInstance().appData.user.getUser_name();
        user_id = App.getInstance().appData.user.getUser_id();

        if (StringUtil.isEmpty(user_name)) {
            user_name = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("user_name", null);
            App.getInstance().appData.user.setUser_name(user_name);
        }
        if (StringUtil.isEmpty(user_id)) {
            user_id = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("user_id", null);
            App.getInstance().appData.user.setUser_id(user_id);
        }
    }

    @Override
    public void convert(ViewHolder holder, Forum forum) {
        System.out.println("1111111111111+++++++++++"+holder.getPosition());
        holder.setText(R.id.creator_name, forum.getCreator());
        holder.setText(R.id.role_name, forum.getRole_name());
        holder.setText(R.id.content, forum.getContent());
        holder.setText(R.id.project_name, forum.getProject_name());
        holder.setText(R.id.create_time, ViewHelper.getDisplayTime(forum.getCreate_time()));

        TextView delete_forum = holder.getView(R.id.delete_forum);
        // The delete action is shown only when the current user id matches the post's creator id.
        delete_forum.setVisibility(TextUtils.equals(user_id, forum.getCreator_id()) ? View.VISIBLE : View.GONE);

        TextView id_like_name = holder.getView(R.id.id_like_name);

        ArrayList<ForumLike> forum_like_list = forum.getForum_like_list();
        ArrayList<ForumReply> forum_reply_list = forum.getForum_reply_list();

        LinearLayout id_reply_layout = holder.getView(R.id.id_reply_layout);
        LinearLayout like_layout = holder.getView(R.id.like_layout);
        LinearLayout reply_list = holder.getView(R.id.reply_list);
        View line = holder.getView(R.id.line);



        //用于回复
        ViewGroup btn_reply = holder.getView(R.id.btn_reply);
        // The row position is stored as the tag so onClick can find the Forum; this adapter is the
        // single listener for every row.
        btn_reply.setTag(holder.getPosition());
        btn_reply.setOnClickListener(this);

        //用户点赞
        ViewGroup btn_like = holder.getView(R.id.btn_like);
        btn_like.setTag(holder.getPosition());
        ImageView img_like = holder.getView(R.id.img_like);
        // An is_like of 1 shows the liked icon, and any other value shows the unliked one.
        if(forum.getIs_like()==1){
            img_like.setBackgroundResource(R.drawable.icon_like);
        }else{
            img_like.setBackgroundResource(R.drawable.icon_like2);
        }
        btn_like.setOnClickListener(this);

        // A null list counts as empty. In the four cases that follow, likes without replies shows
        // the container and like row but hides the divider and reply list, and the divider appears
        // only when both lists have entries.
        Boolean like_is_null = (forum_like_list == null || forum_like_list.isEmpty()) ? true : false;
        Boolean reply_is_null = (forum_reply_list  == null || forum_reply_list .isEmpty()) ? true : false;
        //点赞和回复都为空
        if (like_is_null && reply_is_null) {
            id_reply_layout.setVisibility(View.GONE);
            like_layout.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            reply_list.setVisibility(View.GONE);
        } else if(like_is_null && !reply_is_null){
            id_reply_layout.setVisibility(View.VISIBLE);
            like_layout.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            reply_list.setVisibility(View.VISIBLE);
        }else if(!like_is_null && reply_is_null) {
            id_reply_layout.setVisibility(View.VISIBLE);
            like_layout.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
            reply_list.setVisibility(View.GONE);
        } else {
            id_reply_layout.setVisibility(View.VISIBLE);
            like_layout.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            reply_list.setVisibility(View.VISIBLE);
        }

        // Like names are joined with "、" and no trailing separator, so likes from A, B and C give
        // "A、B、C". A null list skips setting the label.
        String text = "";
        if(forum_like_list!=null){
            for(int i=0;i<forum_like_list.size();i++){
                text+= forum_like_list.get(i).getLike_name();
                if(!(i==forum_like_list.size()-1)){
                    text += "、";
                }
            }
            id_like_name.setText(text);
        }

        // Recycled rows still hold the previous post's reply views, so they are cleared before one
        // item_reply view is inflated per reply, in list order.
        reply_list.removeAllViews();
        if (forum_reply_list != null) {
            for (int i=0;i<forum_reply_list.size();i++){
                View view = inflater.inflate(R.layout.item_reply, reply_list, false);
                TextView reply_name = (TextView) view.findViewById(R.id.reply_name);
                TextView reply_content = (TextView) view.findViewById(R.id.reply_content);

                reply_name.setText(forum_reply_list.get(i).getReply_name()+":");
                reply_content.setText(forum_reply_list.get(i).getContent());
                reply_list.addView(view);
            }
        }

        if(forum_reply_list!=null){
            id_like_name.setText(text);
        }

        ImageView user_icon = holder.getView(R.id.user_icon);
        // Icon and image paths from the server are relative and get the fixed server prefix in
        // front.
        String url = "http://203.0.113.10:8080/app"+ forum.getIcon();
        ImageLoader.getInstance().displayImage(url, user_icon);

        final GridView add_img_grid = holder.getView(R.id.add_img_grid);
        String imgs=forum.getImg_list();

        // img_list is comma-separated, so "/a.jpg,/b.jpg" becomes two absolute URLs in a
        // display-only grid. Tapping one opens an ImageDialog holding just that image, with its
        // dots hidden.
        if(StringUtil.isNotEmpty(imgs)) {
            List<String> img_list = new ArrayList<String>();
            String[] imgPaths = imgs.split(",");
            for (int i = 0; i < imgPaths.length; i++) {
                img_list.add("http://203.0.113.10:8080/app"+imgPaths[i]);
            }
            mAdapter = new ImageGridAdapter(mContext, 0, img_list, true);
            add_img_grid.setAdapter(mAdapter);
            add_img_grid.setVisibility(View.VISIBLE);
            add_img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ImageDialog imageDialog = new ImageDialog(mContext, new String[] {img_list.get(position)}, 0);
                    imageDialog.show();
                    imageDialog.showDotView(false);
                }
            });
        }else{
            // Without images the grid is hidden, so a recycled row does not show the previous
            // post's pictures.
            add_img_grid.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // The tag set in convert is the adapter position and must be an Integer for both buttons.
        int index = (Integer) v.getTag();
        Forum forum = getItem(index);

        switch (v.getId()){
            case R.id.btn_reply:
                showResponse(index);
                break;
            case R.id.btn_like:
                editForumLike(index);
                break;
        }
    }

    /**
     * 显示回复评论
     */
    private void showResponse(final int index) {
        // The Forum is looked up again by index when the user finishes typing, not when the dialog
        // opens.
        ResponseEditDialog editDialog = new ResponseEditDialog(mContext,new ResponseEditDialog.ResponseEditListener() {
            @Override
            public void onFinish(String content) {
                Forum forum = getItem(index);
                editReplyAdd(forum,content,index);
            }
        });
        editDialog.show();
    }

    /**
     * 编辑回复网络请求
     */
    private void editReplyAdd(final Forum forum, final String content, final int index) {
        // Sends token, forum id and reply text. On business success a reply under the current
        // user's name is inserted at the head of the local list, and only that row is redrawn.
        AjaxParams ajaxParams = HttpParamsBuilder.begin()
                .addToken()
                .add("forum_id", forum.getId())
                .add("content", content)
                .end();

        CommonHttp commonHttp = new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ForumReply forumReply = new ForumReply();
                forumReply.setReply_name(user_name);
                forumReply.setContent(content);

                forum.getForum_reply_list().add(0,forumReply);

                // Only the two known host activities redraw the row; with any other context the
                // change stays unseen until the row is bound again.
                if(mContext instanceof ProjectForumAct){
                    ((ProjectForumAct) mContext).redrawListView(index);
                }else if(mContext instanceof  ProjectNoticeAct){
                    ((ProjectNoticeAct) mContext).redrawListView(index);
                }
            }
        });
        commonHttp.sendRequest("http://203.0.113.10:8080/app/rest/forum/forumReplyAdd", ajaxParams);
    }


    /**
     * 点赞/取消赞 请求
     */
    private void editForumLike(final int index) {
        Forum forum = getItem(index);
        int type;
        // The request asks for the opposite of the current state: is_like 0 sends type 1 to like,
        // and any other value sends type 0 to unlike.
        if(forum.getIs_like() ==0){
            type = 1;
        }else{
            type = 0;
        }

        AjaxParams ajaxParams = HttpParamsBuilder.begin()
                .addToken()
                .add("forum_id", forum.getId())
                .add("type",type)
                .end();

        CommonHttp commonHttp = new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ToastUtil.show(mContext, "sus");
                ForumLike forumLike = new ForumLike();
                forumLike.setLike_name(user_name);
                // Local state flips the same way. Unliking removes the first like whose name
                // equals user_name, and liking adds a new entry at the front; for example, likes
                // [A, B] with user B unliking leaves [A].
                if(forum.getIs_like()!=0){
                    forum.setIs_like(0);
                    for(int i=0;i<forum.getForum_like_list().size();i++){
                        if(TextUtils.equals(forum.getForum_like_list().get(i).getLike_name(),user_name)){
                            forum.getForum_like_list().remove(i);
                            break;
                        }
                    }
                }else{
                    forum.setIs_like(1);
                    forum.getForum_like_list().add(0,forumLike);
                }

                if(mContext instanceof ProjectForumAct){
                    ((ProjectForumAct) mContext).redrawListView(index);
                }else if(mContext instanceof  ProjectNoticeAct){
                    ((ProjectNoticeAct) mContext).redrawListView(index);
                }

            }
        });
        commonHttp.sendRequest("http://203.0.113.10:8080/app/rest/forum/forumLike", ajaxParams);
    }
}
