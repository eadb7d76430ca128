/*
 * Holds the app's shared constants as static fields: menu and page type codes, site codes, network
 * limits, JSON result codes and paging values at the top level, plus string keys in three nested
 * classes, ShareTag, SharedPreferencesKey and LogTag. Nothing here runs, and other code reads the
 * fields directly. Most fields are final, but SAVE_SITE_CODE and every LogTag field are plain
 * static, so any code can reassign them at run time.
 */
package cn.milevio.qujingdata;

/**
 * 静态化一些配置常量
 */
public abstract class AppConfig {
    /**
     * Holds the same string as ShareTag.TAG_AREACODE, but the two are separate fields, so editing
     * one leaves the other unchanged.
     */
    public static final String MAIN_SITE_CODE = "530300";
    /**
     * Not final, unlike its neighbours, so it can be reassigned while the app runs; its starting
     * value is the first three characters of MAIN_SITE_CODE.
     */
    public static String SAVE_SITE_CODE = "530";

    ///////////////////////////////////////////////////////////////////////////
    // 节点
    ///////////////////////////////////////////////////////////////////////////
    public final static String SITE_TYPE_DATA = "datasite";//数据节点
    public final static String SITE_TYPE_STATS = "datastats";//统计节点

    public final static String MENU_CHILD = "1001";//基础数据（顶部固定菜单、包含二级菜单列表）

    /**
     * Several codes below extend a shorter code by one digit, e.g. MENU_CITYINTRO "1007" and
     * MENU_CITYINTRO_LIST "10071". MENU_DIVIDE_YM "100201" extends MENU_LIST "1002" by two more.
     */
    public static final String MENU_LIST = "1002";
    //单纯的菜单加载列表
    public static final String MENU_DEPLOY = "1003";
    //主界面菜单部署
    public static final String MENU_NEWS = "1004";
    //新闻动态

    public static final String MENU_PAGE = "2001";
    //二级菜单绑定的三级目录数据

    //---------------------------------------------------
    //静态页面数据--------------------
    public static final String MENU_CITYINTRO = "1007";
    //城市介绍
    public static final String MENU_CITYINTRO_LIST = "10071";


    //市辖菜单--------------------
    public static final String MENU_LEADER = "10061";
    //领导+ 部门（顶部固定）
    public static final String MENU_LEADER_DOCLIST = "10062";
    /**
     * MENU_LEADER, MENU_LEADER_DOCLIST and MENU_LEADER_PAGE differ only in their last digit, 1 to
     * 3, so a mistyped digit selects a sibling code instead of failing.
     */
    public static final String MENU_LEADER_PAGE = "10063";

    /**
     * MENU_PRODATA and MENU_YEARDATA each add one digit to MENU_DEPLOY's "1003".
     */
    public static final String MENU_PRODATA = "10031";
    //区县统计资料 + 乡镇资料 （顶部固定）
    public static final String MENU_YEARDATA = "10032";


    public static final String MENU_THEN = "10051";
    //五普/六普--------------------
    public static final String MENU_OVER = "10052";
    public static final String MENU_TO_DATA = "10053";
    /**
     * Declared before MENU_CUSTOM although its code is one higher; other code matches the string
     * value, so declaration order does not matter.
     */
    public static final String MENU_CUSTOM_DATA = "10055";
    public static final String MENU_CUSTOM = "10054";

    //---------------------------------------------------
    //产业菜单--------------------
    public static final String MENU_SIX_INDUSTRY = "200101";


    public static final String MENU_INDUSTRY_PAGE = "20010";
    public static final String MENU_LIST_PAGE = "20011";
    public static final String THEN_AREAID_START = "49";

    //表格有图表-------------------
    public static final String MENU_TABLE = "20021";
    public static final String MENU_TABLE_CHART = "20022";

    //---------------------------------------------------
    //模糊搜索---------------------
    public static final String MENU_SEARCH_PAGE = "20032";
    //公共层

    public static final String MENU_DIVIDE_YM = "100201";
    public static final String THEN_AREAPID = "8";
    public static final String GENERAL_NORM_SORT = "257";
    /**
     * Nine codes kept in the order shown, not sorted. The array reference is final but its
     * elements are not, so a write to any slot is seen by every reader of the field.
     */
    public static final String[] GENERAL_NORM_SORT_INCHILD = {"373", "340", "346", "352", "359", "366", "380", "387",
            "333"};
    public static final String SPECIAL_NORM_SORT = "259";
    /**
     * Also nine codes in no numeric order, and the same rule about writable elements applies.
     */
    public static final String[] SPECIAL_NORM_SORT_INCHILD = {"411", "569", "535", "455", "434", "516", "556", "495",
            "475"};
    ///////////////////////////////////////////////////////////////////////////
    // 新闻动态
    ///////////////////////////////////////////////////////////////////////////

    //列表 抓取有新闻的信息【目前新闻动态入口】
    public static final String NEWS_YM_DATA_PAGE = "40011";
    //列表 新闻动态（没有新闻的信息）
    public static final String NEWS_DATA_PAGE = "40012";

    ///////////////////////////////////////////////////////////////////////////
    // 自定义控件
    ///////////////////////////////////////////////////////////////////////////
    //确认年份
    public static final String CONFIRM_YEAR_ACTION = "909";


