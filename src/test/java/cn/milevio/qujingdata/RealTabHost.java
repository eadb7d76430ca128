package cn.milevio.qujingdata;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code (named in robolectric.properties): Robolectric's default ShadowTabHost keeps the tabs
 * in a list of its own, adds their indicators to the host instead of its TabWidget, and finds no TabWidget outside
 * an activity's content, so FragmentTabHost's tabs (MainActivity) do not work under it.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /** The same for the tab specs, whose indicators the default shadow keeps to itself. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
