/*
 * Binds SiteActivity's layoutSite container from the given source view, throwing with the field
 * name if the id is missing or not a ViewGroup; unbind clears it and fails if called a second
 * time.
 */
package cn.milevio.qujingdata.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.milevio.qujingdata.R;

public class SiteActivity_ViewBinding<T extends SiteActivity> implements Unbinder {
	protected T target;

	@UiThread
	public SiteActivity_ViewBinding(T target, View source) {
		this.target = target;

		target.layoutSite = Utils.findRequiredViewAsType(source, R.id.layout_site, "field 'layoutSite'", ViewGroup.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.layoutSite = null;

		this.target = null;
	}
}
