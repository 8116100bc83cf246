/*
 * Builds a padded, centred title bar that holds one TextView and colours it for the current theme;
 * refreshSkin can be called again after a theme change.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.util.AppConfig;

/**
 * 交易页的标题栏。实现Parcelable只为放进内存中的Fragment参数Bundle里交给交易登录页；
 * View无法从Parcel重建，所以写入时不写内容，读出时为null。
 */
public class TradeHeader extends LinearLayout implements Parcelable {

    /**
     * Reading back always yields null, so code that reads a TradeHeader from a Parcel must expect
     * null; newArray still makes a real array of the requested size.
     */
    public static final Creator<TradeHeader> CREATOR = new Creator<TradeHeader>() {
        @Override
        public TradeHeader createFromParcel(Parcel source) {
            return null;
        }

        @Override
        public TradeHeader[] newArray(int size) {
            return new TradeHeader[size];
        }
    };

    private final TextView titleView;

    public TradeHeader(Context context) {
        this(context, null);
    }

    public TradeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // The padding is 12 dp on every side converted to pixels; for example density 2.0 gives 24
        // px, and the cast drops any fraction.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setText(R.string.trade_header_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(titleView);
        // This runs after titleView is created and added, because refreshSkin colours it.
        refreshSkin();
    }

    /** 按当前主题重新着色 */
    public void refreshSkin() {
        // Only the BLACK colour event picks the black bar colours; any other theme uses the accent
        // pair.
        boolean black = AppConfig.getInstance().getColorEvent() == ColorEvent.BLACK;
        setBackgroundColor(getResources().getColor(black ? R.color.theme_black_bar_bg : R.color.theme_accent));
        titleView.setTextColor(getResources().getColor(black ? R.color.theme_black_bar_text : R.color.theme_accent_text));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
