/*
 * Shows a non-cancelable progress dialog while it calls the GetBPBSPShop web service with the
 * stored login credentials, and dismisses the dialog afterwards. The constructor reads the login
 * id and password from preferences through the passed context and starts the inner task at once,
 * so creating an instance is enough to run the request. The reply is parsed when it is not the
 * "serverError" result, but nothing from it is kept or shown.
 */
package com.garrobex.bsp.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;

public class AsyncWork 
{
	Soap 			soap = new Soap();
	private 		ProgressDialog pDialog;
	String 			soapResult = "";
	String 			loginId;
	String 			loginPassword;
	
	Context context;
	
	/**
	 * The context must be a ParentActivity, because the credentials are read through it, and also
	 * an Activity, because onPostExecute casts it to one; otherwise a ClassCastException is
	 * thrown.
	 */
	public AsyncWork(Context c)
	{
		this.context = c;
		 
		// get preference
		loginId = ((ParentActivity)context).getPreference("loginId");
		loginPassword = ((ParentActivity)context).getPreference("loginPassword");
		
		// The task runs only after both credentials are set, since doInBackground reads them.
		new AsyncSendMessage().execute();
	}
	
	///////////////////////////
	// Async Send Message
	//////////////////////////
	class AsyncSendMessage extends AsyncTask<String, String, String> 
	{
		String loginVerification = "";
		
	    @Override
	    protected void onPreExecute() 
	    {
	        super.onPreExecute();
	        // The dialog is stored in the outer field so onPostExecute can dismiss it once the
	        // request ends.
	        pDialog = new ProgressDialog(context);
	        pDialog.setMessage("sending data,  please wait...");
	        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        pDialog.setIndeterminate(false);
	        pDialog.setCancelable(false);
	        pDialog.show();
	    }
	 
	    @Override
	    protected String doInBackground(String... args) 
	    {
	    // created soap object
		    String methodName = "GetBPBSPShop";
		    // Each row pairs a web service parameter name with its value.
		    String[][] parameterList = new String[2][2];
		    parameterList[0][0] = "UserName";
		    parameterList[0][1] = loginId;
		    parameterList[1][0] = "Password";
		    parameterList[1][1] = loginPassword;
	
		    // This holds one type per parameterList row, in the same order.
		    Object[] propertyTypes = new Object[] {
		    	String.class,
		    	String.class
		    };
		    
		    soapResult = soap.requestSoap(methodName, parameterList, propertyTypes);
		    
		    // parse only when the web service responded
		    if(!soapResult.equals("serverError"))
		    {
			    // get data from xml
		  	    XMLfunctions.XMLfromString(soapResult);
		    }
	    	// No result is passed on; soapResult holds the raw reply.
	    	return null;
	    }
	    
	    
		@Override
	    protected void onPostExecute(String result) 
		{
			((Activity) context).runOnUiThread(new Runnable() 
	        {
	            public void run() 
	            {

	            	
	            } 
	        });
			
	        // dismiss the dialog once done
	        pDialog.dismiss();
	    }
	}

}
