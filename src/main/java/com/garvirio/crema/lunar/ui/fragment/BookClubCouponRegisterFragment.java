/*
 * Lets the user enter a book club coupon number and register it with a remote service, reporting
 * the outcome in toasts. Button taps go through onClick: close pops the back stack, while register
 * checks connectivity and input before setRegistration shows a loading dialog and sends the
 * request. The reply arrives later in connectionSuccess or connectionFailed, matched by the
 * identifier given to send, and both close the loading dialog for the coupon request.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqBookClubCouponInsert;
import com.garvirio.crema.lunar.sync.connection.response.ResBookClubCouponInsert;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.einkstore.R;

public class BookClubCouponRegisterFragment extends CremaFragment implements View.OnClickListener {

  /**
   * Passed with the insert request and compared in the callbacks, so the coupon reply is told
   * apart from other requests this fragment receives.
   */
  public static final String IDENTIFIER_BOOK_CLUB_COUPON_INSERT  = "IDENTIFIER_BOOK_CLUB_COUPON_INSERT";

  private View btnRegisterCouponClose;
  private EditText etCouponNumber;
  private View btnRegisterCoupon;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_book_club_coupon_register, container, false);
    btnRegisterCouponClose = view.findViewById(R.id.btn_register_coupon_close);
    btnRegisterCouponClose.setOnClickListener(this);

    etCouponNumber = (EditText) view.findViewById(R.id.et_coupon_number);
    btnRegisterCoupon = view.findViewById(R.id.btn_register_coupon);
    btnRegisterCoupon.setOnClickListener(this);

    return view;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if(id == R.id.btn_register_coupon_close) {
      popBackStack();

    } else if(id == R.id.btn_register_coupon) {
      // Connectivity is checked before the input is read, so with no network the dialog appears
      // even if the field is empty.
      if(!NetworkUtil.isNetworkStat(getActivity())) {
        this.showNetworkDialog(getActivity());
        return;
      }
      String coupPubNo = etCouponNumber.getText().toString();
      // Only an empty string is rejected; input of spaces alone is still sent.
      if(!TextUtils.isEmpty(coupPubNo)) {
        setRegistration(coupPubNo);
      } else {
        this.showNetNotUseError(R.string.Cupon_number_null);
      }

    }
  }



  /**
   * Cupon번호를 입력받은 후 등록 요청을 합니다.
   */
  private void setRegistration( String coupPubNo ) {
    hideKeyboard(etCouponNumber, false);
    // The loading dialog stays up until a callback for this identifier dismisses it.
    showLoadingDialog(R.drawable.loading_circle_ani);
    ReqBookClubCouponInsert param = new ReqBookClubCouponInsert();
    // The member number comes from the signed-in account's user info, so an account must already
    // be loaded.
    param.memNo = CremaAccountManager.getInstance().getYes24UserInfo().userNo;
    param.coupPubNo = coupPubNo;

    CremaRequest.send(getActivity(), this, "https://api.bookstore.example/digital/Coupon/BookClubCoupInsert", param, IDENTIFIER_BOOK_CLUB_COUPON_INSERT, new CremaDataSet(ResBookClubCouponInsert.class));
  }

  @Override
  public void connectionSuccess(JHHttpConnection.IDataSet dataSet, String identifier) {
    super.connectionSuccess(dataSet, identifier);
    if(IDENTIFIER_BOOK_CLUB_COUPON_INSERT.equals(identifier)) {
      ResBookClubCouponInsert res = (ResBookClubCouponInsert) ((CremaDataSet)dataSet).getData();
      Log.i("yes24", res.toJson());
      // parseBoolean gives true only for "true" in any letter case, so a null, "Y" or "1" result
      // counts as failure and the server message is shown.
      if(Boolean.parseBoolean(res.result)) {
        Toast.makeText(getActivity(), "쿠폰 등록에 성공했습니다. 북클럽 사용자 정보를 갱신합니다.", Toast.LENGTH_SHORT).show();
        requestBookClubUserInfo();
      } else {
        Toast.makeText(getActivity(), "쿠폰 등록에 실패 했습니다. : " + res.resultMsg, Toast.LENGTH_SHORT).show();
      }

      dismissLoadingDialog();
    } else if ("IDENTIFIER_GET_BOOK_CLUB_USER_INFO".equals(identifier)) {
      // Replies tagged with the user-info identifier only show a toast and dismiss no dialog.
      Toast.makeText(context, "북클럽 사용자 정보 갱신 성공", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void connectionFailed(int connectionErrorCode, String connectionErrorMessage, String identifier) {
    super.connectionFailed(connectionErrorCode, connectionErrorMessage, identifier);
    if (IDENTIFIER_BOOK_CLUB_COUPON_INSERT.equals(identifier)) {
      // The raw error code and message are shown, then the dialog from setRegistration is closed;
      // failures for other identifiers are left to the superclass.
      Toast.makeText(getActivity(), String.format("%s connectionFailed errorCode = %d, errorMessage = %s, identifiler = %s", getClass().getSimpleName(), connectionErrorCode, connectionErrorMessage, identifier), Toast.LENGTH_SHORT).show();
        dismissLoadingDialog();
    }
  }

  @Override
  public void connectionProgress(int current, int total) {
    super.connectionProgress(current, total);
  }
}
