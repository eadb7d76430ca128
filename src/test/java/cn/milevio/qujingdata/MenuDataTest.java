/*
 * Checks how menus lead to screens and how the list, date and tree screens load, page, sort,
 * filter and fail against StatsServer. Helpers build a MenuEntity as the index hands it out and
 * start a screen with it as the menu extra. Others find and tap views by id, text or class, pick
 * pop-up entries, and carry an area picker's result back to its caller. Each test first signs in
 * and clears pending started activities, so getNextStartedActivity and nextStarted see only what
 * the test itself starts. Row counts and texts come from what StatsServer returns for the given
 * menu ids, types and URLs.
 */
package cn.milevio.qujingdata;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import cn.milevio.qujingdata.api.core.ReadyService;
import cn.milevio.qujingdata.api.entity.ItemEntity;
import cn.milevio.qujingdata.ui.activity.*;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.utils.RetrofitUtils;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Menus and data: AppBase.gotoActivity, the list screens and the area and data trees against the server stand-in. */
public class MenuDataTest extends AppTestBase {
    /**
     * Base menu URLs; tests append endpoint names such as getMenuList to form each menu's url.
     */
    static final String DATA = "http://www.stats-data.example/Api/SiteMenu/", SITE = "http://www.datasite.example/Api/SiteMenu/";

    @Before
    public void signIn() throws Exception {
        // Logs in synchronously before each test, so AppBase.token is valid when the screen's
        // first request goes out.
        AppBase.token = RetrofitUtils.getInstance(app(), "http://data-portal.example").create(ReadyService.class)
                .login("admin", "123456", "QJTJ2017").execute().body().getToken();
        // Drops activities started before this test, so each check of the next started activity
        // sees only this test's own.
        shadowOf(app()).clearNextStartedActivities();
    }

    /** A menu as the site index hands it out. */
    static MenuEntity menu(String id, String sid, String type, String url, String year, String month) {
        MenuEntity m = new MenuEntity();
        m.setId(id);
        m.setSid(sid);
        m.setType(type);
        m.setUrl(url);
        m.setYear(year);
        m.setMonth(month);
        return m;
    }

    static Activity start(Class<? extends Activity> c, MenuEntity m) {
        // The menu travels as the serializable extra named menu, which menuOf reads back.
        return Robolectric.buildActivity(c, new Intent(app(), c).putExtra("menu", m)).setup().get();
    }

    static MenuEntity menuOf(Intent i) {
        return (MenuEntity) i.getSerializableExtra("menu");
    }

