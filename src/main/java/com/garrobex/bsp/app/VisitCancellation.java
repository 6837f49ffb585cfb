/*
 * Lists shops stored in a local SQLite table, lets the user tick some, and sends a "CANP" command
 * naming the ticked shop codes, either through a SOAP web service or as an SMS. After sending, the
 * ticked shops are deleted from the visit_cancellation and visit_completion tables and the list is
 * reloaded. Row i of list matches checkboxStatus[i] in the adapter, and both the submit handler
 * and removeTickedShops depend on that pairing. In web-service mode rows are removed only in
 * onPostExecute after a reply other than "serverError"; in SMS mode they are removed right after
 * sendMessage.
 */
package com.garrobex.bsp.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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

public class VisitCancellation extends ParentActivity implements View.OnClickListener {
	BSPListCheckedAdapter bspAdapter;
	private TextView txtTitle;
	private Button btnHome, btnBack, btnSubmit;
	ArrayList<HashMap<String, String>> list;
	private ListView listView;
	String senderLocation = "9123";
	String message, toastMessage, senderMSISDN, loginId, loginPassword;;
	String isWebserviceActivated = "";
	/**
	 * Static, so the handle is shared by every instance of this activity; it is opened in
	 * onCreate.
	 */
	public static SQLiteDatabase database;
	String xml;
	/**
	 * ProgressDialog
	 * **/
	ProgressDialog pDialog;
	String customerMSISDN;
	SimpleAdapter adapter;
	Soap soap=new Soap();
	String soapResult="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_plan);

		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText("Visit Cancellation");

		listView = (ListView) findViewById(R.id.list);
		
		isWebserviceActivated=getPreference("isWebserviceActivated");
		senderMSISDN=getPreference("senderMSISDN");
		loginId=getPreference("loginId");
		loginPassword=getPreference("loginPassword");
		
