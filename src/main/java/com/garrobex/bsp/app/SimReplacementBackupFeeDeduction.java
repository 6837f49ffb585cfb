package com.garrobex.bsp.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

/**
 * Lists backup SIM records stored in the local database and sends a "BALD" fee deduction request
 * for the chosen one, either through the web service or by SMS.
 */
public class SimReplacementBackupFeeDeduction extends ParentActivity implements View.OnClickListener
{
	//array list to store msisdn list.
	ArrayList<HashMap<String, String>> list;
	SimpleAdapter adapter;
	SimReplacementRadioAdapter simReplacementAdapter;

	//widgets of the activity.
	private TextView txtTitle;
	private ListView listView;
	private Button btnBack, btnHome, btnSubmit;
	
	String loginId, loginPassword, message;
	
	ProgressDialog pDialog;
	Soap soap = new Soap();
	
	String xml, senderMSISDN, customerMSISDN, toastMessage, simReplacementFeeDeduction;
	String soapResult = ""; //a variable for storing SOAP response data
	/**
	 * Receiver for both the SMS and the web service "Receiver" field.
	 */
	String senderLocation = "9123";
	String isWebserviceActivated = "";

	//database holding the backup SIM replacement records.
	public static SQLiteDatabase database;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// This layout must provide the list, btn_back, btn_home and btn_submit ids.
		setContentView(R.layout.visit_plan);

		//get passed value.
		customerMSISDN = getIntent().getExtras().getString("msisdn");

		//defining widgets of the activity and setting header label of the activity.
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText("Fee Deduction");
		
		//receiving data from stored preferences.
		isWebserviceActivated = getPreference("isWebserviceActivated");
		senderMSISDN = getPreference("senderMSISDN");
		loginId = getPreference("loginId");
		loginPassword = getPreference("loginPassword");

        //defining widgets of the activity.
		listView = (ListView) findViewById(R.id.list);

		//create an array list.
		list = new ArrayList<HashMap<String, String>>();

