/*
 * Shows one site's home page, a banner pager that rotates on its own and a menu list, loaded from
 * the site index service for the current area code. The area code comes from MainActivity on each
 * resume or from a SiteChangeEvent delivered through EventBus, which is registered in onCreate and
 * unregistered in onDestroy. A changed code drops the rotation task and reloads; the response
 * callback fills the title, AppBase.msid, banners and list, then starts the rotation. The handler
 * hr and runnable rbe are shared by onResume, onPause, the callback and the event handler, which
 * start, stop or discard the rotation chain.
 */
package cn.milevio.qujingdata.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.milevio.qujingdata.AppConfig;
import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.api.core.DataSiteService;
import cn.milevio.qujingdata.api.entity.RESTIndexEntity;
import cn.milevio.qujingdata.api.entity.ScrollBannerEntity;
import cn.milevio.qujingdata.ui.adapter.ListBaseAdapter;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.ui.base.ReadyFragment;
import cn.milevio.qujingdata.ui.event.SiteChangeEvent;
import cn.milevio.qujingdata.utils.LogUtils;
import cn.milevio.qujingdata.utils.MaterialDialogUtils;
import cn.milevio.qujingdata.utils.RetrofitUtils;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 显示某站点的首页，同时监听站点切换事件
 */

public class DataFragment extends ReadyFragment {

