/*
 * Reads a phone number and acts on it according to a mode string fixed at construction. In service
 * mode it opens the Services screen for that number; every other mode builds a command text around
 * the number and sends it. onCreate reads the login values and the web-service switch from the
 * hosting ParentActivity's preferences. Four modes (qcal, note, seri and recordCheck) honour the
 * switch: when it is yes they send through a SOAP call on an AsyncTask that reports in an alert,
 * and otherwise they send directly with a toast. The remaining sending modes always go straight to
 * sendMessage with no confirmation. Close in service mode returns to MenuActivity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garrobex.bsp.app.MenuActivity;
import com.garrobex.bsp.app.Messages;
import com.garrobex.bsp.app.ParentActivity;
import com.garrobex.bsp.app.R;
import com.garrobex.bsp.app.Services;
import com.garrobex.bsp.app.Soap;
import com.garrobex.bsp.app.XMLfunctions;

public class NumberPickerDialog extends Dialog {

	private EditText etMSISDN;
	private Button btnOk;
	private Button btnClose;
	private ProgressDialog pDialog;//progress
	String loginId;
	String loginPassword;
	String message;
	String senderMSISDN;
	String isWebserviceActivated;
	String toastMessage;
	String attendanceStatus;
	/**
	 * First argument for the qcal, note, mt, seri and recordCheck sends, and the Receiver value of
	 * the SOAP call. loan, pinpuk, boi and customerqueryfnf pass the literal 9125 instead.
	 */
	String senderLocation = "9123";
	String forWhat = "";
	Soap soap = new Soap();
	String soapResult="";
	private Context context;
	ParentActivity parentActivity;

	/**
	 * forWhat selects the action on OK. A value that matches no branch dismisses without sending
	 * anything.
	 */
	public NumberPickerDialog(Context mContext, String forWhat) {
		super(mContext);
		context = mContext;
		this.forWhat = forWhat;
		parentActivity = new ParentActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.number_picker_dialog);
		setLayoutParameter();
		
		loginId = ((ParentActivity) context).getPreference("loginId");
		loginPassword = ((ParentActivity) context).getPreference("loginPassword");
		isWebserviceActivated = ((ParentActivity) context).getPreference("isWebserviceActivated");
		senderMSISDN = ((ParentActivity) context).getPreference("senderMSISDN");
		
		etMSISDN = (EditText) findViewById(R.id.et_number_picker);
		
		btnOk = (Button) findViewById(R.id.btn_number_picker_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String MSISDN = etMSISDN.getText().toString();
				// Empty input is rejected before charAt(0), which would otherwise throw
				// StringIndexOutOfBoundsException.
				if(MSISDN.equals(""))
				{
					Toast.makeText(context, "Please enter MSISDN number", Toast.LENGTH_SHORT).show();
				}
				else
				{
					//remove 0 from msisdn if any
					if(MSISDN.charAt(0)=='0')
					{
						// Only one leading zero is removed: 00123 becomes 0123.
						MSISDN = MSISDN.substring(1);
					}
					
					// A single remaining character is refused. Input 05 becomes 5, with length 1,
					// and gets the correct-number toast. Input 0 becomes empty and fails the same
					// check.
					if(MSISDN.length()>1)
					{
						if(forWhat.equals("service"))
						{
							// The number travels as the msisdn extra. The calling activity is
							// finished, and the cast throws if the context is not an Activity.
							Intent intent = new Intent(context, Services.class);
							intent.putExtra("msisdn", MSISDN);
							context.startActivity(intent);
							((Activity) context).finish();
						}
						else if(forWhat.equals("qcal"))
						{
							// Example: stored password p and number 123456 give QCAL p 123456.
							message = "QCAL "+loginPassword+" "+MSISDN;
							toastMessage = "QCAL request has been sent successfully";
							if(isWebserviceActivated.equals("yes"))
								new AsyncSendMessage().execute();
							else
							{
								parentActivity.sendMessage(senderLocation, message);
								Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
							}
						}
						else if(forWhat.equals("note"))
						{
							// NOTE, ADV, PUK, BOI and FNF carry only the number, without the
							// stored password.
							message = "NOTE "+MSISDN;
							toastMessage = "NOTE request has been sent successfully";
							if(isWebserviceActivated.equals("yes"))
								new AsyncSendMessage().execute();
							else
							{
								parentActivity.sendMessage(senderLocation, message);
								Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
							}
						}
						else if(forWhat.equals("loan"))
						{
							// Sent straight away regardless of the web-service switch, and no
							// confirmation toast follows.
							message = "ADV "+MSISDN;
							parentActivity.sendMessage("9125", message);
						}
						else if(forWhat.equals("pinpuk"))
						{
							message = "PUK "+MSISDN;
							parentActivity.sendMessage("9125", message);
						}
						else if(forWhat.equals("mt"))
						{
							// mt always sends directly, even when the web-service switch is yes,
							// and shows no toast.
							message = "VASI "+loginPassword+" "+MSISDN;
							parentActivity.sendMessage(senderLocation, message);
						}
						else if(forWhat.equals("seri"))
						{
							message = "SERI "+loginPassword+" "+MSISDN;
							toastMessage = "SERI request has been sent successfully";
							if(isWebserviceActivated.equals("yes"))
								new AsyncSendMessage().execute();
							else
							{
								parentActivity.sendMessage(senderLocation, message);
								Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
							}
						}
						else if(forWhat.equals("boi"))
						{
							message = "BOI "+MSISDN;
							parentActivity.sendMessage("9125", message);
						}
						else if(forWhat.equals("customerqueryfnf"))
						{
							message = "FNF "+MSISDN;
							parentActivity.sendMessage("9125", message);
						}
						else if(forWhat.equals("recordCheck"))
						{
							message = "QDAT "+loginPassword+" "+MSISDN;
							toastMessage = "Record check request has been sent successfully";
							if(isWebserviceActivated.equals("yes"))
								new AsyncSendMessage().execute();
							else
							{
								parentActivity.sendMessage(senderLocation, message);
								Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
							}
						}
						// Reached for every mode once the number passes the length check,
						// including service mode after its activity has been finished.
						dismiss();
					}
					else
					{
						Toast.makeText(context, "Pleasse enter correct number", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		btnClose = (Button) findViewById(R.id.btn_number_picker_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// In service mode, closing starts MenuActivity and finishes the current activity.
				// The dialog is dismissed in every mode.
				if(forWhat.equals("service"))
				{
					Intent menuActivity = new Intent(context, MenuActivity.class);
					context.startActivity(menuActivity);
					((Activity) context).finish();
				}
				dismiss();
				
			}
		});
	}

	/**
	 * Shows msg in a non-cancellable alert that only ok closes. The task uses it to report the
	 * outcome.
	 */
	public void showNotification(String msg)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg).setPositiveButton("ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.create();
		builder.setCancelable(false);
		builder.show();
	}

	public void setLayoutParameter() {
		// Widens the window to its parent's width. The attributes are written back because the
		// window only applies them through setAttributes.
		ViewGroup.LayoutParams params = getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
	}
	
	// Sends the message through the SOAP web service
	class AsyncSendMessage extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the stored context, so it stays visible after the OK handler dismisses
			// this dialog.
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("sending data,  please wait...");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
 
		@Override
		protected String doInBackground(String... param)
		{
			String METHOD_NAME = "ReceiveSMS";

			// Receiver is always senderLocation, which matches the direct path of the four modes
			// that can start this task. The types array must stay the same length and order as
			// these pairs.
			String[][] parameters = { { "SenderMSISDN", senderMSISDN },
					  { "Receiver", senderLocation},
					  { "Message", message},
					  { "UserName", loginId},
					  { "Password", loginPassword},
					  };
			Object[] types = { String.class, String.class , String.class, String.class, String.class};
			
			// The result goes into the outer field so that onPostExecute can test it. The literal
			// serverError marks a failed call, and the parsed XML is discarded.
			soapResult = soap.requestSoap(METHOD_NAME, parameters, types);
			if(!soapResult.equals("serverError"))
			{
				XMLfunctions.XMLfromString(soapResult);
			}

			return null;
		}
 
		@Override
		protected void onPostExecute(String result)
		{
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {	
					// Shows Messages.SERVICE_UNAVAILABLE on failure. Otherwise it shows the
					// toastMessage that the chosen mode set before the task started.
					showNotification(NumberPickerDialog.this.soapResult.equals("serverError") ? Messages.SERVICE_UNAVAILABLE : toastMessage);
				}
			});
			
			pDialog.dismiss();
		}
	}
}
