/*
 * Edits the start page choice and a begin/end time window kept in the "DefaultScreen" shared
 * preferences. init loads the stored values, with defaults of page tag 268435456, 9:00 and 16:00,
 * then initViews shows them and binds the radio group and the time picker to the fields. Edits
 * stay in memory until the header button with tag 3 writes all five keys at once; tag 0 closes the
 * screen without saving.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
 * 首页设置 界面
 */
public class SettingDefaultScreen extends BaseActivity implements DzhHeader.HeaderCallback {
    private DzhHeader header;
    private RadioGroup screenGroup = null; // 进入模式
    private RelativeLayout beginTimeLayout;
    private RelativeLayout endTimeLayout;
    private TextView beginTimeText;
    private TextView endTimeText;
    private TimePickerDialog timePicker = null;
    /**
     * Holds one of the five values tied to the radio buttons; a stored value outside those five
     * leaves no button checked.
     */
    private int pageSwitchTag = 0;
    private int beginHour = 0;
    private int beginMinute = 0;
    private int endHour = 0;
    private int endMinute = 0;

    private SharedPreferences preferences = null;
    private SharedPreferences.Editor preferencesEditor = null;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.setting_default_page);
        loadPreferences();
        initViews();
    }

    private void loadPreferences() {
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = getSharedPreferences("DefaultScreen", 0);
        pageSwitchTag = preferences.getInt("Page_Switch_Tag",
                268435456);
        beginHour = preferences.getInt("Begin_Hour_Tag", 9);
        beginMinute = preferences.getInt("Begin_Minute_Tag", 0);
        endHour = preferences.getInt("End_Hour_Tag", 16);
        endMinute = preferences.getInt("End_Minute_Tag", 0);
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.customHeader);
        header.setup(this, this);

        screenGroup = (RadioGroup) findViewById(R.id.rgScreen);
        beginTimeLayout = (RelativeLayout) findViewById(R.id.rl_begintime);
        endTimeLayout = (RelativeLayout) findViewById(R.id.rl_endtime);
        beginTimeText = (TextView) findViewById(R.id.tv_begintime);
        endTimeText = (TextView) findViewById(R.id.tv_endtime);
        timePicker = new TimePickerDialog(this);

        setTimeText(beginTimeText, beginHour, beginMinute);
        setTimeText(endTimeText, endHour, endMinute);

        // Set before the initial check below, so that check also passes through the listener and
        // writes back the same value; a stored 536870912 checks rbMarket, which sets 536870912
        // again.
        screenGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbHome) {
                    pageSwitchTag = 0;
                } else if (checkedId == R.id.rbSelf) {
                    pageSwitchTag = 268435456;
                } else if (checkedId == R.id.rbMarket) {
                    pageSwitchTag = 536870912;
                } else if (checkedId == R.id.rbInfo) {
                    pageSwitchTag = 805306368;
                } else if (checkedId == R.id.rbTrade) {
                    pageSwitchTag = 1073741824;
                }
            }
        });
        // An unmatched value checks no button and keeps the loaded value.
        switch (pageSwitchTag) {
            case 0:
                screenGroup.check(R.id.rbHome);
                break;
            case 268435456:
                screenGroup.check(R.id.rbSelf);
                break;
            case 536870912:
                screenGroup.check(R.id.rbMarket);
                break;
            case 805306368:
                screenGroup.check(R.id.rbInfo);
                break;
            case 1073741824:
                screenGroup.check(R.id.rbTrade);
                break;
        }

        beginTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one dialog serves both fields, so its title and time are set again on each
                // open.
                timePicker.setTitleText("起始时间");
                timePicker.setTime(beginHour, beginMinute);
                timePicker.show(new TimePickerDialog.TimeSetListener() {
                    @Override
                    public void onTimeSet(int hour, int minute) {
                        // The begin time must be strictly earlier; with the end at 16:00, choosing
                        // 16:00 is rejected and the old value kept.
                        if (isTimeBefore(hour, minute, endHour, endMinute)) {
                            beginHour = hour;
                            beginMinute = minute;
                            setTimeText(beginTimeText, beginHour, beginMinute);
                        } else {
                            showToast("起始时间必须在截止时间在之前");
                        }
                    }
                });
            }
        });

        endTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timePicker.setTitleText("截止时间");
                timePicker.setTime(endHour, endMinute);
                timePicker.show(new TimePickerDialog.TimeSetListener() {
                    @Override
                    public void onTimeSet(int hour, int minute) {
                        // Checked against the begin time in the fields, so the window stays
                        // non-empty; an end equal to the begin time is rejected.
                        if (isTimeBefore(beginHour, beginMinute, hour, minute)) {
                            endHour = hour;
                            endMinute = minute;
                            setTimeText(endTimeText, endHour, endMinute);
                        } else {
                            showToast("截止时间必须在起始时间之后");
                        }
                    }
                });
            }
        });
    }

    private void savePreferences() {
        // Created on first save and reused afterwards.
        if (preferencesEditor == null) {
            preferencesEditor = preferences.edit();
        }
        preferencesEditor.putInt("Page_Switch_Tag", pageSwitchTag);
        preferencesEditor.putInt("Begin_Hour_Tag", beginHour);
        preferencesEditor.putInt("Begin_Minute_Tag", beginMinute);
        preferencesEditor.putInt("End_Hour_Tag", endHour);
        preferencesEditor.putInt("End_Minute_Tag", endMinute);
        // commit() writes synchronously before the success toast is shown.
        preferencesEditor.commit();
        showToast("保存成功");
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private boolean isTimeBefore(int begHour, int begMin, int endHour, int endMin) {
        // Compares minutes since midnight: 9:30 gives 570 and 16:00 gives 960, so 9:30 is before
        // 16:00.
        return begHour * 60 + begMin < endHour * 60 + endMin;
    }

    private void setTimeText(TextView textView, int hour, int minute) {
        // Only the minute is zero-padded: 9 and 5 give "9:05", 16 and 30 give "16:30".
        textView.setText(hour + ":"
                + (minute < 10 ? ("0" + minute) : minute));
    }

    /**
     * 设置标题
     */
    @Override
    public void initHeader(Context context, DzhHeader.HeaderParams params) {
        params.type = 16680;
        params.menuText = "保存"; // set menu text.
        params.title = getString(R.string.SystemSettingMenu_DefaultScreen); // title
        params.listener = new DzhHeader.HeaderClickListener() {

            @Override
            public boolean onHeaderClick(View v) {

                // The header's view tag picks the action: 0 closes, 3 saves, and any other tag is
                // ignored; true is returned in each case.
                switch (((Integer) v.getTag()).intValue()) {
                    case 0:
                        finish();
                        break;
                    case 3:
                        savePreferences();
                        break;
                }
                return true;
            }
        };
    }

    @Override
    public void setHeader(DzhHeader header) {

    }

    @Override
    protected void onColorEvent(ColorEvent event) {
        super.onColorEvent(event);
        // Uses header, which initViews assigns.
        header.refreshColors();
    }
}
