/*
 * Speech list screen that only inflates stats_select_leader_layout in onCreate. It declares a
 * chooser row with title and selection text, a pull-to-refresh list with its adapter and entity
 * list, a failure panel with a reload text, one popup window with a years layout and year list, a
 * cache DAO and string keys for year, category and function address; onCreate sets none of these.
 */
package cn.milevio.qujingdata.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.api.entity.CommonYearsEnttiy;
import cn.milevio.qujingdata.api.entity.LeaderEntity;
import cn.milevio.qujingdata.dao.CacheDao;
import cn.milevio.qujingdata.ui.adapter.LeaderListAdapter;
import cn.milevio.qujingdata.ui.base.CustomActivity;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/** 讲话列表 */
public class LeaderListActivity extends CustomActivity {

	private CacheDao cacheDao;
	
    private List<LeaderEntity> listEntity;
    private LeaderListAdapter listAdapter;

    // 弹出式菜单
    PopupWindow popPage;
    
    // xml组件
    @ViewInject(R.id.stats_select_leader_layout_content) 
    private LinearLayout stats_select_leader_layout_content;
    @ViewInject(R.id.stats_select_leader_layout_choose) 
    private RelativeLayout stats_leader_layout_choose;
    @ViewInject(R.id.stats_select_leader_tv_title)
    private TextView stats_select_leader_tv_title;
    @ViewInject(R.id.stats_select_leader_tv_choose)
    private TextView stats_select_leader_tv_choose;

    /**
     * These view fields are filled only if xUtils view injection runs for this activity; onCreate
     * here only sets the layout.
     */
    @ViewInject(R.id.stats_common_layout_pull)
    private SwipeRefreshLayout stats_common_layout_pull;
    @ViewInject(R.id.stats_common_list)
    private ListView stats_common_list;
    @ViewInject(R.id.stats_common_layout_failure)
    private FrameLayout stats_common_layout_failure;
    @ViewInject(R.id.stats_common_failure_tv_info)
    private TextView stats_common_failure_tv_info;
    @ViewInject(R.id.stats_common_failure_tv_reload)
    private TextView stats_common_failure_tv_reload;
    
    private List<CommonYearsEnttiy> yearsList;
    LinearLayout stats_popup_years_layout;
    
    /**
     * Starts empty, as do the request keys below, so string use needs no null check.
     */
    private String yearid = "";

    /** 请求关键字 */
    private String Year = "";
    private String CID = "";

    /** 启动页面意图 */
    private Intent intent;

    private String function_address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds the chooser and list ids named in the annotations above.
        setContentView(R.layout.stats_select_leader_layout);

    }

}
