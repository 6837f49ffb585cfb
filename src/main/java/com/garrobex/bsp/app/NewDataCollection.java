/*
 * Collects a customer's profile fields for the number passed in the "msisdn" extra and sends them
 * as one text record. onCreate reads the sender number, login id, password and the
 * isWebserviceActivated switch from preferences, and prefills the number field. The submit button
 * joins the trimmed fields into message. When the switch is "yes" and a network is up,
 * AsyncSendMessage posts message through Soap on a background thread and reports back through
 * showNotification. Otherwise showSMSConfirmDialog offers the SMS route to senderLocation.
 */
package com.garrobex.bsp.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class NewDataCollection extends ParentActivity implements View.OnClickListener {

	private EditText etMSISDN, etFirstname, etLastName, etAddress, etThanacode,
			etGender, etDOB, etNID, etIncome, etPrefossion, etAlternatNo;

	private Button	btnBack, btnHome, btnSubmit;
	
	private TextView txtTitle;

	/**
	 * Trimmed copies of the inputs, refreshed on each submit tap and read only while message is
	 * built.
	 */
	private String msisdn, firstname, lastName, address, thanacode,
			gender, DOB, NID, Income, Prefossion, AlternatNo;
	
	String customerMSISDN;
	
	private ProgressDialog pDialog;
	
	/**
	 * Receiver on both routes: the SMS destination passed to showSMSConfirmDialog and the Receiver
	 * parameter of the SOAP call.
	 */
	String senderLocation = "9123";
	String senderMSISDN;
	/**
	 * Built in onClick and read later by doInBackground, so the background task sends whatever the
	 * last submit produced.
	 */
	String message;
	String loginId;
	String loginPassword;
	String toastMessage;
	/**
	 * Only the exact value "yes" selects the web-service route; any other stored value uses SMS.
	 */
	String isWebserviceActivated = "";
	Soap soap = new Soap();
	/**
	 * Written in doInBackground and read in onPostExecute; the literal "serverError" marks a
	 * failed request.
	 */
	String soapResult = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_data_collection);
		
		// The launching intent must carry extras with "msisdn"; the same value is passed back when
		// returning to CustomerDataCollection.
		customerMSISDN = getIntent().getExtras().getString("msisdn");
		// These values are read once per creation; only the password inside message is re-read
		// from preferences at submit time.
		isWebserviceActivated = getPreference("isWebserviceActivated");
		senderMSISDN = getPreference("senderMSISDN");
		loginId = getPreference("loginId");
		loginPassword = getPreference("loginPassword");
		
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText("New Data Collection");
		
		// Looks up each button by id and routes its clicks to onClick below.
		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnHome, R.id.btn_home);
		initiateButtons(btnSubmit, R.id.btn_submit);

		etMSISDN = (EditText) findViewById(R.id.et_new_data_collect_msisdn);
		etFirstname = (EditText) findViewById(R.id.et_new_data_collect_firstname);
		etLastName = (EditText) findViewById(R.id.et_new_data_collect_lastname);
		etAddress = (EditText) findViewById(R.id.et_new_data_collect_address);
		etThanacode = (EditText) findViewById(R.id.et_new_data_collect_thanacode);

		etGender = (EditText) findViewById(R.id.et_gender);
		etDOB = (EditText) findViewById(R.id.et_new_data_collect_dob);
		etNID = (EditText) findViewById(R.id.et_new_data_collect_nid);
		etIncome = (EditText) findViewById(R.id.et_new_data_collect_income);
		etPrefossion = (EditText) findViewById(R.id.et_new_data_collect_profession);

		etAlternatNo = (EditText) findViewById(R.id.et_new_data_collect_alternat_no);
		
		etMSISDN.setText(customerMSISDN);
		
		final LinearLayout lyotDismisKeyboard = (LinearLayout) findViewById(R.id.layout_dismis);
		// Tapping the background layout hides the soft keyboard using the focused view's window
		// token.
		lyotDismisKeyboard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						0);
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

	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			// Back starts CustomerDataCollection with the same number as "msisdn", then finishes
			// this screen.
			Intent intent = new Intent(NewDataCollection.this,
					CustomerDataCollection.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.btn_home) {
			Intent intent = new Intent(NewDataCollection.this,
					MenuActivity.class);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.btn_submit) {
			msisdn = etMSISDN.getText().toString().trim();
			firstname = etFirstname.getText().toString().trim();
			lastName = etLastName.getText().toString().trim();
			address = etAddress.getText().toString().trim();
			thanacode = etThanacode.getText().toString().trim();
			gender = etGender.getText().toString().trim();
			DOB = etDOB.getText().toString().trim();
			NID = etNID.getText().toString().trim();
			Income = etIncome.getText().toString().trim();
			Prefossion = etPrefossion.getText().toString().trim();
			AlternatNo = etAlternatNo.getText().toString().trim();
			
			// The record starts with CUDT, the stored password and the number, and then each
			// non-empty field adds its tag. For example, number m, password p, first name A and
			// thana code 12 with nothing else filled gives "CUDT p m FN:A TH:12". Empty fields are
			// left out entirely rather than sent as blank tags.
			message = "CUDT " + getPreference("loginPassword") + " "+  msisdn;
			
			if (!firstname.equals("")) message += " FN:" + firstname;
			if (!lastName.equals("")) message += " LN:" + lastName;
			if (!address.equals("")) message += " AD:" + address;
			if (!thanacode.equals("")) message += " TH:" + thanacode;

			if (!gender.equals("")) message += " GN:" + gender;
			if (!DOB.equals("")) message += " DB:" + DOB;
			if (!NID.equals("")) message += " ND:" + NID;
			if (!Income.equals("")) message += " IL:" + Income;

			if (!Prefossion.equals("")) message += " PL:" + Prefossion;
			if (!AlternatNo.equals("")) message += " AN:" + AlternatNo;
			
			// The same text is the success notice on the SOAP path and the toast text handed to
			// the confirm dialog.
			toastMessage = "Customer Record has been sent successfully.";
			
			// With the web service on but no network, only a toast is shown, nothing is sent and
			// the typed fields stay.
			if (isWebserviceActivated.equals("yes")) {
				if (isInternetOn()) {
					new AsyncSendMessage().execute();
				} else {
					Toast.makeText(this, "no internet connection available", Toast.LENGTH_LONG).show();
				}
			} else {
				showSMSConfirmDialog("Send Customer Record?", toastMessage, senderLocation, message);
			}
		}
	}
	// The confirm dialog's ok sends the record; only then are the typed fields cleared, so cancel keeps them.
	@Override
	public void sendMessage(String number, String text) {
		// Only the profile fields are cleared; the number field keeps the customer's number for
		// the next record.
		super.sendMessage(number, text);
		etFirstname.setText("");
		etLastName.setText("");
		etAddress.setText("");
		etThanacode.setText("");
		etGender.setText("");
		etDOB.setText("");
		etNID.setText("");
		etIncome.setText("");
		etPrefossion.setText("");
		etAlternatNo.setText("");
	}
	@Override
	public void showNotification(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
							
		builder.setMessage(msg)
		       .setPositiveButton("ok", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.dismiss();
		           }
		       });
		builder.create();
		builder.setCancelable(false);
		builder.show();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(NewDataCollection.this, CustomerDataCollection.class);
		intent.putExtra("msisdn", customerMSISDN);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
	/**
	 * Returns true when the mobile or Wi-Fi network reports CONNECTED or CONNECTING; in any other
	 * combination of states connected stays false.
	 */
	public final boolean isInternetOn() {

		boolean connected = false;
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED
				|| Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED) {
			connected = true;
		} else if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED)
			connected = false;

		return connected;
	}
	/**
	 * Runs the SOAP submission off the UI thread, with a non-cancelable progress dialog shown in
	 * onPreExecute and dismissed in onPostExecute.
	 */
	class AsyncSendMessage extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(NewDataCollection.this);
			pDialog.setMessage("sending request,  please wait...");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... args) {
			String operationName = "ReceiveSMS";
			// Name/value rows for the ReceiveSMS operation; types holds one String class per row,
			// so the two arrays must change together.
			String parameters[][] = new String[5][2];
			parameters[0][0] = "SenderMSISDN";
			parameters[0][1] = senderMSISDN;
			parameters[1][0] = "Receiver";
			parameters[1][1] = senderLocation;
			parameters[2][0] = "Message";
			parameters[2][1] = message;
			parameters[3][0] = "UserName";
			parameters[3][1] = loginId;
			parameters[4][0] = "Password";
			parameters[4][1] = loginPassword;		
			
			Object[] types = {String.class, String.class, String.class, String.class, String.class};
			soapResult = soap.requestSoap(operationName, parameters, types);
			// The reply is parsed only when it is not the serverError marker.
			if (!soapResult.equals("serverError")) {
				XMLfunctions.XMLfromString(soapResult);
			}
			return null;
		}
		@Override
		protected void onPostExecute(String success) {
			runOnUiThread(new Runnable() {
				public void run() {
					// A serverError reply shows Messages.SERVICE_UNAVAILABLE and any other reply
					// shows the success text; on this path the form fields are left as typed.
					showNotification(soapResult.equals("serverError") ? Messages.SERVICE_UNAVAILABLE : toastMessage);
				}
			});
			pDialog.dismiss();
		}
	}
}
