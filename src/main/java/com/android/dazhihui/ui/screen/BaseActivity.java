/*
 * Common base for the app's activities. onCreate hands setup to the init hook, and onPostCreate
 * then pushes the current theme through onColorEvent. onResume and onPause keep AppSession's
 * current activity pointing at the screen in front. Requests registered here report back to this
 * activity, which dismisses the shared progress dialog on any response, timeout or network error.
 * onDestroy cancels every registered request and dismisses the dialog. Static and helper methods
 * build confirm dialogs, the standard header and a plain text page.
 */
package com.android.dazhihui.ui.screen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.app.AppSession;
import com.android.dazhihui.net.ConnectionManager;
import com.android.dazhihui.net.NetRequest;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DialogFactory;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every activity: the setup hook, the theme, the progress dialog and the requests the
 * screen listens to (cancelled when it is destroyed).
 */
public class BaseActivity extends FragmentActivity implements RequestListener {
    protected ColorEvent colorEvent;
    private Dialog progressDialog;
    /**
     * Holds only the requests passed to registRequestListener, whose listener is this activity;
     * onDestroy walks the list to cancel them.
     */
    private final List<NetRequest> requests = new ArrayList<NetRequest>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses build their views in init rather than overriding onCreate, so the theme
        // pushed in onPostCreate finds those views already in place.
        init(savedInstanceState);
    }

    // The theme reaches the screen once it is set up, also when a subclass sets up in onCreate.
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onColorEvent(AppConfig.getInstance().getColorEvent());
    }

    /**
     * 界面初始化，供子类重写
     */
    protected void init(Bundle savedInstanceState) {
    }

    /**
     * 主题变化，子类调用super后刷新自己的颜色
     */
    protected void onColorEvent(ColorEvent event) {
        colorEvent = event;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSession.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pointer is cleared only if it still refers to this activity, so a value already set
        // by another screen is left alone.
        if (AppSession.getInstance().getCurrentActivity() == this) {
            AppSession.getInstance().setCurrentActivity(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Every registered request goes to ConnectionManager.cancelRequest before super.onDestroy.
        // The dialog is also dismissed, so it does not outlive the activity's window.
        for (NetRequest request : requests) {
            ConnectionManager.getInstance().cancelRequest(request);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public Dialog getProgressDialog() {
        // The dialog is built on first use and reused afterwards. Touches outside it do not close
        // it, so it stays up until a response, timeout or error handler, or onDestroy, dismisses
        // it.
        if (progressDialog == null) {
            progressDialog = DialogFactory.create(this, DialogFactory.DialogStyle.COMMON);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        return progressDialog;
    }

    public void startScreen(Class<?> target) {
        startScreen(target, null);
    }

    public void startScreen(Class<?> target, Bundle extras) {
        Intent intent = new Intent(this, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void registRequestListener(NetRequest request) {
        // The listener must be set before sending for the handlers here to run. sendRequest does
        // not register anything, so a request sent without this call is neither tracked nor
        // cancelled on destroy.
        request.setListener(this);
        requests.add(request);
    }

    public void sendRequest(NetRequest request) {
        sendRequest(request, false);
    }

    public void sendRequest(NetRequest request, boolean showProgress) {
        if (showProgress) {
            // The dialog is shown before sending, and each callback dismisses it without any
            // counting. With several requests in flight, the first reply hides it.
            getProgressDialog().show();
        }
        ConnectionManager.getInstance().send(request);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // Subclasses that override these handlers should call super; otherwise the dialog shown by
        // sendRequest stays up.
        getProgressDialog().dismiss();
    }

    @Override
    public void handleTimeout(Request request) {
        getProgressDialog().dismiss();
    }

    @Override
    public void netException(Request request, Exception e) {
        getProgressDialog().dismiss();
    }

    /**
     * 弹出确认框：negativeText为null时只有一个按钮，回调为null时只关闭，onCancel在返回键或点外部关闭时执行
     */
    public static void showConfirmDialog(FragmentActivity host, String title, String message, String positiveText,
            String negativeText, ConfirmDialog.DialogCallback onPositive, ConfirmDialog.DialogCallback onNegative,
            ConfirmDialog.DialogCallback onCancel) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(positiveText, onPositive);
        // onNegative is ignored whenever negativeText is null.
        if (negativeText != null) {
            dialog.setNegativeButton(negativeText, onNegative);
        }
        dialog.setOnCancelCallback(onCancel);
        dialog.show(host);
    }

    /**
     * 绑定标题栏：返回键关闭界面
     */
    protected DzhHeader setupHeader(int headerId, final String title) {
        DzhHeader header = (DzhHeader) findViewById(headerId);
        header.setup(this, new DzhHeader.HeaderCallback() {
            @Override
            public void initHeader(Context context, DzhHeader.HeaderParams params) {
                params.type = 40;
                params.title = title;
                params.listener = new DzhHeader.HeaderClickListener() {
                    @Override
                    public boolean onHeaderClick(View view) {
                        // Only a view tagged 0 finishes the activity. The cast assumes every
                        // header button carries an Integer tag.
                        if ((Integer) view.getTag() == 0) {
                            finish();
                        }
                        return true;
                    }
                };
            }

            @Override
            public void setHeader(DzhHeader header) {
            }
        });
        return header;
    }

    /**
     * 文字页：标题栏和一段可滚动的文字
     */
    protected void showTextPage(String title, CharSequence text) {
        // Replaces the activity's whole content with the text layout. ScrectScreen and
        // SearchStockScreen call it from init.
        setContentView(R.layout.trade_text);
        setupHeader(R.id.trade_text_header, title);
        ((TextView) findViewById(R.id.trade_text_content)).setText(text);
    }

    /**
     * 首次启动的使用指引
     */
    protected void showFirstLaunchGuide() {
        showConfirmDialog(this, "使用指引", "底部切换首页、自选、行情、资讯和交易；行情页左上角的按钮打开设置菜单。",
                "知道了", null, null, null, null);
    }

    public View inflateView(int layoutId) {
        // The view is inflated with no parent, so the root's XML layout params are not applied
        // until it is added to one.
        return getLayoutInflater().inflate(layoutId, null);
    }

    public void showShortToast(int stringRes) {
        Toast.makeText(this, stringRes, Toast.LENGTH_SHORT).show();
    }
}
