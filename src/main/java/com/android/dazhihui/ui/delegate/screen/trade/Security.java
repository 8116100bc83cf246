/*
 * Shows the user's security details, held in public static fields that other screens fill, and
 * links to AccountVerify for changing them. init copies every field into its view once. onResume
 * re-reads reservedInfo, so a value saved by EarmarkedEitor appears when the user comes back.
 * showInfoDialog uses the same statics to show a summary from a fragment without opening this
 * screen.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

//安全设置
public class Security extends DelegateBaseActivity implements DzhHeader.HeaderClickListener,DzhHeader.HeaderCallback{
	/**
	 * Shared across screens and written outside this class. EarmarkedEitor sets reservedInfo after
	 * a successful save.
	 */
	public static String reservedInfo;
	public static String machineName;
	public static String loginTime;
	public static String loginAddress;
	public static int retainedFlag;
	public static String lastLoginIp;
	public static String lastLoginMac;
	
	private RelativeLayout changeLayout;
	private TextView ipView, macView, timeView;
	private TextView addressView;
	private TextView machineView;
	private TextView infoText;
	private DzhHeader header;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.security);
		initViews();
		showInfo();
	}

	private void initViews(){
		ipView = (TextView) findViewById(R.id.tv_ip);
		macView = (TextView) findViewById(R.id.tv_mac);
		timeView = (TextView) findViewById(R.id.tv_time);
		addressView = (TextView) findViewById(R.id.tv_address);
		machineView = (TextView) findViewById(R.id.tv_machine);
		infoText = (TextView) findViewById(R.id.tv_infomation);
		changeLayout = (RelativeLayout) findViewById(R.id.rel_change);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		changeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startScreen(AccountVerify.class);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes only the reserved text; the other fields are shown once, in showInfo.
		infoText.setText(reservedInfo);
	}
	
	private void showInfo(){
		infoText.setText(reservedInfo);
		machineView.setText(machineName);
		timeView.setText(loginTime);
		addressView.setText(loginAddress);
		ipView.setText(lastLoginIp);
		macView.setText(lastLoginMac);
	}
	
	/*在Fragment中调用*/
	public static void showInfoDialog(BaseFragment fragment){
		StringBuffer buffer = new StringBuffer();
		// String concatenation turns a field that is still null into the text "null".
		buffer.append("预留信息："+reservedInfo+"\n");
		buffer.append("上次登录IP："+lastLoginIp+"\n");
		buffer.append("上次登录MAC："+lastLoginMac+"\n");
		fragment.showConfirmDialog("安全信息", buffer.toString(), "确定", null, null, null, null);
	}
	
	@Override
	public boolean onHeaderClick(View view) {
		Integer obj = (Integer) view.getTag();
		switch (obj.intValue()) {
		case 0:
			finish();
			break;
		}
		return false;
	}

	@Override
	public void initHeader(Context context, DzhHeader.HeaderParams params) {
		params.title = getString(R.string.TradeStockMoreMenu_SecuritySetting);
		params.type = 40;
		params.listener = this;
	}

	@Override
	public void setHeader(DzhHeader dzhHeader) {
		
	}

	@Override
	protected void onColorEvent(ColorEvent event) {
		super.onColorEvent(event);
		// header comes from initViews, because setHeader leaves it unchanged.
		header.refreshColors();
	}
}
