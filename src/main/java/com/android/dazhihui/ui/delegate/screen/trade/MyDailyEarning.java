/*
 * Shows a fixed layout under a header titled for balance growth; its only behaviour is closing on
 * header tag 0 and recolouring the header on colour events. Unlike the other screens here, it sets
 * its content in onCreate, and setHeader replaces the header field with whatever DzhHeader is
 * passed.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class MyDailyEarning extends DelegateBaseActivity implements DzhHeader.HeaderClickListener,DzhHeader.HeaderCallback{
	private DzhHeader header;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_earning_mine);
		header = (DzhHeader)findViewById(R.id.title);
		header.setup(this, this);
	}

	@Override
	public boolean onHeaderClick(View view) {
		// The tag is unboxed from Integer, so a header view without an Integer tag fails here.
		switch ((Integer) view.getTag()) {
		case 0:
			finish();
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	public void initHeader(Context context, DzhHeader.HeaderParams params) {
		params.type = 40;
		params.title = "余额增值";
		params.listener = this;
		
	}

	@Override
	public void setHeader(DzhHeader dzhHeader) {
		this.header = dzhHeader;
		
	}

	@Override
	protected void onColorEvent(ColorEvent event) {
		super.onColorEvent(event);
		header.refreshColors();
	}
}
