/*
 * Lets the user sign in by typing a numeric one-time auth number. The register button runs
 * requestUserOneTimeAuth, which validates the input and the network, shows a loading dialog and
 * sends the number with the first store code through CremaRequest, tagged
 * "IDENTIFIER_DEVICE_AUTH". The reply arrives in connectionSuccess. On success it stores the
 * account, passes the user details to an external authenticator activity and reports to a
 * LoginFragment on top. On failure it shows a dialog chosen by the result code. The loading dialog
 * is dismissed at the end of connectionSuccess.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.RequestUserOneTimeAuth;
import com.garvirio.crema.lunar.sync.connection.response.ResAuthService;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.DeviceTypeUtil;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;

public class LoginAuthNumberFragment extends CremaFragment implements View.OnClickListener {
    private Button btnClose;
    private EditText etCouponNumber;
    private Button btnRegisterCoupon;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View myView = inflater.inflate(R.layout.login_auth_number_fragment, null);
        // The close button id comes from the viewer library's R class, and onClick matches it
        // against that same class.
        btnClose = (Button) myView.findViewById(com.radaee.viewlib.R.id.btn_close);
        btnClose.setOnClickListener(this);

        etCouponNumber = (EditText) myView.findViewById(R.id.et_coupon_number);

        btnRegisterCoupon = (Button) myView.findViewById(R.id.btn_register_coupon);
        btnRegisterCoupon.setOnClickListener(this);

        return myView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.radaee.viewlib.R.id.btn_close:
                popBackStack();
                break;
            case R.id.btn_register_coupon:
                requestUserOneTimeAuth();
                break;
        }
    }

    /**
     * @brief 서버에 인증번호 등록을 요청한다.
     */
    public void requestUserOneTimeAuth() {
        Log.i("yes24", "requestUserOneTimeAuth", false);
        int authNo = 0;
        try {
            // parseInt throws on empty text, non-digit characters or values outside the int range,
            // and each of these ends with a toast and a return before any dialog or request.
            // Leading zeros are lost, so "0123" is sent as 123.
            authNo = Integer.parseInt(etCouponNumber.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(context, "숫자만 입력 해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The network is checked before the loading dialog is shown, so no dialog is left open
        // when offline.
        if (!NetworkUtil.isNetworkStat(context)) {
            showNetworkDialog(context);
            return;
        }

        // 로딩다이얼로그
        showLoadingDialog();

        RequestUserOneTimeAuth requestBody = new RequestUserOneTimeAuth();
        requestBody.authNo = authNo;
        // The request always uses the first entry of STORE_CODES.
        requestBody.storeId = Const.STORE_CODES[0];

        // The identifier string must match the check in connectionSuccess. The CremaDataSet names
        // ResAuthService as the type the reply is read into.
        CremaRequest.send(context, this, Const.AUTH_URL, requestBody, "IDENTIFIER_DEVICE_AUTH",
                new CremaDataSet(ResAuthService.class));
    }

    /**
     * @brief 인증확인 요청 결과값
     */
    private enum AuthStatus {

        /**
         * 인증이 확인되었습니다.
         */
        valied("100"),
        /**
         * 유효하지 않은 인증번호
         */
        failed("-100"),

        /**
         * 이미 사용한 인증번호
         */
        expire("-107"),

        /**
         * 시간 초과된 인증번호.
         */
        timeout("-106");

        /**
         * Each constant carries a server result code. toString returns that code so it can be
         * compared with resultCode as a string.
         */
        AuthStatus(String str) {
            value = str;
        }

        private String value;

        public String toString() {
            return value;
        }
    }

    /**
     * 네트워크 & 디바이스 등록 결과에 따른 액션
     */
    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet dataSet, String httpIdentifier) {
        // Replies with any other identifier skip straight to dismissing the loading dialog.
        if (httpIdentifier.equals("IDENTIFIER_DEVICE_AUTH")) {
            CremaDataSet crema = (CremaDataSet) dataSet;
            ResAuthService res = (ResAuthService) crema.getData();
            String errorCode = null;
            String errorMessage = null;
            if (res.isSuccess()) {
                // Both last-sync-date keys in the "pref" store are reset before the new user is
                // recorded.
                JHPreferenceManager.getInstance(getActivity(), "pref").setString("KEY_PURCHASE_LIST_LAST_SYNC_DATE", "");
                JHPreferenceManager.getInstance(getActivity(), "pref").setString("KEY_FLAT_RATE_LIST_LAST_SYNC_DATE", "");
                // The store id, user id and user number from the reply become the current account.
                CremaAccountManager.getInstance().setUser(res.storeId, res.userId, res.userNo, "", "0");
                // User, device, store and device-type values are sent to the authenticator
                // activity by explicit class name and action, with request code 0 on the hosting
                // activity. Any exception is caught so the steps below still run.
                try {
                    Bundle result = new Bundle();
                    result.putString("userId", res.userId);
                    result.putString("deviceId", DeviceUUID.getDeviceId());
                    result.putString("userNo", res.userNo);
                    result.putString("storeId", res.storeId);
                    result.putString("deviceType", DeviceTypeUtil.getDeviceType());
                    Intent intent = new Intent();
                    intent.setClassName("com.garvirio.auth", "com.garvirio.auth.AuthenticatorActivity");
                    intent.setAction("com.garvirio.auth.add_account");
                    intent.putExtras(result);
                    getActivity().startActivityForResult(intent, 0);
                } catch (Exception e) {
                }

                // Only when the last fragment is a LoginFragment is it told loginResult(0, "") and
                // this fragment popped. Otherwise this screen stays.
                if (getLastFragment() != null && getLastFragment() instanceof LoginFragment) {
                    ((LoginFragment) getLastFragment()).loginResult(0, "");
                    popBackStack();
                }
            } else {
                // 오류 메시지에 따른 액션
                if (res.resultCode.equals(AuthStatus.failed.toString())) {
                    errorCode = "유효하지 않은 인증번호입니다.";
                } else if (res.resultCode.equals(AuthStatus.timeout.toString())) {
                    errorCode = "만료된 인증번호입니다.";
                } else if (res.resultCode.equals(AuthStatus.expire.toString())) {
                    errorCode = "이미 사용한 인증번호입니다.";
                } else {
                    errorMessage = String.format("errorCode = %s, errorMessage = %s", res.resultCode, res.resultMessage);
                }

                // The dialog has only an accept button with no listener, so tapping it just closes
                // the dialog.
                new AlertDialog.Builder(context).setMessage(errorCode).setPositiveButton(R.string.accept, null).show();
            }

        }

        // Runs for every identifier and both outcomes, so the loading dialog shown by
        // requestUserOneTimeAuth is closed after each reply.
        dismissLoadingDialog();
    }

}
