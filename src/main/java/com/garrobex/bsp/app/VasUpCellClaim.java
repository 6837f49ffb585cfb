/*
 * Collects a customer number and a VAS up-cell name, builds a "VASU" text command from them and
 * the stored login password, and sends it through a SOAP web service or, after a confirmation
 * dialog, as an SMS. onCreate reads the customer number from the launching intent and the login
 * settings from preferences. onClick checks the input and picks the send path from the
 * isWebserviceActivated preference. The message and toastMessage fields are set in onClick before
 * AsyncSendMessage starts, and the task reads them together with the shared soapResult field.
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

public class VasUpCellClaim extends ParentActivity implements View.OnClickListener{
	
	private TextView txtTitle;
	private Button btnHome, btnBack, btnSubmit;
	private EditText etMSISDN, etVasName;
	private String msisdn, vasupName;
	String senderLocation="9123";
	String message, toastMessage, senderMSISDN, loginId, loginPassword;
	String customerMSISDN;
	String isWebserviceActivated="";
	private ProgressDialog pDialog;
	Soap soap=new Soap();
	String soapResult="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vas_up_cell_claim);
		
		// The launching intent must carry extras with an "msisdn" key; getExtras() returns null
		// for an intent without extras, and this line would then throw.
		customerMSISDN=getIntent().getExtras().getString("msisdn");
		
		txtTitle=(TextView) findViewById(R.id.txt_title);
		txtTitle.setText("VAS Up-Cell Claim");
		
		// Preferences are read once here, so later changes are only seen when the activity is
		// created again.
		isWebserviceActivated=getPreference("isWebserviceActivated");
		senderMSISDN=getPreference("senderMSISDN");
		loginId=getPreference("loginId");
		loginPassword=getPreference("loginPassword");
		
		

		initiateButtons(btnBack,R.id.btn_back);
		initiateButtons(btnHome,R.id.btn_home);
		initiateButtons(btnSubmit,R.id.btn_submit);

		etMSISDN=(EditText) findViewById(R.id.et_vas_up_cell_msisdn);
		etVasName=(EditText) findViewById(R.id.et_vas_up_cell_vasname);
		
		etMSISDN.setText(customerMSISDN);
		
		// tapping the background hides the soft keyboard
		LinearLayout lyotDismisKeyboard=(LinearLayout)findViewById(R.id.layout_dismis);
		lyotDismisKeyboard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(
					    Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				
			}
		});
	}
	
	/**
	 * Looks up the button with the given id and routes its clicks to onClick below, which tells
	 * the buttons apart by view id.
	 */
	public void initiateButtons(Button btn, int id){
		btn=(Button) findViewById(id);
		btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_back){
			Intent intent=new Intent(VasUpCellClaim.this, Reporting.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		} else if(v.getId()==R.id.btn_home){
			Intent intent=new Intent(VasUpCellClaim.this, MenuActivity.class);
			 startActivity(intent);
			 finish();
		} else if(v.getId()==R.id.btn_submit){
			
			// Both fields are read at click time, so edits made after the prefill are what get
			// sent.
			msisdn=etMSISDN.getText().toString();
			vasupName=etVasName.getText().toString();
		
			// Only the exact empty string is rejected; a value of spaces passes this check.
			if(msisdn.equals("")){
				Toast.makeText(this, "Please enter MSISDN number", 
						Toast.LENGTH_SHORT).show();
			}
			else if(vasupName.equals("")){
				Toast.makeText(this, "Please enter vas up name", 
						Toast.LENGTH_SHORT).show();
			}
			else {
				// drop the leading zero of the number
				if(msisdn.charAt(0)=='0'){
					// charAt(0) cannot fail here because the empty case was rejected above; only
					// one zero is removed, e.g. "0123" becomes "123" and "00123" becomes "0123".
					msisdn=msisdn.substring(1);
				}
				
				// The command is "VASU <password> <number> <name>" with single spaces, e.g. "VASU
				// pw 123 gold"; spaces inside the name go out unchanged.
				message="VASU "+loginPassword+" "+msisdn+" "+vasupName;
				toastMessage="VASUP request has been sent successfully.";
				
				// Only the exact value "yes" selects the web service; any other value, including
				// the empty default, takes the SMS confirmation path.
				if(isWebserviceActivated.equals("yes")){
					if(isInternetOn()){
						new AsyncSendMessage().execute();
					}
					else{
						Toast.makeText(this, "no internet connection available", Toast.LENGTH_LONG).show();
					}
				}
				else{
					// Passes the prompt, the success text, the receiver short code and the command
					// text.
					showSMSConfirmDialog("Send VASUP request?",toastMessage,senderLocation,message);
				}
			}
		}
	}
	
	@Override
	public void showNotification(String msg)
	{
		// The dialog has a single "ok" button and cannot be cancelled with the back key, so the
		// user must tap it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		       .setPositiveButton("ok", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		           }
		       })
		      ; 
		
		builder.create();
		builder.setCancelable(false);
		builder.show();
	}
	/**
	 * Returns true when the mobile or wifi network is connected or connecting, as reported by
	 * Utility.networkState; every other combination returns false.
	 */
	public final boolean isInternetOn() {
		 
		ConnectivityManager connec =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
 
        if ( Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) ==  android.net.NetworkInfo.State.CONNECTED ||
			Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING ||
			Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING ||
			Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED ) 
        {
        	return true;
        }
		else if ( Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) ==  NetworkInfo.State.DISCONNECTED  ||
			Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) ==  NetworkInfo.State.DISCONNECTED )  
		{
			// not connected to the internet
			return false;
		}
		return false;
	}
	@Override
	public void onBackPressed() {
		// Same navigation as the back button, carrying the customer number back to Reporting.
		Intent intent=new Intent(VasUpCellClaim.this, Reporting.class);
		intent.putExtra("msisdn", customerMSISDN);
		startActivity(intent);
		finish();

		super.onBackPressed();
	}
	
	/**
	 * An AsyncTask runs only once, which is why onClick creates a new instance for each submit.
	 */
	class AsyncSendMessage extends AsyncTask<String, String, String> {
		 
        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled and stays up until onPostExecute dismisses it.
            pDialog = new ProgressDialog(VasUpCellClaim.this);
            pDialog.setMessage("sending request,  please wait...");
            pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Sends the request through the SOAP web service
         * */
        protected String doInBackground(String... args) {

			String operationName="ReceiveSMS";
			
			// Five name/value pairs in a fixed order; the types array below lines up with them
			// index by index.
			String[][] parameters=new String[5][2];
			
			parameters[0][0]="SenderMSISDN";
			parameters[0][1]=senderMSISDN;
			
			parameters[1][0]="Receiver";
			parameters[1][1]=senderLocation;
			
			parameters[2][0]="Message";
			parameters[2][1]=message;
			
			parameters[3][0]="UserName";
			parameters[3][1]=loginId;
			
			parameters[4][0]="Password";
			parameters[4][1]=loginPassword;
			
			Object[] types={String.class,String.class,String.class,String.class,String.class};
			
			soapResult=soap.requestSoap(operationName,parameters,types);
			
			// The literal "serverError" is the failure marker checked here and in onPostExecute.
			if(!soapResult.equals("serverError")){
				XMLfunctions.XMLfromString(soapResult);
			}
			// The result travels through the soapResult field rather than the return value.
			return null;
        }
		
        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(String result) {
			
            // onPostExecute already runs on the UI thread, so runOnUiThread runs the Runnable at
            // once.
            runOnUiThread(new Runnable() {
                public void run() {
						showNotification(soapResult.equals("serverError") ? Messages.SERVICE_UNAVAILABLE : toastMessage);
                }
            });
			
            // dismiss the dialog
            pDialog.dismiss();
			
        }

    }

}
