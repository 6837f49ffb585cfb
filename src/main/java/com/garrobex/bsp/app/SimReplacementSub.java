/*
 * Form for sending a SIM replacement request: the MSISDN is prefilled from the intent, and the
 * user enters SIM serial digits, a payment type and a reason. Submit checks the fields in order
 * and stops at the first problem. It then drops one leading zero from the MSISDN and builds the
 * SPCH message. The message goes through the SOAP call in AsyncSendMessage with no confirmation,
 * or through sendMessage after an OK dialog, chosen by the isWebserviceActivated preference. After
 * a send, customerMSISDN and paymentType are saved as preferences. Tapping the background layout
 * hides the soft keyboard.
 */
package com.garrobex.bsp.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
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

public class SimReplacementSub extends ParentActivity implements View.OnClickListener{
	
	private TextView txtTitle;
	private Button btnBack, btnHome, btnSubmit;
	EditText etMsisdn,etSimSerial,etPaymentType,etReason;
	/**
	 * message is the full request text, login password included; msisdn holds the normalized
	 * number that is saved after a send.
	 */
	String loginId,loginPassword,senderMSISDN,msisdn,message,simSerial,paymentType,reason,customerMSISDN;
	private ProgressDialog pDialog;
	String senderLocation="9123";
	String toastMessage;
	String isWebserviceActivated="";
	Soap soap= new Soap();
	String soapResult="";
	 /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sim_replacement_sub);
        
        // The starting intent must carry extras, because getExtras returns null without them.
        customerMSISDN=getIntent().getExtras().getString("msisdn");
        isWebserviceActivated=getPreference("isWebserviceActivated");
        senderMSISDN=getPreference("senderMSISDN");
        loginId=getPreference("loginId");
        loginPassword=getPreference("loginPassword");
        
        txtTitle=(TextView)findViewById(R.id.txt_title);
        txtTitle.setText("SIM Replacement");
        
        etMsisdn=(EditText)findViewById(R.id.et_sim_repl_sub_msisdn);
        etSimSerial=(EditText)findViewById(R.id.et_sim_repl_sub_digits);
        etPaymentType=(EditText)findViewById(R.id.et_sim_repl_sub_payment_type);
        etReason=(EditText)findViewById(R.id.et_sim_repl_sub_reason);
        
        etMsisdn.setText(customerMSISDN);
        
        initiateButtons(btnBack, R.id.btn_back);
        initiateButtons(btnHome, R.id.btn_home);
        initiateButtons(btnSubmit, R.id.btn_submit);
        
        // Tapping the background closes the keyboard; the null check avoids calling getWindowToken
        // when no view has focus.
        LinearLayout lyotDismisKeyboard=(LinearLayout)findViewById(R.id.layout_dismis);
		lyotDismisKeyboard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				 if(getCurrentFocus()!=null)
		         imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				
			}
		});
    }
    
    /**
     * Clears everything except the MSISDN field.
     */
    public void resetFields()
	{
    	etSimSerial.setText("");
    	etPaymentType.setText("");
    	etReason.setText("");
	}
	
	public void initiateButtons(Button btn, int id)
	{
		btn=(Button)findViewById(id);
		btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_back)
		{
			Intent intent= new Intent(SimReplacementSub.this,SimReplacement.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		}
		if(v.getId()==R.id.btn_home)
		{
			Intent intent= new Intent(SimReplacementSub.this,MenuActivity.class);
			startActivity(intent);
			finish();
		}
		if(v.getId()==R.id.btn_submit)
		{
			msisdn=etMsisdn.getText().toString().trim();
			simSerial=etSimSerial.getText().toString().trim();
			paymentType=etPaymentType.getText().toString().trim();
			reason=etReason.getText().toString().trim();
			
			
			// Requires at least 10 characters; for example, 9 characters are rejected and 10 pass.
			if(msisdn.equals("") || msisdn.length()<10)
			{
				Toast.makeText(this, "Please enter MSISDN", Toast.LENGTH_SHORT).show();
			}
			else if(simSerial.equals("")|| simSerial.length()<=11)
			{
				Toast.makeText(this, "Please enter last 12 digits of SIM serial number", Toast.LENGTH_SHORT).show();
			}
			else if(paymentType.equals(""))
			{
				Toast.makeText(this, "Please enter payment type", Toast.LENGTH_SHORT).show();
			}
			else if(reason.equals(""))
			{
				Toast.makeText(this, "Please enter reason", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Removes only one leading zero: "01712345678" becomes "1712345678". This happens
				// after the length check, so a 10-character input that starts with 0 is sent with
				// 9 characters.
				if(msisdn.charAt(0)=='0'){
					msisdn=msisdn.substring(1);
				}
					// Produces "SPCH <password> <msisdn> <serial> <payment type> <reason>", with
					// single spaces between fields; a reason that contains spaces is added as it
					// is.
					message="SPCH "+loginPassword+" "+msisdn+" "+simSerial+" "+paymentType+" "+reason;
					toastMessage="Sim replacement request has been sent successfully";
					// Updated so that leaving this screen passes the normalized number back to
					// SimReplacement.
					customerMSISDN=msisdn;
					// The web service path sends immediately, with no confirmation dialog.
					if(isWebserviceActivated.equals("yes"))
					{
						
						if(isInternetOn()){
							new AsyncSendMessage().execute();
						}
						else
						{
							Toast.makeText(SimReplacementSub.this, "no internet connection available", Toast.LENGTH_LONG).show();	
						}	
						
					}
					else{
						new AlertDialog.Builder(SimReplacementSub.this)
			            .setMessage("Send request for SIM Repalcement?")
			             .setPositiveButton("ok", new DialogInterface.OnClickListener() {
			                 public void onClick(DialogInterface dialog, int id) {
			                	 sendMessage(senderLocation, message);
								 Toast.makeText(SimReplacementSub.this, toastMessage, Toast.LENGTH_SHORT).show();
								 // Preferences are saved only when OK is pressed; Cancel sends
								 // nothing and saves nothing.
								 savePreference("customerMSISDN",msisdn);
								 savePreference("paymentType", paymentType);
								
							}
			             })
			             .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			                 public void onClick(DialogInterface dialog, int id) {
			                	  
			                 }
			             }).show();
					}
				
				
			}
				
		}
	}
	
	
	/**
	 * Sends What to Where after confirmation. It also saves the current msisdn and paymentType
	 * fields, so those must be set before it is called.
	 */
	public void showSMSConfirmDialog(String title,final String toastTitle,final String Where,final String What)
	{
		AlertDialog.Builder builder= new AlertDialog.Builder(SimReplacementSub.this);
		builder.setMessage(title)
		.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			 
             public void onClick(DialogInterface dialog, int id) {
            
            	 sendMessage(Where,What );
				 Toast.makeText(SimReplacementSub.this, toastTitle, Toast.LENGTH_SHORT).show();
				 savePreference("customerMSISDN",msisdn);
				 savePreference("paymentType", paymentType);
            
			}
         }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
                 
             }
         }).show();
	}
	@Override
	public void onBackPressed() {
		// Back always goes to SimReplacement with the current customerMSISDN, which is the
		// normalized number once a request has been built.
		Intent intent= new Intent(SimReplacementSub.this,SimReplacement.class);
		intent.putExtra("msisdn", customerMSISDN);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
	/**
	 * Returns true when the mobile or Wi-Fi network is CONNECTED or CONNECTING, as reported by
	 * Utility.networkState; every other combination returns false.
	 */
	public final boolean isInternetOn() {
		 
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
 
        if ( Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == android.net.NetworkInfo.State.CONNECTED
        		|| Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == android.net.NetworkInfo.State.CONNECTING || Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == android.net.NetworkInfo.State.CONNECTING
                	|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == android.net.NetworkInfo.State.CONNECTED ) {
 
           
            return true;
        }else if ( Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == android.net.NetworkInfo.State.DISCONNECTED
        		|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == android.net.NetworkInfo.State.DISCONNECTED ){
 
        	return false;
        }
		return false;
        
    }
	
	/**
	 * Runs the SOAP send with the message and credential fields set in onClick; soapResult carries
	 * the outcome from the background thread to onPostExecute.
	 */
	class AsyncSendMessage extends AsyncTask<String, String, String> {
		 /**
        * Before starting background thread
        * Show Progress Dialog
        * */
       @Override
       protected void onPreExecute() {
           super.onPreExecute();
           pDialog = new ProgressDialog(SimReplacementSub.this);
           pDialog.setMessage("sending request,  please wait...");
           pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
           pDialog.setIndeterminate(false);
           // Because the dialog cannot be cancelled, the form stays blocked until onPostExecute
           // dismisses it.
           pDialog.setCancelable(false);
           pDialog.show();
       }

       /**
        * Sends the SIM replacement message through the SOAP service
        * */
       @Override
       protected String doInBackground(String... args) {

	           String operationName="ReceiveSMS";
	           // Five name/value pairs, matched by index with the five types in
	           // parametersValueType.
	           String[][] parametersNameValue= new String[5][2];;
	           parametersNameValue[0][0]="SenderMSISDN";
	           parametersNameValue[0][1]=senderMSISDN;
	           parametersNameValue[1][0]="Receiver";
	           parametersNameValue[1][1]=senderLocation;
	           parametersNameValue[2][0]="Message";
	           parametersNameValue[2][1]=message;
	           parametersNameValue[3][0]="UserName";
	           parametersNameValue[3][1]=loginId;
	           parametersNameValue[4][0]="Password";
	           parametersNameValue[4][1]=loginPassword;
	           Object[] parametersValueType= {String.class,String.class,String.class,String.class,String.class};
	           
	           soapResult =soap.requestSoap(operationName, parametersNameValue, parametersValueType);
	           
			   // "serverError" is the failure marker from requestSoap; any other result is handed
			   // to XMLfunctions.XMLfromString.
			   if(!soapResult.equals("serverError"))
				   XMLfunctions.XMLfromString(soapResult);
			
           return null;
       }

       /**
        * After completing background task
        * Dismiss the progress dialog
        * **/
       @Override
       protected void onPostExecute(String file_url) {
        	// Already on the UI thread, so this runs right away; customerMSISDN and paymentType
        	// are saved only when the call did not fail.
        	runOnUiThread(new Runnable() {
                public void run() {
                	if(soapResult.equals("serverError")){
                		showNotification(Messages.SERVICE_UNAVAILABLE);
                		return;
                	}
                	showNotification(toastMessage);
        			savePreference("customerMSISDN",msisdn);
        			savePreference("paymentType", paymentType);
                }
        	});
           // This runs in both cases, because the return statement above only leaves the Runnable.
           pDialog.dismiss();
       }

	}
	
}
