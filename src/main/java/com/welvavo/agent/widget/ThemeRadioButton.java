/*
 * Gives the RadioButton a checked icon drawn in the theme colour that ThemeScheme maps to its id.
 * switchTheme loads the selected-icon resource, recolours a mutable copy, and sets a state list in
 * which the tinted icon shows when checked and the untinted normal icon shows otherwise. The
 * constructor runs it with the current theme.
 */
package com.welvavo.agent.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.welvavo.agent.R;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.util.LogUtil;

public class ThemeRadioButton extends RadioButton {
    public ThemeRadioButton(Context context){
        this(context, null);
    }
    public ThemeRadioButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        switchTheme(ThemeScheme.getTheme(context));
    }

    public void switchTheme(int theme) {
        int id = this.getId();
        if(id == NO_ID) {
            LogUtil.i("ThemeRadioButton", "this view have no id");
            return;
        }
        int[] ids = ThemeScheme.getWidgetTheme(id);
        if(ids == null || theme > ids.length - 1) {
            LogUtil.i("ThemeRadioButton", "无法取到对应的主题方案");
            return;
        }
        int color = getResources().getColor(ids[theme]);
        //对选中图片着色
        Bitmap source = BitmapFactory.decodeResource(this.getResources(), R.drawable.radio_sel);
        // A mutable ARGB_8888 copy is needed because a Canvas cannot draw on an immutable decoded
        // bitmap; after this only the copy is used, so the source is recycled.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        source.recycle();//释放图像资源
        Paint paint = new Paint();
        ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(bitmap);
        // The bitmap is drawn over itself through the SRC_ATOP colour filter, which repaints its
        // opaque pixels in the theme colour and keeps transparent areas clear.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        //选中与未选中状态分别使用不同图片
        Drawable actualSrc_sel = new BitmapDrawable(getResources(), bitmap);

        StateListDrawable buttonDrawable = new StateListDrawable();
        buttonDrawable.addState(new int[]{android.R.attr.state_checked}, actualSrc_sel);
        Drawable actualSrc_nor = getResources().getDrawable(R.drawable.radio_nor);
        // This catch-all empty state must be added last: the state list picks the first entry that
        // matches, so adding it first would hide the checked icon.
        buttonDrawable.addState(new int[]{}, actualSrc_nor);
        this.setButtonDrawable(buttonDrawable);
    }
}
