/*
 * Walks the search screens as a signed-in user. The tests cover hot words and query input, a paged
 * result list with load-more and pull-to-refresh, an empty result, picking a site, and the login
 * redirect when no token is set. signIn() runs first in every test and sets the current site to
 * "0". to() builds each screen's intent from key and value pairs.
 */
package cn.milevio.qujingdata;

import android.app.*;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import org.junit.*;
import org.robolectric.shadows.*;

import cn.milevio.qujingdata.ui.activity.*;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.utils.GreenDaoManger;

import static cn.milevio.qujingdata.MenuDataTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Search: SearchActivity, ListSearchActivity and SiteChangeActivity against the server stand-in. */
public class SearchTest extends AppTestBase {
    @Before
    public void signIn() throws Exception {
        HomeTest.signIn();
        AppBase.msid = "0"; // the home page's site
    }

    /**
     * The extras come in key and value pairs. An odd count makes extras[k + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    static Intent to(Class<?> c, String... extras) {
        Intent i = new Intent(app(), c);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return i;
    }

    @Test
    public void searchShowsHotWordsAndStartsTheQuery() throws Exception {
        Activity a = open(to(SearchActivity.class, "siteId", "11"));
        GridView grid = (GridView) a.findViewById(R.id.grid_hotkey);
        // Once a word is shown the grid holds five words. Tapping the first one opens
        // WebviewActivity with a menu named after that word.
        assertTrue(shows(a, "生产总值"));
        assertEquals(5, grid.getCount());
        grid.performItemClick(null, 0, 0);
        Intent word = nextStarted();
        assertEquals(WebviewActivity.class.getName(), word.getComponent().getClassName());
        assertEquals("生产总值", menuOf(word).getName());

        ListAdapter before = grid.getAdapter();
        tap(a, R.id.img_refresh);
        // Comparing the adapter by identity proves that refresh installed a new adapter, not just
        // the same one with five words.
        assertTrue(waitFor(() -> grid.getAdapter() != before && grid.getCount() == 5));

        EditText q = (EditText) a.findViewById(R.id.et_search);
        // A query of blanks only gives the empty-input toast and starts nothing. " 人口 " is trimmed
        // to "人口" and sent with the siteId this screen was given.
        q.setText("  ");
        tap(a, R.id.btn_search);
        assertEquals(a.getString(R.string.msg_input_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        q.setText(" 人口 ");
        tap(a, R.id.btn_search);
        Intent list = nextStarted();
        assertEquals(ListSearchActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("人口", list.getStringExtra("q"));
        assertEquals("11", list.getStringExtra("siteId"));
    }

    @Test
    public void searchListLoadsMoreRefreshesAndOpens() throws Exception {
        Activity a = open(to(ListSearchActivity.class, "q", "主要经济指标", "siteId", "0"));
        assertTrue(waitFor(() -> rows(a) == 20)); // a page; the next one holds the other 5
        assertEquals(a.getString(R.string.app_name), text(a, R.id.tv_toolbar));

        // Scrolling to the end shows the footer, which asks for a click. Tapping it adds the next
        // 5 rows, 25 in all, and hides the footer.
        View more = a.findViewById(R.id.layout_loading_bottom);
        ((RecyclerView) a.findViewById(R.id.list)).scrollBy(0, 100000);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(a.getString(R.string.item_click_more), text(a, R.id.tv_bottom));
        tap(a, R.id.layout_loading_bottom);
        assertTrue(waitFor(() -> rows(a) == 25 && more.getVisibility() == View.GONE));

        // A pull reloads only the first page, so the count falls back from 25 to 20.
        HomeTest.pull(a.getWindow().getDecorView());
        assertTrue(waitFor(() -> rows(a) == 20));
        // The row for this title opens WebviewActivity with a menu whose id is "2571".
        tap(a, "2023年1月主要经济指标");
        Intent row = nextStarted();
        assertEquals(WebviewActivity.class.getName(), row.getComponent().getClassName());
        assertEquals("2571", menuOf(row).getId());

        // Tapping the toolbar title opens the site picker with log "1".
        tap(a, R.id.tv_toolbar);
        Intent site = nextStarted();
        assertEquals(SiteChangeActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("1", site.getStringExtra("log"));
    }

    @Test
    public void searchWithoutResultsShowsFailureViewAndRetries() throws Exception {
        // No siteId is given here. The screen still searches and then shows its failure view.
        Activity a = open(to(ListSearchActivity.class, "q", "没有这样的词"));
        View failure = a.findViewById(R.id.layout_failure);
        assertTrue(waitFor(() -> failure.getVisibility() == View.VISIBLE));
        // Counts the dialogs shown so far, so the wait below can see the new one that the retry
        // brings up.
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertEquals(a.getString(R.string.msg_nodata), HomeTest.dialogText());
        tap(a, R.id.layout_failure);
        assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs));
        assertEquals(View.VISIBLE, failure.getVisibility());
        assertEquals(0, rows(a));
    }

    @Test
    public void siteChangeReturnsTheSiteOrOpensItsHome() throws Exception {
        // With log "1", the picker lists the sites and stores all nine of them in the GreenDao
        // SiteDao. A tap finishes it with that site's areacode and sid as the result.
        Activity pick = open(to(SiteChangeActivity.class, "type", "0", "log", "1"));
        assertTrue(shows(pick, "宣威市"));
        assertEquals(9, GreenDaoManger.getSession(app(), true).getSiteDao().loadAll().size());
        tap(pick, "宣威市");
        assertTrue(waitFor(pick::isFinishing));
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals("530381", result.getStringExtra("areacode"));
        assertEquals("3", result.getStringExtra("sid"));

        // from the stored sites: opens that site's home page
        Activity go = open(to(SiteChangeActivity.class, "type", "0", "log", "2"));
        // With log "2", a tap starts the home screen for that areacode and finishes the picker
        // instead of returning a result.
        tap(go, "陆良县");
        Intent home = nextStarted();
        assertTrue(go.isFinishing());
        assertEquals("530322", home.getStringExtra("areacode"));
        assertTrue(shows(open(home), "陆良县统计"));
    }

    @Test
    public void withoutTokenTheScreensLeadToLogin() throws Exception {
        AppBase.token = null;
        // With no token, each of the four screens shows an alert. Its positive button always leads
        // to LoginActivity.
        for (Intent i : new Intent[]{to(SearchActivity.class), to(ListSearchActivity.class, "q", "人口"),
                to(SiteChangeActivity.class, "log", "1"), to(SiteActivity.class)}) {
            open(i);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
    }
}
