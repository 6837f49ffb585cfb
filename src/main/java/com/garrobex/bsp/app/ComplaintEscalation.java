/*
 * Offers a menu of complaint categories for one customer number, read from the launching Intent's
 * "msisdn" extra. Every choice starts another activity and finishes this one, passing the number
 * along so the next screen keeps the same customer; home is the one exception and drops it. The
 * scratch card choice has its own screen, while the other five open Complaints and differ only in
 * the "title" extra they send.
 */
package com.garrobex.bsp.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ComplaintEscalation extends Activity implements
		View.OnClickListener {
	private TextView txtTitle;
	private Button btnBack, btnHome, btnScratch, btnNetwork, btn3GGprs,
			btnCharging, btnVas, btnOther;

	private String customerMSISDN = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint_escalation);

		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText("Complaint Escalation");

		// The launching Intent must carry extras, since getExtras() is used without a null check;
		// a missing "msisdn" key leaves the number null.
		customerMSISDN = getIntent().getExtras().getString("msisdn");

		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnHome, R.id.btn_home);
		initiateButtons(btnScratch, R.id.btn_complaint_escalation_srtatch_complaint);
		initiateButtons(btnVas, R.id.btn_complaint_escalation_vas_complaint);
		initiateButtons(btnNetwork, R.id.btn_complaint_escalation_network_complaint);
		initiateButtons(btn3GGprs, R.id.btn_complaint_escalation_3g_gprs_complaint);
		initiateButtons(btnCharging, R.id.btn_complaint_escalation_charging_complaint);
		initiateButtons(btnOther, R.id.btn_complaint_escalation_other_complaint);
	}

	/**
	 * Finds the view with the given id and makes this activity its click listener, so every button
	 * ends up in onClick and is told apart there by view id.
	 */
	public void initiateButtons(Button btn, int id) {
		btn = (Button) findViewById(id);
		btn.setOnClickListener(this);
	}

	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			Intent intent = new Intent(this, Services.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		} else if (view.getId() == R.id.btn_home) {
			Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
			finish();
		} else if (view.getId() == R.id.btn_complaint_escalation_srtatch_complaint) {
			Intent intent = new Intent(this, ComplaintScratchCard.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		} else if (view.getId() == R.id.btn_complaint_escalation_vas_complaint) {
			// Complaints receives the same number plus a title; the title text is the only thing
			// that separates these five branches.
			Intent intent = new Intent(this, Complaints.class);
			intent.putExtra("msisdn", customerMSISDN);
			intent.putExtra("title", "VAS Complaint");
			startActivity(intent);
			finish();
		} else if (view.getId() == R.id.btn_complaint_escalation_network_complaint) {
			Intent intent = new Intent(this, Complaints.class);
			intent.putExtra("msisdn", customerMSISDN);
			intent.putExtra("title", "Network Complaint");
			startActivity(intent);
			finish();
		} else if (view.getId() == R.id.btn_complaint_escalation_3g_gprs_complaint) {
			Intent intent = new Intent(this, Complaints.class);
			intent.putExtra("msisdn", customerMSISDN);
			intent.putExtra("title", "3G/GPRS Complaint");
			startActivity(intent);
			finish();
		} else if (view.getId() == R.id.btn_complaint_escalation_charging_complaint) {
			Intent intent = new Intent(this, Complaints.class);
			intent.putExtra("msisdn", customerMSISDN);
			intent.putExtra("title", "Charging Related Complaint");
			startActivity(intent);
			finish();
		} else if (view.getId() == R.id.btn_complaint_escalation_other_complaint) {
			Intent intent = new Intent(this, Complaints.class);
			intent.putExtra("msisdn", customerMSISDN);
			intent.putExtra("title", "Other Complaint");
			startActivity(intent);
			finish();
		}
	}

	/**
	 * The back key is consumed by returning true, so the default back handling never runs and the
	 * user goes to Services with the number instead.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, Services.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
