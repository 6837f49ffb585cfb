package com.garrobex.bsp.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pre-fills the number passed in the "msisdn" extra and, on submit, builds a space-separated
 * request from the optional FF, AB, LR and RD fields. The request goes to showSMSConfirmDialog
 * with receiver 9125. Back and home start the next screen and finish this one; back returns the
 * number to CustomerQuery.
 */
public class PrepaidPostpaidEnquery extends ParentActivity implements View.OnClickListener {

	private EditText etMSISDN, etFnF, etAB, etLR, etLRD;
			
	private Button btnBack, btnHome;
	
	private TextView txtTitle;
	
	private String customerMSISDN = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prepaid_postpaid_enquery);
		
		// The launching intent must carry extras with "msisdn"; it is also returned to
		// CustomerQuery on back.
		customerMSISDN = getIntent().getExtras().getString("msisdn");

		etMSISDN = (EditText) findViewById(R.id.et_msisdn);
		etMSISDN.setText(customerMSISDN);

		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText("Pre-paid/Post-paid Enquiry");

		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnHome, R.id.btn_home);
		initiateButtons(btnHome, R.id.btn_submit);

		final LinearLayout lyotDismisKeyboard = (LinearLayout) findViewById(R.id.layout_dismis);
		lyotDismisKeyboard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),	0);
			}
		});		
	}
	
	/**
	 * Finds the view by id and registers this activity as its click listener.
	 */
	public void initiateButtons(Button btn, int id) {
		btn = (Button) findViewById(id);
		btn.setOnClickListener(this);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			Intent intent = new Intent(PrepaidPostpaidEnquery.this, CustomerQuery.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.btn_home) {
			Intent intent = new Intent(PrepaidPostpaidEnquery.this, MenuActivity.class);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.btn_submit) {
			
			// The optional fields are looked up on each submit tap rather than in onCreate.
			etFnF = (EditText) findViewById(R.id.et_fnf);
			etAB = (EditText) findViewById(R.id.et_ab);
			etLR = (EditText) findViewById(R.id.et_lr);
			etLRD = (EditText) findViewById(R.id.et_lrd);
			
			String MSISDN = etMSISDN.getText().toString().trim();
			String FnF = etFnF.getText().toString().trim();
			String AB = etAB.getText().toString().trim();
			String LR = etLR.getText().toString().trim();
			String RD = etLRD.getText().toString().trim();
			// ", " is replaced before ",", so "a, b,c" becomes "a#b#c"; the reverse order would
			// leave "a# b#c".
			FnF = FnF.replace(", ","#").replace(",","#");			
			// The trailing space separates the number from the first tag. Number m, FF a#b and AB
			// 5 give "m FF a#b AB 5", while an empty FF field gives "m  AB 5" with two spaces.
			String message = MSISDN +" ";
			
			if (!FnF.equals("")) message+= "FF "+ FnF ;
			if (!AB.equals("")) message+= " AB "+ AB ;
			if (!LR.equals("")) message+= " LR "+ LR ;
			if (!RD.equals("")) message+= " RD "+ RD ;
			
			// The title and toast text come from string resources.
			showSMSConfirmDialog(getString(R.string.prepaid_postpaid_inquery_submit_title), getString(R.string.prepaid_postpaid_inquery_submit_toast), "9125", message);
		}
	}
	@Override
	public void onBackPressed() {
		// Hardware back mirrors the back button, handing the number to CustomerQuery before
		// finishing.
		Intent intent = new Intent(PrepaidPostpaidEnquery.this, CustomerQuery.class);
		intent.putExtra("msisdn", customerMSISDN);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
	
}
