/*
 * Runs a suitability check before a trade. start sends a 22012 evaluation request, and
 * handleResponse stores the reply's fields. Depending on evalState, subState and resultType, it
 * then sends a 22010 follow-up request, shows a risk, product, match or notice dialog, or reports
 * through FlowCallback. Dialog buttons either re-enter the same state machine through advance, or
 * open another screen and set navigated so a later start call can resume from the kept evalState.
 * All state lives in fields of one of two lazily created instances, and reset clears it whenever
 * the flow ends or a different callback starts it. In the match dialog, 继续购买 is gated on an agree
 * checkbox, which only toggles once every linked document is confirmed; a Handler-driven countdown
 * can hold each confirm back.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.app.AppSession;
import com.android.dazhihui.net.ConnectionManager;
import com.android.dazhihui.net.NetRequest2;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.ui.delegate.model.PacketWriter;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.trade.SignProtocol;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.R;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Listens for replies to its own requests; only replies matching the current submitNetRequest or
 * queryNetRequest are routed further.
 */
public class AppropriatenessFlow implements RequestListener {

    /**
     * Each send replaces this field. handleResponse, netException and handleTimeout compare the
     * incoming request by identity against it, so a reply to an older 22012 request is not routed.
     */
    private NetRequest2 submitNetRequest;
    /**
     * Uses the same identity routing as submitNetRequest, but for 22010 requests; its extra holds
     * the isQuery flag set in requestQuestionnaire.
     */
    private NetRequest2 queryNetRequest;

    /**
     * Only the callback given to start. startQuery and release set it to null, after which no UI
     * callbacks are made and showRiskDialog, showMatchDialog and advance return at once.
     */
    private FlowCallback callback;
    private String appropriatenessCode;

    private String productCode;

    private String investorCode;

    /**
     * Sent as "1396" in each 22012 request. It starts at "1", is overwritten with the trimmed
     * reply value, and reset puts it back to "1".
     */
    private String answerCode = "1";

    /**
     * Null until a successful 22012 reply. start uses null to choose a fresh evaluation over
     * resuming through advance, and advance does nothing while it is null.
     */
    private String evalState;

    /**
     * Compared with "4" to decide whether the test screen gets the category and institution code
     * extras.
     */
    private String tradeType;

    private String investTerm;

    /**
     * Reply field "6221". Wherever it picks the follow-up, the values "1", "2" and "3" send 22010
     * with "3", "4" and "5", so the sent value is subState plus two.
     */
    private String subState;

    /**
     * Text from reply field "1208", shown as the body of the risk, product and notice dialogs.
     */
    private String message;

    private Activity activity;

    /**
     * Reply field "1800", kept raw. When it is non-null, requestQuestionnaire passes it back as
     * "1800".
     */
    private String extraParam;

    /**
     * Reply field "6227". When it is non-blank, the retest and sign buttons open it in
     * BrowserActivity instead of the local screens.
     */
    private String retestUrl;

    /**
     * Private, so instances come only from getInstance and getAltInstance.
     */
    private AppropriatenessFlow() {

    }

    private static AppropriatenessFlow instance;

    /**
     * Creates the instance on the first call and returns the same object afterwards, so every
     * caller shares its flow state.
     */
    public static AppropriatenessFlow getInstance() {
        if (instance == null) {
            instance = new AppropriatenessFlow();
        }
        return instance;
    }

    private static AppropriatenessFlow altInstance; // 第二实例

    /**
     * A second, independent instance with its own fields; it shares nothing with the one from
     * getInstance.
     */
    public static AppropriatenessFlow getAltInstance() {
        if (altInstance == null) {
            altInstance = new AppropriatenessFlow();
        }
        return altInstance;
    }

    /**
     * Reply field "6225" from the last successful non-query 22010 reply; handleTradeStatus passes
     * it to onTradeReady.
     */
    private String hintText;

    /**
     * Reply field "6232". When it is above zero, each document dialog holds its confirm button for
     * that many seconds.
     */
    private int countdownSeconds = 0;// 风险揭示书 阅读时间

    /**
     * Sent as "2315" in both requests; startQuery forces it to "0".
     */
    private String channelCode;

    /**
     * Entry point; a null callback is ignored. A new callback clears all earlier results, while
     * the same callback keeps them, so calling start again after returning from a sign or test
     * screen goes to advance with the stored evalState. Null arguments become empty strings before
     * they are sent.
     */
    public void start(Activity activity, AppropriatenessFlow.FlowCallback callback, String appropriatenessCode,
                      String productCode, String investorCode, String tradeType, String investTerm, String channelCode) {

        if (callback == null) return;

        // This is an identity check, not equals: only the very same callback object keeps the
        // earlier results.
        if (!isCurrentCallback(callback)) {

            reset();
        }

        this.activity = activity;

        this.callback = callback;

        this.appropriatenessCode = StringUtils.nullToEmpty(appropriatenessCode);

        this.productCode = StringUtils.nullToEmpty(productCode);

        this.investorCode = StringUtils.nullToEmpty(investorCode);

        this.tradeType = StringUtils.nullToEmpty(tradeType);

        this.investTerm = StringUtils.nullToEmpty(investTerm);

        this.channelCode = StringUtils.nullToEmpty(channelCode);

        // Example: a first call has evalState null and sends 22012. A second call finding
        // evalState "2" and subState "1" sends 22010 with "3" instead.
        if (evalState == null) {

            submitEvaluation();
        } else {
            advance();
        }
    }

    /**
     * Clears the results of the last reply but keeps activity and callback, so the same screen can
     * start again. tradeStatus, resultType, retestUrl, hintText and institutionCode are left alone;
     * the next 22012 reply overwrites them.
     */
    public void reset() {
        // evalState goes back to null here, which makes the next start send a fresh 22012 rather
        // than resume.
        navigated = false;
        fxcsnlFlag = null;
        tzpzFlag = null;
        tzqxFlag = null;
        zdkslFlag = null;
        yqsyFlag = null;
        tzpzText = null;
        tzqxText = null;
        fxcsnlText = null;
        zdkslText = null;
        productyeild = null;
        customerName = null;
        fundAccount = null;
        typeinvest1 = null;
        securityproduct1 = null;
        productName = null;
        securityCode = null;
        productRiskLevel = null;
        productVariety = null;
        productTerm = null;
        documentLabels = null;
        documentUrls = null;
        documentTypes = null;

        evalState = null;

        subState = null;

        message = null;

        extraParam = null;

        answerCode = "1";

        countdownSeconds = 0;

        items = null;

    }

    /**
     * Drops the activity and callback, so the null checks before each callback call skip the UI
     * from now on, then clears the results.
     */
    public void release() {
        activity = null;

        callback = null;

        reset();
    }

    /**
     * Compares by reference, matching the check in start.
     */
    public boolean isCurrentCallback(AppropriatenessFlow.FlowCallback callback) {
        return callback == this.callback;
    }

