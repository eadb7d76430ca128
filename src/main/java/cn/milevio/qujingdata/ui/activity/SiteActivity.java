/*
 * Site picker: it loads the site list from the local greenDAO table, or, when that table is empty,
 * fetches the list from the data-site service, stores it and uses it. The list is shown as a tree
 * under a made-up main-site node. Tapping any node returns that site's code as the "areacode"
 * result and closes the screen. The fetch needs a token, otherwise a dialog leads to login; the
 * wait dialog covers only the network fetch, and the pending call is cancelled in onDestroy.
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
import cn.milevio.qujingdata.widget.greendao.Site;
import cn.milevio.qujingdata.widget.greendao.SiteDao;

import com.afollestad.materialdialogs.MaterialDialog;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SiteActivity extends BackActivity {

	@BindView(R.id.layout_site)
	ViewGroup layoutSite;
	SiteDao siteDao;
	MaterialDialog waitDailog;

	private AndroidTreeView tree;
	private String type;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_site);
		ButterKnife.bind(this);

		initToolbar();

		DaoSession session = GreenDaoManger.getSession(this, true);
		siteDao = session.getSiteDao();
		waitDailog = MaterialDialogUtils.getWaitDialog(context, getString(R.string.msg_data_loading), false);
		type = getIntent().getStringExtra("type");
		if (TextUtils.isEmpty(type))
			type = "0";

		getSites();
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		TextView textView = (TextView) toolbar.findViewById(R.id.tv_toolbar);
		textView.setText(R.string.item_sitest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
		// Hides the wait dialog when the screen leaves the foreground, even if the fetch is still
		// running.
		waitDailog.dismiss();
	}

	/**
	 * 获取站点信息
	 */
	private void getSites() {
		if (AppBase.token != null) {
			// Stored rows take priority over the network: once any sites are saved, this screen
			// does not query the service again.
			List<Site> datas = siteDao.loadAll();
			if (datas != null && datas.size() > 0) {
				buildTreeView(datas);
			} else {
				if (waitDailog != null && !waitDailog.isShowing())
					waitDailog.show();
				Retrofit retrofit = RetrofitUtils.getInstance(context, AppConfig.HTTP_URL);
				String sign = AppBase.getApiSign();
				DataSiteService service = retrofit.create(DataSiteService.class);
				call = service.getSites(sign);
				call.enqueue(callback);
			}
		} else {
			new AlertDialog.Builder(this).setMessage("身份信息已过期，请重新登陆！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(SiteActivity.this, LoginActivity.class));
				}
			}).show();
		}
	}

	// 页面关闭时取消未完成的请求
	private Call<RESTEntity<Site>> call;

	private retrofit2.Callback<RESTEntity<Site>> callback = new retrofit2.Callback<RESTEntity<Site>>() {
		@Override
		public void onResponse(Call<RESTEntity<Site>> call, Response<RESTEntity<Site>> response) {
			waitDailog.dismiss();
			try {
				RESTEntity<Site> rest = response.body();
				if (rest != null && rest.isOk()) {
					// Clears the table before inserting the new list in a transaction, so the
					// cache holds only the latest server list.
					siteDao.deleteAll();
					siteDao.insertInTx(rest.getDatas());
					buildTreeView(rest.getDatas());
				} else {
					MaterialDialogUtils.getMessageDialog(context, getString(R.string.msg_nodata)).show();
				}
			} catch (Exception e) {
				// Exceptions here are only logged; unlike the other failure paths, no dialog is
				// shown.
				e.printStackTrace();
				LogUtils.e(AppConfig.LogTag.TAG_ERROR_JSON, e.toString());
			}
		}

		@Override
		public void onFailure(Call<RESTEntity<Site>> call, Throwable throwable) {
			if (call.isCanceled()) return;
			waitDailog.dismiss();
			MaterialDialogUtils.getMessageDialog(context, getString(R.string.msg_error_network)).show();
		}
	};

	private void buildTreeView(List<Site> datas) {
		// The made-up main site has id "0", so addSiteNode hangs every site whose pid is "0"
		// beneath it.
		TreeNode root = TreeNode.root();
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
		layoutSite.addView(tree.getView());
	}

	/**
	 * Builds the tree depth-first: for each node it scans the whole list for sites whose pid
	 * equals the node's id. For example, sites (id 1, pid 0) and (id 2, pid 1) give main, then 1,
	 * then 2. A site whose pid matches no shown id never appears.
	 */
	private void addSiteNode(TreeNode parentNode, boolean expanded, List<Site> datas) {
		String pid = "0";
		// A root node stands for pid "0"; any other node uses its site's id as the pid it looks
		// for.
		if (!parentNode.isRoot()) {
			Site item = (Site) parentNode.getValue();
			pid = item.getId();
		}
		for (int i = 0; i < datas.size(); i++) {
			Site site = datas.get(i);
			if (pid.equals(site.getPid())) {
				TreeNode node = new TreeNode(site);
				parentNode.addChild(node);
				addSiteNode(node, expanded, datas);
			}
		}

	}

	/**
	 * Any node returns its code, including the made-up main site, which carries MAIN_SITE_CODE.
	 */
	private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
		@Override
		public void onClick(TreeNode node, Object value) {
			Site item = (Site) node.getValue();
			// The intent only carries the result; setResult hands it to the activity that started
			// this one, and MainActivity is not launched here.
			Intent i = new Intent(context, MainActivity.class);
			i.putExtra("areacode", item.getCode());
			setResult(RESULT_OK, i);
			finish();
		}
	};
}
