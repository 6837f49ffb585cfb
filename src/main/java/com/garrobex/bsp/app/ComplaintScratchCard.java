/*
 * Collects a scratch card complaint made of a customer number, card serial, hidden number and
 * denomination. Once every field passes its check, it hands a single text built from them to the
 * inherited showSMSConfirmDialog. The customer number arrives in the "msisdn" extra and prefills
 * the first field. The back button and hardware back both return to ComplaintEscalation with that
 * number, while home drops it.
 */
package com.garrobex.bsp.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ComplaintScratchCard extends ParentActivity implements
		View.OnClickListener {
	private Button btnBack, btnHome, btnSubmit;
	private TextView txtTitle;
	private EditText etMSISDN;
	private EditText etSerial;
	private EditText etHidden;
	private EditText etDenomination;

	private String customerMSISDN = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scratch_card_complaint);

		customerMSISDN = getIntent().getExtras().getString("msisdn");

		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText("Scratchcard Complaint");

		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnHome, R.id.btn_home);
		initiateButtons(btnSubmit, R.id.btn_submit);

		etMSISDN = (EditText) findViewById(R.id.et_scrd_cmplnt_msisdn);
		etSerial = (EditText) findViewById(R.id.et_scrd_cmplnt_serial);
		etHidden = (EditText) findViewById(R.id.et_scrd_cmplnt_hidden);
		etDenomination = (EditText) findViewById(R.id.et_scrd_cmplnt_denomination);
		
		etMSISDN.setText(customerMSISDN);
		
		// Tapping the surrounding layout hides the soft keyboard; getCurrentFocus() is
		// dereferenced, so some view is expected to hold focus.
		LinearLayout lyotDismisKeyboard = (LinearLayout) findViewById(R.id.layout_dismis);
		lyotDismisKeyboard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        });
		
	}

	public void initiateButtons(Button btn, int id) {
		btn = (Button) findViewById(id);
		btn.setOnClickListener(this);
	}

	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			Intent intent = new Intent(this, ComplaintEscalation.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		} else if (view.getId() == R.id.btn_home) {
			Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
			finish();
		} else if (view.getId() == R.id.btn_submit) {
			String loginPassword = getPreference("loginPassword");
			String msisdn = etMSISDN.getText().toString();
			String serial = etSerial.getText().toString();
			String hidden = etHidden.getText().toString();
			String denomination = etDenomination.getText().toString();
			// One leading zero is dropped before the length check, e.g. "0123456789" becomes
			// "123456789", nine characters, and is rejected, while an eleven-digit entry starting
			// with 0 passes with ten.
			if (msisdn.length() > 0 && msisdn.charAt(0) == '0') {
				msisdn = msisdn.substring(1);
			}
			// Checks run in field order and only the first failure is shown; a number shorter than
			// ten characters gets the same prompt as an empty one.
			if (msisdn.equals("") || msisdn.length() < 10) {
				Toast.makeText(this, "Please enter MSISDN number",
						Toast.LENGTH_SHORT).show();
			} else if (serial.equals("")) {
				Toast.makeText(this,
						"Please enter scratch card serial number",
						Toast.LENGTH_SHORT).show();
			} else if (hidden.equals("")) {
				Toast.makeText(this, "Please enter hidden number",
						Toast.LENGTH_SHORT).show();
			} else if (denomination.equals("")) {
				Toast.makeText(this,
						"Please enter scratch card denomination",
						Toast.LENGTH_SHORT).show();
			} else {
				// Fields are joined by single spaces after an "OS" prefix, e.g. OS 1234567890 S1
				// H1 50, using the number with its leading zero removed.
				String message="OS " + msisdn + " " + serial + " " + hidden + " " + denomination;
				showSMSConfirmDialog("Send Scratch Card Complaint request?",
						"Scratch Card Complaint request has been sent successfully.", "120",
						message);
				// The three card fields are cleared as soon as the dialog call returns, while the
				// number field keeps its text for another complaint.
				etSerial.setText("");
				etHidden.setText("");
				etDenomination.setText("");
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, ComplaintEscalation.class);
		intent.putExtra("msisdn", customerMSISDN);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
}