		list = new ArrayList<HashMap<String, String>>();
		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnHome, R.id.btn_home);
		initiateButtons(btnSubmit, R.id.btn_submit);

		database=openOrCreateDatabase(URLs.DATABASE_NAME, SQLiteDatabase.CREATE_IF_NECESSARY, null);
        database.setVersion(1);
        database.setLocale(Locale.getDefault());
        // Creating the table if it is absent lets the first query in recordCheck succeed on a
        // fresh install.
        database.execSQL("CREATE TABLE IF NOT EXISTS visit_cancellation (_id INTEGER PRIMARY KEY, shop_code TEXT, msisdn TEXT);");
        
        // Offline, the list is never loaded and bspAdapter stays null, a case the submit handler
        // covers.
        if(isInternetOn()){
        	recordCheck();
        }
        else {
			Toast.makeText(this, "no internet connection available", Toast.LENGTH_LONG).show();
		}
	}

	public void recordCheck(){
		// A new list object is built on each call, so a fresh adapter and the list always come
		// from the same query.
		list= new ArrayList<HashMap<String, String>>();
		list.clear();
		
		Cursor cursor = database.rawQuery("SELECT * FROM visit_cancellation",
				null);
		if(cursor.getCount()==0)
		{
			Toast.makeText(this, "No record found", Toast.LENGTH_SHORT).show();
			// Even with no rows an adapter is set, so the ListView is cleared and submit sees zero
			// entries.
			bspAdapter = new BSPListCheckedAdapter(this, list);
			listView.setAdapter(bspAdapter);
		}
				
		else
		{
			while (cursor.moveToNext()) {
				
				String ShopCode = cursor.getString(cursor.getColumnIndex("shop_code"));
				String msisdn = cursor.getString(cursor.getColumnIndex("msisdn"));
				
				HashMap<String, String> map = new HashMap<String, String>();

				// These keys are read back by the submit handler and by removeTickedShops.
				map.put("ShopCode", ShopCode);
				map.put("msisdn", msisdn);
				

				list.add(map);
			}
			
			bspAdapter = new BSPListCheckedAdapter(this, list);
			listView.setAdapter(bspAdapter);
		}
		cursor.close();
		
	}

	public void initiateButtons(Button btn, int id) {
		btn = (Button) findViewById(id);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			Intent intent = new Intent(VisitCancellation.this, BSPVisit.class);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.btn_home) {
			Intent intent = new Intent(VisitCancellation.this, MenuActivity.class);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.btn_submit) {

			// No adapter (the screen opened offline) means nothing is ticked.
			Boolean[] checkStatus = bspAdapter == null ? new Boolean[0] : bspAdapter.checkboxStatus;
			String Shops = "";
			int counter = 0, checkedCount = 0;
			// Collects the ticked codes with a trailing comma, e.g. rows 0 and 2 with codes A1,
			// B2, C3 give "A1,C3,".
			while (counter < checkStatus.length) {
				if (checkStatus[counter]) {
					String sc = list.get(counter).get("ShopCode");
					Shops += sc + ",";
					checkedCount++;
				}
				counter++;
			}
			if (checkedCount > 0) {
				// Strips the trailing comma, so "A1,C3," becomes "A1,C3"; this only runs when at
				// least one row is ticked.
				Shops = Shops.substring(0, Shops.length() - 1);
				// Builds "CANP <password> A1,C3", reading the password again from preferences
				// under the same key used in onCreate.
				message = "CANP " + getPreference("loginPassword") + " "
						+ Shops;
				toastMessage = "Visit Cancellation request has been sent successfully.";

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Send Visit Cancellation request for "+Shops+" ?")
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										// The web-service branch returns early, so the rows stay
										// until the server reply arrives.
										if(isWebserviceActivated.equals("yes")){
								        	if(isInternetOn()){
								        		new AsyncSendMessage().execute();
								        	}
								        	else{
								        		Toast.makeText(VisitCancellation.this, "no internet connection available", Toast.LENGTH_LONG).show();
								        	}
								        	// The rows go in onPostExecute, once the request has been taken.
								        	return;
										}
										else{
											// Sends the command as an SMS to the short code held
											// in senderLocation.
											sendMessage(senderLocation, message);
											Toast.makeText(VisitCancellation.this, toastMessage, Toast.LENGTH_SHORT).show();
										}

										Toast.makeText(VisitCancellation.this, toastMessage,
												Toast.LENGTH_SHORT).show();

										// In SMS mode the rows are deleted straight after sending,
										// with no reply to wait for.
										removeTickedShops();
									}
								}).setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

									}
								}).show();
			}
			else
				Toast.makeText(VisitCancellation.this,
						"Please select at least one shop", Toast.LENGTH_SHORT).show();
		}
	}
	
	public final boolean isInternetOn() {
		 
		ConnectivityManager connec =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
 
        if ( Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) ==  android.net.NetworkInfo.State.CONNECTED ||
			Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING ||
			Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING ||
			Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED ) 
        {
        	return true;
        }
		else if ( Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) ==  NetworkInfo.State.DISCONNECTED  ||
			Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) ==  NetworkInfo.State.DISCONNECTED )  
		{
			// not connected to the internet
			return false;
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		Intent intent=new Intent(VisitCancellation.this, BSPVisit.class);
		startActivity(intent);
		finish();

		super.onBackPressed();
	}
	
	// remove the selected shops from the local tables, once the request has gone
	void removeTickedShops() {
		// Relies on checkboxStatus having the same length and order as list, which holds because
		// both come from the last recordCheck.
		Boolean[] checkStatus = bspAdapter.checkboxStatus;
		int i = 0;
		while (i < checkStatus.length) {
			if (checkStatus[i]) {
				HashMap<String, String> map = list
						.get(i);
				String shopCode = map
						.get("ShopCode");
				String msisdn = map.get("msisdn");

				// Deletes every row matching both shop_code and msisdn, so duplicate pairs are all
				// removed.
				database.execSQL("DELETE FROM visit_cancellation where shop_code=? and msisdn=?",
						new Object[] { shopCode, msisdn });
				
				// visit_completion is not created in this activity; this delete expects it to
				// exist already in the same database.
				database.execSQL("DELETE FROM visit_completion where shop_code=? and msisdn=?",
						new Object[] { shopCode, msisdn });

			}
			++i;
		}
		// Reloading builds a new adapter, so all ticks are cleared afterwards.
		recordCheck();
	}

	class AsyncSendMessage extends AsyncTask<String, String, String> {
		 
        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(VisitCancellation.this);
            pDialog.setMessage("sending request,  please wait...");
            pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Sends the request through the SOAP web service
         * */
        protected String doInBackground(String... args) {

			String operationName="ReceiveSMS";
			
			// Same five name/value pairs and order as the types array below.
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
			
			// The literal "serverError" marks a failed call and is checked again in onPostExecute.
			soapResult=soap.requestSoap(operationName,parameters,types);
			
			if(!soapResult.equals("serverError")){
				XMLfunctions.XMLfromString(soapResult);
			}
			return null;
        }

		
        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(String result) {

            runOnUiThread(new Runnable() {
                public void run() {
						// On a failed call only a toast is shown and the rows are kept, so the
						// user can submit again.
						if(soapResult.equals("serverError")){
							Toast.makeText(VisitCancellation.this, Messages.SERVICE_UNAVAILABLE, Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(VisitCancellation.this, toastMessage, Toast.LENGTH_SHORT).show();
						// Shows the raw server reply text after the success message.
						Toast.makeText(VisitCancellation.this, "" + soapResult, Toast.LENGTH_LONG).show();
						removeTickedShops();
                }
            });

            // dismiss the dialog
            pDialog.dismiss();

        }

    }
}
