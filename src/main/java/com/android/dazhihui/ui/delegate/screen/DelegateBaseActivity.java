/*
 * Gives trade screens centered toasts, a one-button notice built on showConfirmDialog, a
 * per-screen row cache and the HK connect opening step. sendOpenRequest remembers its request and
 * channel. handleResponse reacts only to that request, and acts on whichever trade screen is in
 * front. It shows the server's message, or opens RiskEvaluationNew when the reply asks for the
 * knowledge test first.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.android.dazhihui.app.AppSession;
import com.android.dazhihui.net.NetRequest2;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import java.util.Hashtable;

/**
 * Base of the trade screens, with their message helpers.
 */
public class DelegateBaseActivity extends BaseActivity {
    /**
     * The last open request sent. A later call replaces it, so only the newest request's reply is
     * handled.
     */
    private NetRequest2 openRequest;
    /**
     * The channel of that request, read again when its reply arrives to choose the test type.
     */
    private int openChannel;

    public void showToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showMessage(String text) {
        showMessage(text, false);
    }

    /**
     * 提示框，finishOnConfirm为true时确定后关闭界面
     */
    public void showMessage(String text, boolean finishOnConfirm) {
        // When finishOnConfirm is false the confirm callback is null, so the button only closes
        // the dialog.
        showDialog("提示", text, "确定", null, !finishOnConfirm ? null : new ConfirmDialog.DialogCallback() {
            @Override
            public void onClick() {
                finish();
            }
        }, null, null);
    }

    public void showDialog(String title, String message, String positiveText, String negativeText,
            ConfirmDialog.DialogCallback onPositive, ConfirmDialog.DialogCallback onNegative,
            ConfirmDialog.DialogCallback onCancel) {
        showConfirmDialog(this, title, message, positiveText, negativeText, onPositive, onNegative, onCancel);
    }

    /**
     * 港股通开通的一步（shSzType 0 沪港通，1 深港通）：应答要求先做知识评测时打开评测，否则显示结果
     */
    public void sendOpenRequest(String[] accountItem, int shSzType) {
        // accountItem must hold at least two items; a shorter array throws here, before anything
        // is sent.
        QueryResult open = RequestBuilder.create("HK_OPEN").put("6202", accountItem[0]).put("STEP", accountItem[1])
                .put("6738", shSzType).put("2315", "3");
        // Set before sending, because handleResponse reads it once the reply comes back.
        openChannel = shSzType;
        openRequest = new NetRequest2(new RequestPacket[]{new RequestPacket(open.build())});
        // 不登记到本界面：评测界面发出后随即关闭，关闭时不能取消它
        openRequest.setListener(this);
        sendRequest(openRequest);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // Every other request gets only the base handling above.
        if (request != openRequest) {
            return;
        }
        // 应答在前台的界面上处理（发出请求的界面可能已关闭）
        Activity front = AppSession.getInstance().getCurrentActivity();
        RequestPacket packet = ((NetResponse) response).getPacket();
        // Nothing happens when the front screen is not a trade screen, or when the reply is null
        // or a rejected session; isValid has already toasted that message on the front screen.
        if (!(front instanceof DelegateBaseActivity) || !RequestPacket.isValid(packet, front)) {
            return;
        }
        DelegateBaseActivity screen = (DelegateBaseActivity) front;
        QueryResult result = QueryResult.parse(packet.getData());
        if (!result.isSuccess()) {
            screen.showMessage(result.getMessage());
        } else if ("1".equals(result.getString(0, "6189"))) {
            Bundle extras = new Bundle();
            // Example: channel 1 opens the test with type 4, and channel 0 opens it with type 3.
            extras.putInt("type", openChannel == 1 ? 4 : 3);
            extras.putBoolean("isggtopen", true);
            screen.startScreen(RiskEvaluationNew.class, extras);
        } else {
            screen.showMessage(result.getString(0, "1208"));
        }
    }

    /**
     * Backs saveResult and getRowData; RowCache places each page's rows at their absolute
     * positions.
     */
    private final RowCache rows = new RowCache();

    /**
     * 保存结果集每一行的全部字段，位置为pageStart+i；从0开始时清空
     */
    public void saveResult(QueryResult result, int pageStart) {
        rows.save(result, pageStart);
    }

    public Hashtable<String, String> getRowData(int index) {
        return rows.row(index);
    }
}
