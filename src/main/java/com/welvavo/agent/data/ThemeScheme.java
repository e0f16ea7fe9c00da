/*
 * Static lookup table from view ids to two-element arrays of drawable or color resource ids, plus
 * a saved theme index. config fills the table and must run before getWidgetTheme, because the
 * static field stays null until then. The theme index lives in a private SharedPreferences file
 * under one integer key. setTheme writes it, getTheme reads it with 0 as the default, and
 * getThemeColor turns it into a text color. All of this state is static, so every caller in the
 * process shares one table and one stored index.
 */
package com.welvavo.agent.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.SparseArray;

import com.welvavo.agent.R;

public class ThemeScheme {

    /**
     * Preference file and key used by setTheme and getTheme. Changing either leaves a previously
     * saved index unreachable, and getTheme then falls back to 0.
     */
    public static final String PRE_THEME_FILE = "pre_theme";
    public static final String PRE_THEME_INDEX = "pre_theme_index";

    /**
     * Keyed by int view id; SparseArray avoids boxing the keys. It is null until config runs, and
     * each later config call replaces it with a fresh table.
     */
    private static SparseArray<int[]> mData;

    public static void config() {
        mData = new SparseArray<>();

        // One array instance is stored under every key it is put with, so writing into the array
        // returned for one view changes it for all of them. common_theme is shared the same way.
        int[] top_theme = {R.drawable.top_title_bg_1, R.drawable.top_title_bg_2};
        mData.put(R.id.top_title_layout, top_theme);
        // Both entries are the same color, so this title keeps one color whichever entry a caller
        // picks.
        mData.put(R.id.top_title, new int[]{R.color.white, R.color.white});

        int[] common_theme = {R.color.theme_1, R.color.theme_2};
        //登陆注册模块
        mData.put(R.id.btn_login, common_theme);
        mData.put(R.id.btn_to_register, common_theme);
        mData.put(R.id.btn_register, common_theme);
        mData.put(R.id.reset_pwd, common_theme);
        mData.put(R.id.btn_send_code, common_theme);

        // Same contents as common_theme but a separate array, so these entries can be changed
        // without touching the buttons that use common_theme.
        int[] mine_list_item = {R.color.theme_1, R.color.theme_2};
        //我的模块
        mData.put(R.id.ic_mine_project, mine_list_item);
        mData.put(R.id.ic_mine_theme, mine_list_item);
        mData.put(R.id.ic_mine_invite, mine_list_item);
        mData.put(R.id.ic_mine_knowledge, mine_list_item);
        mData.put(R.id.ic_mine_guide, mine_list_item);
        mData.put(R.id.ic_mine_about, mine_list_item);
        mData.put(R.id.btn_logout, common_theme);
        mData.put(R.id.mine_score_level, mine_list_item);
        mData.put(R.id.user_icon, mine_list_item);
        mData.put(R.id.btn_save_user, common_theme);
        mData.put(R.id.btn_modify_pwd, common_theme);
        mData.put(R.id.ic_mine_contact, common_theme);

        // Again equal in content to common_theme, yet its own instance.
        int[] main_tab_array = {R.color.theme_1, R.color.theme_2};
        //首页各个模块
        mData.put(R.id.main_tab_1, main_tab_array);
        mData.put(R.id.main_tab_2, main_tab_array);
        mData.put(R.id.main_tab_3, main_tab_array);
        mData.put(R.id.main_tab_4, main_tab_array);

        mData.put(R.id.customer_item_dial, common_theme);
        mData.put(R.id.customer_item_preparation, common_theme);
        mData.put(R.id.btn_customer_detail_tel, common_theme);
        mData.put(R.id.ic_customer_pro_tel, common_theme);
        mData.put(R.id.ic_note, common_theme);
        mData.put(R.id.customer_sex_male, common_theme);
        mData.put(R.id.customer_sex_female, common_theme);
        mData.put(R.id.customer_marriag_1, common_theme);
        mData.put(R.id.customer_marriag_2, common_theme);
        mData.put(R.id.item_purpose_text, common_theme);
        mData.put(R.id.btn_customer_submit, common_theme);
        mData.put(R.id.ic_hot, common_theme);
        mData.put(R.id.ic_project_01, common_theme);
        mData.put(R.id.ic_project_02, common_theme);
        mData.put(R.id.ic_project_03, common_theme);
        mData.put(R.id.ic_project_04, common_theme);
        mData.put(R.id.ic_project_05, common_theme);
        mData.put(R.id.ic_project_06, common_theme);
        mData.put(R.id.ic_project_07, common_theme);
        mData.put(R.id.ic_project_08, common_theme);
        mData.put(R.id.ic_project_017, common_theme);
        mData.put(R.id.ic_project_018, common_theme);
        mData.put(R.id.ic_project_019, common_theme);
        mData.put(R.id.ic_project_020, common_theme);
        mData.put(R.id.icon_like, common_theme);

        //积分模块
        mData.put(R.id.id_report_layout, top_theme);
        mData.put(R.id.icon_point_01, common_theme);
        mData.put(R.id.point_title_layout, top_theme);
        mData.put(R.id.mall_item_exchange, common_theme);
        mData.put(R.id.btn_exchange, common_theme);

        //报备模块
        mData.put(R.id.btn_submit, common_theme);
        mData.put(R.id.btn_choose_project, common_theme);
        mData.put(R.id.customer_project_item_img, common_theme);
        mData.put(R.id.question_submit, common_theme);

        //邀请模块
        mData.put(R.id.btn_invite, common_theme);

        //通讯录
        mData.put(R.id.id_btn_1, common_theme);
        mData.put(R.id.id_btn_2, common_theme);

        //确认对话框
        mData.put(R.id.dialog_title_bg, top_theme);
        mData.put(R.id.btn_ok, common_theme);

        //选择对话框
        mData.put(R.id.check_select_all, common_theme);
        mData.put(R.id.select_project, common_theme);
    }

    /**
     * 根据资源ID得到对应的数组
     *
     * @param id 资源ID
     * @return 资源对应的数组
     */
    public static int[] getWidgetTheme(int id) {
        // Returns null for an id that config never mapped, so callers must handle a missing entry.
        return mData.get(id);
    }

    public static int getThemeColor(Context context) {
        int theme = getTheme(context);
        Resources res = context.getResources();
        // Only index 0 yields theme_text_1. Any other stored value, including an out-of-range one
        // such as 5, yields theme_text_2.
        return theme == 0 ? res.getColor(R.color.theme_text_1) : res.getColor(R.color.theme_text_2);
    }

    public static void setTheme(Context context, int index) {
        SharedPreferences preferences = context.getSharedPreferences(PRE_THEME_FILE, Context.MODE_PRIVATE);
        // commit writes synchronously, so a getTheme call made after this returns sees the new
        // index. The boolean result of commit is ignored.
        preferences.edit().putInt(PRE_THEME_INDEX, index).commit();
    }

    public static int getTheme(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PRE_THEME_FILE, Context.MODE_PRIVATE);
        // Returns 0 when no index has been saved yet.
        return preferences.getInt(PRE_THEME_INDEX, 0);
    }
}
