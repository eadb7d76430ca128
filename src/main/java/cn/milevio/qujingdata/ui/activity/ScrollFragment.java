/*
 * Shows one banner entry passed in as the "scroll" argument: onCreate reads the entity, and
 * onCreateView inflates and fills the image and caption once, then caches the view. Tapping the
 * image opens the banner's target as a page-type menu through AppBase.gotoActivity.
 */
package cn.milevio.qujingdata.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.milevio.qujingdata.AppConfig;
import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.api.entity.ScrollBannerEntity;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.ui.base.ReadyFragment;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;

import com.squareup.picasso.Picasso;

public class ScrollFragment extends ReadyFragment {

	@BindView(R.id.scrollimg)
	ImageView img;
	@BindView(R.id.scrolldesc)
	TextView desc;

	ScrollBannerEntity data;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the fragment to be created with a Bundle holding a serializable
		// ScrollBannerEntity under "scroll"; without arguments getArguments() returns null and
		// this line throws.
		data = (ScrollBannerEntity) getArguments().getSerializable("scroll");
	}

	/**
	 * Cached root view kept across onCreateView calls, so a recreated fragment view returns the
	 * same inflated and filled view instead of loading the image again.
	 */
	View rootview;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (rootview == null) {
			rootview = inflater.inflate(R.layout.item_scrollimg, container, false);
			ButterKnife.bind(this, rootview);

			// The entity's image path is relative and is appended to the base HTTP address.
			String imgurl = AppConfig.HTTP_URL + data.getImgurl();
			Picasso.with(getContext()).load(imgurl).
					placeholder(R.drawable.ic_pic_loading)
					.into(img);
			desc.setText(data.getDescription());

			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Builds a menu entry on the spot so the shared navigation helper can route
					// the tap like any MENU_PAGE menu item.
					MenuEntity menu = new MenuEntity();
					menu.setId(data.getId());
					// The banner's own site: its target (DataTreeActivity) needs the sid.
					menu.setSid(AppBase.msid);
					menu.setType(AppConfig.MENU_PAGE);
					menu.setName(data.getTitle());
					menu.setUrl(data.getUrl());
					AppBase.gotoActivity(menu);
				}
			});
		}
		ButterKnife.bind(rootview);
		return rootview;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
