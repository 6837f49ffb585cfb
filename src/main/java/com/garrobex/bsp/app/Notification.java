/*
 * Displays the trimmed "message" extra in the popup layout and closes when OK or back is pressed.
 */
package com.garrobex.bsp.app;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class Notification extends ParentActivity {

	boolean isSuccessful, isCP, isSPCH, isCustomerMSISDN;
	String customerMSISDN, keyword, paymentType, success;
	private Button	btnPopupOk;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_dialog_layout);
		
		// The launching intent must supply a "message" extra; it is trimmed before display.
		String message = getIntent().getExtras().getString("message").trim();
		
		TextView txtPopupMessage = (TextView)findViewById(R.id.txt_popup_message);
		txtPopupMessage.setText(""+message);
		
		btnPopupOk = (Button) findViewById(R.id.btn_popup_ok);
		btnPopupOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	/**
	 * Sets the full-screen flag and drops the title bar; requestWindowFeature only takes effect
	 * when this runs before setContentView.
	 */
	public void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
