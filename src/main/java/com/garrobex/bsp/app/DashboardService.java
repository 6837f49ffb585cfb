/*
 * Shows a selectable list of shops stored in a local visit_plan table and sends a service activity
 * request for the chosen shop. onCreate opens the shared SQLite database and creates the table.
 * When a mobile or Wi-Fi network is up, it calls recordCheck. recordCheck either fills the list
 * from the stored rows or starts VisitPlanAsync, which fetches the plan over SOAP, stores it and
 * calls recordCheck again, so the list is only ever built from the table. Refresh empties the
 * table to force a new fetch. Submit confirms the selection, then sends the request through
 * AsyncSendMessage or sendMessage depending on a stored preference.
 */
package com.garrobex.bsp.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DashboardService extends ParentActivity implements
		View.OnClickListener {

	private TextView txtTitle;
	private ListView listView;
	private Button btnBack, btnHome, btnSubmit;
	SimpleAdapter adapter;
	ProgressDialog pDialog;
	String loginId, loginPassword;
	/**
	 * Static, so the background insert in VisitPlanAsync and the UI thread use one handle; it is
	 * reopened on every onCreate.
	 */
	public static SQLiteDatabase database;
	String xml;
	BSPListRadioAdapter bspAdapter;
	/**
	 * Rows behind the radio list, one map per visit_plan row with keys ShopCode and msisdn; Submit
	 * uses the adapter's selected index straight into this list, so their order must match.
	 */
	ArrayList<HashMap<String, String>> list;
	/**
	 * Receiver for both the SOAP Receiver parameter and the sendMessage path.
	 */
	String senderLocation = "9123";
	String customerMSISDN, senderMSISDN;
	String message, toastMessage;
	/**
	 * Compared with "yes" on confirm to choose the SOAP path; any other value takes sendMessage.
	 */
	String isWebserviceActivated = "";
	Soap soap = new Soap();
	/**
	 * Shared by both tasks: doInBackground leaves the reply here and onPostExecute reads it, with
	 * "serverError" marking a failed call.
	 */
	String soapResult = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_plan);

		// Preferences are read once per creation, so later changes appear only after the activity
		// is recreated.
		isWebserviceActivated = getPreference("isWebserviceActivated");
		senderMSISDN = getPreference("senderMSISDN");
		loginId = getPreference("loginId");
		loginPassword = getPreference("loginPassword");

		this.txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText("Dashboard Service");

		// generate list
		listView = (ListView) findViewById(R.id.list);

		list = new ArrayList<HashMap<String, String>>();

		// Back and Submit only get this activity as click listener; Home is looked up directly
		// because its label is also changed to Refresh.
		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnSubmit, R.id.btn_submit);

		btnHome = (Button) findViewById(R.id.btn_home);
		btnHome.setOnClickListener(this);
		btnHome.setText("Refresh");

		database = openOrCreateDatabase(URLs.DATABASE_NAME,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		database.setVersion(1);
		database.setLocale(Locale.getDefault());
		// _id is filled by SQLite when an insert passes null, so each fetched shop gets its own
		// row even if shop codes repeat.
		database.execSQL("CREATE TABLE IF NOT EXISTS visit_plan "
				+ "(_id INTEGER PRIMARY KEY, shop_code TEXT, msisdn TEXT);");

		// Without a network nothing is loaded, not even rows already stored, and the list stays
		// empty.
		if (isInternetOn()) {
			recordCheck();
		} else {
			Toast.makeText(DashboardService.this,
					"no internet connection available", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * With zero rows it starts a fetch and returns without touching the list; otherwise it appends
	 * one map per row and binds a new BSPListRadioAdapter. It does not clear list itself, so
	 * callers clear it first; two stored shops give two maps after a clear, four without one.
	 */
	public void recordCheck() {

		Cursor myCursor = database.rawQuery("SELECT * FROM visit_plan", null);

		if (myCursor.getCount() == 0) {
			// No records exist, so do the setup
			new VisitPlanAsync().execute();
		} else {
			// moveToNext starts before the first row, so the loop visits each row once.
			while (myCursor.moveToNext()) {

				String ShopCode = myCursor.getString(myCursor
						.getColumnIndex("shop_code"));

				String msisdn = myCursor.getString(myCursor
						.getColumnIndex("msisdn"));

				HashMap<String, String> map = new HashMap<String, String>();

				map.put("ShopCode", ShopCode);
				map.put("msisdn", msisdn);

				list.add(map);
			}

			bspAdapter = new BSPListRadioAdapter(DashboardService.this, list);
			listView.setAdapter(bspAdapter);
		}
		myCursor.close();

	}

	/**
	 * Looks the view up by id and makes this activity its click listener, so all clicks are routed
	 * by view id in onClick.
	 */
	public void initiateButtons(Button btn, int id) {
		btn = (Button) findViewById(id);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.btn_back) {
			Intent intent = new Intent(DashboardService.this, DashboardZccm.class);
			startActivity(intent);
			finish();
		} else if (view.getId() == R.id.btn_home) {

			// Emptying the table makes recordCheck take its fetch branch, so Refresh always
			// reloads from the server; list and bspAdapter are reset so Submit finds no selection
			// while the fetch runs.
			database.execSQL("DELETE FROM visit_plan");
			list.clear();
			bspAdapter = null;
			recordCheck();

		} else if (view.getId() == R.id.btn_submit) {

			// A negative selectedLocation means no radio is chosen; a null bspAdapter covers the
			// time between a Refresh and the end of its fetch.
			if (bspAdapter != null && bspAdapter.selectedLocation >= 0) {
				HashMap<String, String> map = list
						.get(bspAdapter.selectedLocation);

				final String shopCode, msisdn;

				shopCode = map.get("ShopCode");
				msisdn = map.get("msisdn");

				AlertDialog.Builder builder = new AlertDialog.Builder(DashboardService.this);
				builder.setMessage("Send Service Activity request for "
						+ shopCode + " ?")
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										// The table is unchanged, so this rebuilds the same rows
										// and gives the ListView a new adapter.
										list.clear();
										recordCheck();

										// The request text is "BSPM", the stored password and the
										// shop code joined by spaces; shop A12 with password p
										// gives "BSPM p A12". The password is read from
										// preferences again here.
										message = "BSPM "
												+ getPreference("loginPassword")
												+ " " + shopCode;
										toastMessage = "Service Activity request has been sent successfully.";

										// Only the exact value "yes" routes through the web
										// service.
										if (isWebserviceActivated
												.equals("yes")) {
											new AsyncSendMessage().execute();
										} else {
											sendMessage(senderLocation, message);
											showNotification(toastMessage);
										}
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// User cancelled the dialog
									}
								}).show();
			} else {
				Toast.makeText(this, "Please select a shop", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	// sending request to server

	class AsyncSendMessage extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog = new ProgressDialog(DashboardService.this);
			pDialog.setMessage("sending request,  please wait...");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			String operationName = "ReceiveSMS";

			// Five name/value pairs, each with a matching type entry; the two arrays are
			// index-aligned for requestSoap.
			final String[][] parameter = new String[5][2];
			final Object[] type = new Object[] { String.class, String.class,
					String.class, String.class, String.class };

			parameter[0][0] = "SenderMSISDN";
			parameter[0][1] = senderMSISDN;
			parameter[1][0] = "Receiver";
			parameter[1][1] = senderLocation;
			parameter[2][0] = "Message";
			parameter[2][1] = message;
			parameter[3][0] = "UserName";
			parameter[3][1] = loginId;
			parameter[4][0] = "Password";
			parameter[4][1] = loginPassword;

			soapResult = soap.requestSoap(operationName, parameter, type);

			if (!soapResult.equals("serverError")) {
				XMLfunctions.XMLfromString(soapResult);
			}

			return null;
		}

		protected void onPostExecute(String file_url) {

			runOnUiThread(new Runnable() {
				public void run() {
					// Runs at once because onPostExecute is already on the UI thread; a
					// "serverError" reply shows the service-unavailable message instead of the
					// success text.
					showNotification(soapResult.equals("serverError") ? Messages.SERVICE_UNAVAILABLE : toastMessage);
				}
			});

			pDialog.dismiss();
		}

	}

	class VisitPlanAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Unlike the send dialog, this one is left cancelable.
			pDialog = new ProgressDialog(DashboardService.this);
			pDialog.setMessage("loading, please wait...");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			String operationName = "GetVisitPlan";

			final String[][] parameter = new String[2][2];
			final Object[] type = new Object[] { String.class, String.class };

			parameter[0][0] = "UserName";
			parameter[0][1] = loginId;
			parameter[1][0] = "Password";
			parameter[1][1] = loginPassword;

			soapResult = soap.requestSoap(operationName, parameter, type);

			if (!soapResult.equals("serverError")) {
				Document doc = XMLfunctions.XMLfromString(soapResult);

				// A reply that does not parse inserts nothing, which onPostExecute treats the same
				// as an empty plan.
				if (doc != null) {

					NodeList nodes = doc
							.getElementsByTagName("VisitPlanEntity");

					for (int i = 0; i < nodes.getLength(); i++) {
						Element e = (Element) nodes.item(i);

						String ShopCode = XMLfunctions.getValue(e, "ShopCode");
						String msisdn = XMLfunctions.getValue(e, "ContactNo");

						// Runs on the background thread through the static handle; the null first
						// value lets SQLite assign _id, and ContactNo is stored as msisdn.
						database.execSQL("INSERT INTO visit_plan " + "Values"
								+ " (null, ?, ?);", new Object[] { ShopCode,
								msisdn });
					}
				}
			}

			return null;
		}

		protected void onPostExecute(String file_url) {

			runOnUiThread(new Runnable() {
				public void run() {
					// A fetch that brought no rows starts no other.
					if (DatabaseUtils.queryNumEntries(database, "visit_plan") != 0)
						recordCheck();
					else
						Toast.makeText(DashboardService.this, Messages.SERVICE_UNAVAILABLE, Toast.LENGTH_LONG).show();
				}
			});

			// Dismissed after the list is rebuilt or the toast is shown, since the posted Runnable
			// runs immediately on the UI thread.
			pDialog.dismiss();
		}

	}

	// checking internet connection
	public final boolean isInternetOn() {
		// Becomes true only when Utility.networkState reports the mobile or Wi-Fi network as
		// connected or connecting.
		boolean connected = false;

		// get Connectivity Manager object to check connection
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check for network connections
		if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED
				|| Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED) {

			// if connected with internet

			connected = true;

		} else if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) != NetworkInfo.State.DISCONNECTED
				&& Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED) {

		}
		return connected;
	}

	@Override
	public void onBackPressed() {

		// Goes to DashboardZccm explicitly and finishes this activity before the default back
		// handling runs.
		Intent intent = new Intent(DashboardService.this, DashboardZccm.class);
		startActivity(intent);
		finish();

		super.onBackPressed();
	}
}
