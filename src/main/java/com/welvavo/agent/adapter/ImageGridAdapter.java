/*
 * Grid adapter that shows image thumbnails in four equal columns, either read-only or with a
 * delete button on each image for editing. Each path is loaded through ImageLoader unless a bitmap
 * is already cached for its position in imageArray. reorder and delete keep that cache aligned
 * with mList and then refresh the grid. mList is the same list given to ArrayAdapter, so moving or
 * removing an entry also changes the adapter's count and items.
 */
package com.welvavo.agent.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvavo.agent.R;
import com.welvavo.agent.base.App;
import com.welvavo.agent.ui.project.ProjectForumAddAct;
import com.welvavo.agent.util.AppUtil;
import com.welvavo.agent.util.LogUtil;
import com.welvavo.agent.util.StringUtil;
import com.welvavo.agent.widget.DeleteImgDialog;

import java.util.List;

/**
 * 自定义图片显示Adapter
 */
public class ImageGridAdapter extends ArrayAdapter<String> implements View.OnClickListener {
    private Context mContext;
    /**
     * Bitmaps keyed by grid position. A hit skips loading from the path, so entries must move
     * whenever positions change.
     */
    private SparseArray<Bitmap> imageArray;
    private List<String> mList;
    private int img_w; // imageView width
    private int itemWidth;
    private DisplayImageOptions imageOptions;
    /**
     * When true no delete buttons show; otherwise every position except the last gets one.
     */
    private boolean onlyShow = false; // 是否只是仅仅用于显示

    public ImageGridAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.mContext = context;
        int gap = context.getResources().getDimensionPixelSize(R.dimen.default_gap);
        int width = App.getInstance().appData.getWidth();
        // A width of 0 means no screen size was cached, so it is measured again; this cast needs
        // the context to be an Activity.
        if (width == 0) {
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) context); // 如果width为0则重新读取
            width = App.getInstance().appData.getWidth();
        }

        // Four columns share five gaps, so a width of 1080 with a gap of 10 gives (1080 - 50) / 4
        // = 257 px per cell. The image is then the cell size minus 5 dp on each side.
        itemWidth = (width - (gap * 5)) / 4;
        img_w = itemWidth - AppUtil.dip2px(context, 5.0F) * 2;

        mList = objects;
        imageArray = new SparseArray<>();

        // image loader display options
        Bitmap.Config bConfig = Bitmap.Config.ARGB_4444;
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(bConfig)
                .build();
    }

    /**
     * Same sizing as the three-argument constructor, plus the onlyShow flag.
     */
    public ImageGridAdapter(Context context, int resource, List<String> objects, boolean onlyShow) {
        super(context, resource, objects);
        this.onlyShow = onlyShow;
        this.mContext = context;
        int gap = context.getResources().getDimensionPixelSize(R.dimen.default_gap);
        int width = App.getInstance().appData.getWidth();
        if (width == 0) {
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) context); // 如果width为0则重新读取
            width = App.getInstance().appData.getWidth();
        }

        itemWidth = (width - (gap * 5)) / 4;
        img_w = itemWidth - AppUtil.dip2px(context, 5.0F) * 2;

        mList = objects;
        imageArray = new SparseArray<>();

        // image loader display options
        Bitmap.Config bConfig = Bitmap.Config.ARGB_4444;
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(bConfig)
                .build();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.image_grid_item, parent, false); // The view's width & height is wrong, so use AbsListView.LayoutParams instead.
            // Cells are forced square at itemWidth, with the image centred inside at img_w.
            AbsListView.LayoutParams para = new AbsListView.LayoutParams(itemWidth, itemWidth);
            convertView.setLayoutParams(para);
        }
        ImageView grid_img = (ImageView) convertView.findViewById(R.id.grid_img);
        ImageView grid_img_del = (ImageView) convertView.findViewById(R.id.grid_img_del);
        if (onlyShow) {
            grid_img_del.setVisibility(View.GONE); // 除去右上角删除按钮
        } else {
            // In edit mode the last position never gets a delete button.
            if (position < mList.size() - 1) {
                grid_img_del.setVisibility(View.VISIBLE);
            } else {
                grid_img_del.setVisibility(View.GONE); // 除去右上角删除按钮
            }
        }
        grid_img_del.setTag(position);
        grid_img_del.setOnClickListener(this);

        FrameLayout.LayoutParams imgPara = new FrameLayout.LayoutParams(img_w, img_w, Gravity.CENTER);
        grid_img.setLayoutParams(imgPara);
        // load image
        Bitmap bitmap = imageArray.get(position);
        if (bitmap == null) {
            String imagePath = mList.get(position);
            if (!TextUtils.equals(imagePath, "drawable://2130837504")&&
                    !imagePath.startsWith("http://203.0.113.10:8080/app")) {
                imagePath = "file://" + imagePath;
            }

            if (StringUtil.isNotEmpty(imagePath)) {
                ImageLoader.getInstance().displayImage(imagePath, grid_img);
            }

        } else {
            grid_img.setImageBitmap(bitmap);
        }
        return convertView;
    }

    /**
     * 清除占内存很多的images
     */
    public void clearImageCache() {
        if (imageArray != null) {
            imageArray.clear();
        }
    }

    /**
     * The position of item is changed.
     *
     * @param fromPosition original position
     * @param toPosition   final position
     */
    public void reorder(int fromPosition, int toPosition) {
        // Moves one path and shifts the cached bitmaps between the two positions. With [a, b, c,
        // d], from 1 and to 3, the list becomes [a, c, d, b]; cache entries 2 and 3 move down to 1
        // and 2, and the old entry 1 lands at 3. Equal positions only refresh.
        if (fromPosition != toPosition) {
            String fromStr = mList.remove(fromPosition);
            mList.add(toPosition, fromStr);
            if (fromPosition < toPosition) {
                Bitmap fromBitmap = imageArray.get(fromPosition);
                for (int i = fromPosition; i < toPosition; i++) {
                    imageArray.put(i, imageArray.get(i + 1));
                }
                imageArray.put(toPosition, fromBitmap);

            } else {
                Bitmap fromBitmap = imageArray.get(fromPosition);
                for (int i = fromPosition; i > toPosition; i--) {
                    imageArray.put(i, imageArray.get(i - 1));
                }
                imageArray.put(toPosition, fromBitmap);
            }
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.grid_img_del: // delete current image
                // The tag is the position set in getView, and removal runs only after the user
                // confirms in the dialog.
                final int index = (int) v.getTag();
                DeleteImgDialog dialog = new DeleteImgDialog(mContext, new DeleteImgDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        String imagePath = mList.remove(index);
                        // getCount already reflects the removal, so each later cache entry shifts
                        // one place left. Deleting 1 of 4 copies 2 to 1 and 3 to 2.
                        for (int j = index; j < getCount(); j++) {
                            imageArray.put(j, imageArray.get(j + 1));
                        }
                        // A ProjectForumAddAct host is passed the removed path through
                        // deleteImage.
                        if(mContext instanceof ProjectForumAddAct){
                            ((ProjectForumAddAct) mContext).deleteImage(imagePath);
                        }
                        notifyDataSetChanged();
                    }
                });
                dialog.show();
                dialog.setContentText("确定要删除图片？");
                break;
        }
    }



}
