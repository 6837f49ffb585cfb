/*
 * Collects a customer's name, date of birth, identity type and number, permanent district and
 * thana, and four photos, keeping every entry in the "MyPrefs" shared preferences so a preview
 * screen can read them. On start it fills the spinners, restores saved values and fetches the
 * district list through a SOAP call in an AsyncTask; choosing a district fetches its thanas the
 * same way. Photo buttons record a slot from 1 to 4 in TAKE_PHOTO_CODE or BROWSE_PHOTO_CODE and
 * then start the camera (request 1) or a gallery pick (request 2). onActivityResult passes the
 * resulting file path to ImageRootedAlert, which shows a downsampled copy, lets the user rotate
 * it, and on save writes it out and stores its path under the slot's key. The preview button saves
 * the form, checks the fields in a fixed order, requires an age of at least 18 and then opens the
 * preview activity.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SIUAndUTFActivity extends Activity {

	EditText NameEd, EDT_type, MobileEd, etIdentityNo;
	Spinner spDay, spMonth, spYear, spIdentifyType;
	/**
	 * Position chosen in the identity type spinner; the preview button saves it under
	 * "identity_type", which the identity listener reads back to decide whether to restore the
	 * saved number.
	 */
	int identityTypePosition;
	Spinner etPermanentDistrict, etPermanentThana;
	Button PreviewBtn, btn_SIU_picture, btn_SIU_picture_browse;
	Button btnProfilePicture, btnProfilePictureBrowse, btnNidPicture,
			btnNidPictureBrowse, btnNidPicture2, btnNidPicture2Browse;
	/**
	 * Both fields open the same "MyPrefs" file; sharedpre12 is used to read "login_mobile", which
	 * is sent as MSISDN in both SOAP requests.
	 */
	SharedPreferences sharedpre,sharedpre12;
	String DocumentType;
	TextView validationtext, txt_Document_Type_Picture;
	String DateOfBirth;
	String mobile;

	ProgressDialog pDialog;
	/**
	 * Spinner position of the chosen permanent district; position 0 is the "Select District"
	 * placeholder.
	 */
	int PermanentSelectedDistrict = 0;
	String PerDistToThana = "0", PreDistToThana = "0";
	/**
	 * Thana names backing the thana spinner, with "Select Thana" at index 0, so a name at position
	 * p matches PermanentThanaID index p - 1.
	 */
	ArrayList<String> perThana = new ArrayList<String>();
	/**
	 * Server ID of the chosen district, taken from DistrictID and sent as the districtID parameter
	 * of the thana request.
	 */
	String selectedDistrictId;

	Soap12 soap = new Soap12();
	/**
	 * Raw SOAP response written in doInBackground and parsed in onPostExecute of whichever task
	 * ran last; the value "serverError" marks a failed call.
	 */
	String soapResult = "";
	String showServerProblemDialog = "no";

	/**
	 * Photo slot for the pending camera or gallery result: 1 profile, 2 first identity side, 3
	 * second identity side, 4 form photo. Kept in fields because onActivityResult only receives
	 * request code 1 or 2, not the slot.
	 */
	public int TAKE_PHOTO_CODE = 0;
	public int BROWSE_PHOTO_CODE = 0;
	public static final String MyPREFERENCES = "MyPrefs";

	/**
	 * Preference keys holding the saved file path of each photo slot; the preview validation
	 * requires all four.
	 */
	public static final String ProfilePictureUrl = "picture_url";
	public static final String NIDPictureUrl = "nidpicture_url";
	public static final String NIDPicture2Url = "nidpicture2_url";
	public static final String SIUPictureUrl = "siupicture_url";

	public static final String Birth_year = "birth_year";
	public static final String Birth_month = "birth_month";
	public static final String Birth_day = "birth_day";
	public static final String PermanentDistrict = "permanent_district";
	public static final String PermanentThana = "permanent_thana";

	public static final String IdentityType = "identity_type";
	public static final String IdentityNumber = "identity_no";
	Bitmap firstProfile = null, firstNid = null, secondNid = null,
			picture = null, rootedPicture = null;
	/**
	 * month holds the chosen month label ("month" for the placeholder); monthID is its position
	 * padded to two digits.
	 */
	String month = "", monthID;

	/**
	 * Districts and DistrictID are parallel lists, both beginning with a placeholder ("Select
	 * District" and "00"), so one spinner position indexes both.
	 */
	ArrayList<String> Districts = new ArrayList<String>();
	ArrayList<String> DistrictID = new ArrayList<String>();
	ArrayList<String> PresentThanaID = new ArrayList<String>();
	ArrayList<String> PermanentThanaID = new ArrayList<String>();
	String year = "", day;
	ArrayAdapter<String> dayAdapter;
	/**
	 * Index equals month number, so position 2 is "feb"; daysInMonth and the age check both rely
	 * on this.
	 */
	String[] stMonth = new String[] { "month", "jan", "feb", "mar", "apr",
			"may", "jun", "jul", "aug", "sep", "oct", "nov", "dec" };
	/**
	 * Holds the "year" placeholder plus the 100 years before the current one.
	 */
	String[] stYear = new String[101];

	int birthYear = 0, birthMonth = 0, birthDay = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.siu_and_utf);

		EDT_type = (EditText) findViewById(R.id.et_type);
		MobileEd = (EditText) findViewById(R.id.et_mobile_no);
		NameEd = (EditText) findViewById(R.id.et_customer_name);
		etPermanentDistrict = (Spinner) findViewById(R.id.sp_district_name_permanent);
		etPermanentThana = (Spinner) findViewById(R.id.sp_thana_name_permanent);
		spIdentifyType = (Spinner) findViewById(R.id.sp_identify_type);
		etIdentityNo = (EditText) findViewById(R.id.et_identyfi_no);

		btnProfilePicture = (Button) findViewById(R.id.btn_profile_picture);
		btnProfilePictureBrowse = (Button) findViewById(R.id.btn_profile_picture_browse);
		btnNidPicture = (Button) findViewById(R.id.btn_nid_picture);
		btnNidPictureBrowse = (Button) findViewById(R.id.btn_nid_picture_browse);
		btnNidPicture2 = (Button) findViewById(R.id.btn_nid2_picture);
		btnNidPicture2Browse = (Button) findViewById(R.id.btn_nid2_picture_browse);
		btn_SIU_picture = (Button) findViewById(R.id.btn_SIU_picture);
		btn_SIU_picture_browse = (Button) findViewById(R.id.btn_SIU_picture_browse);
		PreviewBtn = (Button) findViewById(R.id.btn_customer_profile_preview);
		validationtext = (TextView) findViewById(R.id.txt_validation_text);
		txt_Document_Type_Picture = (TextView) findViewById(R.id.txt_Document_Type_Picture);

		spYear = (Spinner) findViewById(R.id.sp_customer_birth_year);
		spMonth = (Spinner) findViewById(R.id.sp_customer_birth_month);
		spDay = (Spinner) findViewById(R.id.sp_customer_birth_day);
		// Spinner initialization
		LoadAllSpinnerData(); // all spinner data value load using this method
		// Attaching adapters and listeners here means the year and month listeners rebuild the day
		// list whenever either selection changes.
		DateOBirthInitialization();

		// get sharedPreferences value
		sharedpre = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		sharedpre12 = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

		// The district spinner gets an adapter only once the district task succeeds.
		if (isInternetOn()) {
			new DistrictListAsynTask1().execute();
		} else {
			Toast.makeText(SIUAndUTFActivity.this, "No internet available!",
					Toast.LENGTH_LONG).show();
		}

		Log.e("$$$$$$$$$$$$$$$$$$$$$$","$$$$$$$$$$$$$$$$$$$$$$"+sharedpre12.getString("login_mobile",""));

		// Saved positions are stored as strings and parsed back; a value that isn't a number would
		// make parseInt throw here.
		int pos = Integer.parseInt(sharedpre.getString(PermanentDistrict, "0"));
		etPermanentDistrict.setSelection(pos);
		int pos_id = Integer.parseInt(sharedpre.getString(IdentityType, "0"));
		spIdentifyType.setSelection(pos_id);

		// "Type" also names the form photo in its label and in the fourth photo's validation
		// message.
		EDT_type.setText(sharedpre.getString("Type", ""));
		MobileEd.setText(sharedpre.getString("Mobile_current", ""));
		NameEd.setText(sharedpre.getString("Name", ""));

		txt_Document_Type_Picture.setText(sharedpre.getString("Type", "")
				+ " " + " Photo");

		// "0" means the placeholder was saved. Restoring the year and month positions fires their
		// listeners, which rebuild the day list and restore the saved day position.
		if (sharedpre.getString("Birth_year_id", "0").equals("0")) {
			spYear.setSelection(0);
		} else {
			int yearPosition = Integer.parseInt(sharedpre.getString("Birth_year_id",
					"0"));
			spYear.setSelection(yearPosition);
		}
		if (sharedpre.getString("Birth_month_ID", "0").equals("0")) {
			spMonth.setSelection(0);
		} else {
			int monthPosition = Integer.parseInt(sharedpre.getString("Birth_month_ID",
					"0"));
			spMonth.setSelection(monthPosition);
		}

		///////////////////////////////////button click event//////////////////////////////////

		PreviewBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				NameEd = (EditText) findViewById(R.id.et_customer_name);
				// Everything is saved before validation, so entries survive a failed check and are
				// restored the next time the screen opens.
				SharedPreferences.Editor editor = sharedpre.edit();

				editor.putString("Name", NameEd.getText().toString());
				editor.putString("birth_year",
						String.valueOf(spYear.getSelectedItem()));
				editor.putString("Birth_year_id",
						String.valueOf(spYear.getSelectedItemPosition()));
				editor.putString("Birth_month_ID",
						String.valueOf(spMonth.getSelectedItemPosition()));
				editor.putString("birth_day",
						String.valueOf(spDay.getSelectedItem()));
				editor.putString("Birth_day_id",
						String.valueOf(spDay.getSelectedItemPosition()));
				editor.putString("Type", EDT_type.getText().toString());
				editor.putString("Mobile", MobileEd.getText().toString());
				editor.putString("identity_no", etIdentityNo.getText()
						.toString());
				editor.putString("identity_type", String.valueOf(identityTypePosition));
				// commit writes synchronously, so the preview activity started below reads the new
				// values.
				editor.commit();

				Log.e("FFFFFFFFFFFFFFFFFFf", "FFFFFFFFFFFFFFFFFFFf"
						+ spYear.getSelectedItem() + "-"
						+ spMonth.getSelectedItem() + "-"
						+ spDay.getSelectedItem());

				// Each check writes its message and stops at the first failure, in this order:
				// name, date of birth, identity number, district, the four stored photo paths,
				// CheckValidationPage, then age.
				if (NameEd.getText().toString().equals("")) {

					validationtext.setText("Enter Customer Name");

				} else if ((spDay.getSelectedItemPosition() == 0)
						|| (spMonth.getSelectedItemPosition() == 0)
						|| (spYear.getSelectedItemPosition() == 0)) {
					validationtext.setText("Date Of Birth");

				} else if (etIdentityNo.getText().toString()
						.equalsIgnoreCase("")) {
					validationtext.setText("Identity No.");

				}  else if (etPermanentDistrict.getSelectedItemPosition() == 0) {
					validationtext.setText("Permanent District");

				} else if (sharedpre.getString(ProfilePictureUrl, "") == "") {
					validationtext.setText("Take Customer Picture.");

				} else if (sharedpre.getString(NIDPictureUrl, "") == "") {
					validationtext.setText("Take Identity Picture.");

				} else if (sharedpre.getString(NIDPicture2Url, "") == "") {
					validationtext
							.setText("Take Identity 2nd Part Picture");

				} else if (sharedpre.getString(SIUPictureUrl, "") == "") {
					validationtext.setText("Take "
							+ sharedpre.getString("Type", "") + " form Picture");

				} else if (CheckValidationPage()) {

					// Year and day come from the labels, while the month uses the spinner
					// position, which equals the month number. Example: "1990", position 2 ("feb")
					// and "05" give LocalDate(1990, 2, 5).
					birthYear = Integer.parseInt(spYear.getSelectedItem().toString());
					birthMonth = spMonth.getSelectedItemPosition();
					birthDay = Integer.parseInt(spDay.getSelectedItem().toString());

					LocalDate birthdate = new LocalDate(birthYear, birthMonth, birthDay);

					LocalDate now = new LocalDate();

					// With a year-month-day period, getYears counts only completed years, so a
					// customer whose 18th birthday is tomorrow gets 17 and is rejected.
					Period period = new Period(birthdate, now,
							PeriodType.yearMonthDay());

					int age = period.getYears();

					Log.e("++++++++++++++++++++++++++++",
							"++++++++++++++++++++++++==" + age);

					if (age >= 18) {
						Intent idn = new Intent(SIUAndUTFActivity.this,
								SIUAndUtfPreviewActivity.class);
						startActivity(idn);
						// Finishing removes this screen, so going back from the preview doesn't
						// return here.
						finish();
					} else {
						validationtext
								.setText("Below 18 years customer are not eligible for information update.");
					}
				}

			}
		});

		// ===========DropDown list setting permanent district =============
		etPermanentDistrict
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						// The placeholder position is saved too, writing "Select District" and
						// "00" as the district name and ID.
						PermanentSelectedDistrict = etPermanentDistrict
								.getSelectedItemPosition();
						Districts.get(PermanentSelectedDistrict);

						SharedPreferences.Editor editor = sharedpre.edit();
						editor.putString("DistrictName",
								Districts.get(PermanentSelectedDistrict));
						editor.putString("DistrictName_ID", DistrictID
								.get(etPermanentDistrict
										.getSelectedItemPosition()));

						editor.commit();

						if (PermanentSelectedDistrict != 0) {
							// The position is shifted down by one to skip the placeholder and form
							// the "distid<n>" key. That value is replaced by the bare index before
							// the task starts, and the request itself sends selectedDistrictId.
							int districtIndex = etPermanentDistrict
									.getSelectedItemPosition() - 1;
							String distKey = "distid" + String.valueOf(districtIndex);
							PerDistToThana = sharedpre.getString(distKey, "");
							selectedDistrictId = DistrictID
									.get(etPermanentDistrict
											.getSelectedItemPosition());

							Log.e("FFFFFFFFFFFFFFFFFFFf",
									"**********************-----***********---*****"
											+ selectedDistrictId);

							Log.e("FFFFFFFFFFFFFFFFFFFf",
									"**********************-----******PerDistToThana*****---*****"
											+ PerDistToThana);

							// The placeholder is re-added before the request so the fetched names
							// append after it; PermanentThanaID is cleared only once the response
							// reports success.
							perThana.clear();
							perThana.add("Select Thana");

							if (isInternetOn()) {
								PerDistToThana = String.valueOf(districtIndex);
								new PermanentThanaListAsynTask().execute();
							} else {
								Toast.makeText(SIUAndUTFActivity.this,
										"No internet available!",
										Toast.LENGTH_LONG).show();
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// ===========DropDown list setting permanent thana =============
		etPermanentThana
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						// Position 0 is the "Select Thana" placeholder. The ID list has no
						// placeholder, so position 3, for example, maps to PermanentThanaID index
						// 2.
						if (etPermanentThana.getSelectedItemPosition() >= 1) {
							PermanentThanaID.get(etPermanentThana
									.getSelectedItemPosition() - 1);
							String PermanentThanaID_current = PermanentThanaID
									.get(etPermanentThana
											.getSelectedItemPosition() - 1);

							SharedPreferences.Editor editor = sharedpre.edit();
							editor.putString("ThanaName", etPermanentThana
									.getSelectedItem().toString());
							editor.putString("ThanaName_ID",
									PermanentThanaID_current);
							editor.commit();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		spIdentifyType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						SharedPreferences.Editor editor = sharedpre.edit();

						// The "IdentityType_ID" key stores the label text, not a number.
						editor.putString("IdentityType_Position",
								String.valueOf(spIdentifyType
										.getSelectedItemPosition()));
						editor.putString("IdentityType_ID", ""
								+ spIdentifyType.getSelectedItem().toString());

						editor.commit();
						identityTypePosition = pos;

						// National ID numbers are entered with the numeric keypad
						if (pos == 1) {
							// Position 1 is "National ID" in the list built by LoadAllSpinnerData.
							etIdentityNo.setInputType(InputType.TYPE_CLASS_PHONE);

						}
						if (pos != 1) {
							etIdentityNo.setInputType(InputType.TYPE_CLASS_TEXT);

						}

						// When a saved "identity_type" exists, its position is used; otherwise
						// position 0 (the placeholder) is compared against.
						int itempos = 0;
						if (sharedpre.getString("identity_type", "none") != "none") {
							itempos = Integer
									.parseInt(sharedpre.getString(
											"identity_type", "0"));
						}

						String savedTypeName = spIdentifyType.getItemAtPosition(
								itempos).toString();
						String selectedTypeName = spIdentifyType.getSelectedItem()
								.toString();

						// The saved number is shown only while the saved type is selected, so
						// switching to another type empties the field and switching back restores
						// it. The first selection event at start-up restores the number this way.
						if (savedTypeName.equalsIgnoreCase(selectedTypeName)) {
							etIdentityNo.setText(sharedpre.getString(
									"identity_no", ""));
						}

						if (!savedTypeName.equalsIgnoreCase(selectedTypeName)) {
							etIdentityNo.setText("");
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		btnProfilePicture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("profile photo:",
						sharedpre.getString(ProfilePictureUrl, ""));

				// The default "a" stands for "no path stored"; when a profile photo already
				// exists, PhotoDialog asks before retaking, otherwise the camera opens directly.
				if (!sharedpre.getString(ProfilePictureUrl, "a")
						.equalsIgnoreCase("a")) {

					TAKE_PHOTO_CODE = 1;
					PhotoDialog();
				} else {
					TAKE_PHOTO_CODE = 1;
					takePhoto();
				}
			}
		});

		// Same flow as the profile button, for slot 2.
		btnNidPicture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!sharedpre.getString(NIDPictureUrl, "a").equalsIgnoreCase(
						"a")) {
					TAKE_PHOTO_CODE = 2;
					PhotoDialog();
				} else {
					TAKE_PHOTO_CODE = 2;
					takePhoto();
				}

			}
		});

		// Same flow, for slot 3.
		btnNidPicture2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!sharedpre.getString(NIDPicture2Url, "a").equalsIgnoreCase(
						"a")) {
					TAKE_PHOTO_CODE = 3;
					PhotoDialog();
				} else {
					TAKE_PHOTO_CODE = 3;
					takePhoto();
				}

			}
		});

		// Same flow, for slot 4, the form photo.
		btn_SIU_picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!sharedpre.getString(SIUPictureUrl, "a").equalsIgnoreCase(
						"a")) {
					TAKE_PHOTO_CODE = 4;
					PhotoDialog();
				} else {
					TAKE_PHOTO_CODE = 4;
					takePhoto();
				}

			}
		});

		// Gallery variant: PhotoDialog2's positive button opens the picker rather than the camera.
		btnProfilePictureBrowse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!sharedpre.getString(ProfilePictureUrl, "a")
						.equalsIgnoreCase("a")) {
					BROWSE_PHOTO_CODE = 1;
					PhotoDialog2();
				} else {
					BROWSE_PHOTO_CODE = 1;
					browsePhoto();
				}
			}
		});

		btnNidPictureBrowse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!sharedpre.getString(NIDPictureUrl, "a").equalsIgnoreCase(
						"a")) {
					BROWSE_PHOTO_CODE = 2;
					PhotoDialog2();
				} else {
					BROWSE_PHOTO_CODE = 2;
					browsePhoto();
				}

			}
		});

		btnNidPicture2Browse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!sharedpre.getString(NIDPicture2Url, "a")
						.equalsIgnoreCase("a")) {
					BROWSE_PHOTO_CODE = 3;
					PhotoDialog2();
				} else {
					BROWSE_PHOTO_CODE = 3;
					browsePhoto();
				}

			}
		});

		btn_SIU_picture_browse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!sharedpre.getString(SIUPictureUrl, "a").equalsIgnoreCase(
						"a")) {
					BROWSE_PHOTO_CODE = 4;
					PhotoDialog2();
				} else {
					BROWSE_PHOTO_CODE = 4;
					browsePhoto();
				}

			}
		});

	}

	/**
	 * If the current year is Y, positions 1 to 100 hold Y-1 down to Y-100; Y itself is not
	 * offered.
	 */
	private void DateOBirthInitialization() {
		int calYear = Calendar.getInstance().get(Calendar.YEAR);

		stYear[0] = "year";

		for (int i = 1; i <= 100; i++) {
			stYear[i] = "" + (calYear - i);
		}

		ArrayAdapter<CharSequence> yearAdapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_dropdown_item, stYear);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spYear.setAdapter(yearAdapter);
		spYear.setOnItemSelectedListener(new spYearSelected());

		ArrayAdapter<CharSequence> monthAdapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_dropdown_item, stMonth);
		monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spMonth.setAdapter(monthAdapter);
		spMonth.setOnItemSelectedListener(new spMonthSelected());

		// The day list starts with just its placeholder and is filled by initializeDaySpinner once
		// both month and year are real values.
		List<String> dayList = new ArrayList<String>();
		dayList.add("day");

		// The adapter is kept in a field because initializeDaySpinner clears and refills it in
		// place.
		dayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, dayList);
		dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDay.setAdapter(dayAdapter);
		spDay.setOnItemSelectedListener(new spDaySelected());

	}

	public void initializeDaySpinner() {

		boolean isLeapYear;

		// If either month or year is still its placeholder, the day list shrinks to just "day".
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

		}

		else {
			dayAdapter.clear();
			dayAdapter.add("day");
			isLeapYear = false;
			// Every year divisible by 4 is treated as a leap year. For example, "2000" with "feb"
			// gives 29 days, while "1999" with "feb" falls through to daysInMonth and gets 28.
			if (Integer.parseInt(year) % 4 == 0)
				isLeapYear = true;

			if (isLeapYear && month.equals("feb")) {
				for (int i = 1; i <= 29; i++) {
					// Days are zero-padded ("01" to "09"), so position p always holds day p and
					// the age check can parse the label.
					if (i < 10)
						dayAdapter.add("0" + i);
					else
						dayAdapter.add("" + i);
				}
			} else {
				for (int i = 1; i <= daysInMonth(month); i++) {
					if (i < 10)
						dayAdapter.add("0" + i);
					else
						dayAdapter.add("" + i);
				}
			}
			dayAdapter.notifyDataSetChanged();

			Log.e("FFFFFFFFFFFFFFFFFFf",
					"______________________"
							+ sharedpre.getString("Birth_day_id", "0"));

			// The saved day position is reapplied after every rebuild, so changing month or year
			// reselects the same position rather than the same label.
			if (sharedpre.getString("Birth_day_id", "0").equals("0")) {

				spDay.setSelection(0);
			} else {

				int dayPosition = Integer.parseInt(sharedpre.getString("Birth_day_id",
						"0"));

				spDay.setSelection(dayPosition);
			}
		}
	}

	/**
	 * Finds the month's index in stMonth and reads the table, so "apr" gives index 4 and 30 days.
	 * A label not in stMonth, such as "month", gives index 0 and 0 days.
	 */
	public int daysInMonth(String month) {
		int[] daysInMonth = new int[] { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30,
				31, 30, 31 };
		int months = 0;
		for (int i = 0; i < 13; i++) {
			if (stMonth[i].equals(month)) {
				months = i;
				break;
			}
		}
		return daysInMonth[months];
	}

	/**
	 * Position 0 is a placeholder that CheckValidationPage rejects; position 1, "National ID",
	 * gets the numeric keypad and the 13- or 17-character length check.
	 */
	private void LoadAllSpinnerData() {
		// Spinner Drop down elements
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

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, identityTypes);
		spIdentifyType.setAdapter(dataAdapter);
	}

	public final boolean isInternetOn() {
		boolean connected = false;
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// True when the mobile or Wi-Fi network, as reported by Utility.networkState, is connected
		// or connecting. The else-if branch sets the same false value as the default, so every
		// other state returns false.
		if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED
				|| Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED) {
			connected = true;
		} else if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED
				|| Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED) {

			connected = false;
		}
		return connected;
	}

	/**
	 * Turns a bitmap upright using the EXIF orientation of the file at src. The input is returned
	 * unchanged for normal or unlisted orientations, and also when reading EXIF throws or creating
	 * the copy runs out of memory.
	 */
	public static Bitmap RotationBitmap(String src, Bitmap bitmap) {
		try {

			int orientation = getExifOrientation(src);

			if (orientation == ExifInterface.ORIENTATION_NORMAL) {

				return bitmap;
			}

			Matrix matrix = new Matrix();

			switch (orientation) {

			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				// A scale of -1 on x mirrors the image left to right.
				matrix.setScale(-1, 1);
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.setRotate(180);

				break;

			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				// Rotating 180 degrees and then mirroring horizontally gives a vertical flip.
				matrix.setRotate(180);
				matrix.postScale(-1, 1);
				break;

			case ExifInterface.ORIENTATION_TRANSPOSE:
				// Transpose and transverse are quarter turns followed by a horizontal mirror.
				matrix.setRotate(90);
				matrix.postScale(-1, 1);
				break;

			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.setRotate(90);
				break;

			case ExifInterface.ORIENTATION_TRANSVERSE:
				matrix.setRotate(-90);
				matrix.postScale(-1, 1);
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.setRotate(-90);
				break;

			default:
				return bitmap;
			}
			try {

				Bitmap oriented = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// On success the input bitmap is recycled, so the caller must use only the
				// returned one.
				bitmap.recycle();

				return oriented;

			} catch (OutOfMemoryError e) {

				e.printStackTrace();

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Reads the orientation tag through reflection on ExifInterface, only on API level ECLAIR and
	 * above. Each reflection failure is logged and leaves ORIENTATION_NORMAL; an exception thrown
	 * by the constructor arrives wrapped in InvocationTargetException and is caught too.
	 */
	private static int getExifOrientation(String src) throws IOException {
		int orientation = ExifInterface.ORIENTATION_NORMAL;

		try {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {

				Class<?> exifClass = Class.forName("android.media.ExifInterface");

				Constructor<?> exifConstructor = exifClass
						.getConstructor(new Class[] { String.class });

				Object exifInstance = exifConstructor
						.newInstance(new Object[] { src });

				Method getAttributeInt = exifClass.getMethod("getAttributeInt",

						new Class[] { String.class, int.class });

				Field tagOrientationField = exifClass

						.getField("TAG_ORIENTATION");

				String tagOrientation = (String) tagOrientationField.get(null);

				// The default argument makes a file without the tag report ORIENTATION_NORMAL.
				orientation = (Integer) getAttributeInt.invoke(exifInstance,

						new Object[] { tagOrientation, ExifInterface.ORIENTATION_NORMAL });

			}

		} catch (ClassNotFoundException e)

		{
			e.printStackTrace();

		} catch (SecurityException e)

		{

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
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 2 marks a gallery result; the slot comes from BROWSE_PHOTO_CODE.
		startActivityForResult(i, 2);
	}

	private void takePhoto() {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra("outputX", 150);
		i.putExtra("outputY", 150);
		i.putExtra("android.intent.extra.screenOrientation", 14);

		// start the image capture Intent
		i.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(getTempFile(SIUAndUTFActivity.this)));
		startActivityForResult(i, 1);
	}

	/**
	 * Resolves to the external storage root and names the file from the current TAKE_PHOTO_CODE,
	 * for example user2.jpg for slot 2.
	 */
	private File getTempFile(Context context) {
		File root = android.os.Environment.getExternalStorageDirectory();
		File dir = new File(root.getAbsolutePath());
		File path = new File(dir.getAbsolutePath());
		if (path.exists())
			path.delete();
		if (!path.exists())
			path.mkdir();
		String imageurl = "user" + String.valueOf(TAKE_PHOTO_CODE) + ".jpg";
		return new File(path, imageurl);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results do nothing, so the previously stored photo path stays.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				Log.e("Result Code:", requestCode + "");
				// Camera results carry no data here; the file is found again through getTempFile.
				// Slot values outside 1 to 4 are ignored.
				File file = getTempFile(SIUAndUTFActivity.this);
				if (TAKE_PHOTO_CODE == 1) {
					ImageRootedAlert(file.getAbsolutePath(), TAKE_PHOTO_CODE);
				}
				if (TAKE_PHOTO_CODE == 2) {
					ImageRootedAlert(file.getAbsolutePath(), TAKE_PHOTO_CODE);
				}
				if (TAKE_PHOTO_CODE == 3) {
					ImageRootedAlert(file.getAbsolutePath(), TAKE_PHOTO_CODE);
				}
				if (TAKE_PHOTO_CODE == 4) {
					ImageRootedAlert(file.getAbsolutePath(), TAKE_PHOTO_CODE);
				}

			}
			// Gallery results return a content Uri, which is resolved to a file path before the
			// picture dialog opens.
			if (requestCode == 2) {
				if (BROWSE_PHOTO_CODE == 1) {

					Uri imageUri = data.getData();
					// A provider that gives no file path gives no picture, as a cancelled pick does.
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
				if (BROWSE_PHOTO_CODE == 4) {
					Uri imageUri = data.getData();
					String path = getRealPathFromURI(imageUri);
					if (path == null)
						return;
					ImageRootedAlert(path, BROWSE_PHOTO_CODE);
				}

			}
		}
	}

	/**
	 * Asks the content provider for the DATA column of the picked image. managedQuery ties the
	 * cursor to the activity's lifecycle.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		// A provider that gives no file path (no cursor, no DATA column or no row) gives null.
		if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0)
			return null;
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// Reads only the first row; an empty result gives null, as the other failure cases do.
		return cursor.moveToFirst() ? cursor.getString(column_index) : null;
	}

	/**
	 * Shows a non-cancelable dialog with a downsampled copy of the image. Rotate turns it a
	 * quarter turn each press, "another image" closes without saving, and save writes the current
	 * copy and records its path for the slot.
	 */
	private void ImageRootedAlert(String imagePath, final int pictureCode) {

		final Dialog dialogToken = new Dialog(this);
		dialogToken.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogToken.setContentView(R.layout.picture);
		dialogToken.setCancelable(false);

		final ImageView iv = (ImageView) dialogToken
				.findViewById(R.id.iv_image);
		Uri.parse(imagePath);

		TextView title = (TextView) dialogToken
				.findViewById(R.id.txt_image_name);
		String titlestring = "";
		// The title comes from the slot: slots 2 and 3 share the same "Picture1" suffix after the
		// identity type label.
		if (pictureCode == 1)
			titlestring = "Profile Picture";

		if (pictureCode == 2)
			titlestring = spIdentifyType.getSelectedItem().toString()
					+ " Picture1";

		if (pictureCode == 3)
			titlestring = spIdentifyType.getSelectedItem().toString()
					+ " Picture1";

		if (pictureCode == 4)
			titlestring = spIdentifyType.getSelectedItem().toString()
					+ " PictureSi";

		title.setText(titlestring);
		title.setTextSize(14);

		// The dialog shows and saves this downsampled copy, not the full-size file; it is held in
		// a field so the button listeners can replace it.
		rootedPicture = lessResolution(imagePath);

		iv.setImageBitmap(rootedPicture);
		Button rooted = (Button) dialogToken.findViewById(R.id.btn_rooted);
		rooted.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Matrix matrix = new Matrix();
				// -90 is a counterclockwise quarter turn; width and height swap, and each press
				// builds a new bitmap from the last one.
				matrix.postRotate(-90);

				rootedPicture = Bitmap.createBitmap(rootedPicture, 0, 0,
						rootedPicture.getWidth(), rootedPicture.getHeight(),
						matrix, true);
				iv.setImageBitmap(rootedPicture);

			}
		});

		Button anotherimage = (Button) dialogToken
				.findViewById(R.id.btn_another_image);
		anotherimage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogToken.cancel();
			}
		});

		Button save = (Button) dialogToken.findViewById(R.id.btn_save);
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(SIUAndUTFActivity.this, "Pic Save",
						Toast.LENGTH_LONG).show();
				// The output file is user<slot> in a fixed folder under external storage, created
				// if absent.
				File file = getTempFile1(getApplicationContext(),
						String.valueOf(pictureCode));
				try {
					OutputStream output = new FileOutputStream(file);
					// Written in PNG format; the quality value of 100 has no effect for PNG.
					rootedPicture.compress(Bitmap.CompressFormat.PNG, 100,
							output);
					output.flush();
					output.close();
					File root = android.os.Environment
							.getExternalStorageDirectory();

					// The stored path is rebuilt as a string naming the same file getTempFile1
					// returned, so the validation and the preview find it.
					String path = root.getAbsolutePath()
							+ "/My Garrobex Photo/" + "user"
							+ String.valueOf(pictureCode) + ".jpg";
					if (pictureCode == 1) {
						SharedPreferences.Editor editor = sharedpre.edit();
						editor.putString(ProfilePictureUrl, path);
						editor.commit();
					}
					if (pictureCode == 2) {
						SharedPreferences.Editor editor = sharedpre.edit();
						editor.putString(NIDPictureUrl, path);
						editor.commit();
					}
					if (pictureCode == 3) {
						SharedPreferences.Editor editor = sharedpre.edit();
						editor.putString(NIDPicture2Url, path);
						editor.commit();
					}
					if (pictureCode == 4) {
						SharedPreferences.Editor editor = sharedpre.edit();
						editor.putString(SIUPictureUrl, path);
						editor.commit();
					}

					// If opening or writing the file throws, no path is stored and the dialog
					// stays open.
					dialogToken.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private File getTempFile1(Context applicationContext,
					String fileId) {

				File root = android.os.Environment.getExternalStorageDirectory();
				File dir = new File(root.getAbsolutePath()
						+ "/My Garrobex Photo/");
				File path = new File(dir.getAbsolutePath());
				if (path.exists())
					path.delete();
				if (!path.exists())
					path.mkdir();
				String imageurl = "user" + fileId + ".jpg";
				return new File(path, imageurl);
			}
		});

		dialogToken.show();

	}

	/**
	 * Decodes twice: first only the bounds, to size the sample, then the pixels. decodeFile
	 * returns null if the file can't be decoded.
	 */
	public static Bitmap lessResolution(String filePath) {
		int reqHeight = 120;
		int reqWidth = 120;
		BitmapFactory.Options options = new BitmapFactory.Options();

		// First decode with inJustDecodeBounds=true to check dimensions
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Returns 1 when the image is already within 120 by 120. For a 3000 by 4000 image, the ratios
	 * are 25 and 33 and 25 is chosen; the decoder rounds this down to a power of two, 16, giving
	 * about 187 by 250.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	/**
	 * Shown when the slot already has a photo. "Take New Photo" reopens the camera for the slot
	 * already set in TAKE_PHOTO_CODE, and "Ok" keeps the existing photo.
	 */
	public void PhotoDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder
				.setMessage("Please take a picture or select image from gallery")
				.setCancelable(false)
				.setPositiveButton("Take New Photo",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								takePhoto();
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

	/**
	 * Gallery counterpart of PhotoDialog: the positive button opens the picker for the slot in
	 * BROWSE_PHOTO_CODE.
	 */
	public void PhotoDialog2() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder
				.setMessage("Please take a picture or select image from gallery")
				.setCancelable(false)
				.setPositiveButton("Take New Photo",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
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

	/**
	 * Sets BROWSE_PHOTO_CODE from the argument before browsing, so the result is routed to that
	 * slot.
	 */
	public void ImageSizeDialog(final int code) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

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
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Also writes the failure message. For National ID only the length is checked, 13 or 17
	 * characters. The placeholder type fails, and any other type passes, since an empty number was
	 * already rejected earlier in the chain.
	 */
	private boolean CheckValidationPage() {
		if (spIdentifyType.getSelectedItemPosition() == 1) {
			if ((etIdentityNo.getText().toString().length() == 13)
					|| (etIdentityNo.getText().toString().length() == 17)) {
				return true;
			} else {
				validationtext.setText("NID must be 13 or 17 digit");
				return false;
			}

		} else if (spIdentifyType.getSelectedItemPosition() == 0) {
			validationtext.setText("Identity Type.");
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always leads to MobileVerificationActivity with the "StatusInformation" extra, and
		// this screen is finished instead of popped; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent idd = new Intent(SIUAndUTFActivity.this,MobileVerificationActivity.class);
			idd.putExtra("StatusInformation", "aaaa");
			startActivity(idd);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// ============district list asyn task=================================

	private class DistrictListAsynTask1 extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The blocking, non-cancelable dialog is stored in the shared pDialog field, which
			// onPostExecute dismisses.
			pDialog = new ProgressDialog(SIUAndUTFActivity.this);
			pDialog.setMessage("Loading Information, Please Wait...........");
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			String operationName = "GetSapInformationDistricts1";

			// Rows are name/value pairs; types lists the type of each value in the same order for
			// Soap12.requestSoap.
			String[][] parameters = new String[3][2];
			parameters[0][0] = "userName";
			parameters[0][1] = URLs.USERNAME12;
			parameters[1][0] = "password";
			parameters[1][1] = URLs.PASSWORD12;
			parameters[2][0] = "MSISDN";
			parameters[2][1] = sharedpre12.getString("login_mobile", "");
			// The lists are emptied on the background thread, before the response arrives.
			Districts.clear();
			DistrictID.clear();

			Object[] types = { String.class, String.class, String.class };

			soapResult = soap.requestSoap(operationName, parameters, types);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pDialog.dismiss();
			// onPostExecute already runs on the UI thread, so the runnable executes at once.
			runOnUiThread(new Runnable() {
				public void run() {

					Log.e("************************","==========DistrictListAsynTask1=========="+soapResult);

					showServerProblemDialog = "no";
					Log.e("result:", soapResult);
					// On a server error the lists stay empty and the district spinner keeps no
					// adapter.
					if (soapResult.equals("serverError")) {
						Toast.makeText(
								SIUAndUTFActivity.this,
								"Sorry, the service you requested is currently unavailable, Please come back later",
								Toast.LENGTH_LONG).show();

					} else {
						// Both lists get their placeholder first, so spinner position p indexes
						// both Districts and DistrictID.
						Districts.add("Select District");
						DistrictID.add("00");
						Log.e("result:", soapResult);
						// Expects BEMessageData with IsSuccess "true", then Data containing
						// BENewDistrict entries, each with Name and ID children.
						NodeList nodes = XMLfunctions.XMLfromString(soapResult)
								.getElementsByTagName("BEMessageData");

						Element element = (Element) nodes.item(0);

						if (XMLfunctions.getValue(element, "IsSuccess").trim()
								.equals("true")) {
							nodes = element.getElementsByTagName("Data");

							if (nodes.getLength() > 0) {

								nodes = ((Element) nodes.item(0))
										.getElementsByTagName("BENewDistrict");

								if (nodes.getLength() > 0) {

									for (int j = 0; j < nodes.getLength(); j++) {
										element = (Element) nodes.item(j);
										Log.e("Name",
												XMLfunctions.getValue(element,
														"Name"));
										Districts.add(XMLfunctions.getValue(
												element, "Name"));
										DistrictID.add(XMLfunctions.getValue(
												element, "ID"));
										Log.e("District Name",
												XMLfunctions.getValue(element,
														"ID"));

									}
									ArrayAdapter<String> PermanentDistrictAdapter = new ArrayAdapter<String>(
											SIUAndUTFActivity.this,
											android.R.layout.simple_spinner_dropdown_item,
											Districts);
									ArrayAdapter<String> PresenttDistrictAdapter = new ArrayAdapter<String>(
											SIUAndUTFActivity.this,
											android.R.layout.simple_spinner_dropdown_item,
											Districts);

									// Both adapters wrap the same Districts list, and the second
									// setAdapter call replaces the first. A new adapter selects
									// position 0, which fires the district listener with the
									// placeholder.
									etPermanentDistrict
											.setAdapter(PermanentDistrictAdapter);

									etPermanentDistrict
											.setAdapter(PresenttDistrictAdapter);

								}
							}
						}
					}
				}
			});
		}
	}

	// ==================permanent thana list
	// asyn========================================

	private class PermanentThanaListAsynTask extends
			AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(SIUAndUTFActivity.this);
			pDialog.setMessage(Messages.LOADING);
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			Log.e("GGGGGGGGGGGGGGGGGGGGGGgg",
					"GGGGGGGGGGGGGGGGGGGGGG" + PerDistToThana);
			String operationName = "GetSapInformationThanaByDistrict1";

			// The same three login parameters as the district call, plus the chosen district's
			// server ID, declared as an Integer.
			String[][] parameters = new String[4][2];
			parameters[0][0] = "userName";
			parameters[0][1] = URLs.USERNAME12;
			parameters[1][0] = "password";
			parameters[1][1] = URLs.PASSWORD12;
			parameters[2][0] = "MSISDN";
			parameters[2][1] = sharedpre12.getString("login_mobile", "");
			parameters[3][0] = "districtID";
			parameters[3][1] = selectedDistrictId;

			Object[] types = { String.class, String.class, String.class,
					Integer.class };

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
						Toast.makeText(SIUAndUTFActivity.this,
								Messages.SERVICE_UNAVAILABLE, Toast.LENGTH_LONG)
								.show();

					} else {

						Log.e("result:", soapResult);
						NodeList nodes = XMLfunctions.XMLfromString(soapResult)
								.getElementsByTagName("BEMessageData");

						Element element = (Element) nodes.item(0);

						if (XMLfunctions.getValue(element, "IsSuccess").trim()
								.equals("true")) {
							// Cleared only on success. perThana was already reset by the district
							// listener, so names and IDs stay aligned with the offset of one.
							PermanentThanaID.clear();

							nodes = element.getElementsByTagName("Data");

							if (nodes.getLength() > 0) {

								nodes = ((Element) nodes.item(0))
										.getElementsByTagName("BENewThana");

								if (nodes.getLength() > 0) {

									for (int j = 0; j < nodes.getLength(); j++) {
										element = (Element) nodes.item(j);
										Log.e("Name",
												XMLfunctions.getValue(element,
														"Name"));
										perThana.add(XMLfunctions.getValue(
												element, "Name"));
										PermanentThanaID
												.add(XMLfunctions.getValue(
														element, "ID"));
										Log.e("Thana ID",
												XMLfunctions.getValue(element,
														"ID"));
									}
									ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
											SIUAndUTFActivity.this,
											android.R.layout.simple_spinner_dropdown_item,
											perThana);
									// The new adapter starts at the placeholder, which the thana
									// listener skips.
									etPermanentThana.setAdapter(dataAdapter);

									for (int i = 0; i < perThana.size(); i++) {

										String s = "perThanaValue"
												+ String.valueOf(i);

									}
									for (int i = 0; i < PermanentThanaID.size(); i++) {

										String s = "perThanaCode"
												+ String.valueOf(i);

									}

								}
							}

						}
					}
				}
			});
		}
	}

	private class spDaySelected implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long id) {
			// Holds the chosen label, such as "05", or "day" for the placeholder.
			day = parent.getItemAtPosition(pos).toString();

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	private class spMonthSelected implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long id) {
			// monthID pads to two digits: position 3 gives "03", position 11 gives "11". The day
			// list is then rebuilt for the new month.
			month = parent.getItemAtPosition(pos).toString().trim();
			if (pos < 10)
				monthID = "0" + pos;
			else
				monthID = "" + pos;
			initializeDaySpinner();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	private class spYearSelected implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long id) {
			// The label is "year" for the placeholder or a four-digit year, which
			// initializeDaySpinner parses for the leap-year check.
			year = parent.getItemAtPosition(pos).toString();
			initializeDaySpinner();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}
}