		//initialize buttons.
		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnHome, R.id.btn_home);
		initiateButtons(btnSubmit, R.id.btn_submit);

		// defining database to store records.
		database = openOrCreateDatabase(URLs.DATABASE_NAME, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		database.setVersion(1);
		database.setLocale(Locale.getDefault());
		
		//add table if it is not available.
		database.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "backup_sim_replacement"
				+ " (_id INTEGER PRIMARY KEY, "
				+ "msisdn TEXT, "
				+ "serial TEXT, "
				+ "serial_id TEXT);"
				);

		// Records load only while a network is reported. Offline, no adapter is set, so submit
		// asks for a selection.
		if(isInternetOn())
		{
			recordCheck();
		}
		else
		{
			Toast.makeText(SimReplacementBackupFeeDeduction.this, "no internet connection available", Toast.LENGTH_LONG).show();
		}
	}

	//loads the stored backup SIM records into the list view.
	public void recordCheck()
	{
		// A fresh list and adapter are built together because selectedLocation indexes into this
		// list. Replacing one without the other would pick the wrong row.
		list = new ArrayList<HashMap<String, String>>();
		list.clear();
		
		Cursor cursor = database.rawQuery("SELECT * FROM backup_sim_replacement", null);

		if (cursor.getCount() != 0)
		{
			//looping through all rows and adding them to the list.
			while (cursor.moveToNext())
			{
				String msisdn = cursor.getString(cursor.getColumnIndex("msisdn"));
				String serial = cursor.getString(cursor.getColumnIndex("serial"));
				String serial_id = cursor.getString(cursor.getColumnIndex("serial_id"));

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("msisdn", msisdn);
				map.put("serial", serial);
				map.put("serial_id", serial_id);

				list.add(map);
			}

			//creating adapter.
			simReplacementAdapter = new SimReplacementRadioAdapter(this, list);
			listView.setAdapter(simReplacementAdapter);
		} 
		else
		{
			// An empty adapter still replaces the earlier one, so rows from an earlier load no
			// longer show.
			Toast.makeText(SimReplacementBackupFeeDeduction.this, "No record found", Toast.LENGTH_SHORT).show();

			//creating adapter.
			simReplacementAdapter = new SimReplacementRadioAdapter(this, list);
			listView.setAdapter(simReplacementAdapter);
		}
		cursor.close();
	}

	//attaching buttons with onclick listeners.
	public void initiateButtons(Button btn, int id)
	{
		btn = (Button)findViewById(id);
		btn.setOnClickListener(this);
		
		// This screen relabels the home button, and its click reloads the records instead of going
		// home.
		if(id == R.id.btn_home)
		{
			btn.setText("Refresh");
		}
	}

	//override onClick() method to behave something while a button is clicked.
	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.btn_back)
		{
			Intent intent = new Intent(SimReplacementBackupFeeDeduction.this, SimReplacement.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		}
		else if(v.getId() == R.id.btn_home)
		{
			recordCheck();
		}
		else if(v.getId() == R.id.btn_submit)
		{
			// A negative selectedLocation means no row is chosen.
			if(simReplacementAdapter != null && simReplacementAdapter.selectedLocation >= 0)
			{
				HashMap<String, String> map = list.get(simReplacementAdapter.selectedLocation);

				//receive selected menu data and assign to corresponding string variable.
				final String msisdn = map.get("msisdn");
				final String serial = map.get("serial");
				final String serial_id = map.get("serial_id");
				
				toastMessage = "SIM replacement fee deduction for " + msisdn + " has been sent successfuly.";

				AlertDialog.Builder builder = new AlertDialog.Builder (SimReplacementBackupFeeDeduction.this);
				builder.setMessage("Send fee deduction request for " + msisdn)
				.setPositiveButton ("Ok", new DialogInterface.OnClickListener ()
				{
					public void onClick (DialogInterface dialog, int id)
					{
						// Built when OK is pressed, with the password read again from preferences.
						// The serial column is not sent. Example: msisdn 1912345678 and serial_id
						// 7 give "BALD <password> 1912345678 7".
						message = "BALD " + getPreference("loginPassword") + " " + msisdn + " " + serial_id; 
						simReplacementFeeDeduction =  "BALD " + msisdn + " " + serial_id;
						
						// Only the exact value "yes" uses the web service. An empty or any other
						// value falls back to SMS.
						if(isWebserviceActivated.equals("yes"))
						{
							if(isInternetOn())
							{
								new AsyncSendMessage().execute();
							}
							else
							{
								Toast.makeText(SimReplacementBackupFeeDeduction.this, "no internet connection available", Toast.LENGTH_LONG).show();
							}
							
						}
						else
						{
							sendMessage(senderLocation, message);
							
							// On the SMS path these preferences are saved and the success told at
							// once. The web service path does both in onPostExecute.
							savePreference("simReplacementFeeDeduction", simReplacementFeeDeduction);
							savePreference("simReplacementType", "backupSimReplacement");
							Toast.makeText(SimReplacementBackupFeeDeduction.this, toastMessage, Toast.LENGTH_SHORT).show();
						}
						
						recordCheck();
					}
				})
				.setNegativeButton ("Cancel", new DialogInterface.OnClickListener ()
				{
					public void onClick (DialogInterface dialog, int id)
					{
					}
				})
				.show();
			}
			else
			{
				Toast.makeText(SimReplacementBackupFeeDeduction.this, "Please select an msisdn", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	//a class to implements asynctask event for send messages to webservice.
	class AsyncSendMessage extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			//preparing progress dialog and displaying it.
			pDialog = new ProgressDialog(SimReplacementBackupFeeDeduction.this);
			pDialog.setMessage("sending request, please wait...");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot act until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) 
		{
			//send SOAP request to webservice method.
			String MethodName = "ReceiveSMS";	

			// Five name/value pairs. DataTypes must list one type per pair, in the same order.
			String[][] query = new String[5][2];

			query[0] = new String[]{"SenderMSISDN", senderMSISDN};
			query[1] = new String[]{"Receiver", senderLocation};
			query[2] = new String[]{"Message", message};
			query[3] = new String[]{"UserName", loginId};
			query[4] = new String[]{"Password", loginPassword};

			Object[] DataTypes = new Object[]{String.class, String.class, String.class, String.class, String.class};

			//request SOAP service to get desired XML data.
			soapResult = soap.requestSoap(MethodName, query, DataTypes);

			// "serverError" is the failure marker from requestSoap. Only other replies are parsed,
			// and the parse result is not used.
			if(!soapResult.equals("serverError")) 
				XMLfunctions.XMLfromString(soapResult);

			return null;
		}

		//creating a runable thread for display update on UI.
		@Override
		protected void onPostExecute(String result) 
		{
			//updating UI from Background thread.
			runOnUiThread(new Runnable() 
			{
				// onPostExecute already runs on the UI thread, so this runnable runs at once. A
				// failed request is told as such, and nothing is saved.
				public void run() 
				{
					if(soapResult.equals("serverError"))
					{
						showNotification(Messages.SERVICE_UNAVAILABLE);
						return;
					}
					showNotification(toastMessage);
					savePreference("simReplacementFeeDeduction", simReplacementFeeDeduction);
					savePreference("simReplacementType", "backupSimReplacement");
				}
			});
			
			//close the progress dialog, after finish all works.
			pDialog.dismiss();
		}
	}
	
	//check network connection availability.
	public final boolean isInternetOn()
	{
		//get Connectivity Manager Object from system service.
		ConnectivityManager connec = (ConnectivityManager)getSystemService(SimReplacementBackupFeeDeduction.this.CONNECTIVITY_SERVICE);
		
		//if connected with internet.
	    if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED || Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING ||
	    		Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING || Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED )
	    {
	    	// Network 0 is mobile and 1 is Wi-Fi, and a connecting state counts as online.
	    	return true;
	    }
	    //if not connected with internet.
	    else if(Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED || Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED)
	    {
	    	return false;
	    }
	    
		return false;
	}
	
	//override onBackPressed() method to do something while android's back button is clicked.
	@Override
	public void onBackPressed() 
	{
		Intent intent = new Intent(SimReplacementBackupFeeDeduction.this, SimReplacement.class);
		intent.putExtra("msisdn", customerMSISDN);
		startActivity(intent);
		finish();
		// Returns to SimReplacement with the MSISDN, which that screen reads as a required extra.
		super.onBackPressed();
	}
}
