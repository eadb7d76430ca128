/*
 * Hosts the main screen: a toolbar, a navigation drawer and a two-tab FragmentTabHost, where both
 * tabs use DataFragment and differ only by tag, icon and title. onCreate sets the area code, the
 * site ids and the title name before it builds the views, because initToolbar shows name at once.
 * Tapping the title opens SiteActivity with the current tab index, and onActivityResult stores the
 * area code it returns. The back key first closes an open drawer, and otherwise needs a second
 * press within three seconds to finish. The activity registers itself as the listener of the
 * shared LocationTask.
 */
package cn.milevio.qujingdata.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.milevio.qujingdata.AppConfig;
import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.ui.base.ReadyActivity;
import cn.milevio.qujingdata.widget.amap.LocationTask;
import cn.milevio.qujingdata.widget.amap.OnLocationGetListener;
import cn.milevio.qujingdata.widget.greendao.Position;

import com.gc.materialdesign.views.Switch;

public class MainActivity extends ReadyActivity implements OnLocationGetListener {
    /**
     * Request code used both to start SiteActivity and to recognise its answer in
     * onActivityResult.
     */
    private static final int RCODE_SITE = 1;
    @BindView(R.id.tab_main)
    FragmentTabHost tbh;
    @BindView(R.id.drawer)
    DrawerLayout drawer;
    /**
     * initTouch keeps the drawer from taking this switch's drag gestures.
     */
    @BindView(R.id.switch_push) Switch switchPush;

    /**
     * Shared instance from LocationTask.getInstance, built with the application context.
     */
    LocationTask locationTask;

    public String dataSid;
    public String statSid;
    public String name;
    // Area whose index the DataFragment tabs load; siteId is the sid that index answers with.
    public String areacode;
    public String siteId;

    TextView tvMainTitle;

