/*
 * Shows a list screen for one MenuEntity passed in the launching intent under "menu". By menu type
 * it picks either a year-driven ListDateAdapter or a ListYearAdapter, and sets up a year picker
 * and an area picker above the list. onCreate binds views, then runs initToolBar, initComponent
 * and initCustom in that order. Year picks arrive as PopCheckEvent on the main thread and rebind
 * the list. Area picks come back through onActivityResult and replace menuArea. Row taps reach
 * onItemAction or onItemYearAction, which build a new MenuEntity from menu, the year and menuArea
 * and pass it to AppBase.gotoActivity.
 */
package cn.milevio.qujingdata.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import cn.milevio.qujingdata.AppConfig;
import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.api.entity.ItemEntity;
import cn.milevio.qujingdata.ui.adapter.DatePopupAdapter;
import cn.milevio.qujingdata.ui.adapter.ListDateAdapter;
import cn.milevio.qujingdata.ui.adapter.ListYearAdapter;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.ui.base.BackActivity;
import cn.milevio.qujingdata.ui.event.PopCheckEvent;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The listeners and popup adapters use the context field, which comes from the BackActivity
 * superclass chain.
 */
public class ListDateActivity extends BackActivity {

    /**
     * These fields stay null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.swipe_container)     SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.list)                RecyclerView mRecyclerView;

    /**
     * Which slot holds the year picker depends on menu type: the left one for MENU_THEN, the right
     * one for MENU_CUSTOM.
     */
    @BindView(R.id.pw_left)             RelativeLayout pwLeft;
    @BindView(R.id.pw_right)            RelativeLayout pwRight;
    @BindView(R.id.tv_pw_left)          TextView tvPwLeft;
    @BindView(R.id.tv_pw_right)         TextView tvPwRight;
    @BindView(R.id.tv_pw_title)         TextView tvPwTitle;

    @BindView(R.id.layout_custom)       LinearLayout layoutCustom;
    @BindView(R.id.tv_toolbar)          TextView mainTitle;
    @BindView(R.id.layout_back_home)    RelativeLayout toHome;
    @BindView(R.id.layout_back)         RelativeLayout toBack;
    @BindView(R.id.img_search)          ImageView toSearch;

    /**
     * onCreate hides tvBottom and layoutLoading, and no method in this class shows them again.
     */
    @BindView(R.id.layout_loading_bottom)   LinearLayout layoutLoading;
    @BindView(R.id.pbc_bottom)              ProgressBarCircularIndeterminate pbcBottom;
    @BindView(R.id.tv_bottom)               TextView tvBottom;
    @BindView(R.id.layout_failure)          LinearLayout layoutFailure;

    @BindString(R.string.msg_data_loading)  String msgLoading;
    @BindString(R.string.item_click_more)   String itemCm;



    /**
     * This request code is passed to AreaTreeActivity and checked again in onActivityResult.
     */
    private static final int RCODE_AREA = 1;
    private final int REQUST_CODE = 9;
    /**
     * For MENU_THEN and MENU_CUSTOM this starts as AppBase.getMenuYear(menu), and each YEAR event
     * replaces it before buildList passes it to ListDateAdapter.bindData.
     */
    private String year;
    /**
     * This class never assigns month, so onItemYearAction passes along its default null.
     */
    private String month;
    private String areaid;
    private boolean isloading = true;

    /**
     * Each menu type creates at most one of these adapters and leaves the other null, so refresh
     * and buildList check both.
     */
    private ListDateAdapter adDate;
    private ListYearAdapter adYear;
    private List<MenuEntity> list = new ArrayList<>();

    private MenuEntity menu;
    /**
     * This holds the area used for MENU_TO_DATA targets: a default from initCustom until
     * AreaTreeActivity returns another.
     */
    private MenuEntity menuArea;

