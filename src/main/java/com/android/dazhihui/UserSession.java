/*
 * Holds the login configuration and the market user id given to init(); before init they are null
 * and the empty string.
 */
package com.android.dazhihui;

/**
 * The market-side user session.
 */
public class UserSession {
    private static UserSession instance;
    private Object loginInfo;
    private String userId = "";

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    // The login configuration the session was started with; null before init.
    public Object getLoginInfo() {
        return loginInfo;
    }

    // Starts the session with a login configuration and a registered market user (null for a
    // guest). The market frame carries no password, so it is not kept.
    public void init(Object loginConfig, Object userId, Object password) {
        loginInfo = loginConfig;
        // Any id object is kept through toString(); null becomes empty, so getUserId() never
        // returns null.
        this.userId = userId == null ? "" : userId.toString();
    }

    // The market user id written into packet 2946.
    public String getUserId() {
        return userId;
    }
}
