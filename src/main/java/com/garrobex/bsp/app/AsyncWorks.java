/*
 * An AsyncTask that sends a message with type code "FF" to "3311" before the background step, then
 * calls GetBPBSPShop with the login credentials read from preferences in the constructor. The raw
 * reply is only stored in soapResult and is not parsed. The caller must run execute() on an
 * instance to start it.
 */
package com.garrobex.bsp.app;

import android.content.Context;
import android.os.AsyncTask;

public class AsyncWorks extends AsyncTask<String, String, String> 
{
	Soap 			soap = new Soap();
	String 			soapResult = "";
	String 			loginId;
	String 			loginPassword;
	
	Context context;
	
	// receiving sms data
	String 			location;
	String 			sendingNumber;
	String 			message;

	/**
	 * The context must be a ParentActivity, or the cast throws a ClassCastException.
	 */
	public AsyncWorks(Context c)
	{
		this.context = c;
		 
		// get preference
		loginId = ((ParentActivity)context).getPreference("loginId");
		loginPassword = ((ParentActivity)context).getPreference("loginPassword");
	}
	
	@Override
	protected String doInBackground(String... params) 
	{
        // after message is sent, get shop information
        String methodName = "GetBPBSPShop";
        String[][] parameterList = new String[2][2];
        parameterList[0][0] = "UserName";
        parameterList[0][1] = loginId;
        parameterList[1][0] = "Password";
        parameterList[1][1] = loginPassword;

        Object[] propertyTypes = new Object[] {
        	String.class,
        	String.class
        };
        // The reply is kept as returned, including a "serverError" result, and is not parsed here.
        soapResult = soap.requestSoap(methodName, parameterList, propertyTypes);
		
		return null;
	}
	
	@Override
    protected void onPreExecute() 
	{
        String messageTypeCode = "FF";
        // The message goes through a new ParentActivity instance, not through the stored context.
        new ParentActivity().sendMessage("3311", messageTypeCode);
	}
}
