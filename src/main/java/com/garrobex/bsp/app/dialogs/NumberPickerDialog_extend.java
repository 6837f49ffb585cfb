/*
 * Shows a phone number in a one-line dialog and, when Ok is pressed, turns it into a request
 * chosen by the forWhat key given at construction. The "service" key opens the Services screen.
 * The other keys build a command text in message and send it in one of two ways: through
 * parentActivity.sendMessage, or, for keys that honour the isWebserviceActivated preference,
 * through AsyncSendMessage, which posts it as a SOAP ReceiveSMS call and then reports the outcome
 * in an alert. The hosting context must be a ParentActivity, because onCreate reads the login and
 * sender preferences from it.
 */
package com.garrobex.bsp.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.bsp.app.MenuActivity;
import com.garrobex.bsp.app.Messages;
import com.garrobex.bsp.app.ParentActivity;
import com.garrobex.bsp.app.R;
import com.garrobex.bsp.app.Services;
import com.garrobex.bsp.app.Soap;
import com.garrobex.bsp.app.XMLfunctions;

public class NumberPickerDialog_extend extends Dialog{

	
	private Context context;
	
	private TextView etMSISDN;
	private Button btnOk;
	
	private Button btnClose;

	String forWhat="";
	String customerNaumber="";
	
	String senderMSISDN;
	/**
	 * Receiver for the webservice call and for the fallback sendMessage in the qcal, mt, seri and
	 * recordCheck cases; the other cases send to 9125 instead.
	 */
	String senderLocation="9123";
	String loginId;
	String loginPassword;
	/**
	 * message and toastMessage are filled by the Ok handler just before AsyncSendMessage starts,
	 * and the task reads them later, so they must be set first.
	 */
	String message;
	ParentActivity parentActivity;
	String isWebserviceActivated;
	String toastMessage;
	
	private ProgressDialog pDialog;
	Soap soap = new Soap();
	/**
	 * Written on the background thread and read in onPostExecute; the string "serverError" marks a
	 * failed call.
	 */
	String soapResult="";
	
	String attendanceStatus;
	
