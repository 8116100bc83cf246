/*
 * Runs the app's main activity: a sliding frame that holds a settings fragment and a tab
 * container, plus the prompts shown on top of it at startup. init builds the container and the
 * settings fragment, sets the layout, and registers a connectivity receiver. It also posts delayed
 * tasks for the update or announcement prompt, the first-launch guide and an optional crash-report
 * upload. Update and notice state come from the shared AppConfig singleton, and the upgradeHandled
 * flag keeps the forced, optional and background update paths from acting more than once per
 * instance. Back presses, new intents and saved state are all handed to MainContainer, which owns
 * tab switching.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.storage.config.PhoneConfig;
import com.android.dazhihui.net.ConnectionManager;
import com.android.dazhihui.net.HttpClient;
import com.android.dazhihui.service.DownloadService;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.TradeMainFragment;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.ui.screen.ScreenTabs;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.SlideableFrame;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.PageRouter;
import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MainScreen extends BaseActivity implements SystemSetingScreen.SettingsObserver, SlideableFrame.FrameObserver {
    /**
     * Starts true in the static block and is set false by either notice dialog; being static, it
     * is shared by every instance of this activity.
     */
    public static boolean noticePending;
    private AppConfig settings;
    public SlideableFrame slideFrame;
    private Fragment settingFragment;
    private ConfirmDialog noticeDialog;
    private AlertDialog updateDialog;
    /**
     * Set true once the forced dialog, the optional dialog or a background download has started.
     * Each of those paths checks it first, so only one of them acts per activity instance.
     */
    private boolean upgradeHandled;
    private BroadcastReceiver upgradeReceiver;
    /**
     * Posted on slideFrame by init and removed in onStop, so a stop within the 2000 ms delay drops
     * the prompt; onResume does not post it again.
     */
    private Runnable notifyTask;
    protected MainContainer mainContainer;
    /**
     * Starts at 0, so the first back press always counts as more than 2500 ms after the last one.
     */
    private long lastBackPressTime;
    /**
     * Written by shouldShowNoticeToday and read by the daily-option button, so the check must run
     * before that dialog is built.
     */
    private String todayDate;

    /**
     * Replaces the URLSpans produced by auto-linking, so a tap on a notice link goes through
     * PageRouter.openLink with this activity and an empty third argument.
     */
    private class LinkSpan extends ClickableSpan {
        private String url;

        LinkSpan(String str) {
            this.url = str;
        }

        @Override
        public void onClick(View widget) {
            PageRouter.openLink(MainScreen.this, this.url, "");
        }
    }

    public MainScreen() {
        this.settings = AppConfig.getInstance();
        this.upgradeHandled = false;
        // Registered for connectivity changes in init. Each change that arrives while no update
        // path has acted schedules a re-check 15000 ms later instead of acting at once.
        this.upgradeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                StringUtils.debug("GUH", "MainScreen upgradeReceiver mUpgradeHandle=" + MainScreen.this.upgradeHandled);
                // Nothing is scheduled before the layout sets slideFrame or while the activity is
                // finishing. Several changes in one window each post a runnable, but the flag
                // check inside run stops later ones once the first has started a download.
                if (MainScreen.this.slideFrame != null && !MainScreen.this.upgradeHandled && !MainScreen.this.isFinishing()) {
                    MainScreen.this.slideFrame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            StringUtils.debug("GUH", "MainScreen backgroud update by receiver mUpgradeHandle=" + MainScreen.this.upgradeHandled);
                            // startDownload is evaluated last, so it is called only when an update
                            // exists, nothing has handled it, the device is connected and the
                            // network is Wi-Fi. The flag is set only when it returns true, so a
                            // failed start lets a later connectivity change try again.
                            if (MainScreen.this.settings.isUpdateAvailable() && !MainScreen.this.upgradeHandled && ConnectionManager.getInstance().isConnected() && ConnectionManager.getInstance().getNetworkType() == ConnectivityManager.TYPE_WIFI && DownloadService.startDownload(MainScreen.this, MainScreen.this.settings.getUpdateUrl(), true, true)) {
                                StringUtils.debug("GUH", "MainScreen backgroud update by receiver");
                                MainScreen.this.upgradeHandled = true;
                            }
                        }
                    }, 15000);
                }
            }
        };
        // Shows a pending update prompt or announcement after the screen has started
        this.notifyTask = new Runnable() {
            @Override
            public void run() {
                StringUtils.debug("GUH", "MainScreen mNotifyTask update mUpgradeHandle=" + MainScreen.this.upgradeHandled + " isNeedTipUpdate=" + MainScreen.this.settings.getUpdateTipState());
                // Forced update wins, then the optional update (tip state 0 and an update
                // available), then the notice. When an update dialog is shown, the notice is shown
                // later from that dialog's buttons instead.
                if (!MainScreen.this.upgradeHandled) {
                    if (MainScreen.this.settings.isForceUpdate()) {
                        MainScreen.this.showForceUpdateDialog();
                        MainScreen.this.upgradeHandled = true;
                    } else if (MainScreen.this.settings.getUpdateTipState() == 0 && MainScreen.this.settings.isUpdateAvailable()) {
                        MainScreen.this.showOptionalUpdateDialog();
                        MainScreen.this.upgradeHandled = true;
                    } else if (!TextUtils.isEmpty(MainScreen.this.settings.getNotice()) && !MainScreen.this.isFinishing()) {
                        // For broker id 8626 or 8659 the once-a-day variant is used. The notice is
                        // cleared whether or not it was shown today, so a suppressed notice is
                        // dropped rather than kept for later.
                        if (AppConfig.getBrokerId() == 8626 || AppConfig.getBrokerId() == 8659) {
                            if (MainScreen.this.shouldShowNoticeToday()) {
                                MainScreen.this.showNoticeWithDailyOption();
                            }
                            MainScreen.this.settings.setNotice(null);
                            return;
                        }
                        MainScreen.this.showNoticeDialog();
                        MainScreen.this.settings.setNotice(null);
                    }
                }
            }
        };
    }

    static {
        noticePending = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // These stay 0 when the intent carries no extras, which selects tab 0 and fragment index
        // 0.
        int tabId = 0;
        int fragmentId = 0;
        int fragmentIndex = 0;
        super.onNewIntent(intent);
        // A trade request is handled and returns before setIntent, so getIntent keeps the earlier
        // intent in that case.
        if (RequestBuilder.hasTradeRequest(intent.getExtras())) {
            RequestBuilder.handleTradeRequest(this, intent.getExtras());
            return;
        }
        setIntent(intent);
        Bundle bundle = intent.getExtras();
        int tab = 0;
        if (bundle != null) {
            tabId = bundle.getInt("TAB_ID", 0);
            fragmentId = bundle.getInt("FRAGMENT_ID", 0);
            fragmentIndex = bundle.getInt("fragment_index", 0);
            // The tab index is derived from both TAB_ID and FRAGMENT_ID, whereas initContainer
            // passes TAB_ID straight to MainContainer.
            tab = ScreenTabs.getTabIndex(tabId, fragmentId);
        }
        switchTab(tab, bundle, fragmentIndex);
    }

    /**
     * Returns true unless the stored "Time" value equals today's yyyy-MM-dd string. A missing
     * value also gives true, and every call refreshes todayDate as a side effect.
     */
    private boolean shouldShowNoticeToday() {
        // Formatted with the device's default time zone, so "today" follows local time.
        this.todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        SharedPreferences shared = getSharedPreferences("isToday", Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(shared.getString("Time", "")) || !shared.getString("Time", "").equals(this.todayDate)) {
            return true;
        }
        return false;
    }

    /**
     * Forced variant: the cancel button and checkbox are hidden, so the only choices are to open
     * the download page and exit, or to exit with the back key.
     */
    private void showForceUpdateDialog() {
        if (this.settings.isForceUpdate()) {
            ScrollView updateLayout = (ScrollView) inflateView(R.layout.update_layout);
            TextView versionText = (TextView) updateLayout.findViewById(R.id.update_tx01);
            TextView newVersionText = (TextView) updateLayout.findViewById(R.id.update_tx02);
            TextView descriptionText = (TextView) updateLayout.findViewById(R.id.update_tx03);
            View cancelMenu = updateLayout.findViewById(R.id.update_cancel_menu);
            View okMenu = updateLayout.findViewById(R.id.update_ok_menu);
            View cbGroup = updateLayout.findViewById(R.id.update_cb_group);
            cancelMenu.setVisibility(View.GONE);
            cbGroup.setVisibility(View.GONE);
            versionText.setText(getString(R.string.nowversion) + this.settings.getVersion());
            newVersionText.setText(getString(R.string.newversion) + this.settings.getNewVersion());
            descriptionText.setText(this.settings.getUpdateDescription());
            okMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainScreen.this.updateDialog != null) {
                        MainScreen.this.updateDialog.dismiss();
                    }
                    // The download URL is launched before exitApp, so the viewing activity is
                    // started while this process shuts down.
                    MainScreen.this.handleUpdateAction(0);
                    DzhApplication.getInstance().exitApp();
                }
            });
            // Any earlier update dialog is closed first, so at most one is showing and the field
            // always refers to the visible one.
            if (this.updateDialog != null) {
                this.updateDialog.dismiss();
            }
            this.updateDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_dialog_Transparent)).setView(updateLayout).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the first key event of a press counts. Returning false leaves default
                    // handling in place, but setCancelable(false) keeps back from dismissing the
                    // dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        DzhApplication.getInstance().exitApp();
                    }
                    return false;
                }
            }).setCancelable(false).create();
            this.updateDialog.show();
        }
    }

    /**
     * Cancel, OK and a back-key cancel all store the checkbox as tip state 1 (checked) or 0.
     * Because the prompt requires state 0, a checked box stops this dialog from appearing on later
     * launches.
     */
    private void showOptionalUpdateDialog() {
        if (this.settings.isUpdateAvailable() && this.settings.getUpdateTipState() == 0) {
            ScrollView updateLayout = (ScrollView) inflateView(R.layout.update_layout);
            TextView versionText = (TextView) updateLayout.findViewById(R.id.update_tx01);
            TextView newVersionText = (TextView) updateLayout.findViewById(R.id.update_tx02);
            TextView descriptionText = (TextView) updateLayout.findViewById(R.id.update_tx03);
            View cancelMenu = updateLayout.findViewById(R.id.update_cancel_menu);
            View okMenu = updateLayout.findViewById(R.id.update_ok_menu);
            final CheckBox updateCheck = (CheckBox) updateLayout.findViewById(R.id.update_cb);
            if (this.settings.getUpdateTipState() == 1) {
                updateCheck.setChecked(true);
            } else {
                updateCheck.setChecked(false);
            }
            versionText.setText(getString(R.string.nowversion) + this.settings.getVersion());
            newVersionText.setText(getString(R.string.newversion) + this.settings.getNewVersion());
            descriptionText.setText(this.settings.getUpdateDescription());
            cancelMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainScreen.this.updateDialog != null) {
                        MainScreen.this.updateDialog.dismiss();
                    }
                    if (updateCheck.isChecked()) {
                        MainScreen.this.settings.setUpdateTipState(1);
                    } else {
                        MainScreen.this.settings.setUpdateTipState(0);
                    }
                    // With argument 1, handleUpdateAction shows the pending notice, if there is
                    // one, after the user declines.
                    MainScreen.this.handleUpdateAction(1);
                }
            });
            okMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainScreen.this.updateDialog != null) {
                        MainScreen.this.updateDialog.dismiss();
                    }
                    // Argument 0 only opens the download page, so OK shows the pending notice
                    // itself further down.
                    MainScreen.this.handleUpdateAction(0);
                    if (updateCheck.isChecked()) {
                        MainScreen.this.settings.setUpdateTipState(1);
                    } else {
                        MainScreen.this.settings.setUpdateTipState(0);
                    }
                    if (!TextUtils.isEmpty(MainScreen.this.settings.getNotice()) && !MainScreen.this.isFinishing()) {
                        MainScreen.this.showNoticeDialog();
                        MainScreen.this.settings.setNotice(null);
                    }
                }
            });
            if (this.updateDialog != null) {
                this.updateDialog.dismiss();
            }
            // The dialog is cancelable here, so back or an outside touch fires onCancel, which
            // records the checkbox and moves on to the notice like the cancel button. A plain
            // dismiss() from the buttons does not reach this listener.
            this.updateDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_dialog_Transparent)).setView(updateLayout).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (updateCheck.isChecked()) {
                        MainScreen.this.settings.setUpdateTipState(1);
                    } else {
                        MainScreen.this.settings.setUpdateTipState(0);
                    }
                    MainScreen.this.handleUpdateAction(1);
                }
            }).create();
            this.updateDialog.show();
        }
    }

    // 0 opens the download page, 1 goes on to the pending announcement
    protected void handleUpdateAction(int which) {
        if (which == 0) {
            if (!TextUtils.isEmpty(this.settings.getUpdateUrl())) {
                // ACTION_VIEW hands the URL to whichever installed app handles it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.settings.getUpdateUrl())));
            }
        } else if (which == 1 && !TextUtils.isEmpty(this.settings.getNotice()) && !isFinishing()) {
            showNoticeDialog();
            this.settings.setNotice(null);
        }
    }

    /**
     * Ignored until init has set slideFrame.
     */
    public void setLeftMenuShowListener(SlideableFrame.LeftMenuListener listener) {
        if (this.slideFrame != null) {
            this.slideFrame.setLeftMenuShowListener(listener);
        }
    }

    /**
     * Strips every '$', auto-links web URLs, then rebuilds the text so that only link spans remain
     * and each opens inside the app.
     */
    private void showNoticeDialog() {
        String noticeStr = this.settings.getNotice();
        if (!TextUtils.isEmpty(noticeStr)) {
            this.noticeDialog = new ConfirmDialog();
            this.noticeDialog.setTitle("\u516c\u544a");
            // The dollar sign is escaped because it is special in a regex; for example "a$b$"
            // becomes "ab".
            noticeStr = noticeStr.replaceAll("\\$", "");
            TextView content = new TextView(this);
            content.setAutoLinkMask(Linkify.WEB_URLS);
            content.setTextColor(getResources().getColor(R.color.black));
            // 20dip padding on the left and top, 10dip on the right and bottom.
            int size = (int) getResources().getDimension(R.dimen.dip20);
            content.setPadding(size, size, (int) getResources().getDimension(R.dimen.dip10), (int) getResources().getDimension(R.dimen.dip10));
            content.setText(noticeStr);
            // Because the auto-link mask was set before setText, the stored text has already been
            // linkified into a Spannable with URLSpans.
            CharSequence text = content.getText();
            // Replace auto-linked URL spans with spans that open links inside the app
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) content.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                // clearSpans drops everything copied from the original, including any non-link
                // styling. Only the LinkSpans added next, at the same start and end offsets,
                // survive.
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();
                for (URLSpan urlSpan : urls) {
                    style.setSpan(new LinkSpan(urlSpan.getURL()), sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                content.setText(style);
            }
            this.noticeDialog.setContentView(content);
            this.noticeDialog.setPositiveButton("\u786e\u5b9a", new ConfirmDialog.DialogCallback() {
                @Override
                public void onClick() {
                    if (MainScreen.this.noticeDialog != null) {
                        MainScreen.this.noticeDialog.dismiss();
                    }
                }
            });
            this.noticeDialog.show(this);
            noticePending = false;
        }
    }

    /**
     * Plain-message variant with no link handling. The positive button stores today's date so that
     * shouldShowNoticeToday returns false until the date string changes; the negative button has
     * no callback.
     */
    private void showNoticeWithDailyOption() {
        this.noticeDialog = new ConfirmDialog();
        this.noticeDialog.setTitle("\u516c\u544a");
        this.noticeDialog.setMessage(this.settings.getNotice());
        this.noticeDialog.setPositiveButton("\u5f53\u65e5\u4e0d\u518d\u63d0\u793a", new ConfirmDialog.DialogCallback() {
            @Override
            public void onClick() {
                if (MainScreen.this.noticeDialog != null) {
                    MainScreen.this.noticeDialog.dismiss();
                    // commit writes synchronously. It relies on todayDate having been set by
                    // shouldShowNoticeToday earlier in the same notifyTask run.
                    MainScreen.this.getSharedPreferences("isToday", Context.MODE_PRIVATE).edit().putString("Time", MainScreen.this.todayDate).commit();
                }
            }
        });
        this.noticeDialog.setNegativeButton("\u786e\u5b9a", null);
        this.noticeDialog.show(this);
        noticePending = false;
    }

    @Override
    public void onResume() {
        // Each resume returns the frame to page 1. Page 0 is the settings page, as selectTab and
        // onBackPressed treat it.
        if (this.slideFrame != null) {
            this.slideFrame.setCurrentItem(1);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        if (this.slideFrame != null) {
            this.slideFrame.removeCallbacks(this.notifyTask);
        }
        super.onStop();
    }

    /**
     * Index 0 refreshes the settings fragment, looked up by its class's simple name as tag, before
     * sliding to it. There is no null guard, so this needs init to have set slideFrame.
     */
    public void selectTab(int index) {
        SettingFragment fragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getSimpleName());
        if (index == 0 && fragment != null) {
            fragment.refreshContent();
        }
        this.slideFrame.setCurrentItem(index);
    }

    @Override
    public Fragment getSettingFragment() {
        return this.settingFragment;
    }

    @Override
    public Fragment getContainerFragment() {
        return this.mainContainer;
    }

    public MainContainer getMainContainer() {
        return this.mainContainer;
    }

    @Override
    public void onBackPressed() {
        // Order of handling: the container's own back stack, then the trade login keyboard, then a
        // child fragment on the other special tab, then leaving the settings page, then the
        // double-press exit.
        if (this.mainContainer != null && !this.mainContainer.isAtHome()) {
            this.mainContainer.goBack();
        } else if (!isFinishing()) {
            if (this.mainContainer.getCurrentTabId() == 1073741824) {
                // The casts assume this tab holds a TradeMainFragment whose page 0 is a
                // TradeLogin.
                TradeMainFragment tradeFragment = (TradeMainFragment) this.mainContainer.getTabManager().getCurrentFragment();
                if (tradeFragment.getCurrentPage() == 0) {
                    TradeLogin login = (TradeLogin) tradeFragment.getCurrentFragment();
                    if (login.isKeyboardShowing()) {
                        login.hideKeyboard();
                        return;
                    }
                }
            } else if (this.mainContainer.getCurrentTabId() == 1342177280) {
                BaseFragment fragment = this.mainContainer.getTabManager().getChildFragment();
                if (fragment != null) {
                    fragment.goBack();
                    return;
                }
            }
            // Trace: with last=0, a press at 10000 ms shows the hint and stores 10000; a press at
            // 11000 ms gives 1000, which is not over 2500, so the app exits; a press at 13000 ms
            // instead would show the hint again.
            long currentTime = System.currentTimeMillis();
            // A second back press within 2.5 seconds exits the app
            if (currentTime - this.lastBackPressTime > 2500) {
                // On the settings page, back only returns to page 1 and does not store the time,
                // so two further presses are still needed to exit.
                if (this.slideFrame.getCurrentItem() == 0) {
                    this.slideFrame.setCurrentItem(1);
                    return;
                }
                this.lastBackPressTime = currentTime;
                showShortToast(R.string.hint_exit);
                return;
            }
            super.onBackPressed();
            // exitApp runs after the default back handling has asked the activity to finish.
            DzhApplication.getInstance().exitApp();
        }
    }

    public void switchTab(int tabId, Bundle bundle, int fragmentIndex) {
        if (this.mainContainer != null) {
            this.mainContainer.switchTab(tabId, bundle, fragmentIndex);
        }
    }

    /**
     * Reuses a MainContainer the fragment manager already holds under its class's simple name, for
     * example after recreation. Otherwise it builds one from the launch intent's TAB_ID and
     * fragment_index, both defaulting to 0.
     */
    protected void initContainer() {
        int tabId = 0;
        if (this.mainContainer == null) {
            this.mainContainer = (MainContainer) getSupportFragmentManager().findFragmentByTag(MainContainer.class.getSimpleName());
            if (this.mainContainer == null) {
                int fragmentIndex;
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    tabId = extras.getInt("TAB_ID", 0);
                    fragmentIndex = extras.getInt("fragment_index", 0);
                } else {
                    fragmentIndex = 0;
                }
                this.mainContainer = new MainContainer(tabId, fragmentIndex);
                // The listener is attached only to a newly built container, not to one found by
                // tag. For broker id 8646 the frame can be swiped only while tab index 0 is
                // current.
                this.mainContainer.setTabChangeListener(new MainContainer.TabChangeListener() {
                    @Override
                    public void onTabChanged(int index) {
                        if (AppConfig.getBrokerId() == 8646 && MainScreen.this.slideFrame != null) {
                            if (index == 0) {
                                MainScreen.this.slideFrame.setScrollable(true);
                            } else {
                                MainScreen.this.slideFrame.setScrollable(false);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void init(Bundle bundle) {
        // Both fragments exist before the layout and setObserver, since the frame is given them
        // through getSettingFragment and getContainerFragment.
        this.settings.setMainScreenStarted(true);
        initContainer();
        if (this.settingFragment == null) {
            this.settingFragment = new SettingFragment();
            ((SettingFragment) this.settingFragment).setSettingsObserver(this);
        }
        setContentView(R.layout.main_screen);
        this.slideFrame = (SlideableFrame) findViewById(R.id.main_slideable_frame);
        this.slideFrame.setObserver(this);
        this.slideFrame.setScrollable(false);
        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver fires once right after
        // registering as well as on later changes. It is unregistered in onDestroy.
        registerReceiver(this.upgradeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (this.settings.isUpdateAvailable()) {
            StringUtils.debug("GUH", "MainScreen init need update");
            // The prompt task decides for itself, when it runs 2000 ms later, whether to show an
            // update dialog, a notice or nothing.
            this.slideFrame.postDelayed(this.notifyTask, 2000);
        } else {
            this.slideFrame.postDelayed(this.notifyTask, 2000);
        }
        this.slideFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The guide runs 1000 ms after init, only while the first-launch flag is 0.
                if (AppConfig.getInstance().getFirstLaunchFlag() == 0) {
                    MainScreen.this.showFirstLaunchGuide();
                }
            }
        }, 1000);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A trade request in the launch extras takes precedence over opening the stock passed
            // as "stock_vo".
            if (RequestBuilder.hasTradeRequest(extras)) {
                RequestBuilder.handleTradeRequest(this, extras);
            } else {
                StockVo stock = extras.getParcelable("stock_vo");
                if (stock != null) {
                    PageRouter.openStock(this, stock, extras);
                }
            }
        }
        // For broker id 8624 a saved tab replaces the one chosen from the intent, because this
        // runs after the container was built.
        if (AppConfig.getBrokerId() == 8624 && TabRestorer.hasSavedTab()) {
            switchTab(TabRestorer.getSavedTab(), null, 0);
        }
        // Uploads a stored crash report in the background and clears it once the server accepts it
        if (AppConfig.crashUploadEnabled) {
            // The Handler waits 30000 ms on the thread that created it, then starts a new thread
            // so the blocking HTTP post runs off it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences sp = MainScreen.this.getSharedPreferences("BugFile", Context.MODE_PRIVATE);
                            String bugInfo = sp.getString("bugInfo", "");
                            if (!TextUtils.isEmpty(bugInfo)) {
                                String bugLogTime = sp.getString("bugTime", "");
                                StringBuffer sb = new StringBuffer();
                                // Form-style body built as key=value pairs joined by '&'. Only
                                // time and bugs go through Uri.encode; the other values are
                                // appended raw, and tel is the first phone account or "0".
                                sb.append("security=").append(AppConfig.getBrokerId());
                                sb.append("&os=1");
                                sb.append("&os_version=").append(Build.VERSION.RELEASE);
                                sb.append("&app_name=").append(AppConfig.getAppName());
                                sb.append("&app_version=").append(AppConfig.getInstance().getVersion());
                                sb.append("&time=").append(Uri.encode(bugLogTime));
                                sb.append("&bugs=").append(Uri.encode(bugInfo));
                                sb.append("&equipment=").append(Build.MODEL);
                                sb.append("&user_flag=").append(RequestBuilder.getUserFlag());
                                sb.append("&tel=").append((PhoneConfig.phoneAccount == null || PhoneConfig.phoneAccount.length == 0) ? "0" : PhoneConfig.phoneAccount[0]);
                                String json = HttpClient.post("https://" + MainScreen.this.getString(R.string.crash_upload_host) + "/api/uploadCrashLog", sb.toString());
                                if (json != null && json.length() > 0) {
                                    try {
                                        // Only a header.error of 200 removes bugInfo, so an empty
                                        // reply, any other code or a JSONException leaves the
                                        // report for the next launch. bugTime is never removed
                                        // here.
                                        if (new JSONObject(json).optJSONObject("header").getInt("error") == 200) {
                                            sp.edit().remove("bugInfo").commit();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).start();
                }
            }, 30000);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in init.
        unregisterReceiver(this.upgradeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reapplies the tab saved by onSaveInstanceState when a container already exists at this
        // point.
        if (savedInstanceState != null && this.mainContainer != null) {
            this.mainContainer.switchTab(savedInstanceState.getInt("TAB_ID", 0), null, savedInstanceState.getInt("fragment_index", 0));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && this.mainContainer != null) {
            this.mainContainer.switchTab(savedInstanceState.getInt("TAB_ID", 0), null, savedInstanceState.getInt("fragment_index", 0));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (this.mainContainer != null) {
            // Stored under the same keys that onCreate and onRestoreInstanceState read back.
            outState.putInt("TAB_ID", this.mainContainer.getCurrentTabId());
            outState.putInt("fragment_index", this.mainContainer.getFragmentIndex());
        }
    }

    @Override
    protected void onColorEvent(ColorEvent event) {
        super.onColorEvent(event);
        // The container is repainted only after it is initialized, and the settings fragment is
        // updated as well.
        if (this.mainContainer != null && this.mainContainer.isInitialized()) {
            this.mainContainer.changeColor(AppConfig.getInstance().getColorEvent());
        }
        if (this.settingFragment != null) {
            ((SettingFragment) this.settingFragment).updateColors();
        }
    }

    @Override
    public void refreshColors() {
        this.colorEvent = AppConfig.getInstance().getColorEvent();
        onColorEvent(this.colorEvent);
    }
}