    /** The first view that shows the text, or is of the class. */
    static View find(View v, Object what) {
        // A Class argument matches views of that class; any other argument matches a TextView
        // whose text equals it. The search is depth first in child order, so the first match wins,
        // and null comes back when nothing matches.
        if (what instanceof Class ? ((Class<?>) what).isInstance(v) : v instanceof TextView && what.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), what);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the view (its id) or the row or tree node that shows the text. */
    static void tap(Activity a, Object what) {
        View v = what instanceof Integer ? a.findViewById((Integer) what) : find(a.getWindow().getDecorView(), what);
        assertNotNull(what.toString(), v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // Idles the looper so whatever the click posted has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry of the year or month pop-up that is shown. */
    static void pick(String name) {
        // The latest popup window is the shown year or month list, and its ListView is found by
        // class.
        ListView lv = (ListView) find(shadowOf(app()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < lv.getCount(); i++) {
            // performItemClick fires the list's item listener for the matching position. The loop
            // does not stop after a match, so every entry with that name is clicked.
            if (((ItemEntity) lv.getItemAtPosition(i)).getName().equals(name)) lv.performItemClick(null, i, i);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shows(Activity a, String text) throws Exception {
        // Polls for up to 15 s, since texts appear only after the network answer.
        return waitFor(() -> texts(a.getWindow().getDecorView()).contains(text));
    }

    static int rows(Activity a) {
        // Expects the list's adapter to be set already; call this only once the screen has loaded.
        return ((RecyclerView) a.findViewById(R.id.list)).getAdapter().getItemCount();
    }

    /** Opens the area picker that the screen starts, taps down the tree to an area and hands its result back. */
    static void pickArea(Activity a, String... path) throws Exception {
        // pw_right is the area switch on these screens; it starts the area picker for a result.
        tap(a, R.id.pw_right);
        Intent request = nextStarted();
        Activity area = open(request);
        for (String name : path) {
            // Every name but the last leads one level deeper, so the picker must still be open
            // before each tap.
            assertFalse(area.isFinishing());
            assertTrue(shows(area, name));
            tap(area, name);
        }
        // Hands the picker's result code and intent to the calling screen, as onActivityResult
        // would; the screen's title must then show the last area picked.
        shadowOf(a).receiveResult(request, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        assertEquals(path[path.length - 1], text(a, R.id.tv_pw_title));
    }

    @Test
    public void gotoActivityOpensTheScreenOfEachType() {
        // Each row names a target activity, followed by the menu types that AppBase.gotoActivity
        // must open it for.
        String[][] cases = {{"ListDateActivity", "10051", "10052", "10054", "1007", "10071"},
                {"DataTreeActivity", "10053", "2001", "10031", "10032"},
                {"ListBaseActivity", "10055", "200101", "1003", "100201", "1002", "1004"},
                {"WebviewActivity", "20021", "20022", "20032"}};
        for (String[] c : cases) {
            for (int i = 1; i < c.length; i++) {
                // gotoActivity is static. The intent it starts is read from the application's
                // shadow.
                AppBase.gotoActivity(menu("7", "0", c[i], DATA, null, null));
                Intent next = shadowOf(app()).getNextStartedActivity();
                // The type is the assertion message, so a failure names the menu type that went to
                // the wrong screen.
                assertEquals(c[i], "cn.milevio.qujingdata.ui.activity." + c[0], next.getComponent().getClassName());
                assertEquals(c[i], menuOf(next).getType());
            }
        }
    }

    @Test
    public void listBasePagesSortsAndRefreshes() throws Exception {
        // Type 1002 with getMenuList loads a paged list, 20 rows on the first page.
        Activity a = start(ListBaseActivity.class, menu("257", "0", "1002", DATA + "getMenuList", null, null));
        assertTrue(shows(a, "2025年1月主要经济指标"));
        assertEquals(20, rows(a));
        assertEquals("曲靖数据", text(a, R.id.tv_toolbar));
        ((RecyclerView) a.findViewById(R.id.list)).scrollBy(0, 100000);
        assertEquals("点击加载更多", text(a, R.id.tv_bottom));
        server.stop(); // the next page fails: offered again
        try {
            tap(a, R.id.layout_loading_bottom);
            String network = a.getString(R.string.msg_error_network);
            // The failed page shows the network error text in a MaterialDialog, read through
            // HomeTest.dialogText.
            assertTrue(waitFor(() -> network.equals(HomeTest.dialogText())));
        } finally {
            server = stubserver.StatsServer.start();
            signIn(); // a new token from the new stand-in
        }
        // After the failure, the footer offers loading again with its progress bar hidden. The
        // next tap appends 5 rows, taking the list from 20 to 25.
        assertEquals("点击加载更多", text(a, R.id.tv_bottom));
        assertEquals(View.GONE, a.findViewById(R.id.pbc_bottom).getVisibility());
        tap(a, R.id.layout_loading_bottom);
        assertTrue(waitFor(() -> rows(a) == 25));

        // Sorting reloads from the first page, giving 20 rows again with a 2023 entry shown.
        tap(a, R.id.img_sort);
        assertTrue(shows(a, "2023年1月主要经济指标"));
        assertEquals(20, rows(a));

        // Calls the refresh listener held in SwipeRefreshLayout's private mListener, as
        // HomeTest.pull does. The list is emptied at once and then refilled with 20 rows.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.swipe_container))).onRefresh();
        assertEquals(0, rows(a));
        assertTrue(waitFor(() -> rows(a) == 20));
    }

    @Test
    public void listBaseYearPickStartsAtTheFirstPage() throws Exception {
        // Type 100201 has a year pop-up on pw_right. A year pick must drop the 25 loaded rows and
        // show the 12 rows of 2024.
        Activity a = start(ListBaseActivity.class, menu("257", "0", "100201", DATA + "getMenuList", null, null));
        assertTrue(waitFor(() -> rows(a) == 20));
        ((RecyclerView) a.findViewById(R.id.list)).scrollBy(0, 100000);
        tap(a, R.id.layout_loading_bottom);
        assertTrue(waitFor(() -> rows(a) == 25));
        tap(a, R.id.pw_right);
        pick("2024年");
        assertTrue(waitFor(() -> rows(a) == 12));
        assertTrue(shows(a, "2024年12月主要经济指标"));
        assertEquals("2024年", text(a, R.id.tv_pw_right));
    }

    @Test
    public void listBaseShowsFailureAndRetries() throws Exception {
        String token = AppBase.token;
        // An unknown token makes the first load fail, showing the failure view, a no-data dialog
        // and no sort button. Restoring the token and tapping the failure view reloads the list.
        AppBase.token = "expired";
        Activity a = start(ListBaseActivity.class, menu("900", "0", "1004", "http://www.stats-portal.example/Api/SiteMenu/getMenuList", null, null));
        View failure = a.findViewById(R.id.layout_failure);
        assertTrue(waitFor(() -> failure.getVisibility() == View.VISIBLE));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("暂无数据"));
        assertEquals(View.GONE, a.findViewById(R.id.img_sort).getVisibility());
        AppBase.token = token;
        failure.performClick();
        assertTrue(shows(a, "全市统计工作会议召开"));
        assertEquals(View.GONE, failure.getVisibility());
    }

    @Test
    public void listBaseAreaSwitchOpensTheAreaList() throws Exception {
        // Type 1007 with getCustomList: its area switch opens an area list, and a tapped area
        // opens another list screen for that area with 1 row.
        Activity a = start(ListBaseActivity.class, menu("700", "0", "1007", SITE + "getCustomList", null, null));
        assertTrue(shows(a, "曲靖历史沿革"));
        tap(a, R.id.pw_right);
        Activity area = open(nextStarted());
        assertTrue(shows(area, "会泽县"));
        tap(area, "麒麟区");
        Activity qilin = open(nextStarted());
        assertTrue(shows(qilin, "麒麟区概况"));
        assertEquals(1, rows(qilin));
        assertEquals("麒麟数据", text(qilin, R.id.tv_toolbar));
    }

    @Test
    public void listDateMonthsAreaAndYearPopup() throws Exception {
        Activity a = start(ListDateActivity.class, menu("400", "0", "10051", DATA + "getThenList", "2020", null));
        // The 12 rows are counted right after setup, without waiting.
        assertEquals(12, rows(a));
        assertEquals("全市", text(a, R.id.tv_pw_title));
        // Picks a town two levels down the area tree, then the year 2019 from the left pop-up. The
        // month then opened carries type 10053, year 2019, month 3, and the town's area id and
        // name.
        pickArea(a, "宣威市", "宛水街道");
        tap(a, R.id.pw_left);
        pick("2019年");
        assertTrue(shows(a, "2019年3月"));
        tap(a, "2019年3月");
        Intent next = nextStarted();
        MenuEntity m = menuOf(next);
        assertEquals(DataTreeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10053 2019 3 5801 宛水街道", m.getType() + " " + m.getYear() + " " + m.getMonth() + " " + m.getAreaid() + " " + m.getName());
    }

    @Test
    public void listDateYearOpensTheYearList() throws Exception {
        Activity a = start(ListDateActivity.class, menu("621", "0", "10052", DATA + "getThenList", null, null));
        // Type 10052 hides the area switch as INVISIBLE, so it still takes its space in the
        // layout.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.pw_right).getVisibility());
        // Tapping a year opens a list of type 200101 for that year, with 2 rows.
        tap(a, "2024年");
        Activity list = open(nextStarted());
        assertEquals("200101", menuOf(list.getIntent()).getType());
        assertTrue(shows(list, "2024年各县市区人口"));
        assertEquals(2, rows(list));
    }

    @Test
    public void listDateMonthOpensTheMonthListWithItsPopups() throws Exception {
        // A tapped month opens a type 10055 list. Its left label shows the year, and its right
        // pop-up picks another month.
        Activity a = start(ListDateActivity.class, menu("500", "0", "10054", SITE + "getCustomList", "2024", null));
        tap(a, "2024年3月");
        Activity list = open(nextStarted());
        assertEquals("10055", menuOf(list.getIntent()).getType());
        assertTrue(shows(list, "2024年3月居民消费价格"));
        assertEquals("2024年", text(list, R.id.tv_pw_left));
        tap(list, R.id.pw_right);
        pick("1月");
        assertTrue(shows(list, "2024年1月工业生产"));
        assertEquals("1月", text(list, R.id.tv_pw_right));
        assertEquals(1, rows(list));
    }

    @Test
    public void dataTreeOpensALeaf() throws Exception {
        Activity a = start(DataTreeActivity.class, menu("300", "0", "10031", DATA + "getMenuData", null, null));
        assertTrue(shows(a, "人口与就业"));
        // Type 10031 hides layout_custom. Tapping a group expands it, and tapping a leaf opens
        // WebviewActivity with the leaf's menu.
        assertEquals(View.GONE, a.findViewById(R.id.layout_custom).getVisibility());
        tap(a, "国民经济核算");
        tap(a, "地区生产总值");
        Intent next = nextStarted();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3011", menuOf(next).getId());
    }

    @Test
    public void dataTreeYearMonthAndArea() throws Exception {
        // Year, month and area id are given up front, and the left label shows the year and month.
        MenuEntity m = menu("400", "0", "10053", DATA + "getThenList", "2020", "3");
        m.setAreaid("49");
        DataTreeActivity a = (DataTreeActivity) start(DataTreeActivity.class, m);
        assertTrue(shows(a, "第七次人口普查"));
        assertEquals("2020年3月", text(a, R.id.tv_pw_left));
        tap(a, "第七次人口普查");
        assertTrue(shows(a, "人口受教育程度"));
        // The child that appears later, after picking 麒麟区, is absent for area 49.
        assertFalse(texts(a.getWindow().getDecorView()).contains("麒麟区常住人口"));

        tap(a, R.id.pw_left);
        // The year-month picker is a dialog fragment tagged year_month. Its year wheel is moved to
        // 2010 through onValueChange, as a scroll would do, and then confirmed.
        TimePickerDialog picker = (TimePickerDialog) a.getSupportFragmentManager().findFragmentByTag("year_month");
        NumberPicker year = (NumberPicker) find(picker.getDialog().getWindow().getDecorView(), NumberPicker.class);
        picker.onValueChange(year, year.getValue(), 2010);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shows(a, "第六次人口普查"));
        assertTrue(text(a, R.id.tv_pw_left).startsWith("2010年"));

        pickArea(a, "麒麟区");
        // Waits until the latest dialog, shown while the new area loads, has closed before tapping
        // the tree.
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        tap(a, "第六次人口普查");
        tap(a, "麒麟区常住人口");
        MenuEntity leaf = menuOf(nextStarted());
        // The leaf carries the picked year 2010 and area id 50, replacing the starting 49.
        assertEquals("4012 2010 50", leaf.getId() + " " + leaf.getYear() + " " + leaf.getAreaid());
    }

    @Test
    public void dataTreeWithoutTokenAsksToSignIn() throws Exception {
        // Without a token, the tree screen asks the user to sign in again in a plain AlertDialog,
        // and its positive button starts LoginActivity.
        AppBase.token = null;
        start(DataTreeActivity.class, menu("300", "0", "10031", DATA + "getMenuData", null, null));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("身份信息已过期，请重新登陆！", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
