/*
 * Screen titled as leader speeches that only inflates activity_leader_cate_show in onCreate. It
 * declares the state for a list with a title, pull-to-refresh layout, failure panel and left and
 * right choosers, plus year and month popup windows with their layouts and entity lists, a cache
 * DAO, an adapter and string keys for category, year, month, type and function address; onCreate
 * sets none of these.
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
import cn.milevio.qujingdata.api.entity.CommonListEntity;
import cn.milevio.qujingdata.api.entity.CommonMonthEnttiy;
import cn.milevio.qujingdata.api.entity.CommonYearsEnttiy;
import cn.milevio.qujingdata.dao.CacheDao;
import cn.milevio.qujingdata.ui.adapter.CommonListByCateShowAdapter;
import cn.milevio.qujingdata.ui.base.CustomActivity;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/** 领导讲话 */
public class LeaderCateShowActivity extends CustomActivity {

	private CacheDao cacheDao;

	private List<CommonListEntity> listEntity;


	// 弹出式菜单
	private PopupWindow yearPopPage;
	private LinearLayout stats_popup_years_layout;
	private List<CommonYearsEnttiy> listYear;
	private PopupWindow monthPopPage;
	private LinearLayout stats_popup_month_layout;
	private List<CommonMonthEnttiy> listMonth;

	/** UI组件 */
	@ViewInject(R.id.stats_common_tv_title)
	private TextView stats_common_tv_title;
	@ViewInject(R.id.stats_common_layout_pull)
	private SwipeRefreshLayout stats_common_layout_pull;
	@ViewInject(R.id.stats_common_list)
	private ListView stats_common_list;
	@ViewInject(R.id.stats_common_layout_failure)
	private FrameLayout stats_common_layout_failure;
	@ViewInject(R.id.stats_common_failure_tv_info)
	private TextView stats_common_failure_tv_info;
	@ViewInject(R.id.stats_common_layout_content)
	private LinearLayout stats_common_layout_content;

	@ViewInject(R.id.stats_select_left_layout_choose)
	private RelativeLayout stats_select_left_layout_choose;
	@ViewInject(R.id.stats_select_left_tv_choose)
	private TextView stats_select_left_tv_choose;
	@ViewInject(R.id.stats_select_right_layout_choose)
	private RelativeLayout stats_select_right_layout_choose;
	@ViewInject(R.id.stats_select_right_tv_choose)
	private TextView stats_select_right_tv_choose;

	// 数据适配器
	private CommonListByCateShowAdapter listAdapter;
	/**
	 * These keys start as empty strings rather than null, so concatenating or comparing them needs
	 * no null check.
	 */
	private String CID = "";
	private String Month = "";
	private String Year = "";
	private String Types = "";
	private String function_address = "";

	/** 请求关键字 */
	private String yearid = "";
	/**
	 * Kept separate from Year and Month above; the code here sets neither pair.
	 */
	private String monthid = "";

	/** 启动页面意图 */
	private Intent intent;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout supplies the ids that the injected fields above refer to.
		setContentView(R.layout.activity_leader_cate_show);

	}

}
