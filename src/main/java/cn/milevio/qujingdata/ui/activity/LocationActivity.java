/*
 * Gets the shared LocationTask for the application context, registers this activity as its
 * listener and starts locating 500 ms after onCreate. The three listener callbacks have empty
 * bodies, so location, regeocode results and error codes reach this activity without changing
 * anything.
 */
package cn.milevio.qujingdata.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.ui.base.ReadyActivity;
import cn.milevio.qujingdata.widget.amap.LocationTask;
import cn.milevio.qujingdata.widget.amap.OnLocationGetListener;
import cn.milevio.qujingdata.widget.greendao.Position;

public class LocationActivity extends ReadyActivity implements OnLocationGetListener {

    LocationTask locationTask;

    private void initObj() {
        // 定义定位任务
        Log.i("FFF", "初始化定位");
        locationTask = LocationTask.getInstance(getApplicationContext());
        locationTask.setLocationGetListener(this);
        // The Handler is created in onCreate on the main thread, so the delayed start also runs on
        // the main thread, after setLocationGetListener has already been called.
        Handler hr = new Handler();
        hr.postDelayed(new Runnable() {

            @Override
            public void run() {
                locationTask.start();
            }
        }, 500);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        initObj();
    }

    @Override
    public void onLocationGet(Position entity) {

    }

    @Override
    public void onRegecodeGet(Position entity) {

    }

    @Override
    public void onFailedGet(int errorCode) {

    }
}
