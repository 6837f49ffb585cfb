/*
 * Lists the shops of a visit plan, each as a shop code and contact number, so the user can pick
 * one and open ClosingStatusPickerDialog for it. Rows come from the local visit_plan table. When
 * the table is empty, VisitPlanAsync fetches the plan from the GetVisitPlan SOAP operation with
 * the stored login and writes each entry into the table on a background thread. It then calls
 * recordCheck again to build the list. The list and the adapter share positions, and submit uses
 * the adapter's selected position to find that row's shop code.
 */
package com.garrobex.bsp.app;

import android.app.ProgressDialog;
import android.content.Context;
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

import com.garrobex.bsp.app.dialogs.ClosingStatusPickerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClosingStatusUpdate extends ParentActivity implements View.OnClickListener{
	private TextView txtTitle;
	private Button btnBack, btnHome, btnSubmit;
	private ListView listView;
	String loginId, loginPassword;

	Soap soap = new Soap();
	ProgressDialog pDialog;
	ArrayList<HashMap<String, String>> list;
	String soapResult = "";
	SimpleAdapter adapter;
	BSPListRadioAdapter bspAdapter;
	String xml;

	/**
	 * Static, so the handle opened in onCreate is the same one VisitPlanAsync writes to from its
	 * background thread and recordCheck reads back.
	 */
	public static SQLiteDatabase database;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_plan);

		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText("Closing Status Update");

		loginId = getPreference("loginId");
		loginPassword = getPreference("loginPassword");

		listView = (ListView)findViewById(R.id.list);

		list = new ArrayList<HashMap<String, String>>();

		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnSubmit, R.id.btn_submit);

		btnHome = (Button) findViewById(R.id.btn_home);
		btnHome.setOnClickListener(this);

		// The table outlives the activity: once it holds rows, later launches list them without
		// calling the service again.
		database = openOrCreateDatabase(URLs.DATABASE_NAME, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		database.setVersion(1);
		database.setLocale(Locale.getDefault());
		database.execSQL("CREATE TABLE IF NOT EXISTS visit_plan (_id INTEGER PRIMARY KEY, shop_code TEXT, msisdn TEXT);");
				
		// Offline, the table is not read at all, so even stored rows stay hidden until a later
		// start that has a connection.
		if(isInternetOn()){
			recordCheck();
		}else{
			Toast.makeText(this, "No internet connection available", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds the list from the local table. An empty table starts a download, and the download
	 * calls this method again afterwards if it brought rows.
	 */
	public void recordCheck(){
		Cursor cursor = database.rawQuery("SELECT * FROM visit_plan", null);
		if(cursor.getCount() != 0){
			while(cursor.moveToNext()){
				String shopCode = cursor.getString(cursor.getColumnIndex("shop_code"));
				String msisdn = cursor.getString(cursor.getColumnIndex("msisdn"));
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ShopCode", shopCode);
				map.put("msisdn", msisdn);

				// Rows are appended and the list is never cleared; its positions match the
				// adapter's, and onClick relies on that to look up the chosen shop.
				list.add(map);
			}

			bspAdapter = new BSPListRadioAdapter(this, list);
			listView.setAdapter(bspAdapter);
		}else{
			// The empty-table path adds nothing to list, so the second recordCheck call after the
			// download starts from an empty list.
			new VisitPlanAsync().execute();
		}
		cursor.close();
	}

	public void initiateButtons(Button btn, int id){
		btn = (Button)findViewById(id);
		btn.setOnClickListener(this);
	}

	class VisitPlanAsync extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ClosingStatusUpdate.this);
			pDialog.setMessage("loading, please wait...");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			String operationName = "GetVisitPlan";
			
			// Each row is a name and value pair for the request, and the type array gives the
			// class of each value in the same order.
			String[][] parameters = new String[2][2];
			parameters[0][0] = "UserName";
			parameters[0][1] = loginId;

			parameters[1][0] = "Password";
			parameters[1][1] = loginPassword;


			Object[] type = { String.class, String.class };

			soapResult = soap.requestSoap(operationName, parameters, type);

			// A result of "serverError" skips parsing, and an unparsable string gives a null
			// document; both leave the table empty, which onPostExecute reports.
			if(!soapResult.equals("serverError")){
				Document doc = XMLfunctions.XMLfromString(soapResult);

				if (doc != null) {		
					NodeList nl = doc.getElementsByTagName("VisitPlanEntity");	    				
					for(int i=0; i<nl.getLength(); i++){
						Element e = (Element) nl.item(i);
						String shopCode = XMLfunctions.getValue(e, "ShopCode");
						String msisdn = XMLfunctions.getValue(e, "ContactNo");						
						// One row per VisitPlanEntity element, with ContactNo stored in the msisdn
						// column; the null _id lets SQLite assign the key.
						database.execSQL("INSERT INTO visit_plan Values (null, ?, ?);", new Object[] { shopCode, msisdn });
					}					
				}
			}
			return null;
		}


		@Override
		protected void onPostExecute(String file_url) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Rebuilds the list from the table, so the rows just inserted are what the
					// user sees. A download that brought no rows starts no other.
					if(DatabaseUtils.queryNumEntries(database, "visit_plan") != 0)
						recordCheck();
					else
						Toast.makeText(ClosingStatusUpdate.this, Messages.SERVICE_UNAVAILABLE, Toast.LENGTH_LONG).show();
				}
			});
			pDialog.dismiss();
		}
	}

	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			Intent intent = new Intent(this, ZCCMTools.class);
			startActivity(intent);
			finish();
		} else if (view.getId() == R.id.btn_home) {
			Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
			finish();
		} else if (view.getId() == R.id.btn_submit) {
			// A selectedLocation below zero means no row is chosen; only the shop code is handed
			// to the picker dialog.
			if(bspAdapter != null && bspAdapter.selectedLocation>=0){
				HashMap<String, String> map=list.get(bspAdapter.selectedLocation);
				String shopCode = map.get("ShopCode");
				String msisdn = map.get("msisdn");				
				ClosingStatusPickerDialog statusUpdate = new ClosingStatusPickerDialog(this, shopCode);
				statusUpdate.show();
			}else{
				Toast.makeText(this, "Please select a shop", Toast.LENGTH_SHORT).show();
			}
		} 
	}

	/**
	 * A network that is still connecting already counts as online.
	 */
	public final boolean isInternetOn() {
		// Starts false, so any state other than connected or connecting, on mobile or wifi, gives
		// false; the else branch changes nothing.
		boolean connected = false;
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED
				|| Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED) {
			connected = true;
		} else if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED) {
			connected = false;
		}
		return connected;
	}

	@Override
	public void onBackPressed() {
		// Back leads to ZCCMTools rather than to whatever screen is below on the stack, and this
		// activity is closed.
		Intent intent = new Intent(this, ZCCMTools.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

}