    /**
     * Sends a 22010 whose reply is dropped. callback and activity are cleared first, so no loading
     * indicator shows, and the argument goes out as the "1026" value. With callback null, any
     * later start call counts as a new callback and resets the results.
     */
    public void startQuery(String extraParam)
    {
        callback = null;

        activity = null;

        channelCode = "0";

        requestQuestionnaire(extraParam, true);
    }
    /**
     * True after a dialog button opened another screen; advance and reset set it back to false.
     */
    public boolean isNavigated(){
        return  navigated;
    }
    // 已经向其它页面跳转了
    private boolean navigated =false;

    // 适当性评估 22012
    private void submitEvaluation() {

        // Builds the 22012 request from the fields set in start plus answerCode and sends it.
        // Loading is shown only when a live activity and callback exist, and the reply is handled
        // in the submitNetRequest branch of handleResponse.
        QueryResult qr = RequestBuilder.create("22012")
                .put("1036", appropriatenessCode)
                .put("1021", productCode)
                .put("1019", investorCode)
                .put("1396", answerCode)
                .put("1738", tradeType)
                .put("1026", investTerm)
                .put("2315", channelCode)
                .put("9006", "");

        RequestPacket[] packets = {new RequestPacket(qr.build())};

        submitNetRequest = new NetRequest2(packets);

        submitNetRequest.setListener(this);

        ConnectionManager.getInstance().send(submitNetRequest);

        if (callback != null && activity != null && !activity.isFinishing()) {
            callback.showLoading();
        }
    }

    // 22010 请求
    private void requestQuestionnaire(String subState, boolean isQuery)
    {
        // The parameter named subState is the value sent as "1026"; callers pass "3", "4", "5" or
        // startQuery's argument.
        QueryResult qr = RequestBuilder.create("22010")
                .put("1026", subState)
                .put("9006", "")
                .put("2315", channelCode);

        // Uses the extraParam field from the last 22012 reply, not an argument.
        if (extraParam != null) {
            qr.put("1800", extraParam);
        }

        // For broker id 8679, a query request puts "1800" again with an empty value, after any
        // stored one.
        if ((isQuery) && AppConfig.getBrokerId() == 8679) {
            qr.put("1800", "");
        }

        RequestPacket[] packets = {new RequestPacket(qr.build())};

        queryNetRequest = new NetRequest2(packets);

        queryNetRequest.setListener(this);

        // The isQuery flag travels on the request so handleResponse can drop the reply to a
        // startQuery call.
        queryNetRequest.setExtra(isQuery);

        ConnectionManager.getInstance().send(queryNetRequest);

        if (callback != null && activity != null && !activity.isFinishing()) {
            callback.showLoading();
        }
    }

    /**
     * onMessage(null) means the flow ended without trading, and onMessage with text reports a
     * failure or an unsupported product. onTradeReady is called only from handleTradeStatus when
     * tradeStatus is "1".
     */
    public interface FlowCallback {
        /**
         * 网络已经断开或无网络连接
         */
        void onNetworkError();

        void onTradeReady(String hintText);

        void onMessage(String text);

        void showLoading();

        void hideLoading();
    }

    /**
     * Moves on from the current evalState. For "0" and "2", a subState of "1" to "3" sends a 22010
     * request; otherwise "0" ends with onMessage(null) and "2" checks the trade status. "1"
     * re-sends the 22012 evaluation, "3" checks the trade status at once, and any other value does
     * nothing. Example: evalState "0" with subState "2" sends 22010 with "4".
     */
    public void advance() {
        navigated = false;
        if (evalState == null) return;
        if (callback == null) return;
        if (evalState.equals("0")) {
            if (subState.equals("1")) {
                requestQuestionnaire("3", false);
            } else if (subState.equals("2")) {
                requestQuestionnaire("4", false);
            } else if (subState.equals("3")) {
                requestQuestionnaire("5", false);
            } else {
                // Reset runs before onMessage, so the callback sees cleared results; the callback
                // itself survives reset.
                reset();
                if (callback != null) {
                    callback.onMessage(null);
                }
            }
        } else if (evalState.equals("1")) {
            submitEvaluation();
        } else if (evalState.equals("2")) {
            if (subState.equals("1")) {
                requestQuestionnaire("3", false);
            } else if (subState.equals("2")) {
                requestQuestionnaire("4", false);
            } else if (subState.equals("3")) {
                requestQuestionnaire("5", false);
            } else {
                handleTradeStatus();
            }

        }else if(evalState.equals("3")){
            handleTradeStatus();
        }
    }

    // Dialog
    ConfirmDialog dialog;

