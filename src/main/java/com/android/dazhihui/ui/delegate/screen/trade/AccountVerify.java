/*
 * Checks the typed trade password against the logged-in user's password before opening
 * EarmarkedEitor, and closes itself once the editor returns result 2.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.UserManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * The security check before changing the reserved information: the trade password of the logged-in
 * account opens EarmarkedEitor, and its result (2, saved) closes this screen too.
 */
public class AccountVerify extends DelegateBaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.account_verify);
        setupHeader(R.id.account_verify_header, "安全验证");
        findViewById(R.id.account_verify_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = ((EditText) findViewById(R.id.account_verify_password)).getText().toString();
                // The typed text must match the current user's stored password exactly; a mismatch
                // only shows a toast and leaves the screen open for another try.
                if (password.equals(UserManager.getInstance().getCurrentUser().getPassword())) {
                    startActivityForResult(new Intent(AccountVerify.this, EarmarkedEitor.class), 0);
                } else {
                    showToast("交易密码错误");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a back press from the editor, keeps this screen open, so the
        // user has to press OK again to get back to the editor.
        if (resultCode == 2) {
            finish();
        }
    }
}
