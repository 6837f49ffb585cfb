/*
 * Loads the user's sent messages from a SOAP service and lists their time and text. onCreate
 * starts OutboxLists only when a mobile or Wi-Fi network is up. Its background step calls
 * loadOutbox, which fills list and builds a SimpleAdapter; onPostExecute then shows a service
 * error or attaches that adapter to the ListView. soapResult is the state both steps share. Back,
 * Home and the back key all go to MenuActivity and finish this screen.
 */
package com.garrobex.bsp.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Inbox extends ParentActivity implements AdapterView.OnItemClickListener,View.OnClickListener{

	private ListView listView;
	private Button btnBack,btnHome,btnList;
	SimpleAdapter adapter;
	ArrayList<HashMap<String, String>> list;
	ProgressDialog pDialog;
	String loginId,loginPassword;
	String xml;
	HashMap<String, String> rmap;
	String soapResult = "";
	String showServerProblemDialog = "no";
	Soap soap = new Soap();
	public String _link;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {    	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox);
		
		TextView txtTitle = (TextView) findViewById(R.id.txt_title);	
		txtTitle.setText("Inbox");	
		
		list = new ArrayList<HashMap<String, String>>();
		listView = (ListView) findViewById(R.id.list);
		
		//get preferences
			
		loginId = getPreference("loginId");
		loginPassword = getPreference("loginPassword");	
				    
	    initiateButtons(btnBack, R.id.btn_back);
	    initiateButtons(btnHome, R.id.btn_home);
		  
		 // With no network the list is never loaded and stays empty.
		 if(isInternetOn()){
			 new OutboxLists().execute();
		 }else{
				Toast.makeText(Inbox.this, "no internet connection available" ,
				Toast.LENGTH_LONG).show();
		 }
	}
	
	public void initiateButtons(Button btn, int id){
		btn = (Button) findViewById(id);
		btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view){
		
		if(view.getId() == R.id.btn_back){
			 Intent intent = new Intent(Inbox.this, MenuActivity.class);
	         startActivity(intent);
	         finish();			
		}else if(view.getId() == R.id.btn_home){
            Intent intent = new Intent(Inbox.this, MenuActivity.class);
		    startActivity(intent);
	        finish();		
	   }		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Runs on the background thread and only fills list and builds adapter, leaving the ListView
	 * to onPostExecute. Each OutSMSEntity element becomes one row. When the reply is "serverError"
	 * or does not parse, adapter keeps its prior value, which is null on the first load.
	 */
	public void loadOutbox(){
		
		String operationName = "OutSMSList";
			
		final String[][] parameter = new String[3][2];
		final Object[] type = new Object[] {String.class, String.class, String.class};
			
			parameter[0][0] = "MSISDN"; parameter[0][1] = loginId;
			// loginId is sent both as the MSISDN and as the UserName.
			parameter[1][0] = "UserName"; parameter[1][1] = loginId;
			parameter[2][0] = "Password"; parameter[2][1] = loginPassword;
			
			soapResult = soap.requestSoap(operationName, parameter, type);			
			showServerProblemDialog = "no";
			
			if(!soapResult.equals("serverError")){				
                 Document doc = XMLfunctions.XMLfromString(soapResult);
				
				if(doc != null){
					  
					NodeList nodes = doc.getElementsByTagName("OutSMSEntity");
					String[] from = new String[] {"time", "message"};
					
					int[] to = new int[] { R.id.txtTime, R.id.txtMessage};
					
					for (int i = 0; i < nodes.getLength(); i++) { 	
						Element e = (Element) nodes.item(i);
						
						HashMap<String, String> rmap = new HashMap<String, String>();
						
						rmap.put("time", XMLfunctions.getValue(e, "ITRCVDATE"));
						rmap.put("message", XMLfunctions.getValue(e, "SMSMSG"));
						
						list.add(rmap);
				    }
					
					// SimpleAdapter pairs from and to by index, so "time" fills txtTime and
					// "message" fills txtMessage.
					adapter = new SimpleAdapter(Inbox.this, list, R.layout.list_item_outbox, from, to);	
				}
								
			}			
	}
	
	class OutboxLists extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Inbox.this);
            pDialog.setMessage("loading, please wait...");
            pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pDialog.setIndeterminate(false);
            // Not cancelable; only onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }
        
		@Override
		protected String doInBackground(String... params) {
			
				loadOutbox();							
			return null;
			
		}
		
		/**
		 * Dismisses the dialog first, then branches on soapResult; the Runnable runs at once since
		 * this callback is already on the UI thread.
		 */
		protected void onPostExecute(String result) {

            // dismiss the dialog
            pDialog.dismiss();

            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                public void run() {	
                	if(soapResult.equals("serverError")){
                        Toast.makeText(Inbox.this, "service is currently not available. please try again later.",Toast.LENGTH_LONG).show();
                	}else{
                		// A parsed reply with no OutSMSEntity elements attaches an adapter with no
                		// rows.
                		listView.setAdapter(adapter);   
                	}
                	
                }
            });

		}
    }
	
	/**
	 * Splits a second count into zero-padded hours, minutes and seconds. For 3725 this gives 1
	 * hour, 125 seconds left making 2 minutes, and 5 seconds, so "01:02:05". Hours are not capped
	 * at 24.
	 */
	private String getDurationString(int seconds) {
		 
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
 
        return twoDigitString(hours) + ":" + twoDigitString(minutes) + ":"
                + twoDigitString(seconds);
    }
 
    /**
     * Pads single digits with a leading zero: 0 gives "00", 7 gives "07", and 42 stays "42".
     */
    private String twoDigitString(int number) {
 
        if (number == 0) {
            return "00";
        }
 
        if (number / 10 == 0) {
            return "0" + number;
        }
 
        return String.valueOf(number);
    }

	/** Back Button handling **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	boolean result;

	// The back key opens MenuActivity and returns true to consume the event, so the superclass
	// does not handle it too.
	if ((keyCode==KeyEvent.KEYCODE_BACK)) {
		Intent intent = new Intent(Inbox.this, MenuActivity.class);
		startActivity(intent);
		finish();
		result=true;
	} else {
		result = super.onKeyDown(keyCode, event);
	}

	return result;
	}
	
	// checking internet connection
		public final boolean isInternetOn() {
			// Becomes true only when Utility.networkState reports the mobile or Wi-Fi network as
			// connected or connecting.
			boolean checkInternet = false;

			// get Connectivity Manager object to check connection
			ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			// Check for network connections
			if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED
					|| Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING
					|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING
					|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED) {

				// if connected with internet

				checkInternet = true;

			} else if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) != NetworkInfo.State.DISCONNECTED
					&& Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED) {

			}
			return checkInternet;
		}

}
