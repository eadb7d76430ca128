/*
 * Opens a saved favorite in a WebView, either from a MenuEntity under "menu" or from the
 * "function_title" and "function_url" extras. When the extras are used, the stored URL's sign
 * parameter is replaced with the current AppBase.token before loading. The toolbar title is fixed.
 * The favorite toggle is the first options-menu item: its icon is set when the menu is created and
 * flipped by addFav, both keyed on title. Links on the loaded URL's host stay in the WebView and
 * other hosts open externally; back walks the WebView history first, and onDestroy disables
 * JavaScript, clears cache and history, then destroys the view.
 */
package cn.milevio.qujingdata.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import cn.milevio.qujingdata.ui.jsimp.JSImgClick;
import cn.milevio.qujingdata.utils.SystemUtils;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;
import cn.milevio.qujingdata.widget.greendao.MenuEntityDao;

import com.gc.materialdesign.views.ProgressBarDeterminate;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

public class WebviewFavActivity extends BackActivity {

    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.pbd)
    ProgressBarDeterminate pbd;
    /**
     * Not bound by ButterKnife; initToolbar assigns it with findViewById, so it is null until
     * then.
     */
    TextView mainTitle;
    @BindView(R.id.layout_failure)
    LinearLayout layoutFailure;
    /**
     * Also assigned in initToolbar, not by ButterKnife.
     */
    RelativeLayout toHome;

    /**
     * Set from the "function_title" extra or, with a menu, by initFavContent; it is the key for
     * every favorites lookup.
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
    private String fav_token = "";
    private String siteId = "";
    private MenuEntity menu;
    private MenuEntityDao dao;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webviewfav);
        ButterKnife.bind(this);
        ViewUtils.inject(this);
        // Read before the URL rewrite below, which inserts this value as the sign parameter.
        token = AppBase.token;
        menu = (MenuEntity) getIntent().getSerializableExtra("menu");
        if (menu != null) {
            webUrl = menu.getUrl();
        } else {
            // Both extras are required on this path; a null function_url makes split throw.
            title = getIntent().getStringExtra("function_title");
            favUrl = getIntent().getStringExtra("function_url");
            // 用当前的sign参数替换收藏地址中的旧sign参数
            String _token = "sign=" + token;
            StringBuffer sbBuffer = new StringBuffer();
            String[] split = favUrl.split("&");
            for (String s : split) {
                if (s.startsWith("sign=")) {
                    s = _token;
                }
                sbBuffer.append(s + "&");
            }
            String str = String.valueOf(sbBuffer);
            webUrl = str.substring(0, str.length() - 1);
        }
        // initFavContent runs last, but that is fine because the first load uses webUrl or
        // menu.getUrl(). initFav runs later, from onCreateOptionsMenu, after title has been set.
        initToolbar();
        initComponent();
        setFont();//设置字体大小
        initFavContent();
    }

    /**
     * 初始化ToolBar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Makes the toolbar's up arrow send android.R.id.home, which onOptionsItemSelected turns
        // into finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mainTitle = (TextView) toolbar.findViewById(R.id.tv_toolbar);
        mainTitle.setText("我的收藏");
        toHome = (RelativeLayout) findViewById(R.id.layout_back_home);
        siteId = getIntent().getStringExtra("siteId");
        toHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WebviewFavActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    private void initComponent() {
        webview.getSettings().setDefaultTextEncodingName("UTF-8");
        webview.setWebViewClient(webViewClient);
        webview.setWebChromeClient(webChromeClient);

        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);//水平和垂直的滚动条
        webview.setScrollbarFadingEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        // Wide viewport with overview mode fits the page width to the screen; an initial scale of
        // 0 leaves the WebView's default scale.
        webview.getSettings().setUseWideViewPort(true);//　将图片调整到适合webview的大小
        webview.getSettings().setLoadWithOverviewMode(true);//自适应屏幕
        webview.getSettings().setSupportZoom(true);//支持缩放
        webview.getSettings().setBuiltInZoomControls(true);//设置内置的缩放控件
        webview.getSettings().setDisplayZoomControls(false); //隐藏原生的缩放控件
        webview.setInitialScale(0);
        //本地js与原生交互
        webview.addJavascriptInterface(new JSImgClick(this), "IMGCLICK");
        // In both branches the URL equals webUrl, since the menu branch set webUrl from
        // menu.getUrl().
        if (menu == null) {
            webview.loadUrl(webUrl);
        } else {
            webview.loadUrl(menu.getUrl());
        }
        pbd.setVisibility(View.VISIBLE);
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


    @Override
    protected void onDestroy() {
        // Turns JavaScript off and clears the cache (including disk files) and history before
        // destroy(), and all of this runs ahead of super.onDestroy.
        webview.getSettings().setJavaScriptEnabled(false);
        webview.clearCache(true);
        webview.clearHistory();
        webview.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        siteId = getIntent().getStringExtra("siteId");
        // Enables JavaScript on each resume, matching the disable in onDestroy.
        webview.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history and consumes the key while history exists; with no
        // history, super handles it and the activity closes.
        boolean backHelped = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) {
                webview.goBack();// 返回前一个页面
                backHelped = true;
            }
        }
        if (!backHelped) {
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // initFav expects the favorite action to be item 0 of menu_page.
        getMenuInflater().inflate(R.menu.menu_page, menu);
        initFav(menu.getItem(0));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            // Toggles the favorite and updates this same item's icon.
            case R.id.action_fav:
                addFav(item);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    //初始化收藏夹资源
    private void initFavContent() {
        // Without a menu, only title and favUrl are set (in onCreate), and the other fields stay
        // "". favUrl then keeps the old sign, because the rewritten URL went into webUrl only.
        if (this.menu != null) {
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
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {

        // Returning false lets the WebView load a same-host link itself. This overload is called
        // only on API 24 and above; on older versions the default string overload keeps every link
        // inside the WebView.
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            // 收藏页所在站点的链接在本页打开，其他站点交给浏览器
            if (TextUtils.equals(webResourceRequest.getUrl().getHost(), Uri.parse(webUrl).getHost())) {
                return false;
            }
            startActivity(new Intent(Intent.ACTION_VIEW, webResourceRequest.getUrl()));
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pbd.setVisibility(View.GONE);
            webview.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.i("FFF", "onReceivedError接收失败");
            pbd.setVisibility(View.GONE);
            webview.setVisibility(View.GONE);
            layoutFailure.setVisibility(View.VISIBLE);
            super.onReceivedError(view, request, error);
        }
    };

    // 辅助webview的javascript处理,显示加载进度并取消alert弹出框
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                pbd.setVisibility(View.GONE);
            } else {
                if (pbd.getVisibility() == View.GONE) {
                    pbd.setVisibility(View.VISIBLE);
                }
                pbd.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.cancel();
            return true;
        }
    };

    //添加收藏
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
                fd2.setAction(id);
                AppBase.db.save(fd2);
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

    //初始化收藏图标
    private MenuEntity initFav(MenuItem item) {
        try {
            FavDao fd = AppBase.db.findFirst(Selector.from(FavDao.class).where("title", "=", title));
            if (fd == null) {
                //没找到数据,显示未收藏图标
                AppBase.db.delete(FavDao.class, WhereBuilder.b("title", "=", title));
                item.setIcon(getResources().getDrawable(R.drawable.ic_action_fav));
            } else {
                item.setIcon(getResources().getDrawable(R.drawable.ic_action_fav_active));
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
