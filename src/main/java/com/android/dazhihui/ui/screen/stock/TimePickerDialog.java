/*
 * Hour and minute chooser built from two NumberPickers inside an AlertDialog. Callers set the
 * title and the starting time, then call show, which inflates a fresh view each time, so a later
 * setTime takes effect on the next show. The listener fires only when OK is pressed, with the
 * picked values; cancel closes without a callback.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.android.dazhihui.R;

import java.util.Locale;

/**
 * 选择时、分的对话框（24小时制），确定后回调TimeSetListener。
 */
public class TimePickerDialog {

    /**
     * Pads to two digits in Locale.US, so 5 shows as "05" and the digits stay ASCII whatever the
     * device locale.
     */
    private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    private final Context context;
    private String title;
    /**
     * Hour and minute default to 0 until setTime is called; they only seed the pickers and are not
     * updated by the user's choice.
     */
    private int hour;
    private int minute;

    public TimePickerDialog(Context context) {
        this.context = context;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    /** 对话框打开时显示的时间 */
    public void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public void show(final TimeSetListener l) {
        View view = LayoutInflater.from(context).inflate(R.layout.time_picker_dialog, null);
        final NumberPicker hourPicker = (NumberPicker) view.findViewById(R.id.time_picker_dialog_hour);
        final NumberPicker minutePicker = (NumberPicker) view.findViewById(R.id.time_picker_dialog_minute);
        setup(hourPicker, 23, hour);
        setup(minutePicker, 59, minute);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.time_picker_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus commits any value still being typed into a picker's text
                        // field, so the getValue calls below read it.
                        hourPicker.clearFocus();
                        minutePicker.clearFocus();
                        l.onTimeSet(hourPicker.getValue(), minutePicker.getValue());
                    }
                })
                .setNegativeButton(R.string.time_picker_dialog_cancel, null)
                .show();
    }

    /**
     * The range is 0..max, 23 for hours and 59 for minutes; the minimum and maximum are set before
     * the value is applied.
     */
    private static void setup(NumberPicker picker, int max, int value) {
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(TWO_DIGITS);
        picker.setValue(value);
    }

    public interface TimeSetListener {
        void onTimeSet(int hour, int minute);
    }
}
