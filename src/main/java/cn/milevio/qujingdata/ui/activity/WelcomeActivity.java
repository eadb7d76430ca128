/*
 * Shows the welcome layout, then opens the login screen after a fixed delay and closes itself.
 * onCreate posts one delayed runnable on a handler, and onDestroy removes it again.
 */
package cn.milevio.qujingdata.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.ui.base.ReadyActivity;

/**
 * 欢迎页：短暂显示后转到系统登录页
 */
public class WelcomeActivity extends ReadyActivity {

    /**
     * Delay in milliseconds before the login screen opens.
     */
    private static final long TIME_SPLASH = 1500;

    private Handler hr = new Handler();

    private Runnable rbe = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(context, SysLoginActivity.class));
            // Finishing the activity takes the welcome screen off the back stack, so back from
            // login does not return here.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        hr.postDelayed(rbe, TIME_SPLASH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before the delay ends must not open the login screen afterwards.
        hr.removeCallbacks(rbe);
    }
}
