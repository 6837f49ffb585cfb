package com.garrobex.bsp.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

/**
 * Form for a backup SIM replacement ("BKSP") request, sent through the web service, or by SMS
 * after confirmation.
 */
public class SimReplacementBackupSub extends ParentActivity implements View.OnClickListener
{
	//widgets of the activity.
	private TextView txtTitle;
	private Button btnBack , btnHome, btnSubmit;

	EditText etMsisdn, etSimSerial, etPaymentType, etReason; 

	String msisdn, simSerial, paymentType, reason, message, customerMSISDN;
	
	String senderLocation = "9123";
	String isWebserviceActivated = "";
	
	String senderMSISDN, loginId, loginPassword, toastMessage;

	//create object of progress dialog.
	private ProgressDialog pDialog;
	Soap soap = new Soap();
	String soapResult = ""; //a variable for storing SOAP response data

	//called when the activity is fired up first.
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sim_replacement_sub);
		
		//get passed value.
		customerMSISDN = getIntent().getExtras().getString("msisdn");
		
		//receiving data from stored preferences.
		isWebserviceActivated = getPreference("isWebserviceActivated");
		senderMSISDN = getPreference("senderMSISDN");
		loginId = getPreference("loginId");
		loginPassword = getPreference("loginPassword");
		
		//defining widgets of the activity and setting header label of the activity.
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText("Backup SIM Replacement");

		//defining widgets to take input from user.
		etMsisdn = (EditText) findViewById(R.id.et_sim_repl_sub_msisdn);
		etSimSerial = (EditText) findViewById(R.id.et_sim_repl_sub_digits);
		etPaymentType = (EditText) findViewById(R.id.et_sim_repl_sub_payment_type);
		etReason = (EditText) findViewById(R.id.et_sim_repl_sub_reason);
		
		// The MSISDN field starts filled with the number passed in, and resetFields leaves it as
		// is.
		etMsisdn.setText(customerMSISDN);

		//initiating buttons.
		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnHome, R.id.btn_home);
		initiateButtons(btnSubmit, R.id.btn_submit);

		LinearLayout lyotDismisKeyboard = (LinearLayout)findViewById(R.id.layout_dismis);

		lyotDismisKeyboard.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
			    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			    // getCurrentFocus() returns null when no view holds focus: then there is no keyboard to hide.
			    if(getCurrentFocus() != null)
			    	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});
	}	

	//defining function to reset the SIM replacement input fields.
	public void resetFields()
	{
		etSimSerial.setText("");
		etPaymentType.setText("");
		etReason.setText("");
	}

	//attaching buttons with onclick listeners.
	public void initiateButtons(Button btn, int id)
	{
		btn = (Button)findViewById(id);
		btn.setOnClickListener(this);
	}

	//override onClick() to behave something when we click a button.
	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.btn_back)
		{
			Intent intent = new Intent(SimReplacementBackupSub.this, SimReplacement.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		}
		else if(v.getId() == R.id.btn_home)
		{
			Intent intent = new Intent(SimReplacementBackupSub.this, MenuActivity.class);
			startActivity(intent);
			finish();
		}
		else if(v.getId() == R.id.btn_submit)
		{
			//getting values from the object of edit text with typecasting.
			msisdn = etMsisdn.getText().toString().trim();
			// Fields are trimmed, so whitespace-only input counts as empty.
			simSerial = etSimSerial.getText().toString().trim();
			paymentType = etPaymentType.getText().toString().trim();
			reason = etReason.getText().toString().trim();

			//manage all user input events for all the editetext.
			if(msisdn.equals("") || msisdn.length() < 10)
			{
				// Fewer than 10 characters is rejected. Digits are not checked.
				Toast.makeText(SimReplacementBackupSub.this, "Please enter MSISDN", Toast.LENGTH_SHORT).show();
			}
			else if(simSerial.equals("") || simSerial.length() <= 11)
			{
				// At least 12 characters are needed, so 11 or fewer are rejected. Longer serials
				// pass unchanged.
				Toast.makeText(SimReplacementBackupSub.this, "Please enter last 12 digits of SIM serial number", Toast.LENGTH_SHORT).show();
			}
			else if(paymentType.equals(""))
			{
				Toast.makeText(SimReplacementBackupSub.this, "Please enter payment type", Toast.LENGTH_SHORT).show();
			}
			else if(reason.equals(""))
			{
				Toast.makeText(SimReplacementBackupSub.this, "Please enter reason", Toast.LENGTH_SHORT).show();
			}
			else
			{
				//check if customer MSISDN start with '0'. If so remove '0'.
				if(msisdn.charAt(0) == '0')
				{
					// One leading zero is dropped: "01912345678" becomes "1912345678".
					msisdn = msisdn.substring(1);
				}
				
				// Fields are joined with single spaces, with the reason last, so a reason
				// containing spaces still sits at the end. Example: "BKSP <password> 1912345678
				// <serial> <payment> <reason>".
				message = "BKSP " + loginPassword + " " + msisdn + " " + simSerial + " " + paymentType + " " + reason;
				
				toastMessage = "Backup Sim replacement request has been sent successfully";
				
				// From here on, back navigation passes the normalized number, even if the request
				// is later cancelled.
				customerMSISDN = msisdn;
				
				//send message to webservice.
				if(isWebserviceActivated.equals("yes"))
				{
					if(isInternetOn())
					{
						new AsyncSendMessage().execute();
					}
					else
					{
						Toast.makeText(SimReplacementBackupSub.this, "no internet connection available", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					// Only the SMS path asks for confirmation. The web service path sends at once.
					showSMSConfirmDialog("Send request for SIM Repalcement?", toastMessage, senderLocation, message);
				}
			}
		}
	}

	//overriden the confirm dialog.
	@Override
	public void showSMSConfirmDialog(String title, final String toastTitle, final String Where, final String What)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(SimReplacementBackupSub.this);
		builder.setMessage(title)
		.setPositiveButton ("ok", new DialogInterface.OnClickListener ()
		{
			public void onClick (DialogInterface dialog, int id)
			{
				// Preferences are saved only after OK. Cancel leaves them unchanged.
				sendMessage(Where, What);
				Toast.makeText(SimReplacementBackupSub.this, toastTitle, Toast.LENGTH_SHORT).show();
				savePreference("customerMSISDN", msisdn);
				savePreference("paymentType", paymentType);
			}
		})
		.setNegativeButton ("cancel", new DialogInterface.OnClickListener ()
		{
			public void onClick (DialogInterface dialog, int id)
			{
			}
		})
		.show ();
	}
	
	//override onBackPressed() method to do something while android's back button is clicked.
	@Override
	public void onBackPressed() 
	{
		Intent intent = new Intent(SimReplacementBackupSub.this, SimReplacement.class);
		intent.putExtra("msisdn", customerMSISDN);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
	
	public final boolean isInternetOn()
	{
		//get Connectivity Manager Object from system service.
		ConnectivityManager connec = (ConnectivityManager)getSystemService(SimReplacementBackupSub.this.CONNECTIVITY_SERVICE);
		
		//if connected with internet.
	    if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED || Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING ||
	        Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING || Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED ) 
	    {
	    	return true;
	    }
	    //if not connected with internet.
	    else if(Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED || Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED) 
	    {
	    	return false;
	    }
	    
		return false;
	}
	
	//a class to implements asynctask event for send messages to webservice.
	class AsyncSendMessage extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			//preparing progress dialog and displaying it.
			pDialog = new ProgressDialog(SimReplacementBackupSub.this);
			pDialog.setMessage("sending request,  please wait...");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) 
		{
			String MethodName = "ReceiveSMS";	

			// Five name/value pairs. DataTypes needs one type per pair, in the same order.
			String[][] query = new String[5][2];

			query[0] = new String[]{"SenderMSISDN", senderMSISDN};
			query[1] = new String[]{"Receiver", senderLocation};
			query[2] = new String[]{"Message", message};
			query[3] = new String[]{"UserName", loginId};
			query[4] = new String[]{"Password", loginPassword};

			Object[] DataTypes = new Object[]{String.class, String.class, String.class, String.class, String.class};

			soapResult = soap.requestSoap(MethodName, query, DataTypes);

			// "serverError" marks a failed request. Other replies are parsed, and the parse result
			// is not used.
			if(!soapResult.equals("serverError")) 
				XMLfunctions.XMLfromString(soapResult);

			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					// A failed request is told as such, and nothing is saved.
					if(soapResult.equals("serverError"))
					{
						showNotification(Messages.SERVICE_UNAVAILABLE);
						return;
					}
					showNotification(toastMessage);
					savePreference("customerMSISDN", msisdn);
					savePreference("paymentType", paymentType);
				}
			});

			pDialog.dismiss();
		}
	}
}
