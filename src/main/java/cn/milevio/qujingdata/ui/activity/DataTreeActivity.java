/*
 * Shows a statistics menu tree for the MenuEntity passed in the intent under "menu" and opens a
 * leaf's target when tapped. getData picks one of two signed requests by the menu's type; for the
 * data type it adds year, month and area filters, which the year-month picker (onDateSet) and the
 * area screen (onActivityResult) change before reloading. The callback turns the returned flat
 * list into a tree through addSiteNode, matching each entry's pid to its parent's id, and swaps it
 * into layoutTgt. The pending call is kept so onDestroy can cancel it, and a canceled failure
 * touches no views.
 */
package cn.milevio.qujingdata.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.milevio.qujingdata.AppConfig;
import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.api.core.DataSiteService;
import cn.milevio.qujingdata.api.entity.RESTEntity;
import cn.milevio.qujingdata.ui.adapter.DatePopupAdapter;
import cn.milevio.qujingdata.ui.adapter.TreeTargetHolder;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.ui.base.BackActivity;
import cn.milevio.qujingdata.ui.event.PopCheckEvent;
import cn.milevio.qujingdata.utils.LogUtils;
import cn.milevio.qujingdata.utils.MaterialDialogUtils;
import cn.milevio.qujingdata.utils.RetrofitUtils;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

// 统计数据
public class DataTreeActivity extends BackActivity implements OnDateSetListener {

    /**
     * Request code for the area screen; its OK result carries the chosen area as a MenuEntity in
     * the "menu" extra.
     */
    private static final int RCODE_AREA = 1;

    // 标题
    @BindView(R.id.tv_toolbar)
    TextView mainTitle;
    /**
     * Menu from the intent; its type selects the request kind, and its url, year, month and areaid
     * seed the request and filters.
     */
    private MenuEntity menu;
    /**
     * Site and category ids sent with each request; they start from the menu and are replaced by a
     * REQUST_CODE result.
     */
    private String siteId;
    private String catId;

    private AndroidTreeView tree;
    // 快捷菜单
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
    private TimePickerDialog ymDialog;
    /**
     * Year and month filters, kept as the strings sent to the server; month is 1-based, e.g. "3"
     * for March.
     */
    private String year;
    // 月份
    private String month;
    // 月份下拉列表
    private DatePopupAdapter monthpa;
    // 年度下拉列表
    private DatePopupAdapter yearpa;
    // 地区代码
    private String areaid;

    // 返回首页
    @BindView(R.id.layout_back_home)
    RelativeLayout toHome;

    // 返回
    @BindView(R.id.layout_back)
    RelativeLayout toBack;
    // 搜索
    @BindView(R.id.img_search)
    ImageView toSearch;

    /**
     * 主菜单树
     */
    @BindView(R.id.layout_target)
    RelativeLayout layoutTgt;

    @BindView(R.id.layout_custom)
    LinearLayout layoutCustom;

    @BindView(R.id.layout_failure)
    LinearLayout layoutFailure;

