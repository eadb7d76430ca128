/*
 * Shows paged search results for the query in the "q" intent extra, fetched through
 * DataSiteService.searchList and appended to a RecyclerView. getList sends one page request, and
 * the shared callback hands the rows to buildList. The fields pageindex, hasall and isloading are
 * shared by the pull-to-refresh gesture, the retry view, the load-more bar and the scroll
 * listener. Together they decide which page is requested next and whether the bar may appear. Year
 * and month picks arrive as PopCheckEvent posts on the main thread and restart the load. onDestroy
 * cancels the pending call, and the failure callback then returns early.
 */
package cn.milevio.qujingdata.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import cn.milevio.qujingdata.ui.adapter.ListSearchAdapter;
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
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * @Description 数据检索
 */
public class ListSearchActivity extends BackActivity {
    @BindView(R.id.layout_custom) LinearLayout layoutCustom;
    @BindView(R.id.pw_left) RelativeLayout pwLeft;
    @BindView(R.id.pw_right) RelativeLayout pwRight;
    @BindView(R.id.tv_pw_left) TextView tvPwLeft;
    @BindView(R.id.tv_pw_right) TextView tvPwRight;
    @BindView(R.id.tv_pw_title) TextView tvPwTitle;
    @BindView(R.id.swipe_container) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.list) RecyclerView mRecyclerView;
    @BindView(R.id.layout_loading_bottom) LinearLayout layoutLoading;
    @BindView(R.id.pbc_bottom) ProgressBarCircularIndeterminate pbcBottom;
    @BindView(R.id.tv_bottom) TextView tvBottom;
    @BindView(R.id.layout_failure) LinearLayout layoutFailure;
    @BindView(R.id.tv_toolbar) TextView mainTitle;
    @BindView(R.id.layout_back_home) RelativeLayout toHome;
    @BindView(R.id.layout_back) RelativeLayout toBack;
    @BindView(R.id.img_search) ImageView toSearch;

    /**
     * msgLoading is shown in the bottom bar while a further page loads; itemCm is the
     * tap-to-load-more text the bar shows when idle.
     */
    @BindString(R.string.msg_data_loading) String msgLoading;
    @BindString(R.string.item_click_more) String itemCm;
    @BindString(R.string.item_search_list) String itemSl;

    // 已加载的数据源
    private List<MenuEntity> list = new ArrayList<MenuEntity>();
    // 适配器
    private ListSearchAdapter adapter;
    /**
     * Read from the "siteId" intent extra and used only to pick the toolbar title.
     */
    private String siteId;
    /**
     * Query text read once in onCreate; it is sent with every page request and is also part of the
     * request sign.
     */
    private String q;

    // 数据加载页码
    private int pageindex = 1;
    // 是否已加载全部数据
    private boolean hasall = false;
    // 是否正在加载数据
    private boolean isloading = true;

    private String year;// 年
    private String month;// 月
    private DatePopupAdapter yearpa;// 年弹窗adapter
    private DatePopupAdapter monthpa;// 月弹窗adapter

    /**
     * Request code that onActivityResult must see before it reads the returned "menu" extra.
     */
    private final static int RCODE_AREA = 1;

    private MenuEntity menuArea;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_base);
        // Must be paired with the unregister in onDestroy, since EventBus keeps a reference to
        // this subscriber until then.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        //定义查询条件
        q =getIntent().getStringExtra("q");
        // Order matters: these run after ButterKnife.bind because they use bound views.
        // initComponent must come before initData, which clears the adapter created there.
        // scrollbottom needs the layout manager set in initComponent.
        initToolBar();
        initComponent();
        initCustom();
        // 初始化加载数据
        if (list.size() == 0) {
            // On a newly created activity the list is empty, so the first page is requested at
            // once.
            initData();
        }
        scrollbottom();
    }

    //工具条头部
    private void initToolBar() {
        mainTitle = (TextView) findViewById(R.id.tv_toolbar);
        // When siteId is null the title keeps its layout text; showSiteTitle also leaves it unchanged
        // for unlisted ids.
        siteId = getIntent().getStringExtra("siteId");
        // A switch on a null String throws NullPointerException, so showSiteTitle is only reached
        // with a non-null id.
        if (siteId != null) {
            showSiteTitle(siteId);
        }
        //跳转到切换站点
        mainTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the site switcher with the string extras "type" and "log" set to the
                // values shown.
                String type = "0";
                String log = "1";
                Intent i = new Intent(context, SiteChangeActivity.class);
                i.putExtra("type", type);
                i.putExtra("log", log);
                startActivity(i);
            }
        });
        //跳转到主页
        toHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListSearchActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing here removes the search page, so leaving the main screen does not
                // return to it.
                finish();
            }
        });

        toBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The search icon is hidden on this screen.
        toSearch.setVisibility(View.GONE);
    }

    private void initComponent() {
        adapter = new ListSearchAdapter("", list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);// 设置Adapter
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));// 设置下拉刷新圈颜色
        // 设置下拉刷新事件
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.clear();
                mRecyclerView.refreshDrawableState();// 刷新数据

                hasall = false;
                isloading = true;
                pageindex = 1;
                layoutLoading.setVisibility(View.GONE);
                layoutFailure.setVisibility(View.GONE);
                getList();
            }
        });
        // 失败时重新加载列表数据
        layoutFailure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying always restarts from page 1 with an empty list.
                initData();
            }
        });
        // 点击加载更多
        layoutLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page number is advanced before the request, and onFailure steps it back. For
                // example, a failed page 2 returns pageindex to 1, so the next tap asks for page 2
                // again.
                pbcBottom.setVisibility(View.VISIBLE);
                tvBottom.setText(msgLoading);

                isloading = true;
                pageindex++;

                layoutLoading.setVisibility(View.VISIBLE);
                layoutFailure.setVisibility(View.GONE);

                getList();
            }
        });
    }

    private void initCustom() {
    }

    //查看更多
    private void scrollbottom() {
        final LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This counts rows up to the last visible one (index plus one) so it can be
                // compared with total. For example, with 20 rows and last visible index 19, items
                // is 20. The bar then shows if the user scrolled down, total reaches PAGE_SIZE,
                // not all rows are loaded and no request is pending. Any other scroll, including
                // upward, hides the bar.
                int items = mLinearLayoutManager.findLastVisibleItemPosition() + 1;
                int total = mLinearLayoutManager.getItemCount();
                if (!hasall && !isloading && total >= AppConfig.PAGE_SIZE && items >= total && dy > 0) {
                    layoutLoading.setVisibility(View.VISIBLE);
                    tvBottom.setText(itemCm);
                    pbcBottom.setVisibility(View.GONE);
                } else {
                    layoutLoading.setVisibility(View.GONE);
                }
            }
        });
    }

    //本地网络请求数据
    private void initData() {
        // Full reload: drops all rows, resets paging to page 1, hides both bottom views and shows
        // the refresh spinner before requesting.
        adapter.clear();
        hasall = false;
        isloading = true;
        pageindex = 1;
        layoutLoading.setVisibility(View.GONE);
        layoutFailure.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(true);
        getList();
    }

    //请求数据
    private void getList() {
        // Without a token no request is sent and the spinner stops; the dialog only offers a way to
        // the login screen.
        if (AppBase.token != null) {
            Retrofit retrofit = RetrofitUtils.getInstance(context, "http://www.datasite.example");
            DataSiteService dataSite = retrofit.create(DataSiteService.class);
            // The sign is built from msid and q only, so the page number is not part of it.
            String sign = AppBase.getApiSign(AppBase.msid, q);
            // Kept in the field so onDestroy can cancel it; each request replaces the previous
            // reference.
            call = dataSite.searchList(sign, AppBase.msid, q, String.valueOf(pageindex));
            call.enqueue(callback);
        } else {
            new AlertDialog.Builder(ListSearchActivity.this)
                    .setMessage("身份信息已过期，请重新登陆！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ListSearchActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }).show();
            // No callback will run on this path, so the loading flag and spinner are cleared here.
            isloading = false;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    // 列表适配器处理数据
    private void buildList(List<MenuEntity> datas) throws Exception {
        // Appends this page to the rows already shown.
        adapter.add(datas);// 加载数据

        // list is the list handed to the adapter in initComponent; if it is still empty after the
        // append, the retry view is shown.
        if(list.size() <= 0) {
            layoutFailure.setVisibility(View.VISIBLE);
        }
        // A page shorter than PAGE_SIZE is taken as the last one. For example, 7 rows sets hasall,
        // and the scroll listener then keeps the bar hidden. Only a pull-to-refresh or initData
        // clears hasall.
        if (datas.size() < AppConfig.PAGE_SIZE) {
            hasall = true;// 满20条为正常，否则为少一页，加载完成
        }
        mRecyclerView.refreshDrawableState();// 刷新数据
    }


    // 页面关闭时取消未完成的请求
    private Call<RESTEntity<MenuEntity>> call;

    // 读取远程数据的回调
    private Callback<RESTEntity<MenuEntity>> callback = new Callback<RESTEntity<MenuEntity>>() {
        @Override
        public void onResponse(Call<RESTEntity<MenuEntity>> call, Response<RESTEntity<MenuEntity>> response) {
            try {
                // isloading is cleared first so the scroll listener can offer the next page.
                // Retrofit gives a null body for a non-success HTTP status, which the checks below
                // treat like a response that is not OK.
                isloading = false;
                layoutLoading.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                RESTEntity<MenuEntity> rest = response.body();
                // The no-data dialog appears only when nothing is loaded yet. A bad response after
                // rows exist leaves those rows untouched.
                if (list.size() == 0 && (rest == null ||! rest.isOk())) {
                    MaterialDialogUtils.getMessageDialog(context, getString(R.string.msg_nodata)).show();
                } else if (rest != null && rest.isOk()) {
                    buildList(rest.getDatas());// 加载数据
                    layoutFailure.setVisibility(View.GONE);
                }
                if (list.size() <= 0) {
                    layoutFailure.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Exceptions thrown by buildList or while reading the response land here and bring
                // up the retry view.
                e.printStackTrace();
                layoutFailure.setVisibility(View.VISIBLE);
                LogUtils.e(AppConfig.LogTag.TAG_ERROR_JSON, e.toString());// 记录错误消息
            }
        }
        @Override
        public void onFailure(Call<RESTEntity<MenuEntity>> call, Throwable t) {
            // The call is cancelled in onDestroy, so returning here keeps the callback from
            // touching the views of a finished activity.
            if (call.isCanceled()) return;
            LogUtils.e("error", t.toString());// 记录错误消息
            isloading = false;
            mSwipeRefreshLayout.setRefreshing(false);
            // The network error dialog always appears, but the retry view replaces the list only
            // when no rows are loaded, so rows already shown stay visible and the load-more bar
            // offers the failed page again.
            MaterialDialogUtils.getMessageDialog(context, getString(R.string.msg_error_network)).show();
            if (list.size() <= 0) {
                layoutFailure.setVisibility(View.VISIBLE);
                layoutLoading.setVisibility(View.GONE);
            } else {
                pageindex--;
                tvBottom.setText(itemCm);
                pbcBottom.setVisibility(View.GONE);
            }
        }
    };

    //获取弹窗选择的年月
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PopCheckEvent event) {
        // 获取年月数据
        ItemEntity item = event.getItem();
        // Each pick clears the rows, shows the spinner and requests again with the current
        // pageindex. The title joins the stored year and month with the characters 年 and 月.
        switch (event.getType()) {
            case YEAR:
                adapter.clear();
                year = item.getId();
                mSwipeRefreshLayout.setRefreshing(true);
                getList();
                yearpa.bindTv.setText(item.getName());
                tvPwTitle.setText(year + "年" + month + "月");
                break;
            case MONTH:
                adapter.clear();
                month = item.getId();
                mSwipeRefreshLayout.setRefreshing(true);
                getList();
                monthpa.bindTv.setText(item.getName());
                tvPwTitle.setText(year + "年" + month + "月");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // call stays null if no request was ever sent, for example when the token was missing.
        if (call != null) {
            call.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // siteId is read again from the intent, but the title is not redrawn here.
        siteId = getIntent().getStringExtra("siteId");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned data is read only when both the result code and RCODE_AREA match.
        if (resultCode == Activity.RESULT_OK && requestCode == RCODE_AREA) {
            menuArea = (MenuEntity) data.getExtras().getSerializable("menu");
            tvPwTitle.setText(menuArea.getName());
        }
    }

    //根据站点设置标题
    private void showSiteTitle(String menuSid) {
        // A String switch compares with equals; an id not listed here falls through without any
        // change.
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
}
