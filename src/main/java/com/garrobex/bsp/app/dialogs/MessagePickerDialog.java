/*
 * Asks for one line of text and turns it into a command text for one of three modes fixed at
 * construction: a late IN or an early OUT attendance request with a reason, or a SIMI request.
 * onCreate reads the login values and the web-service switch from the hosting ParentActivity's
 * preferences. When the switch is yes, the text goes out through a SOAP call on a background
 * AsyncTask, which reports the outcome in an alert. Otherwise the text is handed to sendMessage
 * and a toast confirms at once.
 */
package com.garrobex.bsp.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.bsp.app.Messages;
import com.garrobex.bsp.app.ParentActivity;
import com.garrobex.bsp.app.R;
import com.garrobex.bsp.app.Soap;
import com.garrobex.bsp.app.XMLfunctions;

public class MessagePickerDialog extends ParentDialog {

	private EditText etMessage;
	private Button btnOk;
	private Button btnClose;
	private TextView txtTitle;
	private ProgressDialog pDialog;//progress
	String loginId;
	String loginPassword;
	String message;
	String senderMSISDN;
	String isWebserviceActivated;
	String toastMessage;
	String location;
	String attendanceStatus;
	PendingIntent pendIntent;
	String senderLocation = "9123";
	/**
	 * Mode key. latein, earlyout and simi each build a command. Any other value still shows the
	 * dialog, but OK then sends nothing and only dismisses.
	 */
	String ForWhat = "";
	Soap soap = new Soap();
	String soapResult="";
	ParentActivity parentActivity = new ParentActivity();
	private Context context;

	public MessagePickerDialog(Context mContext,String forWhat) {
		super(mContext);
		context = mContext;
		ForWhat = forWhat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.message_picker_dialog);
		setLayoutParameter();
		
		// The cast throws ClassCastException if the dialog was built from a context that is not a
		// ParentActivity.
		senderMSISDN = ((ParentActivity) context).getPreference("senderMSISDN");
		loginId = ((ParentActivity) context).getPreference("loginId");
		loginPassword = ((ParentActivity) context).getPreference("loginPassword");
		isWebserviceActivated = ((ParentActivity) context).getPreference("isWebserviceActivated");
		
		txtTitle = (TextView) findViewById(R.id.txt_title);
		etMessage = (EditText) findViewById(R.id.et_message_picker);
		
		// simi hides the title and swaps the hint and the empty-input prompt. Every other mode
		// keeps the reason prompt.
		if(ForWhat.equals("simi"))
		{
			txtTitle.setVisibility(View.GONE);
			etMessage.setHint("Last 12 digits of SIM");
			toastMessage = "Please enter last 12 digits of SIM number";
		}
		else
		{
			toastMessage = "Please enter your reason";
		}
		
		//btnOk
		btnOk = (Button) findViewById(R.id.btn_message_picker_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String MSG = etMessage.getText().toString();

				if(MSG.equals(""))
				{
					Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
				}
				else
				{
					// Example: mode latein, stored password p and text traffic give ATDN p IN
					// RN:traffic.
					if(ForWhat.equals("latein"))
					{
						message = "ATDN "+loginPassword+" IN " + "RN:"+MSG;
						toastMessage = "IN request has been sent successfully";
						// Only the exact string yes selects the web-service path. Any other stored
						// value sends directly.
						if(isWebserviceActivated.equals("yes"))
							new AsyncSendMessage().execute();
						else
						{
							parentActivity.sendMessage(senderLocation, message);
							Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
						}
					}
					else if(ForWhat.equals("earlyout"))
					{
						message = "ATDN "+loginPassword+" OUT " + "RN:"+MSG;
						toastMessage = "Early out request has been sent successfully";
						if(isWebserviceActivated.equals("yes"))
							new AsyncSendMessage().execute();
						else
						{
							parentActivity.sendMessage(senderLocation, message);
							Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
						}
					}
					else if(ForWhat.equals("simi"))
					{
						message = "SIMI "+loginPassword+" "+MSG;
						toastMessage = "SIMI request has been sent successfully";
						if(isWebserviceActivated.equals("yes"))
							new AsyncSendMessage().execute();
						else
						{
							parentActivity.sendMessage(senderLocation, message);
							Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
						}
					}
					// Dismissed right after the send starts. The progress dialog and the result
					// alert are built on the stored context rather than on this dialog, so they
					// still appear.
					dismiss();
				}
				
			}
		});
		
		//btnClose
		btnClose = (Button) findViewById(R.id.btn_message_picker_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismiss();
				
			}
		});
	}

	@Override
	public void setLayoutParameter() {
		ViewGroup.LayoutParams params = getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
	}

	@Override
	public void setFullScreen() {
			getWindow().setFlags(  
		              WindowManager.LayoutParams.FLAG_FULLSCREEN,                                                                                                                   
		              WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		    //this code avoid to display title "Dialog" 
		    requestWindowFeature(Window.FEATURE_NO_TITLE);  
		}
	
	/**
	 * Shows msg in a non-cancellable alert built on the stored context. Only its ok button closes
	 * it.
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
	
	// Sends the message through the SOAP web service
	class AsyncSendMessage extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A non-cancellable progress dialog blocks input until onPostExecute dismisses it.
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

			// Each pair is a parameter name and its value, and the types array must list one class
			// per pair in the same order. The stored password travels both inside Message and as
			// Password.
			String[][] parameters = { { "SenderMSISDN", senderMSISDN },
					  { "Receiver", senderLocation},
					  { "Message", message},
					  { "UserName", loginId},
					  { "Password", loginPassword},
					  };
			Object[] types = { String.class, String.class , String.class, String.class, String.class};
			
			// soapResult is written on the background thread into the outer dialog's field and
			// read later in onPostExecute. The literal serverError marks a failed call.
			soapResult = soap.requestSoap(METHOD_NAME, parameters, types);
			if(!soapResult.equals("serverError"))
			{
				// The parsed XML is not kept. Only whether soapResult equals serverError decides
				// what the user sees.
				XMLfunctions.XMLfromString(soapResult);
			}

			// Returns null, so the result parameter of onPostExecute goes unused and state travels
			// through the outer fields instead.
			return null;
		}
 
		@Override
		protected void onPostExecute(String result)
		{
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {	
					// The alert shows Messages.SERVICE_UNAVAILABLE on failure. Otherwise it shows
					// the mode's success text, which was set before the task started.
					showNotification(MessagePickerDialog.this.soapResult.equals("serverError") ? Messages.SERVICE_UNAVAILABLE : toastMessage);
				}
			});
			
			pDialog.dismiss();
		}
	}
	
}
