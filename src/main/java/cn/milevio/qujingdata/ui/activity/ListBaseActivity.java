/*
 * Shows a paged list of entries for the menu passed in the "menu" intent extra, fetched from a
 * remote site service, and lets the user pull to refresh, load further pages, flip sort order and,
 * for some menu types, pick a year, month or area. onCreate reads siteId and catId from the menu,
 * wires the toolbar, the list and the filter bar, then calls initData, which clears the rows,
 * resets paging and calls getList. getList chooses a service method by menu type and enqueues it
 * on the shared callback, which appends rows through buildList. The fields pageindex, hasall and
 * isloading are shared by the scroll listener, the footer click and the callback to decide when
 * "load more" is offered. Year and month picks arrive as PopCheckEvent over EventBus, which is
 * registered in onCreate and unregistered in onDestroy, where the pending call is also cancelled.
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
import cn.milevio.qujingdata.api.core.DataSiteService;
import cn.milevio.qujingdata.api.entity.ItemEntity;
import cn.milevio.qujingdata.api.entity.RESTEntity;
import cn.milevio.qujingdata.ui.adapter.DatePopupAdapter;
import cn.milevio.qujingdata.ui.adapter.ListBaseAdapter;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.ui.base.BackActivity;
import cn.milevio.qujingdata.ui.event.PopCheckEvent;
import cn.milevio.qujingdata.utils.LogUtils;
import cn.milevio.qujingdata.utils.MaterialDialogUtils;
import cn.milevio.qujingdata.utils.RetrofitUtils;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ListBaseActivity extends BackActivity {

    @BindView(R.id.layout_custom)
    LinearLayout layoutCustom;
    @BindView(R.id.pw_left)
    RelativeLayout pwLeft;
    @BindView(R.id.pw_right)
    RelativeLayout pwRight;
    @BindView(R.id.tv_pw_left)
    TextView tvPwLeft;
    @BindView(R.id.tv_pw_right)
    TextView tvPwRight;
    @BindView(R.id.tv_pw_title)
    TextView tvPwTitle;

    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.list)
    RecyclerView mRecyclerView;
    @BindView(R.id.layout_loading_bottom)
    LinearLayout layoutLoading;
    @BindView(R.id.pbc_bottom)
    ProgressBarCircularIndeterminate pbcBottom;
    @BindView(R.id.tv_bottom)
    TextView tvBottom;
    @BindView(R.id.layout_failure)
    LinearLayout layoutFailure;

    @BindView(R.id.tv_toolbar)
    TextView mainTitle;
    @BindView(R.id.layout_back_home)
    RelativeLayout toHome;
    @BindView(R.id.layout_back)
    RelativeLayout toBack;
    @BindView(R.id.img_search)
    ImageView toSearch;
    @BindView(R.id.img_sort)
    ImageView toSort;

    @BindString(R.string.msg_data_loading)
    String msgLoading;
    @BindString(R.string.item_click_more)
    String itemCm;

    private ListBaseAdapter adapter;
    private String catId;
    private String year;
    private String month;
    private String areaid;
    private DatePopupAdapter monthpa;
    private DatePopupAdapter yearpa;

    private List<MenuEntity> list = new ArrayList<MenuEntity>();

    /**
     * Page number sent with most requests, starting at 1; initData, pull-to-refresh and date picks
     * reset it, the footer click raises it and a failed load with rows on screen lowers it again.
     */
    private int pageindex = 1;
    /**
     * Set by buildList once a page comes back shorter than PAGE_SIZE; while true the scroll
     * listener keeps the "load more" footer hidden.
     */
    private boolean hasall = false;
    /**
     * True from the start of a fetch until the callback, or the no-token branch of getList, clears
     * it; starting true keeps the footer hidden before the first response.
     */
    private boolean isloading = true;
    private MenuEntity menu;
    private MenuEntity menuArea;
    /**
     * Sent only by the default branch of getList; stays "" unless initSort switches it to "desc"
     * for the sortable categories.
     */
    private String sort = "";

    /**
     * A result for this request code carries "sid" and "catId" extras that switch the site and
     * category and reload page 1.
     */
    private final int REQUST_CODE = 9;
    /**
     * Request code used when the area button opens AreaTreeActivity; its result only relabels
     * tvPwTitle.
     */
    private static final int RCODE_AREA = 1;
    private static final int ListBaseActivity_REQUST_CODE = 2;
    private String siteId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set and bound before the init methods run, because each of them
        // touches bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_base);

        // Registration comes before any picker is set up, so PopCheckEvent posts reach
        // onMessageEvent.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);

        // initComponent and initCustom call menu methods without a null check, so the "menu" extra
        // is required in practice.
        menu = (MenuEntity) getIntent().getExtras().getSerializable("menu");
        if (menu != null) {
            siteId = menu.getSid();
            catId = menu.getId();
        }

        initToolBar();
        initComponent();
        initCustom();
        // list was just created and is empty here, so the first page is fetched on every creation.
        if (list.size() == 0) {
            initData();
        }
        // Must follow initComponent, because it reads the LinearLayoutManager installed there.
        scrollbottom();
    }

    /**
     * Wires the toolbar: the title comes from siteId, home opens MainActivity and finishes this
     * screen, back only finishes, and search opens SearchActivity with the current siteId.
     */
    private void initToolBar() {
        mainTitle = (TextView) findViewById(R.id.tv_toolbar);
        showSiteTitle(siteId);
        // Relies on catId having been taken from the menu in onCreate; with a null catId the sort
        // button stays hidden.
        initSort();
        toHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListBaseActivity.this, MainActivity.class);
                startActivity(intent);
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
                Intent intent = new Intent(ListBaseActivity.this, SearchActivity.class);
                intent.putExtra("siteId", siteId);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the sort button only for categories equal to the two sort constants or matched by
     * AppBase.useLoop against their child lists, and starts those lists in "desc" order.
     */
    private void initSort() {
        if (catId != null && sort != null) {
            if (catId.equals(AppConfig.GENERAL_NORM_SORT) || catId.equals(AppConfig.SPECIAL_NORM_SORT)
                    || AppBase.useLoop(AppConfig.GENERAL_NORM_SORT_INCHILD, catId)
                    || AppBase.useLoop(AppConfig.SPECIAL_NORM_SORT_INCHILD, catId)) {
                sort = "desc";
                toSort.setVisibility(View.VISIBLE);
                toSort.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap flips the order ("asc" becomes "desc", anything else becomes
                        // "asc") and reloads from page 1 through initData.
                        if (sort.equals("asc")) {
                            sort = "desc";
                            toSort.setImageDrawable(getResources().getDrawable(R.drawable.asc));
                            initData();
                        } else {
                            sort = "asc";
                            toSort.setImageDrawable(getResources().getDrawable(R.drawable.desc));
                            initData();
                        }
                    }
                });
            }
        }
    }

    private void initComponent() {
        // The adapter is given the same list object whose size the callbacks later check to decide
        // between the failure view and the footer.
        adapter = new ListBaseAdapter(menu.getType(), list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);

        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // Swipe refresh repeats initData's resets but skips setRefreshing(true), since the swipe
        // gesture already shows the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.clear();
                mRecyclerView.refreshDrawableState();
                hasall = false;
                isloading = true;
                pageindex = 1;
                layoutLoading.setVisibility(View.GONE);
                layoutFailure.setVisibility(View.GONE);
                getList();
            }
        });
        layoutFailure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        // Footer tap fetches the next page: after a full page 1, pageindex becomes 2, and if that
        // request fails while rows are shown, onFailure sets it back to 1 so the next tap asks for
        // page 2 again.
        layoutLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pbcBottom.setVisibility(View.VISIBLE);
                tvBottom.setText(msgLoading);
                isloading = true;
                pageindex += 1;
                layoutLoading.setVisibility(View.VISIBLE);
                layoutFailure.setVisibility(View.GONE);
                getList();
            }
        });
    }

    /**
     * Seeds year, month and areaid from the menu, then sets up the filter bar for four menu types;
     * any other type leaves the bar as the layout defines it.
     */
    private void initCustom() {
        year = menu.getYear();
        month = menu.getMonth();
        areaid = menu.getAreaid();
        // Custom-data menus get both pickers, and their labels start from the menu's year and
        // month.
        if (AppConfig.MENU_CUSTOM_DATA.equals(menu.getType())) {
            layoutCustom.setVisibility(View.VISIBLE);
            showSiteTitle(siteId);
            tvPwLeft.setText(year + "年");
            yearpa = new DatePopupAdapter(context, DatePopupAdapter.PopupType.YEAR);
            yearpa.with(pwLeft, tvPwLeft);

            tvPwRight.setText(month + "月");
            monthpa = new DatePopupAdapter(context, DatePopupAdapter.PopupType.MONTH);
            monthpa.with(pwRight, tvPwRight);
        } else if (AppConfig.MENU_CITYINTRO_LIST.equals(menu.getType()) || AppConfig.MENU_CITYINTRO.equals(menu.getType())) {
            layoutCustom.setVisibility(View.VISIBLE);
            pwLeft.setVisibility(View.GONE);
            tvPwRight.setText("切换地区");

            pwRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, AreaTreeActivity.class);
                    Bundle be = new Bundle();
                    be.putSerializable("menu", menu);
                    i.putExtras(be);
                    startActivityForResult(i, RCODE_AREA);
                }
            });
        } else if (AppConfig.MENU_DEPLOY.equals(menu.getType())) {
            layoutCustom.setVisibility(View.VISIBLE);
            pwLeft.setVisibility(View.GONE);
            tvPwRight.setText("切换年份");
            yearpa = new DatePopupAdapter(context, DatePopupAdapter.PopupType.YEAR);
            yearpa.with(pwRight, tvPwRight);
        } else if (AppConfig.MENU_DIVIDE_YM.equals(menu.getType())) {
            layoutCustom.setVisibility(View.VISIBLE);
            pwLeft.setVisibility(View.GONE);
            tvPwRight.setText("切换年份");
            yearpa = new DatePopupAdapter(context, DatePopupAdapter.PopupType.YEAR);
            yearpa.with(pwRight, tvPwRight);
        }
    }

    /**
     * Shows the "load more" footer when a downward scroll reaches the last row of a list holding
     * at least one full page, nothing more is known to exist and no fetch is running.
     */
    private void scrollbottom() {
        final LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Turns the last visible index into a count: for a full first page of PAGE_SIZE
                // rows, seeing the last row gives items equal to total.
                int items = mLinearLayoutManager.findLastVisibleItemPosition() + 1;
                int total = mLinearLayoutManager.getItemCount();
                // Child and leader menus never offer paging, so their footer is always hidden.
                if (AppConfig.MENU_CHILD.equals(menu.getType())
                        || AppConfig.MENU_LEADER.equals(menu.getType())) {
                    layoutLoading.setVisibility(View.GONE);
                } else if (!hasall && !isloading && total >= AppConfig.PAGE_SIZE && items >= total && dy > 0) {
                    // reached the end of a full page: offer "load more"
                    layoutLoading.setVisibility(View.VISIBLE);
                    tvBottom.setText(itemCm);
                    pbcBottom.setVisibility(View.GONE);
                } else {
                    layoutLoading.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Full reset before fetching page 1: rows cleared, paging flags reset, footer and failure view
     * hidden, spinner shown.
     */
    private void initData() {
        adapter.clear();
        hasall = false;
        isloading = true;
        pageindex = 1;
        layoutLoading.setVisibility(View.GONE);
        layoutFailure.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(true);
        getList();
    }

    /**
     * Sends one request for the current page, with the endpoint and the signed values chosen by
     * menu type; each branch stores the call in the call field so onDestroy can cancel it.
     */
    private void getList() {
        // Without a token no request is sent, so the callback never runs; the spinner and the
        // loading flag are cleared here instead.
        if (AppBase.token != null) {
            Retrofit retrofit = RetrofitUtils.getInstance(context, menu.getUrl());
            DataSiteService service = retrofit.create(DataSiteService.class);

            // Custom-data and six-industry requests sign over year and month and send neither
            // pageindex nor sort.
            if (AppConfig.MENU_CUSTOM_DATA.equals(menu.getType())) {
                String sign = AppBase.getApiSign(siteId, catId, year, month);
                call = service.getCustomList(menu.getUrl(),
                        sign, siteId, catId, year, month);
                call.enqueue(callback);
            } else if (AppConfig.MENU_SIX_INDUSTRY.equals(menu.getType())) {
                String sign = AppBase.getApiSign(siteId, catId, year, month);
                call = service.getThenList(menu.getUrl(),
                        sign, siteId, year, month, catId, areaid);
                call.enqueue(callback);
            } else if (AppConfig.MENU_CITYINTRO_LIST.equals(menu.getType())) {
                String sign = AppBase.getApiSign(siteId, catId, menu.getType(), String.valueOf(pageindex));
                call = service.getCityInfo(sign, siteId, catId);
                call.enqueue(callback);
            } else if (AppConfig.MENU_CITYINTRO.equals(menu.getType())) {
                String sign = AppBase.getApiSign(siteId, catId, menu.getType(), String.valueOf(pageindex));
                call = service.getSiteInfo(sign, siteId, catId);
                call.enqueue(callback);
            } else {
                String sign = AppBase.getApiSign(siteId, catId, menu.getType(), String.valueOf(pageindex));
                call = service.getMenuList(menu.getUrl(),
                        sign, siteId, catId, menu.getType(), String.valueOf(pageindex), year, month, sort);
                call.enqueue(callback);
            }
        } else {
            isloading = false;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    // 页面关闭时取消未完成的请求
    private Call<RESTEntity<MenuEntity>> call;

    /**
     * One callback instance serves every request in this screen, so each response updates the same
     * list, flags and views.
     */
    private retrofit2.Callback<RESTEntity<MenuEntity>> callback =
            new retrofit2.Callback<RESTEntity<MenuEntity>>() {
                @Override
                public void onResponse(Call<RESTEntity<MenuEntity>> call,
                                       Response<RESTEntity<MenuEntity>> response) {
                    try {
                        // Flags and spinner are reset first so they are cleared even if the body
                        // handling below throws.
                        isloading = false;
                        layoutLoading.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setRefreshing(false);
                        RESTEntity<MenuEntity> rest = response.body();
                        // The "no data" dialog appears only when nothing is shown yet. Otherwise
                        // an OK body is appended and a missing or failed one leaves the rows as
                        // they are.
                        if (list.size() == 0 && (rest == null || !rest.isOk())) {
                            MaterialDialogUtils.getMessageDialog(context,
                                    getString(R.string.msg_nodata)).show();
                        } else if (rest != null && rest.isOk()) {
                            buildList(rest.getDatas());
                            layoutFailure.setVisibility(View.GONE);
                        }
                        // Checked after handling, so a successful response that adds no rows still
                        // ends on the failure view.
                        if (list.size() <= 0) {
                            layoutFailure.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        layoutFailure.setVisibility(View.VISIBLE);
                        LogUtils.e(AppConfig.LogTag.TAG_ERROR_JSON, e.toString());
                    }
                }

                @Override
                public void onFailure(Call<RESTEntity<MenuEntity>> call, Throwable throwable) {
                    // Calls cancelled in onDestroy return here, so a closing screen shows no
                    // network-error dialog.
                    if (call.isCanceled()) return;
                    LogUtils.e("error", throwable.toString());
                    isloading = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                    // A network error always shows a dialog, but rows already on screen are kept
                    // and the failure view appears only for an empty list. After a failed "load
                    // more" the footer offers the same page again.
                    MaterialDialogUtils.getMessageDialog(context,
                            getString(R.string.msg_error_network)).show();
                    if (list.size() <= 0) {
                        layoutFailure.setVisibility(View.VISIBLE);
                        layoutLoading.setVisibility(View.GONE);
                    } else {
                        pageindex -= 1;
                        tvBottom.setText(itemCm);
                        pbcBottom.setVisibility(View.GONE);
                    }
                }
            };

    /**
     * Appends one page through the adapter and marks the end of data when the page is short: a
     * page of exactly PAGE_SIZE rows keeps hasall false, while fewer rows set it true.
     */
    private void buildList(List<MenuEntity> datas) throws Exception {
        adapter.add(datas);
        if (list.size() <= 0) {
            layoutFailure.setVisibility(View.VISIBLE);
        }
        // A null datas list throws at this size check at the latest, and the callback's catch
        // turns that into the failure view.
        if (datas.size() < AppConfig.PAGE_SIZE) {
            hasall = true;
        }
        mRecyclerView.refreshDrawableState();
    }

    /**
     * Handles year and month picks on the main thread, storing the picked item's id as the new
     * filter and its name as the picker label; other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PopCheckEvent event) {
        ItemEntity item = event.getItem();
        switch (event.getType()) {
            case YEAR:
                // A year or month pick clears the rows and refetches from the first page.
                adapter.clear();
                pageindex = 1;
                hasall = false;
                year = item.getId();
                mSwipeRefreshLayout.setRefreshing(true);
                getList();
                yearpa.bindTv.setText(item.getName());
                break;
            case MONTH:
                adapter.clear();
                pageindex = 1;
                hasall = false;
                month = item.getId();
                mSwipeRefreshLayout.setRefreshing(true);
                getList();
                monthpa.bindTv.setText(item.getName());
                break;
        }
    }

    /**
     * Sets the toolbar title from the site id; an id with no case leaves the title as it was, and
     * a null id throws, since a switch on a null String does.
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
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling makes onFailure run with isCanceled() true, which returns early, so no view
        // work is done for a request that outlived the screen.
        if (call != null) {
            call.cancel();
        }
        // Unregistering stops PopCheckEvent delivery to this finished instance.
        EventBus.getDefault().unregister(this);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The area result needs RESULT_OK; it stores the picked area and shows its name but starts
        // no new fetch.
        if (resultCode == RESULT_OK && requestCode == RCODE_AREA) {
            menuArea = (MenuEntity) data.getExtras().getSerializable("menu");
            tvPwTitle.setText(menuArea.getName());
        } else if (requestCode == REQUST_CODE) {
            siteId = data.getStringExtra("sid");
            catId = data.getStringExtra("catId");
            showSiteTitle(siteId);
            initData();
        }
    }
}