    MaterialDialog waitDailog;
    private final int REQUST_CODE = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_data_tree);
        ButterKnife.bind(this);

        EventBus.getDefault().register(this);
        // Category and site ids start from the menu; getData sends them with every request.
        menu = (MenuEntity) getIntent().getExtras().getSerializable("menu");
        if (menu != null) {
            catId = menu.getId();
            siteId = menu.getSid();
        }

        initToolBar();
        // initCustom runs after initToolBar so its title switch for type "10053" overrides the one
        // set by showSiteTitle.
        initCustom();

        // Created before the first getData so the request can show it; getData shows it only when
        // not already visible.
        waitDailog = MaterialDialogUtils.getWaitDialog(context, getString(R.string.msg_data_loading), false);
        getData();

        layoutFailure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    private void initToolBar() {
        mainTitle = (TextView) findViewById(R.id.tv_toolbar);

        // Title chosen by site id; an id outside the switch leaves the layout's text unchanged.
        showSiteTitle(siteId);

        toHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home returns to MainActivity and finishes this screen so it is removed from the
                // back stack.
                Intent intent = new Intent(DataTreeActivity.this, MainActivity.class);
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
                // Search uses the current site id, which a REQUST_CODE result may have changed
                // since start.
                Intent intent = new Intent(DataTreeActivity.this, SearchActivity.class);
                intent.putExtra("siteId", siteId);
                startActivity(intent);
            }
        });
    }

    private void initCustom() {
        // Filters start from the menu; getData sends them and tapped leaves receive copies of
        // them.
        year = menu.getYear();
        month = menu.getMonth();
        areaid = menu.getAreaid();

        // The area selector is visible only for site "0"; other sites hide it but keep its space,
        // since INVISIBLE is used rather than GONE.
        if (!siteId.equals("0")) {
            pwRight.setVisibility(View.INVISIBLE);
        }
        // Only the data menu type gets the date and area bar; for other types ymDialog and the pw
        // click handlers are never set up.
        if (AppConfig.MENU_TO_DATA.equals(menu.getType())) {
            layoutCustom.setVisibility(View.VISIBLE);

            switch (siteId) {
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

            // An empty or "0" month means a whole-year view: month is sent as "12" and the label
            // shows only the year, e.g. year Y gives "Y年".
            if (TextUtils.isEmpty(month) || "0".equals(month)) {
                month = "12";
                tvPwLeft.setText(year + "年");
            } else {
                tvPwLeft.setText(year + "年" + month + "月");
            }

            // Lower bound: now, with the year set to AppConfig.YEAR_START and the month to
            // January; day and time stay as now.
            Calendar minDate = Calendar.getInstance();
            minDate.set(Calendar.YEAR, AppConfig.YEAR_START);
            minDate.set(Calendar.MONTH, 0);

            Calendar maxDate = Calendar.getInstance();
            // Setting MONTH to 12 on a lenient Calendar rolls over into January of next year, so
            // that becomes the picker's upper limit.
            maxDate.set(Calendar.MONTH, 12);

            // This activity is the picker's callback, so the chosen time arrives in onDateSet.
            ymDialog = new TimePickerDialog.Builder()
                    .setTitleStringId(getString(R.string.item_ym_st))
                    .setType(Type.YEAR_MONTH)
                    .setMinMillseconds(minDate.getTimeInMillis())
                    .setMaxMillseconds(maxDate.getTimeInMillis())
                    .setThemeColor(getResources().getColor(R.color.colorPrimary))
                    .setCallBack(this)
                    .build();

            pwLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ymDialog.show(getSupportFragmentManager(), "year_month");
                }
            });

            tvPwRight.setText(getString(R.string.item_area_st));
            pwRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current menu to the area screen; its answer comes back in
                    // onActivityResult under RCODE_AREA.
                    Intent i = new Intent(context, AreaTreeActivity.class);
                    Bundle be = new Bundle();
                    be.putSerializable("menu", menu);
                    i.putExtras(be);
                    startActivityForResult(i, RCODE_AREA);
                }
            });
        }
    }

    /**
     * Main-thread subscriber, live between register in onCreate and unregister in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PopCheckEvent event) {
        // The event's type is read but unused; every type returns.

        switch (event.getType()) {
            default:
                return;
        }
    }

    private void getData() {

        // Without a token no request is sent; the dialog's button only opens LoginActivity and
        // leaves this screen open.
        if (AppBase.token != null) {
            layoutFailure.setVisibility(View.GONE);

            if (waitDailog != null
                    && !waitDailog.isShowing()) {
                waitDailog.show();
            }

            Retrofit retrofit = RetrofitUtils.getInstance(context, "http://www.stats-data.example");
            DataSiteService service = retrofit.create(DataSiteService.class);

            String sign = "";

            // Data menus sign siteId, year, month and areaid and also send catId, which is not
            // among the signed values; other menus sign and send siteId and catId. Both post to
            // the menu's own url.
            if (AppConfig.MENU_TO_DATA.equals(menu.getType())) {
                sign = AppBase.getApiSign(siteId, year, month, areaid);
                call = service.getThenList(
                        menu.getUrl(),
                        sign,
                        siteId,
                        year,
                        month,
                        catId,
                        areaid);
                // Storing the call lets onDestroy cancel it; a reload overwrites the field, so
                // only the latest call is cancelled.
                call.enqueue(callback);
            } else {
                sign = AppBase.getApiSign(siteId, catId);
                call = service.getMenuData(
                        menu.getUrl(),
                        sign,
                        siteId,
                        catId);
                call.enqueue(callback);
            }
        } else {
            new AlertDialog.Builder(this).setMessage("身份信息已过期，请重新登陆！").setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DataTreeActivity.this.startActivity(new Intent(
                                    DataTreeActivity.this, LoginActivity.class));
                        }
                    }).show();
        }
    }

    // 页面关闭时取消未完成的请求
    private Call<RESTEntity<MenuEntity>> call;

    /**
     * One handler serves both request kinds, since both return a list of MenuEntity.
     */
    private Callback<RESTEntity<MenuEntity>> callback = new Callback<RESTEntity<MenuEntity>>() {
        @Override
        public void onResponse(Call<RESTEntity<MenuEntity>> call, Response<RESTEntity<MenuEntity>> response) {
            try {
                RESTEntity<MenuEntity> rest = response.body();
                if (rest != null && rest.isOk()) {
                    // rest.isOk() alone decides success; the returned list is built into a tree as
                    // it is.
                    buildTreeView(rest.getDatas());
                    layoutFailure.setVisibility(View.GONE);
                } else {
                    MaterialDialogUtils.getMessageDialog(context, getString(R.string.msg_nodata)).show();
                    layoutFailure.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                layoutFailure.setVisibility(View.VISIBLE);
                LogUtils.e(AppConfig.LogTag.TAG_ERROR_JSON, e.toString());
            }
            // Placed after the try so success, no data and parse errors all close the wait dialog.
            waitDailog.dismiss();
        }

        @Override
        public void onFailure(Call<RESTEntity<MenuEntity>> call, Throwable throwable) {
            // The cancel in onDestroy delivers a failure here; returning early keeps it from
            // touching the finished activity's dialog and views.
            if (call.isCanceled()) return;
            waitDailog.dismiss();
            layoutFailure.setVisibility(View.VISIBLE);
            MaterialDialogUtils.getMessageDialog(
                    context,
                    getString(R.string.msg_error_network)).show();
        }
    };

    // 构建菜单树
    private void buildTreeView(List<MenuEntity> datas) {
        // A fresh root each time; the old tree view is removed from layoutTgt below, so a reload
        // replaces the tree instead of stacking a second one.
        TreeNode root = TreeNode.root();

        addSiteNode(root, false, datas);

        tree = new AndroidTreeView(context, root);
        tree.setDefaultAnimation(true);
        tree.setDefaultContainerStyle(R.style.TreeNodeStyleCustom, true);
        // Every node, branch or leaf, is drawn by TreeTargetHolder and sent to nodeClickListener.
        tree.setDefaultViewHolder(TreeTargetHolder.class);

        tree.setDefaultNodeClickListener(nodeClickListener);

        layoutTgt.removeAllViews();
        layoutTgt.refreshDrawableState();
        layoutTgt.addView(tree.getView());
    }

    private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
            String action = "";
            // Only leaves act here; the current filters are carried into the leaf's menu before it
            // is opened.
            if (node.isLeaf()) {
                MenuEntity menu = (MenuEntity) value;
                // The leaf entity is changed in place, so the written year, month and area stay on
                // it for later taps too.
                menu.setYear(year);



                if (menu.getAction() != null) {
                    action = menu.getAction();
                }

                // Year-only actions keep the leaf's own month; any other action, including none,
                // gets the selected month. Example: with month "5" and action equal to
                // CONFIRM_YEAR_ACTION, only year and areaid are written.
                if (!action.equals(AppConfig.CONFIRM_YEAR_ACTION)) {
                    menu.setMonth(month);
                }

                menu.setAreaid(areaid);

                AppBase.gotoActivity(menu);
            }
        }
    };

    // 递归添加子节点
    private void addSiteNode(TreeNode parentNode, boolean expanded, List<MenuEntity> datas) {
        // Top-level entries have pid "0"; below that, a child's pid must equal its parent's id.
        String pid = "0";
        if (!parentNode.isRoot()) {
            MenuEntity item = (MenuEntity) parentNode.getValue();
            pid = item.getId();
        }

        // Each call scans all entries, and siblings keep list order. Example: A(id 1, pid 0), B(id
        // 2, pid 1), C(id 3, pid 9) gives root→A→B, and C, whose pid matches no reached node,
        // never appears.
        for (int i = 0; i < datas.size(); i++) {
            MenuEntity et = datas.get(i);
            if (pid.equals(et.getPid())) {
                TreeNode tn = new TreeNode(et);
                parentNode.addChild(tn);

                addSiteNode(tn, expanded, datas);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the latest pending request before unregistering; its callback then returns early
        // in onFailure.
        if (call != null) {
            call.cancel();
        }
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
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        Calendar cr = Calendar.getInstance();
        cr.setTimeInMillis(millseconds);
        // Calendar.MONTH is 0-based, so March (2) is stored as "3"; after a pick the label always
        // shows the month, even if the view started as whole-year.
        year = String.valueOf(cr.get(Calendar.YEAR));
        month = String.valueOf(cr.get(Calendar.MONTH) + 1);

        tvPwLeft.setText(year + "年" + month + "月");
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Area result: area id and label come from the returned menu's id and name, then data
        // reloads with the new areaid.
        if (resultCode == Activity.RESULT_OK
                && requestCode == RCODE_AREA) {
            //根据地区获取对应统计数据
            MenuEntity menuArea = (MenuEntity) data.getExtras().getSerializable("menu");

            areaid = menuArea.getId();
            tvPwTitle.setText(menuArea.getName());

            getData();

        } else if (requestCode == REQUST_CODE) {
            // Matches on request code alone, takes new catId and siteId from the "catId" and "sid"
            // extras, then reloads.
            catId = data.getStringExtra("catId");
            siteId = data.getStringExtra("sid");
            getData();
        }
    }

    /**
     * Same site-to-title mapping as in initCustom; unmatched ids leave the title unchanged.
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
}
