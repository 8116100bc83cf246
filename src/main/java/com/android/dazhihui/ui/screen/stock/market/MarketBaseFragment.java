/*
 * Placeholder list page: onCreateView builds a centered TextView and fills it through refresh,
 * which writes the title from getTitle and the current clock time as HH:mm:ss. Subclasses change
 * only getTitle.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 行情列表页。列表的行情内容不在本程序中：页面显示它的名称（默认为参数"market_vo"的市场）和最近一次加载的时间。
 */
public class MarketBaseFragment extends BaseFragment {
    private TextView content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content = new TextView(getActivity());
        content.setGravity(Gravity.CENTER);
        content.setTextColor(getResources().getColor(R.color.text_primary));
        refresh(false);
        return content;
    }

    /** 重新加载列表 */
    public void refresh(boolean showProgress) {
        // content is null until onCreateView runs, so a refresh before that does nothing; the
        // showProgress argument is not read.
        if (content != null) {
            content.setText(getTitle() + "\n" + getString(R.string.market_list_loaded,
                    DateFormat.format("HH:mm:ss", System.currentTimeMillis())));
        }
    }

    protected String getTitle() {
        // With no arguments, or no "market_vo" entry, the title is empty and only the load-time
        // line is shown.
        MarketVo market = getArguments() == null ? null : (MarketVo) getArguments().getParcelable("market_vo");
        return market == null ? "" : market.name;
    }
}
