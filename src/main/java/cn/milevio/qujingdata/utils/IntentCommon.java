/*
 * Maps a screen type key to an Intent aimed at the matching activity class, and leaves it to the
 * caller to add extras and start it.
 */
package cn.milevio.qujingdata.utils;

import android.content.Context;
import android.content.Intent;

import cn.milevio.qujingdata.ui.activity.DataFragment;
import cn.milevio.qujingdata.ui.activity.DataListFragment;
import cn.milevio.qujingdata.ui.activity.ListBaseActivity;
import cn.milevio.qujingdata.ui.activity.ListDateActivity;
import cn.milevio.qujingdata.ui.activity.ListSearchActivity;
import cn.milevio.qujingdata.ui.activity.SearchActivity;
import cn.milevio.qujingdata.ui.activity.WebviewActivity;

/**
 * 跳转工具类
 */
public class IntentCommon {
    /**
     * Keys are matched exactly and case-sensitively. An unrecognized key returns null, and a null
     * type throws NullPointerException on the first equals call.
     */
    public static Intent jumpIntent(Context ac,String type) {
        Intent intent = null;
        if(type.equals("list1"))
        {
            intent = new Intent(ac, ListBaseActivity.class);
        }
        else if(type.equals("list2"))
        {
            intent = new Intent(ac, ListDateActivity.class);
        }
        else if(type.equals("list3"))
        {
            intent = new Intent(ac, DataListFragment.class);
        }
        else if (type.equals("other1"))
        {
            intent = new Intent(ac, ListSearchActivity.class);
        }
        else if(type.equals("other2"))
        {
            intent = new Intent(ac, SearchActivity.class);
        }
        else if (type.equals("chart"))
        {
            // "chart" and "doc" build identical intents to the same web view screen.
            intent = new Intent(ac, WebviewActivity.class);
        }
        else if(type.equals("doc"))
        {
            intent = new Intent(ac, WebviewActivity.class);
        }
        else if(type.equals("filelist"))
        {
            intent = new Intent(ac, DataFragment.class);
        }
        return intent;
    }
}
