/*
 * Lets the user pick one zone from a list at a given level. The constructor keeps the level, the
 * zones and a callback, and onCreate sizes the window, picks a title by level and fills a ListView
 * from that same list. A tap closes the dialog and hands the level, the chosen zone's child list
 * and its name to OnZoneListener, so the caller can open the next level with those children.
 */
package com.welvavo.agent.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.entity.Zone;

import java.util.List;

/**
 * 选择地址的对话框
 */
public class ChooseZoneDialog extends Dialog {

    /** 以下变量用于初始化界面 */
    private Context mContext;
    private int level;
    private OnZoneListener mListener;
    private List<Zone> mList;

    /**
     * 构造方法
     * 
     * @param context
     *            上下文
     * @param level
     *            区域等级
     * @param list
     *            区域集
     * @param listener
     *            回调接口
     */
    public ChooseZoneDialog(Context context, int level, List<Zone> list, OnZoneListener listener) {
        super(context);
        this.mContext = context;
        this.level = level;
        this.mListener = listener;
        this.mList = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_zone);

        // 调整对话框大小
        Window window = getWindow();
        window.getAttributes().gravity = Gravity.BOTTOM;
        window.setBackgroundDrawableResource(R.color.transparent);
        // Height is half the screen height stored in App's appData, e.g. 1920 px gives a 960 px
        // sheet. Tapping outside closes it with no callback.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, App.getInstance().appData.getHeight() / 2);
        setCanceledOnTouchOutside(true);

        // 标题
        String title = null;
        // Levels 1 and 2 get their own titles. Any other value, including 0 or a negative one,
        // falls back to the third title.
        if (1 == level) {
            title = mContext.getString(R.string.choose_zone_1);
        } else if (2 == level) {
            title = mContext.getString(R.string.choose_zone_2);
        } else {
            title = mContext.getString(R.string.choose_zone_3);
        }

        TextView dialog_title = (TextView)findViewById(R.id.dialog_title);
        dialog_title.setText(title);

        // 设置填充列表的适配器
        ListView listView = (ListView)findViewById(R.id.choose_addr_list);

        // ArrayAdapter shows each Zone's toString() in the area_item_name TextView. The row
        // position indexes straight into mList in the click handler.
        ArrayAdapter<Zone> adapter = new ArrayAdapter<Zone>(mContext, R.layout.area_item, R.id.area_item_name, mList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the callback, so a listener that opens the next
                // level's dialog does so after this one is gone.
                dismiss();
                if (null != mListener) {
                    Zone zone = mList.get(position);
                    mListener.getZone(level, zone.getChild_list(), zone.getZone_name());
                }
            }
        });
    }

    /** 点击列表项事件监听器 */
    public interface OnZoneListener {

        /**
         * 获取地址
         * 
         * @param level
         *            所属的区域等级
         * @param child_list
         *            子区域
         * @param zone_name
         *            当前区域名
         */
        void getZone(int level, List<Zone> child_list, String zone_name);

    }
}
