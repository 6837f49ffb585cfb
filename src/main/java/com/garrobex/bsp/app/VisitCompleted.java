/*
 * Lists the shops stored in the local visit_completion table with check boxes and, on submit,
 * sends a "DONE" request naming the ticked shops, then deletes those rows and reloads the list.
 * The request goes to the web service through AsyncSendMessage when the isWebserviceActivated
 * preference is "yes", and otherwise goes out as an SMS. The list entries and the adapter's
 * checkboxStatus share indices. So the list may only be rebuilt, by recordCheck, after
 * removeTickedShops has read both. The list is only loaded when a network is up at start.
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

public class VisitCompleted extends ParentActivity implements View.OnClickListener{
	private ListView listView;
	private TextView txtTitle;
	private Button btnSubmit, btnBack, btnHome;
	/**
	 * Opened in onCreate and shared by recordCheck and removeTickedShops, including when
	 * removeTickedShops runs from AsyncSendMessage's completion.
	 */
	public static SQLiteDatabase database;
	/**
	 * Holds one map per table row, in cursor order, so entry j matches checkboxStatus[j] of the
	 * adapter built from it.
	 */
	ArrayList<HashMap<String, String>> list;

	ProgressDialog pDialog;
	SimpleAdapter adapter;
	String xml;
	String senderMSISDN;
	String customerMSISDN;
	/**
	 * Receiver for both the SMS and the web service "Receiver" parameter.
	 */
	String senderLocation="9123";
	/**
	 * Built in onClick before the dialog opens, then read by sendMessage or by AsyncSendMessage's
	 * background thread.
	 */
	String message;
	String toastMessage;
	String isWebserviceActivated="";
	String loginId;
	String loginPassword;
	BSPListCheckedAdapter bspAdapter;
	
	Soap soap = new Soap();
	/**
	 * Written on the background thread in doInBackground and read in onPostExecute.
	 */
	String soapResult="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_plan);
		
		txtTitle=(TextView)findViewById(R.id.txt_title);
		txtTitle.setText("Visit Completion");
		listView=(ListView)findViewById(R.id.list);
		list = new ArrayList<HashMap<String,String>>();
		isWebserviceActivated=getPreference("isWebserviceActivated");
		senderMSISDN=getPreference("senderMSISDN");
		loginId=getPreference("loginId");
		loginPassword=getPreference("loginPassword");

		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnHome, R.id.btn_home);
		initiateButtons(btnSubmit, R.id.btn_submit);
		
		database = openOrCreateDatabase(URLs.DATABASE_NAME, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		database.setVersion(1);
		database.setLocale(Locale.getDefault());
		// Created here as well so the query works even before any shop has been copied into this
		// table.
		database.execSQL("CREATE TABLE IF NOT EXISTS visit_completion (_id INTEGER PRIMARY KEY, shop_code TEXT, msisdn TEXT);");
		// When offline, neither the list nor bspAdapter is set, which the submit branch of onClick
		// allows for.
		if(isInternetOn()){
			recordCheck();
		}else{
			Toast.makeText(VisitCompleted.this, "no internet connection available", Toast.LENGTH_LONG).show();
		}
	}
	public void recordCheck(){
		// A fresh list on each call restarts indices at 0, keeping them aligned with the new
		// adapter after rows are deleted.
		list = new ArrayList<HashMap<String,String>>();
		list.clear();
		Cursor cursor = database.rawQuery("SELECT * FROM visit_completion", null);
		if(cursor.getCount()!=0){
			while (cursor.moveToNext()) {
				String ShopCode = cursor.getString(cursor.getColumnIndex("shop_code"));
				String msisdn = cursor.getString(cursor.getColumnIndex("msisdn"));
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ShopCode",ShopCode);
				map.put("msisdn",msisdn);
				this.list.add(map);
				}
			bspAdapter=new BSPListCheckedAdapter(VisitCompleted.this, this.list);
			listView.setAdapter(bspAdapter);
			
		}else{
			Toast.makeText(VisitCompleted.this, "No record found", Toast.LENGTH_SHORT).show();
			// An empty table still gets an adapter, so submit finds zero check boxes and asks the
			// user to select a shop.
			bspAdapter=new BSPListCheckedAdapter(VisitCompleted.this, list);
			listView.setAdapter(bspAdapter);
		}
		cursor.close();
	}

	/**
	 * Only the listener matters: assigning to the parameter leaves the button fields unset, as
	 * Java passes the reference by value.
	 */
	public void initiateButtons(Button btn , int id){
		btn=(Button)findViewById(id);
		btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_back){
			Intent intent = new Intent(VisitCompleted.this, BSPVisit.class);
			startActivity(intent);
			finish();
		}else if(v.getId()==R.id.btn_home){
			Intent intent = new Intent(VisitCompleted.this, MenuActivity.class);
			startActivity(intent);
			finish();
		}
		else if(v.getId()==R.id.btn_submit){
			// checkboxStatus is indexed like list, since the adapter was built from it. No adapter
			// (the screen opened offline) means nothing is ticked.
			Boolean[] checkStatus = bspAdapter == null ? new Boolean[0] : bspAdapter.checkboxStatus;
			String Shops="";
			int checkedCount=0;
			// For rows A, B and C with 0 and 2 ticked, Shops becomes "A,C," and checkedCount 2.
			for(int j=0;j<checkStatus.length;j++){
				if(checkStatus[j]){
					String sc = list.get(j).get("ShopCode");
					Shops = Shops+sc+",";
					checkedCount++;
				}
			}
			if(checkedCount>0){
				// Drops the trailing comma; checkedCount above zero guarantees there is one. For
				// example, "A,C," becomes "A,C".
				Shops=Shops.substring(0, Shops.length()-1);
				message="DONE"+" "+getPreference("loginPassword")+" "+Shops;
				toastMessage="Visit Completion request has been sent successfully.";
				AlertDialog.Builder builder = new AlertDialog.Builder(VisitCompleted.this);
				builder.setMessage("Send Visit Completion request for "+Shops+" ?")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Only the exact value "yes" chooses the web service; any other value,
						// including the empty default, takes the SMS path.
						if(isWebserviceActivated.equals("yes")){
							if(isInternetOn()){
								
								new AsyncSendMessage().execute();
							}else{
								Toast.makeText(VisitCompleted.this, "no internet connection available", Toast.LENGTH_LONG).show();
							}
							// The rows go in onPostExecute, once the request has been taken.
							return;
						}else{
							sendMessage(senderLocation, message);
							Toast.makeText(VisitCompleted.this, toastMessage, Toast.LENGTH_SHORT).show();
						}
						// Only the SMS path gets here.
						removeTickedShops();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				})
				.show();
			}else{
				Toast.makeText(VisitCompleted.this, "Please select at least one shop", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * A network that is still connecting already counts as online. Any other state leaves the
	 * result false.
	 */
	public final boolean isInternetOn() {

		boolean connected = false;
		ConnectivityManager connec = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// A CONNECTED or CONNECTING state on either mobile or Wi-Fi counts as online; each
		// comparison queries the state again.
		if(Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED ||
				Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING ||
				Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING ||
				Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED) {
			connected = true;
		} else if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED ||
				Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED) {
			connected = false;
		}
		return connected;
	}
	@Override
	public void onBackPressed() {
		// Goes back to BSPVisit and closes this screen, so the back stack does not return here.
		Intent intent = new Intent(VisitCompleted.this, BSPVisit.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
	/** Removes the ticked shops from visit_completion, once their request has gone. */
	void removeTickedShops() {
		// Must run before recordCheck, because it reads the current list and the check boxes by
		// the same index.
		Boolean[] checkStatus = bspAdapter.checkboxStatus;
		for(int j=0;j<checkStatus.length;j++){
			if(checkStatus[j]){
				
				HashMap<String, String> map = list.get(j);
				
				String shopCode = map.get("ShopCode");
				String msisdn = map.get("msisdn");
				// Matching on both columns deletes every row with this pair, including duplicates
				// added by repeated plan submissions.
				database.execSQL("DELETE FROM visit_completion where shop_code=? and msisdn=?", new Object[]{shopCode, msisdn});
			}
		}
		// Rebuilds the list and adapter from the table, which clears all ticks.
		recordCheck();
	}
	class AsyncSendMessage extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(VisitCompleted.this);
			pDialog.setMessage("sending request,  please wait...");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			// Cannot be cancelled, so the screen stays blocked until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... aurl) {
				int row = 5;
				int column = 2;
				// Each row is a parameter name and value; paramTyped below gives one type per row,
				// in the same order.
				String rowColumn[][] = new String[row][column];

				rowColumn[0][0] = "SenderMSISDN";
				rowColumn[0][1] = senderMSISDN;
				rowColumn[1][0] = "Receiver";
				rowColumn[1][1] = senderLocation;
				rowColumn[2][0] = "Message";
				rowColumn[2][1] = message;
				rowColumn[3][0] = "UserName";
				rowColumn[3][1] = loginId;
				rowColumn[4][0] = "Password";
				rowColumn[4][1] = loginPassword;

				
				Class paramTyped[] = {String.class, String.class, String.class, String.class, String.class};
				
				String request = "ReceiveSMS";
				soapResult = soap.requestSoap(request, rowColumn, paramTyped);
				
				// "serverError" marks a failed request; any other reply is parsed, but the parsed
				// document is not kept.
				if(soapResult.equals("serverError")){
				}
				else{
					XMLfunctions.XMLfromString(soapResult);
				}
			
			return null;
		}

		@Override
		protected void onPostExecute(String success) {
			// onPostExecute already runs on the UI thread, so the Runnable runs at once, before
			// the dialog is dismissed.
			runOnUiThread(new Runnable() {
				public void run() {
					if(soapResult.equals("serverError")){
						// On failure the ticked rows stay, so the user can submit them again.
						Toast.makeText(VisitCompleted.this, Messages.SERVICE_UNAVAILABLE, Toast.LENGTH_SHORT).show();
						return;
					}
					// The success text shows for any other reply; the raw reply follows in a second
					// toast. Then the reported rows go, as on the SMS path.
					Toast.makeText(VisitCompleted.this, toastMessage, Toast.LENGTH_SHORT).show();
					Toast.makeText(VisitCompleted.this, ""+soapResult, Toast.LENGTH_LONG).show();
					removeTickedShops();
				}
			});
			pDialog.dismiss();
		}
	}
}