    /**
     * Routes each reply by the request it answers, and invalid packets stop here. A 22012 reply is
     * stored in full and then dispatched. A 22010 reply is dropped if it answers a query, ends the
     * flow on failure, and otherwise leads to the trade-status check.
     */
    @Override
    public void handleResponse(Request request, Response response) {
        NetResponse netResponse = (NetResponse) response;

        RequestPacket packet = netResponse.getPacket();

        if (!RequestPacket.isValid(packet, AppSession.getInstance().getCurrentActivity())) {
            return;
        }

        PacketWriter.decodeString(packet.getData());
        QueryResult qr = QueryResult.parse(packet.getData());

        // Loading is hidden for any valid reply before routing, including replies that go on to
        // send another request, which shows loading again.
        if (callback != null && activity != null && !activity.isFinishing()) {
            callback.hideLoading();
        }

        if (request == submitNetRequest) {
            // A failed evaluation reports the server's message and clears the results, so the next
            // start sends a fresh 22012.
            if (!qr.isSuccess()) {
                if (callback != null && activity != null && !activity.isFinishing()) {
                    callback.onMessage(qr.getMessage());
                }
                reset();
                return;
            }
            // Each successful reply overwrites these fields. Missing text fields become empty
            // strings, while the five flags stay null, which showRiskDialog treats the same as
            // empty.
            answerCode = StringUtils.nullToEmpty(qr.getString(0, "1396")).trim();
            evalState = StringUtils.nullToEmpty(qr.getString(0, "1796")).trim();
            // 交易状态
            tradeStatus = StringUtils.nullToEmpty(qr.getString(0, "6226")).trim();
            subState = StringUtils.nullToEmpty(qr.getString(0, "6221")).trim();

            // Kept as null when absent, so requestQuestionnaire then leaves "1800" out.
            extraParam = qr.getString(0, "1800");
            // 文本说明
            message = StringUtils.nullToEmpty(qr.getString(0, "1208"));

            fxcsnlFlag = qr.getString(0, "6212");
            tzpzFlag = qr.getString(0, "6214");
            tzqxFlag = qr.getString(0, "6215");
            zdkslFlag = qr.getString(0, "6216");
            yqsyFlag = qr.getString(0, "6223");

            tzpzText = StringUtils.nullToEmpty(qr.getString(0, "6080"));
            tzqxText = StringUtils.nullToEmpty(qr.getString(0, "6079"));
            fxcsnlText = StringUtils.nullToEmpty(qr.getString(0, "1336"));
            zdkslText = StringUtils.nullToEmpty(qr.getString(0, "6217"));
            productyeild = StringUtils.nullToEmpty(qr.getString(0, "6222"));

            customerName = StringUtils.nullToEmpty(qr.getString(0, "1018"));
            fundAccount = StringUtils.nullToEmpty(qr.getString(0, "1017"));
            typeinvest1 = StringUtils.nullToEmpty(qr.getString(0, "1322"));
            securityproduct1 = StringUtils.nullToEmpty(qr.getString(0, "6231"));
            productName = StringUtils.nullToEmpty(qr.getString(0, "2363"));
            securityCode = StringUtils.nullToEmpty(qr.getString(0, "6002"));
            institutionCode = StringUtils.nullToEmpty(qr.getString(0, "6110"));
            productRiskLevel = StringUtils.nullToEmpty(qr.getString(0, "6213"));
            productVariety = StringUtils.nullToEmpty(qr.getString(0, "6229"));
            productTerm = StringUtils.nullToEmpty(qr.getString(0, "6230"));


            documentLabels = StringUtils.nullToEmpty(qr.getString(0, "6219"));
            documentUrls = StringUtils.nullToEmpty(qr.getString(0, "6220"));
            documentTypes = StringUtils.nullToEmpty(qr.getString(0, "6224"));

            // 风险匹配标志
            resultType = qr.getInt(0, "6040");
            // 跳转地址
            retestUrl = qr.getString(0, "6227");

            // 风险揭示书阅读时间
            countdownSeconds = qr.getInt(0, "6232");

            // evalState "3" skips every dialog: subState chooses a 22010 follow-up, and otherwise
            // the trade status decides at once.
            if (evalState.equals("3")) {
                if (subState.equals("1")) {
                    requestQuestionnaire("3", false);
                } else if (subState.equals("2")) {
                    requestQuestionnaire("4", false);
                } else if (subState.equals("3")) {
                    requestQuestionnaire("5", false);
                } else {
                    handleTradeStatus();
                }
            } else {
                // resultType picks the dialog. Example: 7 goes to showProductDialog, 11 to a
                // notice with only 确定, 6 to a notice that can also be cancelled, and an unlisted
                // value such as 16 ends the flow as unsupported.
                if (resultType == 2
                        || resultType == 3 || resultType == 13
                        || resultType == 14) {
                    showRiskDialog();
                } else if (resultType == 1) {
                    // For broker id 8661, a matched result still goes through the risk dialog,
                    // whose continue button then opens the match dialog as matched.
                    if (AppConfig.getBrokerId() == 8661) {
                        showRiskDialog();
                    } else {
                        showMatchDialog(true);
                    }

                } else if (resultType == 5 || resultType == 7 || resultType == 0
                        || resultType == 10 || resultType == 12) {
                    showProductDialog();
                } else if (resultType == 11 || resultType == 4) {
                    showConfirmDialog("提示信息", message, false);
                } else if (resultType == 6 || resultType == 8 || resultType == 9 || resultType == 15) {
                    showConfirmDialog("提示信息", message, true);
                } else {
                    if (callback != null && activity != null && !activity.isFinishing()) {
                        callback.onMessage("该产品暂不支持交易");
                    }
                    reset();
                }
            }

        } else if (request == queryNetRequest) {
            // Replies to startQuery stop here without touching any state.
            boolean isQuery = (Boolean) queryNetRequest.getExtra();

            if (isQuery) {
                return;
            }

            if (!qr.isSuccess()) {
                if (callback != null && activity != null && !activity.isFinishing()) {
                    callback.onMessage(qr.getMessage());
                }
                reset();
                return;
            }

            // Read only on success; onTradeReady passes it on later.
            hintText = qr.getString(0, "6225");

            // resultType 13 is checked first because its continue buttons in showRiskDialog send
            // 22010 "5" directly, whatever the evalState is.
            if (resultType == 13) {
                handleTradeStatus();
            } else {
                // evalState "0" ends without trading after the follow-up, "2" and "3" go to the
                // trade-status check, and any other value does nothing here.
                if (evalState.equals("0")) {
                    if (callback != null && activity != null && !activity.isFinishing()) {
                        callback.onMessage(null);
                        reset();
                    }

                } else if (evalState.equals("2")||evalState.equals("3")) {

                    handleTradeStatus();

                }
            }
        }
    }

    /**
     * Final step. tradeStatus "1" hands hintText to onTradeReady and keeps the results, "0"
     * reports the product as unsupported and resets, and any other value, including empty, does
     * nothing.
     */
    private void handleTradeStatus() {
        if (StringUtils.nullToEmpty(tradeStatus).equals("1")) {
            if (callback != null && activity != null && !activity.isFinishing()) {
                callback.onTradeReady(hintText);
            }
        } else if (StringUtils.nullToEmpty(tradeStatus).equals("0")) {
            if (callback != null && activity != null && !activity.isFinishing()) {
                callback.onMessage("该产品暂不支持交易");
            }
            reset();
        }
    }

    /**
     * Reply field "6226". reset leaves it alone, so it keeps the value from the last 22012 reply
     * until the next one.
     */
    private String tradeStatus;

    /**
     * Flags compared with "0" and "1" in showRiskDialog; a null or empty flag hides its row.
     */
    private String fxcsnlFlag;
    private String tzpzFlag;
    private String tzqxFlag;

    private String zdkslFlag;
    private String yqsyFlag;

    /**
     * Row texts for showRiskDialog; fxcsnlText also fills the customer risk level row of the match
     * dialog.
     */
    private String tzpzText;
    private String tzqxText;
    private String fxcsnlText;
    private String zdkslText;
    private String productyeild;


    /**
     * Shown in the match dialog, where each empty or blank value hides its row.
     */
    private String customerName;
    private String fundAccount;
    private String typeinvest1;
    private String securityproduct1;
    private String productName;
    private String securityCode;
    /**
     * Reply field "6110". reset leaves it alone, and it goes to the test screen as
     * otcinstitutioncode when tradeType is "4".
     */
    private String institutionCode;
    private String productRiskLevel;
    private String productVariety;
    private String productTerm;
    /**
     * Three parallel lists joined by the 0x02 character, which buildDocumentItems splits.
     */
    private String documentTypes;
    private String documentLabels;
    private String documentUrls;


    /**
     * Reply field "6040". reset leaves it alone, so the 22010 reply branch and the dialog
     * callbacks read the value from the last 22012 reply.
     */
    private int resultType;

