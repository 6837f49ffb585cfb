/*
 * Runs the main menu screen. It shows office time and holiday from preferences and sends every
 * menu button to one click handler, which opens other screens and usually closes the menu. When
 * the web service preference is "yes" and a network is up, it also fetches the user's mobile
 * number in the background and saves it. The two background tasks share the pDialog field: each
 * creates it in onPreExecute and dismisses it in onPostExecute. A second task calls a SOAP
 * operation and, depending on the reply status, shows a dialog or moves to another screen.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.bsp.app.dialogs.NumberPickerDialog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MenuActivity extends ParentActivity implements View.OnClickListener 
{	
	private Button btn, btnAttendance, btnService, btnZccm, btnLogininfo;
	TextView txtOfficeTime, txtHolyday;
	/**
	 * Shared by both background tasks; each one replaces the previous dialog when it starts.
	 */
	private ProgressDialog pDialog;
	/**
	 * xml holds the raw reply of the mobile number lookup; senderMSISDN holds the last Mobile_No
	 * read from it and is saved to preferences afterwards.
	 */
	String xml, senderMSISDN;
	Soap12 soap=new Soap12();
	/**
	 * Written by SaveSapInformationStatus on its background thread and read in onPostExecute; the
	 * value "serverError" is treated as a failed request.
	 */
	String soapResult="";
	String showServerProblemDialog="no";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		
		// The lookup needs the preference to equal "yes" exactly and a reachable network; offline
		// only shows a toast, and the menu below is set up in every case.
		if(getPreference("isWebserviceActivated").equals("yes"))
		{
			if(this.isInternetOn())
			{
				new MSISDNAsync().execute();
			}
			else
			{
				Toast.makeText(this, "no internet connection available", Toast.LENGTH_LONG).show();
			}
		}

		txtOfficeTime = (TextView) findViewById(R.id.txt_officetime);
		txtOfficeTime.setText("Office time: "+ getPreference("OfficeTime"));
		
		txtHolyday = (TextView) findViewById(R.id.txt_holyday);
		txtHolyday.setText("Office Holiday: "+ getPreference("OfficeHoliday"));
		

		// Each call finds the view by id and registers this activity as its listener, so all eight
		// buttons share onClick, which tells them apart by view id.
		initiateButtons(btnAttendance, R.id.btn_menu_attendance);
		initiateButtons(btnService, R.id.btn_menu_service);
		initiateButtons(btnZccm, R.id.btn_menu_zccmtools);
		initiateButtons(btnLogininfo, R.id.btn_menu_logininfo);
		initiateButtons(btn, R.id.btn_settings);
		initiateButtons(btn, R.id.btn_logout);
		initiateButtons(btn, R.id.btn_outbox);
		initiateButtons(btn, R.id.btn_menu_CostomerUpdateInformation);
	
	}
	
	/**
	 * Only the local parameter is reassigned here, so a field passed as the first argument keeps
	 * its previous value; the button stays reachable only through the listener.
	 */
	public void initiateButtons(Button btn, int id)
	{
		btn = (Button) findViewById(id);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		// Most branches start the next screen and finish this one, so going back from there does
		// not return here; the service picker and the ZCCM refusal keep the menu open underneath.
		if(v.getId() == R.id.btn_menu_attendance)
		{
			Intent intent = new Intent(this, Attendance.class);
			startActivity(intent);
			finish();
		}
		else if (v.getId() == R.id.btn_menu_service)
		{
			// Not cancelable, so back cannot close the picker; only its own controls can.
			NumberPickerDialog msdnPicker = new NumberPickerDialog(this,"service");
			msdnPicker.setCancelable(false);
			msdnPicker.show();
		}	
		else if (v.getId() == R.id.btn_menu_logininfo)
		{	
			Intent intent = new Intent(this, LoginInfo.class);
			startActivity(intent);
			finish();
		}
		else if (v.getId() == R.id.btn_menu_zccmtools)
		{
			// The comparison is exact and case-sensitive: only "BSP" gets the refusal screen, and
			// any other value, including "bsp", opens the tools.
			if(getPreference("AgentType").equals("BSP"))
			{
				Intent intent= new Intent(this, Notification.class);
				intent.putExtra("message", "You are not autorized to access ZCCM Tools");
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(this, ZCCMTools.class);
				startActivity(intent);
				finish();
			}
		}
		else if (v.getId() == R.id.btn_outbox )
		{
			startActivity(new Intent(this, Inbox.class));
			finish();
		}
		else if (v.getId() == R.id.btn_settings)
		{
			startActivity(new Intent(this, Settings.class));
			finish();
		}
		else if (v.getId() == R.id.btn_logout)
		{
			// The logged-out status is stored before the login screen starts, so that screen
			// already sees it.
			savePreference("loginStatus", "logout");
			startActivity(new Intent(this, Login.class));
			finish();
		}
		else if (v.getId() == R.id.btn_menu_CostomerUpdateInformation)
		{
			startActivity(new Intent(this, MobileVerificationActivity.class));
			finish();
		}
		
	}
	
	/**
	 * Shows a modal message with one ok button; because it is not cancelable, back does not close
	 * it.
	 */
	public void notification(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	
		builder.setMessage(msg).setPositiveButton("ok", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.dismiss();
			}
		});
		builder.create();
		builder.setCancelable(false);
		builder.show();
	}
	
	/*Check Network Connection*/
	public final boolean isInternetOn() 
	{
		// Mobile is checked before Wi-Fi, and a connected or connecting state on either is enough;
		// for example, Wi-Fi CONNECTED with mobile DISCONNECTED returns true because the first
		// condition matches first.
		boolean connected = false;
		ConnectivityManager connec = 
				(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connecting counts as online, and every other state combination returns false.
		if ( Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED ||
				Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING ||
				Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING ||
				Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED ) 
		{
			connected = true;
		}
		else if (
				Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED ||
				Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED  ) 
		{
			connected = false;
		}
		return connected;
	}
	
	public void exitFromApplicationNotification() 
	{
		// "yes" finishes this activity; "no" only closes the dialog and leaves the menu open.
		new AlertDialog.Builder(this).setMessage("Do You Want To Exit?")
		.setPositiveButton("yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				finish();
			}
		}).setNegativeButton("no",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
			}
		}).show();
	}
	
	
	@Override
	public void onBackPressed() 
	{
		  // Replaces the default back action, which would finish the activity at once, with a
		  // confirmation.
		  exitFromApplicationNotification();
	}
	
	
	/**
	 * Fetches the current user's mobile number from URLs.URL_FORWARD off the UI thread and stores
	 * it as the "senderMSISDN" preference.
	 */
	private class MSISDNAsync extends AsyncTask<String, Void, Void> 
	{
		
		@Override
		protected void onPreExecute() 
		{
			// A non-cancelable spinner blocks the menu until onPostExecute dismisses it.
			pDialog = new ProgressDialog(MenuActivity.this);
	        pDialog.setMessage("getting your mobile no,  please wait...");
	        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        pDialog.setIndeterminate(false);
	        pDialog.setCancelable(false);
	        pDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) 
		{
			xml= XMLfunctions.getXML(URLs.URL_FORWARD);

			// The literal "serverError" counts as a failed fetch and skips parsing entirely.
			if(! xml.equals("serverError"))
			{
				Document doc = XMLfunctions.XMLfromString(xml);

				if(!(doc==null))
				{	
					// Each IsValidUser element overwrites senderMSISDN, so with several the last
					// Mobile_No wins; with none, or a failed fetch, the field keeps its earlier
					// value, which is null on the first run.
					NodeList nodeList = doc.getElementsByTagName("IsValidUser");	
					for (int i = 0; i < nodeList.getLength(); i++) 
					{
						Element e = (Element) nodeList.item(i);
						senderMSISDN= XMLfunctions.getValue(e, "Mobile_No").trim();
					}	
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			// onPostExecute already runs on the UI thread, so runOnUiThread runs this save right
			// away.
			runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					savePreference("senderMSISDN", senderMSISDN);
				}
			});

			pDialog.dismiss();
		}

	}
	
	/**
	 * Shows the given text in a modal dialog whose single Ok button cancels it; back does not
	 * close it.
	 */
	public void ShowSaveStatusInformtionDialog(String data)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	alertDialogBuilder.setMessage(data).setCancelable(false)
    	.setNegativeButton("Ok",
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	
	/**
	 * Sends the GetSapInformationStatus SOAP request in the background, then decides from the
	 * reply whether to show a status message or continue to the next screen.
	 */
	private class SaveSapInformationStatus extends AsyncTask<String, Void, Void> 
	{
		@Override
		protected void onPreExecute() 
		{
			pDialog = new ProgressDialog(MenuActivity.this);
	        pDialog.setMessage("Please wait...");
	        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        pDialog.setIndeterminate(false);
	        pDialog.setCancelable(false);
	        pDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) 
		{	
	        String opName="GetSapInformationStatus";
	        // Four name/value rows, with the name in column 0 and the value in column 1; datatypes
	        // below lists one type per row in the same order.
	        String propertyArr[][]=new String[4][2];
	        int row=0,column=0;
			
	        propertyArr[row][column++]="userName";
			propertyArr[row][column]=URLs.USERNAME12;		
			
			row=1;column=0;
			propertyArr[row][column++]="password";	
			propertyArr[row][column]=URLs.PASSWORD12;	
			
			row=2;column=0;
			propertyArr[row][column++]="MSISDN";	
			propertyArr[row][column]="1900000000";
			
			row=3;column=0;
			propertyArr[row][column++]="cPass";	
			propertyArr[row][column]="YOUR_CPASS";
					
			Object datatypes[]={String.class,String.class,String.class,Integer.class};
					 
			// Blocks this background thread until the request returns; the result is read only in
			// onPostExecute.
			soapResult=soap.requestSoap(opName, propertyArr, datatypes);
		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			pDialog.dismiss();
			runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					showServerProblemDialog = "no";

					Log.e("FFFFFFFFFFFFFFff","FFFFFFFFFFFFFFff"+soapResult);

					// Any reply other than "serverError" is parsed; that exact string shows a
					// toast instead.
					if (!soapResult.equals("serverError")) 
					{
						try 
						{
							Log.e("result:", soapResult);
							Document doc = XMLfunctions.XMLfromString(soapResult);
							// Only the first BEMessageData element is read; an unparsable reply or
							// a missing element throws, and the catch below turns that into the
							// service-unavailable dialog.
							NodeList nodeListInfo = doc.getElementsByTagName("BEMessageData");
							Element messageData = (Element) nodeListInfo.item(0);
							String isSuccess = XMLfunctions.getValue(messageData, "IsSuccess").trim();
							
							Log.e("FFFFFFFFFFFFFFff", "FFFFFFFFFFFFFFff"+isSuccess);
							
							// If IsSuccess is anything but "true" (case ignored), nothing is shown
							// at all.
							if (isSuccess.equalsIgnoreCase("true")) 
							{
								Log.e("-------------------","----------------"+isSuccess);
								String SaveStatus = XMLfunctions.getValue(messageData, "Message").trim();
								String data = XMLfunctions.getValue(messageData, "Data").trim();
								
								// Status routing: "A" or "P" show Data in a dialog; empty or "R"
								// open SIUAndUTFActivity; any other non-empty value, such as "X",
								// does nothing.
								if (SaveStatus.length() > 0 && !SaveStatus.equalsIgnoreCase("R")) 
								{
									if (SaveStatus.equalsIgnoreCase("A")) 
									{
										ShowSaveStatusInformtionDialog(data);
									} 
									if (SaveStatus.equalsIgnoreCase("P")) 
									{
										ShowSaveStatusInformtionDialog(data);
									}
								}

								else
								{
									Log.e("########################","----------------"+isSuccess);
									
									// This screen is finished after the next one starts, so back
									// does not return here; the toast still uses this activity as
									// its context.
									Intent in = new Intent(MenuActivity.this, SIUAndUTFActivity.class);
									startActivity(in);
									finish();
									
									Toast.makeText(MenuActivity.this, "Go to next", Toast.LENGTH_LONG).show();
								}
							}

						}

						catch (Exception e) 
						{
							ShowSaveStatusInformtionDialog(Messages.SERVICE_UNAVAILABLE);
						}

					} 
					else 
					{
						Toast.makeText(MenuActivity.this, "Sorry, the service you requested is currently unavailable, Please come back later", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}	

}
