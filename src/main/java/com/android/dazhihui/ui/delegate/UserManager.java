package com.android.dazhihui.ui.delegate;

import android.widget.Toast;

import com.android.dazhihui.app.AppSession;
import com.android.dazhihui.net.ConnectionManager;
import com.android.dazhihui.net.NetRequest2;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.storage.config.PhoneConfig;
import com.android.dazhihui.ui.delegate.common.AccountConstants;
import com.android.dazhihui.ui.delegate.data.UserInfo;
import com.android.dazhihui.ui.delegate.model.CipherUtils;
import com.android.dazhihui.ui.delegate.model.PacketWriter;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.delegate.model.SignUtils;
import com.android.dazhihui.ui.delegate.screen.trade.Security;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.PrefsUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The trade login: the key exchange with the trade server, the login request, the logged-in
 * user and the users kept online (their password is filled in again while their online time runs).
 */
public class UserManager implements RequestListener {
    private static UserManager instance;
    private UserInfo currentUser;
    private boolean prepared;
    private byte[] randomKey;
    private NetRequest2 exchangeRequest;
    private NetRequest2 loginRequest;
    private NetRequest2 noticeRequest;
    private UserListener listener;
    private UserCallback callback;
    private UserInfo loginUser;
    /** 保持在线的用户及其在线截止时间 */
    private final Map<UserInfo, Long> keptUsers = new LinkedHashMap<UserInfo, Long>();

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    /**
     * 在线时长内登录过的用户（账号、登录方式、密码）
     */
    public ArrayList<UserInfo> getUserList() {
        long now = System.currentTimeMillis();
        for (Iterator<Long> it = keptUsers.values().iterator(); it.hasNext(); ) {
            if (it.next() < now) {
                it.remove();
            }
        }
        return new ArrayList<UserInfo>(keptUsers.keySet());
    }

    public void logout() {
        logout(currentUser);
    }

    /**
     * 登出当前用户：通知服务器（LOGOUT）
     */
    public void logout(UserInfo user) {
        if (user == null || user != currentUser) {
            return;
        }
        currentUser = null;
        ConnectionManager.getInstance().send(new NetRequest2(new RequestPacket[]{
                new RequestPacket(RequestBuilder.create("LOGOUT").build())}));
    }

    /**
     * 准备交易连接：与交易服务器交换密钥（已交换且不强制时直接完成）
     */
    public void connect(UserListener listener, boolean force) {
        this.listener = listener;
        if (prepared && !force) {
            listener.onPrepared();
            return;
        }
        prepared = false;
        ConnectionManager.getInstance().resetTradeConnection();
        RequestPacket.reset();
        randomKey = RequestPacket.randomBytes(16);
        PacketWriter body = new PacketWriter();
        body.writeBytes(RequestPacket.toFixedBytes(RequestBuilder.formatClientId(AppConfig.getClientId()), 20));
        body.writeInt(0);
        body.writeBytes(RequestPacket.toFixedBytes(PhoneConfig.phoneAccount[0], 20));
        body.writeBytes(randomKey);
        body.writeInt(RequestPacket.getSeed());
        exchangeRequest = new NetRequest2(new RequestPacket[]{new RequestPacket(13, body.toByteArray())});
        exchangeRequest.setListener(this);
        ConnectionManager.getInstance().send(exchangeRequest);
    }