    /**
     * Shown for resultType 0, 5, 7, 10 and 12. It is either a plain notice when nothing can be
     * done here, or offers a button to sign or to take the test.
     */
    private void showProductDialog() {
        ConfirmDialog dialog = new ConfirmDialog();

        dialog.setTitle("提示信息");

        dialog.setMessage(StringUtils.nullToEmpty(message));

        // && binds tighter than ||, so each resultType is paired with its own feature check.
        // Example: resultType 5 with supportsProtocolSign false and a blank retestUrl gives the
        // single 确定 button, while a non-blank retestUrl gives the two-button form.
        if (StringUtils.nullToEmpty(retestUrl).trim().length() == 0
                && (resultType == 5 && !AppConfig.supportsProtocolSign()
                || resultType == 7 && !AppConfig.supportsSecondProtocolSign()
                || (resultType == 0 || resultType == 10) && !AppConfig.supportsRiskTest()
                || resultType == 12 && !AppConfig.supportsContractSign())) {
            dialog.setPositiveButton("确定", new ConfirmDialog.DialogCallback() {
                @Override
                public void onClick() {
                    // With evalState "1", advance would re-send the same evaluation, so the flow
                    // ends instead; other states move on.
                    if (evalState.equals("1")) {
                        if (callback != null && activity != null
                                && !activity.isFinishing()) {
                            callback.onMessage(null);
                        }

                        reset();

                    } else {
                        AppropriatenessFlow.this.advance();
                    }
                }
            });
        } else {
            // The label is 去测评 for 0 and 10, and 去签署 otherwise.
            dialog.setPositiveButton(resultType != 0 && resultType != 10 ? "去签署" : "去测评", new ConfirmDialog.DialogCallback() {
                @Override
                public void onClick() {
                    Bundle bundle = new Bundle();

                    Intent intent = new Intent();

                    // A retest url takes priority over every resultType-specific screen.
                    if (StringUtils.nullToEmpty(retestUrl).trim().length() > 0
                            && activity != null) {
                        bundle.putString("nexturl", retestUrl);

                        intent.setClass(activity, BrowserActivity.class);

                        intent.putExtras(bundle);

                        activity.startActivity(intent);

                        // Marks that the user left for another screen; the caller can check
                        // isNavigated and call start again with the same callback to resume
                        // through advance.
                        navigated = true;
                    } else if (resultType == 5) { // 跳到签定协议

                        bundle.putInt("Protocol", 0);

                        intent.setClass(activity,
                                SignProtocol.class);

                        intent.putExtras(bundle);

                        activity.startActivity(intent);

                        navigated = true;

                    } else if (resultType == 7) { // 跳到签定协议

                        bundle.putInt("Protocol", 1);

                        intent.setClass(activity,
                                SignProtocol.class);

                        intent.putExtras(bundle);

                        activity.startActivity(intent);

                        navigated = true;
                    } else if (resultType != 0 && resultType != 10) {
                        // Within this dialog only 12 can reach this branch, since 5 and 7 were
                        // handled above.
                        if (resultType == 12) {
                            bundle.putInt("id_Mark",
                                    12382);

                            bundle.putString("name_Mark",
                                    "电子合同签署");

                            bundle.putString(
                                    "approriateness_code_mark",
                                    AppropriatenessFlow.this.appropriatenessCode);

                            intent.setClass(activity,
                                    CashBaoQuirys.class);

                            intent.putExtras(bundle);

                            activity.startActivity(intent);

                            navigated = true;
                        }
                    } else {
                        // resultType 0 or 10 opens the local test screen; the category and
                        // institution code extras are added only for tradeType "4".
                        intent.setClass(activity,
                                ApproriatenessTest.class);

                        if ("4".equals(tradeType)) {
                            bundle.putString("otcinstitutioncode", institutionCode);
                            bundle.putInt("category", 7);
                            intent.putExtras(bundle);
                        }
                        activity.startActivity(intent);

                        navigated = true;
                    }
                }
            });
            // Cancel ends the flow without trading.
            dialog.setNegativeButton("取消", new ConfirmDialog.DialogCallback() {
                @Override
                public void onClick() {
                    if (callback != null && activity != null
                            && !activity.isFinishing()) {
                        callback.onMessage(null);
                    }

                    reset();
                }
            });
        }

        // Not cancelable, so the flow only ends or moves on through a button.
        dialog.setCancelable(false);

        dialog.show(activity);

    }

    /**
     * Shows the 风险警示 dialog with up to five comparison rows, choosing its buttons by resultType. 3
     * offers a retest, 13 a retest or continue, 14 a continue through advance, and the rest (2, or
     * 1 for broker 8661) a continue into the match dialog. Returns without showing anything when
     * the flow has no activity or callback.
     */
    private void showRiskDialog() {
        if (activity == null || callback == null) {
            return;
        }

        LinearLayout contentView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.approriateness_risk_dialog1, null);

        TextView tv_tip = (TextView) contentView.findViewById(R.id.tv_tip);

        LinearLayout ll_fxcsnl = (LinearLayout) contentView.findViewById(R.id.ll_fxcsnl);
        TextView tv_fxcslx = (TextView) contentView.findViewById(R.id.tv_fxcslx);
        ImageView img_fxcslx = (ImageView) contentView.findViewById(R.id.img_fxcslx);

        LinearLayout ll_tzpz = (LinearLayout) contentView.findViewById(R.id.ll_tzpz);
        TextView tv_tzpz = (TextView) contentView.findViewById(R.id.tv_tzpz);
        ImageView img_tzpz = (ImageView) contentView.findViewById(R.id.img_tzpz);

        LinearLayout ll_tzqx = (LinearLayout) contentView.findViewById(R.id.ll_tzqx);
        TextView tv_tzqx = (TextView) contentView.findViewById(R.id.tv_tzqx);
        ImageView img_tzqx = (ImageView) contentView.findViewById(R.id.img_tzqx);

        LinearLayout ll_yqsy = (LinearLayout) contentView.findViewById(R.id.ll_yqsy);
        TextView tv_yqsy = (TextView) contentView.findViewById(R.id.tv_yqsy);
        ImageView img_yqsy = (ImageView) contentView.findViewById(R.id.img_yqsy);

        LinearLayout ll_zdksl = (LinearLayout) contentView.findViewById(R.id.ll_zdksl);
        TextView tv_zdksl = (TextView) contentView.findViewById(R.id.tv_zdksl);
        ImageView img_zdksl = (ImageView) contentView.findViewById(R.id.img_zdksl);

        TextView tv_yxks_name = (TextView) contentView.findViewById(R.id.tv_yxks_name);
        tv_tip.setText(message);

        // Each row follows one rule: it is hidden when its text or flag is null or empty. Flag "0"
        // shows the not_adapt icon and color, "1" the adapt ones, and any other flag keeps the
        // text but hides the icon.
        if(StringUtils.nullToEmpty(fxcsnlText).length()==0 || StringUtils.nullToEmpty(fxcsnlFlag).equals("")){
            ll_fxcsnl.setVisibility(View.GONE);
        }else{
            ll_fxcsnl.setVisibility(View.VISIBLE);
            tv_fxcslx.setText(fxcsnlText);
            if(StringUtils.nullToEmpty(fxcsnlFlag).equals("0")){
                img_fxcslx.setImageDrawable(contentView.getResources().getDrawable(R.drawable.not_adapt));
                tv_fxcslx.setTextColor(contentView.getResources().getColor(R.color.not_adapt));
            }else if(StringUtils.nullToEmpty(fxcsnlFlag).equals("1")){
                img_fxcslx.setImageDrawable(contentView.getResources().getDrawable(R.drawable.adapt));
                tv_fxcslx.setTextColor(contentView.getResources().getColor(R.color.adapt));
            }else{
                img_fxcslx.setVisibility(View.GONE);
            }
        }

