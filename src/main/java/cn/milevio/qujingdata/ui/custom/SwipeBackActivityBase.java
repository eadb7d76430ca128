package cn.milevio.qujingdata.ui.custom;

/**
 * Activities that implement this expose their SwipeBackLayout, so swipe-to-finish can be toggled
 * or triggered from outside the activity.
 */
public interface SwipeBackActivityBase {
    
    /**
     * @return the SwipeBackLayout associated with this activity.
     */
    public SwipeBackLayout getSwipeBackLayout();
    
    /** 是否支持滑动返回 */
    public void setSwipeBackEnable(boolean enable);
    
    /**
     * 当activity栈中处于首位时，植入使应用能够正常划动finish 如
     * <code>
     * getSwipeBackLayout().setEnabled(true);
     * getSwipeBackLayout().setDirectionMode(SwipeBackLayout.FROM_BOTTOM);
     * getSwipeBackLayout().setSwipeListener(new SwipeListener() {
     * 
     * &#64;Override
     * public void onScrollStateChange(int state, float scrollPercent) {}
     *
     * &#64;Override
     * public void onEdgeTouch(int edgeFlag) {
     *     scrollToFinishActivity();
     * }
     *
     * &#64;Override
     * public void onScrollOverThreshold() {}
     * });
     * </code>
     * 
     */
    public void scrollToFinishActivity();
    
}
