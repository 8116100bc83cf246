/*
 * Base for fragment pages, matching BaseActivity. It provides empty hooks that containers such as
 * MainContainer call when a page is shown, hidden, recoloured or sent back, and it tracks
 * registered requests and cancels them in onDestroy. Message helpers route to
 * BaseActivity.showConfirmDialog. The progress dialog is borrowed from the host, so it appears
 * only when that host is a BaseActivity.
 */
package com.android.dazhihui.ui.screen;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Toast;

import com.android.dazhihui.net.ConnectionManager;
import com.android.dazhihui.net.NetRequest;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.ui.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every fragment page: visibility and theme hooks, the requests the page listens to and
 * the message helpers.
 */
public class BaseFragment extends Fragment implements RequestListener {
    protected ColorEvent colorEvent;
    private final List<NetRequest> requests = new ArrayList<NetRequest>();

    /** 页面被隐藏 */
    public void onHide() {
    }

    /** 页面显示 */
    public void onShow() {
    }

    /**
     * Only stores the theme. Subclasses extend this, and MainContainer forwards it to its child
     * pages.
     */
    public void changeColor(ColorEvent event) {
        colorEvent = event;
    }

    /** 重新加载数据 */
    public void refresh() {
    }

    /** 页面内返回上一级 */
    public void goBack() {
    }

    public void handleRequestCode(int requestCode) {
    }

    public void selectTab(int tab, int subTab) {
    }

    @Override
    public void onDestroy() {
        // Requests are cancelled when the fragment itself is destroyed, not when only its view is
        // torn down.
        for (NetRequest request : requests) {
            ConnectionManager.getInstance().cancelRequest(request);
        }
        super.onDestroy();
    }

    public void registRequestListener(NetRequest request) {
        request.setListener(this);
        requests.add(request);
    }

    public void sendRequest(NetRequest request, boolean showProgress) {
        // The progress dialog is shown only under a BaseActivity host; with any other host the
        // request is still sent, just without the dialog.
        if (showProgress && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).getProgressDialog().show();
        }
        ConnectionManager.getInstance().send(request);
    }

    private void dismissProgress() {
        // When the fragment is detached, getActivity() is null, the instanceof test fails, and
        // nothing is dismissed.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).getProgressDialog().dismiss();
        }
    }

    @Override
    public void handleResponse(Request request, Response response) {
        dismissProgress();
    }

    @Override
    public void handleTimeout(Request request) {
        dismissProgress();
    }

    @Override
    public void netException(Request request, Exception e) {
        dismissProgress();
    }

    public void showToast(String text) {
        Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showMessage(String text) {
        showMessage(text, false);
    }

    /**
     * 提示框，finishOnConfirm为true时确定后关闭所在界面
     */
    public void showMessage(String text, boolean finishOnConfirm) {
        // No negative text gives a one-button dialog. The finishing callback is created only when
        // finishOnConfirm is true; otherwise the button just closes.
        showConfirmDialog("提示", text, "确定", null, !finishOnConfirm ? null : new ConfirmDialog.DialogCallback() {
            @Override
            public void onClick() {
                // getActivity() is read at the moment the button is pressed.
                getActivity().finish();
            }
        }, null, null);
    }

    public void showConfirmDialog(String title, String message, String positiveText, String negativeText,
            ConfirmDialog.DialogCallback onPositive, ConfirmDialog.DialogCallback onNegative,
            ConfirmDialog.DialogCallback onCancel) {
        BaseActivity.showConfirmDialog(getActivity(), title, message, positiveText, negativeText, onPositive,
                onNegative, onCancel);
    }
}
