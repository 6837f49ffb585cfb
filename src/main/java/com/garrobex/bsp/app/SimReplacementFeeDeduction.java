/*
 * Lists SIM replacement records kept in a local SQLite table as radio-selectable rows, and sends a
 * fee deduction request for the chosen record. onCreate reads the login settings from preferences,
 * opens the database and fills the list through recordCheck, which builds a new
 * SimReplacementRadioAdapter over the same list it has just filled. Submit reads the adapter's
 * selectedLocation and uses it as an index into that list. After the user confirms, the request
 * goes through the SOAP call in AsyncSendMessage or through sendMessage, chosen by the
 * isWebserviceActivated preference. The deduction text is then saved as a preference, and the list
 * is reloaded.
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

public class SimReplacementFeeDeduction extends ParentActivity implements View.OnClickListener{
	private TextView txtTitle;
	private Button btnBack,btnHome,btnSubmit;
	private ListView listView;
	SimReplacementRadioAdapter simReplacementAdapter;
	/**
	 * Static, so it is shared by every instance of this activity; it is opened in onCreate before
	 * recordCheck queries it.
	 */
	public static SQLiteDatabase database;
	/**
	 * Rows read from sim_replacement, each a map with msisdn, serial and serial_id keys; a
	 * position here is the same position in simReplacementAdapter.
	 */
	ArrayList<HashMap<String, String>> list;
	SimpleAdapter adapter;
	/**
	 * message carries the login password and is what gets sent; simReplacementFeeDeduction is the
	 * same text without the password and is what gets stored in preferences.
	 */
	String senderMSISDN,loginId,loginPassword,message,customerMSISDN,simReplacementFeeDeduction;
	String toastMessage;
	ProgressDialog pDialog;
	Soap soap= new Soap();
	String xml;
	String soapResult="";
	/**
	 * Used both as the SMS destination for sendMessage and as the Receiver parameter of the SOAP
	 * call.
	 */
	String senderLocation="9123";
	/**
	 * Only the exact value "yes" selects the SOAP path; any other value sends by sendMessage.
	 */
	String isWebserviceActivated="";
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visit_plan);
       
        // The starting intent must carry extras, because getExtras returns null when there are
        // none; this msisdn is passed back to SimReplacement when leaving.
        customerMSISDN=getIntent().getExtras().getString("msisdn");
        txtTitle=(TextView)findViewById(R.id.txt_title);
        txtTitle.setText("Fee Deduction");
        isWebserviceActivated=getPreference("isWebserviceActivated");
        senderMSISDN=getPreference("senderMSISDN");
        loginId=getPreference("loginId");
        loginPassword=getPreference("loginPassword");
    	listView=(ListView)findViewById(R.id.list);
        list= new ArrayList<HashMap<String,String>>();
        // Each call looks the button up by id and routes its clicks to onClick; the home button is
        // relabelled Refresh and reloads the list instead of leaving.
        initiateButtons(btnBack, R.id.btn_back);
        initiateButtons(btnHome, R.id.btn_home);
        initiateButtons(btnSubmit, R.id.btn_submit);
        
        database=openOrCreateDatabase(URLs.DATABASE_NAME, SQLiteDatabase.CREATE_IF_NECESSARY, null);
        database.setVersion(1);
	    database.setLocale(Locale.getDefault());
	    // The table must exist before recordCheck runs its SELECT, or the query would fail on a
	    // fresh database.
	    database.execSQL("CREATE TABLE IF NOT EXISTS sim_replacement (_id INTEGER PRIMARY KEY, msisdn TEXT, serial TEXT, serial_id TEXT);");
        
        // Without a network the list is never loaded, so simReplacementAdapter stays null and
        // submit only shows "Please select an msisdn".
        if(isInternetOn())
        	recordCheck();
        else 
       		Toast.makeText(this, "no internet connection available", Toast.LENGTH_LONG).show();
    }
    
    /**
     * Rebuilds the list from every row of sim_replacement and installs a fresh adapter. The new
     * adapter starts with selectedLocation at -1, so each reload clears the user's choice. When
     * the table is empty, an adapter over the empty list replaces the old one, so earlier rows
     * disappear from the screen.
     */
    public void recordCheck()
    {
    	list= new ArrayList<HashMap<String,String>>();
    	list.clear();
    	Cursor cursor=database.rawQuery("SELECT * FROM sim_replacement",null);
		if(cursor.getCount()==0){
			Toast.makeText(SimReplacementFeeDeduction.this, "No record found", Toast.LENGTH_SHORT).show();
			simReplacementAdapter= new SimReplacementRadioAdapter(this, list);
		    listView.setAdapter(simReplacementAdapter);
		}
		else{
		while(cursor.moveToNext()){
			// The column names must match those in the CREATE TABLE statement; getColumnIndex
			// returns -1 for an unknown name.
			String msisdn=cursor.getString(cursor.getColumnIndex("msisdn"));
			String serial=cursor.getString(cursor.getColumnIndex("serial"));
			String serial_id=cursor.getString(cursor.getColumnIndex("serial_id"));
			HashMap<String,String> map=new HashMap<String, String>();
			map.put("msisdn", msisdn);
			map.put("serial", serial);
			map.put("serial_id", serial_id);
			list.add(map);
		}
		
		simReplacementAdapter= new SimReplacementRadioAdapter(this, list);
	    listView.setAdapter(simReplacementAdapter);
   }
		// Runs after both branches, so the cursor is closed whether or not rows were found.
		cursor.close();
    }
    
    
	public void initiateButtons(Button btn, int id)
	{
		btn=(Button)findViewById(id);
		btn.setOnClickListener(this);
		if(id==R.id.btn_home)
			btn.setText("Refresh");
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_back)
		{
			Intent intent= new Intent(SimReplacementFeeDeduction.this,SimReplacement.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		}
		if(v.getId()==R.id.btn_home)
		{
			recordCheck();
			
		}
		if(v.getId()==R.id.btn_submit)
		{
			// A value of -1 means no radio button has been clicked yet. A value of 0 or more is a
			// valid index into list, because the adapter was built over this same list object.
			if(simReplacementAdapter!=null && simReplacementAdapter.selectedLocation>=0){
				HashMap<String, String> map= list.get(simReplacementAdapter.selectedLocation);
				// Declared final so the dialog's click listener can read them after this method
				// returns.
				final String msisdn= map.get("msisdn");
				String serial= map.get("serial");
				final String serial_id= map.get("serial_id");
				// Set before the dialog is shown so that both the direct path and onPostExecute
				// show the same text.
				toastMessage="SIM replacement fee deduction for "+msisdn+" has been sent successfuly.";
				new AlertDialog.Builder(SimReplacementFeeDeduction.this)
		         .setMessage("Send fee deduction request for "+msisdn)
		         .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int id) {
		           		// Produces "BALD <password> <msisdn> <serial_id>"; for example, msisdn
		           		// 1712345678 with serial_id 42 gives "BALD pw 1712345678 42".
		           		message="BALD "+getPreference("loginPassword")+" "+msisdn+" "+serial_id;
		           		simReplacementFeeDeduction="BALD "+msisdn+" "+serial_id;
		           		if(isWebserviceActivated.equals("yes"))
		    			{
		    				if(isInternetOn()){
		    					new AsyncSendMessage().execute();
		    				}
		    				else
		    				{
		    					Toast.makeText(SimReplacementFeeDeduction.this, "no internet connection available", Toast.LENGTH_LONG).show();	
		    				}	
		    			}else{
		    			
			    			// On this path the request counts as sent at once; sendMessage returns
			    			// no result, so the preferences are saved without any check.
			    			sendMessage(senderLocation, message);
			    	        savePreference("simReplacementFeeDeduction", simReplacementFeeDeduction);
			    	        savePreference("simReplacementType", "simReplacement");
			           		Toast.makeText(SimReplacementFeeDeduction.this, toastMessage, Toast.LENGTH_SHORT).show();
			    		}
		           		// Runs straight after execute() returns, before the background send
		           		// finishes, and it resets the selection in both paths.
		           		recordCheck();
		             }
		         })
		         .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int id) {
		            
		             }
		         })
		         .show();
			}
			else
				Toast.makeText(SimReplacementFeeDeduction.this, "Please select an msisdn", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Returns true when the mobile or Wi-Fi network is CONNECTED or CONNECTING, as reported by
	 * Utility.networkState; every other combination returns false.
	 */
	public final boolean isInternetOn() {
		 
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
 
        if ( Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == android.net.NetworkInfo.State.CONNECTED
        		|| Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == android.net.NetworkInfo.State.CONNECTING || Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == android.net.NetworkInfo.State.CONNECTING
                	|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == android.net.NetworkInfo.State.CONNECTED ) {
 
           
            return true;
        }else if ( Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == android.net.NetworkInfo.State.DISCONNECTED
        		|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == android.net.NetworkInfo.State.DISCONNECTED ){
 
        	return false;
        }
		return false;
        
    }
	@Override
	public void onBackPressed() {
		// Back always goes to SimReplacement with the customer msisdn instead of simply returning
		// to whatever screen came before.
		Intent intent= new Intent(SimReplacementFeeDeduction.this,SimReplacement.class);
		intent.putExtra("msisdn", customerMSISDN);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Reads message, senderMSISDN, loginId and loginPassword, which are set on the UI thread
	 * before execute(). It writes soapResult in the background, and onPostExecute reads it
	 * afterwards.
	 */
	class AsyncSendMessage extends AsyncTask<String, String, String> {
		 
        /**
         * Before starting background thread Show Progress Dialog
         * */
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SimReplacementFeeDeduction.this);
            pDialog.setMessage("sending request, please wait...");
            pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
            pDialog.setIndeterminate(false);
            // Because the dialog cannot be cancelled, the screen stays blocked until onPostExecute
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }
        
        /**
         * Sends the fee deduction message through the SOAP service
         * */
        @Override
        protected String doInBackground(String... args) {

	           String operationName="ReceiveSMS";
	           // Five name/value pairs, matched by index with the five types in
	           // parametersValueType.
	           String[][] parametersNameValue= new String[5][2];;
	           parametersNameValue[0][0]="SenderMSISDN";
	           parametersNameValue[0][1]=senderMSISDN;
	           parametersNameValue[1][0]="Receiver";
	           parametersNameValue[1][1]=senderLocation;
	           parametersNameValue[2][0]="Message";
	           parametersNameValue[2][1]=message;
	           parametersNameValue[3][0]="UserName";
	           parametersNameValue[3][1]=loginId;
	           parametersNameValue[4][0]="Password";
	           parametersNameValue[4][1]=loginPassword;
	           Object[] parametersValueType= {String.class,String.class,String.class,String.class,String.class};
	           
	           soapResult =soap.requestSoap(operationName, parametersNameValue, parametersValueType);
	           
			   // "serverError" is the failure marker returned by requestSoap; any other result is
			   // handed to XMLfunctions.XMLfromString.
			   if(!soapResult.equals("serverError"))
				   XMLfunctions.XMLfromString(soapResult);
			
            return null;
        }
 
        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
        	// onPostExecute already runs on the UI thread, so this block runs right away.
        	// Preferences are saved only when the call did not fail.
        	runOnUiThread(new Runnable() {
                public void run() {
                	if(soapResult.equals("serverError")){
                		showNotification(Messages.SERVICE_UNAVAILABLE);
                		return;
                	}
                	showNotification(toastMessage);
        			savePreference("simReplacementType", "simReplacement");
        			savePreference("simReplacementFeeDeduction", simReplacementFeeDeduction);
        			
                }
        	});
            // This still runs on failure, because the return statement only leaves the Runnable.
            pDialog.dismiss();
        }
	}
}
