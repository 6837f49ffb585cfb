/*
 * Lets a user send a work-code request for a customer number as a text message. onCreate fills the
 * MSISDN from the launching intent, reads the saved login and starts AsyncWorkCode, whose
 * background step calls loadWorkCodes to fetch codes over SOAP into two parallel lists. The
 * work-code text watcher looks typed codes up in those lists to show their details. The submit
 * click checks the fields, then asks for confirmation before sending. The back, home and hardware
 * back keys move to other screens and finish this one.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WorkCodeSubmission extends ParentActivity implements View.OnClickListener {
	private Button btnBack; // back button
	private Button btnHome; // home button
	private TextView txtTitle; // title of the page
	private Button btnSubmit; // submit button
	/**
	 * Raw SOAP reply. loadWorkCodes writes it on the background thread, and the UI thread reads it
	 * afterwards to detect "serverError".
	 */
	String soapResult;
	private String customerMSISDN="";
	//Declare Elements
	private EditText etMSISDN; //edit text for MSIDN
	private EditText etWorkcode; //edit text for Work Code
	private EditText etComplainNature; //edit text for Complain Nature
	private EditText etAlternateNo; //edit text for Alternate Number
	private String msisdn; //string of MSISDN number
	private String workcode; //string of Work Code
	private String ComplainNature; //string of Complain Nature
	private String alternateno; //string of Alternate Number
	
	private String title; //title of activity
	
	//Progress Dialog
	private ProgressDialog pDialog;
	
	Soap soap = new Soap();
	
	//WorkCode List
	String xml;
	ArrayAdapter<String> adapterWorkCode;
	/**
	 * Parallel lists: index i of listWorkCode holds a code and the same index of
	 * listWorkCodeDetails holds its details. Once loaded, index 0 is a header with empty details.
	 */
	List<String> listWorkCode = new ArrayList<String>();
	List<String> listWorkCodeDetails = new ArrayList<String>();
	
	int workCodePossition;
	//Login details 
	String loginId;
	String loginPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.work_code_submission); // xml file layout setting
		
		// The launching intent must carry extras with an "msisdn" entry; without extras
		// getExtras() returns null and this line throws.
		customerMSISDN = getIntent().getExtras().getString("msisdn");
		
		title = "Work Code Submission"; // title of the page
		txtTitle = (TextView) findViewById(R.id.txt_title); // title page
		txtTitle.setText(title); // setting title
		
		initiateButtons(btnBack, R.id.btn_back); // initialize back button
		initiateButtons(btnHome, R.id.btn_home); // initialize home button
		initiateButtons(btnSubmit, R.id.btn_submit); // initialize submit button
		etMSISDN = (EditText) findViewById(R.id.msisdn); //initialize activity elements
		etWorkcode = (EditText) findViewById(R.id.workcode); //initialize activity elements
		etComplainNature = (EditText) findViewById(R.id.complainnature); //initialize activity elements
		etAlternateNo = (EditText) findViewById(R.id.alernateno); //initialize activity elements
		
		etMSISDN.setText(customerMSISDN);
		
		// The credentials come from the preferences helper inherited from ParentActivity and are
		// sent with the work-code list request.
		loginId = getPreference("loginId");
		loginPassword = getPreference("loginPassword");
		
		LinearLayout lyotDismisKeyboard = (LinearLayout) findViewById(R.id.layout_dismis);
		// Tapping the background layout hides the soft keyboard for whichever view currently has
		// focus.
		lyotDismisKeyboard.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});
		
		etWorkcode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String wc = etWorkcode.getText().toString();
				
				// show the details of a matching work code (index 0 is the header entry), none for others
				etComplainNature.setText("");
				// The scan starts at 1 to skip the header, and if a code appears twice the later
				// details win. Example: codes ["Work Code","A12"] with details ["","No signal"];
				// typing "A12" shows "No signal", while "A1" matches nothing.
				for(int i = 1; i < listWorkCode.size(); i++){
					if(wc.equals(listWorkCode.get(i))){
						etComplainNature.setText(listWorkCodeDetails.get(i));
					}
				}
				// Input shorter than three characters always clears the details, even when it
				// matches a listed code.
				if(wc.length() < 3){
					etComplainNature.setText("");
				}
			}
		});
		

		// The list is fetched only when a mobile or Wi-Fi network is up. Otherwise the lists stay
		// empty and typed codes show no details.
		if (isInternetOn()) {
			new AsyncWorkCode().execute();
		} else {
			Toast.makeText(WorkCodeSubmission.this, "no internet connection available",
					Toast.LENGTH_LONG).show();
		}
	}
	
	public void initiateButtons(Button btn, int id){ // setting button click listener
		// Looks the button up by id and registers this activity as its click listener.
		btn = (Button) findViewById(id);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.btn_back) {
			Intent intent = new Intent(WorkCodeSubmission.this, Reporting.class);
			// Passes the MSISDN back so Reporting reopens with the same customer.
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
        }
		
		else if(v.getId() == R.id.btn_home){
			Intent intent = new Intent(WorkCodeSubmission.this, MenuActivity.class);
			startActivity(intent);
			finish();
		}
		
		else if (v.getId() == R.id.btn_submit) {
			msisdn = etMSISDN.getText().toString();
			workcode = etWorkcode.getText().toString();
			ComplainNature = etComplainNature.getText().toString();
			alternateno = etAlternateNo.getText().toString();
			
			// Fields are checked in order and only the first empty one is reported; complain
			// nature is not required.
			if (msisdn.equals("")) {
				Toast.makeText(WorkCodeSubmission.this, "Please enter MSISDN number",
						Toast.LENGTH_SHORT).show();
			} else if(workcode.equals("")) {
				Toast.makeText(WorkCodeSubmission.this,
						"Please select work code",
						Toast.LENGTH_SHORT).show();
			} else if(alternateno.equals("")) {
				Toast.makeText(WorkCodeSubmission.this,
						"Please enter alternate number",
						Toast.LENGTH_SHORT).show();
			} else {
				// Example: work code "A12", MSISDN "100" and alternate "200" give
				// "WC#A12#100#200".
				final String my_message = "WC#"+workcode+"#"+msisdn+"#"+alternateno; // message format

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setMessage("Send "+title+" request?")
		               .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		            // Runs only on OK. It hands the message to sendMessage with the fixed
		            // destination, then clears the work code, details and alternate number. The
		            // MSISDN is kept for another request.
		            public void onClick(DialogInterface dialog, int id) {
		            	// User clicked OK button
		            	// sending the request message
		            	sendMessage("6477",my_message);    
		        		Toast.makeText(WorkCodeSubmission.this, title + " request has been sent successfully.",
		        				Toast.LENGTH_SHORT).show(); // showing message 

		        		etWorkcode.setText("");
		        		etComplainNature.setText("");
		        		etAlternateNo.setText("");
		            }
		        })
		               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                	// User cancelled the dialog
		            }
		        });
		        // show the dialog
		        builder.show();	
			}
		}
		
	}

	public void loadWorkCodes() {

		String methodName = "WCList";
		// Each row of prop is a name/value pair for the "WCList" SOAP method, and clas gives the
		// matching value types.
		String[][] prop = new String[2][2];

		prop[0][0] = "UserName";
		prop[0][1] = loginId;
		prop[1][0] = "Password";
		prop[1][1] = loginPassword;

		Object[] clas = { String.class, String.class };
		soapResult = soap.requestSoap(methodName, prop, clas);
		// "serverError" is the failure marker from requestSoap. On that marker, or when the reply
		// does not parse into a document, the lists keep their previous contents.
		if (!soapResult.equals("serverError")) {

			Document doc = XMLfunctions.XMLfromString(soapResult);
			if (doc != null) {
				
				listWorkCode.clear(); // clearing list
				listWorkCodeDetails.clear();

				// The header at index 0 keeps the code and details lists aligned index for index.
				listWorkCode.add("Work Code");
				listWorkCodeDetails.add("");
				

				// Each WCListEntity element appends its WCode and WQuery text at the same index of
				// both lists.
				NodeList nodes = doc.getElementsByTagName("WCListEntity");
				for (int j = 0; j < nodes.getLength(); j++) {

					Element e = (Element) nodes.item(j);

					listWorkCode.add(XMLfunctions.getValue(e, "WCode")); // added to list
					listWorkCodeDetails.add(XMLfunctions.getValue(e, "WQuery"));
				}
			}
			
		}
	}
	
	
	/**
	 * Takes the code and details at the chosen position from the parallel lists and shows the
	 * details in the complain nature field.
	 */
	private class spWorkCodeSelected implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long id) {
			
			workCodePossition = pos;

			workcode = listWorkCode.get(pos);
			ComplainNature = listWorkCodeDetails.get(pos);
			
			etComplainNature.setText(ComplainNature);

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}	
	
	
	/**
	 * Returns true when the mobile or Wi-Fi network is connected or connecting. Every other state
	 * returns false.
	 */
	public final boolean isInternetOn() {
		// get Connectivity Manager object to check connection
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check for network connections
		if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED
				|| Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED) {

			return true;

		} else if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED) {

			return false;
		}
		return false;

	}
	
	class AsyncWorkCode extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			pDialog = new ProgressDialog(WorkCodeSubmission.this);
			pDialog.setMessage("retriving work codes, please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Getting work codes in background thread
		 * */
		protected String doInBackground(String... args) {
			// Runs off the UI thread; the text watcher later reads the lists it fills on the UI
			// thread.
			loadWorkCodes();
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once got all details
			pDialog.dismiss();
			// updating UI
			runOnUiThread(new Runnable() {
				public void run() {
					
					// soapResult is set by loadWorkCodes before this runs.
					if(soapResult.equals("serverError")){
						Toast.makeText(WorkCodeSubmission.this, "service is currently not available. please try again later.",
				                Toast.LENGTH_LONG).show(); 
					}
					
				}
			});

		}

	}
	
	@Override
	public void onBackPressed() {
		// Matches the back button: returns to Reporting with the same MSISDN.
		Intent intent = new Intent(WorkCodeSubmission.this, Reporting.class);
		intent.putExtra("msisdn", customerMSISDN);
		startActivity(intent);
		finish();
	    super.onBackPressed();
	}
		
}
