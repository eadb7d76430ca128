/*
 * Binds SearchActivity's annotated fields to views found in the given source view, and wires the
 * search button and the refresh icon to goSearch and refreshHotkey. Each required lookup throws if
 * its id is missing or has the wrong type, naming the field in the message. unbind clears the
 * fields and listeners and may run only once.
 */
package cn.milevio.qujingdata.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.milevio.qujingdata.R;

import com.gc.materialdesign.views.ButtonFlat;

public class SearchActivity_ViewBinding<T extends SearchActivity> implements Unbinder {
	protected T target;

	/**
	 * Keeps the search button so unbind can remove its click listener.
	 */
	private View view2131624136;

	/**
	 * Keeps the refresh icon so unbind can remove its click listener.
	 */
	private View view2131624137;

	@UiThread
	public SearchActivity_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
		view = Utils.findRequiredView(source, R.id.btn_search, "field 'btnSearch' and method 'goSearch'");
		target.btnSearch = Utils.castView(view, R.id.btn_search, "field 'btnSearch'", ButtonFlat.class);
		view2131624136 = view;
		// A debouncing listener, so rapid repeated taps call goSearch once rather than once per
		// tap.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.goSearch();
			}
		});
		view = Utils.findRequiredView(source, R.id.img_refresh, "field 'imgRefresh' and method 'refreshHotkey'");
		target.imgRefresh = Utils.castView(view, R.id.img_refresh, "field 'imgRefresh'", ImageView.class);
		view2131624137 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.refreshHotkey();
			}
		});
		target.gridHotkey = Utils.findRequiredViewAsType(source, R.id.grid_hotkey, "field 'gridHotkey'", GridView.class);
		target.mainTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar, "field 'mainTitle'", TextView.class);
		target.toHome = Utils.findRequiredViewAsType(source, R.id.layout_back_home, "field 'toHome'", RelativeLayout.class);
		target.toBack = Utils.findRequiredViewAsType(source, R.id.layout_back, "field 'toBack'", RelativeLayout.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		T target = this.target;
		// target is nulled at the end of the first unbind, so a second call fails here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.etSearch = null;
		target.btnSearch = null;
		target.imgRefresh = null;
		target.gridHotkey = null;
		target.mainTitle = null;
		target.toHome = null;
		target.toBack = null;

		// Listeners are removed through the stored views because the target's own fields were
		// already nulled above.
		view2131624136.setOnClickListener(null);
		view2131624136 = null;
		view2131624137.setOnClickListener(null);
		view2131624137 = null;

		this.target = null;
	}
}
