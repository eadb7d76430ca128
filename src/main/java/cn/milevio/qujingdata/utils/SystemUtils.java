/*
 * Reads and writes string values in one private SharedPreferences file named sysConfig, with
 * overloads taking an Activity, Application, Service or plain Context. They all address the same
 * file, so a value written through one overload can be read through any other.
 */
package cn.milevio.qujingdata.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

public class SystemUtils {

    /**
     * Returns the stored value, or an empty string when the key is missing or reading throws. The
     * error is printed, not rethrown.
     */
    public static String getSharedPreferences(Activity ac,String key)
    {
        SharedPreferences sp;
        String mresult="";
        try {
            sp =ac.getSharedPreferences(
                    "sysConfig", Context.MODE_PRIVATE);
            mresult = sp.getString(key, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return mresult;
    }
    /**
     * commit writes synchronously and returns true only if the new value reached storage.
     * Exceptions while opening the preferences propagate to the caller.
     */
    public static boolean setSharedPreferences(Activity ac,String key,String value)
    {
        SharedPreferences sp=ac.getSharedPreferences(
                "sysConfig", Context.MODE_PRIVATE);
        return sp.edit().putString(key, value).commit();
    }

    /**
     * Java picks the most specific overload, so this version serves callers whose static type is
     * Context or another subclass. There is no Context setter, so such callers must write through
     * one of the other three overloads.
     */
    public static String getSharedPreferences(Context c,String key)
    {
        SharedPreferences sp;
        String mresult="";
        try {
            sp =c.getSharedPreferences(
                    "sysConfig", Context.MODE_PRIVATE);
            mresult = sp.getString(key, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return mresult;
    }

    public static String getSharedPreferences(Application ac,String key)
    {
        SharedPreferences sp;
        String mresult="";
        try {
            sp =ac.getSharedPreferences(
                    "sysConfig", Context.MODE_PRIVATE);
            mresult = sp.getString(key, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return mresult;
    }

    public static boolean setSharedPreferences(Application ac,String key,String value)
    {
        SharedPreferences sp =ac.getSharedPreferences(
                "sysConfig", Context.MODE_PRIVATE);
        return sp.edit().putString(key, value).commit();
    }


    public static String getSharedPreferences(Service ac,String key)
    {
        SharedPreferences sp;
        String mresult="";
        try {
            sp =ac.getSharedPreferences(
                    "sysConfig", Context.MODE_PRIVATE);
            mresult = sp.getString(key, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return mresult;
    }

    public static boolean setSharedPreferences(Service ac,String key,String value)
    {
        SharedPreferences sp =ac.getSharedPreferences(
                "sysConfig", Context.MODE_PRIVATE);
        return sp.edit().putString(key, value).commit();
    }
}