    /**
     * Only the MENU_THEN and MENU_CUSTOM branches create this.
     */
    private DatePopupAdapter yearpa;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_date);
        EventBus.getDefault().register(this);
        // Binding must come before the init calls, because each of them touches bound views.
        ButterKnife.bind(this);

        // The intent must carry extras holding a Serializable MenuEntity under "menu", or
        // getExtras() returns null and this line throws.
        menu = (MenuEntity) getIntent().getExtras().getSerializable("menu");
        initToolBar();
        initComponent();
        initCustom();

        tvBottom.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.GONE);
    }

    /**
     * 按菜单类型配置列表、年份选择和地区选择
     */
    private void initCustom() {

        // MENU_THEN uses a year list, puts the year picker on the left, and offers the area picker
        // only when sid is "0".
        if(AppConfig.MENU_THEN.equals(menu.getType())) {
            year = String.valueOf(AppBase.getMenuYear(menu));
            adDate = new ListDateAdapter(this,year);//年份查询
            mRecyclerView.setAdapter(adDate);
            showSiteTitle(menu.getSid());

            // For other sites the right slot is hidden, though its click listener is still
            // attached below.
            if (!menu.getSid().equals("0")) {
                pwRight.setVisibility(View.GONE);
            } else {
                tvPwTitle.setText(getString(R.string.site_city));
            }

            yearpa = new DatePopupAdapter(context, DatePopupAdapter.PopupType.YEAR);
            yearpa.with(pwLeft, tvPwLeft);

            // The default area is type MENU_PRODATA, id THEN_AREAID_START and name site_city.
            // onItemAction copies its name and id until an area is picked.
            menuArea = new MenuEntity();
            menuArea.setSid(menu.getSid());
            menuArea.setType(AppConfig.MENU_PRODATA);
            menuArea.setId(AppConfig.THEN_AREAID_START);
            menuArea.setName(getString(R.string.site_city));

            tvPwRight.setText(getString(R.string.item_area_st));

            // The area screen gets the original menu, and its result comes back under RCODE_AREA.
            pwRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ListDateActivity.this.context, AreaTreeActivity.class);
                    Bundle be = new Bundle();
                    be.putSerializable("menu", menu);
                    i.putExtras(be);
                    startActivityForResult(i, RCODE_AREA);
                }
            });

        } else if (AppConfig.MENU_CUSTOM.equals(menu.getType())) {

            // MENU_CUSTOM hides the left slot and moves the year picker to the right slot. It
            // builds no menuArea and no area listener.
            year = String.valueOf(AppBase.getMenuYear(menu));
            adDate = new ListDateAdapter(ListDateActivity.this,year);
            mRecyclerView.setAdapter(adDate);
            showSiteTitle(menu.getSid());

            pwLeft.setVisibility(View.INVISIBLE);

            yearpa = new DatePopupAdapter(context, DatePopupAdapter.PopupType.YEAR);
            yearpa.with(pwRight, tvPwRight);

            tvPwRight.setText(getString(R.string.item_year_st));

        } else if(AppConfig.MENU_OVER.equals(menu.getType())) {

            // For sid "0" with id "621" the adapter is built with the menu id. Every other
            // MENU_OVER menu uses the plain constructor.
            if (menu.getSid().equals("0")&& AppConfig.MENU_OVER.equals(menu.getType())
                            &&menu.getId().equals("621")){
                adYear = new ListYearAdapter(ListDateActivity.this,menu.getId());
            }else{
                adYear = new ListYearAdapter(ListDateActivity.this);
            }
            mRecyclerView.setAdapter(adYear);
            showSiteTitle(menu.getSid());

            if (menu.getSid().equals("0")) {
                tvPwTitle.setText(getString(R.string.site_city));
            }

            // This branch has no year picker, so yearpa stays null here.
            pwLeft.setVisibility(View.INVISIBLE);
            menuArea = new MenuEntity();
            menuArea.setSid(menu.getSid());
            menuArea.setType(AppConfig.MENU_PRODATA);
            menuArea.setId(AppConfig.THEN_AREAID_START);
            menuArea.setName(getString(R.string.site_city));

            // Inside this branch the type test is false, so only sid "0" gets the area picker, and
            // other sites hide pwRight.
            if (menu.getSid().equals("0") ||
                    !AppConfig.MENU_OVER.equals(menu.getType())) {
                tvPwRight.setText(getString(R.string.item_area_st));

                pwRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(ListDateActivity.this.context, AreaTreeActivity.class);
                        Bundle be = new Bundle();
                        be.putSerializable("menu", menu);
                        i.putExtras(be);
                        startActivityForResult(i, RCODE_AREA);
                    }
                });
            }else { pwRight.setVisibility(View.INVISIBLE);}


            // This sid "0", id "621" case hides the area picker that the block above just wired
            // up.
            if (menu.getSid().equals("0")&& AppConfig.MENU_OVER.equals(menu.getType())
                            &&menu.getId().equals("621")){
                pwRight.setVisibility(View.INVISIBLE);
            }
        }else if (AppConfig.MENU_CITYINTRO_LIST.equals(menu.getType())
                || AppConfig.MENU_CITYINTRO.equals(menu.getType())) {

            // This branch does not assign year itself, so the adapter receives whatever the field
            // holds.
            adDate = new ListDateAdapter(ListDateActivity.this,year);//年份查询
            mRecyclerView.setAdapter(adDate);

            showSiteTitle(menu.getSid());
            tvPwTitle.setText(getString(R.string.site_city));

            pwLeft.setVisibility(View.INVISIBLE);
            menuArea = new MenuEntity();
            menuArea.setSid(menu.getSid());
            // Unlike the other branches, the default area here takes the city-intro list type.
            menuArea.setType(AppConfig.MENU_CITYINTRO_LIST);
            menuArea.setId(AppConfig.THEN_AREAID_START);
            menuArea.setName(getString(R.string.site_city));

            tvPwRight.setText(getString(R.string.item_area_st));

            pwRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ListDateActivity.this.context, AreaTreeActivity.class);
                    Bundle be = new Bundle();
                    be.putSerializable("menu", menu);
                    i.putExtras(be);
                    startActivityForResult(i, RCODE_AREA);
                }
            });
        }
    }



    private void initToolBar() {
        // The toolbar text view is looked up again by id, which is the same view ButterKnife
        // bound. initToolBar needs menu, so it runs after menu is read.
        mainTitle = (TextView) findViewById(R.id.tv_toolbar);
        showSiteTitle(menu.getSid());
        toHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home opens MainActivity and finishes this screen.
                Intent intent = new Intent(ListDateActivity.this,MainActivity.class);
                startActivity(intent);//进入主页面
                finish();
            }
        });
        toBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListDateActivity.this,SearchActivity.class);
                // Search is scoped to the current site id under "siteId".
                intent.putExtra("siteId",menu.getSid());
                startActivity(intent);
            }
        });
    }


    private void initComponent() {
        // The layout manager is set here, before initCustom attaches an adapter.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // A pull clears whichever adapter exists and then rebuilds through buildList.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                if (adDate != null) {
                    adDate.clear();
                }
                if (adYear != null) {
                    adYear.clear();
                }
                mRecyclerView.refreshDrawableState();
                isloading = true;
                buildList();
            }
        });
    }

    /**
     * This rebinds whichever adapter exists and stops the refresh spinner right after the bindData
     * calls return.
     */
    private void buildList() {

        if (adDate != null) {
            adDate.bindData(year);
        }
        if (adYear != null) {
            adYear.bindData();

        }
        mRecyclerView.refreshDrawableState();
        mSwipeRefreshLayout.setRefreshing(false);
    }


    /**
     * The type decides the target. MENU_CITYINTRO_LIST or MENU_THEN opens MENU_TO_DATA with
     * menuArea's name and id. Any other type, including MENU_CITYINTRO and MENU_OVER, opens
     * MENU_CUSTOM_DATA without area fields.
     */
    public void onItemAction(String year, String month) {
        MenuEntity myMenu = new MenuEntity();
        myMenu.setUrl(menu.getUrl());
        myMenu.setId(menu.getId());
        myMenu.setSid(menu.getSid());
        myMenu.setYear(year);
        myMenu.setMonth(month);

        // Both types that reach the else path build menuArea in initCustom, so menuArea is set
        // when it is read there.
        if(!AppConfig.MENU_CITYINTRO_LIST.equals(menu.getType())
                &&!AppConfig.MENU_THEN.equals(menu.getType())) {
            myMenu.setType(AppConfig.MENU_CUSTOM_DATA);
        } else {
            myMenu.setType(AppConfig.MENU_TO_DATA);
            myMenu.setName(menuArea.getName());
            myMenu.setAreaid(menuArea.getId());

        }
        AppBase.gotoActivity(myMenu);

    }

    /**
     * The year comes from the tapped item's id. MENU_THEN and MENU_OVER get area fields, and id
     * "621" selects MENU_SIX_INDUSTRY instead of MENU_TO_DATA.
     */
    public void onItemYearAction(ItemEntity item) {
        MenuEntity myMenu = new MenuEntity();
        myMenu.setUrl(menu.getUrl());
        myMenu.setId(menu.getId());
        myMenu.setSid(menu.getSid());
        myMenu.setYear(item.getId());
        myMenu.setMonth(month);

        if(!AppConfig.MENU_THEN.equals(menu.getType())
                &&!AppConfig.MENU_OVER.equals(menu.getType())) {
            myMenu.setType(AppConfig.MENU_CUSTOM_DATA);
            // The name is the text after the first 年 in menu's name, up to any second 年.
            myMenu.setName(menu.getName().split("年")[1]);
        } else {
            if (menu.getId().equals("621")){
                myMenu.setType(AppConfig.MENU_SIX_INDUSTRY);
            }else{
                myMenu.setType(AppConfig.MENU_TO_DATA);
            }
            myMenu.setName(menuArea.getName());
            myMenu.setAreaid(menuArea.getId());
        }
        AppBase.gotoActivity(myMenu);

    }

    /** EventBus接收
     * @param event 下拉列表选择
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PopCheckEvent event) {
        // Only YEAR is handled. year is set before buildList so the adapter binds the new year,
        // and then the picker label shows the chosen item's name.
        ItemEntity item = event.getItem();
        switch (event.getType()) {
            case YEAR:
                year = item.getId();
                buildList();
                // yearpa exists only for MENU_THEN and MENU_CUSTOM, the types with a year picker.
                yearpa.bindTv.setText(item.getName());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the register call in onCreate, so EventBus stops holding this activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * This maps a site id string to the toolbar title. Ids not listed, such as "9", leave the
     * current title unchanged, so repeat calls with the same sid are harmless.
     */
    private void showSiteTitle(String menuSid) {
        switch (menuSid) {
            case "0":
                mainTitle.setText(getString(R.string.app_name));
                break;
            case "1":
                mainTitle.setText(getString(R.string.app_luoping));
                break;
            case "2":
                mainTitle.setText(getString(R.string.app_shizong));
                break;
            case "3":
                mainTitle.setText(getString(R.string.app_xuanwei));
                break;
            case "4":
                mainTitle.setText(getString(R.string.app_zhanyi));
                break;
            case "5":
                mainTitle.setText(getString(R.string.app_fuyuan));
                break;
            case "6":
                mainTitle.setText(getString(R.string.app_luliang));
                break;
            case "7":
                mainTitle.setText(getString(R.string.app_malong));
                break;
            case "8":
                mainTitle.setText(getString(R.string.app_huize));
                break;
            case "11":
                mainTitle.setText(getString(R.string.app_qilin));
                break;
            default:
                break;
        }
    }


    /**
     * 区分切换区域
     * @param requestCode 请求码
     * @param resultCode 返回结果
     * @param data 中转数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful area pick is handled. It changes just the label and menuArea, which
        // the next row tap uses, and does not reload the list.
        if (resultCode == RESULT_OK && requestCode == RCODE_AREA) {
            menuArea = (MenuEntity) data.getExtras().getSerializable("menu");
            tvPwTitle.setText(menuArea.getName());
        }
    }

    /**
     * onPause and onResume only call through to the superclass.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
