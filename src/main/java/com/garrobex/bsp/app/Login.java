/*
 * A login screen that first fetches a mobile number from a forward URL in the background and puts
 * it in the login field, then checks the entered ID against that number when the button is
 * pressed. Next it stores the credentials in shared preferences and sends a SOAP login request off
 * the UI thread. A successful XML reply is copied into many preference entries and opens the menu
 * screen, while failed validations raise a counter kept across attempts that can trigger a lock
 * request. The fields loginid, password, soapResult and pDialog are shared between the activity
 * and its background tasks.
 */
package com.garrobex.bsp.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Login extends ParentActivity {
	private EditText etLoginID, etPassword;
	private Button btnLogin;
	private ProgressDialog pDialog;
	Methods methods;
	LinearLayout lyotDismisKeyboard;
	/**
	 * urlMobileNo is filled by GetMobileNumberAsync and is the only login id the click handler
	 * accepts; loginid and password hold the last trimmed input, which the background requests
	 * read.
	 */
	String urlMobileNo, password, loginid;

	// call the soap's request soap method
	Soap soap = new Soap();
	/**
	 * Written by every SOAP call in this class; the string "serverError" marks a failed call, and
	 * AsyncLock decides its message from the value left here.
	 */
	String soapResult = "";
	SharedPreferences sharedPreferences;
	String xml;
	public static final String MyPREFERENCES = "MyPrefs";
	/**
	 * Flags kept as "yes"/"no" strings; AsyncLogin sets lock to "yes" when the reply reports Lock
	 * as Y and reads it in its onPostExecute.
	 */
	String showServerProblemDialog = "no", lock="no";

	/**
	 * Counts replies with Validation N and is reset to zero only on a successful login; because it
	 * lives on the activity it carries across attempts, e.g. three wrong passwords give 1, then 2
	 * (warning screen), then 3 (lock request).
	 */
	int hitCounter = 0;
	String toastNotification = "";

	@SuppressLint("WorldWriteableFiles")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		sharedPreferences = getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);
		etLoginID = (EditText) findViewById(R.id.et_login_id);
		etPassword = (EditText) findViewById(R.id.et_login_password);
		btnLogin = (Button) findViewById(R.id.btn_login);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks stop at the first failure: empty id, fewer than 9 characters, mismatch
				// with urlMobileNo, empty password, then connectivity; if the number fetch has not
				// filled urlMobileNo, equals returns false and any id is reported as not matching.
				loginid = etLoginID.getText().toString().trim();
				password = etPassword.getText().toString().trim();
				if (loginid.equals(""))
					Toast.makeText(Login.this,
							"please enter your login id.", Toast.LENGTH_SHORT)
							.show();
				else if (loginid.length() < 9)
					Toast.makeText(Login.this,
							"please enter your login id correctly.",
							Toast.LENGTH_SHORT).show();
				else if (!loginid.equals(urlMobileNo))
					Toast.makeText(Login.this, "login id does not match.",
							Toast.LENGTH_SHORT).show();
				else if (password.equals(""))
					Toast.makeText(Login.this, "please enter your password.",
							Toast.LENGTH_SHORT).show();
				else if (isInternetOn()) {
					// Credentials are stored under login_mobile and login_password before the
					// request is sent, so they are kept whatever the reply turns out to be.
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("login_mobile", loginid);
					editor.putString("login_password", password);
					editor.commit();
					new AsyncLogin().execute();
				} else
					Toast.makeText(Login.this,
							"no internet connection available",
							Toast.LENGTH_LONG).show();
			}
		});

		lyotDismisKeyboard = (LinearLayout) findViewById(R.id.layout_dismis);
		lyotDismisKeyboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) Login.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(Login.this.getCurrentFocus()
						.getWindowToken(), 0);
			}
		});

		// The number fetch is started only here at creation, so without a connection at that
		// moment urlMobileNo is not filled by this class.
		if (isInternetOn())
			new GetMobileNumberAsync().execute();
		else
			Toast.makeText(this, "no internet connection", Toast.LENGTH_LONG)
					.show();
	}

	/**
	 * Sends LockBPBSPShop on the calling thread with the same parameters as AsyncLock and leaves
	 * the reply in soapResult.
	 */
	public void lockAuthentication() {
		String operationName = "LockBPBSPShop";
		// params holds one name/value row per SOAP argument, giving 2 rows of 2 columns, and
		// soapType gives the class of each row's value.
		int soapParam[] = { 2, 2 };
		String params[][] = new String[soapParam[0]][soapParam[1]];
		params[0][0] = "UserName";
		params[0][1] = loginid;
		params[1][0] = "Password";
		params[1][1] = password;
		Object soapType[] = { String.class, String.class };
		soapResult = soap.requestSoap(operationName, params, soapType);
	}

	/**
	 * Shows a dialog that cannot be cancelled and whose only button clears both input fields
	 * before closing it.
	 */
	public void notification(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setPositiveButton("ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						etLoginID.setText("");
						etPassword.setText("");
						dialog.dismiss();
					}
				});
		builder.create();
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Parses a dd-MMM-yyyy date with the default locale and returns the upper-case English weekday
	 * name, such as "MONDAY"; a string that fails to parse gives null.
	 */
	static String getDay(String givenDate) {
		DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
		String dayOfWeek = null;
		try {
			Date date = sdf.parse(givenDate);
			SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE",
					Locale.ENGLISH);
			dayOfWeek = sdf2.format(date).toUpperCase();
		} catch (ParseException e) {

		}
		return dayOfWeek;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	/**
	 * Sends the lock request, then opens the Notification screen with either the
	 * service-unavailable message or the locked-account message, depending on soapResult.
	 */
	class AsyncLock extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Login.this);
			pDialog.setMessage("please wait...");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String operationName = "LockBPBSPShop";
			int soapParam[] = { 2, 2 };
			String params[][] = new String[soapParam[0]][soapParam[1]];
			params[0][0] = "UserName";
			params[0][1] = loginid;
			params[1][0] = "Password";
			params[1][1] = password;
			Object soapType[] = { String.class, String.class };
			soapResult = soap.requestSoap(operationName, params, soapType);

			soapResult.equals("serverError");
			return null;
		}

		/**
		 * onPostExecute already runs on the UI thread, so the runnable runs at once and the
		 * progress dialog is dismissed after the Notification screen is started.
		 */
		protected void onPostExecute(String result) {
			runOnUiThread(new Runnable() {
				public void run() {
					Intent in = new Intent(Login.this, Notification.class);
					in.putExtra("message", soapResult.equals("serverError") ? Messages.SERVICE_UNAVAILABLE : "Your account has been Locked");
					startActivity(in);
				}
			});
			pDialog.dismiss();
		}

	}

	class AsyncLogin extends AsyncTask<String, String, String> {
		/**
		 * Set to "verified" only when the reply has Validation Y and Lock N; onPostExecute uses it
		 * to open MenuActivity.
		 */
		String loginVerification = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Login.this);
			pDialog.setMessage("authenticating, please wait...");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String operationName = "GetBPBSPShop";
			int soapParam[] = { 2, 2 };
			String params[][] = new String[soapParam[0]][soapParam[1]];
			params[0][0] = "UserName";
			params[0][1] = loginid;
			params[1][0] = "Password";
			params[1][1] = password;
			Object soapType[] = { String.class, String.class };
			soapResult = soap.requestSoap(operationName, params, soapType);

			Log.e("FFFFFFFFFFFFFFFff", "FFFFFFFFFFFFFFFFF"+soapResult);
			// Both a "serverError" result and a reply that does not parse into a Document set
			// showServerProblemDialog and skip all preference writes.
			if (soapResult.equals("serverError")) {
				showServerProblemDialog = "yes";
			} else { // server response normal

				Document doc = XMLfunctions.XMLfromString(soapResult);
				if (doc == null) {
					showServerProblemDialog = "yes";
				} else {
					// Only the first BPBSPShopEntity element of the reply is read.
					NodeList nodes = doc.getElementsByTagName("BPBSPShopEntity");
					Element e = (Element) nodes.item(0);
					String validation = XMLfunctions.getValue(e, "Validation");
					String Lock = XMLfunctions.getValue(e, "Lock"); 
					
					// Branch order matters: Validation Y with Lock N succeeds, otherwise
					// Validation N counts a failed attempt, otherwise Lock Y marks the account
					// locked, so Validation Y with Lock Y ends in the lock branch.
					if (validation.equals("Y") && Lock.equals("N")) {
						hitCounter = 0;
						savePreference("loginId", loginid);
						savePreference("loginPassword", password);
						// loginStatus and loginTime are written only when loginStatus is not yet
						// "login", so later successful logins keep the first stored loginTime.
						if (!getPreference("loginStatus").equals("login")) {
							savePreference("loginStatus", "login");
							savePreference("loginTime", XMLfunctions.getValue(e,
									"LoginTime"));
						}

						savePreference("BSPName",
								XMLfunctions.getValue(e, "BSPName"));
						savePreference("LoginDate",
								XMLfunctions.getValue(e, "LoginDate"));
						savePreference("LoginDay", getDay(XMLfunctions
								.getValue(e, "LoginDate")));
						savePreference("ShopCode",
								XMLfunctions.getValue(e, "ShopCode"));
						savePreference("OfficeTime",
								XMLfunctions.getValue(e, "OfficeTime"));
						// Default holiday list, replaced below for ZCCM agents.
						savePreference("OfficeHoliday", "TUESDAY, FRIDAY");

						savePreference("Validation",
								XMLfunctions.getValue(e, "Validation"));
						savePreference("Lock",
								XMLfunctions.getValue(e, "Lock"));

						savePreference("AgentType",
								XMLfunctions.getValue(e, "AgentType"));
						
						// For BSP, OfficeTime is split on "-", so "09:00-05:00" gives start
						// "09:00", end "05:00" and display "09:00 AM-05:00 PM"; ZCCM gets fixed
						// hours and FRIDAY as its holiday; any other type keeps the raw OfficeTime
						// saved above.
						if (XMLfunctions.getValue(e, "AgentType").equals("BSP")) {

							String officeTime[] = XMLfunctions.getValue(e,
									"OfficeTime").split("-");
							savePreference("OfficeTimeStart", officeTime[0]);
							savePreference("OfficeTimeEnd", officeTime[1]);
							savePreference("OfficeTime", officeTime[0]
									+ " AM-" + officeTime[1] + " PM");
						} else if (XMLfunctions.getValue(e, "AgentType")
								.equals("ZCCM")) {

							savePreference("OfficeTimeStart", "08:00");
							savePreference("OfficeTimeEnd", "01:00");
							savePreference("OfficeTime", "08:00 AM-09:00 PM");
							savePreference("OfficeHoliday", "FRIDAY");
						}
						loginVerification = "verified";
					} else if (validation.equals("N"))
						hitCounter = hitCounter + 1;
					else if (Lock.equals("Y")) {
						lock = "yes";
					}
				}
			}
			return null;
		}

		/**
		 * The dialog is dismissed first, then each check runs independently: a counter of 2 shows
		 * a caution screen, 3 or more starts AsyncLock with the same loginid and password, a lock
		 * flag shows the unlock message, and verification opens MenuActivity and finishes this
		 * activity so Back does not return here.
		 */
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
					Log.e("response", soapResult);
					if (hitCounter == 2) {
						Intent in = new Intent(Login.this, Notification.class);
						in.putExtra("messageSender", "Caution");
						in.putExtra(
								"message",
								"You have already entered wrong ID/password twice. One more attempt with wrong ID/Password will lock your account.");
						startActivity(in);
					}
					if (hitCounter >= 3) {
						new AsyncLock().execute();
					}

					if(lock.equals("yes")){
						Intent in = new Intent(Login.this, Notification.class);
						in.putExtra("message", "Please unlock your account from admin");
						startActivity(in);
					}
					
					if (loginVerification.equals("verified")) {
						Intent i = new Intent(Login.this, MenuActivity.class);
						startActivity(i);
						finish();
					}
				}
			});
		}

	}

	/**
	 * Reports a connection when the mobile or Wi-Fi state given by Utility.networkState is
	 * CONNECTED or CONNECTING; the else-if branch below changes nothing.
	 */
	public final boolean isInternetOn() {

		boolean connected = false;

		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED
				|| Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED) {
			connected = true;
		} else if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) != NetworkInfo.State.DISCONNECTED
				&& Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED) {

		}
		return connected;
	}

	/**
	 * Downloads XML from URLs.URL_FORWARD and stores the trimmed Mobile_No of each IsValidUser
	 * element in urlMobileNo, so when several are present the last one wins.
	 */
	private class GetMobileNumberAsync extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

			pDialog = new ProgressDialog(Login.this);
			pDialog.setMessage("retriving your mobile number, please wait...");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			xml = XMLfunctions.getXML(URLs.URL_FORWARD);

			if (xml.equals("serverError")) {
			} else {

				Document doc = XMLfunctions.XMLfromString(xml);
				if (doc == null)
					return null;

				NodeList nodes = doc.getElementsByTagName("IsValidUser");
				for (int i = 0; i < nodes.getLength(); i++) {
					Element e = (Element) nodes.item(i);
					urlMobileNo = XMLfunctions.getValue(e, "Mobile_No").trim();
				}
				return null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The field is filled only with a non-empty number, and the dialog is dismissed on
			// every path, including serverError and unparsable XML, since those paths also return
			// null.
			runOnUiThread(new Runnable() {
				public void run() {
					if (urlMobileNo != null && !urlMobileNo.equals(""))
						etLoginID.setText(urlMobileNo);
					pDialog.dismiss();
				}
			});
		}
	}

}
