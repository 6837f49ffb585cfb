/*
 * Gives its subclasses one private preferences store, SMS sending and two dialogs. getPreference
 * and savePreference both open the store named by PREFERENCES, so a value saved on one screen
 * reads back on any other. showSMSConfirmDialog sends through sendMessage only when the user
 * presses ok, then shows the toast.
 */
package com.garrobex.bsp.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Base of most screens: the app's saved preferences, SMS sending and the common dialogs.
 */
public class ParentActivity extends Activity {
	public static final String PREFERENCES = "BSPPreferences";

	public String getPreference(String key) {
		SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		// A missing key reads as "not set", which can't be told apart from that text stored as a
		// value.
		return preferences.getString(key, "not set");
	}

	public void savePreference(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit();
		// Saving null removes the key, so it then reads as "not set".
		if (value == null)
			editor.remove(key);
		else
			editor.putString(key, value);
		// commit writes before returning, so a read right after sees the value.
		editor.commit();
	}

	public void sendMessage(String number, String text) {
		SmsManager sms = SmsManager.getDefault();
		// 160 characters fit one SMS in the GSM 7-bit alphabet; a 161-character text is split by
		// divideMessage and sent as parts.
		if (text.length() > 160) {
			ArrayList<String> parts = sms.divideMessage(text);
			sms.sendMultipartTextMessage(number, null, parts, null, null);
		} else
			sms.sendTextMessage(number, null, text, null, null);
	}

	public void showNotification(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setPositiveButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public void showSMSConfirmDialog(String title, final String toastTitle, final String Where, final String What) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(title)
		.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				sendMessage(Where, What);
				Toast.makeText(ParentActivity.this, toastTitle, Toast.LENGTH_SHORT).show();
			}
		}).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		}).show();
	}
}
