/*
 * Hosts a LoginFragment and records under KEY_NOT_LOGIN_FROM_SETUP_WIZARD whether the header-less
 * setup-wizard mode applies. The IsLoginFromStore extra is forwarded to the fragment unchanged.
 * Back and skip both set that preference to true and close the screen with different result codes.
 */
package com.garvirio.crema.lunar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvirio.crema.lunar.ui.fragment.LoginFragment;
import com.garvirio.crema.lunar.ui.fragment.mypage.Yes24PrefrenceManager;
import com.garvirio.crema.module.common.CremaActivity;
import com.quavolio.ebook.einkstore.R;

public class LoginActivity extends CremaActivity implements View.OnClickListener {
    /**
     * Request code checked in onActivityResult: any result returned for it closes this screen too,
     * whatever its result code.
     */
    public static final int  REQUEST_CODE_LOGIN_SUCCESS =9999;
    private View btn_skip, btn_back,header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        boolean isLoginFromStore = getIntent().getBooleanExtra("IsLoginFromStore", false);

        // Defaults to true, so a caller that omits hide_header gets a hidden header and a stored
        // true.
        boolean isSetupWizard = getIntent().getBooleanExtra("hide_header", true);

        Yes24PrefrenceManager.getInstance(this).setBoolean("KEY_NOT_LOGIN_FROM_SETUP_WIZARD", isSetupWizard);

        if(isSetupWizard){
            header = findViewById(R.id.header);
            if(header != null)
                header.setVisibility(View.GONE);
        }

        btn_skip = findViewById(R.id.btn_skip);
        if(btn_skip != null)
            btn_skip.setOnClickListener(this);

        btn_back = findViewById(R.id.btn_back);
        if(btn_back != null)
            btn_back.setOnClickListener(this);

        Bundle bundle = new Bundle();
        bundle.putBoolean("IsLoginFromStore", isLoginFromStore);
        LoginFragment f = new LoginFragment();
        f.setArguments(bundle);
        // Arguments are set before replaceFragment because a fragment's arguments cannot be
        // changed once it has been added.
        replaceFragment(R.id.fragment_container, f);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                Yes24PrefrenceManager.getInstance(this).setBoolean("KEY_NOT_LOGIN_FROM_SETUP_WIZARD", true);
                // Back returns 1 and skip returns 0. Since 0 equals Activity.RESULT_CANCELED,
                // callers see skip exactly as they see a system back press.
                setResult(1);
                finish();
                break;
            case R.id.btn_skip:
                Yes24PrefrenceManager.getInstance(this).setBoolean("KEY_NOT_LOGIN_FROM_SETUP_WIZARD", true);
                setResult(0);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode== REQUEST_CODE_LOGIN_SUCCESS){
            finish();
        }
    }
}
