/*
 * Holds process-wide session state and fixed configuration: static session fields, storage paths
 * built by string concatenation, key names for one SharedPreferences file, and read/write helpers
 * over that file. Every helper overload opens the file named "sysConfig" in MODE_PRIVATE, so a
 * value written through any setter is readable through any getter with the same key. Getters
 * swallow exceptions and return an empty string. Setters let exceptions propagate and return the
 * commit result.
 */
package cn.milevio.qujingdata.ui.base;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 系统配置
 * 
 */
public class SystemConfig {

	/**
	 * Mutable statics shared by the whole process, holding "" until assigned; nothing in this
	 * class persists them, so a new process starts again from "".
	 */
	public static String SID = "";    // 当前用户的sessionID值
	public static String UID = "";    // 当前用户ID
	public static String UNAME = "";  // 当前用户名
	public static final String APPNAME = "曲靖数据";// 应用软件名称
	public static final String DEVICE = "Android";// 设备类型（苹果：IPhone，安卓：Android）

	/**
	 * 文件配置文件路径
	 *
	 *
	 */
	public static class AndroidConfig {

		/**
		 * URL prefix a WebView uses for files packaged in the APK assets folder. The constants
		 * below are instead filesystem paths built by concatenation, e.g. FILEPLUGIN =
		 * "/mnt/sdcard/" + "曲靖统计/" + "plugin/" = "/mnt/sdcard/曲靖统计/plugin/". DOWNLOADING skips
		 * FILEPATH, and UPLOADING is a relative "qjstatus/" with no SDPATH prefix.
		 */
		public static final String ASSETS = "file:///android_asset/";
		/**
		 * android sdcard 路径
		 */
		public static final String SDPATH = "/mnt/sdcard/";

		/**
		 * 目录路径
		 */
		public static final String FILEPATH = "曲靖统计/";
		/**
		 * 插件保存路径
		 */
		public static final String FILEPLUGIN = SDPATH + FILEPATH + "plugin/";
		/**
		 * 图片保存路径
		 */
		public static final String FILEREBG = SDPATH + FILEPATH + "图片下载/";
		/**
		 * 用户头像保存路径
		 */
		public static final String FILEREHEADIMG = SDPATH + FILEPATH + "headimg" + "/";
		/**
		 * 系统配置保存路径
		 */
		public static final String FILECONFIG = SDPATH + FILEPATH + "config" + "/";
		/**
		 * android数据存储路径
		 */
		public static final String FILEDB = SDPATH + FILEPATH + "DB" + "/";

		/**
		 * 系统所需静态资源路径
		 */
		public static final String FILERESOURCES = SDPATH + FILEPATH + "resources/";

		/**
		 * 客户端临时存储文件路径
		 */
		public static final String DOWNLOADING = SDPATH + "qjstatus/";

        /**
         * 用户上传文件存储路径
         */
        public static final String UPLOADING = "qjstatus/";
	}

	/**
	 * 应用数据库名称
	 *
	 *
	 */
	public static class ConfigName{
		/**
		 * 数据库名称
		 */
		public static final String DBName = "tjjDB";

	}

	/**
	 * 系统配置
	 */
	public class SharedPreferencesKey {

		// url
		public static final String fav_token = "fav_token";
		/**
		 * These are compile-time constants, so SystemConfig.SharedPreferencesKey.MaxPic is usable
		 * without an instance even though the enclosing class is not static.
		 */
		public static final String MaxPic = "MaxPic";

		// phone
		public static final String phone = "phone";
		public static final String phoneauto = "phoneauto";
		public static final String macaddress = "macaddress";
		public static final String deviceversion = "deviceversion";
		public static final String devicetype = "devicetype";
		public static final String deviceheight = "deviceheight";
		public static final String devicewidth = "devicewidth";
		public static final String deviceid = "deviceid";
		public static final String density = "density";
		public static final String latitude = "latitude";
		public static final String longitude = "longitude";
		public static final String devicename = "devicename";
		public static final String network = "network";
		public static final String appid = "appid";
		public static final String appversion = "appversion";
		public static final String channelid = "channelid";
		public static final String appname = "appname";
		public static final String city = "city";
		public static final String userid = "userid";
		public static final String sid = "sid";
		public static final String sizeindex = "sizeindex";
		public static final String isPush = "isPush";

