/*
 * Shows a read-only preview of an SIU or undertaking-form entry and submits it to the server in
 * one SOAP call. An earlier screen leaves the text values and photo file paths in the MyPrefs
 * shared preferences. onCreate decodes the photo files into Bitmap fields, fills the TextViews and
 * builds the xmlData string once. The submit button starts SavingInformtionAsynTast, which
 * Base64-encodes those bitmaps and sends them with the XML. The IsSuccess value in the reply's
 * BEMessageData decides which status dialog appears; both dialogs, like the Change button and the
 * back key, leave this screen.
 */
package com.garrobex.bsp.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.w3c.dom.Element;

public class SIUAndUtfPreviewActivity extends Activity {

	/**
	 * Several of these constants equal the literal keys that onCreate passes to getString, such as
	 * "picture_url" for the profile photo path and "identity_no" for the identity number.
	 */
	public static final String IdentityNumber = "identity_no";
	public static final String IdentityType = "identity_type";
	public static final String MyPREFERENCES = "MyPrefs";
	public static final String NIDPicture2Url = "nidpicture2_url";
	public static final String NIDPictureUrl = "nidpicture_url";
	public static final String PermanentDistrict = "permanent_district";
	public static final String PermanentThana = "permanent_thana";
	public static final String ProfilePictureUrl = "picture_url";
	public static final String SIUPictureUrl = "siupicture_url";

