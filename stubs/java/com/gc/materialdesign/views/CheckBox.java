// Stand-in for the material-design library's CheckBox, written for this project.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A check box whose listener fires when a click toggles it (not on setChecked).
 */
public class CheckBox extends android.widget.CheckBox {
    private OnCheckListener onCheckListener;

    public CheckBox(Context context) {
        this(context, null);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isCheck() {
        return isChecked();
    }

    public void setOncheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    @Override
    public void toggle() {
        super.toggle();
        if (onCheckListener != null) {
            onCheckListener.onCheck(this, isChecked());
        }
    }

    public interface OnCheckListener {
        void onCheck(CheckBox view, boolean check);
    }
}
