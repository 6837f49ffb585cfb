/*
 * Tests the complaint forms reached from login through the menu's number picker, Services and the
 * escalation menu. SmsLog replaces Robolectric's SmsManager shadow to keep every message. logSms
 * runs before each test so that both the log and the SmsManager instance start fresh. Each test
 * fills a form, checks its validation toasts in order and compares the exact SMS texts and numbers
 * sent.
 */
package com.garrobex.bsp.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.telephony.SmsManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

@Config(shadows = ComplaintsTest.SmsLog.class)
public class ComplaintsTest extends AppTestCase {
	static final String CUSTOMER = "1711111111";

	/** Keeps every text message sent, "number: text", since Robolectric keeps only the last. */
	@Implements(SmsManager.class)
	public static class SmsLog extends ShadowSmsManager {
		/**
		 * Static, so it outlives the shadow instances; only logSms clears it.
		 */
		static final List<String> sent = new ArrayList<>();

		@Implementation
		@Override
		protected void sendTextMessage(String to, String from, String text, PendingIntent sent, PendingIntent delivered) {
			SmsLog.sent.add(to + ": " + text);
			// Calling super keeps the last-message record, so lastSms still works.
			super.sendTextMessage(to, from, text, sent, delivered);
		}
	}

	@Before
	public void clearLog() {
		logSms();
	}

	/** Gives SmsManager.getDefault() a fresh instance, so that SmsLog records its messages whatever test made the old one. */
	static void logSms() {
		ReflectionHelpers.setStaticField(SmsManager.class, "DEFAULT_INSTANCE", SmsManager.getSmsManagerForSubscriptionId(1));
		// Cleared after the swap so each test starts with an empty log.
		SmsLog.sent.clear();
	}

	/** Opens Services for the customer from the menu's number picker and presses the button. */
	static Activity fromServices(Activity menu, int button, Class<? extends Activity> screen) {
		click(menu, R.id.btn_menu_service);
		Dialog picker = ShadowDialog.getLatestDialog();
		((EditText) picker.findViewById(R.id.et_number_picker)).setText("0" + CUSTOMER);
		picker.findViewById(R.id.btn_number_picker_ok).performClick();
		Activity services = next(menu, Services.class);
		// Waits for the latest dialog to close so the click reaches the screen.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(services, button);
		return next(services, screen);
	}

	/** Opens a complaint screen from the escalation menu and waits for the work codes. */
	Activity complaint(int button, Class<? extends Activity> screen) {
		Activity escalation = fromServices(login(BSP_ID, BSP_PASSWORD), R.id.btn_services_complaint, ComplaintEscalation.class);
		click(escalation, button);
		Activity form = next(escalation, screen);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return form;
	}

	@Test
	public void networkComplaintSendsItsWorkCodeTo120And6477() {
		// With Wi-Fi only, the complaint is still sent by SMS.
		wifiOnly();
		Activity form = complaint(R.id.btn_complaint_escalation_network_complaint, Complaints.class);
		assertEquals("Network Complaint", text(form, R.id.txt_title));
		assertEquals(CUSTOMER, text(form, R.id.msisdn));
		// Typing a known work code fills in the complaint nature.
		type(form, R.id.workcode, "101");
		assertEquals("Network problem in area", text(form, R.id.complainnature));
		type(form, R.id.alernateno, "01722222222");
		type(form, R.id.remarks, "since Friday");
		click(form, R.id.btn_submit);
		// Nothing is sent until the confirm dialog is accepted.
		assertEquals(List.of(), SmsLog.sent);
		confirm();
		// Built as WC#code#number#alternate, then the nature and the remarks, each after a space.
		String text = "WC#101#1711111111#01722222222 Network problem in area since Friday";
		// The same text goes to 120 first, then to 6477.
		assertEquals(Arrays.asList("120: " + text, "6477: " + text), SmsLog.sent);
		assertEquals("Network Complaint request has been sent successfully.", latestToast());
	}

	@Test
	public void complaintNeedsCodeAndAlternateNumber() {
		Activity form = complaint(R.id.btn_complaint_escalation_vas_complaint, Complaints.class);
		// Checks run in order, work code then alternate number; code 10 matches no nature and
		// clears it.
		click(form, R.id.btn_submit);
		assertEquals("Please select work code", latestToast());
		type(form, R.id.workcode, "102");
		assertEquals("VAS deactivation request", text(form, R.id.complainnature));
		type(form, R.id.workcode, "10");
		assertEquals("", text(form, R.id.complainnature));
		click(form, R.id.btn_submit);
		assertEquals("Please enter alternate number", latestToast());
		assertEquals(List.of(), SmsLog.sent);
	}

	@Test
	public void scratchCardComplaintSendsOsTo120() {
		// The number field starts filled with the customer, so the SMS is OS, number, serial,
		// hidden number and denomination.
		Activity form = complaint(R.id.btn_complaint_escalation_srtatch_complaint, ComplaintScratchCard.class);
		type(form, R.id.et_scrd_cmplnt_serial, "123456789");
		type(form, R.id.et_scrd_cmplnt_hidden, "9876543210");
		type(form, R.id.et_scrd_cmplnt_denomination, "300");
		click(form, R.id.btn_submit);
		confirm();
		assertEquals(List.of("120: OS 1711111111 123456789 9876543210 300"), SmsLog.sent);
		assertEquals("Scratch Card Complaint request has been sent successfully.", latestToast());
	}

	@Test
	public void scratchCardComplaintRefusesAShortNumber() {
		Activity form = complaint(R.id.btn_complaint_escalation_srtatch_complaint, ComplaintScratchCard.class);
		// 0171111111 has ten digits, one fewer than the customer's number with its 0, so it is
		// refused before the hidden number is checked.
		type(form, R.id.et_scrd_cmplnt_msisdn, "0171111111");
		type(form, R.id.et_scrd_cmplnt_serial, "123456789");
		click(form, R.id.btn_submit);
		assertEquals("Please enter MSISDN number", latestToast());
		type(form, R.id.et_scrd_cmplnt_msisdn, CUSTOMER);
		click(form, R.id.btn_submit);
		assertEquals("Please enter hidden number", latestToast());
		assertEquals(List.of(), SmsLog.sent);
	}
}
