/*
 * Exercises the home screens against StatsServer. It covers MainActivity loading its index list,
 * rotating banners, opening menus, the navigation drawer and the double-back exit. It also covers
 * picking a site through SiteActivity and a DataListFragment added on top of MainActivity. Every
 * test signs in again and clears AppBase.msid and greenDAO's static session. Network answers
 * arrive on other threads, so results are awaited with waitFor, or by idling the paused main
 * looper for the fixed times the banner and exit timers need. One test stops the server and holds
 * the HTTP port with a socket that never answers, then checks that screens left mid-request show
 * no dialog later.
 */
package cn.milevio.qujingdata;

import android.app.*;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.*;
import android.support.v4.widget.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import cn.milevio.qujingdata.api.core.ReadyService;
import cn.milevio.qujingdata.ui.activity.*;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.utils.*;

import static cn.milevio.qujingdata.MenuDataTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: MainActivity with its DataFragment tabs and banners, SiteActivity, DataListFragment. */
public class HomeTest extends AppTestBase {
    /**
     * Activity under test, set by openMain or by the test itself; addList puts its fragment into
     * this activity.
     */
    MainActivity main;

    @Before
    public void reset() throws Exception { signIn(); }

    /** Signs in; no current site; drops greenDAO's static session (an earlier test's database). */
    static void signIn() throws Exception {
        // Logs in synchronously so the screens' first requests carry a valid token.
        AppBase.token = RetrofitUtils.getInstance(app(), "http://data-portal.example").create(ReadyService.class)
                .login("admin", "123456", "QJTJ2017").execute().body().getToken();
        AppBase.msid = null;
        // Nulling both static fields makes the next getSession open the database of this test's
        // application, not an earlier one.
        for (String name : new String[]{"master", "session"}) {
            Field f = GreenDaoManger.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Pulls to refresh: what the layout's gesture calls. */
    static void pull(View root) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling onRefresh
        // directly does what a finished pull gesture would, with no touch events.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(root.findViewById(R.id.swipe_container))).onRefresh();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not a MaterialDialog, so a waitFor comparing it
        // with a message keeps polling.
        return d instanceof MaterialDialog ? ((MaterialDialog) d).getContentView().getText().toString() : null;
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by the given time, running delayed tasks that
        // fall due, such as banner turns and the exit timeout.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static int rows(View root) {
        RecyclerView l = (RecyclerView) root.findViewById(R.id.list);
        // A list with no adapter counts as zero rows, so a wait can start before the first load
        // sets one.
        return l.getAdapter() == null ? 0 : l.getAdapter().getItemCount();
    }

    void openMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the index list holds 12 rows, the count the default site's index gives.
        assertTrue(waitFor(() -> rows(main.getWindow().getDecorView()) == 12));
    }

    /** DataListFragment over the tabs of MainActivity, its host. */
    DataListFragment addList() {
        DataListFragment f = new DataListFragment();
        // commitNow adds the fragment synchronously to the content view, so its view exists when
        // this returns.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    @Test
    public void mainShowsIndexBannersMenusDrawerAndExit() throws Exception {
        openMain();
        assertTrue(shows(main, "曲靖市统计") && shows(main, "曲靖统计年鉴：国民经济与社会发展"));
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof ScrollFragment); // the banner pages belong to the tab's fragment
            if (f instanceof DataFragment) assertTrue(f.getChildFragmentManager().getFragments().get(0) instanceof ScrollFragment);
        }
        // Each 3.5 s idle moves the banner pager one page. The second step returning to page 0
        // shows that it wraps after the last page.
        idle(3500);
        assertEquals(1, pager.getCurrentItem());
        idle(3500);
        assertEquals(0, pager.getCurrentItem());

