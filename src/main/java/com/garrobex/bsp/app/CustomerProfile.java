/*
 * Collects a customer's profile over four form pages and a preview page, and uploads it in a
 * single SOAP request. Each Next button validates its page and commits its text and spinner
 * positions to the MyPrefs preferences, which later pages, the preview and PreviewXml read back.
 * District and thana lists come from SOAP calls in AsyncTasks and are cached in the same
 * preferences under indexed keys. Spinner position p maps to ID entry p-1 because position 0 holds
 * a placeholder. Camera or gallery photos pass through a rotate dialog, are saved with their paths
 * stored, and are decoded on the preview page into the bitmaps the save task encodes.
 */
package com.garrobex.bsp.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CustomerProfile extends Activity implements OnClickListener {
	/**
	 * Opened in onCreate and fetched again in several page methods. Form values, cached district
	 * and thana lists, and photo paths are all read from and written to this one preferences file.
	 */
	SharedPreferences sharedpre;
	Soap12 soap = new Soap12();
	/**
	 * firstProfile, firstNid and secondNid are decoded from the saved photo files by
	 * PreveiewpageData and encoded by SavingInformtionAsynTast, so the preview must be filled
	 * before saving. rootedPicture holds the image being turned in the photo dialog.
	 */
	Bitmap firstProfile = null, firstNid = null, secondNid = null,
			picture = null, rootedPicture = null;
	ProgressDialog pDialog;
	/**
	 * soapResult is shared by the network tasks. Each task writes it in doInBackground and reads
	 * it in onPostExecute, where the text "serverError" selects the failure toast. month and year
	 * hold the labels last picked in the birth spinners and stay empty until those listeners fire.
	 */
	String soapResult = "", showServerProblemDialog = "no", xml = "",
			mobileno = "", month = "", year = "", DateOfBirth, monthID, day;
	/**
	 * Index 0 of each array is a placeholder. A month's position therefore equals its number (jan
	 * is 1), and stYear holds 100 years after its placeholder; daysInMonth and PreviewXml rely on
	 * these positions.
	 */
	String[] stMonth = { "month", "jan", "feb", "mar", "apr", "may", "jun",
			 "jul", "aug", "sep", "oct", "nov", "dec" },
			stYear = new String[100 + 1];
	LinearLayout  profile_one, profile_two,
			profile_three, profile_four, preview;
	Spinner spYear, spMonth, spDay, spIdentifyType, spSex;
	int currendistrictpos = 0;
	Button btnBack, btnHome, btnFeed, btnList, btnSave, btnChange, btnSecondNext,
			btnThinrdNext, btnProfilePicture, btnNidPicture, btnNidPicture2,
			btnProfilePictureBrowse, btnNidPictureBrowse, btnNidPicture2Browse,
			btnFirstNext, btnForthNext;
	EditText etSpouseName, etNationality,
			etMobileNo, etCustomerName, etFatherName, etMotherName,
			etPermanentAddress, etPresentAddress, etAlterNo, etEmailAddress,
			etIdentityNo;
	CheckBox cbPermanentPresentRealation, cbReadCondition;
	/**
	 * These tell camera and gallery results apart by target: 1 for the profile picture, 2 and 3
	 * for the first and second identity pictures. Each is set before a launch and read again in
	 * onActivityResult, and TAKE_PHOTO_CODE also names the camera's output file.
	 */
	public int TAKE_PHOTO_CODE = 0, BROWSE_PHOTO_CODE = 0;
	/**
	 * Preference keys for the form fields. PreviewXml reads several of them by their literal
	 * strings, such as "present_discrict", so a value changed here must also be changed there.
	 */
	public static final String MyPREFERENCES = "MyPrefs", CustomerName = "customername",
			SpouseName = "spouse", Nationality = "nationality",
			MobileNumber = "mobileno", AlternativeNumber = "alt_number",
			EmailAddress = "email", FatherName = "fathername",
			PermanentAddress = "permanent_address", PresentAddress = "present_address",
			IdentityType = "identity_type", IdentityNumber = "identity_no",
			MotherName = "mothername", Birth_year = "birth_year",
			Birth_month = "birth_month", Birth_day = "birth_day", SexStatus = "sex",
			PermanentDistrict = "permanent_district", PresentDistrict = "present_discrict",
			PermanentThanaName = "present_thana_name",
			PermanentThana = "permanent_thana",
			PresentPermanentDistrict = "present_permanent",
			PresentThanaName = "present_thana_name", PresentThana = "present_thana",
			ProfilePictureUrl = "picture_url", NIDPictureUrl = "nidpicture_url",
			NIDPicture2Url = "nidpicture2_url";
	public static final ArrayList<String> SharePermanentDistrictList = new ArrayList<String>(),
			SharePermanentThanatList = new ArrayList<String>(),
			SharePresentDistrictList = new ArrayList<String>();
	String imageUrl1 = "", imageUrl2 = "", imageUrl3 = "";
	TextView pageName, txtCustomerName, txtFathersName, txtMothersName,
			txtSpouseName, txtDateOfBirth, txtNationality, txtMobileNo,
			txtSex, txtPermanentAddress, txtPermanentDistrict, txtPermanentThana,
			txtPresentAddress, txtPresentDistrict, txtPresentThana, txtEmail,
			txtAlterNumber, txtIdentityType, txtIdentityNumber, txtTermCondition;
	ImageView  ivProfilePicture, ivIdentityPicture, ivIdentity2Picture;
	/**
	 * Districts holds "Select District" at index 0 followed by the server's names. DistrictID
	 * holds the matching IDs with no placeholder, so district spinner position p pairs with
	 * DistrictID index p-1.
	 */
	ArrayList<String> Districts = new ArrayList<String>(),
			DistrictID = new ArrayList<String>(),
			PresentThanaID = new ArrayList<String>(),
			PermanentThanaID = new ArrayList<String>();
	/**
	 * District IDs sent with the permanent and present thana requests. The district selection
	 * listeners set them from the cached distid keys just before starting each task.
	 */
	String PerDistToThana = "0", PreDistToThana = "0";
	/**
	 * Permanent thana labels: "Select Thana" first, then names from the server. The list runs
	 * parallel to PermanentThanaID, shifted by one as with districts.
	 */
	ArrayList<String> perThana = new ArrayList<String>();
	ArrayAdapter<String> PermanentDistrictAdapter, PermanentThanaAdapter,
			PresentThanaAdapter, PresentDistrictAdapter,dayAdapter;
	int PermanentSelectedDistrict = 0;
	int PresentSelectedDistrict;
	ArrayList<String> preThana = new ArrayList<String>();
	int PreSelectedDistrict = 0;
	/**
	 * presentThana mirrors perThana for the present address and is paired with PresentThanaID,
	 * shifted by one in the same way.
	 */
	ArrayList<String> presentThana = new ArrayList<String>(),
			presentDistrict = new ArrayList<String>(),
			presentThanaFromServer = new ArrayList<String>();
	int districtPos = 0;
	int thanaPos = 0;

	Bitmap profilePicture = null, nidPicture = null, nid2Picture = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_profile_main);
		// Views are looked up before the preferences are opened. Nothing reads sharedpre until a
		// listener fires or GetFirstPageData runs.
		ViewInitiolization();
		sharedpre = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

		// A saved form is kept only when its stored mobile number equals the fixed number below.
		// Anything else wipes every key, cached district and thana lists included; this covers the
		// "abc" default returned when nothing is saved.
		String storedNumber = sharedpre.getString("mobileno", "abc");
		if (!storedNumber.equalsIgnoreCase("1900000000")) {
			ClearData();
		}
		// The number field always shows this fixed value and cannot be edited. The same value is
		// sent as MSISDN in PreviewXml and in the district, thana and save requests.
		String mobileno = "1900000000";
		etMobileNo.setText(mobileno);
		etMobileNo.setEnabled(false);
		etMobileNo.setTextColor(Color.BLACK);

		// Order matters here. Adapters must be attached before GetFirstPageData restores saved
		// positions, and dayAdapter must exist before the year and month listeners call
		// initializeDaySpinner. The district listeners are attached afterwards by PermanentThana
		// and PresentThana.
		LoadAllSpinnerData();
		DateOBirthInitialization();
		GetFirstPageData();
		ButtonClickAction();
		PermanentThana();
		PresentThana();
		PresentPermanentRelation();
		PictureButton();
	}
	
	public String PreviewXml() {
		String day, month;
		// Day and month come from spinner positions, which equal their numbers because position 0
		// is the placeholder; values under 10 get a leading zero. For example, day position 5,
		// month position 3 and year label Y give "Y-03-05".
		if (spDay.getSelectedItemPosition() < 10) {
			day = "0" + String.valueOf(spDay.getSelectedItemPosition());}
			else{day = String.valueOf(spDay.getSelectedItemPosition());}
		
		if (spMonth.getSelectedItemPosition() < 10) {	
		month = "0" + String.valueOf(spMonth.getSelectedItemPosition());}
		else{month = String.valueOf(spMonth.getSelectedItemPosition());}
		
		String year = spYear.getSelectedItem().toString();
		// The stored sex position must be present and numeric, or parseInt throws. A value of 1
		// becomes M and 2 becomes F. Any other value leaves sex null, which the concatenation
		// below writes as the text "null".
		int sexPos = Integer.parseInt(sharedpre.getString("sex", ""));
		String sex = null;
		if (sexPos == 1) {
			sex = "M";
		}
		if (sexPos == 2) {
			sex = "F";
		}

		String DOB = year + "-" + month + "-" + day;
		// Identity type IDs start at 0 for the first real entry, so National ID at position 1 is
		// sent as 0.
		String typeid=String.valueOf(spIdentifyType.getSelectedItemPosition()-1);
		// Permanent positions are stored raw, so one is subtracted to reach the cached code index.
		// District position 3 reads key distid2, and thana position 4 reads perThanaCode3. A
		// missing key yields "0".
		String distpos =String.valueOf(Integer.parseInt(sharedpre.getString("permanent_district", "0"))-1);
		String thanapos =String.valueOf(Integer.parseInt(sharedpre.getString("permanent_thana", "0"))-1);
		String permanentDistrictKey="distid" + distpos;
		String permanentDistrictCode = sharedpre.getString(permanentDistrictKey, "0");
		String permanentThanaKey = "perThanaCode" + thanapos;
		String permanetThanaCode = sharedpre.getString(permanentThanaKey,"0");
		String presentDistrictCode,presentThanaCode;
		
		// When the two addresses are marked the same, the present codes copy the permanent ones
		// and the present preferences are not read.
		if (cbPermanentPresentRealation.isChecked()){
			presentDistrictCode = permanentDistrictCode;
			presentThanaCode = permanetThanaCode;
		}
		else{
			// Present positions were already stored minus one, so they serve directly as the index
			// in the distid and preThanaCode keys.
			String presentDistrictKey="distid" +sharedpre.getString("present_discrict","0");
			presentDistrictCode = sharedpre.getString(presentDistrictKey,"0");
			
			String presentThanaKey = "preThanaCode" + sharedpre.getString("present_thana","0");
			presentThanaCode = sharedpre.getString(presentThanaKey,"0");
		}
		
		// Free-text values pass through escapeXml. The date, sex, type and codes come from
		// positions and cached IDs and are inserted as they are.
		String xml = "<BEUtfDoc>" + "<MSISDN>" + "1900000000"	+ "</MSISDN>"
				+ "<CustomerName>" + escapeXml(sharedpre.getString("customername", "")) + "</CustomerName>"
				+ "<FathersName>" + escapeXml(sharedpre.getString("fathername", "")) + "</FathersName>"
				+ "<MothersName>" + escapeXml(sharedpre.getString("mothername", "")) + "</MothersName>"
				+ "<SpouseName>" + escapeXml(sharedpre.getString("spouse", "")) + "</SpouseName>" 
				+ "<Dob>"+ DOB + "</Dob>" 
				+ "<Nationality>" + escapeXml(sharedpre.getString("nationality", "")) + "</Nationality>" 
				+ "<Sex>" + sex + "</Sex>" 
				+ "<Peraddress>" + escapeXml(sharedpre.getString("permanent_address", "")) + "</Peraddress>"
				+ "<PerdistrictID>" + permanentDistrictCode + "</PerdistrictID>" 
				+ "<PerthanaID>" + permanetThanaCode 	+ "</PerthanaID>"
				+ "<PresAddress>" + escapeXml(sharedpre.getString("present_address", "")) + "</PresAddress>"
				+ "<PresDistrictID>" + presentDistrictCode	+ "</PresDistrictID>"
				+ "<PresThanaID>" + presentThanaCode + "</PresThanaID>"
				+ "<AltNumber>" + escapeXml(sharedpre.getString("alt_number", "")) + "</AltNumber>"
				+ "<EmailAddress>" + escapeXml(sharedpre.getString("email", "")) + "</EmailAddress>" 
				+ "<CustomernID>"+ escapeXml(sharedpre.getString("identity_no", "")) + "</CustomernID>"
				+ "<IDType>"+typeid+"</IDType>"+ "</BEUtfDoc>";

		return xml;
	}

	// escapes user input before it is placed inside the request XML
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// & is replaced first so the ampersands of the entities added afterwards are not escaped
		// twice. For example, "A&B<C" becomes "A&amp;B&lt;C".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/* FOR DATE OF BIRTH */
	private void DateOBirthInitialization() {
		// Builds the year list relative to the current calendar year Y: position p holds Y-p, so
		// position 1 is Y-1 and position 100 is Y-100. Birth_year saves a position rather than a
		// year, so a restored selection is read against whichever year this runs in.
		int calYear = Calendar.getInstance().get(Calendar.YEAR);
		stYear[0] = "year";

		for (int i = 1; i <= 100; i++) {
			stYear[i] = ((calYear - i) + "");
		}

		/* FOR YEAR */
		ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, stYear);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spYear.setAdapter(yearAdapter);
		spYear.setOnItemSelectedListener(new spYearSelected());

		/* FOR MONTH */
		ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(this,
				 android.R.layout.simple_spinner_dropdown_item, stMonth);
		monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spMonth.setAdapter(monthAdapter);
		spMonth.setOnItemSelectedListener(new spMonthSelected());

		// The day spinner starts with only its placeholder. initializeDaySpinner fills in the real
		// days once both a month and a year are chosen.
		List<String> dayList = new ArrayList<String>();
		dayList.add("day");
		dayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dayList);
		dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDay.setAdapter(dayAdapter);
		spDay.setOnItemSelectedListener(new spDaySelected());
	}

	private class spYearSelected implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long id) {
			// The year is recorded and the days rebuilt because February's length depends on the
			// year.
			year = parent.getItemAtPosition(pos).toString();
			initializeDaySpinner();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
	}

	private class spMonthSelected implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long id) {
			// month keeps the lower-case abbreviation that initializeDaySpinner and daysInMonth
			// match against stMonth. monthID is the position padded to two digits.
			month = parent.getItemAtPosition(pos).toString().trim();
			if(pos<10){
			monthID="0"+pos;}
			else{monthID=""+pos;}
			initializeDaySpinner();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
	}

	private class spDaySelected implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long id) {
			// Holds the label last picked, which is "day" when the placeholder is selected.
			day = parent.getItemAtPosition(pos).toString();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
	}

	public void initializeDaySpinner() {

		// If either spinner still shows its placeholder, the day list shrinks back to the
		// placeholder alone, so no day can be chosen before both are set.
		if (month.equals("month") || year.equals("year")) {
			if (month.equals("month")) {
				dayAdapter.clear();
				dayAdapter.add("day");
				dayAdapter.notifyDataSetChanged();
			} else if (year.equals("year")) {
				dayAdapter.clear();
				dayAdapter.add("day");
				dayAdapter.notifyDataSetChanged();
			}
		} else {
			dayAdapter.clear();
			dayAdapter.add("day");

			// A year counts as leap when it divides by four. "1996" gives February 29 days, while
			// "1997" falls through to daysInMonth and gets 28.
			boolean isLeapYear = false;
			if (Integer.parseInt(year) % 4 == 0)
				isLeapYear = true;

			if (isLeapYear && month.equals("feb")) {

				for (int i = 1; i <= 29; i++) {
					if(i<10){dayAdapter.add("0"+i);}
					else{dayAdapter.add(""+i);}
				}
			} else
				for (int i = 1; i <= daysInMonth(month); i++) {
					if(i<10){dayAdapter.add("0"+i);}
					else{dayAdapter.add(""+i);}
				}

			dayAdapter.notifyDataSetChanged();
			// Reselects the saved day position after each rebuild, so a restored date survives the
			// list being cleared. The default "0" selects the placeholder.
			spDay.setSelection(Integer.parseInt(sharedpre.getString(Birth_day, "0").toString()));
		}
	}


	/**
	 * Finds the month's position in stMonth and reads the table at that position: "apr" is at 4
	 * and gives 30. A name not in stMonth, or the placeholder, leaves index 0, whose entry is 0,
	 * so no days are listed. February is fixed at 28 here; initializeDaySpinner handles leap years
	 * itself.
	 */
	public int daysInMonth(String month) {
		int[] days = new int[] { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		int index = 0;
		for (int i = 0; i < 13; i++) {
			if (stMonth[i].equals(month)) {
				index = i;
				break;
			}
		}
		return days[index];
	}
	
	private void ViewInitiolization() {
		profile_one = (LinearLayout) findViewById(R.id.ll_profile_part_one);
		profile_two = (LinearLayout) findViewById(R.id.ll_profile_part_two);
		profile_three = (LinearLayout) findViewById(R.id.ll_profile_part_three);
		profile_four = (LinearLayout) findViewById(R.id.ll_profile_part_four);
		preview = (LinearLayout) findViewById(R.id.ll_profile_part_preview);

		etMobileNo = (EditText) findViewById(R.id.et_mobile_no);
		etCustomerName = (EditText) findViewById(R.id.et_customer_name);
		etFatherName = (EditText) findViewById(R.id.et_fathers_name);
		etMotherName = (EditText) findViewById(R.id.et_mother_name);
		etSpouseName = (EditText) findViewById(R.id.et_spouse_name);
		etNationality = (EditText) findViewById(R.id.et_nationality);
		spYear = (Spinner) findViewById(R.id.sp_customer_birth_year);
		spMonth = (Spinner) findViewById(R.id.sp_customer_birth_month);
		spDay = (Spinner) findViewById(R.id.sp_customer_birth_day);
		spSex = (Spinner) findViewById(R.id.sp_sex);
		etPermanentAddress = (EditText) findViewById(R.id.et_permanent_address);
		etPermanentDistrict = (Spinner) findViewById(R.id.sp_district_name_permanent);
		etPermanentThana = (Spinner) findViewById(R.id.sp_thana_name_permanent);
		cbPermanentPresentRealation = (CheckBox) findViewById(R.id.cb_permanent_present_relation);
		etPresentAddress = (EditText) findViewById(R.id.et_present_address);
		etPresentDistrict = (Spinner) findViewById(R.id.sp_district_name_present);
		etPresentThana = (Spinner) findViewById(R.id.sp_thana_name_present);
		btnSecondNext = (Button) findViewById(R.id.btn_customer_profile_two);
		etAlterNo = (EditText) findViewById(R.id.et_alt_number);
		etEmailAddress = (EditText) findViewById(R.id.et_email_address);
		spIdentifyType = (Spinner) findViewById(R.id.sp_identify_type);
		etIdentityNo = (EditText) findViewById(R.id.et_identyfi_no);

		// National ID, at position 1, gets a phone-style keyboard; every other type uses plain
		// text.
		spIdentifyType.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				if (pos == 1) {
					etIdentityNo.setInputType(InputType.TYPE_CLASS_PHONE);
				}
				if (pos != 1) {
					etIdentityNo.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				
				// Restores the saved identity number only when the newly chosen type has the same
				// label as the saved type, and clears it otherwise. With no saved type, the
				// placeholder at position 0 is compared. For example, with saved type 2
				// (Passport), picking Passport keeps the number and picking National ID blanks it.
				int itempos=0;
				if(sharedpre.getString(IdentityType, "none")!="none"){
					itempos=Integer.parseInt(sharedpre.getString(IdentityType, "0"));}
				String savedType = spIdentifyType.getItemAtPosition(itempos).toString();
				String selectedType = spIdentifyType.getSelectedItem().toString();
				if (savedType.equalsIgnoreCase(selectedType)) {
					etIdentityNo.setText(sharedpre.getString(IdentityNumber, ""));	}
				if (!savedType.equalsIgnoreCase(selectedType)) {
					etIdentityNo.setText("");}
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		btnProfilePicture = (Button) findViewById(R.id.btn_profile_picture);
		btnProfilePictureBrowse = (Button) findViewById(R.id.btn_profile_picture_browse);
		btnNidPicture = (Button) findViewById(R.id.btn_nid_picture);
		btnNidPictureBrowse = (Button) findViewById(R.id.btn_nid_picture_browse);
		btnNidPicture2 = (Button) findViewById(R.id.btn_nid2_picture);
		btnNidPicture2Browse = (Button) findViewById(R.id.btn_nid2_picture_browse);
		cbReadCondition = (CheckBox) findViewById(R.id.check_term);
		btnForthNext = (Button) findViewById(R.id.btn_customer_profile_preview);
		ivProfilePicture = (ImageView) findViewById(R.id.iv_preview_profile_picture);
		ivIdentityPicture = (ImageView) findViewById(R.id.iv_preview_idintity_picture);
		ivIdentity2Picture = (ImageView) findViewById(R.id.iv_preview_idintity_picture2);
		txtMobileNo = (TextView) findViewById(R.id.txt_previe_mobile_no);
		txtCustomerName = (TextView) findViewById(R.id.txt__name);
		txtFathersName = (TextView) findViewById(R.id.txt_preview_father_name);
		txtMothersName = (TextView) findViewById(R.id.txt_preview_mother_name);
		txtSpouseName = (TextView) findViewById(R.id.txt_preview_spouse_name);
		txtDateOfBirth = (TextView) findViewById(R.id.txt_preview_dateofbirth);
		txtNationality = (TextView) findViewById(R.id.txt_preview_nationality);
		txtSex=(TextView)findViewById(R.id.txt_preview_sex);
		txtPermanentAddress = (TextView) findViewById(R.id.txt_preview_permanent_address);
		txtPermanentDistrict = (TextView) findViewById(R.id.txt_preview_permanent_district);
		txtPermanentThana = (TextView) findViewById(R.id.txt_preview_permanent_thana);
		txtPresentAddress = (TextView) findViewById(R.id.txt_preview_present_address);
		txtPresentDistrict = (TextView) findViewById(R.id.txt_preview_present_district);
		txtPresentThana = (TextView) findViewById(R.id.txt_preview_present_thana);
		txtEmail = (TextView) findViewById(R.id.txt_preview_email);
		txtAlterNumber = (TextView) findViewById(R.id.txt_preview_alt_number);
		txtIdentityType = (TextView) findViewById(R.id.txt_preview_alt_identity_type);
		txtIdentityNumber = (TextView) findViewById(R.id.txt_preview_alt_identity_number);

	}

	private void PictureButton() {
		// Each picture button first sets its target code, because takePhoto names its output file
		// from TAKE_PHOTO_CODE and onActivityResult routes by it. If a path is already saved for
		// that target (anything but the "a" default), PhotoDialog asks first; otherwise the camera
		// opens at once.
		btnProfilePicture.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.e("profile photo:",sharedpre.getString(ProfilePictureUrl, ""));
				if (!sharedpre.getString(ProfilePictureUrl, "a").equalsIgnoreCase("a")) {
					TAKE_PHOTO_CODE = 1;
					PhotoDialog();
				} else {
					TAKE_PHOTO_CODE = 1;
					takePhoto();
				}
			}
		});

		btnNidPicture.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!sharedpre.getString(NIDPictureUrl, "a").equalsIgnoreCase("a")) {
					TAKE_PHOTO_CODE = 2;
					PhotoDialog();
				} else {
					TAKE_PHOTO_CODE = 2;
					takePhoto();
				}
			}
		});

		btnNidPicture2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!sharedpre.getString(NIDPicture2Url, "a").equalsIgnoreCase("a")) {
					TAKE_PHOTO_CODE = 3;
					PhotoDialog();
				} else {
					TAKE_PHOTO_CODE = 3;
					takePhoto();
				}
			}
		});

		// The gallery buttons follow the same pattern with BROWSE_PHOTO_CODE and PhotoDialog2.
		btnProfilePictureBrowse.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!sharedpre.getString(ProfilePictureUrl, "a").equalsIgnoreCase("a")) {
					BROWSE_PHOTO_CODE = 1;
					PhotoDialog2();
				} else {
					BROWSE_PHOTO_CODE = 1;
					browsePhoto();
				}
			}
		});

		btnNidPictureBrowse.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!sharedpre.getString(NIDPictureUrl, "a").equalsIgnoreCase("a")) {
					BROWSE_PHOTO_CODE = 2;
					PhotoDialog2();
				} else {
					BROWSE_PHOTO_CODE = 2;
					browsePhoto();
				}
			}
		});

		btnNidPicture2Browse.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!sharedpre.getString(NIDPicture2Url, "a").equalsIgnoreCase("a")) {
					BROWSE_PHOTO_CODE = 3;
					PhotoDialog2();
				} else {
					BROWSE_PHOTO_CODE = 3;
					browsePhoto();
				}
			}
		});

	}

	/**
	 * District and thana spinners for both addresses, bound in ViewInitiolization and bound again
	 * in GetSecondPageData.
	 */
	Spinner etPermanentDistrict, etPermanentThana, etPresentDistrict,etPresentThana;

	private void PermanentThana() {
		etPermanentDistrict.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,int pos, long arg3) {
				PermanentSelectedDistrict = etPermanentDistrict.getSelectedItemPosition();
				// Position 0 is "Select District" and starts no request, nor does the district
				// whose thanas are cached (a restored one). Any other selection starts a thana
				// request.
				if (PermanentSelectedDistrict != 0 && !sharedpre.getString("perDistrictSelection", "0").equals(String.valueOf(PermanentSelectedDistrict))) {
					// Position p maps to the cached ID key distid(p-1), written by
					// DistrictListAsynTask1. An uncached key sends an empty district ID.
					int districtIndex = etPermanentDistrict.getSelectedItemPosition() - 1;
					String key = "distid" + String.valueOf(districtIndex);
					PerDistToThana = sharedpre.getString(key, "");
					// The thana list is reset to its placeholder before the request, so the task's
					// results follow it rather than the previous district's names.
					perThana.clear();
					perThana.add("Select Thana");
					if (isInternetOn() == true) {
						new PermanentThanaListAsynTask().execute();
					} else {
						Toast.makeText(CustomerProfile.this,"No internet available!", Toast.LENGTH_LONG).show();
					}
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {}
		});

	}

	private void PresentThana() {
		etPresentDistrict.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				PresentSelectedDistrict = etPresentDistrict.getSelectedItemPosition();
				// Follows the same rule as the permanent listener, using the present cache marker
				// "preDistrictSelection" written by PresentThanaListAsynTask.
				if (PresentSelectedDistrict != 0 && !sharedpre.getString("preDistrictSelection", "0").equals(String.valueOf(PresentSelectedDistrict))) {
					int districtIndex = etPresentDistrict.getSelectedItemPosition() - 1;
					String key = "distid" + String.valueOf(districtIndex);
					PreDistToThana = sharedpre.getString(key, "");
					presentThana.clear();
					presentThana.add("Select Thana");
					if (isInternetOn() == true) {
						new PresentThanaListAsynTask().execute();
					} else {
						Toast.makeText(CustomerProfile.this,"No internet available!", Toast.LENGTH_LONG).show();
					}
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {}
		});
	}

	private void PresentPermanentRelation() {
		cbPermanentPresentRealation.setOnClickListener(new OnClickListener() {
			LinearLayout nonsame = (LinearLayout) findViewById(R.id.ll_nonsame);
			LinearLayout same = (LinearLayout) findViewById(R.id.ll_same);
			TextView sameValidation;

			{
				sameValidation = (TextView) findViewById(R.id.txt_validation1_page2);
			}

			public void onClick(View v) {
				// Checking the box succeeds only when the permanent address, district and thana
				// are all filled. Otherwise the first missing one, tested in that order, is named
				// and the box is unchecked again.
				if (cbPermanentPresentRealation.isChecked()) {
					if (etPermanentAddress.getText().length() > 0) {
						if (etPermanentDistrict.getSelectedItemPosition() != 0) {
							if (etPermanentThana.getSelectedItemPosition() != 0) {
								nonsame.setVisibility(View.GONE);
								same.setVisibility(View.VISIBLE);
								cbPermanentPresentRealation.setChecked(true);
								sameValidation.setVisibility(View.GONE);
								// The present address is copied and locked. The separate
								// same-address spinners get one-item adapters holding the
								// permanent choices, which CheckValidationSecondPage then reads.
								etPresentAddress.setText(etPermanentAddress.getText().toString());
								etPresentAddress.setEnabled(false);
								etPresentAddress.setTextColor(Color.BLACK);

								Spinner same_district = (Spinner) findViewById(R.id.sp_district_same);
								ArrayList<String> sdistrict = new ArrayList<String>();
								sdistrict.add(etPermanentDistrict.getSelectedItem().toString());
								ArrayAdapter<String> sameDistrictAdapter = new ArrayAdapter<String>(CustomerProfile.this,
												android.R.layout.simple_spinner_dropdown_item, sdistrict);
								same_district.setAdapter(sameDistrictAdapter);
								same_district.setClickable(false);

								Spinner same_thana = (Spinner) findViewById(R.id.sp_thana_same);
								ArrayList<String> sthana = new ArrayList<String>();
								sthana.add(etPermanentThana.getSelectedItem().toString());
								ArrayAdapter<String> sameThanaAdapter = new ArrayAdapter<String>(CustomerProfile.this,
												android.R.layout.simple_spinner_dropdown_item, sthana);
								same_thana.setAdapter(sameThanaAdapter);
								same_thana.setClickable(false);

							} else {
								sameValidation.setVisibility(View.VISIBLE);
								sameValidation.setText("Permanent Thana!");
								cbPermanentPresentRealation.setChecked(false);
							}
						} else {
							sameValidation.setVisibility(View.VISIBLE);
							sameValidation.setText("Permanent District!");
							cbPermanentPresentRealation.setChecked(false);
						}
					} else {
						sameValidation.setVisibility(View.VISIBLE);
						sameValidation.setText("Permanent Address!");
						cbPermanentPresentRealation.setChecked(false);
					}
				} else {
					// Unchecking re-enables the present address, keeping its copied text, and
					// brings back the independent present spinners.
					etPresentAddress.setEnabled(true);
					nonsame.setVisibility(View.VISIBLE);
					same.setVisibility(View.GONE);
				}
			}

		});
	}

	private void LoadAllSpinnerData() {
		// List order is relied on elsewhere. Position 1 (National ID) gets the phone keyboard and
		// the 13 or 17 digit check, and PreviewXml sends the position minus one as IDType.
		ArrayList<String> identityTypes = new ArrayList<String>();
		identityTypes.add("Select One");
		identityTypes.add("National ID");
		identityTypes.add("Passport");
		identityTypes.add("Driving Licence");
		identityTypes.add("Gun License");
		identityTypes.add("Student ID");
		identityTypes.add("Office/Employee ID");
		identityTypes.add("Debit/Credit Card");
		identityTypes.add("Insurance Card");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(CustomerProfile.this,
				android.R.layout.simple_spinner_dropdown_item, identityTypes);
		spIdentifyType.setAdapter(dataAdapter);

		// PreviewXml maps positions 1 and 2 to M and F.
		ArrayList<String> genders = new ArrayList<String>();
		genders.add("Gender");
		genders.add("Male");
		genders.add("Female");
		ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(CustomerProfile.this,
				android.R.layout.simple_spinner_dropdown_item, genders);
		spSex.setAdapter(genderAdapter);
	}

	private void GetFirstPageData() {
		sharedpre = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		// A stored number shorter than two characters leaves the field as it is; otherwise the
		// stored number replaces it.
		if (sharedpre.getString(MobileNumber, "").length() < 2) {
			etMobileNo.setText(etMobileNo.getText().toString());
		} else {
			etMobileNo.setText(sharedpre.getString(MobileNumber, ""));
		}
		etCustomerName.setText(sharedpre.getString(CustomerName, ""));
		etFatherName.setText(sharedpre.getString(FatherName, ""));
		etMotherName.setText(sharedpre.getString(MotherName, ""));
		etSpouseName.setText(sharedpre.getString(SpouseName, ""));

		// Restoring the year and month positions fires their listeners, which rebuild the day list
		// and then reselect the saved day in initializeDaySpinner.
		int posYear = Integer.parseInt(sharedpre.getString(Birth_year, "0"));
		spYear.setSelection(posYear);
		int posMonth = Integer.parseInt(sharedpre.getString(Birth_month, "0"));
		spMonth.setSelection(posMonth);
		spSex.setSelection(Integer.parseInt(sharedpre.getString(SexStatus, "0").toString()));
		etNationality.setText(sharedpre.getString(Nationality, ""));
	}

	private void GetThirdPageData() {
		sharedpre = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		etAlterNo.setText(sharedpre.getString(AlternativeNumber, ""));
		etEmailAddress.setText(sharedpre.getString(EmailAddress, ""));
		etIdentityNo.setText(sharedpre.getString(IdentityNumber, ""));

		// Setting the type fires the identity type listener, which may blank the number just
		// restored if the labels no longer match.
		int pos = Integer.parseInt(sharedpre.getString(IdentityType, "0"));
		spIdentifyType.setSelection(pos);
		
		// The terms text opens the terms page in a browser through an ACTION_VIEW intent.
		TextView textClick = (TextView) findViewById(R.id.txt_term_condition);
		textClick.setText(Html.fromHtml("<a href=\"http://www.google.com\">" + "Terms and Conditions" + "</a> "));
		textClick.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://m.onlineservice.example/AnonymousPages/SapInformationTermsAndCondition.aspx"));
				startActivity(intent);
			}
		});
	}

	private void GetSecondPageData() {
		// Looks the views up again, then refills the page from cached lists. Both district
		// spinners are filled from distValue0 up to distSize, and the thana spinners from the
		// perThana and preThana caches.
		etPermanentAddress = (EditText) findViewById(R.id.et_permanent_address);
		etPermanentDistrict = (Spinner) findViewById(R.id.sp_district_name_permanent);
		etPermanentThana = (Spinner) findViewById(R.id.sp_thana_name_permanent);
		cbPermanentPresentRealation = (CheckBox) findViewById(R.id.cb_permanent_present_relation);
		etPresentAddress = (EditText) findViewById(R.id.et_present_address);
		etPresentDistrict = (Spinner) findViewById(R.id.sp_district_name_present);
		etPresentThana = (Spinner) findViewById(R.id.sp_thana_name_present);
		btnSecondNext = (Button) findViewById(R.id.btn_customer_profile_two);
		sharedpre = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		
		etPermanentAddress.setText(sharedpre.getString(PermanentAddress, ""));
		etPresentAddress.setText(sharedpre.getString(PresentAddress, ""));
		
		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(CustomerProfile.this,
				android.R.layout.simple_spinner_dropdown_item, presentThanaFromServer);
		etPresentThana.setAdapter(dataAdapter2);
		
		int initialposition = etPresentDistrict.getSelectedItemPosition();
		etPresentDistrict.setSelection(initialposition,false);
		int initialposition1 = etPresentThana.getSelectedItemPosition();
		etPresentThana.setSelection(initialposition1,false);
		
		// The cached district list includes the "Select District" placeholder at index 0, so
		// positions here match those saved and used for distid keys. When this runs right after
		// DistrictListAsynTask1 starts, distSize is still "0" and the list stays empty until that
		// task's onPostExecute attaches fresh adapters.
		ArrayList<String> p1dist=new ArrayList<String>();
		int size1=Integer.parseInt(sharedpre.getString("distSize", "0"));
		for (int i = 0; i < size1; i++) {
			String value = "distValue" + String.valueOf(i);
			p1dist.add(sharedpre.getString(value, ""));
		}
		
		
		ArrayAdapter<String> PermanentDistrictAdapter1=new ArrayAdapter<String>(CustomerProfile.this,
				android.R.layout.simple_spinner_dropdown_item, p1dist);
		
		etPermanentDistrict.setAdapter(PermanentDistrictAdapter1);


		ArrayList<String> p2dist=new ArrayList<String>();
		int size4=Integer.parseInt(sharedpre.getString("distSize", "0"));
		for (int i = 0; i < size4; i++) {
			String value = "distValue" + String.valueOf(i);
			p2dist.add(sharedpre.getString(value, ""));
		}
		
		
		ArrayAdapter<String> PresenttDistrictAdapter=new ArrayAdapter<String>(CustomerProfile.this,
				android.R.layout.simple_spinner_dropdown_item, p2dist);
		
		etPresentDistrict.setAdapter(PresenttDistrictAdapter);

		
		
		
		// Each thana cache holds the last list fetched for that address, placeholder included,
		// matching perThanaCode and preThanaCode shifted by one.
		ArrayList<String> p1thana=new ArrayList<String>();
		int size2=Integer.parseInt(sharedpre.getString("perThanaSize", "0"));
		for (int i = 0; i < size2; i++) {
			String value = "perThanaValue" + String.valueOf(i);
			p1thana.add(sharedpre.getString(value, ""));
		}
		
		ArrayAdapter<String> perthana=new ArrayAdapter<String>(CustomerProfile.this,
				android.R.layout.simple_spinner_dropdown_item, p1thana);
		
		etPermanentThana.setAdapter(perthana);
		
		
		ArrayList<String> p2thana=new ArrayList<String>();
		int size3=Integer.parseInt(sharedpre.getString("preThanaSize", "0"));
		for (int i = 0; i < size3; i++) {
			String value = "preThanaValue" + String.valueOf(i);
			p2thana.add(sharedpre.getString(value, ""));
		}
		
		ArrayAdapter<String> prethana=new ArrayAdapter<String>(CustomerProfile.this,
				android.R.layout.simple_spinner_dropdown_item, p2thana);
		
		etPresentThana.setAdapter(prethana);
		
		// The saved positions are set once the lists are attached, since attaching a list resets
		// the choice. Present positions were stored minus one, so 1 is added back.
		int permanentDistrictPos = Integer.parseInt(sharedpre.getString(PermanentDistrict, "0"));
		etPermanentDistrict.setSelection(permanentDistrictPos);
		int permanentThanaPos = Integer.parseInt(sharedpre.getString(PermanentThana, "0"));
		etPermanentThana.setSelection(permanentThanaPos);
		
		int presentDistrictPos = Integer.parseInt(sharedpre.getString(PresentDistrict, "-1")) + 1;
		etPresentDistrict.setSelection(presentDistrictPos);
		int presentThanaPos = Integer.parseInt(sharedpre.getString(PresentThana, "-1")) + 1;
		etPresentThana.setSelection(presentThanaPos);
	}

	private void ButtonClickAction() {

		btnFirstNext = (Button) findViewById(R.id.btn_customer_profile_one);
		btnFirstNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (CheckValidationFirstPage() == true) {
					// Districts are fetched only when no list is cached. "Select District" is
					// added first so it sits at index 0; the list is emptied before, so a fetch
					// that failed leaves no second placeholder.
					if (sharedpre.getString("distSize", "0").equalsIgnoreCase("0")) {
						if (isInternetOn() == true) {
							Districts.clear();
							Districts.add("Select District");
							new DistrictListAsynTask1().execute();
						} else {
							Toast.makeText(CustomerProfile.this, "No internet available!", Toast.LENGTH_LONG).show();
						}
					}

					
					// Validation has already rejected placeholders, so both labels parse as
					// numbers and the month position is the month number. Joda's year-month-day
					// period gives the age in whole years, so someone whose eighteenth birthday is
					// tomorrow gets 17 and is refused.
					int year=Integer.parseInt(spYear.getSelectedItem().toString());
					int month=spMonth.getSelectedItemPosition();
					int day=Integer.parseInt(spDay.getSelectedItem().toString());
				
					
					LocalDate birthdate = new LocalDate (year,month,day);
					LocalDate now = new LocalDate ();
					Period period = new Period(birthdate, now, PeriodType.yearMonthDay());
				
					// Only an adult's first page is saved and moved past; the district fetch above
					// has started either way.
					if ( period.getYears()>= 18){
						SharePreferenceFirstPage();
						profile_one.setVisibility(View.GONE);
						profile_two.setVisibility(View.VISIBLE);
						GetSecondPageData();
					}else {
							TextView txtValidationAlert = (TextView) findViewById(R.id.txt_first_page_validation);
							txtValidationAlert.setText("Below 18 years customer are not eligible for information update.");
						}
				}
			}
		});

		btnSecondNext = (Button) findViewById(R.id.btn_customer_profile_two);
		btnSecondNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each later Next button follows the same order: validate, commit the page to
				// preferences, swap the visible layout, then fill the next page.
				if (CheckValidationSecondPage() == true) {
					SharePreferenceSecondPage();
					profile_two.setVisibility(View.GONE);
					profile_three.setVisibility(View.VISIBLE);
					GetThirdPageData();
				}
			}

		});

		btnThinrdNext = (Button) findViewById(R.id.btn_customer_profile_three);
		btnThinrdNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (CheckValidationThirdPage() == true) {
					SharePreferenceThirdPage();
					profile_three.setVisibility(View.GONE);
					profile_four.setVisibility(View.VISIBLE);
					// The picture captions use the chosen identity type's label, as the photo
					// dialog titles do.
					String nid1Title = (spIdentifyType.getSelectedItem().toString() + " Picture1");
					String nid2Title = spIdentifyType.getSelectedItem().toString() + " Picture2";
					TextView Nid1 = (TextView) findViewById(R.id.txt_nid1);
					TextView Nid2 = (TextView) findViewById(R.id.txt_nid2);
					Nid1.setText(nid1Title);
					Nid2.setText(nid2Title);
				}
			}
		});

		btnForthNext = (Button) findViewById(R.id.btn_customer_profile_preview);
		btnForthNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The preview requires the terms box plus saved paths for the profile photo and
				// the first identity photo. PreveiewpageData then decodes the photos the save task
				// will send.
				if (CheckValidationForthPage() == true) {
					profile_four.setVisibility(View.GONE);
					preview.setVisibility(View.VISIBLE);
					PreveiewpageData();
				}
			}
		});

		btnChange = (Button) findViewById(R.id.btn_customer_profile_change);
		btnChange.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Going back to page one clears both checkboxes, so the present address is taken
				// from its own spinners again unless the box is checked anew.
				cbReadCondition.setChecked(false);
				cbPermanentPresentRealation.setChecked(false);
				preview.setVisibility(View.GONE);
				profile_one.setVisibility(View.VISIBLE);
			}
		});

		btnSave = (Button) findViewById(R.id.btn_customer_profile_save);
		btnSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The upload starts only when a network is reported. It reads the bitmaps set by
				// the preview page, from which this button is reached.
				if (isInternetOn() == true) {
					new SavingInformtionAsynTast().execute();
				} else {
					Toast.makeText(CustomerProfile.this, "No internet available!", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Scales by independent width and height factors, so the aspect ratio can change; the
	 * arguments come in the order height, then width. For example, 600x300 with newHeight 150 and
	 * newWidth 150 scales the width by 0.25 and the height by 0.5.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		return resizedBitmap;
	}

	public Bitmap fixOrientation(Bitmap mBitmap) {
		// Only a bitmap wider than it is tall is turned 90 degrees; portrait and square images are
		// returned as given.
		if (mBitmap.getWidth() > mBitmap.getHeight()) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
					mBitmap.getHeight(), matrix, true);
		}
		return mBitmap;
	}

	public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
		int width = image.getWidth();
		int height = image.getHeight();

		// For any bitmap with positive size the ratio is positive, so the width becomes maxSize
		// and the height follows the ratio: 400x200 with maxSize 100 gives 100x50.
		float bitmapRatio = (float) width / (float) height;
		if (bitmapRatio > 0) {
			width = maxSize;
			height = (int) (width / bitmapRatio);
		} else {
			height = maxSize;
			width = (int) (height * bitmapRatio);
		}
		return Bitmap.createScaledBitmap(image, width, height, true);
	}

	/**
	 * Accepts 11 characters starting with 019, or 10 starting with 19. Any other length, or a
	 * wrong prefix, writes a message to the first page's alert and returns false.
	 */
	public boolean isValidMobileNumber() {
		TextView txtValidationAlert = (TextView) findViewById(R.id.txt_first_page_validation);
		boolean returnvalue = false;
		int mobileNumberLength = etMobileNo.getText().toString().length();
		if (mobileNumberLength > 9 && mobileNumberLength < 12) {
			if (mobileNumberLength == 11) {
				if (etMobileNo.getText().toString().substring(0, 3).equalsIgnoreCase("019")) {
					returnvalue = true;
				} else {
					txtValidationAlert.setText("Wrong Number!");
				}
			}
			if (mobileNumberLength == 10) {
				if (etMobileNo.getText().toString().substring(0, 2).equalsIgnoreCase("19")) {
					returnvalue = true;
				} else {
					txtValidationAlert.setText("Wrong Number!");
				}
			}
		} else {
			txtValidationAlert.setText("Mobile Number!");
		}

		return returnvalue;
	}

	public boolean isValidEmailAddress() {
		TextView txtValidationAlert = (TextView) findViewById(R.id.txt_thirdpge_validationtext);
		// The address needs at least three characters before the @: a word or hyphen character,
		// one or more dots or word characters, and a final word character. These are followed by
		// one or more dotted labels and a 2 to 4 letter ending, matched case-insensitively. A
		// local part of "abc" passes, while "ab" fails.
		String expression = "^[\\w\\-]([\\.\\w])+[\\w]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		CharSequence inputStr = etEmailAddress.getText().toString();
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if ((matcher.matches()) == false) {
			txtValidationAlert.setText("Enter valid email!");
		}
		return matcher.matches();
	}

	private boolean CheckValidationFirstPage() {
		TextView txtValidationAlert = (TextView) findViewById(R.id.txt_first_page_validation);
		// Every check runs, and each failure overwrites the alert, so the message shown is the
		// last failing check in code order. With gender and customer name both missing, "Customer
		// Name" is shown.
		boolean returnvalue = true;
		if (spSex.getSelectedItemPosition() == 0) {
			txtValidationAlert.setText("Gender");
			returnvalue = false;
		}
		if (etNationality.getText().toString().equalsIgnoreCase("")) {
			txtValidationAlert.setText("Nationality");
			returnvalue = false;
		}
		if (spDay.getSelectedItemPosition() == 0
				|| spMonth.getSelectedItemPosition() == 0
				|| spYear.getSelectedItemPosition() == 0) {
			txtValidationAlert.setText("Date Of Birth");
			returnvalue = false;
		}
		if (etMotherName.getText().toString().equalsIgnoreCase("")) {
			txtValidationAlert.setText("Mothers's Name");
			returnvalue = false;
		}
		if (etFatherName.getText().toString().equalsIgnoreCase("")) {
			txtValidationAlert.setText("Father's Name");
			returnvalue = false;
		}
		if (etCustomerName.getText().toString().equalsIgnoreCase("")) {
			txtValidationAlert.setText("Customer Name");
			returnvalue = false;
		}
		if (etMobileNo.getText().toString().equalsIgnoreCase("")) {
			txtValidationAlert.setText("Mobile Number");
			returnvalue = false;
		}

		// Repeats the length and prefix rules of isValidMobileNumber with this page's own
		// messages, and clears returnvalue on any failure.
		if (etMobileNo.getText().toString() != "") {
			int mobileNumberLength = etMobileNo.getText().toString().length();
			if (mobileNumberLength > 9 && mobileNumberLength < 12) {
				if (mobileNumberLength == 11) {
					if (!etMobileNo.getText().toString().substring(0, 3).equalsIgnoreCase("019")) {
						txtValidationAlert.setText("Sampletel Number!");
						returnvalue = false;
					}
				}
				if (mobileNumberLength == 10) {
					if (!etMobileNo.getText().toString().substring(0, 2).equalsIgnoreCase("19")) {
						txtValidationAlert.setText("Sampletel Number!");
						returnvalue = false;
					}
				}
			} else {
				returnvalue = false;
				txtValidationAlert.setText("Wrong Mobile Number!");
			}
		}

		return returnvalue;
	}

	public void SharePreferenceFirstPage() {
		// Spinners are stored as positions, not labels. commit writes at once, so the next page
		// and the back-key path read current values.
		SharedPreferences.Editor editor = sharedpre.edit();
		editor.putString(MobileNumber, etMobileNo.getText().toString());
		editor.putString(CustomerName, etCustomerName.getText().toString());
		editor.putString(FatherName, etFatherName.getText().toString());
		editor.putString(MotherName, etMotherName.getText().toString());
		editor.putString(SpouseName, etSpouseName.getText().toString());
		editor.putString(Birth_year, String.valueOf(spYear.getSelectedItemPosition()));
		editor.putString(Birth_month, String.valueOf(spMonth.getSelectedItemPosition()));
		editor.putString(Birth_day, String.valueOf(spDay.getSelectedItemPosition()));
		editor.putString(SexStatus, String.valueOf(spSex.getSelectedItemPosition()));
		editor.putString(Nationality, etNationality.getText().toString());
		editor.commit();
	}
	
	private boolean CheckValidationSecondPage() {
		TextView vlidtion = (TextView) findViewById(R.id.txt_validation_page2);
		// Messages work as on page one: the last failing check wins, so a missing permanent
		// address is reported over everything else.
		boolean returnvalue = true;
		Spinner sameDistrict = (Spinner) findViewById(R.id.sp_district_same);
		Spinner sameThana = (Spinner) findViewById(R.id.sp_thana_same);
		// With the box checked, the one-item same-address spinners are tested against the
		// placeholder labels instead of the present spinners.
		if (cbPermanentPresentRealation.isChecked()) {
			if (sameThana.getSelectedItem().toString().equalsIgnoreCase("Select Thana")) {
				vlidtion.setText("Present Thana");
				returnvalue = false;
			}
			if (sameDistrict.getSelectedItem().toString().equalsIgnoreCase("Select District")) {
				vlidtion.setText("Present District");
				returnvalue = false;
			}
			if (etPresentAddress.getText().toString().equalsIgnoreCase("")) {
				vlidtion.setText("Present Address");
				returnvalue = false;
			}

			if (etPermanentThana.getSelectedItemPosition() == 0) {
				vlidtion.setText("Permanent Thana");
				returnvalue = false;
			}
			if (etPermanentDistrict.getSelectedItemPosition() == 0) {
				vlidtion.setText("Permanent District");
				returnvalue = false;
			}
			if (etPermanentAddress.getText().toString().equalsIgnoreCase("")) {
				vlidtion.setText("Permanent Address");
				returnvalue = false;
			}
		}

		else {
			// The present thana check uses <= 0 because an empty thana list reports no selection
			// as -1.
			if (etPresentThana.getSelectedItemPosition() <= 0) {
				vlidtion.setText("Present Thana");
				returnvalue = false;
			}
			if (etPresentDistrict.getSelectedItemPosition() == 0) {
				vlidtion.setText("Present District");
				returnvalue = false;
			}
			if (etPresentAddress.getText().toString().equalsIgnoreCase("")) {
				vlidtion.setText("Present Address");
				returnvalue = false;
			}

			if (etPermanentThana.getSelectedItemPosition() == 0) {
				vlidtion.setText("Permanent Thana");
				returnvalue = false;
			}
			if (etPermanentDistrict.getSelectedItemPosition() == 0) {
				vlidtion.setText("Permanent District");
				returnvalue = false;
			}
			if (etPermanentAddress.getText().toString().equalsIgnoreCase("")) {
				vlidtion.setText("Permanent Address");
				returnvalue = false;
			}

		}
		return returnvalue;
	}

	public void SharePreferenceSecondPage() {
		SharedPreferences.Editor editor = sharedpre.edit();
		editor.putString(PermanentAddress, etPermanentAddress.getText().toString());
		editor.putString(PermanentDistrict, String.valueOf(etPermanentDistrict.getSelectedItemPosition()));
		editor.putString(PermanentThana, String.valueOf(etPermanentThana.getSelectedItemPosition()));
		editor.putString(PresentAddress, etPresentAddress.getText().toString());
		// Permanent positions are stored raw, present ones as position minus one. PreviewXml uses
		// the present values directly as code indexes and PreveiewpageData and GetSecondPageData
		// add 1 back, so any change to one offset must be made in all four places.
		if (cbPermanentPresentRealation.isChecked()) {
			// When the box is checked, the present values come from the permanent spinners.
			// Permanent district position 4 is stored as "4" and the present district as "3".
			editor.putString(PresentDistrict, String.valueOf(etPermanentDistrict.getSelectedItemPosition()-1));
			editor.putString(PresentThana, String.valueOf(etPermanentThana.getSelectedItemPosition()-1));
		} else {
			editor.putString(PresentDistrict, String.valueOf(etPresentDistrict.getSelectedItemPosition()-1));
			editor.putString(PresentThana, String.valueOf(etPresentThana.getSelectedItemPosition()-1));

		}
		editor.commit();
	}

	private boolean CheckValidationThirdPage() {
		TextView txtValidationAlert = (TextView) findViewById(R.id.txt_thirdpge_validationtext);
		boolean returnvalue = true;
		if (etIdentityNo.getText().toString().equalsIgnoreCase("")) {
			txtValidationAlert.setText("Identity No.");
			returnvalue = false;
		}
		// For National ID, this step is decided by length alone (13 or 17 characters), replacing
		// the earlier empty-number result. The type placeholder and an ill-formed optional email
		// can still fail the page afterwards.
		if (spIdentifyType.getSelectedItemPosition() == 1) {
			if (!(etIdentityNo.getText().toString().length() == 13 || etIdentityNo.getText().toString().length() == 17)) {
				returnvalue = false;
				txtValidationAlert.setText("NID must be 13 or 17 digit");
			} else {
				returnvalue = true;
			}
		}
		if (spIdentifyType.getSelectedItemPosition() == 0) {
			txtValidationAlert.setText("Identity Type.");
			returnvalue = false;
		}
		// Email is optional and checked only when something has been typed.
		if (etEmailAddress.getText().toString().length() > 0) {
			if (!isValidEmailAddress()) {
				returnvalue = false;
			}
		}
		return returnvalue;
	}

	public void SharePreferenceThirdPage() {
		SharedPreferences.Editor editor = sharedpre.edit();
		editor.putString(AlternativeNumber, etAlterNo.getText().toString());
		editor.putString(EmailAddress, etEmailAddress.getText().toString());
		editor.putString(IdentityNumber, etIdentityNo.getText().toString());
		// Stored as a position; PreviewXml, GetThirdPageData, the type listener and the preview
		// all read it as one.
		editor.putString(IdentityType, String.valueOf(spIdentifyType.getSelectedItemPosition()));
		editor.commit();
	}

	private boolean CheckValidationForthPage() {
		TextView validationtext =(TextView) findViewById(R.id.txt_validation_text);
		sharedpre = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		boolean returnvalue = true;
		// The terms box and the profile and first identity photo paths are required; the second
		// identity photo is optional.
		if (cbReadCondition.isChecked() == false) {
			validationtext.setText("Check the Term & Conditions");
			returnvalue = false;
		}
		if (sharedpre.getString(NIDPictureUrl, "") == "") {
			validationtext.setText("Take NID Picture.");
			returnvalue = false;
		}
		if (sharedpre.getString(ProfilePictureUrl, "") == "") {
			validationtext.setText("Take Profile Picture.");
			returnvalue = false;
		}
		return returnvalue;
	}

	public void PhotoDialog() {
		// Offered when a photo is already saved for the current target. Retaking reuses the
		// TAKE_PHOTO_CODE set by the button, and Ok keeps the existing photo.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set dialog message
		alertDialogBuilder
				.setMessage("You have a photo already.").setCancelable(false)
				.setPositiveButton("Take New Photo",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								takePhoto();
							}
						})

				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	public void PhotoDialog2() {
		// Offers the same choice for the gallery buttons; the positive button opens the gallery
		// with BROWSE_PHOTO_CODE already set.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set dialog message
		alertDialogBuilder
				.setMessage("You have a photo already.").setCancelable(false)
				.setPositiveButton("Take New Photo",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								browsePhoto();
							}
						})

				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public void ImageSizeDialog(final int code) {
		// Sets the browse target from its argument before opening the gallery, so the result is
		// routed to that picture.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set dialog message
		alertDialogBuilder
				.setMessage("Maximum Image Dimension(300/300)")
				.setCancelable(false)

				.setPositiveButton("Browse Photo",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								BROWSE_PHOTO_CODE = code;
								browsePhoto();
							}
						})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	private void PreveiewpageData() {
		// Fills the preview from preferences rather than from the input widgets, using the
		// spinners only to turn stored positions back into labels.
		txtCustomerName.setText(sharedpre.getString(CustomerName, ""));
		txtFathersName.setText(sharedpre.getString(FatherName,""));
		txtMothersName.setText(sharedpre.getString(MotherName,""));
		txtSpouseName.setText(sharedpre.getString(SpouseName, ""));
		int yearPos=Integer.parseInt(sharedpre.getString(Birth_year,"0").toString());
		int monthPos=Integer.parseInt(sharedpre.getString(Birth_month,"0").toString());
		int dayPos=Integer.parseInt(sharedpre.getString(Birth_day,"0").toString());
		// The date is shown as day label, month number and year label. Day position 5, month
		// position 3 and year label Y give "05-3-Y".
		DateOfBirth=spDay.getItemAtPosition(dayPos).toString()+"-"+String.valueOf(monthPos)+"-"+spYear.getItemAtPosition(yearPos);
		txtDateOfBirth.setText(DateOfBirth);
		
		int sexPosition=Integer.parseInt(sharedpre.getString(SexStatus,"0").toString());
		txtSex.setText(spSex.getItemAtPosition(sexPosition).toString());
		txtNationality.setText(sharedpre.getString(Nationality, ""));
		txtPermanentAddress.setText(sharedpre.getString(PermanentAddress, ""));

		// Permanent positions are used as stored, while present ones get 1 added back because they
		// were saved minus one.
		txtPermanentDistrict.setText(etPermanentDistrict.getItemAtPosition(Integer.parseInt
				(sharedpre.getString(PermanentDistrict,"0"))).toString());
		txtPermanentThana.setText(etPermanentThana.getItemAtPosition(Integer.parseInt(sharedpre.
				getString(PermanentThana,"0"))).toString());
		txtPresentAddress.setText(sharedpre.getString(PresentAddress, ""));

		if (cbPermanentPresentRealation.isChecked()) {
			txtPresentDistrict.setText(etPermanentDistrict.getItemAtPosition(Integer.parseInt(sharedpre.getString(PermanentDistrict,"0"))).toString());
			txtPresentThana.setText(etPermanentThana.getItemAtPosition(Integer.parseInt(sharedpre.getString(PermanentThana,"0"))).toString());
		} else {
			txtPresentDistrict.setText(etPresentDistrict.getItemAtPosition(Integer.parseInt(sharedpre.getString(PresentDistrict,"0"))+1).toString());
			txtPresentThana.setText(etPresentThana.getItemAtPosition(Integer.parseInt(sharedpre.getString(PresentThana,"0"))+1).toString());
		}

		txtAlterNumber.setText(sharedpre.getString(AlternativeNumber, ""));
		txtEmail.setText(sharedpre.getString(EmailAddress, ""));
		txtIdentityNumber.setText(sharedpre.getString(IdentityNumber, ""));
		int pos=Integer.parseInt(sharedpre.getString(IdentityType, "0"));
		String text=spIdentifyType.getItemAtPosition(pos).toString();
		txtIdentityType.setText(text);
		
		try {
			Log.e("Profile Image Url", sharedpre.getString(ProfilePictureUrl,""));
			File file = new File(sharedpre.getString(ProfilePictureUrl, ""));
			if (file.exists()) {
				// Decoded bitmaps are kept in fields for the save task. A missing file leaves the
				// previous value (null at first), and decode errors are ignored.
				firstProfile = BitmapFactory.decodeFile(file.getAbsolutePath());
				ivProfilePicture.setImageBitmap(firstProfile);
			}
		} catch (Exception e) {}

		try {
			Log.e("first nid Image Url",sharedpre.getString(NIDPictureUrl, ""));
			File file = new File(sharedpre.getString(NIDPictureUrl, ""));
			if (file.exists()) {
				firstNid = BitmapFactory.decodeFile(file.getAbsolutePath());
				ivIdentityPicture.setImageBitmap(firstNid);
			}
		} catch (Exception e) {
		}

		// The second identity picture is shown only when a path is saved for it; otherwise the
		// view is hidden and secondNid keeps its previous value.
		if (sharedpre.getString(NIDPicture2Url, "") != "") {
			ivIdentity2Picture.setVisibility(View.VISIBLE);
			try {
				Log.e("second nid Image Url", sharedpre
						.getString(NIDPicture2Url, "").toString());
				File file = new File(sharedpre.getString(NIDPicture2Url, "")
						.toString());
				if (file.exists()) {
					secondNid = BitmapFactory.decodeFile(file.getAbsolutePath());
					ivIdentity2Picture.setImageBitmap(secondNid);
				}
			} catch (Exception e) {
			}
		} else {
			ivIdentity2Picture.setVisibility(View.GONE);
		}

	}

	/**
	 * Turns the bitmap to match the EXIF orientation of the file at src. On success the passed
	 * bitmap is recycled and the new one returned, so callers must use only the result. If memory
	 * runs out, the original is returned unchanged, and orientations not listed return the bitmap
	 * as it is.
	 */
	public static Bitmap RotationBitmap(String src, Bitmap bitmap) {
		try {
			int orientation = getExifOrientation(src);
			if (orientation != ExifInterface.ORIENTATION_NORMAL) {
				Matrix m = new Matrix();
				Bitmap transformed;
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_180:
					m.setRotate(180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					m.setRotate(90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					m.setRotate(-90);
					break;
				case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
					m.setScale(-1, 1);
					break;
				// Transverse and transpose combine a quarter turn with a horizontal mirror; flip
				// vertical is a half turn plus the same mirror.
				case ExifInterface.ORIENTATION_TRANSVERSE: {
					m.setRotate(-90);
					m.postScale(-1, 1);
					break;
				}
				case ExifInterface.ORIENTATION_FLIP_VERTICAL: {
					m.setRotate(180);
					m.postScale(-1, 1);
				}
					break;
				case ExifInterface.ORIENTATION_TRANSPOSE: {
					m.setRotate(90);
					m.postScale(-1, 1);
					break;
				}

				default:
					return bitmap;
				}

				try {
					transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
							bitmap.getHeight(), m, true);
					bitmap.recycle();
					bitmap = transformed;
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	private static int getExifOrientation(String src) throws IOException {

		int orientation = ExifInterface.ORIENTATION_NORMAL;

		// If any reflection step fails, orientation stays ORIENTATION_NORMAL, meaning no rotation.
		try {
			// reads the EXIF orientation through reflection
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				// Builds ExifInterface(src) and calls getAttributeInt(TAG_ORIENTATION,
				// ORIENTATION_NORMAL) by name, so a file without the tag also yields
				// ORIENTATION_NORMAL.
				Class<?> exifClass = Class.forName("android.media.ExifInterface");
				Constructor<?> exifConstructor = exifClass.getConstructor(new Class[] { String.class });
				Object exifInstance = exifConstructor.newInstance(new Object[] { src });
				Method getAttributeInt = exifClass.getMethod("getAttributeInt", new Class[] { String.class, int.class });
				Field tagOrientationField = exifClass.getField("TAG_ORIENTATION");
				String tagOrientation = (String) tagOrientationField.get(null);
				orientation = (Integer) getAttributeInt.invoke(exifInstance, new Object[] { tagOrientation, ExifInterface.ORIENTATION_NORMAL });
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return orientation;
	}

	private void browsePhoto() {
		// Gallery picks use request code 2; onActivityResult then reads BROWSE_PHOTO_CODE to
		// choose the target.
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, 2);
	}

	private void takePhoto() {
		// Camera captures use request code 1 and write the image to the file from getTempFile,
		// named by TAKE_PHOTO_CODE. The result handler finds the image by calling getTempFile
		// again. The outputX, outputY and orientation extras are passed to the camera app along
		// with the output location.
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra("outputX", 150);
		i.putExtra("outputY", 150);
		i.putExtra("android.intent.extra.screenOrientation",
				ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(this)));
		startActivityForResult(i, 1);
	}

	private File getTempFile(Context context) {

		// Returns user<code>.jpg directly under the external storage root, with the code taken
		// from TAKE_PHOTO_CODE. The capture and the result handler agree on the file only while
		// that code stays unchanged between them.
		File root = android.os.Environment.getExternalStorageDirectory();
		File dir = new File(root.getAbsolutePath());
		File path = new File(dir.getAbsolutePath());
		if (path.exists()) {
			path.delete();
		}
		if (!path.exists()) {
			path.mkdir();
		}
	    String imageurl = "user" + String.valueOf(TAKE_PHOTO_CODE) + ".jpg";

		return new File(path, imageurl);
	}

	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// For a capture, the file is found by rebuilding its path from TAKE_PHOTO_CODE, and
			// each target goes to the same rotate dialog with its code.
			if (requestCode == 1) {
				Log.e("Result Code:", String.valueOf(requestCode));
				File file = getTempFile(this);

				if (TAKE_PHOTO_CODE == 1) {
					ImageRootedAlert(file.getAbsolutePath(), TAKE_PHOTO_CODE);
				}
				if (TAKE_PHOTO_CODE == 2) {
					ImageRootedAlert(file.getAbsolutePath(), TAKE_PHOTO_CODE);
				}
				if (TAKE_PHOTO_CODE == 3) {
					ImageRootedAlert(file.getAbsolutePath(), TAKE_PHOTO_CODE);
				}
			}

			if (requestCode == 2) {
				if (BROWSE_PHOTO_CODE == 1) {
					Uri imageUri = data.getData();
					// A gallery result carries a content URI; the file path comes from the
					// MediaStore DATA column of its first row. A provider that gives none gives no
					// picture, as a cancelled pick does.
					String path = getRealPathFromURI(imageUri);
					if (path == null)
						return;
					Log.e("rui2", path);

					ImageRootedAlert(path, BROWSE_PHOTO_CODE);
				}
				if (BROWSE_PHOTO_CODE == 2) {
					Uri imageUri = data.getData();
					String path = getRealPathFromURI(imageUri);
					if (path == null)
						return;
					ImageRootedAlert(path, BROWSE_PHOTO_CODE);
				}
				if (BROWSE_PHOTO_CODE == 3) {
					Uri imageUri = data.getData();
					String path = getRealPathFromURI(imageUri);
					if (path == null)
						return;
					ImageRootedAlert(path, BROWSE_PHOTO_CODE);
				}
			}
		}
	}
	
	public String getRealPathFromURI(Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    // managedQuery leaves closing the cursor to the activity.
	    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
	    // A provider that gives no file path (no cursor, no DATA column or no row) gives null.
	    if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0)
	        return null;
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    return cursor.moveToFirst() ? cursor.getString(column_index) : null;
	}

	private void ImageRootedAlert(final String imageUrl, final int code) {
		// Shows the chosen image at reduced size in a dialog that back cannot dismiss, and lets it
		// be turned before saving. The other-image button only closes the dialog, so nothing is
		// stored for that target.
		final Dialog dialogToken = new Dialog(this);
		dialogToken.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogToken.setContentView(R.layout.picture);
		dialogToken.setCancelable(false);

		// Custom Dialog Specific UI
		final ImageView iv = (ImageView) dialogToken.findViewById(R.id.iv_image);
		Uri.parse(imageUrl);

		String titlestring = "";

		TextView title = (TextView) dialogToken.findViewById(R.id.txt_image_name);
		// The title follows the target code, using the identity type label for codes 2 and 3.
		if (code == 1) {
			titlestring = "Profile Picture";
		}
		if (code == 2) {
			titlestring = spIdentifyType.getSelectedItem().toString()
					+ " Picture1";
		}
		if (code == 3) {
			titlestring = spIdentifyType.getSelectedItem().toString()
					+ " Picture2";
		}
		title.setText(titlestring);
		title.setTextSize(14);

		// Both the dialog preview and the saved file come from this bitmap reduced by
		// lessResolution, not from the full image.
		rootedPicture = lessResolution(imageUrl);
		iv.setImageBitmap(rootedPicture);

		final Button rooted = (Button) dialogToken.findViewById(R.id.btn_rooted);
		rooted.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each tap turns the current image a further quarter turn counterclockwise; four
				// taps bring it back to where it started.
				Matrix matrix = new Matrix();
				matrix.postRotate(-90);

				rootedPicture = Bitmap.createBitmap(rootedPicture, 0, 0,
						rootedPicture.getWidth(), rootedPicture.getHeight(),
						matrix, true);
				iv.setImageBitmap(rootedPicture);
			}
		});

		final Button anotherimage = (Button) dialogToken.findViewById(R.id.btn_another_image);
		anotherimage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogToken.cancel();
			}
		});

		Button save = (Button) dialogToken.findViewById(R.id.btn_save);
		save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(CustomerProfile.this, "Pic Save", Toast.LENGTH_LONG).show();
				// PNG data is written into a file named user<code>.jpg in the photo folder; PNG is
				// lossless, so the quality value has no effect.
				File file = getTempFile1(getApplicationContext(), String.valueOf(code));

				try {
					OutputStream output = new FileOutputStream(file);
					rootedPicture.compress(Bitmap.CompressFormat.PNG, 100,
							output);

					output.flush();
					output.close();

					File root = android.os.Environment
							.getExternalStorageDirectory();

					// Rebuilds the same path as getTempFile1 (external root, photo folder,
					// user<code>.jpg), so the stored path points at the file just written.
					String path = root.getAbsolutePath() + "/My Sampletel Photo/"
							+ "user" + String.valueOf(code) + ".jpg";

					// code selects the preference key: 1 for the profile picture, 2 for identity
					// picture 1, 3 for identity picture 2.
					if (code == 1) {
						SharedPreferences.Editor editor = sharedpre.edit();
						editor.putString(ProfilePictureUrl, path);
						editor.commit();
					}
					if (code == 2) {
						SharedPreferences.Editor editor = sharedpre.edit();
						editor.putString(NIDPictureUrl, path);
						editor.commit();
					}
					if (code == 3) {
						SharedPreferences.Editor editor = sharedpre.edit();
						editor.putString(NIDPicture2Url, path);
						editor.commit();
					}

					// The dialog closes only after a successful write. On an exception it stays
					// open and no path is stored.
					dialogToken.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Returns user<code>.jpg inside the photo folder under external storage, creating the
			// folder when it is missing.
			private File getTempFile1(Context applicationContext, String code) {

				File root = android.os.Environment.getExternalStorageDirectory();
				File dir = new File(root.getAbsolutePath()
						+ "/My Sampletel Photo/");
				File path = new File(dir.getAbsolutePath());
				if (path.exists()) {
					path.delete();
				}
				if (!path.exists()) {
					path.mkdir();
				}
				String imageurl = "user" + code + ".jpg";

				return new File(path, imageurl);

			}

		});

		dialogToken.show();
	}

	public static Bitmap lessResolution(String filePath) {
		// Decodes twice: first only the bounds, then the pixels with a sample size chosen for a
		// 120 by 120 target, so a large photo is not loaded at full size.
		int reqHeight = 120;
		int reqWidth = 120;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Uses the smaller of the two rounded ratios, so neither side drops far below the target.
		// An image 1200 wide and 900 high gives a width ratio of 10 and a height ratio of 8, and 8
		// is used. Images within 120 on both sides keep a sample size of 1.
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			if (heightRatio < widthRatio) {
				inSampleSize = heightRatio;
			} else {
				inSampleSize = widthRatio;
			}
		}
		return inSampleSize;
	}

	public void ShowSaveStatusInformtionDialog1(String data) {
		// Shows a message whose Ok button only closes the dialog, leaving the preview in place.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(data).setCancelable(false)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	public void ShowSaveStatusInformtionDialog(String data) {
		// Shows a message whose Ok button opens MenuActivity and finishes this activity.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(data).setCancelable(false)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

						Intent in=new Intent(CustomerProfile.this,MenuActivity.class);
						startActivity(in);
						finish();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void ClearData() {
		// Removes every key, including cached district and thana lists and photo paths, so the
		// next first-page Next fetches districts again.
		SharedPreferences.Editor editor = sharedpre.edit();
		editor.clear();
		editor.commit();
	}

	public final boolean isInternetOn() {
		// Both the mobile and the wifi state are asked for; either one being up is enough to
		// return true.
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connecting state counts as online too.
		if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED
				|| Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED) {
			return true;
		} else if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED) {
		}
		return false;
	}

	public static String getCharacterDataFromElement(Element e) {
		// Returns the text of the element's first child, or "?" when the element is empty or its
		// first child is not character data.
		Node child = e.getFirstChild();
		String data;
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			data = cd.getData();
		} else {
			data = "?";
		}
		return data;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves all three pages from the current widgets, without validation, and returns to
		// the menu. The saved mobile number is the fixed value, so onCreate keeps this data on the
		// next visit.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			SaveShareData();
			Intent intent = new Intent(CustomerProfile.this, MenuActivity.class);
			intent.putExtra("StatusInformation", "aaaa");
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void SaveShareData() {
		SharePreferenceFirstPage();
		SharePreferenceSecondPage();
		SharePreferenceThirdPage();
	}

	@Override
	public void onClick(View v) {
	}

	private class DistrictListAsynTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Each task shows a modal progress dialog before its work and dismisses it in
			// onPostExecute. pDialog is a shared field, so only the latest dialog is held there.
			pDialog = new ProgressDialog(CustomerProfile.this);
			pDialog.setMessage("Loading..............");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(String... params) {
			// Requests district names through requestSoapForPriyojon with credentials only. On
			// completion it appends each <string> value to Districts, stores them as
			// PermanentDistrict0 onward along with an int "size", and binds only the permanent
			// district spinner; no distid keys are written.
			String operationName = "GetPartnerDistricts";

			String[][] parameters = new String[2][2];
			parameters[0][0] = "userName";
			parameters[0][1] = URLs.USERNAME12;
			parameters[1][0] = "password";
			parameters[1][1] = URLs.PASSWORD12;

			Object[] types = { String.class, String.class, };
			soapResult = soap.requestSoapForPriyojon(operationName, parameters,
					types);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pDialog.dismiss();

			// onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
			// once.
			runOnUiThread(new Runnable() {
				public void run() {

					showServerProblemDialog = "no";
					if (soapResult.equals("serverError")) {
						Toast.makeText(
								CustomerProfile.this,
								"Sorry, the service you requested is currently unavailable, Please come back later",
								Toast.LENGTH_LONG).show();
					} else {
						Log.e("result:", soapResult);
						Document doc = XMLfunctions.XMLfromString(soapResult);
						NodeList messageNodes = doc.getElementsByTagName("BEMessageData");

						Element element = (Element) messageNodes.item(0);
						if (XMLfunctions.getValue(element, "IsSuccess").trim()
								.equals("true")) {
							NodeList dataNodes = element
									.getElementsByTagName("Data");

							if (dataNodes.getLength() > 0) {
								Element dataElement = (Element) dataNodes.item(0);
								NodeList districtNodes = dataElement
										.getElementsByTagName("string");
								if (districtNodes.getLength() > 0) {
									for (int j = 0; j < districtNodes.getLength(); j++) {
										Element district = (Element) districtNodes.item(j);
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("district",
												getCharacterDataFromElement(district));
										Log.e("abc:",
												getCharacterDataFromElement(district));
										Districts
												.add(getCharacterDataFromElement(district));
									}
									SharedPreferences.Editor sEdit = sharedpre
											.edit();

									for (int i = 0; i < Districts.size(); i++) {
										String s = "PermanentDistrict" + i;
										sEdit.putString(s, Districts.get(i));
									}

									sEdit.putInt("size", Districts.size());
									sEdit.commit();
									ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
											CustomerProfile.this,
											android.R.layout.simple_spinner_dropdown_item,
											Districts);
									etPermanentDistrict.setAdapter(dataAdapter);

								}
							}
						}
					}
				}
			});

		}

	}

	private class DistrictListAsynTask1 extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(CustomerProfile.this);
			pDialog.setMessage("Wait,Loading...........");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(String... params) {
			// Fetches districts with credentials and the fixed MSISDN. The caller has already
			// reset Districts to its placeholder, so the results follow it.
			String operationName = "GetSapInformationDistricts";

			String[][] parameters = new String[4][2];
			parameters[0][0] = "userName";
			parameters[0][1] = URLs.USERNAME12;
			parameters[1][0] = "password";
			parameters[1][1] = URLs.PASSWORD12;
			parameters[2][0] = "MSISDN";
			parameters[2][1] = "1900000000";
			parameters[3][0] = "cPass";
			parameters[3][1] = "YOUR_CPASS";

			Object[] types = { String.class, String.class, String.class, String.class };
			soapResult = soap.requestSoap(operationName, parameters, types);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pDialog.dismiss();

			runOnUiThread(new Runnable() {
				public void run() {
					Log.e("************************","==========DistrictListAsynTask1==========" + soapResult);
					showServerProblemDialog = "no";
					Log.e("result:", soapResult);
					// On "serverError" only a toast is shown and distSize stays "0", so the next
					// first-page Next fetches again.
					if (soapResult.equals("serverError")) {
						Toast.makeText(
								CustomerProfile.this,
								"Sorry, the service you requested is currently unavailable, Please come back later",
								Toast.LENGTH_LONG).show();
					} else {
						// DistrictID is cleared here, while Districts is cleared by the caller,
						// keeping the two lists offset by exactly the placeholder.
						DistrictID.clear();

						Log.e("result:", soapResult);
						Document doc = XMLfunctions.XMLfromString(soapResult);
						NodeList messageNodes = doc.getElementsByTagName("BEMessageData");

						Element element = (Element) messageNodes.item(0);
						if (XMLfunctions.getValue(element, "IsSuccess").trim().equals("true")) {
							NodeList dataNodes = element.getElementsByTagName("Data");

							if (dataNodes.getLength() > 0) {
								Element dataElement = (Element) dataNodes.item(0);
								NodeList districtNodes = dataElement
										.getElementsByTagName("BENewDistrict");
								if (districtNodes.getLength() > 0) {
									for (int j = 0; j < districtNodes.getLength(); j++) {
										Element district = (Element) districtNodes.item(j);
										Log.e("Name",XMLfunctions.getValue(district, "Name"));
										Districts.add(XMLfunctions.getValue(district,"Name"));
										DistrictID.add(XMLfunctions.getValue(district, "ID"));
										Log.e("District Name", XMLfunctions.getValue(district, "ID"));
									}
									
									// Each district spinner gets its own adapter over the same
									// list, replacing the empty lists GetSecondPageData may have
									// attached.
									ArrayAdapter<String> PermanentDistrictAdapter=new ArrayAdapter<String>(CustomerProfile.this,
												android.R.layout.simple_spinner_dropdown_item, Districts);
									ArrayAdapter<String> PresenttDistrictAdapter=new ArrayAdapter<String>(CustomerProfile.this,
												android.R.layout.simple_spinner_dropdown_item, Districts);
									
									etPermanentDistrict.setAdapter(PermanentDistrictAdapter);
									etPresentDistrict.setAdapter(PresenttDistrictAdapter);

									// Caches names with the placeholder and IDs without it. With
									// districts A and B, distValue0 is "Select District",
									// distValue1 is A and distValue2 is B; distid0 and distid1
									// hold their IDs, and distSize is "3". Choosing B at position
									// 2 reads distid1.
									SharedPreferences.Editor editor = sharedpre.edit();
									for (int i = 0; i < Districts.size(); i++) {
										String s = "distValue" + String.valueOf(i);
										editor.putString(s, Districts.get(i));
									}
									for (int i = 0; i < DistrictID.size(); i++) {
										String s = "distid" + String.valueOf(i);
										editor.putString(s, DistrictID.get(i));
									}
									
									
									editor.putString("distSize", String.valueOf(Districts.size()));
									editor.commit();
									for (int i = 0; i < Districts.size(); i++) {
										String s = "distValue" + String.valueOf(i);
										Log.e("ShareDistrict(Sam):", sharedpre.getString(s, ""));
									}
								}
							}
						}
					}
				}
			});
		}

	}

	private class GetMobileNumberAsync extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(CustomerProfile.this);
			pDialog.setMessage("Retriving your mobile number, Please wait...");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(String... params) {
			// Downloads XML from URLs.URL_FORWARD. Each IsValidUser element's Mobile_No overwrites
			// mobileno, so the last one wins, and a non-empty number is shown with a leading 0.
			xml = XMLfunctions.getXML(URLs.URL_FORWARD);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (!xml.equals("serverError")) {
						NodeList nl = XMLfunctions.XMLfromString(xml)
								.getElementsByTagName("IsValidUser");
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							mobileno = XMLfunctions.getValue(e, "Mobile_No").trim();
						}
						if (!mobileno.equals("")) {
							etMobileNo.setText("0" + mobileno);
						}
						pDialog.dismiss();
					}
				}

			});
		}

	}

	private class PermanentThanaListAsynTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(CustomerProfile.this);
			pDialog.setMessage(Messages.LOADING);
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(String... params) {
			// Asks for the thanas of district PerDistToThana; the district ID is declared as
			// Integer in types but is passed as its text.
			String operationName = "GetSapInformationThanaByDistrict";

			String[][] parameters = new String[5][2];
			parameters[0][0] = "userName";
			parameters[0][1] = URLs.USERNAME12;
			parameters[1][0] = "password";
			parameters[1][1] = URLs.PASSWORD12;
			parameters[2][0] = "MSISDN";
			parameters[2][1] = "1900000000";
			parameters[3][0] = "cPass";
			parameters[3][1] = "YOUR_CPASS";
			parameters[4][0] = "districtID";
			parameters[4][1] = String.valueOf(PerDistToThana);

			Object[] types = { String.class, String.class, String.class, String.class, Integer.class, };
			soapResult = soap.requestSoap(operationName, parameters, types);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pDialog.dismiss();

			runOnUiThread(new Runnable() {
				public void run() {

					showServerProblemDialog = "no";
					if (soapResult.equals("serverError")) {
						Toast.makeText(
								CustomerProfile.this,
								Messages.SERVICE_UNAVAILABLE,
								Toast.LENGTH_LONG).show();
					} else {
						Log.e("result:", soapResult);
						Document doc = XMLfunctions.XMLfromString(soapResult);
						NodeList messageNodes = doc.getElementsByTagName("BEMessageData");

						Element element = (Element) messageNodes.item(0);
						if (XMLfunctions.getValue(element, "IsSuccess").trim().equals("true")) {

							// IDs are cleared only on success. Names are appended to perThana,
							// which the selection listener has reset to its placeholder.
							PermanentThanaID.clear();
							NodeList dataNodes = element.getElementsByTagName("Data");

							if (dataNodes.getLength() > 0) {
								Element dataElement = (Element) dataNodes.item(0);
								NodeList thanaNodes = dataElement.getElementsByTagName("BENewThana");
								if (thanaNodes.getLength() > 0) {
									for (int j = 0; j < thanaNodes.getLength(); j++) {
										Element thana = (Element) thanaNodes.item(j);
										Log.e("Name",XMLfunctions.getValue(thana, "Name"));
										perThana.add(XMLfunctions.getValue(thana,"Name"));
										PermanentThanaID.add(XMLfunctions.getValue(thana, "ID"));
										Log.e("Thana ID", XMLfunctions.getValue(thana, "ID"));
									}
									ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(CustomerProfile.this,
											android.R.layout.simple_spinner_dropdown_item, perThana);
									etPermanentThana.setAdapter(dataAdapter);

									// Caches names with the placeholder (perThanaValue) and IDs
									// without it (perThanaCode). Thana position p therefore maps
									// to perThanaCode(p-1), the key PreviewXml reads.
									SharedPreferences.Editor editor = sharedpre.edit();

									for (int i = 0; i < perThana.size(); i++) {
										String s = "perThanaValue" + String.valueOf(i);
										editor.putString(s, perThana.get(i));
									}

									for (int i = 0; i < PermanentThanaID.size(); i++) {
										String s = "perThanaCode" + String.valueOf(i);
										editor.putString(s, PermanentThanaID.get(i));
									}

									// perThanaSize counts the placeholder, matching how
									// GetSecondPageData rebuilds the list.
									editor.putString("perThanaSize",String.valueOf(perThana.size()));
									// Records which district position these cached thanas belong
									// to; choosing that district again asks for them no more.
									editor.putString("perDistrictSelection",String.valueOf(PermanentSelectedDistrict));
									editor.commit();

								}
							}
						}
					}
				}
			});

		}

	}

	private class PresentThanaListAsynTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(CustomerProfile.this);
			pDialog.setMessage(Messages.LOADING);
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(String... params) {
			// Mirrors the permanent thana request for PreDistToThana, caching under preThanaValue,
			// preThanaCode, preThanaSize and preDistrictSelection.
			String operationName = "GetSapInformationThanaByDistrict";

			String[][] parameters = new String[5][2];
			parameters[0][0] = "userName";
			parameters[0][1] = URLs.USERNAME12;
			parameters[1][0] = "password";
			parameters[1][1] = URLs.PASSWORD12;
			parameters[2][0] = "MSISDN";
			parameters[2][1] = "1900000000";
			parameters[3][0] = "cPass";
			parameters[3][1] = "YOUR_CPASS";
			parameters[4][0] = "districtID";
			parameters[4][1] = String.valueOf(PreDistToThana);

			Object[] types = { String.class, String.class, String.class, String.class, Integer.class, };
			soapResult = soap.requestSoap(operationName, parameters, types);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pDialog.dismiss();

			runOnUiThread(new Runnable() {
				public void run() {
					showServerProblemDialog = "no";
					if (soapResult.equals("serverError")) {
						Toast.makeText(
								CustomerProfile.this,
								"Sorry, the service you requested is currently unavailable, Please come back later",
								Toast.LENGTH_LONG).show();
					} else {
						Log.e("result:", soapResult);
						Document doc = XMLfunctions.XMLfromString(soapResult);
						NodeList messageNodes = doc.getElementsByTagName("BEMessageData");

						Element element = (Element) messageNodes.item(0);
						if (XMLfunctions.getValue(element, "IsSuccess").trim()
								.equals("true")) {

							PresentThanaID.clear();
							NodeList dataNodes = element
									.getElementsByTagName("Data");

							if (dataNodes.getLength() > 0) {
								Element dataElement = (Element) dataNodes.item(0);
								NodeList thanaNodes = dataElement
										.getElementsByTagName("BENewThana");
								if (thanaNodes.getLength() > 0) {
									for (int j = 0; j < thanaNodes.getLength(); j++) {
										Element thana = (Element) thanaNodes.item(j);
										Log.e("Name",XMLfunctions.getValue(thana, "Name"));
										presentThana.add(XMLfunctions.getValue(thana,"Name"));
										PresentThanaID.add(XMLfunctions.getValue(thana, "ID"));
										Log.e("Thana ID", XMLfunctions.getValue(thana, "ID"));
									}
									ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
											CustomerProfile.this,
											android.R.layout.simple_spinner_dropdown_item,
											presentThana);
									etPresentThana.setAdapter(dataAdapter);

									SharedPreferences.Editor editor = sharedpre.edit();

									for (int i = 0; i < presentThana.size(); i++) {
										String s = "preThanaValue" + String.valueOf(i);
										editor.putString(s, presentThana.get(i));
									}

									// PreviewXml reads preThanaCode with the present position
									// already stored minus one, so present thana position p uses
									// preThanaCode(p-1).
									for (int i = 0; i < PresentThanaID.size(); i++) {
										String s = "preThanaCode" + String.valueOf(i);
										editor.putString(s,PresentThanaID.get(i));
										Log.e("",PresentThanaID.get(i));
									}
									editor.putString("preThanaSize", String.valueOf(presentThana.size()));
									editor.putString("preDistrictSelection", String.valueOf(PresentSelectedDistrict));
									editor.commit();
								}
							}
						}
					}
				}
			});

		}

	}

	private class SavingInformtionAsynTast extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(CustomerProfile.this);
			pDialog.setMessage(Messages.LOADING);
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(String... params) {
			// Sends the escaped profile XML from PreviewXml together with the three photos as
			// base64 from Utility.encodeTobase64. The photo bitmaps are the ones PreveiewpageData
			// decoded.
			String operationName = "SaveSapInformationByString64";

			String[][] parameters = new String[8][2];
			parameters[0][0] = "userName";
			parameters[0][1] = URLs.USERNAME12;
			parameters[1][0] = "password";
			parameters[1][1] = URLs.PASSWORD12;
			parameters[2][0] = "MSISDN";
			parameters[2][1] = "1900000000";
			parameters[3][0] = "cPass";
			parameters[3][1] = "YOUR_CPASS";
			parameters[4][0] = "xmlData";
			parameters[4][1] = PreviewXml().trim();
			parameters[5][0] = "nationalIdPart1Photo";
			parameters[5][1] =Utility.encodeTobase64(firstNid);
			
			// Row 7 is filled before row 6, which is set below, so all eight rows are filled
			// before the call.
			parameters[7][0] = "profilePhoto";
			parameters[7][1] = Utility.encodeTobase64(firstProfile);
			
			
			// Without a second identity picture, an empty string is sent in its place.
			if (secondNid == null) {
				parameters[6][0] = "nationalIdPart2Photo";
				parameters[6][1] ="";
			}
			else{
			parameters[6][0] = "nationalIdPart2Photo";
			parameters[6][1] =Utility.encodeTobase64(secondNid);
			}
			
			
			// PreviewXml is built a second time here only for the log.
			Log.e("xml:", PreviewXml().trim());
			Object[] types = { String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class };
			soapResult = soap.requestSoap(operationName, parameters, types);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
					if (soapResult.equals("serverError")) {
						Toast.makeText(
								CustomerProfile.this,
								"Sorry, the service you requested is currently unavailable, Please come back later",
								Toast.LENGTH_LONG).show();
					} else {
						Log.e("result:", soapResult);
						Document doc = XMLfunctions.XMLfromString(soapResult);
						NodeList messageNodes = doc
								.getElementsByTagName("BEMessageData");

						Element element = (Element) messageNodes.item(0);
						String value = XMLfunctions.getValue(element,
								"IsSuccess").trim();
						// When IsSuccess is true, the server message is shown and then leads to
						// the menu. When it is false, the message is shown and all saved
						// preferences are cleared, so the next visit starts blank, though the
						// current screen keeps its values. Any other value shows nothing.
						if (value.equalsIgnoreCase("true")) {
							String messages = XMLfunctions.getValue(element,
									"Message").trim();
							ShowSaveStatusInformtionDialog(messages);
						}
						if (value.equalsIgnoreCase("false")) {
							String messages = XMLfunctions.getValue(element,
									"Message").trim();
							ShowSaveStatusInformtionDialog1(messages);
							ClearData();
						}
					}
				}
			});
		}

	}
}
