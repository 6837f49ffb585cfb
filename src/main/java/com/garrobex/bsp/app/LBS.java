/*
 * Shows a list of shops from a local visit_plan table and lets the user pick one and confirm a
 * request for it. onCreate opens the database and, when a network is up, calls recordCheck.
 * recordCheck fills the list from cached rows or, when the table is empty, starts VisitPlanAsync
 * to download the plan over SOAP and store it. The task calls recordCheck again once rows exist,
 * so in both paths the list is built from the database. The shared list and the adapter's selected
 * index must keep the same order, since submit reads the chosen shop by that index.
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

public class LBS extends ParentActivity implements View.OnClickListener {

	private Button btnBack, btnSubmit,btnHome;
	String loginId, loginPassword;
	ProgressDialog pDialog;
	private ListView listView;
	/**
	 * Opened in onCreate; recordCheck and the background task both use it, so it must be open
	 * before either runs.
	 */
	public static SQLiteDatabase database;
	SimpleAdapter adapter;
	BSPListRadioAdapter bspAdapter;
	String MSISDN, PASSWORD;
	/**
	 * Rows built by recordCheck, each map keyed ShopCode and msisdn; its order is the adapter's
	 * row order, so a selected position indexes straight into it.
	 */
	ArrayList<HashMap<String, String>> list;

	Soap soap = new Soap();
	/**
	 * Holds the raw reply; the literal "serverError" marks a failed request.
	 */
	String soapResult = "";
	String xml;
	private TextView txtTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.visit_plan);

		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText("LBS");

		loginId = getPreference("loginId");
		loginPassword = getPreference("loginPassword");

		listView = (ListView) findViewById(R.id.list);

		list = new ArrayList<HashMap<String, String>>();

		// Each call looks up the button by id and registers this activity as its listener, so
		// presses reach onClick.
		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnSubmit, R.id.btn_submit);
		btnHome = (Button)findViewById(R.id.btn_home);
		btnHome.setOnClickListener(this);;

		// Database

		database = openOrCreateDatabase(URLs.DATABASE_NAME, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		database.setVersion(1);
		database.setLocale(Locale.getDefault());

		// SQLite assigns _id when an insert passes null, so only shop_code and msisdn come from
		// the server.
		database.execSQL("CREATE TABLE IF NOT EXISTS visit_plan (_id INTEGER PRIMARY KEY, shop_code TEXT, msisdn TEXT);");

		// Without a connection nothing is read, not even rows already cached, and the list stays
		// empty.
		if (isInternetOn()) {
			recordCheck();
		}

		else
			Toast.makeText(this, "No internet connection available",
					Toast.LENGTH_LONG).show();

	}

	/**
	 * Each call appends to list. The task calls it only after a first call found an empty table
	 * and added nothing, so rows are not listed twice.
	 */
	public void recordCheck() {
		Cursor cursor = database.rawQuery("SELECT * FROM visit_plan", null);

		if (cursor.getCount() != 0) {

			while (cursor.moveToNext()) {
				String ShopCode, msisdn;
				ShopCode = cursor.getString(cursor.getColumnIndex("shop_code"));
				msisdn = cursor.getString(cursor.getColumnIndex("msisdn"));
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ShopCode", ShopCode);
				map.put("msisdn", msisdn);
				list.add(map);
			}

			// The adapter wraps the same list instance that onClick indexes with selectedLocation.
			bspAdapter = new BSPListRadioAdapter(LBS.this, list);
			listView.setAdapter(bspAdapter);

		} else {
			// nothing cached yet, fetch the visit plan from the server
			new VisitPlanAsync().execute();

		}
		cursor.close();

	}

	public void initiateButtons(Button btn, int buttonId) {
		btn = (Button) findViewById(buttonId);
		btn.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			Intent intent = new Intent(this, ZCCMTools.class);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.btn_home) {
			Intent intent = new Intent(LBS.this, MenuActivity.class);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.btn_submit) {

			// A null adapter means the list was never built, for example offline or before the
			// fetch finished; a negative selectedLocation means no row is chosen.
			if(bspAdapter != null && bspAdapter.selectedLocation>=0){
				HashMap<String, String> map = list.get(bspAdapter.selectedLocation);
				
			final String shopCode = map.get("ShopCode");
			final String msisdn = map.get("msisdn");

			// The shop's msisdn is what gets sent; nothing is sent unless Ok is pressed, and
			// Cancel only closes the dialog.
			final String message = msisdn;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Send LBS request for " + shopCode + "?")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The success toast follows sendMessage unconditionally.
									sendMessage("9223", message);
									Toast.makeText(
											LBS.this,
											"LBS request for " + shopCode
													+ " has been sent successfully.",
											Toast.LENGTH_SHORT).show();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							}).show();
		}
			else{
				Toast.makeText(LBS.this, "Please select a shop", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns true for a mobile or Wi-Fi network that is connected or still connecting; every
	 * other state ends in false.
	 */
	public final boolean isInternetOn() {
		boolean connected = false;

		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// Connecting on either network counts as online.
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

	/**
	 * Goes to ZCCMTools and closes this screen, the same as the Back button.
	 */
	public void onBackPressed() {
		Intent intent = new Intent(this, ZCCMTools.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	class VisitPlanAsync extends AsyncTask<String, String, String> {

		/**
		 * The dialog stays up until onPostExecute dismisses it.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LBS.this);
			pDialog.setMessage("loading, please wait...");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.show();

		}

		protected String doInBackground(String... args) {

			String operationName = "GetVisitPlan";

			// Two name/value rows, paired by position with the two entries of paramType.
			String[][] param = new String[2][2];
			param[0][0] = "UserName";
			param[0][1] = loginId;
			param[1][0] = "Password";
			param[1][1] = loginPassword;

			Class<?>[] paramType = { String.class, String.class };
			soapResult = soap.requestSoap(operationName, param, paramType);

			// On "serverError", or when the reply does not parse to a document, nothing is
			// inserted and onPostExecute finds an empty table.
			if (!soapResult.equals("serverError")) {
				Document doc = XMLfunctions.XMLfromString(soapResult);
				if (doc != null) {
					NodeList nodes = doc.getElementsByTagName("VisitPlanEntity");

					for (int i = 0; i < nodes.getLength(); i++) {
						Element e = (Element) nodes.item(i);
						String shopCode = XMLfunctions.getValue(e, "ShopCode");
						String msisdn = XMLfunctions.getValue(e, "ContactNo");

						// Runs on the background thread through the shared static database; each
						// VisitPlanEntity becomes one row, with its ContactNo stored as msisdn.
						database.execSQL("INSERT INTO visit_plan Values (null, ?, ?);",
								new Object[] { shopCode, msisdn });

					}

				}

			}
			return null;

		}

		@Override
		protected void onPostExecute(String file_url) {
			runOnUiThread(new Runnable() {
				public void run() {
					// onPostExecute already runs on the main thread, so this runs recordCheck at
					// once, before the dialog is dismissed. A fetch that brought no rows starts no
					// other.
					if (DatabaseUtils.queryNumEntries(database, "visit_plan") != 0)
						recordCheck();
					else
						Toast.makeText(LBS.this, Messages.SERVICE_UNAVAILABLE, Toast.LENGTH_LONG).show();
				}
			});

			pDialog.dismiss();

		}

	}

}
