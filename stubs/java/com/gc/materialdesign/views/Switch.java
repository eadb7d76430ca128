// Stand-in for the material-design library's Switch, written for this project.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An on/off switch that toggles on click or drag.
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
