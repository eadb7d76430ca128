/*
 * Drives the page screens and the favourites screens under Robolectric. The checks cover what is
 * loaded, how links are routed, how the star adds and removes a favourite, and how rows are
 * deleted. Favourites live in the AppBase.db table of FavDao rows. clear() empties that table
 * before every test, so each test reads with favs() exactly the rows it wrote through fav() or a
 * screen. The link() requests and the back() key pairs call the web view client and the activities
 * directly, with no real page or device behind them.
 */
package cn.milevio.qujingdata;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.util.List;
import java.util.Map;

import cn.milevio.qujingdata.dao.FavDao;
import cn.milevio.qujingdata.ui.activity.*;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.ui.jsimp.*;
import cn.milevio.qujingdata.utils.SystemUtils;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppTestBase {
    /**
     * A URL prefix to which each test appends a page id. Pages under it count as the menu's own
     * site, while outside.example stands for any other host.
     */
    static final String PAGE = "http://www.stats-portal.example/Home/Page/show?id=";

    @Before
    public void clear() throws Exception {
        // Deletes every stored FavDao, so favs().get(0) and favs().isEmpty() see only what the
        // current test saved.
        AppBase.db.deleteAll(AppBase.db.findAll(FavDao.class));
    }

    private static List<FavDao> favs() throws Exception {
        return AppBase.db.findAll(FavDao.class);
    }

    /**
     * Saves a row with only a title and a URL set. FavListActivity lists and deletes these rows by
     * what they hold.
     */
    private static void fav(String title, String url) throws Exception {
        FavDao f = new FavDao();
        f.setTitle(title);
        f.setUrl(url);
        AppBase.db.save(f);
    }

    /** A link the page follows, as the web view hands it to its client. */
    private static WebResourceRequest link(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            // Not for the main frame and marked as coming from a gesture, like a link the user
            // taps inside a page.
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            // The request carries no headers, so the client under test must route the link by its
            // URL alone.
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * Sends a whole press, first down and then up, so one call is one press whichever event the
     * activity reacts to. The history check below expects one goBack per call.
     */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void webviewLoadsMenuPageAndStarTogglesFavourite() throws Exception {
        // With size index 2 stored, the page opens at a text zoom of 120, as asserted below.
        SystemUtils.setSharedPreferences(app(), "sizeindex", "2");
        MenuEntity menu = new MenuEntity();
        menu.setId("257");
        menu.setSid("11");
        menu.setName("综合指标");
        menu.setType("20021");
        menu.setUrl(PAGE + "257");
        // A menu of type 20021 with this URL ends in WebviewActivity, which open() then runs to
        // its resumed state.
        AppBase.gotoActivity(menu);
        Activity a = open(nextStarted());
        assertTrue(a instanceof WebviewActivity);
        WebView web = a.findViewById(R.id.webview);
        assertEquals(PAGE + "257", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(web).getJavascriptInterface("Android") instanceof JavaScriptManage);
        assertEquals(120, web.getSettings().getTextZoom());
        // The toolbar shows the app_qilin string, not the menu's name.
        assertEquals(a.getString(R.string.app_qilin), ((TextView) a.findViewById(R.id.tv_toolbar)).getText().toString());

        // The first tap saves the current URL as a favourite and switches the icon to its active
        // drawable. The second tap deletes that row again.
        a.findViewById(R.id.layout_img_fav).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_action_fav_active,
                shadowOf(((ImageView) a.findViewById(R.id.layout_img_fav)).getDrawable()).getCreatedFromResId());
        assertEquals(PAGE + "257", favs().get(0).getUrl());
        a.findViewById(R.id.layout_img_fav).performClick();
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(favs().isEmpty());

        // links of the menu's site open here, with the page's bridge; others in the browser
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Both URLs return true from the string overload, which means the client handles each one
        // itself. The same-site page is loaded into this web view, while the outside URL goes to
        // an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, PAGE + "300"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://outside.example/ad"));
        assertEquals(PAGE + "300", shadowOf(web).getLastLoadedUrl());
        Intent out = nextStarted();
        // Joining the action and the data into one string checks both of them in a single
        // assertion.
        assertEquals(Intent.ACTION_VIEW + " http://outside.example/ad", out.getAction() + " " + out.getDataString());
    }

    @Test
    public void favPageOfAMenuFollowsItsLinksAnswersAlertsAndReloads() throws Exception {
        MenuEntity menu = new MenuEntity();
        menu.setName("统计年鉴");
        menu.setUrl(PAGE + "300");
        // Only a name and a URL are set on the menu. That is enough for this screen to load the
        // URL as it starts.
        Activity a = Robolectric.buildActivity(WebviewFavActivity.class,
                new Intent(app(), WebviewFavActivity.class).putExtra("menu", menu)).setup().get();
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertEquals(PAGE + "300", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // In this screen the request overload returns false for a same-site link, so the web view
        // loads it without help. An outside link returns true and starts an intent for it.
        assertFalse(client.shouldOverrideUrlLoading(web, link(PAGE + "400")));
        assertTrue(client.shouldOverrideUrlLoading(web, link("http://outside.example/ad")));
        assertEquals("http://outside.example/ad", nextStarted().getDataString());

        // A result with no receiver: the shadow only records whether it was confirmed or
        // cancelled.
        JsResult alert = new JsResult(null);
        // The alert is handled by cancelling the result and returning true, so no dialog is left
        // open.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, PAGE + "300", "提示", alert));
        assertTrue(shadowOf(alert).wasCancelled());

        View failure = a.findViewById(R.id.layout_failure);
        // A connect error for the page brings up the failure view. A tap on it hides the view
        // again, as the reload starts.
        client.onReceivedError(web, link(PAGE + "300"), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "connect"; }
        });
        assertEquals(View.VISIBLE, failure.getVisibility());
        failure.performClick();
        assertEquals(View.GONE, failure.getVisibility());
    }

    @Test
    public void favListOpensSavedPageWithCurrentSign() throws Exception {
        // The token that should replace the stale sign stored in the favourite below.
        AppBase.token = "fedcba9876543210fedcba9876543210";
        fav("统计年鉴", PAGE + "257&sign=0123456789abcdef0123456789abcdef");
        FavListActivity list = Robolectric.buildActivity(FavListActivity.class).setup().get();
        final ListView lv = (ListView) list.findViewById(R.id.stats_common_list);
        // The list fills in after setup has returned, so the test waits for an adapter before
        // clicking on a row.
        waitFor(() -> lv.getAdapter() != null);
        shadowOf(lv).performItemClick(0);
        Activity a = open(shadowOf(app()).getNextStartedActivity());
        WebView web = (WebView) a.findViewById(R.id.webview);
        // The stored sign=0123… is swapped for the current token, and the rest of the URL stays as
        // it was.
        assertEquals(PAGE + "257&sign=" + AppBase.token, shadowOf(web).getLastLoadedUrl());

        JSImgClick js = (JSImgClick) shadowOf(web).getJavascriptInterface("IMGCLICK");
        // an image no other test loads: a load left running when a test ends never completes (its looper is reset)
        assertTrue(js.intoImagShow("http://www.stats-portal.example/Uploads/banner/yearbook.png", "年鉴封面"));
        Activity img = open(shadowOf(app()).getNextStartedActivity());
        assertTrue(img instanceof ImageTouchActivity);
        assertEquals("年鉴封面", ((TextView) img.findViewById(R.id.tv_desc)).getText().toString());
        final ImageView iv = (ImageView) img.findViewById(R.id.img_touch);
        // A width of 640 is only seen once the downloaded bitmap has replaced whatever the view
        // showed first.
        assertTrue(waitFor(() -> ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 640));

        // The page was opened from a favourite, so the first tap removes that row and the second
        // tap saves it again.
        shadowOf(a).clickMenuItem(R.id.action_fav);
        assertTrue(favs().isEmpty());
        shadowOf(a).clickMenuItem(R.id.action_fav);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, favs().size());

        // With two entries in the history, the first back press calls goBack and the activity
        // stays open. With nothing left to go back to, the second press finishes it.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(PAGE + "300");
        back(a);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void favListDeletesByLongPressAndInEditMode() throws Exception {
        // With an empty list, select-all followed by delete still finds nothing chosen and only
        // shows the toast.
        FavListActivity early = Robolectric.buildActivity(FavListActivity.class).setup().get();
        early.findViewById(R.id.btn_edit).performClick(); // before the first load
        early.findViewById(R.id.stats_common_tv_edit_all).performClick();
        early.findViewById(R.id.stats_common_tv_edit_del).performClick();
        assertEquals("请选择至少一项", ShadowToast.getTextOfLatestToast());

        fav("统计年鉴", PAGE + "300");
        fav("人口普查", PAGE + "400");
        fav("月度数据", PAGE + "500");
        // FavActivity fills lv_fav during setup, so its count can be read with no wait.
        FavActivity fa = Robolectric.buildActivity(FavActivity.class).setup().get();
        assertEquals(3, ((ListView) fa.findViewById(R.id.lv_fav)).getAdapter().getCount());

        FavListActivity a = Robolectric.buildActivity(FavListActivity.class).setup().get();
        final ListView lv = (ListView) a.findViewById(R.id.stats_common_list);
        waitFor(() -> lv.getAdapter() != null);
        // The row saved last comes first in the list.
        assertEquals("月度数据", ((FavDao) lv.getAdapter().getItem(0)).getTitle());
        // A long press asks for confirmation, and the positive button deletes that row. The count
        // then drops from 3 to 2, and the next-newest row moves to the top.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals("人口普查", ((FavDao) lv.getAdapter().getItem(0)).getTitle());

        View bar = a.findViewById(R.id.stats_common_layout_edit);
        a.findViewById(R.id.btn_edit).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // In edit mode with no row ticked, delete refuses and shows a toast. Cancel hides the edit
        // bar.
        a.findViewById(R.id.stats_common_tv_edit_del).performClick();
        assertEquals("请选择至少一项", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.stats_common_tv_edit_cancel).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        a.findViewById(R.id.btn_edit).performClick();
        a.findViewById(R.id.stats_common_tv_edit_all).performClick();
        a.findViewById(R.id.stats_common_tv_edit_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the success toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        final View failure = a.findViewById(R.id.stats_common_layout_failure);
        // Once the last rows are gone, the failure view shows "暂无收藏" in place of the content.
        assertTrue(waitFor(() -> failure.getVisibility() == View.VISIBLE));
        assertEquals("暂无收藏", ((TextView) a.findViewById(R.id.stats_common_failure_tv_info)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.stats_common_layout_content).getVisibility());
        assertTrue(favs().isEmpty());

        // A fresh FavActivity with no rows shows its own failure view.
        fa = Robolectric.buildActivity(FavActivity.class).setup().get();
        assertEquals(View.VISIBLE, fa.findViewById(R.id.layout_failure).getVisibility());
    }
}
