/*
 * Shows a received message and its sender, and first acts on the message's keywords. It opens the
 * database, creates two tables of msisdn/serial/serial_id rows and inserts a row when a matching
 * SPCH or BKSP confirmation arrives. It deletes a row when a BALD message confirms the stored fee
 * deduction, and closes the database before updating attendance and login preferences. Preferences
 * written by other screens (customerMSISDN, paymentType, simReplacementType,
 * simReplacementFeeDeduction) decide which branch applies.
 */
package com.garrobex.bsp.app;

import android.app.PendingIntent;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

public class PopupDialog extends ParentActivity {

	boolean isSuccessful, isCP, isSPCH, isBKSP, isCustomerMSISDN;
	String customerMSISDN, keyword, paymentType, success, simReplacementType;
	private Button btnPopupOk;
	private Context context;
	private PendingIntent pendIntent;
	/**
	 * Static and opened anew on each creation, then closed before onCreate ends.
	 */
	public static SQLiteDatabase database;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_dialog_layout);

		String message = getIntent().getExtras().getString("message").trim();
		String sender = getIntent().getExtras().getString("messageSender")
				.trim();

		database = openOrCreateDatabase(URLs.DATABASE_NAME,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);

		database.setVersion(1);
		database.setLocale(Locale.getDefault());
		database.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "sim_replacement"
				+ " (" + "_id"
				+ " INTEGER PRIMARY KEY, " + "msisdn"
				+ " TEXT, " + "serial" + " TEXT, "
				+ "serial_id" + " TEXT" + ");");

		database.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "backup_sim_replacement"
				+ " (" + "_id"
				+ " INTEGER PRIMARY KEY, " + "msisdn"
				+ " TEXT, " + "serial" + " TEXT, "
				+ "serial_id" + " TEXT" + ");");

		customerMSISDN = getPreference("customerMSISDN");
		paymentType = getPreference("paymentType");
		
		// Keyword checks are plain substring tests, so a keyword anywhere in the text counts.
		isSPCH = message.contains("SPCH");
		isBKSP = message.contains("BKSP");
		
		if (isSPCH || isBKSP) {
			isSuccessful = message.contains("Successful");
			isCustomerMSISDN = message.contains(customerMSISDN);
			// An insert needs the stored customer number in the text, paymentType "CP" and a
			// case-sensitive "Successful".
			if (isCustomerMSISDN && paymentType.equals("CP") && isSuccessful) {
				// Tokens 1 to 3 of the space-split text are the row values. For example, "SPCH
				// 0171 S9 7 Successful" gives msisdn 0171, serial S9 and serial_id 7. Fewer than
				// four tokens throws ArrayIndexOutOfBoundsException.
				String msisdn = message.split(" ")[1];
				String serial = message.split(" ")[2];
				String serial_id = message.split(" ")[3];
				
				// values come from the received message, so they are bound rather than concatenated
				if (isSPCH) {
					database.execSQL("INSERT INTO " + "sim_replacement"
							+ " Values (" + "null" + ", ?, ?, ?);",
							new Object[] { msisdn, serial, serial_id });
				}else if (isBKSP) {
					database.execSQL("INSERT INTO " + "backup_sim_replacement"
							+ " Values (" + "null" + ", ?, ?, ?);",
							new Object[] { msisdn, serial, serial_id });
				}
				// Resetting both preferences stops a repeated confirmation from inserting again,
				// since paymentType no longer equals "CP".
				savePreference("customerMSISDN", "not set");
				savePreference("paymentType", "not set");
				
				// The number is appended with no separator, so msisdn 0171 gives "WC#0290171".
				sendMessage("6477", "WC#029" + msisdn);
			}
		}
		
		simReplacementType = getPreference("simReplacementType");
		// Unlike the insert check, this one ignores case.
		isSuccessful = message.toLowerCase().contains("successful");
		boolean isBALD = message.contains("BALD");
		boolean isSimReplacement = simReplacementType.equals("simReplacement");
		boolean isBackupSimReplacement = simReplacementType
				.equals("backupSimReplacement");
		if (isSuccessful && isBALD) {
			String simReplacementFeeDeduction = getPreference("simReplacementFeeDeduction");
			// The stored deduction text must appear verbatim in the message; its own tokens 1 and
			// 2 supply the msisdn and serial_id to delete.
			boolean isSuccessfulDeduction = message.contains(simReplacementFeeDeduction);
			
			// simReplacementType picks the table; any value other than the two recognised ones
			// deletes nothing.
			if (isSuccessfulDeduction && isSimReplacement) {
				String msisdn = simReplacementFeeDeduction.split(" ")[1];
				String serial_id = simReplacementFeeDeduction.split(" ")[2];
				
				database.execSQL("DELETE"
						+ " FROM " + "sim_replacement" + " where "
						+ "msisdn" + "=?" + " and "
						+ "serial_id" + "=?",
						new Object[] { msisdn, serial_id });
			} else if (isSuccessfulDeduction && isBackupSimReplacement) {
				String msisdn = simReplacementFeeDeduction.split(" ")[1];
				String serial_id = simReplacementFeeDeduction.split(" ")[2];
				
				database.execSQL("DELETE"
						+ " FROM " + "backup_sim_replacement" + " where "
						+ "msisdn" + "=?" + " and "
						+ "serial_id" + "=?",
						new Object[] { msisdn, serial_id });
			}
		}
		// All SQL must come before this close; the code below only touches preferences and views.
		database.close();
		// The out checks run after the in checks, so a text matching both ends with
		// attendanceStatus "out" and loginStatus "logout".
		if (message.contains("ATDN") && message.contains("IN") && message.contains("Successful")) {
			savePreference("attendanceStatus", "in");
		}
		if (message.contains("ATDN") && message.contains("IN") && message.contains("RN") && message.contains("Successful")) {
			savePreference("attendanceStatus", "in");
		}
		if (message.contains("ATDN") && message.contains("OUT") && message.contains("RN") && message.contains("Successful")) {
			savePreference("attendanceStatus", "out");
			savePreference("loginStatus", "logout");
		}
		if (message.contains("ATDN") && message.contains("OUT") && message.contains("Successful")) {
			savePreference("attendanceStatus", "out");
			savePreference("loginStatus", "logout");
		}

		TextView txtPopupMessageSender = (TextView) findViewById(R.id.txt_popup_message_sender);
		txtPopupMessageSender.setText("Sender: " + sender);

		TextView txtPopupMessage = (TextView) findViewById(R.id.txt_popup_message);
		txtPopupMessage.setText("" + message);

		btnPopupOk = (Button) findViewById(R.id.btn_popup_ok);
		btnPopupOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	public void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

}