        if(StringUtils.nullToEmpty(tzpzText).length()==0 || StringUtils.nullToEmpty(tzpzFlag).equals("")){
            ll_tzpz.setVisibility(View.GONE);
        }else{
            ll_tzpz.setVisibility(View.VISIBLE);
            tv_tzpz.setText(tzpzText);
            if(StringUtils.nullToEmpty(tzpzFlag).equals("0")){
                img_tzpz.setImageDrawable(contentView.getResources().getDrawable(R.drawable.not_adapt));
                tv_tzpz.setTextColor(contentView.getResources().getColor(R.color.not_adapt));
            }else if(StringUtils.nullToEmpty(tzpzFlag).equals("1")){
                img_tzpz.setImageDrawable(contentView.getResources().getDrawable(R.drawable.adapt));
                tv_tzpz.setTextColor(contentView.getResources().getColor(R.color.adapt));
            }else{
                img_tzpz.setVisibility(View.GONE);
            }
        }

        if(StringUtils.nullToEmpty(tzqxText).length()==0 || StringUtils.nullToEmpty(tzqxFlag).equals("")){
            ll_tzqx.setVisibility(View.GONE);
        }else{
            ll_tzqx.setVisibility(View.VISIBLE);
            tv_tzqx.setText(tzqxText);
            if(StringUtils.nullToEmpty(tzqxFlag).equals("0")){
                img_tzqx.setImageDrawable(contentView.getResources().getDrawable(R.drawable.not_adapt));
                tv_tzqx.setTextColor(contentView.getResources().getColor(R.color.not_adapt));
            }else if(StringUtils.nullToEmpty(tzqxFlag).equals("1")){
                img_tzqx.setImageDrawable(contentView.getResources().getDrawable(R.drawable.adapt));
                tv_tzqx.setTextColor(contentView.getResources().getColor(R.color.adapt));
            }else{
                img_tzqx.setVisibility(View.GONE);
            }
        }

        // This row takes its text from securityproduct1, not productyeild, while its flag is
        // yqsyFlag.
        if(StringUtils.nullToEmpty(securityproduct1).length()==0 || StringUtils.nullToEmpty(yqsyFlag).equals("")){
            ll_yqsy.setVisibility(View.GONE);
        }else{
            ll_yqsy.setVisibility(View.VISIBLE);
            tv_yqsy.setText(StringUtils.nullToEmpty(securityproduct1));
            if(StringUtils.nullToEmpty(yqsyFlag).equals("0")){
                img_yqsy.setImageDrawable(contentView.getResources().getDrawable(R.drawable.not_adapt));
                tv_yqsy.setTextColor(contentView.getResources().getColor(R.color.not_adapt));
            }else if(StringUtils.nullToEmpty(yqsyFlag).equals("1")){
                img_yqsy.setImageDrawable(contentView.getResources().getDrawable(R.drawable.adapt));
                tv_yqsy.setTextColor(contentView.getResources().getColor(R.color.adapt));
            }else{
                img_yqsy.setVisibility(View.GONE);
            }
        }

        if(StringUtils.nullToEmpty(zdkslText).length()==0 || StringUtils.nullToEmpty(zdkslFlag).equals("")){
            ll_zdksl.setVisibility(View.GONE);
        }else {
            // For broker id 8634 the row's label is replaced.
            if (AppConfig.getBrokerId() == 8634) {
                tv_yxks_name.setText("预期收益");
            }
            ll_zdksl.setVisibility(View.VISIBLE);
            NumberFormat percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMaximumFractionDigits(2);
            tv_zdksl.setText(StringUtils.nullToEmpty(zdkslText));
            if (StringUtils.nullToEmpty(zdkslFlag).equals("0")) {
                img_zdksl.setImageDrawable(contentView.getResources().getDrawable(R.drawable.not_adapt));
                tv_zdksl.setTextColor(contentView.getResources().getColor(R.color.not_adapt));
            } else if (StringUtils.nullToEmpty(zdkslFlag).equals("1")) {
                img_zdksl.setImageDrawable(contentView.getResources().getDrawable(R.drawable.adapt));
                tv_zdksl.setTextColor(contentView.getResources().getColor(R.color.adapt));
            } else {
                img_zdksl.setVisibility(View.GONE);
            }
        }
        ConfirmDialog dialog = new ConfirmDialog();

        dialog.setTitle("风险警示");

        dialog.setContentView(contentView);

