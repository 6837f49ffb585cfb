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

/**
 * Shows the visit plan cached in visit_plan and fetches it from the GetVisitPlan service when the
 * table is empty. Submitting ticked shops sends a PLAN message and copies them into
 * visit_cancellation and visit_completion for the other visit screens.
 */
public class VisitPlan extends ParentActivity implements View.OnClickListener{
	private ListView listView;
	private TextView txtTitle;
	private Button btnSubmit, btnBack, btnHome;
	public static SQLiteDatabase database;
	ArrayList<HashMap<String, String>> list;

	ProgressDialog pDialog;
	SimpleAdapter adapter;
	String xml;
	String senderMSISDN;
	String customerMSISDN;
	String senderLocation="9123";
	String message;
	String toastMessage;
	String isWebserviceActivated="";
	String loginId;
	String loginPassword;
	BSPListCheckedAdapter bspAdapter;
	
	Soap soap = new Soap();
	String soapResult="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_plan);
		
		txtTitle=(TextView)findViewById(R.id.txt_title);
		txtTitle.setText("Visit Plan");
		isWebserviceActivated=getPreference("isWebserviceActivated");
		senderMSISDN=getPreference("senderMSISDN");
		loginId=getPreference("loginId");
		loginPassword=getPreference("loginPassword");
		listView=(ListView)findViewById(R.id.list);
		list = new ArrayList<HashMap<String,String>>();
		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnSubmit, R.id.btn_submit);
		// Looked up directly because it is relabelled. On this screen it clears the cache and
		// reloads the plan.
		btnHome = (Button) findViewById(R.id.btn_home);
		btnHome.setOnClickListener(this);
		btnHome.setText("Refresh");
		database = openOrCreateDatabase(URLs.DATABASE_NAME, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		database.setVersion(1);
		database.setLocale(Locale.getDefault());
		// All three tables are created here so the screens that read them find them, even before
		// anything is submitted.
		database.execSQL("CREATE TABLE IF NOT EXISTS visit_plan (_id INTEGER PRIMARY KEY, shop_code TEXT, msisdn TEXT);");
		database.execSQL("CREATE TABLE IF NOT EXISTS visit_cancellation (_id INTEGER PRIMARY KEY, shop_code TEXT, msisdn TEXT);");
		database.execSQL("CREATE TABLE IF NOT EXISTS visit_completion (_id INTEGER PRIMARY KEY, shop_code TEXT, msisdn TEXT);");
		
		// The plan is read or fetched only when a connection is reported.
		if(isInternetOn()){
			recordCheck();
		}else{
			Toast.makeText(VisitPlan.this, "no internet connection available", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Appends table rows to list without clearing it, so callers must start from an empty list.
	 * Otherwise entries repeat and list indices stop matching checkboxStatus. On an empty table it
	 * starts a fetch whose completion calls back here if it brought rows.
	 */
	public void recordCheck(){
		Cursor cursor = database.rawQuery("SELECT * FROM visit_plan", null);
		if(cursor.getCount()!=0){
			while (cursor.moveToNext()) {
				String ShopCode = cursor.getString(cursor.getColumnIndex("shop_code"));
				String msisdn = cursor.getString(cursor.getColumnIndex("msisdn"));
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ShopCode",ShopCode);
				map.put("msisdn",msisdn);
				this.list.add(map);
				}
			bspAdapter=new BSPListCheckedAdapter(VisitPlan.this, this.list);
			listView.setAdapter(bspAdapter);
		}else{
			// Nothing cached locally: load the plan from the web service
			new VisitPlanAsync().execute();
		}
		cursor.close();
	}


	public void initiateButtons(Button btn , int id){
		btn=(Button)findViewById(id);
		btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_back){
			Intent intent = new Intent(VisitPlan.this, BSPVisit.class);
			startActivity(intent);
			finish();
		}
		else if(v.getId()==R.id.btn_home){
			// Emptying the table makes recordCheck start a fresh fetch. list is cleared first
			// because recordCheck only appends, and its old check boxes go with it.
			database.execSQL("DELETE FROM visit_plan");
			list.clear();
			bspAdapter = null;
			recordCheck();
			
		}
		else if(v.getId()==R.id.btn_submit){
			
			// checkboxStatus is indexed like list, since the adapter was built from it. No adapter
			// (no plan loaded) means nothing is ticked.
			Boolean[] checkStatus = bspAdapter == null ? new Boolean[0] : bspAdapter.checkboxStatus;
			String Shops="";
			int checkedCount=0;
			for(int j=0;j<checkStatus.length;j++){
				if(checkStatus[j]){
					String sc = list.get(j).get("ShopCode");
					Shops = Shops+sc+",";
					checkedCount++;
				}
			}
			if(checkedCount>0){
				// Drops the trailing comma: ticking A1 and B2 gives "A1,B2" and the message "PLAN
				// <password> A1,B2".
				Shops=Shops.substring(0, Shops.length()-1);
				message="PLAN"+" "+getPreference("loginPassword")+" "+Shops;
				toastMessage="Visit Plan request has been sent successfully.";
				AlertDialog.Builder builder = new AlertDialog.Builder(VisitPlan.this);
				builder.setMessage("Send Visit Plan request for "+Shops+" ?")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(isWebserviceActivated.equals("yes")){
							
							new AsyncSendMessage().execute();
							// The copies are made in onPostExecute, once the request has been taken.
							return;
						}else{
							sendMessage(senderLocation, message);
							Toast.makeText(VisitPlan.this, toastMessage, Toast.LENGTH_SHORT).show();
						}
						// Only the SMS path gets here.
						copyTickedShops();
						
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				})
				.show();
			}else{
				Toast.makeText(VisitPlan.this, "Please select at least one shop", Toast.LENGTH_SHORT).show();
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
		Intent intent = new Intent(VisitPlan.this, BSPVisit.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
	/**
	 * Fetches the plan and caches it in visit_plan; started only when that table is empty.
	 */
	class VisitPlanAsync extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(VisitPlan.this);
			pDialog.setMessage("loading, please wait...");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			// Left cancelable, unlike the send dialog. Dismissing it does not stop the fetch.
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... aurl) {
				int row = 2;
				int column = 2;
				String rowColumn[][] = new String[row][column];

				rowColumn[0][0] = "UserName";
				rowColumn[0][1] = loginId;
				rowColumn[1][0] = "Password";
				rowColumn[1][1] = loginPassword;
				
				Class paramTyped[] = {String.class, String.class};
				
				String request = "GetVisitPlan";
				soapResult = soap.requestSoap(request, rowColumn, paramTyped);
				
				if(soapResult.equals("serverError")){
				}
				else{
					// Each VisitPlanEntity element becomes one row, with its ContactNo stored as
					// msisdn. On "serverError" or a null document nothing is cached.
					Document doc = XMLfunctions.XMLfromString(soapResult);
					if(doc != null){
						NodeList nl = doc.getElementsByTagName("VisitPlanEntity");
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							String shopCode = XMLfunctions.getValue(e, "ShopCode");
							String msisdn = XMLfunctions.getValue(e, "ContactNo");
							
							// Written from the background thread; recordCheck reads the rows only
							// after onPostExecute.
							database.execSQL("INSERT INTO visit_plan Values (null,?, ?);", new Object[]{shopCode, msisdn});
						}		
					}
				}
			
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			runOnUiThread(new Runnable() {
				public void run() {
					
					// Rereads the table that doInBackground has just filled. A fetch that brought
					// no rows starts no other.
					if(DatabaseUtils.queryNumEntries(database, "visit_plan") != 0)
						recordCheck();
					else
						Toast.makeText(VisitPlan.this, Messages.SERVICE_UNAVAILABLE, Toast.LENGTH_LONG).show();
					
				}
			});
			pDialog.dismiss();
		}
	}

	
	/**
	 * Copies the ticked shops into visit_cancellation and visit_completion, once their plan has
	 * gone. visit_plan keeps its rows, so submitting a shop again adds another copy to each table.
	 */
	void copyTickedShops() {
		Boolean[] checkStatus = bspAdapter.checkboxStatus;
		for(int j=0;j<checkStatus.length;j++){
			if(checkStatus[j]){
				
				HashMap<String, String> map = list.get(j);
				
				String shopCode = map.get("ShopCode");
				String msisdn = map.get("msisdn");

				// The null id lets SQLite assign the INTEGER PRIMARY KEY.
				database.execSQL("INSERT INTO visit_cancellation Values (null,?, ?);", new Object[]{shopCode, msisdn});
				database.execSQL("INSERT INTO visit_completion Values (null,?, ?);", new Object[]{shopCode, msisdn});
			}
		}
	}

	/**
	 * Sends the PLAN message through the ReceiveSMS call. message and toastMessage must be set
	 * before execute, because the background thread reads them.
	 */
	class AsyncSendMessage extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(VisitPlan.this);
			pDialog.setMessage("sending request,  please wait...");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... aurl) {
				int row = 5;
				int column = 2;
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

				
				// One parameter type per row of rowColumn; the two must keep the same length.
				Class paramTyped[] = {String.class, String.class, String.class, String.class, String.class};
				
				String request = "ReceiveSMS";
				soapResult = soap.requestSoap(request, rowColumn, paramTyped);
				
				// "serverError" is the failure marker from requestSoap. Any other reply is parsed,
				// and the parsed document is not used.
				if(soapResult.equals("serverError")){
				}
				else{
					XMLfunctions.XMLfromString(soapResult);
				}
			
			return null;
		}

		@Override
		protected void onPostExecute(String success) {
			runOnUiThread(new Runnable() {
				public void run() {
					if(soapResult.equals("serverError")){
						Toast.makeText(VisitPlan.this, Messages.SERVICE_UNAVAILABLE, Toast.LENGTH_SHORT).show();
						return;
					}
					// The success text shows for any other reply; the raw reply follows in a second
					// toast. Then the ticked shops are copied, as on the SMS path.
					Toast.makeText(VisitPlan.this, toastMessage, Toast.LENGTH_SHORT).show();
					Toast.makeText(VisitPlan.this, ""+soapResult, Toast.LENGTH_LONG).show();
					copyTickedShops();
				}
			});
			pDialog.dismiss();
		}
	}
}
