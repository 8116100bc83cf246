/*
 * Holds two kinds of settings: static methods that mostly return fixed build switches, plus a few
 * static fields read lazily from resources or left for tests to set, and a lazily created
 * singleton bound to the application context. The instance reads the update texts from resources
 * and two stored flags from PrefsUtils once, in its constructor. The update, version and
 * first-launch checks combine those values, and the two setters write back to the same preference
 * keys.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.net.ConnectionManager;
import com.android.dazhihui.net.Packet;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.ui.screen.ColorEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings: the build switches (static) and the state of the running app (the instance).
 */
public class AppConfig {
    /**
     * Keys of the two stored flags: the constructor reads them, and setMainScreenStarted and
     * setUpdateTipState write them.
     */
    private static final String KEY_MAIN_SCREEN_STARTED = "MAIN_SCREEN_STARTED";
    private static final String KEY_UPDATE_TIP_OFF = "UPDATE_TIP_OFF";

    private static AppConfig instance;
    // Read from R.integer.broker_id on first use; a test may set it.
    private static int brokerId;

    // Link of broker 8617's trade-password page (only that broker shows the link).
    public static String txPasswordUrl = "";
    // MainScreen uploads a stored crash report 30 s after start.
    public static boolean crashUploadEnabled = true;

    private final Context context;
    // 0 on the first launch after installation, 1 afterwards.
    private final int firstLaunchFlag;
    // Announcement and update-reminder state. No notice or update server exists: nothing sets a
    // notice, and the update comes from the local settings (res/values/settings.xml).
    private String notice;
    private int updateTipState;
    private final String newVersion;
    private final String updateUrl;
    private final String updateDescription;
    private final boolean updateForced;

    private AppConfig(Context context) {
        // This is the application object passed by getInstance, used later for preferences,
        // resources and package info.
        this.context = context;
        // The update texts are read once here and stay fixed for the life of the instance.
        newVersion = context.getString(R.string.update_version);
        updateUrl = context.getString(R.string.update_url);
        updateDescription = context.getString(R.string.update_description);
        updateForced = context.getResources().getBoolean(R.bool.update_forced);
        // The flag is read only here, and the singleton is never rebuilt, so setMainScreenStarted
        // changes getFirstLaunchFlag only in a later process.
        firstLaunchFlag = PrefsUtils.getInstance(context).getBoolean(KEY_MAIN_SCREEN_STARTED, false) ? 1 : 0;
        // Maps the stored boolean to the int state: true gives 1, false gives 0.
        updateTipState = PrefsUtils.getInstance(context).getBoolean(KEY_UPDATE_TIP_OFF, false) ? 1 : 0;
    }

    public static AppConfig getInstance() {
        // Created on the first call with the application object, so the kept context is
        // application-scoped rather than an activity.
        if (instance == null) {
            instance = new AppConfig(DzhApplication.getInstance());
        }
        return instance;
    }

    // The broker of this build. The default (res/values/settings.xml) is an id that no broker
    // branch tests, so every screen takes its common branch.
    public static int getBrokerId() {
        // 0 means not loaded yet, so a resource value of 0 would be read again on every call.
        if (brokerId == 0) {
            brokerId = DzhApplication.getInstance().getResources().getInteger(R.integer.broker_id);
        }
        return brokerId;
    }

    public static String getAppName() {
        return DzhApplication.getInstance().getString(R.string.app_name);
    }

    // Holdings as a table of the "11147" columns (1 = list rows); a test may set it.
    private static int positionStyle;

    public static int getPositionStyle() {
        return positionStyle;
    }

    // New-share queries open the id_Mark query hosts (TradeQueryActivity / MarginQueryActivity).
    public static int getQueryStyle() {
        return 0;
    }

    // Longest stay-online time offered at trade login (the seek bar's saved progress 175 + 5).
    public static int getMaxOnlineMinutes() {
        return 180;
    }

    // Trade mode 30 needs a code before listing declarations; this build lists them without one.
    public static int getTradeMode() {
        return 0;
    }

    // Client id sent in the key exchange.
    public static String getClientId() {
        return "android";
    }

    // The market session logs in as a guest (UserSession keeps it as its login info).
    public static String getLoginConfig() {
        return "guest";
    }

    // TradeLogin runs its own key exchange (type-13 packet) instead of UserManager.connect.
    public static boolean isNewTradeLogin() {
        return false;
    }

    // Margin login (融资融券 radio) and the margin screens.
    public static boolean isMarginEnabled() {
        return true;
    }

    // No stock-option screens in this build: the option login radio is hidden.
    public static boolean isStockOptionsEnabled() {
        return false;
    }

    // No pre-placed orders in this build, so no account check against them at login.
    public static boolean isPreOrderCheckEnabled() {
        return false;
    }

    // Gotoflag 141 opens the new-share screens (ZqQueryFragment's host), not a plain buy.
    public static boolean isNewStockEnabled() {
        return true;
    }

    // The same for margin login.
    public static boolean isMarginNewStockEnabled() {
        return true;
    }

    // Third-board positions can be bought and sold from the holdings.
    public static boolean isNewThreeSupported() {
        return true;
    }

    // SH-HK connect positions can be traded from the holdings.
    public static boolean isHgtSupported() {
        return true;
    }

