/*
 * Displays one image that Picasso loads from the "url" extra, with a loading drawable shown until
 * it arrives, and puts the "desc" extra in the caption view. Both views are looked up by id
 * directly, so those ids must exist in activity_image_touch.
 */
package cn.milevio.qujingdata.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.ui.base.BackActivity;

import com.squareup.picasso.Picasso;

/**
 * 显示网页中被点击的图片及其说明，extras "url" 和 "desc"
 */
public class ImageTouchActivity extends BackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_touch);

        ImageView img = (ImageView) findViewById(R.id.img_touch);
        Picasso.with(context).load(getIntent().getStringExtra("url"))
                .placeholder(R.drawable.ic_pic_loading)
                .into(img);
        ((TextView) findViewById(R.id.tv_desc)).setText(getIntent().getStringExtra("desc"));
    }
}
