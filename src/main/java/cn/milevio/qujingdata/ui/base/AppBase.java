/*
 * Application subclass holding process-wide state in static fields: the login token, the current
 * site id, the xUtils favourites database and the application context. The last two are filled in
 * onCreate. gotoActivity picks a screen by looking up the menu's type in three fixed type lists,
 * with the web view as the default, and passes the menu as a serializable extra. Other helpers
 * read the menu year and read or write strings in the default shared preferences.
 */
package cn.milevio.qujingdata.ui.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.milevio.qujingdata.AppConfig;
import cn.milevio.qujingdata.ui.activity.DataTreeActivity;
import cn.milevio.qujingdata.ui.activity.ListBaseActivity;
import cn.milevio.qujingdata.ui.activity.ListDateActivity;
import cn.milevio.qujingdata.ui.activity.WebviewActivity;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;

import com.lidroid.xutils.DbUtils;

import java.util.Arrays;
import java.util.Calendar;

/**
 * 应用入口：保存全局状态（登录token、当前站点sid、收藏数据库）
 */
public class AppBase extends Application {

    /**
     * Returned by getApiSign; while it is null the sign is the empty string.
     */
    public static String token;  // 当前登录的token
    public static String msid;   // 当前站点sid
    public static DbUtils db;    // 收藏数据库

    /**
     * Application context, set once in onCreate; it stays null until then, so getContext,
     * gotoActivity and the preference helpers depend on that order.
     */
    private static Context context;

    // 年份/地区选择列表
    private static final String[] DATE_TYPES = {AppConfig.MENU_THEN, AppConfig.MENU_OVER,
            AppConfig.MENU_CUSTOM, AppConfig.MENU_CITYINTRO, AppConfig.MENU_CITYINTRO_LIST};
    // 菜单树
    private static final String[] TREE_TYPES = {AppConfig.MENU_TO_DATA, AppConfig.MENU_PAGE,
            AppConfig.MENU_PRODATA, AppConfig.MENU_YEARDATA};
    // 菜单列表
    private static final String[] LIST_TYPES = {AppConfig.MENU_CHILD, AppConfig.MENU_LIST,
            AppConfig.MENU_DEPLOY, AppConfig.MENU_NEWS, AppConfig.MENU_LEADER, AppConfig.MENU_LEADER_DOCLIST,
            AppConfig.MENU_CUSTOM_DATA, AppConfig.MENU_SIX_INDUSTRY, AppConfig.MENU_DIVIDE_YM,
            AppConfig.MENU_INDUSTRY_LIST, AppConfig.NEWS_YM_DATA_PAGE, AppConfig.NEWS_DATA_PAGE};

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        db = DbUtils.create(this, AppConfig.DB_NAME);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 接口认证信息：服务端校验的是登录时下发的token，参数不参与
     */
    public static String getApiSign(String... params) {
        return token == null ? "" : token;
    }

    /**
     * 按菜单类型打开对应的页面，其余类型（页面、表格）用网页打开
     */
    public static void gotoActivity(MenuEntity menu) {
        // The web view is the fallback for any type found in none of the three lists.
        Class<?> cls = WebviewActivity.class;
        // The lists are checked in this order, so a type present in more than one list opens the
        // screen of the first list that holds it.
        if (useLoop(DATE_TYPES, menu.getType())) {
            cls = ListDateActivity.class;
        } else if (useLoop(TREE_TYPES, menu.getType())) {
            cls = DataTreeActivity.class;
        } else if (useLoop(LIST_TYPES, menu.getType())) {
            cls = ListBaseActivity.class;
        }
        Intent intent = new Intent(context, cls);
        Bundle be = new Bundle();
        be.putSerializable("menu", menu);
        intent.putExtras(be);
        // Needed because the intent is started from the application context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 菜单的年份，没有时取当前年份
     */
    public static int getMenuYear(MenuEntity menu) {
        // isEmpty treats both null and an empty string as missing; any other non-numeric text
        // makes parseInt throw NumberFormatException.
        if (TextUtils.isEmpty(menu.getYear())) {
            return Calendar.getInstance().get(Calendar.YEAR);
        }
        return Integer.parseInt(menu.getYear());
    }

    public static boolean useLoop(String[] arr, String value) {
        return Arrays.asList(arr).contains(value);
    }

    public static String getSharedPreferences(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setSharedPreferences(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * 老版本保存的数据（SystemConfig 的 sysConfig 文件）
     */
    public static String getSharedPreferencesOld(String key) {
        return SystemConfig.getSharedPreferences(context, key);
    }
}
