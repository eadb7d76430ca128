/*
 * Lets the user pick a site from a tree and then either returns the choice to the caller or opens
 * the main screen for it. Sites come from the local greenDAO table when it has rows; otherwise
 * they are fetched from the web service, cached in that table, and then shown. The tree hangs
 * every site under one synthetic top site, linking children to parents by matching each site's pid
 * to its parent's id. What a tap does depends on the "log" extra. The single call field holds the
 * latest request, which onDestroy cancels.
 */
package cn.milevio.qujingdata.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.milevio.qujingdata.AppConfig;
import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.api.core.DataSiteService;
import cn.milevio.qujingdata.api.entity.RESTEntity;
import cn.milevio.qujingdata.ui.adapter.TreeItemHolder;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.ui.base.BackActivity;
import cn.milevio.qujingdata.utils.GreenDaoManger;
import cn.milevio.qujingdata.utils.LogUtils;
import cn.milevio.qujingdata.utils.MaterialDialogUtils;
import cn.milevio.qujingdata.utils.RetrofitUtils;
import cn.milevio.qujingdata.widget.greendao.DaoSession;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;
import cn.milevio.qujingdata.widget.greendao.Site;
import cn.milevio.qujingdata.widget.greendao.SiteDao;
import cn.milevio.qujingdata.widget.retrofit.CatIdEntity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SiteChangeActivity extends BackActivity {
    /**
     * Result code passed to setResult when a site's category lookup succeeds, so the caller gets 9
     * with the areacode, sid and log extras.
     */
    private final int REQUST_CODE = 9;
    @BindView(R.id.layout_site)
    ViewGroup layoutSite;

    SiteDao siteDao;
    MaterialDialog waitDailog;
    /**
     * 类别编号（默认为第一级菜单）
     */
    private String type;
    /**
     * Chooses what a tap does: "1" looks up the site's category and returns a result, "2" opens
     * MainActivity, and any other value makes taps do nothing.
     */
    private String log;
    /**
     * Its id becomes the catId sent with the category lookup; when it is null, an empty catId is
     * sent.
     */
    private MenuEntity menu;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site);
        ButterKnife.bind(this);
        initToolbar();
        // The launching intent must carry extras, because getExtras() is dereferenced directly.
        menu = (MenuEntity) getIntent().getExtras().getSerializable("menu");
        DaoSession session = GreenDaoManger.getSession(this, true);
        siteDao = session.getSiteDao();
        // Created before getSites() runs, because both the site fetch and the category lookup show
        // this dialog.
        waitDailog = MaterialDialogUtils.getWaitDialog(context, getString(R.string.msg_data_loading), false);
        type = getIntent().getStringExtra("type");
        log=getIntent().getStringExtra("log");
        // An absent or empty type extra falls back to "0", the first-level menu.
        if (TextUtils.isEmpty(type)) {
            type = "0";
        }
        // Runs last, after the DAO, dialog, type and log are ready.
        getSites();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_toolbar);
        title.setText(R.string.item_sitest);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow just closes this screen.
            case android.R.id.home:
                finish();
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever request was started last, either the site list or the category lookup,
        // so its callback does not act on a destroyed activity.
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the loading dialog whenever the screen leaves the foreground, even if a request is
        // still running.
        waitDailog.dismiss();
    }

    private void getSites() {
        // With no token, no sites are loaded or fetched; the user is only offered the login
        // screen.
        if (AppBase.token != null) {//判断token是否过期
            List<Site> datas = siteDao.loadAll();
            // Cached rows are used as they are; the network is asked only when the local table is
            // empty.
            if (datas != null && datas.size() > 0) {
                buildTreeView(datas);
            } else {
                // 显示加载框
                if (waitDailog != null && !waitDailog.isShowing()) {
                    waitDailog.show();
                }

                Retrofit retrofit = RetrofitUtils.getInstance(context, "http://stats.example");
                String sign = AppBase.getApiSign();//api认证信息
                DataSiteService service = retrofit.create(DataSiteService.class);
                Call<RESTEntity<Site>> call = service.getSites(sign);
                call.enqueue(callback);
                // Kept so onDestroy can cancel the request.
                this.call = call;
            }
        } else {
            // Confirming opens LoginActivity without finishing this screen.
            new AlertDialog.Builder(SiteChangeActivity.this)
                    .setMessage("身份信息已过期，请重新登陆！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(SiteChangeActivity.this, LoginActivity.class));
                        }
                    })
                    .show();
        }
    }

    // 页面关闭时取消未完成的请求
    private Call<?> call;

    /**
     * Handles the site list response: on an ok body it replaces the whole cached table with the
     * new list and builds the tree. A null body or one that is not ok shows a no-data dialog. Any
     * exception thrown while handling the body is logged and shown to no one.
     */
    private Callback<RESTEntity<Site>> callback = new Callback<RESTEntity<Site>>() {
        @Override
        public void onResponse(Call<RESTEntity<Site>> call, Response<RESTEntity<Site>> response) {
            waitDailog.dismiss();
            try {
                RESTEntity<Site> rest = response.body();
                if (rest != null && rest.isOk()) {
                    // Clearing first makes the table hold only the latest list, not a merge with
                    // older rows.
                    siteDao.deleteAll();
                    siteDao.insertInTx(rest.getDatas());
                    buildTreeView(rest.getDatas());
                } else {
                    MaterialDialogUtils.getMessageDialog(SiteChangeActivity.this.context, getString(R.string.msg_nodata)).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(AppConfig.LogTag.TAG_ERROR_JSON, e.toString());
            }
        }

        @Override
        public void onFailure(Call<RESTEntity<Site>> call, Throwable throwable) {
            // A request cancelled by onDestroy ends up here; returning early skips dialogs on a
            // closed screen.
            if (call.isCanceled()) return;
            waitDailog.dismiss();
            MaterialDialogUtils.getMessageDialog(context, getString(R.string.msg_error_network)).show();
        }
    };

    private AndroidTreeView tree;

    /**
     * Builds an invisible root with one expanded synthetic top site (id "0", pid "0",
     * MAIN_SITE_CODE). Fetched sites whose pid is "0" become its children. For example, site A
     * with pid "0" and id "5" sits under the top site, and site B with pid "5" sits under A.
     */
    private void buildTreeView(List<Site> datas) {
        TreeNode root = TreeNode.root();
        //设置一级菜单
        Site start = new Site();
        start.setId("0");
        start.setCode(AppConfig.MAIN_SITE_CODE);
        start.setName(getString(R.string.site_name));
        start.setPid("0");
        TreeNode mainSite = new TreeNode(start);
        mainSite.setExpanded(true);
        root.addChild(mainSite);
        addSiteNode(mainSite, false, datas);
        tree = new AndroidTreeView(context, root);
        tree.setDefaultAnimation(true);
        tree.setDefaultContainerStyle(R.style.TreeNodeStyleCustom, true);
        tree.setDefaultViewHolder(TreeItemHolder.class);
        tree.setDefaultNodeClickListener(nodeClickListener);
        // Each call adds a new tree view to the container.
        layoutSite.addView(tree.getView());
    }


    /**
     * 添加子结点
     *
     * @param parentNode 父结点
     * @param expanded   是否默认展开
     * @param datas      数据源
     */
    private void addSiteNode(TreeNode parentNode, boolean expanded, List<Site> datas) {
        // The "0" default applies only to the tree's root; for any other node, the node's own site
        // id is the pid its children must carry.
        String pid = "0";//默认设置当前选择为一级菜单
        if (!parentNode.isRoot()) {
            Site item = (Site) parentNode.getValue();
            pid = item.getId();
        }
        // Each node scans the whole list and recurses into every match, so the tree is built depth
        // first. Sites whose pid is null or matches no id are left out.
        for (int i = 0; i < datas.size(); i++) {
            Site et = datas.get(i);
            if (pid.equals(et.getPid())) {
                TreeNode tn = new TreeNode(et);
                parentNode.addChild(tn);
                addSiteNode(tn, expanded, datas);
            }
        }
    }

    /**
     * 单机事件处理
     */
    private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
            // The value is the Site stored when the node was made, so tapping the top site passes
            // id "0" and MAIN_SITE_CODE.
            Site item = (Site) node.getValue();
            switch (log){
                case "1":
                    getSiteCatInfo(item.getId(),item.getCode());
                    break;
                case "2":
                    goToSiteHome(item.getId(),item.getCode());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取站点栏目
     */

    private void getSiteCatInfo(final String sid, final String siteCode) {
        // Stays empty when no menu was passed in.
        String catId = "";
        // 显示加载框
        if (waitDailog != null && !waitDailog.isShowing()) {
            waitDailog.show();
        }
        if (menu != null) {
            catId = menu.getId();
        }
        Retrofit retrofit = RetrofitUtils.getInstance(context, "http://stats.example");//初始化retrofit
        DataSiteService siteService = retrofit.create(DataSiteService.class);
        String sign = AppBase.getApiSign();//api认证信息
        Call<CatIdEntity> call = siteService.getSiteCat(sign,sid,catId);
        // Replaces the stored call, so onDestroy now cancels this lookup instead of the site
        // fetch.
        this.call = call;
        call.enqueue(new Callback<CatIdEntity>() {
            @Override
            public void onResponse(Call<CatIdEntity> call, Response<CatIdEntity> response) {
                waitDailog.dismiss();
                CatIdEntity rest = response.body();
                // Only a non-null body is required; none of its fields are read. With a null body,
                // the dialog closes and the screen stays open with no message.
                if (rest != null) {
                    Intent i = new Intent();
                    i.putExtra("areacode", siteCode);
                    i.putExtra("sid", sid);
                    i.putExtra("log",log);
                    setResult(REQUST_CODE, i);
                    finish();
                }
            }
            @Override
            public void onFailure(Call<CatIdEntity> call, Throwable t) {
                // Cancelled lookups return silently, as in the site fetch callback.
                if (call.isCanceled()) return;
                waitDailog.dismiss();
                MaterialDialogUtils.getMessageDialog(context, getString(R.string.msg_error_network)).show();
            }
        });
    }

    /**
     * 跳转站点首页
     * @param sid
     * @param siteCode
     */
    private void goToSiteHome(String sid, String siteCode) {
        // Opens the main screen directly with the same extras used for a result, without any
        // network call, and closes this screen.
        Intent i = new Intent();
        i.putExtra("areacode", siteCode);
        i.putExtra("sid", sid);
        i.putExtra("log",log);
        i.setClass(SiteChangeActivity.this, MainActivity.class);
        startActivity(i);
        finish();
    }
}
