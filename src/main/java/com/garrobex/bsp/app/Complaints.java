/*
 * Collects a customer complaint (MSISDN, work code, complaint nature, alternate number and
 * remarks) and sends it as one delimited text to two destinations through sendMessage once the
 * user confirms. On start it checks connectivity and runs AsyncWorkCode, whose background step
 * calls loadWorkCodes to fetch the work-code list over SOAP with the stored login. loadWorkCodes
 * fills two index-aligned lists that the work-code text watcher searches to auto-fill the
 * complaint nature. soapResult is shared between the background step and onPostExecute, which
 * reports a server error. Back and home navigation start another activity and finish this one.
 */
package com.garrobex.bsp.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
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

public class Complaints extends ParentActivity implements View.OnClickListener{

	private TextView txtTitle; 
	private Button btnBack,btnHome,btnSubmit;
	private EditText etMSISDN,etWorkcode,etComplainNature,etAlternateNo,etRemarks;
	/**
	 * customerMSISDN and title come from the launching intent; customerMSISDN is handed back to
	 * ComplaintEscalation on leaving, and title is used in the confirm dialog and success toast.
	 */
	private String customerMSISDN="",title;
	String loginId,loginPassword;
	ArrayAdapter<String> adapterWorkCode;
	/**
	 * Written on the background thread by loadWorkCodes and read afterwards in onPostExecute; the
	 * literal "serverError" marks a failed request.
	 */
	String soapResult;