    // SZ-HK connect positions can be traded from the holdings.
    public static boolean isSgtSupported() {
        return true;
    }

    // OTC: the institution code of the 12900 reply is passed on to the risk test.
    public static boolean isOtcEnabled() {
        return true;
    }

    // The appropriateness flow offers "去签署" for the first protocol.
    public static boolean supportsProtocolSign() {
        return true;
    }

    // ... for the second protocol.
    public static boolean supportsSecondProtocolSign() {
        return true;
    }

    // ... "去测评" (ApproriatenessTest).
    public static boolean supportsRiskTest() {
        return true;
    }

    // ... for the electronic contract.
    public static boolean supportsContractSign() {
        return true;
    }

    // The risk notice after login offers "重新测评".
    public static boolean canRetest() {
        return true;
    }

    // The trade notice offers "现在测评".
    public static boolean needsRiskEvaluation() {
        return true;
    }

    // "现在测评" opens ApproriatenessTest (not TipActivity).
    public static boolean isAppropriatenessTestNeeded() {
        return true;
    }

    // The OTC menu opens the alternate screens (OtcProductQueryGuoSheng, OtcEntrustGuoSheng).
    public static boolean useAlternateOtcScreens() {
        return true;
    }

    // Broker type 10 extends contracts without a date range; this build asks for dates.
    public static int getBrokerType() {
        return 0;
    }

    // Contract extension shows the returned rows (other modes only count them).
    public static int getDisplayMode() {
        return 0;
    }

    // Contract extension runs the appropriateness check first; a test may switch it off.
    private static boolean appropriatenessEnabled = true;

    public static boolean isAppropriatenessEnabled() {
        return appropriatenessEnabled;
    }

    // Web risk pages on the production host.
    public static boolean isTestServer() {
        return false;
    }

    public boolean isDebug() {
        // Follows the debuggable flag of the installed package's manifest, not a constant in this
        // class.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // Bodies go out plain; set this to encrypt them (market attr bit 0x40, trade flag 0x40).
    public boolean isEncrypted() {
        return false;
    }

    // The optional 2602 and 2948 packets of a market frame: this build sends neither.
    public boolean hasAccountParam() {
        return false;
    }

    public int getParam1() {
        return 0;
    }

    public int getParam2() {
        return 0;
    }

    public boolean hasTextParam() {
        return false;
    }

    public String getTextParam() {
        return "";
    }

    // The quote hosts of the resource setting.
    public List<HostInfo> getHostList() {
        // Builds a new list on each call, one HostInfo per resource string in resource order; an
        // empty array gives an empty list.
        List<HostInfo> hosts = new ArrayList<>();
        for (String address : context.getResources().getStringArray(R.array.quote_hosts)) {
            HostInfo host = new HostInfo();
            host.address = address;
            hosts.add(host);
        }
        return hosts;
    }

    // The probe sent to a market host to measure it or to switch to it.
    public PacketRequest createRequest() {
        // Each call builds a new packet and request, so no probe shares state with an earlier one.
        return new PacketRequest(new Packet(2963), PacketRequest.ScreenMode.PROTOCOL_SPECIAL);
    }

    // Drops the current market host before another is chosen.
    public void reset() {
        // Delegates to the shared ConnectionManager; this class keeps no host state of its own.
        ConnectionManager.getInstance().resetMarketConnection();
    }

    // An update: a new version other than the installed one.
    public boolean isUpdateAvailable() {
        // An exact string comparison: installed "3.1" with resource "3.2" gives true, while equal
        // strings or an empty resource give false, and "3.2" against "3.2.0" also counts as an
        // update.
        return !TextUtils.isEmpty(getNewVersion()) && !getNewVersion().equals(getVersion());
    }

    public boolean isForceUpdate() {
        // Forced only when an update exists, so the resource flag alone never forces one.
        return isUpdateAvailable() && updateForced;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    // 1 = the user asked not to be reminded of the update (kept in the settings).
    public int getUpdateTipState() {
        return updateTipState;
    }

    public void setUpdateTipState(int state) {
        // The field and the preference change together; any state other than 1 is stored as false
        // and therefore reads back as 0 after a restart.
        updateTipState = state;
        PrefsUtils.getInstance(context).putBoolean(KEY_UPDATE_TIP_OFF, state == 1);
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        // Kept in memory only; nothing here writes the notice to the preferences.
        this.notice = notice;
    }

    // The installed version (the package's versionName).
    public String getVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields an empty version, which isUpdateAvailable then compares
            // against the new version.
            return "";
        }
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    // MainScreen has started: from the next launch on, the first-launch guide is not shown.
    public void setMainScreenStarted(boolean started) {
        // Only the preference changes; firstLaunchFlag of the running instance keeps the value
        // read at construction.
        PrefsUtils.getInstance(context).putBoolean(KEY_MAIN_SCREEN_STARTED, started);
    }

    public int getFirstLaunchFlag() {
        return firstLaunchFlag;
    }

    // The day theme: this build has no theme setting.
    public ColorEvent getColorEvent() {
        // Always the white theme, whatever the system or user settings.
        return ColorEvent.WHITE;
    }

    public static class HostInfo {
        // "host:port"
        public String address;
    }
}
