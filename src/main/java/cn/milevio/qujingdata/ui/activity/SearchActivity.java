/*
 * Search screen: a typed query is trimmed and handed to ListSearchActivity, while a grid of hot
 * keywords is fetched from the data-site service for the current site, and each keyword opens its
 * own menu target. The hot-key request runs from onCreate and again on each tap of the refresh
 * icon; it needs a token, otherwise a dialog sends the user to login. The pending call is kept in
 * a field so onDestroy can cancel it, and the callback ignores the failure that cancel produces.
 */
package cn.milevio.qujingdata.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.milevio.qujingdata.AppConfig;
import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.api.core.DataSiteService;
import cn.milevio.qujingdata.api.entity.RESTEntity;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.ui.base.BackActivity;
import cn.milevio.qujingdata.utils.LogUtils;
import cn.milevio.qujingdata.utils.MaterialDialogUtils;
import cn.milevio.qujingdata.utils.RetrofitUtils;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gc.materialdesign.views.ButtonFlat;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SearchActivity extends BackActivity {
	@BindView(R.id.btn_search)
	ButtonFlat btnSearch;
	@BindView(R.id.img_refresh)
	ImageView imgRefresh;
	@BindView(R.id.grid_hotkey)
	GridView gridHotkey;

	@BindView(R.id.et_search)
	EditText etSearch;
	@BindView(R.id.layout_back_home)
	RelativeLayout toHome;
	@BindView(R.id.layout_back)
	RelativeLayout toBack;

	@BindView(R.id.tv_toolbar)
	TextView mainTitle;

	/**
	 * Optional site filter taken from the launching intent in onResume; null when the extra is
	 * absent, and then the search intent carries no "siteId".
	 */
	private String siteId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ButterKnife.bind(this);

		initToolbar();

		refreshHotkey();
	}

	/**
	 * Home starts MainActivity and closes this screen; back only closes it.
	 */
	private void initToolbar() {
		toHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.this, MainActivity.class);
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
	}

	@OnClick(R.id.btn_search)
	public void goSearch() {
		String q = etSearch.getText().toString();
		// Whitespace-only input becomes empty here, so "   " shows the empty-input toast rather
		// than starting a search.
		q = q.trim();
		if (TextUtils.isEmpty(q)) {
			Toast.makeText(context, getString(R.string.msg_input_empty), Toast.LENGTH_LONG).show();
		} else {
			Intent i = new Intent(context, ListSearchActivity.class);
			i.putExtra("q", q);
			if (siteId != null)
				i.putExtra("siteId", siteId);
			startActivity(i);
		}
	}

	@OnClick(R.id.img_refresh)
	public void refreshHotkey() {
		if (AppBase.token != null) {
			// Spins the refresh icon for one second as feedback; the animation does not wait for
			// the request.
			YoYo.with(Techniques.RotateIn).duration(1000).playOn(imgRefresh);
			Retrofit retrofit = RetrofitUtils.getInstance(context, AppConfig.HTTP_URL);
			DataSiteService service = retrofit.create(DataSiteService.class);
			// The signature is computed from the current site id, and the same id is sent as the
			// request parameter.
			String sign = AppBase.getApiSign(AppBase.msid);
			call = service.searchDictList(sign, AppBase.msid);
			call.enqueue(callback);
		} else {
			new AlertDialog.Builder(this).setMessage("身份信息已过期，请重新登陆！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(SearchActivity.this, LoginActivity.class));
				}
			}).show();
		}
	}

	/**
	 * 显示热词
	 */
	public void buildHotkey(final List<MenuEntity> datas) {
		// A new adapter replaces the old one on every successful response; the click listener
		// indexes the same list the adapter shows, so a grid position maps straight to the tapped
		// menu.
		GridAdapter adp = new GridAdapter(datas);
		gridHotkey.setAdapter(adp);
		gridHotkey.refreshDrawableState();
		gridHotkey.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppBase.gotoActivity(datas.get(position));
			}
		});
	}

	/**
	 * Item ids are just positions, and each cell shows only the menu's name.
	 */
	class GridAdapter extends BaseAdapter {

		List<MenuEntity> menus;
		LayoutInflater mInflater;

		public GridAdapter(List<MenuEntity> menus) {
			this.menus = menus;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return menus.size();
		}

		@Override
		public Object getItem(int position) {
			return menus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuEntity menu = menus.get(position);
			ViewHolder viewHolder = null;
			// Cells are recycled through a ViewHolder kept in the view's tag, so findViewById runs
			// only when a new cell is inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_grid_search, null);
				viewHolder = new ViewHolder();
				viewHolder.gridBox = (LinearLayout) convertView.findViewById(R.id.layout_hot);
				viewHolder.titles = (TextView) convertView.findViewById(R.id.tv_hot);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.titles.setText(menu.getName());
			return convertView;
		}
	}

	static class ViewHolder {
		public LinearLayout gridBox;
		public TextView titles;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling makes Retrofit report onFailure with isCanceled() true, which the callback
		// returns early on, so no dialog is raised for a screen that is closing.
		if (call != null) {
			call.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume rather than once, so goSearch uses whatever the current intent
		// carries.
		siteId = getIntent().getStringExtra("siteId");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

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

	// 页面关闭时取消未完成的请求
	private Call<RESTEntity<MenuEntity>> call;

	private retrofit2.Callback<RESTEntity<MenuEntity>> callback = new retrofit2.Callback<RESTEntity<MenuEntity>>() {
		@Override
		public void onResponse(Call<RESTEntity<MenuEntity>> call, Response<RESTEntity<MenuEntity>> response) {
			try {
				RESTEntity<MenuEntity> rest = response.body();
				// A null body (for example from an error status) and a body not marked ok both
				// show the no-data dialog; an exception while building the grid shows the same
				// dialog and is also logged under the JSON-error tag.
				if (rest != null && rest.isOk()) {
					buildHotkey(rest.getDatas());
				} else {
					MaterialDialogUtils.getMessageDialog(context, getString(R.string.msg_nodata)).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				MaterialDialogUtils.getMessageDialog(context, getString(R.string.msg_nodata)).show();
				LogUtils.e(AppConfig.LogTag.TAG_ERROR_JSON, e.toString());
			}
		}

		@Override
		public void onFailure(Call<RESTEntity<MenuEntity>> call, Throwable throwable) {
			// A cancel from onDestroy lands here; returning early keeps the network-error dialog
			// for real failures only.
			if (call.isCanceled()) return;
			LogUtils.e("error", throwable.toString());
			MaterialDialogUtils.getMessageDialog(context, getString(R.string.msg_error_network)).show();
		}
	};
}
