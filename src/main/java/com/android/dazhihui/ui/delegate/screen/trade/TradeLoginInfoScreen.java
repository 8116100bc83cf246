package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.NumberUtils;

/**
 * The notices of the last login: [i][0] the text, [i][1] the kind ("0" blocking, "1" risk notice,
 * "2" pending jump text, "3" jump notice "message\u0002url", "4" plain notice). While a risk test
 * is due the trade notice asks for it.
 */
public class TradeLoginInfoScreen extends DelegateBaseActivity {
    public static String[][] infoList;
    /** 尚需进行风险测评 */
    public static boolean isPending;
    public static boolean isNoticeShowing;
    public static boolean pendingJump;
    public static String pendingJumpText;

    public static boolean hasInfo() {
        return infoList != null && infoList.length > 0;
    }

    public static String[] getRiskNotice() {
        return notice("1");
    }

    public static String[] getJumpNotice() {
        return notice("3");
    }

    private static String[] notice(String kind) {
        if (infoList != null) {
            for (String[] info : infoList) {
                if (kind.equals(info[1])) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        StringBuilder text = new StringBuilder();
        for (int i = 0; hasInfo() && i < infoList.length; i++) {
            text.append(infoList[i][0]).append("\n\n");
        }
        showTextPage("登录信息", text);
        if (isPending) {
            NumberUtils.showTradeNotice(this, false, "您的风险承受能力测评尚未完成或已过期，请先完成测评。",
                    new ConfirmDialog.DialogCallback() {
                        @Override
                        public void onClick() {
                            RequestBuilder.exitTrade();
                            finish();
                        }
                    });
        }
    }
}
