/*
 * Gives trade query screens a shared shell. A subclass only chooses the page for a markType, and
 * can pass the screen's function id to that page through withCategory.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * Host of one query page: reads the function id ("id_Mark", or "category"), the page kind
 * ("mark_type") and the title ("name_Mark"), and shows createFragment's page under its header.
 */
public abstract class TradeBaseFragmentActivity extends DelegateBaseActivity {
    protected int category;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Intent intent = getIntent();
        // "id_Mark" wins; "category" is read only when "id_Mark" is absent, and the value is 0
        // when both are absent.
        category = intent.getIntExtra("id_Mark", intent.getIntExtra("category", 0));
        setContentView(R.layout.trade_fragment_activity);
        setupHeader(R.id.trade_fragment_header, intent.getStringExtra("name_Mark"));
        // On a restore the fragment manager re-adds the earlier page, so making one again would
        // stack a second copy; createFragment is asked only on a first start.
        BaseFragment fragment = savedInstanceState != null ? null : createFragment(intent.getIntExtra("mark_type", 0));
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.trade_fragment_content, fragment).commit();
        }
    }

    /** 给页面加上参数"category" */
    protected BaseFragment withCategory(BaseFragment fragment) {
        // Replaces any arguments the fragment already had with a bundle holding only "category".
        Bundle arguments = new Bundle();
        arguments.putInt("category", category);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * 根据mark_type返回页面，null为无
     */
    public abstract BaseFragment createFragment(int markType);
}
