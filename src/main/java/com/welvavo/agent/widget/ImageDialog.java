/*
 * Shows a full-screen, swipeable viewer for images given as URLs or local paths, starting at a
 * chosen index. onCreate inflates one ImageView per entry, loads each through Universal Image
 * Loader, adds a matching dot to the indicator row and hands the views to a ViewPager. Page
 * changes move the selected dot and, when titles are given, the header text. Tapping any image or
 * the back button closes the dialog.
 */
package com.welvavo.agent.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welvavo.agent.R;
import com.welvavo.agent.adapter.ViewPagerAdapter;
import com.welvavo.agent.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看Dialog
 */
public class ImageDialog extends Dialog {

    // 以下变量都是用作初始化Dialog界面的
    private DisplayImageOptions dio = new DisplayImageOptions
            .Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    /** 加载进度条 */
    private ProgressBar img_progress_bar;
    /** 图片列表*/
    private String[] imgs;
    /** 当前需要显示的图片 */
    private int index;
    /** 是否显示顶部分标题 */
    private boolean showTitle;
    /** 顶部标题布局 */
    private ViewGroup top_layout;
    /** 返回按钮*/
    private ImageView btn_back;
    /** 顶部标题 */
    private ThemeTextView top_title;
    /** 标题列表 */
    private String[] titles;
    /** 表示图片张数的点 */
    private ViewGroup imgs_dot;

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param imgs    图片链接数组
     * @param index   当前显示的图片序号
     */
    public ImageDialog(Context context, String[] imgs, int index) {
        // Without titles, the header stays hidden and titles stays null, so the title lookups in
        // onCreate and on page change are skipped.
        super(context);
        this.imgs = imgs;
        this.index = index;
        this.showTitle = false;
    }

    /**
     * 构造方法
     *
     * @param context   上下文
     * @param imgs      图片链接数组
     * @param index     当前显示的图片序号
     * @param showTitle 是否显示标题
     * @param titles    各张图片的标题，需和imgs列表一一对应
     */
    public ImageDialog(Context context, String[] imgs, int index, boolean showTitle, String[] titles) {
        // titles is read at the start index in onCreate, so it needs an entry there. On page
        // change only indices below titles.length are used, so pages past its end keep the
        // previous title.
        super(context);
        this.imgs = imgs;
        this.index = index;
        this.showTitle = showTitle;
        this.titles = titles;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 永远不显示标题，必须在setContentView之前
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_imgs);

        Window window = getWindow();// 改变属性需要取得并设置Window对象
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawableResource(R.color.transparent);

        img_progress_bar = (ProgressBar) findViewById(R.id.img_progress_bar);

        // 图片翻页控件
        ViewPager imgs_view_pager = (ViewPager) findViewById(R.id.imgs_view_pager);

        // 顶部标题布局
        top_layout = (ViewGroup) findViewById(R.id.top_layout);
        top_layout.setVisibility(showTitle ? View.VISIBLE : View.GONE);

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(listener);

        top_title = (ThemeTextView) findViewById(R.id.top_title);

        // 表示图片张数的点
        imgs_dot = (ViewGroup) findViewById(R.id.imgs_dot);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        List<View> views = new ArrayList<>();

        // imgs must be non-null. An empty array gives no pages and no dots, and the dot row is
        // hidden below.
        for (int i = 0; i < imgs.length; i++) {
            ImageView subView = (ImageView) inflater.inflate(R.layout.img_item, imgs_view_pager, false);
            String url = imgs[i];
            // 非服务器地址的图片视为本地文件
            if(!url.startsWith("http://"))
                url = "file://" + imgs[i];

            // Every page shares loadingListener and the dio options (memory and disk cache). Field
            // initializers run during construction, so both exist by the time onCreate uses them.
            ImageLoader.getInstance().displayImage(url, subView, dio, loadingListener);
            views.add(subView);
            subView.setOnClickListener(listener);

            // 每个View都生成一个对应的点
            View dotView = inflater.inflate(R.layout.dot_view, imgs_dot, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the dot at the start index is selected, and the header gets that image's title.
            // An index outside 0 to length-1 selects no dot and sets no title.
            if (index == i) {
                dotView.setSelected(true);
                if (null != titles)
                    top_title.setText(titles[i]);
            }

            // The first dot has no left margin and each later one has 10 dp, so the gaps fall only
            // between dots.
            if (i == 0)
                params.leftMargin = 0;
            else
                params.leftMargin = AppUtil.dip2px(getContext(), 10);
            imgs_dot.addView(dotView, params);
        }

        // 以上的View加载完毕之后再加载控件
        imgs_view_pager.setAdapter(new ViewPagerAdapter(views));
        // Set after the adapter, because the pager has no pages to move to before that.
        imgs_view_pager.setCurrentItem(index);
        imgs_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Empty
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Empty
            }

            @Override
            public void onPageSelected(int position) {
                // Dot i sits at child index i because the dots were added in image order, so this
                // loop leaves exactly the dot for position selected.
                for (int i = 0; i < imgs.length; i++) {
                    imgs_dot.getChildAt(i).setSelected(i == position);
                }

                // This loop amounts to setting titles[position] when position is below
                // titles.length.
                if (null != titles)
                    for (int i = 0; i < titles.length; i++) {
                        if (i == position)
                            top_title.setText(titles[i]);
                    }

            }
        });

        // With zero or one image the dot row is hidden, since there is nothing to page through.
        if (imgs.length <= 1)
            showDotView(false);

    }

    /**
     * 设置表示点点视图的显示或隐藏
     *
     * @param flag 若true，则显示
     */
    public void showDotView(boolean flag) {
        imgs_dot.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /** 监听图片加载状态以控制进度条 */
    private ImageLoadingListener loadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String arg0, View arg1) {
            // Every image shares this one progress bar, so with several loads in flight it
            // reflects the latest start or finish event from any page, not the visible one.
            img_progress_bar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            img_progress_bar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            img_progress_bar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {
            img_progress_bar.setVisibility(View.GONE);
        }
    };

    /** 点击后关闭当前Dialog的事件监听器 */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Used by the back button and by every image, so any tap on a picture closes the
            // viewer.
            dismiss();
        }
    };
}
