/*
 * Collects the phone number and the communication password, filling in the number from the stored
 * account. On valid input it stores both values in PhoneConfig.phoneAccount, clears loginFailed
 * and closes the screen; this screen sends no request itself.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.storage.config.PhoneConfig;

/**
 * The phone login that comes before the trade login: the 11-digit phone number and the
 * communication password, kept in PhoneConfig.phoneAccount (the trade server checks them in the key
 * exchange and in 13008).
 */
public class MobileLogin extends DelegateBaseActivity {
    /** 手机号登录无效（通信密码错误或验证失败），交易登录前须重新登录 */
    public static boolean loginFailed;
    private EditText phoneEdit;
    private EditText passwordEdit;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.mobile_login);
        setupHeader(R.id.mobile_login_header, getString(R.string.mobile_login_title));
        phoneEdit = (EditText) findViewById(R.id.mobile_login_phone);
        passwordEdit = (EditText) findViewById(R.id.mobile_login_password);
        // The stored account is number then password; only the number is shown again.
        if (PhoneConfig.phoneAccount != null) {
            phoneEdit.setText(PhoneConfig.phoneAccount[0]);
        }
        findViewById(R.id.mobile_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String phone = phoneEdit.getText().toString().trim();
        // The password is not trimmed, so spaces are kept and count toward its length.
        String password = passwordEdit.getText().toString();
        // Exactly eleven digits after trimming: "12345678901" passes, while ten digits or a space
        // inside fails.
        if (!phone.matches("\\d{11}")) {
            showToast("　　请输入11位手机号码。");
        } else if (password.length() == 0) {
            showToast("　　请输入通信密码。");
        } else {
            PhoneConfig.phoneAccount = new String[]{phone, password};
            // Cleared only here, after both values are stored.
            loginFailed = false;
            finish();
        }
    }
}