	public NumberPickerDialog_extend(Context context,String forWhat,String customerNaumber) {
		super(context);
		this.context=context;
		this.forWhat=forWhat;
		this.customerNaumber=customerNaumber;
		
		parentActivity=new ParentActivity();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title must be removed before setContentView, as Android rejects window features
		// requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.number_displayer_dialog);
		this.setLayoutParameter();
		
		
		// These casts require the dialog to be created from a ParentActivity; any other context
		// throws ClassCastException here.
		loginId=((ParentActivity)context).getPreference("loginId");
		loginPassword=((ParentActivity)context).getPreference("loginPassword");
		isWebserviceActivated=((ParentActivity)context).getPreference("isWebserviceActivated");
		
		senderMSISDN=((ParentActivity)context).getPreference("senderMSISDN");
		
		etMSISDN=(TextView)findViewById(R.id.et_number_picker);
		btnOk=(Button)findViewById(R.id.btn_number_picker_ok);
		
		
		etMSISDN.setText(customerNaumber);
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// The check uses the customerNaumber field passed to the constructor, not the text
				// view's current content.
				if(customerNaumber.equals("")){
					Toast.makeText(context, "Please enter MSISDN number", Toast.LENGTH_SHORT).show();
				}
				else{
					// drop the leading zero of the number
					if(customerNaumber.charAt(0)=='0'){
						customerNaumber=customerNaumber.substring(1);
					}
					// After the zero is dropped, at least two characters must remain: "0171"
					// becomes "171" and passes, while "05" becomes "5" and gets the error toast
					// with the dialog left open.
					if(customerNaumber.length()>1){
						// Each key yields one command; a key that matches no branch sends nothing
						// but still reaches dismiss.
						if(forWhat.equals("service")){						
							Intent i=new Intent(context,Services.class);
							i.putExtra("msisdn", customerNaumber);
							// The hosting activity is finished after Services is started, so the
							// dialog's owner is replaced.
							context.startActivity(i);
							((Activity)context).finish();
						}
						else if(forWhat.equals("qcal")){						
							// For example, with password p1 and number 171 the command is "QCAL p1
							// 171".
							message="QCAL"+" "+loginPassword+" "+customerNaumber;
							toastMessage="QCAL request has been sent successfully";						
							
							// Only the value "yes" picks the SOAP route; any other stored value
							// falls back to sendMessage toward senderLocation.
							if(isWebserviceActivated.equals("yes")){
								
								new AsyncSendMessage().execute();
								
							}else{
								parentActivity.sendMessage(senderLocation,message);
							}
						}
						
						else if(forWhat.equals("note")){						
							// NOTE, ADV, PUK, BOI and FNF commands carry no password and always go
							// through sendMessage to 9125, whatever the webservice preference.
							message="NOTE"+" "+customerNaumber;
							toastMessage="NOTE request has been sent successfully";						
							parentActivity.sendMessage("9125",message);
						}
						
						else if(forWhat.equals("loan")){						
							message="ADV"+" "+customerNaumber;
							parentActivity.sendMessage("9125",message);
						}
						
						else if(forWhat.equals("pinpuk")){						
							message="PUK"+" "+customerNaumber;
							parentActivity.sendMessage("9125",message);
						}
						
						else if(forWhat.equals("mt")){						
							message="VASI"+" "+loginPassword+" "+customerNaumber;
							toastMessage="VASI request has been sent successfully";
							
							if(isWebserviceActivated.equals("yes")){
								
								new AsyncSendMessage().execute();
							}else{
								parentActivity.sendMessage(senderLocation,message);
							}
						}
						else if(forWhat.equals("seri")){						
							message="SERI"+" "+loginPassword+" "+customerNaumber;
							toastMessage="SERI request has been sent successfully";
							
							if(isWebserviceActivated.equals("yes")){
								
								new AsyncSendMessage().execute();
							}else{
								parentActivity.sendMessage(senderLocation,message);
							}
						}
						
						else if(forWhat.equals("boi")){						
							message="BOI"+" "+customerNaumber;
							parentActivity.sendMessage("9125",message);
						}
						
						else if(forWhat.equals("customerqueryfnf")){						
							message="FNF"+" "+customerNaumber;
							parentActivity.sendMessage("9125",message);
						}
						
						else if(forWhat.equals("recordCheck")){						
							message="QDAT"+" "+loginPassword+" "+customerNaumber;
							toastMessage="Record check request has been sent successfully";
							
							if(isWebserviceActivated.equals("yes")){
								
								new AsyncSendMessage().execute();
							}else{
								parentActivity.sendMessage(senderLocation,message);
							}
						}
						
						// The dialog closes right after execute, so the task's alert appears on
						// the activity's context after this dialog is gone.
						dismiss();
					}
					else{
						Toast.makeText(context, "Pleasse enter correct number", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		btnClose=(Button)findViewById(R.id.btn_number_picker_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling the service flow returns to MenuActivity and finishes the current
				// activity instead of only closing the dialog.
				if(forWhat.equals("service")){
					Intent i=new Intent(context,MenuActivity.class);
					context.startActivity(i);
					((Activity)context).finish();
				}

				dismiss();
			}
		});
	}
	public void showNotification(String msg){
		// Built on the activity context rather than on this dialog, so it can be shown after the
		// dialog is dismissed; setCancelable(false) leaves the ok button as the only way to close
		// it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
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
	public void setLayoutParameter() {

		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		// Widens the window to the full screen width; the height keeps its existing value.
		params.width = ViewGroup.LayoutParams.FILL_PARENT;

		this.getWindow().setAttributes(params);
	}
	
	/**
	 * Runs one SOAP send per execute: a blocking progress dialog is shown, the request runs off
	 * the UI thread, then an alert reports success or failure.
	 */
	class AsyncSendMessage extends AsyncTask<String, String, String> {
		 @Override
		 protected void onPreExecute() {
			 super.onPreExecute();

			 
			 pDialog = new ProgressDialog(context);
			 pDialog.setMessage("sending data,  please wait...");
			 pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			 pDialog.setIndeterminate(false);
			 pDialog.setCancelable(false);
			 pDialog.show();

		 }
		
		@Override
		protected String doInBackground(String... args) {
			 String operationName="ReceiveSMS";
			 // Five name/value rows; their order matches the types array, which has one String
			 // class per row.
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
			 soapResult=soap.requestSoap(operationName, parameters, types);
				
			 // The alert depends only on soapResult differing from "serverError"; the parsed reply
			 // does not change it.
			 if(!soapResult.equals("serverError")){
				    XMLfunctions.XMLfromString(soapResult);
				    
				}
			return null;
		}
        @Override
		protected void onPostExecute(String result) {		    
	    	 ((Activity)context).runOnUiThread(new Runnable() {
                 public void run() {
               	  
               	 // Shows Messages.SERVICE_UNAVAILABLE for "serverError" and otherwise the
               	 // toastMessage of the current request.
               	 showNotification(soapResult.equals("serverError") ? Messages.SERVICE_UNAVAILABLE : toastMessage);
               	  
                 }
             });
            
	    	// The progress dialog is closed here whether or not the call succeeded.
	    	pDialog.dismiss();	    	
	    		
		}
	 }
	
	

}