    /**
     * True for three seconds after a first back press; while it is true, the next back press
     * finishes the activity.
     */
    private boolean isExit = false;
    /**
     * Clears isExit when the delayed message from onKeyDown arrives; returning false lets the
     * Handler's own handleMessage run too.
     */
    private Handler hr = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            isExit = false;
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_tab);

        // Must follow setContentView so the bound ids (tab host, drawer, switch) exist in the
        // inflated layout.
        ButterKnife.bind(this);

        // The "areacode" extra wins, then the stored area code, then the main site's code.
        areacode= getIntent().getStringExtra("areacode");
        // Only null falls through here; an empty extra skips the preference and then falls to the
        // default on the next line. Example: no extra and an empty stored code gives
        // MAIN_SITE_CODE.
        if (areacode == null) areacode= AppBase.getSharedPreferences(AppConfig.ShareTag.TAG_AREACODE);
        if (TextUtils.isEmpty(areacode)) areacode= AppConfig.MAIN_SITE_CODE;

        // Starts with site ids "0" and the default site name; onActivityResult replaces areacode
        // after a site is picked.
        dataSid= "0"; statSid= "0"; name= getString(R.string.site_name);

        // Order matters: initToolbar reads name set above, and initTouch and buildTabs use views
        // bound by ButterKnife.
        initToolbar(); initObj(); initTouch(); buildTabs();
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up arrow becomes the drawer toggle; onOptionsItemSelected opens the drawer on
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The built-in title is hidden, so this toolbar TextView carries the site name and acts as
        // the site picker button.
        tvMainTitle= (TextView) toolbar.findViewById(R.id.tv_toolbar);
        tvMainTitle.setText(name);
        tvMainTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab index sent as a string, "0" for the data tab and "1" for the stats tab.
                String type= tbh.getCurrentTab() + "";
                onChangeSite(type);
            }
        });

        // Looks up the same id ButterKnife already bound, so it reassigns the field to that view.
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        ActionBarDrawerToggle abdToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string
                .desc_open, R.string.desc_close);
        // syncState draws the toggle icon for the drawer's current state, and the listener keeps
        // it in step when the drawer moves.
        abdToggle.syncState();
        drawer.addDrawerListener(abdToggle);
    }

    private void initObj(){
        locationTask= LocationTask.getInstance(getApplicationContext());
        locationTask.setLocationGetListener(this);
    }

    private void initTouch(){
        // Returns false so the switch still handles the touch itself; this only tells the drawer
        // whether it may intercept.
        switchPush.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // 当手指按住滚动的时候,通知父控件不要打断
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        drawer.requestDisallowInterceptTouchEvent(true);
                        break;
                    // 当手指松开的时候,通知父控件可以继续操作
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        drawer.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
    }

    private void buildTabs(){
        // Parallel arrays indexed by tab position; all three must have the same length, and each
        // title doubles as its tab tag.
        Class fragments[]= new Class[] {DataFragment.class, DataFragment.class};
        int imgs[]= new int[] {R.drawable.draw_btn_tab_data, R.drawable.draw_btn_tab_stats};
        String[] titles= new String[] {getString(R.string.item_data), getString(R.string.item_stats)};
        tbh.setup(this, getSupportFragmentManager(), R.id.tab_content);
        for (int i= 0; i< fragments.length; i++) {
            // Passes no argument Bundle, so both DataFragment tabs are created the same way.
            tbh.addTab(tbh.newTabSpec(titles[i]).setIndicator(getTabItemView(imgs, titles, i)), fragments[i], null);
            tbh.getTabWidget().setDividerDrawable(null);
        }

        // Recolours every indicator on a tab change: the current one in colorPrimary, the rest in
        // gray.
        tbh.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                for (int i=0; i<tbh.getTabWidget().getChildCount(); i++) {
                    TextView tv= (TextView) tbh.getTabWidget().getChildAt(i).findViewById(R.id.textview);
                    if (tbh.getCurrentTab() == i) {
                        tv.setTextColor(getResources().getColorStateList(R.color.colorPrimary));
                    }else {
                        tv.setTextColor(tbh.getResources().getColorStateList(R.color.gray));
                    }
                }
            }
        });

        // The change listener was attached after the tabs were added, so the initially selected
        // tab is coloured here by hand.
        TextView firstTab= (TextView) tbh.getTabWidget().getChildTabViewAt(tbh.getCurrentTab())
                .findViewById(R.id.textview);
        firstTab.setTextColor(getResources().getColorStateList(R.color.colorPrimary));
    }

    private View getTabItemView(int[] imgs, String[] titles, int index){
        // Inflated without a parent, so the root's layout parameters from XML are not applied.
        View view= LayoutInflater.from(this).inflate(R.layout.item_tab_view, null);

        ImageView imageView= (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(imgs[index]);

        TextView textView= (TextView) view.findViewById(R.id.textview);
        textView.setText(titles[index]);

        return view;
    }

    private void onChangeSite(String type){
        Intent i= new Intent(context, SiteActivity.class);
        i.putExtra("type", type);
        startActivityForResult(i, RCODE_SITE);
    }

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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 在选择站点后,更新标题信息
     * @param requestCode 1
     * @param resultCode RESULT_OK
     * @param data 可获取站点的 areacode
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves areacode unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == RCODE_SITE) {
                // SiteActivity answers with the site's "areacode"; the tabs reload it on resume.
                areacode= data.getStringExtra("areacode");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True for the two items handled here; anything else takes the superclass result.
        boolean handled= true;
        switch (item.getItemId()) {
            case android.R.id.home:
                drawer.openDrawer(GravityCompat.START);
            break;
            case R.id.action_query:
                Intent i= new Intent(context, SearchActivity.class);
                startActivity(i);
            break;
            default:
                handled= super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled= false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }else  {
                    // Example: presses at 0 s and 2 s finish the activity; presses at 0 s and 4 s
                    // show the toast twice, since hr reset isExit at 3 s.
                    if (!isExit) {
                        Toast.makeText(this, getString(R.string.tip_exit), Toast.LENGTH_SHORT).show();
                        isExit= true;
                        hr.sendEmptyMessageDelayed(0, 3000);
                    }else {
                        finish();
                    }
                }
            break;
            default:
                handled= super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onLocationGet(Position entity) {

    }

    @Override
    public void onRegecodeGet(Position entity) {

    }

    @Override
    public void onFailedGet(int code) {

    }
}
