/*
 * Fetches a flat list of areas from the data service, shows it as a tree, and lets the user pick a
 * leaf area. The incoming menu entity chooses which of two requests is sent, and both share one
 * callback that builds the tree or shows the failure panel. The tree is built by grouping records
 * under their parent id, starting from a configured root id. A leaf click either opens the list
 * screen or returns the chosen entity as this screen's result. The pending call is kept so that
 * onDestroy can cancel it.
 */
package cn.milevio.qujingdata.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.milevio.qujingdata.AppConfig;
import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.api.core.DataSiteService;
import cn.milevio.qujingdata.api.entity.RESTEntity;
import cn.milevio.qujingdata.ui.adapter.TreeTargetHolder;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.ui.base.BackActivity;
import cn.milevio.qujingdata.utils.LogUtils;
import cn.milevio.qujingdata.utils.MaterialDialogUtils;
import cn.milevio.qujingdata.utils.RetrofitUtils;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AreaTreeActivity extends BackActivity {
    /**
     * Container for the tree view; buildTreeView adds the tree here after each successful load.
     */
    @BindView(R.id.layout_target)
    RelativeLayout layoutTgt;
    /**
     * Shown on any load error and clickable to retry; each new attempt hides it again.
     */
    @BindView(R.id.layout_failure)
    LinearLayout layoutFailure;

    //onActivityResult 中使用的请求码
    private static final int AreaTreeActivity_REQUST_CODE = 1;
    private int pageindex = 1;
    /**
     * Loading dialog, shown by getData and dismissed by both callback paths.
     */
    MaterialDialog waitDailog;
    private AndroidTreeView tree;

    /**
     * Entity passed in under "menu". Its type picks the request and the leaf behaviour, and its
     * sid and id are the request parameters.
     */
    private MenuEntity menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_tree);
        ButterKnife.bind(this);
        // Precondition: the starting intent must carry extras, or getExtras() returns null and
        // this line throws. A missing "menu" entry leaves menu null, which fails later in getData.
        menu = (MenuEntity) getIntent().getExtras().getSerializable("menu");
        initToolBar();
        // Created before the first getData, which only shows the dialog when it is non-null.
        waitDailog = MaterialDialogUtils.getWaitDialog(context, getString(R.string.msg_data_loading), false);
        getData();
        // Tapping the failure panel repeats the whole request.
        layoutFailure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // android.support.v7.widget.Toolbar
        setSupportActionBar(toolbar);
        // Valid only because setSupportActionBar was called just above; the title is shown through
        // the toolbar's own TextView instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mainTitle = (TextView) toolbar.findViewById(R.id.tv_toolbar);
        mainTitle.setText(getString(R.string.item_area_st));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the home (up) item as handled.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;

        }
        return ret;
    }

    // 页面关闭时取消未完成的请求
    private Call<RESTEntity<MenuEntity>> call;

    /**
     * One callback serves both request variants in getData.
     */
    private retrofit2.Callback<RESTEntity<MenuEntity>> callback = new retrofit2.Callback<RESTEntity<MenuEntity>>() {
        @Override
        public void onResponse(Call<RESTEntity<MenuEntity>> call, Response<RESTEntity<MenuEntity>> response) {
            //隐藏提示框动画
            waitDailog.dismiss();
            // Any exception while reading the body or building the tree only logs it and shows the
            // failure panel; the dialog has already been dismissed.
            try {
                RESTEntity<MenuEntity> rest = response.body();
                // A null body, as Retrofit gives for non-2xx responses, is treated the same as a
                // not-ok result.
                if (rest != null && rest.isOk()) {
                    buildTreeView(rest.getDatas());
                } else {
                    MaterialDialogUtils.getMessageDialog(context, getString(R.string.msg_nodata)).show();
                    layoutFailure.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(AppConfig.LogTag.TAG_ERROR_JSON, e.toString());
                layoutFailure.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(Call<RESTEntity<MenuEntity>> call, Throwable throwable) {
            // A call cancelled in onDestroy returns here at once, so no dialog opens on a closing
            // screen.
            if (call.isCanceled()) return;
            //隐藏提示框动画
            waitDailog.dismiss();
            layoutFailure.setVisibility(View.VISIBLE);
            MaterialDialogUtils.getMessageDialog(context, getString(R.string.msg_error_network)).show();
        }
    };

    //通过api来访问数据
    private void getData() {
        // Each attempt resets the failure panel, and the dialog is shown only if it is not already
        // showing, so retries do not stack dialogs.
        layoutFailure.setVisibility(View.GONE);
        if (waitDailog != null && !waitDailog.isShowing()) {
            waitDailog.show();
        }

        Retrofit retrofit = RetrofitUtils.getInstance(context, "http://www.stats-data.example");
        DataSiteService service = retrofit.create(DataSiteService.class);
        //查询地区列表
        Log.i("FFF", "getData中的type的值为：" + menu.getType());
        Log.i("FFF", "getData中的url的值为：" + menu.getUrl());
        Log.i("FFF", "getData中的catid的值为：" + menu.getId());

        // The city-intro types also send the menu id with the request; every other type requests
        // the whole area list by sid alone.
        if (AppConfig.MENU_CITYINTRO_LIST.equals(menu.getType()) || AppConfig.MENU_CITYINTRO.equals(menu.getType())) {
            String sign = AppBase.getApiSign(menu.getSid());
            call = service.changeAreaSelect(sign, menu.getSid(), menu.getId());
            call.enqueue(callback);
        } else {
            String sign = AppBase.getApiSign(menu.getSid());
            // Each request overwrites call, so onDestroy only cancels the latest one.
            call = service.getAreaSelectList(sign, menu.getSid());
            call.enqueue(callback);
        }
    }

    private void buildTreeView(List<MenuEntity> datas) {
        // The sentinel root has no value, so addSiteNode matches its children against the
        // configured root parent id.
        TreeNode root = TreeNode.root();
        addSiteNode(root, false, datas);
        tree = new AndroidTreeView(context, root);

        tree.setDefaultAnimation(true);
        tree.setDefaultContainerStyle(R.style.TreeNodeStyleCustom, true);
        // Every node is rendered through TreeTargetHolder.
        tree.setDefaultViewHolder(TreeTargetHolder.class);
        tree.setDefaultNodeClickListener(nodeClickListener);
        layoutTgt.addView(tree.getView());
    }

    //添加节点到根节点
    private void addSiteNode(TreeNode parentNode, boolean expand, List<MenuEntity> datas) {
        //父节点ID 默认为8
        String pid = AppConfig.THEN_AREAPID;
        // For a real node, the parent id is the node's own entity id. Example: with records A(id
        // 1, pid root), B(id 2, pid 1) and C(id 3, pid 1), the tree is root → A → B, C.
        if (!parentNode.isRoot()) {
            MenuEntity item = (MenuEntity) parentNode.getValue();
            pid = item.getId();
        }

        //子节点
        MenuEntity site;
        TreeNode node;
        //将相应的父节点下的子节点数据绑定到父节点下
        for (int i = 0; i < datas.size(); i++) {
            site = datas.get(i);
            // The whole list is scanned again for every node, so n records cost about n²
            // comparisons. Children keep list order, and records whose pid is never reached from
            // the root are left out. The ids and pids must not form a cycle, or the recursion
            // never ends.
            if (pid.equals(site.getPid())) {
                node = new TreeNode(site);
                parentNode.addChild(node);
                //父节点加载完后，开始加载子节点（递归）
                addSiteNode(node, expand, datas);
            }
        }
    }

    /**
     * Clicks on nodes that are not leaves do nothing in this listener.
     */
    private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
            Log.i("FFF", "切换地区中点击结点的type为：" + menu.getType());
            Log.i("FFF", "切换地区中点击结点的url为：" + menu.getUrl());
            Log.i("FFF", "切换地区中点击结点的id为：" + menu.getId());
            if (node.isLeaf()) {
                // This local shadows the field; from here on, menu is the clicked area, not the
                // entity passed in.
                MenuEntity menu = (MenuEntity) value;
                Log.i("FFF", "切换地区中点击结点后更新的type为：" + menu.getType());
                Log.i("FFF", "切换地区中点击结点后更新的url为：" + menu.getUrl());
                Log.i("FFF", "切换地区中点击结点后更新的id为：" + menu.getId());

                // 类型为10071或1007时跳转到ListBaseActivity，否则返回结果
                if (AppConfig.MENU_CITYINTRO_LIST.equals(menu.getType()) || AppConfig.MENU_CITYINTRO.equals(menu.getType())) {
                    // Opens the list screen and finishes, so Back does not return to the tree.
                    Intent intent = new Intent(context, ListBaseActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("menu", menu);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else {
                    // This intent is never started; it only carries the chosen entity under "menu"
                    // back to the caller through setResult.
                    Intent intent = new Intent(context, ListDateActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("menu", menu);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1 reloads the data; any other result is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case AreaTreeActivity_REQUST_CODE:
                    Log.i("FFF", "AreaTreeActivity中的请求码为" + requestCode + "返回码为" + resultCode);
                    //重新加载数据
                    getData();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling makes onFailure run with isCanceled() true, so it exits without touching the
        // UI.
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //用户按手机的后退键关闭此页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the screen and is then still passed to the superclass.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
