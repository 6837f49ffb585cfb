/*
 * Screen that sends an unbar request for a customer number. onCreate reads the number from the
 * "msisdn" extra and the sender and login values from preferences, then prefills the number field.
 * On submit, the two entered numbers and the stored password form a "UNBR" message. If the
 * isWebserviceActivated preference is "yes" and a network is up, AsyncSendMessage sends it through
 * the ReceiveSMS SOAP operation; otherwise it goes to showSMSConfirmDialog. The back and home
 * buttons, and the system back key, leave for SimReplacement (with the number) or MenuActivity.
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
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class UnBar extends ParentActivity implements View.OnClickListener{

	private Button btnHome;
	private Button btnBack;
	private EditText etMSISDN;
	private EditText etAlternateno;
	private TextView txtTitle;
	private ProgressDialog pDialog;
	String senderMSISDN;
	/**
	 * Passed both as the Receiver parameter of the SOAP call and as an argument to
	 * showSMSConfirmDialog.
	 */
	String senderLocation = "9123";
	String message;
	String toastMessage;
	String customerMSISDN;
	String loginId;
	String loginPassword;
	String isWebserviceActivated = "";
	/**
	 * Soap has only constant fields, so one instance serves every request from this screen.
	 */
	Soap soap = new Soap();
	/**
	 * Written on the background thread in doInBackground and read on the UI thread in
	 * onPostExecute; the value "serverError" there means every attempt failed.
	 */
	String soapResult = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unbar);
		// Requires the launching Intent to carry extras; if getExtras() returns null, this line
		// throws NullPointerException.
		customerMSISDN = getIntent().getExtras().getString("msisdn");
		isWebserviceActivated = getPreference("isWebserviceActivated");
		senderMSISDN = getPreference("senderMSISDN");
		loginId = getPreference("loginId");
		loginPassword = getPreference("loginPassword");
		etMSISDN = (EditText) findViewById(R.id.et_msisdn);
		etAlternateno = (EditText) findViewById(R.id.et_alternateno);
		etMSISDN.setText(customerMSISDN);
        
		txtTitle=(TextView)findViewById(R.id.txt_title);
		txtTitle.setText("UnBar");
		
		// Each call looks up the view by id and registers this activity as its click listener;
		// onClick then tells the buttons apart by id.
		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnHome, R.id.btn_home);
		initiateButtons(btnHome, R.id.btn_submit);
		
		LinearLayout lyotDismisKeyboard = (LinearLayout) findViewById(R.id.home_root);
	    // Tapping the root layout hides the soft keyboard for whichever view has focus.
	    lyotDismisKeyboard.setOnClickListener(new View.OnClickListener() {
	        @Override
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		
		if(v.getId()==R.id.btn_back){
			Intent intent=new Intent(this, SimReplacement.class);
			intent.putExtra("msisdn", this.customerMSISDN);
			startActivity(intent);
			finish();
		}else if(v.getId()==R.id.btn_home){
			Intent intent=new Intent(this, MenuActivity.class);
			startActivity(intent);
			finish();
		}else if(v.getId()==R.id.btn_submit){
			// Read again at submit time, so preference changes made after onCreate are used.
			loginPassword = getPreference("loginPassword");
			isWebserviceActivated = getPreference("isWebserviceActivated");
			String MSISDN = etMSISDN.getText().toString();
			String alternateno = etAlternateno.getText().toString();
			
			if (!(MSISDN.equals("")) && !(alternateno.equals(""))){
				// Drops one leading zero, so "0123456789" becomes "123456789".
				if(MSISDN.charAt(0) == '0')
					MSISDN = MSISDN.substring(1);
				// The format is "UNBR <password> <number> <alternate>" with single spaces; it is
				// kept in fields so the background task and the dialog branch send the same text.
				this.message = "UNBR "+loginPassword+" "+MSISDN+" "+alternateno;
            	this.toastMessage = "UnBar request has been sent successfully.";
				// Only the exact string "yes" selects the SOAP path; any other value goes to the
				// SMS confirmation dialog.
				if(isWebserviceActivated.equals("yes")){
					if(isInternetOn()){
					new AsyncSendMessage().execute();	
					}else{
						Toast.makeText(UnBar.this, "no internet connection available", Toast.LENGTH_LONG).show();
					}
				}else{
					showSMSConfirmDialog("Send UnBar request?",this.toastMessage,this.senderLocation,this.message);
				}				
			}else {
				Toast.makeText(UnBar.this, "Please enter informations", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	//show notification dialog
	@Override
	public void showNotification(final String msg){
				// The dialog cannot be cancelled, so only the ok button closes it.
				AlertDialog.Builder builder = new AlertDialog.Builder(UnBar.this);
				builder.setMessage(msg)
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {
					           @Override
					           public void onClick(DialogInterface dialog, int id) {
					        	   dialog.dismiss();
					           }
						});
				 builder.create();
				 builder.setCancelable(false);
			     builder.show();
	}
	
	/**
	 * onPreExecute shows a blocking progress dialog on the UI thread, doInBackground makes the
	 * network call off that thread, and onPostExecute reports the outcome and closes the dialog.
	 */
	class AsyncSendMessage extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// creating a progress dialog and display a message
			pDialog = new ProgressDialog( UnBar.this );
			pDialog.setMessage("sending request,  please wait...");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();						
		}

		@Override
		protected String doInBackground(String... args) {
			
				String functionName = "ReceiveSMS";
				// Five name/value rows, each given String.class below; the names become the
				// element names of the ReceiveSMS request.
				String[][] parameters = new String[5][2];
				parameters[0][0] = "SenderMSISDN"; parameters[0][1] = senderMSISDN;
				parameters[1][0] = "Receiver"; parameters[1][1] = senderLocation;
				parameters[2][0] = "Message"; parameters[2][1] = message;
				parameters[3][0] = "UserName"; parameters[3][1] = loginId;
				parameters[4][0] = "Password"; parameters[4][1] = loginPassword;
				Object[] type = new Object[] { String.class, String.class, String.class, String.class, String.class};
				soapResult = soap.requestSoap(functionName, parameters, type);
				
				// The reply is parsed only when a reply arrived, because "serverError" is not XML.
				if (!soapResult.equals("serverError")) {
					XMLfunctions.XMLfromString(soapResult);
				}
						
			return null;
		}
		
		@Override
		protected void onPostExecute(String success) {									
			runOnUiThread(new Runnable() {
				 @Override
				 public void run() {
					 // Shows Messages.SERVICE_UNAVAILABLE for the "serverError" value and the
					 // prepared success text for any other reply.
					 showNotification(soapResult.equals("serverError") ? Messages.SERVICE_UNAVAILABLE : toastMessage);
				}
			});
			
			pDialog.dismiss();
		}
	}

	public final boolean isInternetOn() {

        ConnectivityManager connec = 
                          (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    
        // Returns true when mobile or Wi-Fi reports CONNECTED or CONNECTING through
        // Utility.networkState; every other case, including both paths below, returns false.
        if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED ||
        		Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING ||
                Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING ||
                Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED ) {
                 	return true;
        } else if (
              Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED ||  
              Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED  ) {
        	return false;
        }
        return false;
	}
	
	@Override
	public void onBackPressed() {
		// Same navigation as the back button: returns to SimReplacement with the current number
		// and finishes this screen.
		Intent intent=new Intent(this, SimReplacement.class);
		intent.putExtra("msisdn", this.customerMSISDN);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
}