        // For 3, with no local test and no retest url there is nothing to retest, so 确定 just ends
        // the flow.
        if (resultType == 3) {
            if (!AppConfig.supportsRiskTest() && StringUtils.nullToEmpty(retestUrl).trim().length() == 0) {

                dialog.setPositiveButton("确定", new ConfirmDialog.DialogCallback() {
                    @Override
                    public void onClick() {
                        if (callback != null && activity != null
                                && !activity.isFinishing()) {
                            callback.onMessage(null);
                        }

                        reset();
                    }
                });
            } else {
                dialog.setPositiveButton("重新测评",
                        new ConfirmDialog.DialogCallback() {
                            @Override
                            public void onClick() {

                                Bundle bundle = new Bundle();

                                Intent intent = new Intent();

                                if (StringUtils.nullToEmpty(retestUrl).trim()
                                        .length() > 0
                                        && activity != null) {
                                    bundle.putString("nexturl", retestUrl);

                                    intent.setClass(activity,
                                            BrowserActivity.class);

                                    intent.putExtras(bundle);

                                    activity.startActivity(intent);

                                    navigated = true;
                                } else {

                                    intent.setClass(activity,
                                            ApproriatenessTest.class);

                                    if ("4".equals(tradeType)) {
                                        bundle.putInt("category", 7);
                                        bundle.putString("otcinstitutioncode", institutionCode);
                                        intent.putExtras(bundle);
                                    }

                                    activity.startActivity(intent);

                                    navigated = true;
                                }
                            }
                        });

                dialog.setNegativeButton("取消", new ConfirmDialog.DialogCallback() {
                    @Override
                    public void onClick() {
                        if (callback != null && activity != null
                                && !activity.isFinishing()) {
                            callback.onMessage(null);
                        }

                        reset();
                    }
                });
            }
        } else if (resultType == 13) {

            // 13 has no cancel: both layouts let the user continue, which sends 22010 with "5"
            // when tradeStatus is "1". The reply then reaches handleTradeStatus through the
            // resultType 13 check in handleResponse.
            if (!AppConfig.supportsRiskTest() && StringUtils.nullToEmpty(retestUrl).trim().length() == 0) {
                dialog.setPositiveButton("继续交易", new ConfirmDialog.DialogCallback() {
                    @Override
                    public void onClick() {

                        if (StringUtils.nullToEmpty(tradeStatus).equals("1")) {
                            requestQuestionnaire("5", false);

                        } else {
                            if (callback != null && activity != null
                                    && !activity.isFinishing()) {
                                callback.onMessage("该产品暂不支持交易");
                            }

                            reset();
                        }
                    }
                });
            } else {
                dialog.setPositiveButton("重新测评",
                        new ConfirmDialog.DialogCallback() {
                            @Override
                            public void onClick() {

                                Bundle bundle = new Bundle();

                                Intent intent = new Intent();

                                if (StringUtils.nullToEmpty(retestUrl).trim()
                                        .length() > 0
                                        && activity != null) {
                                    bundle.putString("nexturl", retestUrl);

                                    intent.setClass(activity,
                                            BrowserActivity.class);

                                    intent.putExtras(bundle);

                                    activity.startActivity(intent);

                                    navigated = true;
                                } else {

                                    intent.setClass(activity,
                                            ApproriatenessTest.class);

                                    if ("4".equals(tradeType)) {
                                        bundle.putInt("category", 7);

                                        bundle.putString("otcinstitutioncode", institutionCode);

                                        intent.putExtras(bundle);
                                    }

                                    activity.startActivity(intent);

                                    navigated = true;
                                }
                            }
                        });
                dialog.setNegativeButton("继续交易", new ConfirmDialog.DialogCallback() {
                    @Override
                    public void onClick() {

                        if (StringUtils.nullToEmpty(tradeStatus).equals("1")) {
                            requestQuestionnaire("5", false);

                        } else {
                            if (callback != null && activity != null
                                    && !activity.isFinishing()) {
                                callback.onMessage("该产品暂不支持交易");
                            }

                            reset();
                        }
                    }
                });
            }
        } else if (resultType == 14) {
            dialog.setPositiveButton("继续交易", new ConfirmDialog.DialogCallback() {

                @Override
                public void onClick() {

                    advance();

                }
            });
            dialog.setNegativeButton("取消", new ConfirmDialog.DialogCallback() {
                @Override
                public void onClick() {
                    if (callback != null && activity != null
                            && !activity.isFinishing()) {
                        callback.onMessage(null);
                    }

                    reset();
                }
            });
        }else { // 继续

            dialog.setPositiveButton("继续交易", new ConfirmDialog.DialogCallback() {
                @Override
                public void onClick() {
                    // resultType 1 gives the 适当性确认 title; anything else gives 不适当性确认.
                    showMatchDialog(resultType == 1);
                }
            });
            dialog.setNegativeButton("取消", new ConfirmDialog.DialogCallback() {
                @Override
                public void onClick() {
                    if (callback != null && activity != null && !activity.isFinishing()) {
                        callback.onMessage(null);
                    }
                    reset();
                }
            });
        }

        dialog.setCancelable(false);

