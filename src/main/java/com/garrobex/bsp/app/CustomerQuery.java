/*
 * Shows a menu of customer query options for the MSISDN received in the launching intent.
 * Prepaid/postpaid enquiry starts PrepaidPostpaidEnquery with the number, and the SIM option opens
 * MessagePickerDialog without a number. Every other query button opens NumberPickerDialog_extend
 * with a distinct mode string and the current number, so the dialog decides what to run. Back
 * returns to Services and home goes to MenuActivity, both finishing this activity.
 */
package com.garrobex.bsp.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrobex.bsp.app.dialogs.MessagePickerDialog;
import com.garrobex.bsp.app.dialogs.NumberPickerDialog_extend;

public class CustomerQuery extends ParentActivity implements View.OnClickListener{
	
	private Button btnBack;
	private Button btnHome;
	
	private Button btnPrePost;
	private Button btnQcal;
	private Button btnNote;
	private Button btnLoan;
	private Button btnPin;
	private Button btnMT;
	private Button btnSimi;
	private Button btnSeri;
	private Button btnBoi;
	private Button btnFnf;
	
	private TextView txtTitle;
	private String forWhat = "";
	private String customerMSISDN = "";
	private String WHERE = "9125"; 
	
	@Override
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_query);
		
		// The launching intent must carry extras holding "msisdn"; without an extras bundle this
		// line throws.
		customerMSISDN = getIntent().getExtras().getString("msisdn");
		
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText("Customer Query");
		
		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnHome, R.id.btn_home);
		
		initiateButtons(btnPrePost, R.id.btn_cu_qry_pre_post);
		initiateButtons(btnQcal, R.id.btn_cu_qry_qcal);
		
		initiateButtons(btnNote, R.id.btn_cu_qry_note);
		initiateButtons(btnLoan, R.id.btn_cu_qry_loan);
		
		initiateButtons(btnPin, R.id.btn_cu_qry_pin);
		initiateButtons(btnMT, R.id.btn_cu_qry_mt);
		
		initiateButtons(btnSimi, R.id.btn_cu_qry_simi);
		initiateButtons(btnSeri, R.id.btn_cu_qry_seri);
		
		initiateButtons(btnBoi, R.id.btn_cu_qry_boi);
		initiateButtons(btnFnf, R.id.btn_cu_qry_fnf);
	}
	
	/**
	 * Finds the button by id and routes its clicks to onClick.
	 */
	public void initiateButtons(Button btn, int id)
	{
		btn = (Button) findViewById(id);
		btn.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v){
		// Back carries the number to Services so that screen keeps the same customer.
		if(v.getId() == R.id.btn_back){
			Intent intent = new Intent(this, Services.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		}else if(v.getId() == R.id.btn_home){
			Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
			finish();
		}
		else if(v.getId() == R.id.btn_cu_qry_pre_post){
			// This option is a full screen rather than a dialog, so this activity is finished and
			// the number forwarded.
			Intent intent = new Intent(this, PrepaidPostpaidEnquery.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		}
		else if(v.getId() == R.id.btn_cu_qry_qcal){
			// Each dialog-based query differs only by this mode string; a new query option needs a
			// string the dialog recognises.
			NumberPickerDialog_extend msdnPicker = new NumberPickerDialog_extend(this, "qcal", customerMSISDN);
			msdnPicker.show();
		}
		else if(v.getId() == R.id.btn_cu_qry_note){
			NumberPickerDialog_extend msdnPicker = new NumberPickerDialog_extend(this, "note", customerMSISDN);
			msdnPicker.show();
		}
		else if(v.getId() == R.id.btn_cu_qry_loan){
			NumberPickerDialog_extend msdnPicker = new NumberPickerDialog_extend(this, "loan", customerMSISDN);
			msdnPicker.show();
		}
		else if(v.getId() == R.id.btn_cu_qry_pin){
			NumberPickerDialog_extend msdnPicker = new NumberPickerDialog_extend(this, "pinpuk", customerMSISDN);
			msdnPicker.show();
		}
		else if(v.getId() == R.id.btn_cu_qry_mt){
			NumberPickerDialog_extend msdnPicker = new NumberPickerDialog_extend(this, "mt", customerMSISDN);
			msdnPicker.show();
		}
		else if(v.getId() == R.id.btn_cu_qry_simi){
			// This option is the only dialog that receives no customer number.
			MessagePickerDialog picker = new MessagePickerDialog(this, "simi");
			picker.show();
		}
		else if(v.getId() == R.id.btn_cu_qry_seri){
			NumberPickerDialog_extend msdnPicker = new NumberPickerDialog_extend(this, "seri", customerMSISDN);
			msdnPicker.show();
		}
		else if(v.getId() == R.id.btn_cu_qry_boi){
			NumberPickerDialog_extend msdnPicker = new NumberPickerDialog_extend(this, "boi", customerMSISDN);
			msdnPicker.show();
		}
		else if(v.getId() == R.id.btn_cu_qry_fnf){
			// Uses "customerqueryfnf" rather than a short key, so the dialog can tell this flow
			// apart from any other friends-and-family mode.
			NumberPickerDialog_extend msdnPicker = new NumberPickerDialog_extend(this, "customerqueryfnf", customerMSISDN);
			msdnPicker.show();
		}
	}
	@Override
	public void onBackPressed() {
		// Hardware back behaves like the on-screen back button and returns to Services with the
		// number.
		Intent intent = new Intent(this, Services.class);
		intent.putExtra("msisdn", customerMSISDN);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
}
