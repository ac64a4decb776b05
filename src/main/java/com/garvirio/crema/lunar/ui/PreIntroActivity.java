/*
 * Asks for a server address and passes it to Const.setDomain, then opens IntroActivity and
 * finishes itself so that back does not return here. Releasing the Enter key in the field or
 * tapping btn_get_ip both trigger getIPAddress.
 */
package com.garvirio.crema.lunar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaActivity;
import com.quavolio.ebook.einkstore.R;

public class PreIntroActivity extends CremaActivity implements View.OnClickListener {
	Button _btnIPAddress;
	EditText _eddittextIPAddress;

	        @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pre_intro_activity);
		
		_eddittextIPAddress= (EditText)findViewById(R.id.edittext_ip_address);
		// Only the key-up of Enter is handled and consumed. Its key-down and every other key
		// return false and go to the field's own handling.
		_eddittextIPAddress.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-up event on the "enter" button
	               if ((event.getAction() == KeyEvent.ACTION_UP) &&
	                   (keyCode == KeyEvent.KEYCODE_ENTER)) {
	                 // Perform action on key press
	             	getIPAddress();
	               return true;
	            }
	            return false;
			}
		});
		_btnIPAddress = (Button)findViewById(R.id.btn_get_ip);
		_btnIPAddress .setOnClickListener(this);


	}
	
	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onClick(View view) {		
		switch (view.getId()) {	
			case R.id.btn_get_ip :
				getIPAddress();
				break;

			default:
				break;
		}	
	}

	/**
	 * The text is used exactly as typed, without trimming, and is echoed in a long toast before it
	 * goes to Const.setDomain.
	 */
	public void getIPAddress(){
		String ipaddress=_eddittextIPAddress.getText().toString();

		Toast.makeText(PreIntroActivity.this, "ip address is : "+ipaddress, Toast.LENGTH_LONG).show();

		Const.setDomain(ipaddress);


		startActivity(new Intent(PreIntroActivity.this, IntroActivity.class));
		finish();

	}
}
