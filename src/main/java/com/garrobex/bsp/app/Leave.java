/*
 * Lets the user pick a leave type and send a leave message built from the stored password and the
 * chosen code. onClick builds message and toastMessage. When the isWebserviceActivated preference
 * is "yes" and a network is up, AsyncSendMessage calls ReceiveSMS over SOAP; otherwise the message
 * goes straight to sendMessage. Both paths end in showNotification, whose only button returns to
 * Attendance. The task reads message, toastMessage and senderLocation from the activity's fields,
 * so they must be set before it starts.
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
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class Leave extends ParentActivity implements View.OnClickListener {

	private Button btnBack, btnHome, btnSave;
	private String loginId;
	private String loginPassword;
	private String message;
	/**
	 * The first argument to sendMessage and the Receiver value in the SOAP call, so both paths use
	 * the same value.
	 */
	String senderLocation = "9123",toastMessage;
	private TextView txtTitle;
	private ProgressDialog pDialog;

	/**
	 * Read again on each send, so a changed preference applies without reopening the screen.
	 */
	private String isWebserviceActivated;

	Methods methods;

	Soap soap = new Soap();
	String soapResult = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leave);

		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText("Leave Notificaion");

		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnHome, R.id.btn_home);
		initiateButtons(btnSave, R.id.btn_leave_send);

		loginId = getPreference("loginId");
		loginPassword = getPreference("loginPassword");

	}

	public void initiateButtons(Button btn, int btnId) {
		btn = (Button) findViewById(btnId);
		btn.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			Intent intent = new Intent(this, Attendance.class);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.btn_home) {
			Intent i = new Intent(Leave.this, MenuActivity.class);
			startActivity(i);
			finish();
		} else if (v.getId() == R.id.btn_leave_send) {

			// The order must match the radio buttons inside rdo_leave_group, since the checked
			// button's child index picks the code.
			String[] leaveReason = { "CL", "SL", "LWP" };

			RadioGroup rg = (RadioGroup) findViewById(R.id.rdo_leave_group);

			int radioId = rg.getCheckedRadioButtonId();
			View radio = rg.findViewById(radioId);
			// With nothing checked, getCheckedRadioButtonId returns -1, findViewById finds no view
			// and indexOfChild returns -1. Checking the second child gives idx 1, code "SL" and
			// message "ATDN <password> SL".
			int idx = rg.indexOfChild(radio);

			if (idx == -1) {
				Toast.makeText(Leave.this, "Plaese select an option.",
						Toast.LENGTH_SHORT).show();
			} else {

				// Stored in a field because doInBackground reads it from the background thread.
				message = "ATDN " + loginPassword + " " + leaveReason[idx];

				isWebserviceActivated = getPreference("isWebserviceActivated");
				toastMessage = "Leave request for " + leaveReason[idx]
						+ " has been sent successfully";

				// For any other value the message goes through sendMessage with no network check,
				// and the notice appears at once.
				if (isWebserviceActivated.equals("yes")) {

					if (isInternetOn()) {
						new AsyncSendMessage().execute();
					}

					else
						Toast.makeText(Leave.this,
								"no internet connection available",
								Toast.LENGTH_LONG).show();
				} else {
					sendMessage(senderLocation, message);
					showNotification(toastMessage);
				}

			}

			

		}

	}

	// Show Notification
	public void showNotification(String msg) {
		// The dialog cannot be cancelled, so the user must press ok, which opens Attendance and
		// finishes this screen. It shows both the success text and the failure text.
		AlertDialog.Builder builder = new AlertDialog.Builder(Leave.this);
		builder.setMessage(msg).setPositiveButton("ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(Leave.this, Attendance.class);
						startActivity(intent);
						finish();
						dialog.dismiss();
					}
				});
		builder.create();
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * The same check as in LBS: true for a mobile or Wi-Fi network that is connected or
	 * connecting, otherwise false.
	 */
	public final boolean isInternetOn() {
		boolean connected = false;

		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED
				|| Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED) {
			return true;
		} else if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED) {
			connected = false;
		}

		return connected;
	}

	public void onBackPressed() {
		Intent intent = new Intent(this, Attendance.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	/*
	 * Connecting Server Async task
	 */
	class AsyncSendMessage extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Leave.this);
			pDialog.setMessage("sending request,  please wait...");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			// Not cancellable, so the screen stays blocked until the reply arrives and
			// onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		protected String doInBackground(String... args) {

			/*
			 * Building Parameters
			 */
			String operationName = "ReceiveSMS";
			// Five name/value rows, paired by position with the five types in paramType;
			// SenderMSISDN and UserName both carry loginId.
			String[][] param = new String[5][2];
			param[0][0] = "SenderMSISDN";
			param[0][1] = loginId;

			param[1][0] = "Receiver";
			param[1][1] = senderLocation;

			param[2][0] = "Message";
			param[2][1] = message;

			param[3][0] = "UserName";
			param[3][1] = loginId;

			param[4][0] = "Password";
			param[4][1] = loginPassword;

			Class<?>[] paramType = { String.class, String.class, String.class,
					String.class, String.class };
			soapResult = soap.requestSoap(operationName, param, paramType);

			// The parsed result is not kept; onPostExecute shows the success notice unless the
			// request failed.
			if (!soapResult.equals("serverError")) {
				XMLfunctions.XMLfromString(soapResult);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Any reply other than "serverError" counts as success, even one that fails to
					// parse.
					showNotification(soapResult.equals("serverError") ? Messages.SERVICE_UNAVAILABLE : toastMessage);
				}
			});
			pDialog.dismiss();

		}

	}
	
	
	
}
