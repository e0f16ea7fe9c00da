/*
 * Shows the first page of project invitations in a list and keeps each row's join state in sync
 * with the detail screen. initData builds the shared list and adapter, then getData fills that
 * same list from the server response and refreshes the adapter. A row tap opens InviteDetailAct
 * with the item's position, and onActivityResult uses that position to patch accept_status in
 * place, so the row is redrawn without reloading. ProjectInviteAdapter turns each Project into a
 * title, description, state label and image.
 */
package com.welvavo.agent.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseFragment;
import com.welvavo.agent.data.Constant;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.util.CommonAdapter;
import com.welvavo.agent.util.CommonHttp;
import com.welvavo.agent.util.HttpParamsBuilder;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.util.ViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class InviteProjectFragment extends BaseFragment {

    @ViewInject(id = R.id.project_list)
    private ListView project_list;
    @ViewInject(id = R.id.list_empty)
    private TextView list_empty;

    /**
     * Request code for InviteDetailAct; onActivityResult acts only on results carrying this code.
     */
    private static final int ACT_REQUEST_CODE = 1;

    private ProjectInviteAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; it is only appended to or patched in place, so positions
     * from clicks and returned indexes refer to the same entries.
     */
    private List<Project> mList;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project_invite, container, false);
    }

    @Override
    protected void initData() {
        // The list must exist before the adapter, which keeps this reference rather than its own
        // copy.
        mList = new ArrayList<>();
        mAdapter = new ProjectInviteAdapter(getActivity(), R.layout.project_invate_item, mList);
        project_list.setAdapter(mAdapter);
        // Called after setAdapter so the response can notify an adapter already attached to the
        // ListView.
        getData();
    }

    private void getData() {
        // Always asks for the first page only (start 0, Constant.LIST_COUNT items); nothing here
        // requests later pages.
        AjaxParams ajaxParams = HttpParamsBuilder
                .begin()
                .addToken()
                .add("start", 0)
                .add("count", Constant.LIST_COUNT)
                .end();

        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                Type listType = new TypeToken<List<Project>>() {
                }.getType();
                // activity_list holds a JSON array as a string; a missing or empty field can make
                // the parse yield null, which the null check below skips.
                List<Project> list = new Gson().fromJson(resp.optString("activity_list"), listType);
                if (list != null) {
                    mList.addAll(list);
                }
                mAdapter.notifyDataSetChanged();
                // The empty view is attached only after the response, so the empty text is not
                // shown while the request is still running.
                project_list.setEmptyView(list_empty);
            }
        })
                .sendRequest("http://203.0.113.10:8080/agent/rest/activity/getActivityList", ajaxParams);
    }

    @Override
    public void onThemeSwitch(int index) {
    }

    @Override
    protected void initEvent() {
        project_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen gets the item's id, overdue flag and list position; the
                // position is expected back as "index" so the right row can be updated.
                Intent intent = new Intent(getActivity(), InviteDetailAct.class);
                intent.putExtra("id", mList.get(position).id);
                intent.putExtra("is_overdue", mList.get(position).is_overdue);
                intent.putExtra("index", position);
                startActivityForResult(intent, ACT_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACT_REQUEST_CODE:
                    // -1 is the fallback when no index was returned, and then nothing is changed.
                    int index = data.getIntExtra("index", -1);
                    if (index != -1) {
                        String accept_status = data.getStringExtra("accept_status");
                        // Only accept_status is changed; notifying the adapter redraws the state
                        // label for that row.
                        mList.get(index).accept_status = accept_status;
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Binds Project rows; the theme color is read once in the constructor, so later rows use the
     * color current when the adapter was built.
     */
    public static class ProjectInviteAdapter extends CommonAdapter<Project> {

        private Context mContext;
        private int themeColor;
        /**
         * Icons are cached in memory and on disk, and the default shape is shown when the URL
         * fails to load or is empty.
         */
        private DisplayImageOptions dio = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.shape_image_def)
                .showImageForEmptyUri(R.drawable.shape_image_def)
                .build();

        public ProjectInviteAdapter(Context context, int layoutId,
                                    List<Project> datas) {
            super(context, layoutId, datas);
            mContext = context;
            themeColor = ThemeScheme.getThemeColor(context);
        }

        @SuppressLint("NewApi")
        @Override
        public void convert(ViewHolder holder, Project t) {
            // A title gets the bracketed suffix only when is_overdue is exactly "0"; "1", null or
            // anything else leaves it plain.
            holder.setText(R.id.project_item_title, t.title +
                    (TextUtils.equals(t.is_overdue, "0") ? "(已结束)" : ""));
            holder.setText(R.id.project_item_desc, t.introduction);
            TextView project_item_state = holder.getView(R.id.project_item_state);

            // Three label states: empty accept_status shows the view prompt in the theme color,
            // "0" shows the refused label in grey, "1" the joined label in grey; any other value
            // leaves the label as it was last bound on this recycled view.
            if (StringUtil.isEmpty(t.accept_status)) {
                project_item_state.setText("查看项目");
                project_item_state.setTextColor(themeColor);
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    project_item_state.setBackgroundDrawable(mContext.getResources().
                            getDrawable(R.drawable.shape_project_type_null));
                } else {
                    project_item_state.setBackground(mContext.getResources().
                            getDrawable(R.drawable.shape_project_type_null));
                }

                // Tints the background just set with the theme color; SRC_ATOP keeps the shape's
                // outline and transparency while replacing its color.
                Drawable drawable = project_item_state.getBackground();
                if (drawable != null)
                    drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);

            } else if (TextUtils.equals(t.accept_status, "0")) {
                project_item_state.setText("已拒绝邀约");
                project_item_state.setTextColor(mContext.getResources().getColor(R.color.text_888));
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    project_item_state.setBackgroundDrawable(mContext.getResources().
                            getDrawable(R.drawable.shape_project_type_join));
                } else {
                    project_item_state.setBackground(mContext.getResources().
                            getDrawable(R.drawable.shape_project_type_join));
                }
            } else if (TextUtils.equals(t.accept_status, "1")) {
                project_item_state.setText("已加入邀约");
                project_item_state.setTextColor(themeColor);
                project_item_state.setTextColor(mContext.getResources().getColor(R.color.text_888));
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    project_item_state.setBackgroundDrawable(mContext.getResources().
                            getDrawable(R.drawable.shape_project_type_join));
                } else {
                    project_item_state.setBackground(mContext.getResources().
                            getDrawable(R.drawable.shape_project_type_join));
                }
            }

            ImageView project_item_img = holder.getView(R.id.project_item_img);
            // icon is a path that is appended to the server base, so it must start with a slash to
            // form a valid URL.
            String url = "http://203.0.113.10:8080/agent" + t.icon;
            ImageLoader.getInstance().displayImage(url, project_item_img, dio);
        }
    }

    /**
     * Gson fills these fields by matching JSON keys to field names, so renaming a field breaks
     * parsing; every value, flags included, is kept as a String.
     */
    public static class Project {
        private String id;
        private String icon;//	邀约图片
        private String title;//	邀约标题
        private String introduction;//	邀约简介
        private String is_overdue;// 0：已结束<br/>1：可加入
        private String accept_status;//	是否加入
    }
}