    ///////////////////////////////////////////////////////////////////////////
    // App网络相关配置
    ///////////////////////////////////////////////////////////////////////////
    public static final String HTTP_CACHE = "httpCache";

    /**
     * 10 * 1024 * 1024 = 10,485,760, folded at compile time; the product fits in int and is then
     * widened to long.
     */
    public static final long HTTP_CACHE_SIZE = 10 * 1024 * 1024; // 10Mb

    public static final long HTTP_CONNECT_TIMEOUT = 15000;

    /**
     * The read limit is 5000 larger than the connect limit in HTTP_CONNECT_TIMEOUT.
     */
    public static final long HTTP_READ_TIMEOUT = 20000;

    ///////////////////////////////////////////////////////////////////////////
    // Json 数据相关配置
    ///////////////////////////////////////////////////////////////////////////
    public static final int RESULT_SUCCESS = 1;

    /**
     * Paired with RESULT_SUCCESS = 1; a result value other than 0 or 1 matches neither constant.
     */
    public static final int RESULT_FAIL = 0;

    public static final String SIGN = "stats";    //应用签名

    public static final String HTTP_URL = "http://www.stats-portal.example";

    ///////////////////////////////////////////////////////////////////////////
    // 产业数据
    ///////////////////////////////////////////////////////////////////////////
    public static final String MENU_INDUSTRY_LIST = "300101";

    ///////////////////////////////////////////////////////////////////////////
    // 网络请求
    ///////////////////////////////////////////////////////////////////////////
    public static final int PAGE_SIZE = 20;  //一页20条

    public static final int YEAR_START = 2010;

    ///////////////////////////////////////////////////////////////////////////
    // 保存请求token等信息
    ///////////////////////////////////////////////////////////////////////////

    public static abstract class ShareTag {          //配置
        /**
         * ShareTag strings are storage keys. String keys are case-sensitive, so upper-case keys
         * such as TAG_USERNAME and lower-case ones such as TAG_TOKEN never match each other.
         */
        public static final String TAG_TOKEN = "token"; //保存用户的token
        public static final String TAG_USER_ID = "userId";

        public static final String TAG_USERNAME = "USERNAME";
        public static final String TAG_PWD = "PWD";
        public static final String TAG_USERKEY = "USERKEY";//用户登录id


        public static final String TAG_AUTOENTER = "TAG_AUTOENTER";   //自动登录
        public static final String TAG_AUTOVERIFICATION = "AUTOVERIFICATION";   //后台验证

        //老版本非登录保存的数据：兼容老版本的数据
        public static final String AUTO_SYS_LOGIN = "autosyslogin";
        /**
         * The *_OLD keys and AUTO_SYS_LOGIN are strings separate from their current counterparts,
         * so to find a value stored under either, a reader has to look up both keys.
         */
        public static final String TAG_AUTOENTER_OLD = "autouserlogin";   //老的自动登录
        public static final String TAG_AUTOLOGIN_OLD = "rememberpwd";  //老的记住密码
        public static final String TAG_AUTOLOGIN = "AUTOLOGIN";       //记住密码
        public static final String LOGIN_KEY = "loginkey";        //系统登录标识
        public static final String REMEMBER_KEY = "rememberkey";        //系统记住密码时的标识
        public static final String TAG_KEY = "KEY";


        //老版本的两个缓存
        public static final String TAG_USERNAME_OLD = "loginname";
        public static final String TAG_PWD_OLD = "loginpwd";

        //手动登录
        public static final String TAG_LOGINTYPE = "0";
        /**
         * TAG_LOGINTYPE, TAG_LOGINOR and TAG_URBAN all hold the same string "0", and TAG_AREACODE
         * equals MAIN_SITE_CODE. These four are literal values rather than key names.
         */
        public static final String TAG_LOGINOR = "0";
        public static final String TAG_URBAN = "0";             //市县辖区的标识
        public static final String TAG_AREACODE = "530300";

    }

    /**
     * Unlike ShareTag and LogTag, this class is not abstract. isPush holds the text "false", not a
     * boolean, and each of the other five fields equals its own name.
     */
    public static class SharedPreferencesKey {
        public static final String isPush = "false";
        public static final String function_push = "function_push";
        public static final String function_title = "function_title";
        public static final String function_url = "function_url";
        public static final String function_type = "function_type";
        public static final String function_year = "function_year";
    }

    public static final String DB_NAME = "db_qujingdata";

    /**
     * These fields are not final, so reassigning one changes the tag seen by every later read of
     * it.
     */
    public static abstract class LogTag {
        public static String TAG_ERROR = "ERROR";
        public static String TAG_ERROR_JSON = "ERROR_JSON";
        public static String TAG_ERROR_NOFOUND = "ERROR_NOFOUND";
        public static String TAG_URL = "TAG_URL"; //请求域名
        public static String TAG_DATA = "TAG_DATA";
        public static String TAG_PARAMS = "TAG_PARAMS";
    }

    ///////////////////////////////////////////////////////////////////////////
    //  log配置
    ///////////////////////////////////////////////////////////////////////////
    public static final boolean LOG_PRINT = false;

}
