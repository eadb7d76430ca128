package cn.milevio.qujingdata.ui.custom.pullrefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新布局（包住一个列表）
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    /**
     * 1: 上一次刷新已结束（setRefreshing(false)）；0: 下拉发起的刷新进行中
     */
    public int mEnd;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        if (!refreshing) {
            mEnd = 1;
        }
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mEnd = 0;
                listener.onRefresh();
            }
        });
    }
}
