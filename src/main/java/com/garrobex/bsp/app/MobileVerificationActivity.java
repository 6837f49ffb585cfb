/*
 * A screen that takes a customer mobile number and a form choice (SIU or UTF), checks the number
 * locally, and then opens SIUAndUTFActivity. For UTF the decision is made at once from the
 * SharedPreferences cache. For SIU a background SOAP call asks the server for the number's status
 * first. Both paths write "Mobile_current" and "Type" to the "MyPrefs" preferences before the form
 * screen starts. Where a cached entry for the same number already has a name, the user is asked
 * whether to reuse it or start blank; a new number has every cached customer field reset.
 */
package com.garrobex.bsp.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MobileVerificationActivity extends Activity {
	EditText mobile_no;
	private Button GetPassword;
	String ResultString = "";
	String successCheck = "";
	String Message = "";
	String ValidationCode = "";
	String ValidationCheck = "";
	String ValidationMessage = "";
	TextView txt_validation, pageName;
	Dialog dialogToken;
	String GotPasswordStatus = "";
	String GotPasswordMessage = "";
	String myVerificationCode = "";
	String xml = "";
	String mobileno = "";

	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private Button btnHome, btnBack, btnFeed, btnList, bthome, btlist;
	EditText etCode;
	private ProgressDialog pDialog1;
	/**
	 * A single SOAP client is kept for the activity's life and is used by
	 * GenerateTemporaryCodeAsynTask in its background step.
	 */
	Soap12 soap = new Soap12();
	
	String mobile_number = "";
	/**
	 * The click handler sets formType and documentType just before starting the task, and the task
	 * reads both, so they must be assigned before execute() is called.
	 */
	String formType = "";
	String documentType = "";
	String soapResult = "";
	String showServerProblemDialog = "no";
	public static final String MyPREFERENCES = "MyPrefs" ;
	SharedPreferences sharedpre;
	
	/**
	 * These keys match the string literals the reset code writes, such as "identity_type" and
	 * "picture_url", so both spellings must change together.
	 */
	public static final String IdentityType = "identity_type";
	public static final String IdentityNumber = "identity_no";
	public static final String ProfilePictureUrl = "picture_url";
	public static final String NIDPictureUrl = "nidpicture_url";
	public static final String NIDPicture2Url = "nidpicture2_url";
	public static final String SIUPictureUrl = "siupicture_url";

	TextView Resend;

	/**
	 * Builds the screen, opens the shared preferences, and wires the single button that drives the
	 * rest of the activity; dialogToken is prepared here but never shown in this code.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_verification);

		sharedpre = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

		dialogToken = new Dialog(this);
		dialogToken.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mobile_no = (EditText) findViewById(R.id.et_forgot_password_mobileno);

		txt_validation = (TextView) findViewById(R.id.txt_validation);
		GetPassword = (Button) findViewById(R.id.btn_getpassword);
		GetPassword.setOnClickListener(new View.OnClickListener() {

			

			public void onClick(View v) {
				
				// An empty field only sets the message here; CheckMobileValidation then fails on
				// the same empty text, so nothing further runs.
				if (mobile_no.getText().toString().equals("")) {

					txt_validation.setText("Mobile Number");

				}else if (mobile_no.getText().toString().charAt(0) == '0') {
					mobile_number = mobile_no.getText().toString().substring(1, mobile_no.getText().toString().length());
	            }else
				mobile_number = mobile_no.getText().toString();
				Log.e("Mobile NUmber", mobile_number);

				RadioButton radio_sui = (RadioButton) findViewById(R.id.radio_sms);
				RadioButton radio_utf = (RadioButton) findViewById(R.id.rdio_mail);

				// Connectivity is checked before the number rules, so with no network only the
				// toast appears and the validation message is left unchanged.
				if (isInternetOn()) {
					
				if (CheckMobileValidation()) {
					
					// SIU waits for the server's status reply in the async task; UTF decides at
					// once from the cache and makes no network call.
					if (radio_sui.isChecked()) {
						formType = "SIU";
						documentType = "Information Update";
						new GenerateTemporaryCodeAsynTask().execute();

					} else {
						formType = "UTF";
						documentType = "Under Taking Form";
						// The cache holds one customer under "Mobile", and "none" is the default
						// when it is absent; only an exact string match with the stripped number
						// counts as the same customer.
						if (sharedpre.getString("Mobile", "none").equals(mobile_number)) {
							// A matching number with an empty "Name" means nothing worth reloading
							// was saved, so the form opens directly without the reuse prompt.
							if (sharedpre.getString("Name", "").equals("")) {
								SharedPreferences.Editor editor = sharedpre.edit();
								editor.putString("Mobile_current", sharedpre.getString("Mobile", "none"));
								editor.putString("Type", formType);
								editor.commit();
								
								Intent ind = new Intent(MobileVerificationActivity.this,SIUAndUTFActivity.class);
								startActivity(ind);
						        finish();
							}else{
								SharedPreferences.Editor editor = sharedpre.edit();
								editor.putString("Mobile_current", sharedpre.getString("Mobile", "none"));
								editor.putString("Type", formType);
								editor.commit();
								ShowStatusInformtionDialog();
							}
						}else{
							// For a different number, every cached customer field is reset: text
							// fields become "" and the id fields become "0", so the form never
							// shows the previous customer's data.
							int identityTypePosition = 0;
							SharedPreferences.Editor editor = sharedpre.edit();
							editor.putString("Mobile_current", mobile_number);
							editor.putString("Type", formType);
							editor.putString("Name", "");
							editor.putString("birth_year", "");
							editor.putString("Birth_year_id", "0");					
							editor.putString("Birth_month_ID","0");
							editor.putString("birth_month", "");
							editor.putString("Birth_day_id", "0");
							editor.putString("identity_type", String.valueOf(identityTypePosition));
							editor.putString("identity_no", "");
							editor.putString("picture_url", "");
							editor.putString("nidpicture_url","");
							editor.putString("nidpicture2_url","");
							editor.putString("siupicture_url", "");
							editor.commit();
														
							Intent ind = new Intent(MobileVerificationActivity.this,SIUAndUTFActivity.class);
							startActivity(ind);
					        finish();
						}
						
						
					}

				}

			} else {
				Toast.makeText(MobileVerificationActivity.this, "No internet available!", Toast.LENGTH_LONG).show();
			}

			}
		});

	}
	
	/**
	 * Both buttons open SIUAndUTFActivity and finish this screen. "BLANK FORM" first clears the
	 * cached customer fields but leaves "Mobile_current" and "Type", which the caller has already
	 * written. "LOAD CACHE" keeps everything as saved.
	 */
	public void ShowStatusInformtionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("THIS CUSTOMER INFORMATION IS ALREADY PARTIALLY SAVED IN APPLICATION CACHE.\n DO YOU WANT TO LOAD FROM CACHE?");
		builder.setCancelable(true);
		builder.setPositiveButton("BLANK FORM",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				int identityTypePosition = 0;
				SharedPreferences.Editor editor = sharedpre.edit();
				editor.putString("Name", "");
				editor.putString("birth_year", "");
				editor.putString("Birth_year_id", "0");					
				editor.putString("Birth_month_ID","0");
				editor.putString("birth_month", "");
				editor.putString("Birth_day_id", "0");
				editor.putString("identity_type", String.valueOf(identityTypePosition));
				editor.putString("identity_no", "");
				editor.putString("picture_url", "");
				editor.putString("nidpicture_url","");
				editor.putString("nidpicture2_url","");
				editor.putString("siupicture_url", "");
				editor.commit();
				
				Intent ind = new Intent(MobileVerificationActivity.this,SIUAndUTFActivity.class);
				startActivity(ind);
		        finish();								
			}
		});
		builder.setNegativeButton("LOAD CACHE",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				
				Intent ind = new Intent(MobileVerificationActivity.this,SIUAndUTFActivity.class);
				startActivity(ind);
		        finish();				
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Shows the server's Data text with a single Ok button that only closes the dialog, so the
	 * user stays on this screen.
	 */
	public void ShowSaveStatusInformtionDialog(String data) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setMessage(data).setCancelable(false)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();

	}
	
	/**
	 * Runs the SIU status lookup. It shows a blocking progress dialog, calls the SOAP service off
	 * the UI thread, and then turns the reply into navigation or a message.
	 */
	private class GenerateTemporaryCodeAsynTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			// This function will show the progress dialog and show it on the
			// screen
			
			pDialog1 = new ProgressDialog(MobileVerificationActivity.this);
			pDialog1.setMessage("Verification Customer's Number, Please wait...");
			pDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog1.setIndeterminate(false);
			pDialog1.setCancelable(false);
			pDialog1.show();

		}

		@Override
		protected Void doInBackground(String... params) {

			// When SIU is checked, documentType is set to the same value the click handler already
			// assigned.
			RadioButton radio_sui = (RadioButton) findViewById(R.id.radio_sms);
			RadioButton radio_utf = (RadioButton) findViewById(R.id.rdio_mail);

			if (radio_sui.isChecked()) {
				documentType = "Information Update";

			}
			Log.e("FFFFFFFFFFFFFFff","FFFFFFFFFFFFFFff"+formType);
			String soapServeName = "GetSapInformationStatus1";

			// Each row holds a parameter name and its value; parameterTypes gives the type for
			// each row in the same order, so the two must keep the same length.
			String[][] parameterList = new String[4][2];
			parameterList[0][0] = "userName";
			parameterList[0][1] = URLs.USERNAME12;
			parameterList[1][0] = "password";
			parameterList[1][1] = URLs.PASSWORD12;
			parameterList[2][0] = "MSISDN";
			parameterList[2][1] = mobile_number;
			parameterList[3][0] = "documentType";
			parameterList[3][1] = documentType;

			Object[] parameterTypes = { String.class, String.class, String.class, String.class };

			// The reply is stored in the shared ResultString field for onPostExecute; the value
			// "serverError" is treated there as an unreachable service.
			ResultString = soap.requestSoap(soapServeName, parameterList, parameterTypes);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This function will dismiss the dialog which was previously shown
			pDialog1.dismiss();

			runOnUiThread(new Runnable() {

				public void run() {

					showServerProblemDialog = "no";
					Log.e("FFFFFFFFFFFFFFff", "FFFFFFFFFFFFFFff" + ResultString);
					if (ResultString.equals("serverError")) {
						Toast.makeText(
								MobileVerificationActivity.this,
								"Sorry, the service you requested is currently unavailable, Please come back later",
								Toast.LENGTH_LONG).show();

					} else {

						try {
							Log.e("result:", ResultString);

							// Only the first BEMessageData element is read. If it is missing or
							// lacks a field, the exception is caught below and no dialog or
							// navigation follows.
							Document doc = XMLfunctions.XMLfromString(ResultString);
							NodeList messages = doc.getElementsByTagName("BEMessageData");
							Element e = (Element) messages.item(0);

							String SaveStatus = "";
							String data = "";

							String isSuccess = XMLfunctions.getValue(e, "IsSuccess").trim();
							Log.e("FFFFFFFFFFFFFFff", "FFFFFFFFFFFFFFff" + isSuccess);
							if (isSuccess.equalsIgnoreCase("true")) {
								Log.e("-------------------","----------------" + isSuccess);
								SaveStatus = XMLfunctions.getValue(e, "Message").trim();
						    	data = XMLfunctions.getValue(e, "Data").trim();
						    	// An empty Message or "R" lets the form open, using the same cache
						    	// rules as the UTF path in the click handler.
						    	if(SaveStatus.length() <= 0 || SaveStatus.equalsIgnoreCase("R")){
						    		Log.e("########################","----------------"+isSuccess);
						    		
						    		if (sharedpre.getString("Mobile", "none").equals(mobile_number)) {
										if (sharedpre.getString("Name", "").equals("")) {
											SharedPreferences.Editor editor = sharedpre.edit();
											editor.putString("Mobile_current", sharedpre.getString("Mobile", "none"));
											editor.putString("Type", formType);
											editor.commit();
											
											Intent ind = new Intent(MobileVerificationActivity.this,SIUAndUTFActivity.class);
											startActivity(ind);
									        finish();
										}else{
											SharedPreferences.Editor editor = sharedpre.edit();
											editor.putString("Mobile_current", sharedpre.getString("Mobile", "none"));
											editor.putString("Type", formType);
											editor.commit();
											ShowStatusInformtionDialog();
										}
									}else{
										int identityTypePosition = 0;
										SharedPreferences.Editor editor = sharedpre.edit();
										editor.putString("Mobile_current", mobile_number);
										editor.putString("Type", formType);
										editor.putString("Name", "");
										editor.putString("birth_year", "");
										editor.putString("Birth_year_id", "0");					
										editor.putString("Birth_month_ID","0");
										editor.putString("birth_month", "");
										editor.putString("Birth_day_id", "0");
										editor.putString("identity_type", String.valueOf(identityTypePosition));
										editor.putString("identity_no", "");
										editor.putString("picture_url", "");
										editor.putString("nidpicture_url","");
										editor.putString("nidpicture2_url","");
										editor.putString("siupicture_url", "");
										editor.commit();
																	
										Intent ind = new Intent(MobileVerificationActivity.this,SIUAndUTFActivity.class);
										startActivity(ind);
								        finish();
									}	
						    		
						    	}
						    	
						    	// "A" and "P" both show the server's Data text and keep the user
						    	// here; any other non-empty status besides "R" does nothing
						    	// visible.
						    	if (SaveStatus.equalsIgnoreCase("A")) {
						    		ShowSaveStatusInformtionDialog(data);
								}
						    	
						    	if (SaveStatus.equalsIgnoreCase("P")) {
						    		ShowSaveStatusInformtionDialog(data);
								}
						    	
							} else {
								// Even when IsSuccess is not "true", the number and form type are
								// written as current before the toast.
								SharedPreferences.Editor editor = sharedpre.edit();
								editor.putString("Mobile_current", mobile_number);
								editor.putString("Type", formType);
								editor.commit();
								// The server could not give the number's status: as when it cannot
								// be reached, the form does not open.
								Toast.makeText(
										MobileVerificationActivity.this,
										"Sorry, the service you requested is currently unavailable, Please come back later",
										Toast.LENGTH_LONG).show();
							}

						} catch (Exception e) {

						}

					}

				}

			});

		}

	}

	/**
	 * After Ok, this activity is started again and the current instance finishes, which gives a
	 * fresh, empty screen.
	 */
	private void ShowAlertForWrongCode(String validationMessage) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setMessage(validationMessage).setCancelable(false)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
						Intent in = new Intent(MobileVerificationActivity.this, MobileVerificationActivity.class);
						startActivity(in);
						finish();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();

	}

	/**
	 * Every check runs even after one has failed, so the last failing rule decides the text shown.
	 * For example, with no radio button chosen and the input "12345", the text ends as "Wrong
	 * Number" and false is returned.
	 */
	private boolean CheckMobileValidation() {
		boolean returnvalue = true;
		RadioButton radio_sui = (RadioButton) findViewById(R.id.radio_sms);

		RadioButton radio_utf = (RadioButton) findViewById(R.id.rdio_mail);
		if (!radio_sui.isChecked() && !radio_utf.isChecked()) {
			txt_validation.setVisibility(View.VISIBLE);
			txt_validation.setText("Select By SIU or By UTF");
			returnvalue = false;

		}

		// Only lengths 10 and 11 are accepted. Length 10 must start with "19" and length 11 with
		// "019", so "01912345678" passes and "0181234567" fails.
		if (mobile_no.getText().length() <= 0) {
			txt_validation.setVisibility(View.VISIBLE);
			txt_validation.setText("Mobile Number");

			returnvalue = false;

		} else if (mobile_no.getText().length() == 10) {

			if (!(mobile_no.getText().toString().substring(0, 2)
					.equalsIgnoreCase("19"))) {
				txt_validation.setVisibility(View.VISIBLE);
				txt_validation.setText("Garrobex Number");

				returnvalue = false;

			}
		} else if (mobile_no.getText().length() == 11) {

			if (!(mobile_no.getText().toString().substring(0, 3)
					.equalsIgnoreCase("019"))) {
				txt_validation.setVisibility(View.VISIBLE);
				txt_validation.setText("Garrobex Number");

				returnvalue = false;

			}
		} else {
			txt_validation.setVisibility(View.VISIBLE);
			txt_validation.setText("Wrong Number");

			returnvalue = false;

		}

		return returnvalue;

	}

	/**
	 * A connection that is still CONNECTING counts as available.
	 */
	public final boolean isInternetOn() {
		// Mobile and Wi-Fi states are both read through Utility.networkState; if either one is
		// connected or connecting, the method returns true.
		boolean isOn = false;

		// get Connectivity Manager object to check connection
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check for network connections
		if (((Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED)
				|| (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING)
				|| (Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING)
				|| (Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED))) {

			isOn = true;

		} else if ((Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED)
				|| (Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED)) {

		}
		return isOn;
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to MenuActivity and finishes this screen rather than returning to whatever was
		// below it in the stack; other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent idd = new Intent(this, MenuActivity.class);
			startActivity(idd);
			finish();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// BroadcastReceiver
	BroadcastReceiver broadcast = new BroadcastReceiver() {

		private Context context;
		String messageSender = "";
		String messageBody = "";
		SmsManager sms = SmsManager.getDefault();
		SmsMessage[] msgs = null;

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(SMS_RECEIVED)) {
				this.context = context;
				Bundle bundle = intent.getExtras();
				if (bundle != null) {

					// A long SMS arrives as several PDUs. Their bodies are joined in order with a
					// newline after each, and the sender is taken from the last one.
					Object[] pdus = (Object[]) bundle.get("pdus");
					msgs = new SmsMessage[pdus.length];
					for (int i = 0; i < msgs.length; i++) {

						msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

						messageBody += msgs[i].getMessageBody().toString();
						messageBody += "\n";
						messageSender = msgs[i].getOriginatingAddress();

					}
					// Only messages whose originating address is exactly "Garrobex" are read.
					if (messageSender.equals("Garrobex")) {
						// The code is the text after the last space. For "Your code is 4821\n"
						// this gives "4821\n", which trim turns into "4821".
						myVerificationCode = messageBody.substring(messageBody
								.lastIndexOf(" ") + 1);
						myVerificationCode = myVerificationCode.trim();
						Log.e("myVerificationCode", myVerificationCode);
						etCode.setText(myVerificationCode);

					}

				}
			}
		}
	};

}