	private ProgressDialog pDialog;
	String xml;
	Soap soap=new Soap();
	private String msisdn, workcode, ComplainNature, alternateno, remarks;
	/**
	 * Parallel lists: entry i of listWorkCode is a code and entry i of listWorkCodeDetails is its
	 * description, so both must always be added to and cleared together.
	 */
	List<String> listWorkCode=new ArrayList<String>();
	List<String> listWorkCodeDetails=new ArrayList<String>();
	int workCodePossition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaints);
	
		// The launching intent must carry extras; if getExtras returns null, the getString call
		// throws a NullPointerException.
		Bundle b = getIntent().getExtras();
        customerMSISDN = b.getString("msisdn");
		title = b.getString("title");
        
        
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText(title);
        
        initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnHome, R.id.btn_home);
		
		initiateButtons(btnSubmit, R.id.btn_submit);
		
		etMSISDN=(EditText)findViewById(R.id.msisdn);
		etWorkcode=(EditText)findViewById(R.id.workcode);
		etComplainNature=(EditText)findViewById(R.id.complainnature);
		etAlternateNo=(EditText)findViewById(R.id.alernateno);
		etRemarks=(EditText)findViewById(R.id.remarks);
		
		etMSISDN.setText(customerMSISDN);
		
		// These stored credentials are sent as the UserName and Password parameters of the WCList
		// request.
		loginId=getPreference("loginId");
		loginPassword=getPreference("loginPassword");
		
		
		
		
		// Tapping the background layout hides the soft keyboard for whichever view has focus.
		LinearLayout lyotDismisKeyboard = (LinearLayout) findViewById(R.id.layout_dismis);
        lyotDismisKeyboard.setOnClickListener(new View.OnClickListener(){
        
        
        @Override
           public void onClick(View v){
         InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
            }});
        
        
        etWorkcode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// query filtering with each character entering
				String wc=etWorkcode.getText().toString();
				// Cleared first so a description from a previously typed code does not remain when
				// the new text matches nothing.
				etComplainNature.setText("");

				// Starts at 1 because index 0 holds the "Work Code" placeholder added in loadWorkCodes,
				// whose details entry is empty.
				for(int i=1; i<listWorkCode.size(); i++){

					// Exact, case-sensitive match; the loop keeps going after a hit, so with
					// duplicate codes the last one wins. Example: lists ["Work Code","A12"] and
					// ["","No signal"] with input "A12" set the nature to "No signal".
					if (wc.equals(listWorkCode.get(i))) {
						etComplainNature.setText(listWorkCodeDetails.get(i));
					}
				}

				// if work code length less than standerd char length (<3), auto
				// clear complain nature field
				if (wc.length() < 3) {
					etComplainNature.setText("");
				}
			}
		});
		
		
		
		// Work codes are fetched only when online; otherwise the lists stay empty and the nature
		// field is never auto-filled.
		if(isInternetOn()==true){
    		new AsyncWorkCode().execute();			
		}
		else{
			Toast.makeText(this, "no internet connection available", Toast.LENGTH_LONG).show();			
		}
		
	}
	
	/**
	 * Finds the button by id and routes its clicks to this activity's onClick.
	 */
	public void initiateButtons(Button btn, int id)
	{
		btn = (Button) findViewById(id);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v){
		// The customer number is passed back so the previous screen keeps its context; finish
		// removes this screen from the back stack.
		if (v.getId() == R.id.btn_back) {
			Intent intent = new Intent(this, ComplaintEscalation.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		}
		else if (v.getId() == R.id.btn_home) {
			Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
			finish();
		}
		else if (v.getId() == R.id.btn_submit) {
			
			msisdn=etMSISDN.getText().toString();
	        workcode=etWorkcode.getText().toString();
	        ComplainNature=etComplainNature.getText().toString();
	        alternateno=etAlternateNo.getText().toString();
	        remarks=etRemarks.getText().toString();
	        
	        
	        // Only the first empty required field is reported; complaint nature and remarks are
	        // optional.
	        if (msisdn.equals(""))
	        	Toast.makeText(this, "Please enter MSISDN number", Toast.LENGTH_SHORT).show();
	        else if (workcode.equals(""))
	        	Toast.makeText(this, "Please select work code", Toast.LENGTH_SHORT).show();
	        else if (alternateno.equals(""))
	        	Toast.makeText(this, "Please enter alternate number", Toast.LENGTH_SHORT).show();
	        else{
	        	// Example: work code "A12", MSISDN "111", alternate "222", nature "No signal" and
	        	// empty remarks give "WC#A12#111#222 No signal".
	        	String message = "WC#"+workcode+"#"+msisdn+"#"+alternateno;
	        	if(!ComplainNature.equals(""))
	        		message += " "+ComplainNature;
	        	if(!remarks.equals(""))
	        		message += " "+remarks;
	        	
	        // A final copy is needed because the anonymous dialog listener captures it.
	        final String my_message=message;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage("Send "+title+" request?")
		           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   // The same text goes to both destinations in turn, and the success
		            	   // toast follows without checking either call.
		            	   sendMessage("120", my_message);
		            	   sendMessage("6477", my_message);
		            	   Toast.makeText(Complaints.this, title+" request has been sent successfully.", Toast.LENGTH_SHORT).show();
		            	   
		            	   // MSISDN is kept so another complaint for the same customer can be
		            	   // sent; clearing the work code also fires the text watcher, which
		            	   // clears the nature again.
		            	   etWorkcode.setText("");
		            	   etComplainNature.setText("");
		            	   etAlternateNo.setText("");
		            	   etRemarks.setText("");
		               }
		           })
		           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                   
		               }
		           })
		           .show();
			
			
	        }			
	        
		}
		
		
	}
	
	/**
	 * Runs on the background thread from doInBackground and touches no views. On "serverError" or
	 * an unparsable reply the lists keep their previous contents; otherwise they are rebuilt with
	 * one entry per WCListEntity element.
	 */
	public void loadWorkCodes(){
		String operationName = "WCList";
		
        String[][] parameters = new String[2][2];

        parameters[0][0] = "UserName";
        parameters[0][1] = loginId;
        parameters[1][0] = "Password";
        parameters[1][1] = loginPassword;

        Object[] types = { String.class, String.class };
        
        soapResult = soap.requestSoap(operationName, parameters, types);
        
       
        if(!soapResult.equals("serverError")){
        	Document doc = XMLfunctions.XMLfromString(soapResult);
            
            if (doc != null) {
            	    
            	listWorkCode.clear();
            	listWorkCodeDetails.clear();
            	
            	// Placeholder at index 0 with an empty description keeps both lists aligned; the
            	// text watcher therefore starts searching at index 1.
            	listWorkCode.add("Work Code");
        		listWorkCodeDetails.add("");
            	
                NodeList nodeWCodeQueryDetailsList = doc.getElementsByTagName("WCListEntity");
                for (int i = 0; i < nodeWCodeQueryDetailsList.getLength(); i++) {
                    Element e = (Element) nodeWCodeQueryDetailsList.item(i);
                    
                    listWorkCode.add(XMLfunctions.getValue(e, "WCode"));
                    listWorkCodeDetails.add(XMLfunctions.getValue(e, "WQuery"));
                    
                }
        	}
        }
        
        
	}
	private class spWorkCodeSelected implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long id) {
			workCodePossition=pos;
			
			workcode=listWorkCode.get(pos);
			ComplainNature=listWorkCodeDetails.get(pos);
			
			etComplainNature.setText(ComplainNature);

		}
		
		public void onNothingSelected(AdapterView<?> arg0) {
			}
		}

	/**
	 * Returns true if either mobile or Wi-Fi is connected or connecting; any other combination
	 * returns false. Example: Wi-Fi DISCONNECTED and mobile CONNECTED give true.
	 */
	public final boolean isInternetOn() {

		ConnectivityManager connec =
			(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// ARE WE CONNECTED TO THE NET
		if ( Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == android.net.NetworkInfo.State.CONNECTED ||
					Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == android.net.NetworkInfo.State.CONNECTING ||
					Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == android.net.NetworkInfo.State.CONNECTING ||
					Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == android.net.NetworkInfo.State.CONNECTED ) { 
			return true;
		} 
		else if ( Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == android.net.NetworkInfo.State.DISCONNECTED ||
					Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == android.net.NetworkInfo.State.DISCONNECTED) { 
			return false;
		}
		return false;
	}

	/**
	 * Shows a blocking progress dialog, loads work codes off the main thread, then dismisses the
	 * dialog and reports a server error if the fetch failed.
	 */
	class AsyncWorkCode extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread
		 * Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Complaints.this);
			pDialog.setMessage("retriving work codes, please wait...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the form cannot be used until the fetch finishes.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Fetching the work code list from the SOAP service
		 * */
		@Override
		protected String doInBackground(String... args) {

		        loadWorkCodes();	


			return null;
		}

		/**
		 * After completing background task
		 * Dismiss the progress dialog and report a service error
		 * */
		@Override
		protected void onPostExecute(String file_url){
			pDialog.dismiss();

			// onPostExecute already runs on the main thread, so this runnable executes there.
			runOnUiThread(new Runnable(){
				public void run(){
					if(soapResult.equals("serverError")){
						Toast.makeText(Complaints.this, "service is currently not available. please try again later.", Toast.LENGTH_LONG).show();
					}
				}
			});

		}		
	}
	
	
	@Override
	public void onBackPressed() {
		// Same navigation as the back button: return to ComplaintEscalation with the customer
		// number.
		Intent intent = new Intent(this, ComplaintEscalation.class);
		intent.putExtra("msisdn", customerMSISDN);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
}
