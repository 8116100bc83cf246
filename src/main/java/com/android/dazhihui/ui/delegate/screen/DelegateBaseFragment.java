/*
 * Gives trade pages a common base. onCreate calls parseArguments so that subclasses read their
 * arguments before any view is built. Result rows are kept in a RowCache for getRowData. Loading
 * and network feedback go through the host activity.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

import java.util.Hashtable;

/**
 * Base of the trade pages: argument parsing, the row cache of the page's table and the loading
 * and error feedback.
 */
public class DelegateBaseFragment extends BaseFragment {
    protected boolean needRefresh;
    private final RowCache rows = new RowCache();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on each creation, before onCreateView, so overrides can set the fields their views
        // use.
        parseArguments();
    }

    /** 读取参数，供子类重写 */
    public void parseArguments() {
    }

    /**
     * 保存结果集每一行的全部字段，位置为pageStart+i；从0开始时清空
     */
    public void saveResult(QueryResult result, int pageStart) {
        rows.save(result, pageStart);
    }

    public Hashtable<String, String> getRowData(int index) {
        return rows.row(index);
    }

    public void openActivity(Class<?> target) {
        openActivity(target, null);
    }

    public void openActivity(Class<?> target, Bundle extras) {
        Intent intent = new Intent(getActivity(), target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /** 子类在onCreateView末尾调用，界面建好后的处理（基类无） */
    public void afterCreateView() {
    }

    public Dialog getLoadingDialog() {
        // The host must be a BaseActivity; any other host throws ClassCastException.
        return ((BaseActivity) getActivity()).getProgressDialog();
    }

    public void showLoading(boolean show) {
        // Both branches use the host's single progress dialog, so one hide closes it however many
        // show calls came before.
        if (show) {
            getLoadingDialog().show();
        } else {
            getLoadingDialog().dismiss();
        }
    }

    /**
     * 网络错误提示：1 超时，9 连接错误
     */
    public void showNetError(int code) {
        showToast("   网络连接超时请重试......");
    }
}
