/*
 * Keeps, in one shared instance, the state a jump into trade needs across the trade login. One
 * screen stores the login page bundle, the branch settings, the stock codes and the goto flag
 * through the setters, and a later screen reads them back through the getters. Nothing here
 * validates or clears a value: each field holds what was last set, and is null (or false) until
 * then.
 */
package com.android.dazhihui.ui.manager;

import android.os.Bundle;

import com.android.dazhihui.UserSession;

/**
 * A pending jump into trade carried across the trade login: the login page's arguments (the
 * pending bundle), the function and the stock to open after the login, and the branch settings
 * the server gave for this phone (centre flag and centre branch).
 */
public class TradeJumpManager {
    private static TradeJumpManager instance;
    private Bundle pendingBundle;
    private String centerFlag;
    private String centerDepartCode;
    private String stockCode;
    private String otcCode;
    private String ggtCode;
    private String gotoFlag;
    private String dynaMenu;
    /** 登录后交易页需要刷新 */
    private boolean refreshFlag;

    /**
     * Created lazily on the first call, and every later caller gets the same object, so values set
     * on one screen are still there for the next.
     */
    public static TradeJumpManager getInstance() {
        if (instance == null) {
            instance = new TradeJumpManager();
        }
        return instance;
    }

    /**
     * 登录配置就绪后回调：配置已载入时立即onReady，否则onError
     */
    public void setCallback(Callback callback) {
        // The callback is answered at once, on the calling thread, and is not kept. It therefore
        // never fires later if login info arrives afterwards; the only test is whether UserSession
        // holds login info right now.
        if (UserSession.getInstance().getLoginInfo() != null) {
            callback.onReady();
        } else {
            callback.onError();
        }
    }

    /** 交易登录页的参数："depart"、"depart_hz"、"account"、"gotoFlag"、"entrust_mode"、"DynaMenu"、"clearaccount" */
    public Bundle getPendingBundle() {
        return pendingBundle;
    }

    public void setPendingBundle(Bundle bundle) {
        pendingBundle = bundle;
    }

    /** 中心营业部标志："1" 固定为证券交易中心，null 为尚未查询 */
    public String getCenterFlag() {
        return centerFlag;
    }

    public void setCenterFlag(String flag) {
        centerFlag = flag;
    }

    public String getCenterDepartCode() {
        return centerDepartCode;
    }

    public void setCenterDepartCode(String code) {
        centerDepartCode = code;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String code) {
        stockCode = code;
    }

    public String getOtcCode() {
        return otcCode;
    }

    public void setOtcCode(String code) {
        otcCode = code;
    }

    public String getGgtCode() {
        return ggtCode;
    }

    public void setRefreshFlag(boolean refresh) {
        refreshFlag = refresh;
    }

    /** 调用方请求的跳转，跳转完成后清空 */
    public String getGotoFlag() {
        return gotoFlag;
    }

    public void setGotoFlag(String flag) {
        gotoFlag = flag;
    }

    public String getDynaMenu() {
        return dynaMenu;
    }

    public void setDynaMenu(String menu) {
        dynaMenu = menu;
    }

    /**
     * Both methods are called synchronously from setCallback: onReady when login info is present,
     * onError otherwise.
     */
    public interface Callback {
        void onReady();

        void onError();
    }
}
