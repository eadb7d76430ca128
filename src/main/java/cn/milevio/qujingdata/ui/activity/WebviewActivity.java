/*
 * Shows one menu page in a WebView and lets the user toggle it as a favorite. The page comes from
 * a MenuEntity that the launching intent carries under "menu". onCreate binds the views and builds
 * the JS bridge, then runs toolbar setup, WebView setup, text zoom, favorite fields and the
 * favorite icon, in that order. initFavContent must run before initFav and addFav, because both
 * look up favorites by the title it copies from the menu. Links on the menu URL's host load in
 * place with the bridge exposed as "Android", while other hosts go to an external viewer; a failed
 * load swaps the page for a layout that reloads on tap.
 */
package cn.milevio.qujingdata.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.dao.FavDao;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.ui.base.BackActivity;
import cn.milevio.qujingdata.ui.jsimp.JavaScriptManage;
import cn.milevio.qujingdata.utils.GreenDaoManger;
import cn.milevio.qujingdata.utils.SystemUtils;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;
import cn.milevio.qujingdata.widget.greendao.MenuEntityDao;

import com.gc.materialdesign.views.ProgressBarDeterminate;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

public class WebviewActivity extends BackActivity {

    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.layout_back)
    RelativeLayout toBack;
    @BindView(R.id.pbd)
    ProgressBarDeterminate pbd;
    @BindView(R.id.layout_back_home)
    RelativeLayout toHome;
    @BindView(R.id.tv_toolbar)
    TextView mainTitle;
    @BindView(R.id.layout_failure)
    LinearLayout layoutFailure;
    /**
     * Star icon in the toolbar; initFav sets its first state and addFav flips it on each tap.
     */
    @BindView(R.id.layout_img_fav)
    ImageView imgFav;

    /**
     * Favorite fields start as "" and are filled from the menu by initFavContent; title doubles as
     * the lookup key in the favorites table.
     */
    private String title = "";
    private String function_url = "";
    private String webUrl = "";
    private String favUrl = "";
    private String id = "";
    private String sid = "";
    private String pid = "";
    private String type = "";
    private String year = "";
    private String month = "";
    private String areaid = "";
    private String action = "";
    private String token = "";
    /**
     * Read by the toolbar, by initComponent for the first URL, by initFavContent, and by
     * webViewClient on every link to compare hosts.
     */
    private MenuEntity menu;
    private JavaScriptManage js;//jssdk核心类
    private MenuEntityDao dao;//收藏夹

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);
        ViewUtils.inject(this);
        // getExtras() is null when the intent has no extras, so the caller must always put a
        // MenuEntity under "menu"; every later step in onCreate reads it.
        menu = (MenuEntity) getIntent().getExtras().getSerializable("menu");
        // Built before initComponent, which registers this object as the page's "Android"
        // interface.
        js = new JavaScriptManage(this, getApplicationContext());
        //获取收藏表
        dao = GreenDaoManger.getSession(context, true).getMenuEntityDao();
        //初始化
        initToolbar();
        // initComponent starts the load; setFont changes the text zoom right after, before the
        // page has finished.
        initComponent();
        setFont();//设置字体大小
        initFavContent();
        initFav();
    }

    /**
     * 初始化ToolBar
     */
    private void initToolbar() {
        // Only sids "0" to "8" and "11" set a title; any other value keeps the layout's text, and
        // a null sid throws in the string switch.
        showSiteTitle(menu.getSid());
        toHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MainActivity and closes this page, so back from MainActivity does not
                // return here.
                startActivity(new Intent(WebviewActivity.this, MainActivity.class));
                finish();
            }
        });
        toBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFav();
            }
        });
    }

    /**
     * 客户端辅助设置
     */
    private WebViewClient webViewClient = new WebViewClient() {
        // Compares the link's host with the host of the menu URL. A same-host link is loaded in
        // this WebView with the bridge still attached; anything else goes to ACTION_VIEW. A URL
        // with no host, such as tel:, parses to a null host, which differs from a real menu host
        // and so goes outside. Returning true in both branches tells the WebView this method
        // handled the link.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 只有菜单页所在站点的页面留在本页（带js接口），其他站点交给浏览器
            if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(menu.getUrl()).getHost())) {
                view.loadUrl(url);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView web, int errorCode, String description, String failingUrl) {
            Log.i("TAG", "onReceivedError接收失败   " + description);
            pbd.setVisibility(View.GONE);
            webview.setVisibility(View.GONE);
            layoutFailure.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancelling makes every certificate error abort the request instead of proceeding.
            sslErrorHandler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Makes the WebView visible again after a retry, since onReceivedError hid it.
            pbd.setVisibility(View.GONE);
            webview.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
            Log.i("TAG", "onPageFinished--URL === " + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("TAG", "onPageStarted--URL === " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    };

    /**
     * 加载辅助类
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        // Shows JS alert() text in a native dialog. Returning true tells the WebView the alert is
        // handled, and the page's script waits until result.confirm() runs. Making the dialog
        // non-cancelable means only the button, and never the back key, can dismiss it, so confirm
        // is always reached.
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder alert = new AlertDialog.Builder(WebviewActivity.this).setTitle("系统提示")
                    .setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            alert.setCancelable(false);
            alert.show();
            return true;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity at once, without stepping through the WebView's history; super
        // still runs with the same key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 初始化webview组件
     */
    private void initComponent() {
        // Both clients are set before loadUrl so the first navigation already goes through the
        // host check and error handling.
        webview.setWebViewClient(webViewClient);//java和javaScript辅助设置
        webview.setWebChromeClient(webChromeClient);//加载辅助类
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);//滚动条样式
        webview.setHorizontalScrollBarEnabled(false);//横向
        webview.setVerticalScrollBarEnabled(false);//竖向
        webview.getSettings().setUseWideViewPort(false);//不使用宽视口
        webview.getSettings().setLoadWithOverviewMode(false);//不以概览模式加载
        webview.getSettings().setSupportZoom(true);//支持缩放
        webview.getSettings().setBuiltInZoomControls(false);//设置内置的缩放控件
        webview.getSettings().setDisplayZoomControls(false); //隐藏原生的缩放控件
        webview.getSettings().setDefaultTextEncodingName("UTF-8");//文本编码
        // The interface is added and JavaScript enabled before loadUrl, so scripts on the first
        // page can already reach window.Android.
        webview.addJavascriptInterface(js, "Android");//本地js与原生交互
        webview.getSettings().setJavaScriptEnabled(true);//允许JavaScript执行
        String url = menu.getUrl();
        // This is the same URL that initFavContent stores as favUrl, so a saved favorite points at
        // the page first opened, not at later in-place navigation.
        webview.loadUrl(url);
        // The bar stays up until onPageFinished or onReceivedError hides it.
        pbd.setVisibility(View.VISIBLE);
        // Retry path: hides the failure layout, shows the bar, and reloads the current URL.
        layoutFailure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutFailure.setVisibility(View.GONE);
                pbd.setVisibility(View.VISIBLE);
                webview.reload();
            }
        });
    }

    /**
     * 设置字体缩放
     */
    private void setFont() {
        // Maps the "sizeindex" preference to a text zoom percent: "0" gives 80, "1" gives 100, "2"
        // gives 120, and any other value gives 100. A null value leaves the WebView's own default
        // untouched.
        String fontSize = SystemUtils.getSharedPreferences(this, "sizeindex");
        if (fontSize != null) {
            if (fontSize.equals("0")) {
                webview.getSettings().setTextZoom(80);
            } else if (fontSize.equals("1")) {
                webview.getSettings().setTextZoom(100);
            } else if (fontSize.equals("2")) {
                webview.getSettings().setTextZoom(120);
            } else {
                webview.getSettings().setTextZoom(100);
            }
        }
    }

    /**
     * 初始化收藏夹
     */
    private void initFavContent() {
        // Copies every favorite field from the menu; addFav saves exactly these values into a new
        // FavDao row.
        title = menu.getName();
        favUrl = menu.getUrl();
        type = menu.getType();
        sid = menu.getSid();
        pid = menu.getPid();
        year = menu.getYear();
        month = menu.getMonth();
        areaid = menu.getAreaid();
        action = menu.getAction();
        id = menu.getId();
        token = menu.getToken();
    }

    /**
     * 添加收藏
     *
     * @param item
     */
    private void addFav(MenuItem item) {
        try {
            FavDao fd = AppBase.db.findFirst(Selector.from(FavDao.class).where("title", "=", title));
            if (fd == null) {
                //没找到数据,则新增一条收藏数据
                FavDao fd2 = new FavDao();
                fd2.setTitle(title);
                fd2.setUrl(favUrl);
                fd2.setType(type);
                fd2.setSid(sid);
                fd2.setPid(pid);
                fd2.setAreaid(areaid);
                fd2.setMonth(month);
                fd2.setYear(year);
                fd2.setAction(action);
                fd2.setId(Long.parseLong(id));
                fd2.setToken(token);
                AppBase.db.save(fd2);
                String[] split = favUrl.split("&");
                for (String s1 : split) {
                }
                Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
                item.setIcon(getResources().getDrawable(R.drawable.ic_action_fav_active));
            } else {
                //找到数据，则删除该标题的收藏
                AppBase.db.delete(FavDao.class, WhereBuilder.b("title", "=", title));
                item.setIcon(getResources().getDrawable(R.drawable.ic_action_fav));
                Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加收藏
     */
    private void addFav() {
        try {
            FavDao fd = AppBase.db.findFirst(Selector.from(FavDao.class).where("title", "=", title));
            if (fd == null) {
                //没找到数据,则新增一条收藏数据
                FavDao fd2 = new FavDao();
                fd2.setTitle(title);
                fd2.setUrl(favUrl);
                fd2.setType(type);
                fd2.setSid(sid);
                fd2.setPid(pid);
                fd2.setAreaid(areaid);
                fd2.setMonth(month);
                fd2.setYear(year);
                fd2.setAction(action);
                // id must be a decimal long string; an empty or non-numeric id throws
                // NumberFormatException, which the DbException catch does not handle.
                fd2.setId(Long.parseLong(id));
                fd2.setToken(token);
                AppBase.db.save(fd2);
                String[] split = favUrl.split("&");
                for (String s1 : split) {

                }
                Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
                imgFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_fav_active));
            } else {
                //找到数据，则删除该标题的收藏
                AppBase.db.delete(FavDao.class, WhereBuilder.b("title", "=", title));
                imgFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_fav));
                Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();
            }

        } catch (DbException e) {
            // A database error only prints a stack trace, so neither the icon nor the toast
            // changes.
            e.printStackTrace();
        }
    }

    /**
     * 初始化收藏图标
     */
    private MenuEntity initFav() {
        try {
            FavDao fd = AppBase.db.findFirst(Selector.from(FavDao.class).where("title", "=", title));
            if (fd == null) {
                //没找到数据,显示未收藏图标
                AppBase.db.delete(FavDao.class, WhereBuilder.b("title", "=", title));
                imgFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_fav));
            } else {
                imgFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_fav_active));
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 每种新闻的不同名称
     *
     * @param menuSid
     */
    private void showSiteTitle(String menuSid) {
        switch (menuSid) {
            case "0":
                mainTitle.setText(getString(R.string.app_name));
                break;
            case "6":
                mainTitle.setText(getString(R.string.app_luliang));
                break;
            case "11":
                mainTitle.setText(getString(R.string.app_qilin));
                break;
            case "7":
                mainTitle.setText(getString(R.string.app_malong));
                break;
            case "2":
                mainTitle.setText(getString(R.string.app_shizong));
                break;
            case "1":
                mainTitle.setText(getString(R.string.app_luoping));
                break;
            case "5":
                mainTitle.setText(getString(R.string.app_fuyuan));
                break;
            case "8":
                mainTitle.setText(getString(R.string.app_huize));
                break;
            case "4":
                mainTitle.setText(getString(R.string.app_zhanyi));
                break;
            case "3":
                mainTitle.setText(getString(R.string.app_xuanwei));
                break;
            default:
                break;
        }
    }
}