	/**
	 * Shared by the save task: onPreExecute creates and shows it, and onPostExecute dismisses it.
	 */
	ProgressDialog pDialog;
	/**
	 * Both are opened on the same MyPrefs file; sharedpre12 is read only for "login_mobile", both
	 * in the XML and in the MSISDN request parameter.
	 */
	SharedPreferences sharedpre,sharedpre12;
	/**
	 * Written by doInBackground and read by onPostExecute; the value "serverError" is treated as a
	 * failed call instead of XML.
	 */
	String soapResult = "";
	String showServerProblemDialog = "no";
	/**
	 * Each bitmap stays null when its stored path is empty or the file does not exist. A null
	 * secondNid makes the task send an empty nationalIdPart2Photo.
	 */
	Bitmap firstProfile = null;
	Bitmap firstNid = null;
	Bitmap secondNid = null;
	Bitmap siu = null;
	/**
	 * Built once at the end of onCreate and read by the save task only when the user submits.
	 */
	String xmlData;
	// for saving information
	Button SubmitBtn;
	// for screenFields
	TextView txtType;
	TextView txtMobileNo;
	TextView txtCustomerName;
	TextView txtDateOfBirth;
	TextView txtSex;
	TextView txtMothersName;
	TextView txtSpouseName;
	TextView txtNationality;
	TextView txtPermanentAddress;
	TextView txtPermanentDistrict;
	TextView txtPermanentThana;
	TextView txtPresentAddress;
	TextView txtPresentDistrict;
	TextView txtPresentThana;
	TextView txtAlterNumber;
	TextView txtEmail;
	TextView txtIdentityType;
	TextView txtIdentityNumber;
	Button btnSave, btnChange;
	ImageView ivProfilePicture;
	ImageView ivIdentityPicture;
	ImageView ivIdentity2Picture;
	ImageView ivpreviewSiuPicture;
	TextView Document_Type_Picture;
	TextView txt_preview_dateofbirth;
	String documentType;
	/** instantiation of soap class **/
	Soap12 soap = new Soap12();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.siu_utf_preview);

		// Both calls run before sharedpre is assigned on the next line. The picture blocks further
		// down repeat the decoding once the preferences are open, so those later blocks are what
		// set the previews.
		ViewInitialization(); // for find all layout elements
		ViewPropertySetting(); // for set all layout properties
		sharedpre = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		sharedpre12 = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		

		// from view initialization
		ivProfilePicture = (ImageView) findViewById(R.id.iv_preview_profile_picture);
		ivIdentityPicture = (ImageView) findViewById(R.id.iv_preview_idintity_picture);
		ivIdentity2Picture = (ImageView) findViewById(R.id.iv_preview_idintity_picture2);
		ivpreviewSiuPicture=(ImageView) findViewById(R.id.iv_preview_siu_picture);

		// button save and change
		SubmitBtn = (Button) findViewById(R.id.btn_customer_profile_save);
		btnChange = (Button) findViewById(R.id.btn_customer_profile_change);
		Document_Type_Picture=(TextView) findViewById(R.id.Document_Type_Picture);
		txt_preview_dateofbirth=(TextView) findViewById(R.id.txt_preview_dateofbirth);
		
		/** this is going back to the SIU/UTF entry screen */
		btnChange.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				Intent idn = new Intent(SIUAndUtfPreviewActivity.this,
						SIUAndUTFActivity.class);
				// Finishing here keeps the preview off the back stack, so returning from the entry
				// screen does not land on a stale preview.
				startActivity(idn);
				finish();
			}
		});
		
		
		// decoding of profile image path to bitmap
		try {
			// An empty or missing path makes file.exists() false, so the bitmap stays null and the
			// ImageView keeps its layout image. Any exception while decoding is ignored and has
			// the same effect.
			Log.e("Profile Image Url",sharedpre.getString("picture_url", ""));
			File file = new File(sharedpre.getString("picture_url", ""));
			if (file.exists()) {
				firstProfile = BitmapFactory.decodeFile(file.getAbsolutePath());
				ivProfilePicture.setImageBitmap(firstProfile);
			}
		} catch (Exception ex) {
			
		}
		
		try {
			Log.e("first SIP Image Url",sharedpre.getString("siupicture_url", ""));
			File file = new File(sharedpre.getString("siupicture_url", ""));
			if (file.exists()) {
				siu = BitmapFactory.decodeFile(file.getAbsolutePath());
				ivpreviewSiuPicture.setImageBitmap(siu);
			}
		} catch (Exception ex) {
			
		}
		// decoding first nid image path to bitmap
		try {
			Log.e("first nid Image Url",sharedpre.getString("nidpicture_url", ""));
			File file = new File( sharedpre.getString("nidpicture_url",""));
			if (file.exists()) {
				firstNid = BitmapFactory.decodeFile(file.getAbsolutePath());
				ivIdentityPicture.setImageBitmap(firstNid);
			}
		} catch (Exception ex) {
			
		}
		

		// decoding second nid image path to bitmap
		if (!sharedpre.getString("nidpicture2_url", "").equals("")) {
			ivIdentity2Picture.setVisibility(View.VISIBLE);
			try {
				Log.e("second nid Image Url",sharedpre.getString("nidpicture2_url", ""));
				File file = new File(sharedpre.getString("nidpicture2_url",""));
				if (file.exists()) {
					secondNid = BitmapFactory.decodeFile(file.getAbsolutePath());
					ivIdentity2Picture.setImageBitmap(secondNid);
				}
			} catch (Exception ex) {
				
			}

		} else {
			ivIdentity2Picture.setVisibility(View.GONE);
		}

		/**
		 * TextViews for showing screen fields data,which are fillup at siumenu
		 * screen
		 */
		txtType = (TextView) findViewById(R.id.txt_preview_Type);
		txtMobileNo = (TextView) findViewById(R.id.txt_previe_mobile_no);
		txtCustomerName = (TextView) findViewById(R.id.txt__name);
		txtPermanentDistrict = (TextView) findViewById(R.id.txt_preview_permanent_district);
		txtPermanentThana = (TextView) findViewById(R.id.txt_preview_permanent_thana);
		txtIdentityType = (TextView) findViewById(R.id.txt_preview_alt_identity_type);
		txtIdentityNumber = (TextView) findViewById(R.id.txt_preview_alt_identity_number);
		// fill up the preview data from siu menu and stored into sharpref

		txtType.setText(sharedpre.getString("nidpicture_url", ""));
		Log.e("dffffffff", "dddddddddddd" +sharedpre.getString("Type", "none"));
		// The same "Type" value also builds the photo label below and picks documentType.
		txtType.setText(sharedpre.getString("Type", "none"));
		txtMobileNo.setText(sharedpre.getString("Mobile", "none"));
		txtCustomerName.setText(sharedpre.getString("Name", "none"));

		txtIdentityType.setText(sharedpre.getString("IdentityType_ID", ""));

		txtIdentityNumber.setText(sharedpre.getString(
				"identity_no", ""));

		txtPermanentDistrict.setText(sharedpre.getString("DistrictName", "none"));
		txtPermanentThana.setText(sharedpre.getString("ThanaName", "none"));
		Document_Type_Picture.setText(sharedpre.getString("Type", "none")+" Photo:");

		String identityTypePosition = sharedpre.getString("IdentityType_Position",	"");
		Log.e("FFFFFFFFFFFFFFFFFf", "FFFFFFFFFFFFFF-----"+ identityTypePosition);
		// The stored position is reduced by one to give the IDType sent in the XML; for example
		// "3" becomes "2". The empty default makes Integer.valueOf throw a NumberFormatException,
		// which onCreate does not catch.
		Integer IDType_int = (Integer.valueOf(identityTypePosition)) - 1;
		String IDType_String = String.valueOf(IDType_int) ;
		// Only the exact value "SIU" gives "Information Update"; any other value, including the
		// "none" default, gives "Under Taking Form".
		if (sharedpre.getString("Type", "none").equals("SIU")) {
			documentType="Information Update";
		} else {
			documentType="Under Taking Form";
		}
		// split date to yyyy-MM-dd or dd-MM-yyyy
		String year=sharedpre.getString("birth_year", "none");
		String day=sharedpre.getString("birth_day", "none");
		String month=sharedpre.getString("Birth_month_ID", "none");
		String birth_month_string;
		// The month is zero-padded only when it is below 10, and the day is used as stored. For
		// example, year "1990", month "3" and day "7" give "1990-03-7" for the XML and "7-03-1990"
		// on screen. A "none" month throws a NumberFormatException here.
		Integer month_int = Integer.valueOf(month);
		if(month_int < 10){
			birth_month_string = "0"+month;
		} else{
			birth_month_string = month;
		}
		// The year-first form goes into the Dob element of xmlData; the day-first form below is
		// only displayed.
		String birth_day_string1 = (year+"-"+birth_month_string+"-"+day);
		String birth_day_string = (day+"-"+birth_month_string+"-"+year);
		txt_preview_dateofbirth.setText(birth_day_string);

		// user-entered values are escaped so they cannot break the XML structure
		xmlData = "<BEUtfDoc><MSISDN>"+ TextUtils.htmlEncode(sharedpre.getString("Mobile", "")) + "</MSISDN><SourceType>Mobile</SourceType><CustomerName>"+ TextUtils.htmlEncode(sharedpre.getString("Name","none")) + "</CustomerName><FathersName></FathersName><MothersName></MothersName><SpouseName></SpouseName><Dob>"+ birth_day_string1+ "</Dob><Nationality></Nationality><Sex></Sex><Peraddress></Peraddress><PerdistrictID>0</PerdistrictID><PerthanaID>0</PerthanaID><PresAddress></PresAddress><PresDistrictID>"+ TextUtils.htmlEncode(sharedpre.getString("DistrictName_ID", "none"))+ "</PresDistrictID><PresThanaID>"+ TextUtils.htmlEncode(sharedpre.getString("ThanaName_ID", "none"))+ "</PresThanaID>" + "<AltNumber></AltNumber><EmailAddress></EmailAddress><CustomernID>"+TextUtils.htmlEncode(sharedpre.getString("identity_no", ""))+ "</CustomernID><IDType>"+IDType_String+"</IDType><DocumentType>"+ documentType+ "</DocumentType><CreatedByLoginMSISDN>"+TextUtils.htmlEncode(sharedpre12.getString("login_mobile", ""))+"</CreatedByLoginMSISDN></BEUtfDoc>";

		SubmitBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Connectivity is checked on every tap, so a later tap can submit once a network
				// is back.
				if (isInternetOn()) {
					new SavingInformtionAsynTast().execute();
				} else {
					Toast.makeText(SIUAndUtfPreviewActivity.this,"No internet available!", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/*
	 * ////////////////////////////////////////////////////////////////////////
	 * 
	 * For layout View Initialization and Initializing properties
	 * 
	 * ////////////////////////////////////////////////////////////////////////
	 */

	/**
	 * This function have focusfull layout elements initialization
	 */
	private void ViewInitialization() {
		ivProfilePicture = (ImageView) findViewById(R.id.iv_preview_profile_picture);
		ivIdentityPicture = (ImageView) findViewById(R.id.iv_preview_idintity_picture);
	}

	// runs before the preferences are loaded, so failures are swallowed
	private void ViewPropertySetting() {
		try {
			Log.e("Profile Image Url",sharedpre.getString("picture_url", ""));
			File file = new File(sharedpre.getString("picture_url", ""));
			if (file.exists()) {
				firstProfile = BitmapFactory.decodeFile(file.getAbsolutePath());
				ivProfilePicture.setImageBitmap(firstProfile);
			}
		} catch (Exception ex) {
			
		}
		try {
			Log.e("first nid Image Url",sharedpre.getString("nidpicture_url", ""));
			File file = new File(sharedpre.getString("nidpicture_url", ""));
			if (file.exists()) {
				firstNid = BitmapFactory.decodeFile(file.getAbsolutePath());
				ivIdentityPicture.setImageBitmap(firstNid);
			}
		} catch (Exception ex) {
			
		}
		try {
			Log.e("first nid Image Url",sharedpre.getString("siupicture_url", ""));
			File file = new File(sharedpre.getString("siupicture_url", ""));
			if (file.exists()) {
				siu = BitmapFactory.decodeFile(file.getAbsolutePath());
				ivIdentityPicture.setImageBitmap(siu);
			}
		} catch (Exception ex) {
			
		}
	}

	/*
	 * ////////////////////////////////////////////////////////////////////////
	 * 
	 * for Dialog Box implementations
	 * 
	 * ////////////////////////////////////////////////////////////////////////
	 */

	public void ShowSaveStatusInformtionDialog1(String data) {
		// Used when the reply's IsSuccess is "false". Like the success dialog, it cannot be
		// dismissed without Ok, and Ok opens MenuActivity and finishes this screen.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				SIUAndUtfPreviewActivity.this);

		alertDialogBuilder
				.setMessage(data)
				.setCancelable(false)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						Intent in = new Intent(SIUAndUtfPreviewActivity.this,
								MenuActivity.class);
						startActivity(in);

						finish();

					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Used when the reply's IsSuccess is "true" and shows the server's Message text.
	 */
	public void ShowSaveStatusInformtionDialog(String data) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				SIUAndUtfPreviewActivity.this);

		alertDialogBuilder
				.setMessage(data)
				.setCancelable(false)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						Intent in = new Intent(SIUAndUtfPreviewActivity.this,
								MenuActivity.class);
						startActivity(in);

						finish();

					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	// check the internet availability
	public final boolean isInternetOn() {
		// Returns true when Utility.networkState reports CONNECTED or CONNECTING for either mobile
		// data or Wi-Fi. The else-if branch changes nothing, so every other state returns false.
		boolean connected = false;
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// ARE WE CONNECTED TO THE NET

		if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == android.net.NetworkInfo.State.CONNECTED
				|| Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == android.net.NetworkInfo.State.CONNECTING
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == android.net.NetworkInfo.State.CONNECTING
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == android.net.NetworkInfo.State.CONNECTED) {
			connected = true;

		} else if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) != android.net.NetworkInfo.State.DISCONNECTED
				&& Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == android.net.NetworkInfo.State.DISCONNECTED) {

		}
		return connected;

	}

	// on keydown dialog
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean eventProcessed = false;

		// Back opens the entry screen with a "StatusInformation" extra, finishes this screen and
		// returns true to consume the key. All other keys go to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent idd = new Intent(this, SIUAndUTFActivity.class);
			idd.putExtra("StatusInformation", "aaaa");
			startActivity(idd);
			finish();
			eventProcessed = true;
			break;

		default:
			eventProcessed = super.onKeyDown(keyCode, event);
			break;

		}
		return eventProcessed;

	}

	/*
	 * ////////////////////////////////////////////////////////////////////////
	 * 
	 * //// for asycronus operations with thread ////////////
	 * 
	 * ////////////////////////////////////////////////////////////////////////
	 */

	/**
	 * This is saving information asyntask
	 * */

	private class SavingInformtionAsynTast extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The dialog is not cancelable, so the screen stays blocked until onPostExecute
			// dismisses it. This also prevents a second submit while the call is running.
			pDialog = new ProgressDialog(SIUAndUtfPreviewActivity.this);
			pDialog.setMessage(Messages.LOADING);
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);

			pDialog.show();
		}

		@Override
		protected Void doInBackground(String... args) {
			String operationName = "SaveSapInformationByString64New";

			// Eight name/value rows, matched one-to-one with the eight String types below. Row 5
			// is filled last, after rows 6 and 7, but every row is set before requestSoap runs.
			String[][] parameters = new String[8][2];
			parameters[0][0] = "userName";
			parameters[0][1] = URLs.USERNAME12;
			parameters[1][0] = "password";
			parameters[1][1] = URLs.PASSWORD12;
			parameters[2][0] = "MSISDN";
			parameters[2][1] = sharedpre12.getString("login_mobile", "");
			parameters[3][0] = "xmlData";
			parameters[3][1] = xmlData.trim();
			parameters[4][0] = "nationalIdPart1Photo";
			parameters[4][1] = Utility.encodeTobase64(firstNid);
			parameters[6][0] = "profilePhoto";
			parameters[6][1] = Utility.encodeTobase64(firstProfile);
			parameters[7][0] = "documentPhoto1";
			parameters[7][1] = Utility.encodeTobase64(siu);

			// A missing second identity photo is sent as an empty string, not left out, so the
			// request still has all eight parameters.
			if (secondNid == null) {
				parameters[5][0] = "nationalIdPart2Photo";
				parameters[5][1] = "";
			} else {
				parameters[5][0] = "nationalIdPart2Photo";
				parameters[5][1] = Utility.encodeTobase64(secondNid);
			}
			Log.e("xml:",xmlData.trim());

			Object[] types = { String.class, String.class, String.class,
					String.class, String.class, String.class, String.class,
					String.class };
			// This blocking call runs on the background thread. Its result is only read after the
			// task finishes.
			soapResult = soap.requestSoap(operationName, parameters, types);

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			pDialog.dismiss();

			SIUAndUtfPreviewActivity.this.runOnUiThread(new Runnable() {

				public void run() {
					// On "serverError" only a toast is shown and the user stays on the preview, so
					// the submit button can be pressed again.
					if (soapResult.equals("serverError")) {
						Toast.makeText(
								SIUAndUtfPreviewActivity.this,
								"Sorry, the service you requested is currently unavailable, Please come back later",
								Toast.LENGTH_LONG).show();
					}

					else {
						Log.e("result:", soapResult);

						// Only the first BEMessageData element of the reply is read; IsSuccess and
						// Message are taken from it.
						Element infoElem = (Element) XMLfunctions.XMLfromString(
								soapResult).getElementsByTagName(
								"BEMessageData").item(0);
						String isSuccess = (XMLfunctions.getValue(infoElem,
								"IsSuccess")).trim();

						// The comparison ignores case. Any IsSuccess value other than "true" or
						// "false" shows no dialog, and the screen stays open.
						if (isSuccess.equalsIgnoreCase("true")) {
							String information = (XMLfunctions.getValue(
									infoElem, "Message")).trim();
							ShowSaveStatusInformtionDialog(information);
                            
						}
						
						if(isSuccess.equalsIgnoreCase("false"))
						{
							String information = (XMLfunctions.getValue(
									infoElem, "Message")).trim();
							
							ShowSaveStatusInformtionDialog1(information);
							
						}
					}

				}
			});
		}
	}

}
