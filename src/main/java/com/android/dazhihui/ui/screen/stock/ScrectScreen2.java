/*
 * Shows and toggles a saved on/off flag for web checking. init fills the label and button from
 * isWebCheckEnabled, and each tap flips the flag through saveWebCheckFlag, which updates both the
 * static cache and a private SharedPreferences entry. The static isWebCheckEnabled reads the
 * preference only while the cache is null, so other code can query the flag without this screen
 * open.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.app.AppSession;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.SiteConfig;
import com.android.dazhihui.R;

public class ScrectScreen2 extends BaseActivity {

	private TextView	statusText;
	private Button		toggleButton;
	// 是否开启web校验（缓存的开关值）
	private static String	webCheckFlag	= null;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.secret2);

		statusText = (TextView) findViewById(R.id.tv);
		toggleButton = (Button) findViewById(R.id.btn);

		updateButtonState();

		toggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isWebCheckEnabled()){
					saveWebCheckFlag("1");
				}else{
					saveWebCheckFlag("0");
				}
				
				updateButtonState();
			}
		});
	}

	private void updateButtonState() {
		if(!isWebCheckEnabled()){
			statusText.setText("web校验功能未开启！");
			toggleButton.setText("开启");
		}else{
			statusText.setText("web校验功能已开启！");
			toggleButton.setText("关闭");
		}
	}
	
	private void saveWebCheckFlag(String flag){
		// The cache is set first, so the refresh that follows sees the new value without reloading
		// preferences.
		webCheckFlag = flag;
		
		SharedPreferences shared = getSharedPreferences("CHECK_C_BY_WEB_FLAG", Activity.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString("CHECK_C_BY_WEB_FLAG", flag);
		editor.commit();
	}
	
	public static boolean isWebCheckEnabled(){
		boolean result = false;

		// While SiteConfig.isAvailable() is false, the result is false whatever value is stored.
		if(SiteConfig.isAvailable()){
			try {
				if (webCheckFlag == null) {
					Context context = AppSession.getInstance().getContext();
					SharedPreferences shared = context.getSharedPreferences(
							"CHECK_C_BY_WEB_FLAG", Activity.MODE_PRIVATE);
					// A missing key defaults to "0", which reads as off.
					webCheckFlag = shared.getString("CHECK_C_BY_WEB_FLAG", "0");
				}

				// Only the exact string "1" counts as enabled; any exception leaves the result
				// false.
				result = webCheckFlag.equals("1");
			} catch (Exception e) {
			}
		}

		return  result;
	}
}
