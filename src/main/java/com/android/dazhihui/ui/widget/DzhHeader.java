/*
 * Title bar that rebuilds its buttons and title from a fresh HeaderParams object on every refresh,
 * using whatever the screen's initHeader wrote into it. The tabs are built only once, on the first
 * refresh whose callback is a TabCheckedListener, and from then on the title stays hidden. Tab
 * check changes update currentTab and are forwarded to that listener, while button clicks always
 * go to the listener in the current params.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * 各界面的标题栏。界面实现 HeaderCallback 并调用 setup：标题栏让界面填写 HeaderParams，
 * 再按其 type 的各位显示按钮和标题。左按钮的 tag 为 0，右按钮的 tag 为 3，点击交给 params.listener。
 * 若 HeaderCallback 同时是 TabCheckedListener，标题处改为选项卡（R.array.dzh_header_tabs）。
 */
public class DzhHeader extends LinearLayout {

    /** 左按钮：菜单（打开侧边菜单） */
    private static final int LEFT_MENU = 0x04;
    /** 左按钮：返回 */
    private static final int LEFT_BACK = 0x08;
    /** 标题 */
    private static final int TITLE = 0x20;
    /** 右按钮：图标 rightIcon */
    private static final int RIGHT_ICON = 0x2000;
    /** 右按钮：文字 menuText */
    private static final int RIGHT_TEXT = 0x4000;

    private TextView leftButton;
    private TextView titleView;
    private RadioGroup tabGroup;
    private TextView rightButton;
    /**
     * Starts non-null so the click handler and the first refresh can read listener before any
     * screen has filled the params.
     */
    private HeaderParams params = new HeaderParams();
    private TabCheckedListener tabListener;
    /**
     * Index of the last checked tab; it stays 0 until a change is reported, which matches the
     * first tab being checked when the tabs are created.
     */
    private int currentTab;

    public DzhHeader(Context context) {
        this(context, null);
    }

