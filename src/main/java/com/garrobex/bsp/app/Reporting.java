/*
 * Shows the reporting menu for one customer number, passed in as the "msisdn" extra, and either
 * opens a follow-up screen or sends a visit confirmation. Navigation buttons start another
 * activity that carries the same number, then finish this one. The visit button builds a text from
 * the stored login password. When the "isWebserviceActivated" preference is "yes", that text goes
 * out through AsyncSendMessage as a SOAP "ReceiveSMS" call; otherwise it goes through the SMS
 * confirm dialog. onClick must set message and toastMessage before the task runs, because the task
 * reads them from the shared fields and leaves its reply in soapResult for onPostExecute.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Reporting extends ParentActivity implements View.OnClickListener {

	private Button btnBack,btnWorkCode, btnVasUp, btnDataCollection, btnZccmVisit,btnHome;
	private TextView txtTitle;
	private ProgressDialog pDialog;
	/**
	 * Sender number and login credentials are read from preferences in onCreate, while message and
	 * toastMessage are filled by onClick just before a send.
	 */
	String senderMSISDN,loginId,loginPassword,message,toastMessage,customerMSISDN;   	
	/**
	 * Receiver used by both send paths: it is the SOAP "Receiver" parameter and the destination
	 * passed to showSMSConfirmDialog.
	 */
	String senderLocation="9123";
	/**
	 * Compared against "yes" in onClick, and any other stored value takes the SMS path.
	 */
	String isWebserviceActivated="";
	Soap soap=new Soap();
	/**
	 * Written by doInBackground and read by onPostExecute; the literal "serverError" marks a
	 * failed call.
	 */
	String soapResult="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reporting);
		
		// The starting intent must carry extras, since getExtras() is dereferenced directly; the
		// number is forwarded to every screen reached from here except the menu.
		customerMSISDN=getIntent().getExtras().getString("msisdn");
		
		txtTitle=(TextView)findViewById(R.id.txt_title);
		txtTitle.setText("Reporting");
		// Preferences are read once here, so a change made while this screen is open is not seen
		// until it is recreated.
		isWebserviceActivated=getPreference("isWebserviceActivated");
		senderMSISDN=getPreference("senderMSISDN");
		loginId=getPreference("loginId");
		loginPassword=getPreference("loginPassword");
		
		
		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnHome, R.id.btn_home);
		initiateButtons(btnWorkCode, R.id.btn_reporting_work_code_sub);
		initiateButtons(btnVasUp, R.id.btn_reporting_vasup);
		initiateButtons(btnDataCollection, R.id.btn_reporting_data_collection);
		initiateButtons(btnZccmVisit, R.id.btn_reporting_zccm_visit);

	}

	/**
	 * Looks up the view by id and registers this activity as its click handler, so all routing
	 * happens in onClick by view id.
	 */
	public void initiateButtons(Button btn, int id)
	{
		btn = (Button) findViewById(id);
		btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each branch that opens another screen calls finish, so this activity does not stay on
		// the back stack.
		if (v.getId() == R.id.btn_back) {
			Intent intent=new Intent(Reporting.this,Services.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
			
		}
		else if (v.getId() == R.id.btn_home) {
			Intent intent=new Intent(Reporting.this,MenuActivity.class);
			startActivity(intent);
			finish();
		}
		else if (v.getId() == R.id.btn_reporting_work_code_sub) {
			Intent intent=new Intent(Reporting.this,WorkCodeSubmission.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		}
		else if (v.getId() == R.id.btn_reporting_vasup) {
			Intent intent=new Intent(Reporting.this,VasUpCellClaim.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		}
		else if (v.getId() == R.id.btn_reporting_data_collection) {
			Intent intent=new Intent(Reporting.this,CustomerDataCollection.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		}
		else if (v.getId() == R.id.btn_reporting_zccm_visit) {
			// The password is read from preferences again here, so a stored password "abc" gives
			// the text "VERV abc Y".
			message="VERV "+getPreference("loginPassword")+" Y";
			toastMessage="ZCCM visit conformation has been sent successfully.";
			// Only the web service path checks connectivity first; the SMS path goes straight to
			// the confirm dialog.
			if(isWebserviceActivated.equals("yes")){
				if(isInternetOn()){
					new AsyncSendMessage().execute();
				}else{
					Toast.makeText(Reporting.this, "no internet connection available", Toast.LENGTH_LONG).show();
				}
			}else{
				showSMSConfirmDialog("Send zccm visit conformation?",toastMessage,senderLocation,message);
			}
		}
	}
	
	/**
	 * Modal dialog with a single "ok" button; setCancelable(false) means back or outside taps do
	 * not close it.
	 */
	public void showNotification(String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(Reporting.this);
		builder.setMessage(msg)
				.setPositiveButton("ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
							}
						});
		builder.create();
		builder.setCancelable(false);
		builder.show();
	}
	
	/**
	 * Returns true when Utility.networkState reports mobile or Wi-Fi as connected or connecting,
	 * and false for every other combination of states.
	 */
	public final boolean isInternetOn() {

		boolean connected = false;

		ConnectivityManager connec = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// A CONNECTING state also counts as online.
		if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED || Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING || Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED) 
		{

			connected = true;

		} else if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) != NetworkInfo.State.DISCONNECTED && Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED) {
			
		}
		return connected;
	}
	
	@Override
	public void onBackPressed() {
		// Returns to Services with the same customer number, matching the Back button, before the
		// default back handling runs.
		Intent intent=new Intent(Reporting.this,Services.class);
		intent.putExtra("msisdn", customerMSISDN);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Runs one SOAP request off the main thread, between a blocking progress dialog and a result
	 * dialog; it takes no arguments, returns null and passes its outcome through soapResult.
	 */
	class AsyncSendMessage extends AsyncTask<String, String, String> {
 
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // The non-cancelable dialog keeps the user from starting another request until
            // onPostExecute dismisses it.
            pDialog = new ProgressDialog(Reporting.this);
			pDialog.setMessage("sending request, please wait...");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
        }
 
        protected String doInBackground(String... args) {
         	
        	String operationName="ReceiveSMS";
            // Five name/value pairs, each matched by position to a String type in props.
            String [][] params ={{"SenderMSISDN",senderMSISDN},{"Receiver",senderLocation},{"Message",message},{"UserName",loginId}, {"Password",loginPassword}};
            Object [] props ={String.class, String.class, String.class, String.class, String.class};
            
            soapResult=soap.requestSoap(operationName, params, props);
            
            // The reply is parsed only on success, but what is shown afterwards depends only on
            // soapResult, not on this parse.
            if(!soapResult.equals("serverError"))   
            {
            	XMLfunctions.XMLfromString(soapResult); 
            }  
			return null;
        }
       
        @Override
        protected void onPostExecute(String result) {
        	
        	// A failed request ("serverError") is told as unavailable, not as sent.
        	runOnUiThread(new Runnable() {
		        public void run() {
		        	showNotification(soapResult.equals("serverError") ? Messages.SERVICE_UNAVAILABLE : toastMessage);
		        }
        	});        	
        	// onPostExecute already runs on the main thread, so runOnUiThread runs the
        	// notification at once, before this dismissal.
        	pDialog.dismiss();
        }
       
    }
}
