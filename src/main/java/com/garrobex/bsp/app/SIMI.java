/*
 * Takes a SIM serial from a text field for the customer passed as the "msisdn" extra, then sends a
 * SIMI request carrying the serial's last 12 characters. Submit checks the length through
 * last12Digit and builds the text from the stored login password. The text is sent as a SOAP
 * "ReceiveSMS" call through AsyncSendMessage when the "isWebserviceActivated" preference is "yes",
 * or through the SMS confirm dialog otherwise. The task reads message and the credential fields of
 * this activity and leaves the reply in soapResult, which onPostExecute turns into a notification
 * dialog. Back and Home lead to CustomerQuery or the menu.
 */
package com.garrobex.bsp.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SIMI extends ParentActivity implements View.OnClickListener{

	private Button btnBack, btnSubmit, btnHome;
	private TextView txtTitle;
	private EditText etSimiSim;
	private ProgressDialog pDialog;
	private String toastMessage,xml;
	private String customerMSISDN="";
	private String isWebserviceActivated="";
	String senderMSISDN,loginId,loginPassword,message;
	/**
	 * Receiver used by both send paths: it is the SOAP "Receiver" parameter and the destination
	 * passed to showSMSConfirmDialog.
	 */
	String senderLocation="9123";
	Soap soap=new Soap();
	/**
	 * Written by doInBackground and read by onPostExecute; the literal "serverError" marks a
	 * failed call.
	 */
	String soapResult="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simi);		
		
		// The starting intent must carry extras, since getExtras() is dereferenced directly.
		customerMSISDN=getIntent().getExtras().getString("msisdn");
		isWebserviceActivated=getPreference("isWebserviceActivated");
		senderMSISDN=getPreference("senderMSISDN");
		loginId=getPreference("loginId");
		loginPassword=getPreference("loginPassword");
		txtTitle=(TextView)findViewById(R.id.txt_title);
		txtTitle.setText("SIMI");
		
		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnHome, R.id.btn_home);
		initiateButtons(btnSubmit, R.id.btn_submit);		
		etSimiSim=(EditText)findViewById(R.id.et_simi_sim);
	}
	
	/**
	 * Worked examples: "8923012345678901" (16 characters) gives "012345678901", "12345" gives "5"
	 * and an empty text gives "0", so every short result is far shorter than 12 and fails the
	 * check in onClick.
	 */
	public String last12Digit(String serial){
		return (serial.length() > 11) ? serial.substring(serial.length() - 12)
				: "" + serial.length();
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
		if (v.getId() == R.id.btn_back) {
			Intent i=new Intent(SIMI.this,CustomerQuery.class);
			i.putExtra("msisdn", customerMSISDN);
			startActivity(i);
			finish();
		}
		else if (v.getId() == R.id.btn_home) {
			Intent i=new Intent(SIMI.this,MenuActivity.class);
			startActivity(i);
			finish();
		}
		else if (v.getId() == R.id.btn_submit) {
			String password = getPreference("loginPassword");			
			// The last 12 characters of the field text; a shorter text gives its length instead.
			String last12digit=last12Digit(etSimiSim.getText().toString());			
			
			// Twelve or more characters pass, and longer input sends its last 12. Eleven or fewer
			// characters only show the prompt toast.
			if (!last12digit.equals("")&&last12digit.length()>=12) {
				// For example, password "abc" and a serial ending in "012345678901" give "SIMI abc
				// 012345678901".
				message="SIMI "+password+" "+last12digit;
				toastMessage="SIMI request has been sent successfully";
				
				if(isWebserviceActivated.equals("yes")){
					if(isInternetOn()){
						new AsyncSendMessage().execute();
					}else{
						Toast.makeText(SIMI.this, "no internet connection available", Toast.LENGTH_LONG).show();
					}
				}else{	
					// The SMS path passes its own fixed success text, not toastMessage.
					showSMSConfirmDialog("Send SIMI request","SIMI request has been sent successfuly",senderLocation,message);
				}			
				
			} else {
				Toast.makeText(SIMI.this,"Please enter last 12 digit sim number",
						Toast.LENGTH_SHORT).show();
			}		
				
		}
	}
	
	/**
	 * Returns true when Utility.networkState reports mobile or Wi-Fi as connected or connecting,
	 * and false for every other combination of states.
	 */
	public final boolean isInternetOn() {

		boolean connected = false;

		ConnectivityManager connec = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// CONNECTING counts as online as well as CONNECTED.
		if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED || Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING || Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED) 
		{

			connected = true;

		} else if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) != NetworkInfo.State.DISCONNECTED && Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED) {
			
		}
		return connected;
	}
	
	@Override
	public void onBackPressed() {
		// Goes back to CustomerQuery with the same number, like the Back button, then the default
		// handling finishes this activity.
		Intent intent=new Intent(SIMI.this,CustomerQuery.class);
		intent.putExtra("msisdn", customerMSISDN);
		startActivity(intent);
		super.onBackPressed();
	}
	/**
	 * Runs one SOAP request off the main thread, between a blocking progress dialog and a result
	 * dialog; it returns null and passes its outcome through soapResult.
	 */
	class AsyncSendMessage extends AsyncTask<String, String, String> {
		 
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // The non-cancelable dialog blocks a second submit until onPostExecute dismisses it.
            pDialog = new ProgressDialog(SIMI.this);
			pDialog.setMessage("sending request,  please wait...");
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
            
            // The reply is parsed only on success, and the dialog text later depends only on
            // soapResult.
            if(!soapResult.equals("serverError"))   
            {
            	XMLfunctions.XMLfromString(soapResult); 
            }  
			return null;
        }        
        @Override
        protected void onPostExecute(String result) {
        	
        	// A "serverError" result is told as the service being unavailable.
        	runOnUiThread(new Runnable() {
		        public void run() {		        		
		        	showNotification(soapResult.equals("serverError") ? Messages.SERVICE_UNAVAILABLE : toastMessage);
		        }
        	});
            // onPostExecute already runs on the main thread, so the notification is shown before
            // this dismissal.
            pDialog.dismiss();
            
        }       
    }
}