        tap(main, "综合指标");
        Intent menu = nextStarted();
        // The id and class name are compared as one string, so a failure shows both.
        assertEquals("257 " + ListBaseActivity.class.getName(), menuOf(menu).getId() + " " + menu.getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_query);
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the second tab shows the index too, and the first comes back (EventBus registered once)
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(R.id.tab_main);
        tabs.setCurrentTab(1);
        assertTrue(shows(main, "综合指标"));
        tabs.setCurrentTab(0);
        assertTrue(shows(main, "综合指标"));

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
        // android.R.id.home is the toolbar's navigation item, which opens the drawer.
        shadowOf(main).clickMenuItem(android.R.id.home);
        // Robolectric draws no frames: step the drawer's slide as each frame would
        assertTrue(waitFor(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(GravityCompat.START); }));
        // The first back press only closes the open drawer, with no toast; the exit rule applies
        // only to later presses.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(waitFor(() -> { drawer.computeScroll(); return !drawer.isDrawerOpen(GravityCompat.START); }));
        assertEquals(0, ShadowToast.shownToastCount());

        // Exit needs two back presses within the timeout. After 3.1 s the first press has expired,
        // so the third press shows a second toast instead of finishing. The fourth press, right
        // after it, finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(main.getString(R.string.tip_exit), ShadowToast.getTextOfLatestToast());
        idle(3100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void pickedSiteReloadsHome() throws Exception {
        // The controller is kept so the activity can be taken through pause, stop and restart
        // around the result from SiteActivity.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        main = c.get();
        assertTrue(shows(main, "曲靖市统计"));
        // Tapping the site title starts SiteActivity for a result; the same intent is used later
        // to deliver that result.
        tap(main, "曲靖市统计");
        Intent request = nextStarted();

        Activity site = open(request);
        assertTrue(shows(site, "麒麟区"));
        // The sites shown are also stored in the greenDAO session, 9 rows after the first load.
        assertEquals(9, GreenDaoManger.getSession(app(), true).getSiteDao().loadAll().size());
        tap(site, "麒麟区");
        assertTrue(site.isFinishing());

        // The activity is paused and stopped before receiveResult and restarted after it, as the
        // system does around onActivityResult.
        c.pause().stop();
        shadowOf(main).receiveResult(request, shadowOf(site).getResultCode(), shadowOf(site).getResultIntent());
        c.restart().start().resume();
        assertTrue(shows(main, "麒麟区统计"));
        // The picked site's index has 4 rows, where the default site has 12.
        assertTrue(waitFor(() -> rows(main.getWindow().getDecorView()) == 4));

        // the stored sites show at once the next time
        Activity again = Robolectric.buildActivity(SiteActivity.class, request).setup().get();
        // This is read without waitFor, so the stored sites must already be shown during setup.
        assertTrue(texts(again.getWindow().getDecorView()).contains("宣威市"));
    }

    @Test
    public void bannerTapOpensItsTarget() throws Exception {
        openMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Clicks the image of the first banner page, whose target is a DataTreeActivity menu with
        // id 300 and sid 0.
        pager.getChildAt(0).findViewById(R.id.scrollimg).performClick();
        Intent i = nextStarted();
        assertEquals("300 0 " + DataTreeActivity.class.getName(), menuOf(i).getId() + " " + menuOf(i).getSid() + " " + i.getComponent().getClassName());
        assertTrue(shows(open(i), "国民经济核算"));
    }

    @Test
    public void dataListFragmentLoadsAndRefreshes() throws Exception {
        openMain();
        DataListFragment f = addList();
        assertTrue(waitFor(() -> rows(f.getView()) == 12));
        // With no site picked, the host's siteId is "0".
        assertEquals("0", main.siteId);

        ((RecyclerView) f.getView().findViewById(R.id.list)).setAdapter(null);
        pull(f.getView());
        assertTrue(waitFor(() -> rows(f.getView()) == 12));
    }

    @Test
    public void screensLeftWhileLoadingShowNothingAfterwards() throws Exception {
        openMain();
        server.stop();
        ServerSocket unanswered = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
        try {
            ActivityController<?>[] screens = {
                    Robolectric.buildActivity(AreaTreeActivity.class, new Intent().putExtra("menu",
                            menu("700", "0", "1007", "http://www.datasite.example/Api/SiteMenu/getCustomList", null, null))).setup(),
                    Robolectric.buildActivity(SearchActivity.class).setup(),
                    Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("areacode", "530302")).setup()};
            DataListFragment list = addList();
            Thread.sleep(300); // the requests are out
            // All three screens are destroyed and the fragment is removed while their requests
            // still hang. The number of shown dialogs is taken only after that.
            for (ActivityController<?> c : screens) c.pause().stop().destroy();
            main.getSupportFragmentManager().beginTransaction().remove(list).commitNow();
            int dialogs = ShadowDialog.getShownDialogs().size();
            // Closing the socket makes the pending requests fail. Twenty rounds of 50 ms idling
            // and 50 ms sleep let those failures reach the main thread, and the dialog count must
            // not grow.
            unanswered.close(); // now they fail
            for (int i = 0; i < 20; i++) {
                idle(50);
                Thread.sleep(50);
            }
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        } finally {
            unanswered.close();
            // A new server is started because later tests in this class use the static server;
            // each of them signs in again in reset.
            server = stubserver.StatsServer.start();
        }
    }

    @Test
    public void unknownSiteShowsNoDataAndFailureView() throws Exception {
        // An area code the server does not know produces the no-data message in a MaterialDialog.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("areacode", "999999")).setup().get();
        String nodata = main.getString(R.string.msg_nodata);
        assertTrue(waitFor(() -> nodata.equals(dialogText())));

        DataListFragment f = addList();
        // With that unknown site, adding the list fragment starts WelcomeActivity and shows the
        // failure view. Setting areacode and tapping the failure view reloads with 4 rows and
        // hides it.
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        View failure = f.getView().findViewById(R.id.layout_failure);
        assertEquals(View.VISIBLE, failure.getVisibility());
        f.areacode = "530302";
        failure.performClick();
        assertTrue(waitFor(() -> rows(f.getView()) == 4));
        assertEquals(View.GONE, failure.getVisibility());
    }
}
