/*
 * Loads a site's index menu for the area code chosen in MainActivity and shows it as a list with
 * pull-to-refresh. The loaded area code is compared with the current one in onResume, in
 * indexRefresh and on each SiteChangeEvent, and getSiteIndex runs only when they differ. Every
 * request goes through the shared callback, which writes the site id and title back into
 * MainActivity and builds the list, or shows the failure layout that retries on tap. The fragment
 * is registered on the default EventBus from onCreate to onDestroy, so events are received for
 * that whole span even while its view is gone.
 */
package cn.milevio.qujingdata.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.milevio.qujingdata.AppConfig;
import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.api.core.DataSiteService;
import cn.milevio.qujingdata.api.entity.RESTIndexEntity;
import cn.milevio.qujingdata.ui.adapter.ListBaseAdapter;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.ui.base.ReadyFragment;
import cn.milevio.qujingdata.ui.event.SiteChangeEvent;
import cn.milevio.qujingdata.utils.LogUtils;
import cn.milevio.qujingdata.utils.MaterialDialogUtils;
import cn.milevio.qujingdata.utils.RetrofitUtils;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DataListFragment extends ReadyFragment {

    /**
     * Request code checked in onActivityResult; a matching OK result reloads the index.
     */
    private static final int REQUST_CODE = 1;
    private static final int DATA_LIST_FRAGMENT = 2;

    /**
     * Area code the current list was loaded for; it starts null, so the first comparison with
     * MainActivity's code differs and triggers a request.
     */
    public String areacode;

    /**
     * Inflated view kept across onCreateView calls so a recreated hierarchy reuses it; ButterKnife
     * still rebinds on every call.
     */
    private View rootview;

    @BindView(R.id.list)
    RecyclerView list;

    @BindView(R.id.layout_failure)
    LinearLayout layoutFailure;

    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (rootview == null) {
            rootview = inflater.inflate(
                    R.layout.fragment_data_list,
                    container,
                    false);
        }

        ButterKnife.bind(this, rootview);

        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        // Retries the same request; getSiteIndex hides this layout again before sending.
        layoutFailure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSiteIndex();
            }
        });

        return rootview;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Resyncs with MainActivity using the same check as onResume, so repeated calls for an
     * unchanged area code send nothing.
     */
    public void indexRefresh() {
        String tareacode = ((MainActivity) getActivity()).areacode;
        if (!tareacode.equals(areacode)) {
            areacode = tareacode;
            getSiteIndex();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: MainActivity switched from code A to B while this was paused; on resume the
        // codes differ, areacode becomes B and the index is fetched.
        String tareacode = ((MainActivity) getActivity()).areacode;
        if (!tareacode.equals(areacode)) {
            areacode = tareacode;
            getSiteIndex();
        }

        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                layoutFailure.setVisibility(View.GONE);
                getSiteIndex();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUST_CODE) {
            getSiteIndex();
        }
    }

    // 获取首页
    public void getSiteIndex() {

        // onResponse always turns the spinner off, while onFailure does so only while the fragment
        // is still added.
        mSwipeRefreshLayout.setRefreshing(true);
        layoutFailure.setVisibility(View.GONE);

        Retrofit retrofit = RetrofitUtils.getInstance(getContext(), "http://www.stats-data.example");
        DataSiteService service = retrofit.create(DataSiteService.class);

        //对提交的参数签名
        String sign = AppBase.getApiSign(areacode);

        Call<RESTIndexEntity> call = service.getSiteIndex(sign, areacode);
        call.enqueue(callback);
    }

    /**
     * Shared handler for every index request sent by getSiteIndex.
     */
    private Callback<RESTIndexEntity> callback = new Callback<RESTIndexEntity>() {
        @Override
        public void onResponse(Call<RESTIndexEntity> call, Response<RESTIndexEntity> response) {
            mSwipeRefreshLayout.setRefreshing(false);

            try {
                RESTIndexEntity rest = response.body();
                // A missing body or a not-ok status opens WelcomeActivity and also shows the
                // failure layout here.
                if (rest != null && rest.isOk()) {
                    ((MainActivity) getActivity()).siteId = rest.getSid();

                    ((MainActivity) getActivity()).tvMainTitle.setText(rest.getSitename());

                    // buildList runs inside the try, so an empty menu list, whose get(0) throws,
                    // ends in the catch and shows the failure layout.
                    buildList(rest.getMenulist());
                } else {
                    Intent i = new Intent();
                    i.setClass(getContext(), WelcomeActivity.class);
                    startActivity(i);
                    layoutFailure.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                layoutFailure.setVisibility(View.VISIBLE);
                LogUtils.e(AppConfig.LogTag.TAG_ERROR_JSON, e.toString());
            }
        }

        @Override
        public void onFailure(Call<RESTIndexEntity> call, Throwable throwable) {
            // A failure that arrives after the fragment left its activity is dropped.
            if (!isAdded()) return;
            mSwipeRefreshLayout.setRefreshing(false);
            layoutFailure.setVisibility(View.VISIBLE);
            LogUtils.e("error", throwable.toString());
            MaterialDialogUtils.getMessageDialog(
                    DataListFragment.this.getContext(),
                    getString(R.string.msg_error_network)).show();
        }
    };


    // 列表
    private void buildList(List<MenuEntity> datas) {
        // Stores the first entry's site id globally before the adapter is set, which needs at
        // least one entry.
        AppBase.msid = datas.get(0).getSid();

        list.setLayoutManager(new LinearLayoutManager(getContext()));

        // A fresh adapter and layout manager replace the previous ones on every load.
        ListBaseAdapter adapter = new ListBaseAdapter("datasite", datas);
        list.setAdapter(adapter);
    }

    /**
     * Delivered on the main thread, so it may touch views; it reloads only when the event's area
     * code differs from the loaded one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SiteChangeEvent event) {
        String tareacode = event.getAreacode();
        LogUtils.e("areacode", tareacode + "?" + areacode);
        if (!tareacode.equals(areacode)) {
            areacode = tareacode;
            getSiteIndex();
        }
    }
}
