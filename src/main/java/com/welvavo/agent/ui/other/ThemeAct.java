/*
 * Lets the user pick one of two skins. themeIndex holds the pending choice and starts from the
 * stored theme; tapping a row only changes it and calls redrawView. Only the confirm text in the
 * top bar writes the choice with ThemeScheme.setTheme, so leaving through back discards it.
 */
package com.welvavo.agent.ui.other;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.BaseAct;
import com.welvavo.agent.data.ThemeScheme;
import com.welvavo.agent.widget.ThemeTextView;

import net.tsz.afinal.annotation.view.ViewInject;

public class ThemeAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.top_title)
    private ThemeTextView top_title;
    @ViewInject(id = R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(id = R.id.top_text)
    private TextView top_text;
    @ViewInject(id = R.id.theme_1)
    private ViewGroup theme_1;
    @ViewInject(id = R.id.ic_theme_1)
    private ImageView ic_theme_1;
    @ViewInject(id = R.id.theme_2)
    private ViewGroup theme_2;
    @ViewInject(id = R.id.ic_theme_2)
    private ImageView ic_theme_2;
    @ViewInject(id = R.id.img_theme_view)
    private ImageView img_theme_view;

    /**
     * Pending choice, 0 or 1; it is not persisted until the confirm text is tapped.
     */
    private int themeIndex;

    @Override
    public void onThemeSwitch(int index) {
        // Keeps the title view in step when the theme changes.
        top_title.switchTheme(index);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_theme);
    }

    @Override
    protected void initData() {
        top_title.setText("设置皮肤");
        top_text.setText(R.string.ok);

        themeIndex = ThemeScheme.getTheme(this);
        redrawView();

    }

    /**
     * Any index other than 0 shows the second preview, but an index outside 0 and 1 leaves both
     * check icons unselected.
     */
    private void redrawView() {
        if (themeIndex == 0) {
            img_theme_view.setImageResource(R.drawable.theme_view_1);
        } else {
            img_theme_view.setImageResource(R.drawable.theme_view_2);
        }
        ic_theme_1.setSelected(themeIndex == 0);
        ic_theme_2.setSelected(1 == themeIndex);
    }

    @Override
    protected void initEvent() {
        theme_1.setOnClickListener(this);
        theme_2.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_back.setVisibility(View.VISIBLE);
        top_text.setOnClickListener(this);
        top_text.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.theme_1:
                themeIndex = 0;
                redrawView();
                break;
            case R.id.theme_2:
                themeIndex = 1;
                redrawView();
                break;
            case R.id.top_text:
                // Persist first, then close; for example, picking the second row and confirming
                // stores 1.
                ThemeScheme.setTheme(this, themeIndex);
                finish();
                break;
        }
    }
}
