/*
 * An attendance screen from which a logged-in user sends IN, lunch-break and OUT requests, either
 * through the ReceiveSMS web service or as a text message, as the isWebserviceActivated preference
 * selects. onCreate builds the office start and end strings from preferences and, when a network
 * is up, runs AsyncSystemTime. That task fetches the server login time, compares it with office
 * hours to set isLateIN and isEarlyOut, relabels the IN and OUT buttons and shows the root layout.
 * Each click re-reads attendanceStatus to decide what is allowed, and late or early cases open a
 * reason picker instead of a confirmation.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.bsp.app.dialogs.MessagePickerDialog;

import java.text.ParseException;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Attendance extends ParentActivity implements View.OnClickListener
{
	/**
	 * Both inner tasks share this field: each creates a new dialog in onPreExecute and dismisses
	 * the field in onPostExecute.
	 */
	private 	ProgressDialog pDialog;
	private 	TextView txtTitle;
	private 	Button btnBack, btnHome, btnIn, btnLunch, btnLeaving, btnOut;
	
	LinearLayout rootLayout;
	
	// checking lunch attendance
	String attendanceStatus;
	
	// sending sms to server
	String senderMSISDN;
	/**
	 * The same number is the destination for sendMessage and the Receiver parameter of ReceiveSMS.
	 */
	String senderLocation = "9123";
	String loginTime;
	String location;
	/**
	 * The click handlers set message and toastMessage before AsyncSendMessage runs; the task reads
	 * message for its request and toastMessage for its result.
	 */
	String message;
	String toastMessage;
	String loginId;
	String loginPassword;
	
	// xml functionality
	String xml;
	
	/**
	 * AsyncSystemTime fills this from the server's LoginTime; it stays null when the request fails
	 * or returns no document.
	 */
	String systemCurrentTime;
	String isWebserviceActivated 		= "";
	/**
	 * Both are built in onCreate in "hh:mm AM/PM" form so that timeDifference's "hh:mm a" pattern
	 * can parse them.
	 */
	String officeTimeStart;
	String officeTimeEnd;
	
	// offic holiday
	TextView txtHolyday;
	/**
	 * This is the number of hours added to the office start hour on a holiday.
	 */
	int holyDayTime = 4;
	
	/**
	 * These stay false until AsyncSystemTime finishes, and the code here only ever sets them to
	 * true.
	 */
	boolean isLateIN;
	boolean isEarlyOut;
	
	// office time
	TextView txtOfficeTime;
	
	// Soap
	Soap soap = new Soap();
	String soapResult = "";
	int loginDiffOfficeTimeStart = 0;
	int loginDiffOfficeTimeEnd = 0;
	int officeTimeStartDiffOfficeTimeEnd = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance);
		
		// getting root layout
		rootLayout = (LinearLayout) findViewById(R.id.root);
		
		// get office time from preference
		txtOfficeTime = (TextView) findViewById(R.id.txt_officetime);
		txtOfficeTime.setText("Office time: " + getPreference("OfficeTime"));
		
		// get office holyday
		txtHolyday = (TextView) findViewById(R.id.txt_holyday);
		txtHolyday.setText("Office Holyday: " + getPreference("OfficeHoliday"));
		
		// get those data from preference
		isWebserviceActivated 	= getPreference("isWebserviceActivated");
		senderMSISDN 			= getPreference("senderMSISDN");
		loginId = getPreference("loginId");
		loginPassword = getPreference("loginPassword");
		loginTime = getPreference("loginTime");

		// on a holiday the office starts holyDayTime hours later, in the PM from noon on
		if(isHolyday() == true)
		{
			// This expects "HH:mm"; only the hour is shifted, and the minutes part is reused
			// unchanged.
			String[] officeStartTime = getPreference("OfficeTimeStart").split(":");
			
			// parseInt for hour value, because here hour value is only need to manipulate
			int startHour = Integer.parseInt(officeStartTime[0]) + holyDayTime;
			// The AM/PM choice is made before the hour wraps, so 12 counts as PM.
			String amPm = startHour < 12 ? " AM" : " PM";
			
			if(startHour > 12)
			{
				startHour = startHour - 12;
			}
			// The hour is padded to two digits. Example: "09:00" gives 13, which is PM and wraps
			// to "01:00 PM"; "08:30" gives 12, which stays "12:30 PM".
			officeTimeStart = (startHour < 10 ? "0" : "") + startHour + ":" + officeStartTime[1] + amPm;
		}
		else
		{
			// get office start time from preference
			officeTimeStart =  getPreference("OfficeTimeStart") + " AM";
		}
		// The end time is always taken as afternoon.
		officeTimeEnd 	= getPreference("OfficeTimeEnd") + " PM";
		
		// With no network the time check never runs, so both flags stay false and this class does
		// not make the root layout visible.
		if(isInternetOn()){
			// get system current time
			new AsyncSystemTime().execute();
		}
		else{
			Toast.makeText(this, "no internet connection available", Toast.LENGTH_LONG).show();
		}
		
				
		// render title
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText("Attendance");
		
		// rednder button
		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnHome, R.id.btn_home);
		initiateButtons(btnIn, R.id.btn_attendance_in);
		initiateButtons(btnLunch, R.id.btn_attendance_lunch);
		initiateButtons(btnLeaving, R.id.btn_attendance_leave);
		initiateButtons(btnOut, R.id.btn_attendance_out);	
	}
	
	public void initiateButtons(Button b, int id)
	{
		// render button
		Button button = (Button) findViewById(id);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		// for back button 
		if(v.getId() == R.id.btn_back)
		{
			// The back and home buttons both return to MenuActivity and close this screen.
			Intent intent = new Intent(this,MenuActivity.class);
			startActivity(intent);
			finish();
		}
		
		// for home button 
		else if(v.getId() == R.id.btn_home)
		{
			Intent intent = new Intent(this,MenuActivity.class);
			startActivity(intent);
			finish();
		}
		
		// for attendance in button
		else if(v.getId() == R.id.btn_attendance_in)
		{
			// get those data from preference
			isWebserviceActivated 	= getPreference("isWebserviceActivated");
			// The status is read fresh on every click. IN is allowed only when the status is "out"
			// or "not set". Only this branch re-reads isWebserviceActivated; the lunch and OUT
			// branches use the value loaded in onCreate.
			attendanceStatus = getPreference("attendanceStatus");	
			
			if(attendanceStatus.equals("out")  ||  attendanceStatus.equals("not set"))
			{
				
				if(isLateIN == false){
					// create alert dialog
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					
				    alertDialog.setMessage("send IN request?").setPositiveButton("Ok", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
					   	{
							// The request text has the form "ATDN <password> IN" and is built only
							// after the user confirms.
							message = "ATDN " + loginPassword + " IN";
							toastMessage = "IN request has been sent successfully.";
							// The SMS path shows its notification at once, because there is no
							// reply to wait for; the web service path shows it in onPostExecute.
							if(isWebserviceActivated.equals("yes"))
					   		{
								new AsyncSendMessage().execute();
					   		}
							else
							{
								sendMessage(senderLocation, message);
								showNotification(toastMessage);
							}
						}
				    }).show();
				    
				    
				}
				else{
					// A late IN skips the confirmation and opens the reason picker with the
					// "latein" key, which handles what follows.
					MessagePickerDialog alert = new MessagePickerDialog(this,"latein");

				    alert.setTitle("Reason for late in");
				    alert.show();
				}
			}
			else
			{
				Toast.makeText(this, "You have previously loged IN", Toast.LENGTH_SHORT).show();
			}
		}
			
		// for attendance lunch button
		else if(v.getId() == R.id.btn_attendance_lunch)
		{
			// get those data from preference
			attendanceStatus = getPreference("attendanceStatus");
			
			// A lunch break needs an earlier IN, shown by a status other than "out" or "not set".
			if(attendanceStatus.equals("out")  ||  attendanceStatus.equals("not set"))
			{
				Toast.makeText(this, "Please press IN First", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// create alert dialog
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				
			    alertDialog.setMessage("Send Lunch break request?").setPositiveButton("Ok", new DialogInterface.OnClickListener() 
			    {
					public void onClick(DialogInterface dialog, int id) 
				   	{
						message = "ATDN " +  loginPassword + " LB";
						toastMessage = "Lunch break request has been sent successfully.";
						if(isWebserviceActivated.equals("yes"))
				   		{
							new AsyncSendMessage().execute();
				   		}
						else
						{
							sendMessage(senderLocation, message);
							showNotification(toastMessage);
						}
					}
			    }).show();
			}
		}
			
		// for attendance leave button
		else if(v.getId() == R.id.btn_attendance_leave)
		{
			// The Leave screen replaces this one.
			Intent intent = new Intent(this,Leave.class);
			startActivity(intent);
			finish();
		}
		
		// for attendance out button
		else if( v.getId() == R.id.btn_attendance_out) 
		{
			// get those data from preference
			attendanceStatus = getPreference("attendanceStatus");
			
			if(attendanceStatus.equals("out")  ||  attendanceStatus.equals("not set"))
			{
				Toast.makeText(this, "Please press IN first", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(isEarlyOut){
					// An early OUT opens the reason picker with the "earlyout" key instead of the
					// confirmation.
					MessagePickerDialog alert = new MessagePickerDialog(this,"earlyout");

				    alert.setTitle("Reason for early out:");

				    alert.show();
				}
				else{
					// Unlike IN and lunch, the OUT text is set before the dialog appears; the
					// dialog callback only sends it.
					message = "ATDN " + loginPassword + " OUT";
					toastMessage = "OUT request has been sent successfully.";
					// create alert dialog
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					alertDialog.setMessage("Send request for OUT").setPositiveButton("Ok", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{		    						    			    		    					
							if(isWebserviceActivated.equals("yes"))
					   		{
								new AsyncSendMessage().execute();
					   		}
							else
							{
								sendMessage(senderLocation, message);
								// The SMS path confirms OUT with a Toast instead of
								// showNotification.
								Toast.makeText(Attendance.this, toastMessage, Toast.LENGTH_LONG).show();
							}
						}
					}).show();
				}
			}
		}
		
	}
	
	///////////////////////////////////////////////////////////////
	// 								Methods
	/////////////////////////////////////////////////////////////////
	
	// get office time for duty in minutes
	public int getOfficeDutyTimeInMinutes()
	{		
		// The method returns 0 when timeDifference throws ParseException.
		int officeDutyInMinute = 0;

		// These keys begin with a lowercase letter, so they are separate preference entries from
		// the OfficeTimeStart and OfficeTimeEnd read in onCreate.
		String start = getPreference("officeTimeStart");
		String end = getPreference("officeTimeEnd");
		
		try {
			officeDutyInMinute = timeDifference(start,end);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return officeDutyInMinute;
	}

	@SuppressWarnings("deprecation")
	public int timeDifference(String startTime, String endTime) throws ParseException
	{
		/* Format for input */
	    DateTimeFormatter dtf = DateTimeFormat.forPattern("hh:mm a");
	    DateTime start = dtf.parseDateTime(startTime);
	    DateTime end = dtf.parseDateTime(endTime);
	    return Minutes.minutesBetween(start,end).getMinutes();
	}
	
	
	/**
	 * This is a substring test: LoginDay "Friday" against OfficeHoliday "Friday, Saturday" returns
	 * true.
	 */
	public boolean isHolyday(){
		String currentDay = getPreference("LoginDay");
		String holydays = getPreference("OfficeHoliday");
		return holydays.contains(currentDay);
	}

	@Override
	public void showNotification(String message)
	{
		// create alert dialog
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton("ok", new DialogInterface.OnClickListener()
	    {
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	dialog.dismiss();
		    }
    	});
		builder.create();
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Returns true when either mobile or Wi-Fi reports CONNECTED or CONNECTING; every other state
	 * combination returns false.
	 */
	public final boolean isInternetOn() 
	{
		boolean connected = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        if ((Utility.networkState(conMan, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED) ||(Utility.networkState(conMan, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING) ||(Utility.networkState(conMan, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING) ||(Utility.networkState(conMan, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED))
	                { connected = true; return connected;}

		// This branch and the final return both give false, so it does not change the result.
		if (
			(Utility.networkState(conMan, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED)||(Utility.networkState(conMan, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED))
	                {haveConnectedMobile = false; return haveConnectedMobile;}

	    return false;
	}
	
	@Override
	public void onBackPressed()
	{
		// Back goes to MenuActivity, the same as the back and home buttons.
		Intent intent = new Intent(this,MenuActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	
	///////////////////////////
	// Async Send Message
	//////////////////////////
	class AsyncSendMessage extends AsyncTask<String, String, String> 
	{
	    @Override
	    protected void onPreExecute() 
	    {
	        super.onPreExecute();
	        pDialog = new ProgressDialog(Attendance.this);
	        pDialog.setMessage("sending request,  please wait...");
	        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        pDialog.setIndeterminate(false);
	        pDialog.setCancelable(false);
	        pDialog.show();
	    }
	 
	    @Override
	    protected String doInBackground(String... args) 
	    {    				    	
	    // created soap object
		    String methodName = "ReceiveSMS";
		    // There are five name/value rows, and propertyTypes must list one type per row in the
		    // same order.
		    String[][] parameterList = new String[5][2];
		    parameterList[0][0] = "SenderMSISDN";
		    parameterList[0][1] = senderMSISDN;
		    parameterList[1][0] = "Receiver";
		    parameterList[1][1] = senderLocation;
		    parameterList[2][0] = "Message";
		    parameterList[2][1] = message;
		    parameterList[3][0] = "UserName";
    	    parameterList[3][1] = loginId;
    	    parameterList[4][0] = "Password";
    	    parameterList[4][1] = loginPassword;
    	    
		    Object[] propertyTypes = new Object[] {
		    	String.class,
		    	String.class,
		    	String.class,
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
	        
	        return null;
	    }
	 
		@Override
	    protected void onPostExecute(String result) 
		{
			runOnUiThread(new Runnable() 
	        {
	            public void run() 
	            {
	            	// A "serverError" reply shows the unavailable-service text; any other reply
	            	// shows the toastMessage set by the click handler.
	            	showNotification(soapResult.equals("serverError") ? Messages.SERVICE_UNAVAILABLE : toastMessage);
	            } 
	        });
	        // dismiss the dialog once done
	        pDialog.dismiss();
	    }
	}	
	
	//////////////////////////////////
	// Async System Time
	/////////////////////////////////
	class AsyncSystemTime extends AsyncTask<String, String, String> 
	{
		String loginVerification = "";
		
	    @Override
	    protected void onPreExecute() 
	    {
	        super.onPreExecute();
	        pDialog = new ProgressDialog(Attendance.this);
	        pDialog.setMessage("loading, please wait...");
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
		    String[][] parameterList = new String[2][2];
		    parameterList[0][0] = "UserName";
		    parameterList[0][1] = loginId;
		    parameterList[1][0] = "Password";
		    parameterList[1][1] = loginPassword;
	
		    Object[] propertyTypes = new Object[] {
		    	String.class,
		    	String.class
		    };
		    
		    soapResult = soap.requestSoap(methodName, parameterList, propertyTypes);
		    
		    // parse only when the web service responded
		    if(!soapResult.equals("serverError"))
		    {
			    // get data from xml
		  	    Document doc = XMLfunctions.XMLfromString(soapResult);
		  	    
			    if (doc != null) 
			    {					
			    	// Only the first BPBSPShopEntity element is used; nodes.item(0) is null when
			    	// there is none.
			    	NodeList nodes = doc.getElementsByTagName("BPBSPShopEntity");
			    	Element itemElement = (Element) nodes.item(0);
			    	systemCurrentTime = XMLfunctions.getValue(itemElement, "LoginTime"); 
			    }
		    }
	        
	        return null;
	    }
	 
		@Override
	    protected void onPostExecute(String result) 
		{
			runOnUiThread(new Runnable() 
	        {
	            public void run() 
	            {
			    	// verify office timing
			    	try 
			    	{
						// Late when the office start is less than one minute after the server
						// time. Example: server "09:10 AM", start "09:00 AM" gives -10, so IN is
						// late; exactly at the start gives 0, which is also late.
						if(timeDifference(systemCurrentTime,officeTimeStart) < 1){
							isLateIN = true;
						}
						// Early when the office end is more than one minute after the server time.
						// Example: server "04:00 PM", end "05:00 PM" gives 60, so OUT is early.
						if(timeDifference(systemCurrentTime,officeTimeEnd) > 1){
							isEarlyOut = true;
						}
					} 
			    	catch (Exception e) 
					{
						// A null or unparsable time ends up here and leaves both flags false.
						e.printStackTrace();
					}
			    	
			    	// The button labels change only for the flags that were set.
			    	Button b = (Button) findViewById(R.id.btn_attendance_in);
			    	
			    	if(isLateIN)
			    		b.setText("Late IN");
			    	
			    	b = (Button) findViewById(R.id.btn_attendance_out);
			    	
			    	if(isEarlyOut)
			    		b.setText("Early OUT");
			    	
			    	// The layout is made visible only after the time check, so the buttons appear
			    	// with their final labels.
			    	rootLayout.setVisibility(View.VISIBLE);
	            } 
	        });
	        
	        // dismiss the dialog once done
	        pDialog.dismiss();
	    }
	}
}