        dialog.show(activity);
    }

    /**
     * Rebuilt by buildDocumentItems each time the match dialog opens; index i matches readFlags[i]
     * and the i-th link view.
     */
    private ArrayList<DocumentItem> items;

    /**
     * One document link: type "1" opens url in a WebView dialog, and any other type shows url as
     * plain text.
     */
    class DocumentItem {
        public String label;
        public String type; // 0 or 1
        public String url;

        public DocumentItem(String label, String type, String url) {
            this.label = label;
            this.type = type;
            this.url = url;
        }
    }

    /**
     * One flag per document, set by the confirm buttons of the document dialogs; the agree
     * checkbox needs all of them to be true.
     */
    private boolean[] readFlags;

    /**
     * Shows customer and product details, one tappable link per document and an agree checkbox;
     * 继续购买 calls advance only once agree is set. shouldPositive only chooses the title.
     */
    private void showMatchDialog(boolean shouldPositive) {
        if (activity == null || callback == null) return;

        // Each showing starts unagreed, even if an earlier match dialog was agreed.
        agreed = false; // 重置

        RelativeLayout contentView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.approriateness_unadapt_layout, null);

        TextView tv_customer_name = (TextView) contentView.findViewById(R.id.tv_customer_name);
        LinearLayout ll_customer_name = (LinearLayout) contentView.findViewById(R.id.ll_customer_name);

        TextView tv_customer_account = (TextView) contentView.findViewById(R.id.tv_customer_account);
        LinearLayout ll_customer_account = (LinearLayout) contentView.findViewById(R.id.ll_customer_account);

        TextView tv_customer_risklevel = (TextView) contentView.findViewById(R.id.tv_customer_risklevel);
        LinearLayout ll_customer_risklevel = (LinearLayout) contentView.findViewById(R.id.ll_customer_risklevel);

        TextView tv_product_name = (TextView) contentView.findViewById(R.id.tv_product_name);
        LinearLayout ll_product_name = (LinearLayout) contentView.findViewById(R.id.ll_product_name);

        TextView tv_product_code = (TextView) contentView.findViewById(R.id.tv_product_code);
        LinearLayout ll_product_code = (LinearLayout) contentView.findViewById(R.id.ll_product_code);

        TextView tv_product_variety = (TextView) contentView.findViewById(R.id.tv_product_variety);
        LinearLayout ll_product_variety = (LinearLayout) contentView.findViewById(R.id.ll_product_variety);

        TextView tv_product_risklevel = (TextView) contentView.findViewById(R.id.tv_product_risklevel);
        LinearLayout ll_product_risklevel = (LinearLayout) contentView.findViewById(R.id.ll_product_risklevel);

        TextView tv_product_invest_term = (TextView) contentView.findViewById(R.id.tv_product_invest_term);
        LinearLayout ll_product_invest_term = (LinearLayout) contentView.findViewById(R.id.ll_product_invest_term);

        TextView tv_product_yqsy = (TextView) contentView.findViewById(R.id.tv_product_yqsy);
        LinearLayout ll_product_yqsy = (LinearLayout) contentView.findViewById(R.id.ll_product_yqsy);

        TextView tv_approriateness = (TextView) contentView.findViewById(R.id.tv_approriateness);
        final LinearLayout ll_approriateness = (LinearLayout) contentView.findViewById(R.id.ll_approriateness);


        final LinearLayout ll_qrs = (LinearLayout) contentView.findViewById(R.id.ll_qrs);

        final ImageView img_checkbox = (ImageView) contentView.findViewById(R.id.img_checkbox);

        if(StringUtils.nullToEmpty(customerName).trim().length()==0){
            ll_customer_name.setVisibility(View.GONE);
        }else{
            tv_customer_name.setText(StringUtils.nullToEmpty(customerName));
        }

        if(StringUtils.nullToEmpty(fundAccount).trim().length()==0){
            ll_customer_account.setVisibility(View.GONE);
        }else{
            tv_customer_account.setText(StringUtils.nullToEmpty(fundAccount));
        }

        if(StringUtils.nullToEmpty(fxcsnlText).trim().length()==0){
            ll_customer_risklevel.setVisibility(View.GONE);
        }else{
            tv_customer_risklevel.setText(StringUtils.nullToEmpty(fxcsnlText));
        }

        if(StringUtils.nullToEmpty(productName).trim().length()==0){
            ll_product_name.setVisibility(View.GONE);
        }else{
            tv_product_name.setText(StringUtils.nullToEmpty(productName));
        }

        if(StringUtils.nullToEmpty(securityCode).trim().length()==0){
            ll_product_code.setVisibility(View.GONE);
        }else{
            tv_product_code.setText(StringUtils.nullToEmpty(securityCode));
        }

        if(StringUtils.nullToEmpty(productVariety).trim().length()==0){
            ll_product_variety.setVisibility(View.GONE);
        }else{
            tv_product_variety.setText(StringUtils.nullToEmpty(productVariety));
        }

        if(StringUtils.nullToEmpty(productRiskLevel).trim().length()==0){
            ll_product_risklevel.setVisibility(View.GONE);
        }else{
            tv_product_risklevel.setText(StringUtils.nullToEmpty(productRiskLevel));
        }

        if(StringUtils.nullToEmpty(productTerm).trim().length()==0){
            ll_product_invest_term.setVisibility(View.GONE);
        }else{
            tv_product_invest_term.setText(StringUtils.nullToEmpty(productTerm));
        }

        if(StringUtils.nullToEmpty(productyeild).trim().length()==0){
            ll_product_yqsy.setVisibility(View.GONE);
        }else{
            tv_product_yqsy.setText(StringUtils.nullToEmpty(productyeild));
        }

        if (TextUtils.isEmpty(resultType+"")) {
            ll_approriateness.setVisibility(View.GONE);
        } else if(resultType!= 1){
            tv_approriateness.setText("不匹配");
            tv_approriateness.setTextColor(contentView.getResources().getColor(R.color.approriateness_orange));
        }else if(resultType==1){
            tv_approriateness.setText("匹配");
            tv_approriateness.setTextColor(contentView.getResources().getColor(R.color.approriateness_blue));
        }

        // With no documents, readFlags is empty, the loop finds nothing unread and the checkbox
        // toggles at once. With documents, every one must have been confirmed first.
        img_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean allRead = true;
                for (int i = 0; i < readFlags.length; i++) {
                    if (!readFlags[i]) {
                        allRead = false;
                        break;
                    }
                }
                if (!allRead) {
                    Toast.makeText(activity, "请先仔细阅读确认书。", Toast.LENGTH_SHORT).show();
                } else {
                    if (agreed) {
                        img_checkbox.setImageDrawable(view.getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
                        agreed = false;
                    } else {
                        img_checkbox.setImageDrawable(view.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                        agreed = true;
                    }
                }

            }
        });

        // Must run before any click, because the checkbox listener reads the readFlags array that
        // this call replaces.
        buildDocumentItems();

        for (int i = 0; i < items.size(); i++) {
            final DocumentItem item = items.get(i);

            TextView tv_option = new TextView(activity);

            tv_option.setText(StringUtils.nullToEmpty(items.get(i).label));

            tv_option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            tv_option.setTextColor(contentView.getResources().getColor(R.color.approriateness_blue));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(0, 5, 0, 0);

            ll_qrs.addView(tv_option, params);

            // Copied into a final local so the listener can set the matching readFlags entry.
            final int idx = i;

            tv_option.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            // An item with an empty url opens no dialog when tapped.
                            if (item.type != null && item.type.equals("1")) { // 网页
                                if (item.url != null && item.url.length() > 0) {
                                    showWebDialog(item.label, item.url, idx);
                                }
                            } else { // 阅读
                                if(item.url != null && item.url.length() > 0) {
                                    showTextDialog(item.label, item.url, idx);
                                }
                            }
                        }
                    }
            );
        }


        final ConfirmDialog dialog = new ConfirmDialog();

        dialog.setTitle(shouldPositive ? "适当性确认" : "不适当性确认");

        dialog.setContentView(contentView);

        dialog.setCancelable(false);

        dialog.setNegativeButton("取消", new ConfirmDialog.DialogCallback() {
            @Override
            public void onClick() {
                if (callback != null && activity != null
                        && !activity.isFinishing()) {
                    callback.onMessage(null);
                }
                reset();
            }
        });

        dialog.setPositiveButton("继续购买", new ConfirmDialog.DialogCallback() {
                    @Override
                    public void onClick() {
                        // Without agreement, the dialog is kept open and a toast asks the user to
                        // read and accept.
                        if (agreed) {
                            advance();
                        } else {
                            // 恢复回去
                            dialog.setKeepShowing(true);
                            Toast.makeText(activity, "请先阅读并接受《交易协议》", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        dialog.show(activity);
    }

    /**
     * Shows content as the message body, and confirming sets readFlags[index]. With a positive
     * countdownSeconds, confirm is held while the countdown runs and a cancel button that stops it
     * is added. Without a countdown, confirm marks the item read at once and there is no cancel
     * button.
     */
    private void showTextDialog(String title, String content, final int index) {
        dialog = new ConfirmDialog();

        dialog.setTitle(StringUtils.nullToEmpty(title));

        dialog.setMessage(StringUtils.nullToEmpty(content));

        dialog.setCancelable(false);

        dialog.setPositiveButton("确认", new ConfirmDialog.DialogCallback() {
            @Override
            public void onClick() {
                // Example: with countdownSeconds 3, confirm goes through only after the tick that
                // sends 0 has run, about three seconds after opening, when remainingMillis has
                // dropped to -1000.
                if ((countdownSeconds > 0) && (remainingMillis >= 0)) {
                    // 恢复回去
                    dialog.setKeepShowing(true);
                } else {
                    readFlags[index] = true;
                    // The closed dialog's countdown stops, so no queued run goes on to the next one.
                    if (countdownSeconds > 0) {
                        stopCountdown();
                    }
                }
            }
        });

        if (countdownSeconds > 0) {
            // A new handler per dialog, bound to this dialog so its ticks relabel this dialog's
            // confirm button; countdownTask uses whichever handler is stored when it runs.
            countdownHandler = new ConfirmCountdownHandler(dialog);

            dialog.setNegativeButton("取消", new ConfirmDialog.DialogCallback() {
                @Override
                public void onClick() {
                    stopCountdown();
                }
            });
            startCountdown();
        }

        dialog.show(activity);
    }

    /**
     * Loads the item's url in an embedded page. Its confirm rules are the same as in
     * showTextDialog.
     */
    private void showWebDialog(final String title, String url, final int index) {
        LinearLayout contentView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_webview, null);

        WebView webView = (WebView) contentView.findViewById(R.id.webview);

        // Returning true after loadUrl keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(url);

        dialog = new ConfirmDialog();

        dialog.setTitle(StringUtils.nullToEmpty(title));

        dialog.setContentView(contentView);

        dialog.setCancelable(false);

        dialog.setPositiveButton("确认", new ConfirmDialog.DialogCallback() {
            @Override
            public void onClick() {
                if ((countdownSeconds > 0) && (remainingMillis >= 0)) {
                    // 恢复回去
                    dialog.setKeepShowing(true);
                } else {
                    readFlags[index] = true;
                    // The closed dialog's countdown stops, so no queued run goes on to the next one.
                    if (countdownSeconds > 0) {
                        stopCountdown();
                    }
                }
            }
        });

        if (countdownSeconds > 0) {
            countdownHandler = new ConfirmCountdownHandler(dialog);
            dialog.setNegativeButton("取消", new ConfirmDialog.DialogCallback() {
                @Override
                public void onClick() {
                    stopCountdown();
                }
            });
            startCountdown();
        }

        dialog.show(activity);
    }

    /**
     * Rebuilds items and readFlags from the 22012 fields. documentLabels gives the labels and sets
     * the count, documentTypes the types and documentUrls the urls, all split on the 0x02
     * character. A missing type becomes "0" and a missing url becomes "". For example,
     * documentLabels "A<0x02>B", documentTypes "1" and documentUrls
     * "" give A (type "1", url "") and B (type "0", url "").
     */
    private void buildDocumentItems() {

        if (items == null) {
            items = new ArrayList<DocumentItem>();
        } else {
            items.clear();
        }

        if (documentLabels != null && documentLabels.length() != 0) {
            char x02 = 2;

            // 各项以 0x02 分隔
            String split = String.valueOf(x02);

            // The backslash escapes the separator for the regex, and limit -1 keeps trailing empty
            // parts, so "A<0x02>" gives two labels: A and an empty one.
            String[] labels = StringUtils.nullToEmpty(documentLabels).split("\\" + split, -1);

            String[] types = StringUtils.nullToEmpty(documentTypes).split("\\" + split, -1);

            String[] urls = StringUtils.nullToEmpty(documentUrls).split("\\" + split, -1);

            // Sized by the label count, so types or urls beyond that count are ignored.
            readFlags = new boolean[labels.length];

            for (int i = 0; i < labels.length; i++) {
                // 重置阅读标志
                readFlags[i] = false;

                String label = labels[i];

                String type = i >= types.length ? "0" : types[i];

                String url = i >= urls.length ? "" : urls[i];

                DocumentItem item = new DocumentItem(label, type, url);

                items.add(item);
            }
        } else {
            readFlags = new boolean[0];
        }
    }

    /**
     * Notice for resultType 4 and 11 (no cancel) and for 6, 8, 9 and 15 (with cancel); 确定 moves on
     * through advance.
     */
    private void showConfirmDialog(String title, String message, boolean showCancel) {
        ConfirmDialog dialog = new ConfirmDialog();

        dialog.setTitle(StringUtils.nullToEmpty(title));

        dialog.setMessage(StringUtils.nullToEmpty(message));

        dialog.setPositiveButton("确定", new ConfirmDialog.DialogCallback() {
            @Override
            public void onClick() {
                advance();
            }
        });
        dialog.setCancelable(false);

        if (showCancel == true) {
            dialog.setNegativeButton("取消", new ConfirmDialog.DialogCallback() {
                @Override
                public void onClick() {
                    if (callback != null && activity != null
                            && !activity.isFinishing()) {
                        callback.onMessage(null);
                        reset();
                    }
                }
            });
        }

        dialog.show(activity);
    }

    /**
     * State of the agree checkbox in the match dialog; its listener toggles it and showMatchDialog
     * clears it.
     */
    private boolean agreed;

    // 确认按钮倒计时
    private ConfirmCountdownHandler countdownHandler;
    /**
     * Milliseconds between ticks; also the step subtracted from remainingMillis on each run.
     */
    private int tickInterval = 1000;
    /**
     * Created once and reused by every later countdown; it reads the countdownHandler field on
     * each run.
     */
    private Runnable countdownTask;
    /**
     * Countdown left in milliseconds; it stays at or above zero while confirm is held and goes
     * negative after the last tick.
     */
    private int remainingMillis;

    /**
     * Starts ticking now: each run sends remainingMillis / 1000 as msg.what, schedules itself
     * again after tickInterval, then subtracts tickInterval. Example: 2 seconds sends 2, 1 and 0
     * at 0, 1 and 2 seconds, and the run at 3 seconds finds -1000 and stops. countdownHandler must
     * be set first.
     */
    public void startCountdown() {
        remainingMillis = countdownSeconds * 1000;

        if (countdownTask == null) {
            countdownTask = new Runnable() {
                @Override
                public void run() {
                    if (remainingMillis >= 0) {
                        countdownHandler.sendEmptyMessage(remainingMillis / 1000);
                        countdownHandler.postDelayed(this, tickInterval);

                        remainingMillis = remainingMillis - tickInterval;
                    } else {
                        stopCountdown();
                    }
                }
            };
        }

        countdownHandler.postDelayed(countdownTask, 0);
    }

    /**
     * Removes pending runs of countdownTask from the handler stored at the time of the call.
     */
    public void stopCountdown() {
        countdownHandler.removeCallbacks(countdownTask);
    }

    /**
     * Only this instance's latest two requests hide loading and report onNetworkError. State is
     * kept, so if an evaluation reply had been stored, start with the same callback resumes
     * through advance.
     */
    @Override
    public void netException(Request request, Exception ex) {
        if (request == queryNetRequest || request == submitNetRequest) {
            if (callback != null && activity != null
                    && !activity.isFinishing()) {
                callback.hideLoading();

                callback.onNetworkError();
            }
        }
    }

    /**
     * Same as netException, except that an exception thrown by onNetworkError is caught and
     * dropped.
     */
    @Override
    public void handleTimeout(Request request) {
        if (request == queryNetRequest|| request == submitNetRequest) {
            if (callback != null && activity != null
                    && !activity.isFinishing()) {
                callback.hideLoading();
                try{
                    callback.onNetworkError();
                }catch(Exception e){}
            }
        }
    }

    /**
     * Receives the seconds left as msg.what and updates its own dialog's confirm button: a gray
     * label with the count while above zero, and the plain blue label at zero. Does nothing once
     * its dialog is hidden.
     */
    class ConfirmCountdownHandler extends Handler {

    	ConfirmDialog targetDialog = null;
    	public ConfirmCountdownHandler(ConfirmDialog dialog)
    	{
    		targetDialog = dialog;
    	}
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if(targetDialog != null && !targetDialog.isHidden())
    		{
    			// Whole seconds left, computed in countdownTask as remainingMillis / 1000.
    			int secondsLeft = msg.what;
    			if(secondsLeft > 0) // 按钮是灰的
    			{
    				targetDialog.setPositiveText("确认（" + secondsLeft + "）");
    				targetDialog.setPositiveTextColor(targetDialog.getResources().getColor(R.color.dialog_gray));
    			}
    			else
    			{  // 按钮是蓝的了
    				targetDialog.setPositiveText("确认");
    				targetDialog.setPositiveTextColor(targetDialog.getResources().getColor(R.color.dialog_blue));
    			}
    			
    		}
    		
    	}
    }
}