    @BindView(R.id.viewpagertab)
    SmartTabLayout tab;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.list)
    RecyclerView list;
    private FragmentManager fragmentManger;
    /**
     * Milliseconds between automatic banner steps.
     */
    private final long TIME_IMG_ROUND = 3500;
    /**
     * Banner count when the pager was built; the rotation wraps to the first page when it reaches
     * index scrollen - 1.
     */
    private long scrollen;
    /**
     * Built once in onCreate and shown while a load is running.
     */
    MaterialDialog waitDailog;
    /**
     * Code whose index is loaded or loading; starts null, so the first onResume always differs and
     * loads.
     */
    private String areacode;

    /**
     * Rotation task; together with hr it stays null until a banner pager is built and is reset to
     * null whenever the area changes.
     */
    private Runnable rbe;

    private View rootview;
    private Handler hr;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManger = getChildFragmentManager();
        EventBus.getDefault().register(this);
        waitDailog = MaterialDialogUtils.getWaitDialog(getContext(), getString(R.string.msg_data_loading), false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated once and kept, so a recreated view keeps its pager and list;
        // binding still runs on every call.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_data, container, false);
        }
        ButterKnife.bind(this, rootview);
        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // viewpager 轮播
        String tareacode = ((MainActivity) getActivity()).areacode;
        // A new code discards the rotation references before loading, so the callback builds fresh
        // ones for the new banners.
        if (!tareacode.equals(areacode)) {
            areacode = tareacode;
            hr = null;
            rbe = null;
            getSiteIndex();
        } else {
            // Restarts the rotation that onPause stopped, when the area has not changed; one
            // posted while paused is dropped first so only one chain runs.
            if (hr != null && rbe != null) {
                hr.removeCallbacks(rbe);
                hr.postDelayed(rbe, TIME_IMG_ROUND);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops rotation while hidden but keeps the references so onResume can restart it.
        if (hr != null && rbe != null) {
            hr.removeCallbacks(rbe);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取当前站点的首页数据
     *
     */
    private void getSiteIndex() {
        // Shown only if not already showing, so overlapping loads share one dialog.
        if (waitDailog != null && !waitDailog.isShowing()) {
            waitDailog.show();
        }

        Retrofit retrofit =  RetrofitUtils.getInstance(getContext(), "http://www.datasite.example");
        DataSiteService service = retrofit.create(DataSiteService.class);

        // The request signature is derived from the area code and sent along with it.
        String sign = AppBase.getApiSign(areacode);
        Call<RESTIndexEntity> call = service.getSiteIndex(sign, areacode);
        // Asynchronous; the outcome arrives in callback, which Retrofit on Android runs on the
        // main thread.
        call.enqueue(callback);
    }

    private Callback<RESTIndexEntity> callback = new Callback<RESTIndexEntity>() {
        @Override
        public void onResponse(Call<RESTIndexEntity> call, Response<RESTIndexEntity> response) {
            // An answer that arrives after the fragment left its activity is dropped.
            if (!isAdded()) return;
            waitDailog.dismiss();
            try {
                RESTIndexEntity rest = response.body();
                // A missing body or a not-ok answer shows the no-data dialog, and a failure in
                // either build step ends in the same dialog through the catch.
                if (rest != null && rest.isOk()) {
                    ((MainActivity) getActivity()).tvMainTitle.setText(rest.getSitename());
                    // The site's sid is the current one (search, banners), as DataListFragment sets it.
                    AppBase.msid = rest.getSid();
                    buildScrollImg(rest.getFlashList());
                    buildList(rest.getMenulist());
                    // The first rotation step is posted only after the banners and list are built.
                    if (hr != null && rbe != null) {
                        hr.postDelayed(rbe, TIME_IMG_ROUND);
                    }
                } else {
                    MaterialDialogUtils.getMessageDialog(getContext(), getString(R.string.msg_nodata)).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(AppConfig.LogTag.TAG_ERROR_JSON, e.toString());
                MaterialDialogUtils.getMessageDialog(getContext(), getString(R.string.msg_nodata)).show();
            }
        }

        @Override
        public void onFailure(Call<RESTIndexEntity> call, Throwable throwable) {
            if (!isAdded()) return;
            waitDailog.dismiss();
            LogUtils.e("error", throwable.toString());
            MaterialDialogUtils.getMessageDialog(getContext(), getString(R.string.msg_error_network)).show();
        }
    };

    /**
     * 构建顶部滚动图片及其自动轮播任务
     */
    private void buildScrollImg(List<ScrollBannerEntity> datas) {
        // E.g. three banners rotate 0 → 1 → 2 → 0.
        scrollen = datas.size();
        FragmentAdapter adapter = new FragmentAdapter(fragmentManger, datas);
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(0);
        tab.setViewPager(viewPager);

        // Made on the main thread, where the callback runs, so rotation steps touch the pager
        // there.
        hr = new Handler();
        rbe = new Runnable() {
            @Override
            public void run() {
                int cp = viewPager.getCurrentItem();
                if (cp == scrollen - 1) {
                    viewPager.setCurrentItem(0, true);
                } else {
                    viewPager.setCurrentItem(cp + 1, true);
                }
                // Reposts itself, forming the chain that onPause, onResume and area changes cut
                // with removeCallbacks.
                hr.postDelayed(this, TIME_IMG_ROUND);
            }
        };
    }

    /**
     * Serves one ScrollFragment per banner; as a state pager it may drop pages that are out of
     * view and call getItem again for them.
     */
    class FragmentAdapter extends FragmentStatePagerAdapter {
        List<ScrollBannerEntity> datas;

        public FragmentAdapter(FragmentManager fm, List<ScrollBannerEntity> datas) {
            super(fm);
            this.datas = datas;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fg = new ScrollFragment();
            Bundle be = new Bundle();
            // The banner travels to its page as a serializable argument under the key "scroll".
            be.putSerializable("scroll", datas.get(position));
            fg.setArguments(be);
            return fg;
        }

        @Override
        public int getCount() {
            return datas.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Banner titles become the tab labels shown by SmartTabLayout.
            return datas.get(position).getTitle();
        }

    }

    /**
     * 列表加载
     */
    private void buildList(List<MenuEntity> datas) {
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new adapter each load replaces the previous list contents.
        ListBaseAdapter adapter = new ListBaseAdapter("datasite", datas);
        list.setAdapter(adapter);
    }

    /**
     * Delivered on the main thread; an event for the code already shown is ignored, so repeated
     * posts do not reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SiteChangeEvent event){
        String tareacode = event.getAreacode();
        LogUtils.e("areacode", tareacode+"?"+areacode);
        if (!tareacode.equals(areacode)) {
            areacode = tareacode;
            // 停止旧的轮播任务，避免其在处理器置空后继续执行
            if (hr != null && rbe != null) {
                hr.removeCallbacks(rbe);
            }
            // Cleared so neither onResume nor a pause cycle restarts the old chain before the new
            // banners are built.
            hr = null;
            rbe = null;
            getSiteIndex();
        }
    }
}
