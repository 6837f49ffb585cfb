/*
 * Services opens a hub screen for one customer number received in the "msisdn" extra. onCreate
 * reads the login id and password through getPreference and, when a network is up, starts
 * MSISDNCategoryAsync. The task asks the server for the number's SIM category and stores it in
 * simCategory, which onPostExecute reads to decide whether to show a NumberPickerDialog. The
 * buttons lead back to the menu or on to per-customer service screens; each of those screens
 * receives the number, and this screen is finished.
 */
package com.garrobex.bsp.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.bsp.app.dialogs.NumberPickerDialog;

public class Services extends ParentActivity implements View.OnClickListener{

	/**
	 * The number from the launching intent; it is sent in the category request and forwarded to
	 * each service screen.
	 */
	private String customerMSISDN = "";
	private Button btnBack, btnHome, btnCusQuery, btnSimReplacement, btnComplaint,btnReporting;
	TextView txtCustomerMSISDN;
	Soap soap = new Soap();
	String soapResult="";
	ProgressDialog pDialog;
	
	/**
	 * simCategory stays null when the call returns "serverError". loginId and loginPassword are
	 * sent as the request's UserName and Password.
	 */
	String simCategory,loginId,loginPassword;
	Methods methods ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.services);
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws.
		customerMSISDN = getIntent().getExtras().getString("msisdn");
		
		loginId = getPreference("loginId");
		loginPassword = getPreference("loginPassword");
		
		
		txtCustomerMSISDN = (TextView) findViewById(R.id.txt_title);
		txtCustomerMSISDN.setText(customerMSISDN);
		
		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnHome, R.id.btn_home);
		initiateButtons(btnCusQuery, R.id.btn_services_cus_query);
		initiateButtons(btnSimReplacement, R.id.btn_services_sim_replacement);
		initiateButtons(btnComplaint, R.id.btn_services_complaint);
		initiateButtons(btnReporting, R.id.btn_services_reporting);
		
		
		if (isInternetOn()) {
			if (isInternetOn()) {
				new MSISDNCategoryAsync().execute();
			}else{
				Toast.makeText(Services.this, "no internet connection available", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(Services.this, "no internet connection available", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Looks up the button by id and registers this activity as its click listener; onClick then
	 * tells the buttons apart by view id.
	 */
	public void initiateButtons(Button btn, int id){
		btn = (Button) findViewById(id);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back and Home both open MenuActivity and finish this screen.
		if (v.getId() == R.id.btn_back) {
			Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.btn_home) {
			Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.btn_services_cus_query) {
			Intent intent = new Intent(this, CustomerQuery.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.btn_services_sim_replacement) {
			Intent intent = new Intent(this, SimReplacement.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.btn_services_reporting) {
			Intent intent = new Intent(this, Reporting.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();		
		} else if (v.getId() == R.id.btn_services_complaint) {
			Intent intent = new Intent(this, ComplaintEscalation.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		}
	}
	
	//check the internet availability 
		public final boolean isInternetOn() {
			// Returns true when Utility.networkState reports CONNECTED or CONNECTING for mobile
			// data or Wi-Fi. The empty else-if leaves the result false in every other state.
			boolean connected = false;
			ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			//  ARE WE CONNECTED TO THE NET

			if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == android.net.NetworkInfo.State.CONNECTED
					|| Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == android.net.NetworkInfo.State.CONNECTING
					|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == android.net.NetworkInfo.State.CONNECTING
					|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == android.net.NetworkInfo.State.CONNECTED) {
			 connected = true;
				
			} else if (
					Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) != android.net.NetworkInfo.State.DISCONNECTED
					&& Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == android.net.NetworkInfo.State.DISCONNECTED) {

			}
			return connected;

		}

	@Override
	public void onBackPressed() {
		// Opens the menu and finishes this screen before the default back handling runs.
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}


	/**
	 * Background Async Task to query the customer's MSISDN category over SOAP
	 * */
	class MSISDNCategoryAsync extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Services.this);
			pDialog.setMessage("loading, please wait...");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.show();
		}

		/**
		 * getting the SIM category of the customer MSISDN
		 * */
		protected String doInBackground(String... args) {
			String operationName = "MSISDNCategory";
			// Three name/value pairs, matched one-to-one with the three String types passed to
			// requestSoap.
			String[][] parameters = new String[3][2];
			parameters[0][0] = "CustMSISDN";
			parameters[0][1] = customerMSISDN;

			parameters[1][0] = "UserName";
			parameters[1][1] = loginId;

			parameters[2][0] = "Password";
			parameters[2][1] = loginPassword;

			Object[] types = { String.class, String.class, String.class };
			soapResult = soap.requestSoap(operationName, parameters, types);

			Log.e("category", soapResult);
			// On "serverError" simCategory is not set, so it keeps its previous value, which is
			// null on the first run.
			if (!soapResult.equals("serverError")) {
				simCategory = soap.getValueFromDataUsingKeyInXML(soapResult, "string").toString().trim();
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			Services.this.runOnUiThread(new Runnable() {
				public void run() {
					
					 // The picker opens for any category other than exactly "PREP" or "POST",
					 // including null, unless the user has already left this screen.
					 if (!isFinishing() && !"PREP".equals(simCategory) && !"POST".equals(simCategory)) {
						 NumberPickerDialog msdnPicker = new NumberPickerDialog(Services.this,"service");
						 msdnPicker.show();
					 }
				}
			});
			// runOnUiThread runs its Runnable at once when it is called on the main thread, so any
			// picker is already shown before the progress dialog is dismissed.
			pDialog.dismiss();
		}
	}
}