    public DzhHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.dzh_header_height));
        inflate(context, R.layout.dzh_header, this);
        leftButton = (TextView) findViewById(R.id.dzh_header_left);
        titleView = (TextView) findViewById(R.id.dzh_header_title);
        tabGroup = (RadioGroup) findViewById(R.id.dzh_header_tabs);
        rightButton = (TextView) findViewById(R.id.dzh_header_right);
        leftButton.setTag(0);
        rightButton.setTag(3);
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // params is read at click time, so a listener installed by a later refresh or by
                // setOnHeaderButtonClickListener is used without registering the click handler
                // again.
                if (params.listener != null) {
                    params.listener.onHeaderClick(v);
                }
            }
        };
        leftButton.setOnClickListener(click);
        rightButton.setOnClickListener(click);
        // Colors are applied once here; after a theme change, refreshColors has to be called
        // again.
        refreshColors();
    }

    /** 绑定界面：取参数、建按钮和标题，再把标题栏交给界面 */
    public void setup(Activity activity, HeaderCallback callback) {
        refresh(activity, callback, false);
        // setHeader runs after the first refresh, so the screen receives a header that is already
        // filled in.
        callback.setHeader(this);
    }

    /** 重新向界面取参数并重建按钮和标题（如切换了页面）；animate 不使用 */
    public void refresh(Activity activity, HeaderCallback callback, boolean animate) {
        HeaderParams p = new HeaderParams();
        // 先前用 setOnHeaderButtonClickListener 设的监听，界面没有另设时保留
        p.listener = params.listener;
        // initHeader may replace listener or keep the one carried over; all other fields start at
        // their defaults, so a screen must fill them again on every refresh.
        callback.initHeader(activity, p);
        params = p;

        int type = p.type;
        // Either left bit shows the button, and the back bit decides the label; for example, type
        // 0x28 (back plus title) shows the back label and the title, and 0x0C also shows back.
        // INVISIBLE rather than GONE keeps the button's space, so the other views do not shift.
        leftButton.setVisibility((type & (LEFT_MENU | LEFT_BACK)) != 0 ? VISIBLE : INVISIBLE);
        leftButton.setText((type & LEFT_BACK) != 0 ? R.string.dzh_header_back : R.string.dzh_header_menu);

        // Tabs are created only once; later refreshes, even with another TabCheckedListener, keep
        // the first tabs and the first listener.
        if (tabListener == null && callback instanceof TabCheckedListener) {
            createTabs((TabCheckedListener) callback);
        }
        titleView.setText(p.title);
        // The title is shown only when the TITLE bit is set and no tabs exist.
        titleView.setVisibility((type & TITLE) != 0 && tabListener == null ? VISIBLE : INVISIBLE);

        // The icon wins when both right bits are set and rightIcon is present; without an icon the
        // text is used, so type 0x6000 with only menuText shows the text button. A set bit whose
        // value is missing hides the button.
        if ((type & RIGHT_ICON) != 0 && p.rightIcon != null) {
            rightButton.setText(null);
            // In icon mode the drawable is the whole background; text mode puts back the header
            // button background, so switching between the two modes on refresh redraws correctly.
            rightButton.setBackground(p.rightIcon);
            rightButton.setVisibility(VISIBLE);
        } else if ((type & RIGHT_TEXT) != 0 && p.menuText != null) {
            rightButton.setText(p.menuText);
            rightButton.setBackgroundResource(R.drawable.dzh_header_button_bg);
            rightButton.setVisibility(VISIBLE);
        } else {
            rightButton.setVisibility(INVISIBLE);
        }
    }

    private void createTabs(TabCheckedListener listener) {
        tabListener = listener;
        // The checked state comes first because a ColorStateList uses the first state set that
        // matches; the empty set is the fallback for unchecked tabs.
        ColorStateList textColors = new ColorStateList(
                new int[][] {new int[] {android.R.attr.state_checked}, new int[0]},
                new int[] {ContextCompat.getColor(getContext(), R.color.dzh_header_tab_checked_text),
                        ContextCompat.getColor(getContext(), R.color.dzh_header_text)});
        // The side padding is a quarter of the header height.
        int padding = getResources().getDimensionPixelSize(R.dimen.dzh_header_height) / 4;
        String[] titles = getResources().getStringArray(R.array.dzh_header_tabs);
        for (int i = 0; i < titles.length; i++) {
            RadioButton button = new RadioButton(getContext());
            // Each button gets a generated id, which RadioGroup needs to track the checked child
            // and uncheck the others.
            button.setId(generateViewId());
            // A null button drawable removes the radio circle, so a tab shows only its background
            // and text.
            button.setButtonDrawable(null);
            button.setBackgroundResource(R.drawable.dzh_header_tab_bg);
            button.setTextColor(textColors);
            button.setGravity(Gravity.CENTER);
            button.setPadding(padding, 0, padding, 0);
            button.setText(titles[i]);
            // 第一个选项卡预先选中，不通知界面（界面自己加载第一页）
            button.setChecked(i == 0);
            tabGroup.addView(button, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            final int position = i;
            // The listener is attached after setChecked, so the preset first tab never reports.
            // Switching tabs reports the old tab with false and the new tab with true, and only
            // the latter moves currentTab.
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        currentTab = position;
                    }
                    tabListener.onTabChecked(buttonView, position, isChecked);
                }
            });
        }
        tabGroup.setVisibility(VISIBLE);
    }

    /** 按当前主题重设颜色 */
    public void refreshColors() {
        int textColor = ContextCompat.getColor(getContext(), R.color.dzh_header_text);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dzh_header_bg));
        titleView.setTextColor(textColor);
        leftButton.setTextColor(textColor);
        rightButton.setTextColor(textColor);
    }

    public void setTitle(String title) {
        // Updates both the live view and the current params, but the next refresh rebuilds params
        // from initHeader and replaces this title.
        params.title = title;
        titleView.setText(title);
    }

    public void setOnHeaderButtonClickListener(HeaderClickListener listener) {
        // Stored in the current params and carried into the next ones by refresh, unless
        // initHeader sets its own.
        params.listener = listener;
    }

    /**
     * 选中选项卡 tab；子选项卡 subTab 由界面在 onTabChecked 中处理。
     * tab 已选中时再通知一次，让界面处理 subTab。
     */
    public void changeTab(int tab, int subTab) {
        // tab is an index into tabGroup's children, so it must refer to a tab that was created.
        RadioButton button = (RadioButton) tabGroup.getChildAt(tab);
        if (button.isChecked()) {
            tabListener.onTabChecked(button, tab, true);
        } else {
            // setChecked fires the button's listener, which updates currentTab and notifies the
            // screen; RadioGroup then unchecks the previous tab, which reports false.
            button.setChecked(true);
        }
    }

    public int getCurrentPostion() {
        return currentTab;
    }

    /**
     * Filled in by the screen's initHeader; refresh creates a new instance every time.
     */
    public static class HeaderParams {
        /** 按钮位：0x04 菜单按钮，0x08 返回按钮，0x20 标题，0x2000 右图标按钮，0x4000 右文字按钮 */
        public int type;
        public String title;
        public HeaderClickListener listener;
        public Drawable rightIcon;
        public String menuText;
    }

    public interface HeaderCallback {
        void initHeader(Context context, HeaderParams params);

        void setHeader(DzhHeader header);
    }

    public interface HeaderClickListener {
        /** view 的 tag（Integer）：0 左按钮，3 右按钮 */
        boolean onHeaderClick(View view);
    }

    public interface TabCheckedListener {
        void onTabChecked(CompoundButton button, int position, boolean checked);
    }
}
