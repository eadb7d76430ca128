/*
 * Swipe-to-refresh container that lets callers register the app's own refresh interface instead of
 * the support library's. setOnRefreshListener wraps the given listener in a SwipeRefreshLayout
 * listener that forwards each refresh. A later call therefore replaces the earlier listener.
 */
package cn.milevio.qujingdata.ui.custom.pullrefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新布局（包住一个列表）
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }
}