		// 自动登录、记住密码
		public static final String autouserlogin = "autouserlogin";
		public static final String autosyslogin = "autosyslogin";
		public static final String loginname = "loginname";
		public static final String loginpwd = "loginpwd";
		public static final String rememberkey = "rememberkey";
		public static final String remembername = "remembername";
		public static final String rememberpwd = "rememberpwd";

		public static final String geek = "geek";
		public static final String loginkey = "loginkey";

		public static final String type = "type";

		public static final String function_id = "function_id";
		public static final String function_title = "function_title";
		public static final String function_type = "function_type";
		public static final String function_push = "function_push";
		public static final String function_push_msg = "function_push_msg";
		public static final String function_url = "function_url";
		public static final String function_target = "function_target";
		public static final String function_height = "function_height";
		public static final String function_address = "function_address";
		public static final String function_month = "function_month";
		public static final String function_year = "function_year";

		/**
		 * UID and SID differ from userid and sid only in case, and SharedPreferences keys are
		 * case-sensitive, so they name separate entries.
		 */
		public static final String UID = "UID";
		public static final String SID = "SID";
		public static final String tags = "tags";
		public static final String show_title = "show_title";
		public static final String textsize = "textsize";
		public static final String indexList = "indexList";

	}

	/**
	 * 读取键值对
	 * @param ac
	 * @param key
	 * @return
	 */
	public static String getSharedPreferences(Activity ac, String key) {
		// getString returns "" for an absent key. If anything here throws, such as a
		// ClassCastException when the stored value is not a String, the catch also yields "", so
		// callers cannot tell a missing key from a failure.
		try {
			SharedPreferences pre = ac.getSharedPreferences("sysConfig",
					Context.MODE_PRIVATE);

			return pre.getString(key, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 保存键值对
	 * @param context
	 * @param key
	 * @param s
	 * @return
	 */
	public static boolean setSharedPreferences(Context context, String key, String s) {
		// Nothing is caught here. commit() writes synchronously on the calling thread and returns
		// false if the write fails, and that result is passed back.
		SharedPreferences pre = context.getSharedPreferences("sysConfig",
				Context.MODE_PRIVATE);
		return pre.edit().putString(key, s).commit();
	}

	/**
	 * 读取键值对
	 * @param context
	 * @param key
	 * @return
	 */
	public static String  getSharedPreferences(Context context, String key) {
		// Java picks an overload by the argument's static type, so an Activity passed as a Context
		// lands here instead; the behaviour is identical.
		try {
			SharedPreferences pre = context.getSharedPreferences("sysConfig",
					Context.MODE_PRIVATE);
			return pre.getString(key, "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

    /**
     * 读取键值对
     * @param ac
     * @param key
     * @return
     */
    public static String getSharedPreferences(Application ac, String key) {
        // Same file, default and fallback as the other getters.
        try {
            SharedPreferences pre = ac.getSharedPreferences("sysConfig",
                    Context.MODE_PRIVATE);

            return pre.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 保存键值对
     * @param context
     * @param key
     * @param s
     * @return
     */
    public static boolean setSharedPreferences(Application context, String key, String s) {
        SharedPreferences pre = context.getSharedPreferences("sysConfig",
                Context.MODE_PRIVATE);
        return pre.edit().putString(key, s).commit();
    }

    /**
     * 读取键值对
     * @param context
     * @param key
     * @return
     */
    public static String  getSharedPreferences(Service context, String key) {
        try {
            SharedPreferences pre = context.getSharedPreferences("sysConfig",
                    Context.MODE_PRIVATE);
            return pre.getString(key, "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 保存键值对
     * @param context
     * @param key
     * @param s
     * @return
     */
    public static boolean setSharedPreferences(Service context, String key, String s) {
        SharedPreferences pre = context.getSharedPreferences("sysConfig",
                Context.MODE_PRIVATE);
        return pre.edit().putString(key, s).commit();
    }

    /**
     * UpdateAPK is not final, so any code can reassign it at runtime.
     */
    public static class URL{
        public static String UpdateAPK = "https://www.stats-portal.example/Api/SiteAuth/updateVersion";
    }
}
