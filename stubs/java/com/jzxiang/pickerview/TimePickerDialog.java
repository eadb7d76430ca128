// Stand-in for the jzxiang pickerview library's TimePickerDialog, written for this project.
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * A dialog with one wheel per part of the time the Type asks for, kept within the builder's
 * bounds; "确定" calls back with the chosen time in milliseconds. The choice is kept between shows.
 */
public class TimePickerDialog extends DialogFragment implements NumberPicker.OnValueChangeListener {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    private String title;
    private Type type = Type.ALL;
    private final Calendar min = Calendar.getInstance();
    private final Calendar max = Calendar.getInstance();
    private final Calendar current = Calendar.getInstance();
    private int themeColor = Color.DKGRAY;
    private OnDateSetListener callBack;
    private NumberPicker[] pickers;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TextView titleView = new TextView(getActivity());
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setBackgroundColor(themeColor);
        titleView.setPadding(40, 30, 40, 30);

        LinearLayout row = new LinearLayout(getActivity());
        row.setGravity(Gravity.CENTER);
        pickers = new NumberPicker[type.fields];
        for (int i = 0; i < pickers.length; i++) {
            pickers[i] = new NumberPicker(getActivity());
            pickers[i].setTag(FIELDS[i]);
            pickers[i].setOnValueChangedListener(this);
            row.addView(pickers[i]);
        }
        current.setTimeInMillis(Math.max(min.getTimeInMillis(),
                Math.min(max.getTimeInMillis(), current.getTimeInMillis())));
        refresh();

        return new AlertDialog.Builder(getActivity())
                .setCustomTitle(titleView)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) {
                            callBack.onDateSet(TimePickerDialog.this, current.getTimeInMillis());
                        }
                    }
                })
                .create();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        int field = (Integer) picker.getTag();
        int value = newVal - (field == Calendar.MONTH ? 1 : 0);
        // The day is kept where the new month has it, else moved to the month's last day.
        int day = field == Calendar.DAY_OF_MONTH ? value : current.get(Calendar.DAY_OF_MONTH);
        current.set(Calendar.DAY_OF_MONTH, 1);
        current.set(field, value);
        current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        current.setTimeInMillis(Math.max(min.getTimeInMillis(),
                Math.min(max.getTimeInMillis(), current.getTimeInMillis())));
        refresh();
    }

    /**
     * Sets each wheel's range (narrowed to the bounds while the wheels before it sit on them) and
     * value from the current time; months show as 1 to 12.
     */
    private void refresh() {
        boolean atMin = true;
        boolean atMax = true;
        for (NumberPicker picker : pickers) {
            int field = (Integer) picker.getTag();
            int offset = field == Calendar.MONTH ? 1 : 0;
            picker.setMinValue(0);
            picker.setMaxValue((atMax ? max.get(field) : current.getActualMaximum(field)) + offset);
            picker.setMinValue((atMin ? min.get(field) : current.getActualMinimum(field)) + offset);
            picker.setValue(current.get(field) + offset);
            atMin = atMin && current.get(field) == min.get(field);
            atMax = atMax && current.get(field) == max.get(field);
        }
    }

    /**
     * Only some of the library builder's setters exist in this stub; the library also has
     * setCurrentMillseconds, setCyclic and setters for the cancel and sure texts. Here the start
     * value is always the build time clamped to the bounds, and the button texts are fixed.
     */
    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setTitleStringId(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setType(Type type) {
            dialog.type = type;
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            dialog.min.setTimeInMillis(millseconds);
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            dialog.max.setTimeInMillis(millseconds);
            return this;
        }

        public Builder setThemeColor(int color) {
            dialog.themeColor = color;
            return this;
        }

        public Builder setCallBack(OnDateSetListener callBack) {
            dialog.callBack = callBack;
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }
}