    /**
     * 发送登录请求
     */
    public void login(UserCallback callback, UserInfo user) {
        this.callback = callback;
        loginUser = user;
        callback.onLoginStart();
        QueryResult query = RequestBuilder.create("LOGIN")
                .put("2002", user.getPhone()).put("2007", user.getPhonePassword())
                .put("1021", user.getAccountTypeCode()).put("1004", user.getAccountTypeName())
                .put("ACCOUNT", user.getAccount()).put("PASSWORD", user.getPassword())
                .put("DEPART", user.getDepartCode()).put("DEPART_NAME", user.getDepartName())
                .put("MODE", user.getMode()).put("APP", user.getAppName())
                .put("VERIFY_TYPE", user.getVerifyType()).put("VERIFY_CODE", user.getVerifyCode());
        loginRequest = new NetRequest2(new RequestPacket[]{new RequestPacket(query.build())});
        loginRequest.setListener(this);
        ConnectionManager.getInstance().send(loginRequest);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        RequestPacket packet = ((NetResponse) response).getPacket();
        if (request == exchangeRequest) {
            onExchanged(new PacketWriter(packet.getData()));
        } else if (request == loginRequest) {
            QueryResult result = QueryResult.parse(packet.getData());
            if (!result.isSuccess()) {
                Toast.makeText(AppSession.getInstance().getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                callback.onLoginFailed();
                return;
            }
            String[][] rows = new String[result.getRowCount()][];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = new String[]{result.getString(i, "1021"), result.getString(i, "1019"),
                        result.getString(i, "PRIMARY")};
            }
            RequestBuilder.accounts = rows;
            RequestBuilder.currentMode = loginUser.getMode();
            currentUser = loginUser;
            AccountConstants.customerName = result.getString("1018");
            AccountConstants.assetAccount = result.getString("1017");
            Security.reservedInfo = result.getString("9007");
            Security.loginTime = result.getString("LAST_TIME");
            Security.lastLoginIp = result.getString("LAST_IP");
            Security.lastLoginMac = result.getString("LAST_MAC");
            Security.loginAddress = result.getString("LAST_ADDR");
            Security.machineName = result.getString("LAST_MACHINE");
            // 服务器下发的提示配置（港股通开通等的提示文字），没有时清除
            PrefsUtils.getInstance(AppSession.getInstance().getContext()).putString("RISK_TIP", result.getString("RISK_TIP"));
            TradeLoginInfoScreen.isPending = "1".equals(result.getString("RISK_TEST_NEEDED"));
            keepUser(loginUser);
            saveAccount(loginUser);
            noticeRequest = new NetRequest2(new RequestPacket[]{
                    new RequestPacket(RequestBuilder.create("LOGIN_NOTICE").build())});
            noticeRequest.setListener(this);
            ConnectionManager.getInstance().send(noticeRequest);
        } else if (request == noticeRequest) {
            QueryResult result = QueryResult.parse(packet.getData());
            String[][] notices = new String[result.getRowCount()][];
            for (int i = 0; i < notices.length; i++) {
                // A jump notice's link follows its text after U+0002.
                String text = result.getString(i, "TEXT");
                String url = result.getString(i, "URL");
                notices[i] = new String[]{url == null ? text : text + "\u0002" + url,
                        result.getString(i, "KIND")};
            }
            TradeLoginInfoScreen.infoList = notices;
            callback.onLoginFinished();
        }
    }

    // The account goes first in the saved accounts: [0] mode, [1] branch code, [2] account,
    // [3] account-type code, [4] branch name; an older record of it is dropped.
    private void saveAccount(UserInfo user) {
        PhoneConfig config = PhoneConfig.getInstance();
        String mode = String.valueOf(user.getMode());
        List<String[]> records = new ArrayList<String[]>();
        records.add(new String[]{mode, user.getDepartCode(), user.getAccount(), user.getAccountTypeCode(),
                user.getDepartName()});
        if (PhoneConfig.accountRecords != null) {
            for (String[] record : PhoneConfig.accountRecords) {
                if (!(record[0].equals(mode) && record[2].equals(user.getAccount()))) {
                    records.add(record);
                }
            }
        }
        PhoneConfig.accountRecords = records.toArray(new String[records.size()][]);
        config.save(39);
        config.close();
    }

    // Kept only when an online time is set, until it runs out; a new login replaces the old one.
    private void keepUser(UserInfo user) {
        for (Iterator<UserInfo> it = keptUsers.keySet().iterator(); it.hasNext(); ) {
            UserInfo kept = it.next();
            if (kept.getAccount().equals(user.getAccount()) && kept.getMode() == user.getMode()) {
                it.remove();
            }
        }
        if (PhoneConfig.onlineTime > 0) {
            keptUsers.put(user, System.currentTimeMillis() + PhoneConfig.onlineTime * 60000L);
        }
    }

    // The server's proof must decrypt, with the digest of server key, phone password and our key,
    // to the server key.
    private void onExchanged(PacketWriter reader) {
        boolean ok = reader.readBoolean();
        byte[] serverKey = reader.readBytes(16);
        byte[] proof = reader.readBytes(16);
        int version = reader.readInt();
        byte[] secret = PhoneConfig.phoneAccount[1].getBytes(StandardCharsets.UTF_8);
        byte[] test = new byte[serverKey.length + secret.length + randomKey.length];
        System.arraycopy(serverKey, 0, test, 0, serverKey.length);
        System.arraycopy(secret, 0, test, serverKey.length, secret.length);
        System.arraycopy(randomKey, 0, test, serverKey.length + secret.length, randomKey.length);
        byte[] key = CipherUtils.digest(test);
        if (ok && RequestPacket.bytesEqual(serverKey, SignUtils.decrypt(proof, key))) {
            RequestPacket.storeKey(key, version);
            prepared = true;
            listener.onPrepared();
        } else {
            listener.onClear();
        }
    }

    @Override
    public void handleTimeout(Request request) {
        failed(request);
    }

    @Override
    public void netException(Request request, Exception e) {
        failed(request);
    }

    private void failed(Request request) {
        if (request == loginRequest) {
            callback.onLoginFailed();
        } else if (request == noticeRequest) {
            // 没有公告也照常登录
            TradeLoginInfoScreen.infoList = null;
            callback.onLoginFinished();
        } else if (request == exchangeRequest) {
            listener.onClear();
        }
    }

    public interface UserCallback {
        void onLoginStart();

        void onLoginFinished();

        void onLoginFailed();
    }

    public interface UserListener {
        void onPrepared();

        void onClear();
    }
}
