/*
 * Drives the attendance screen after a real login, moving the test server's clock to choose the
 * time of day. The tests check the IN, lunch and OUT button labels against the 09:00-18:00 office
 * hours. They also check the reason and confirm dialogs and the SMS sent to 9123. With the web
 * service on, they check what the user sees when the server stops.
 */
package com.garrobex.bsp.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.LocalDateTime;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AttendanceTest extends AppTestCase {

	/** Opens Attendance from the menu and waits until the server time has come in. */
	static Activity attendance(Activity menu) {
		click(menu, R.id.btn_menu_attendance);
		Activity attendance = next(menu, Attendance.class);
		waitUntil(() -> attendance.findViewById(R.id.root).getVisibility() == View.VISIBLE);
		return attendance;
	}

	/** Goes back to the menu and opens Attendance again. */
	static Activity reopen(Activity attendance) {
		click(attendance, R.id.btn_back);
		return attendance(next(attendance, MenuActivity.class));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Types the reason into the open message picker and presses OK. */
	static void giveReason(String reason) {
		// The latest dialog is the message picker opened by the click before.
		Dialog picker = ShadowDialog.getLatestDialog();
		((EditText) picker.findViewById(R.id.et_message_picker)).setText(reason);
		picker.findViewById(R.id.btn_message_picker_ok).performClick();
	}

	@Test
	public void inBeforeOfficeStartIsConfirmedAndSent() {
		// The clock starts at 8:30 from startServer, before the 09:00 start, so IN needs no
		// reason; the 1234 in the SMS matches BSP_PASSWORD.
		Activity attendance = attendance(login(BSP_ID, BSP_PASSWORD));
		assertEquals("Office time: 09:00 AM-06:00 PM", text(attendance, R.id.txt_officetime));
		assertEquals("IN", text(attendance, R.id.btn_attendance_in));
		click(attendance, R.id.btn_attendance_in);
		assertEquals("send IN request?", dialogMessage());
		confirm();
		assertLastSms("9123", "ATDN 1234 IN");
		assertEquals("IN request has been sent successfully.", dialogMessage());
	}

	@Test
	public void lateInAsksForAReason() {
		Activity menu = login(BSP_ID, BSP_PASSWORD);
		// Moved after login but before opening the screen; 9:30 is past 09:00, so the button reads
		// Late IN.
		server.setClock(LocalDateTime.of(2026, 12, 14, 9, 30));
		Activity attendance = attendance(menu);
		assertEquals("Late IN", text(attendance, R.id.btn_attendance_in));
		click(attendance, R.id.btn_attendance_in);
		// An empty reason only shows a toast and sends nothing; a given reason is appended after
		// RN:.
		giveReason("");
		assertEquals("Please enter your reason", latestToast());
		assertEquals(null, lastSms());
		giveReason("traffic jam");
		assertEquals("ATDN 1234 IN RN:traffic jam", lastSms().getText());
		assertEquals("IN request has been sent successfully", latestToast());
	}

	@Test
	public void lunchAndOutNeedInFirst() {
		Activity attendance = attendance(login(BSP_ID, BSP_PASSWORD));
		click(attendance, R.id.btn_attendance_lunch);
		assertEquals("Please press IN First", latestToast());
		click(attendance, R.id.btn_attendance_out);
		assertEquals("Please press IN first", latestToast());
		assertEquals(null, lastSms());
	}

	@Test
	public void outAfterInAsksForAReasonBeforeOfficeEnd() {
		Activity menu = login(BSP_ID, BSP_PASSWORD);
		// An SMS from 9123 confirming IN for this id marks IN as done; at 8:30, before the 18:00
		// end, OUT asks for a reason.
		receiveSms("9123", "ATDN " + BSP_ID + " IN Successful");
		Activity attendance = attendance(menu);
		assertEquals("Early OUT", text(attendance, R.id.btn_attendance_out));
		click(attendance, R.id.btn_attendance_out);
		giveReason("sick");
		assertEquals("ATDN 1234 OUT RN:sick", lastSms().getText());

		// 18:30 is past the office end, so OUT now asks only for confirmation.
		server.setClock(LocalDateTime.of(2026, 12, 14, 18, 30));
		attendance = reopen(attendance);
		assertEquals("OUT", text(attendance, R.id.btn_attendance_out));
		click(attendance, R.id.btn_attendance_out);
		assertEquals("Send request for OUT", dialogMessage());
		confirm();
		assertEquals("ATDN 1234 OUT", lastSms().getText());
		assertEquals("OUT request has been sent successfully.", latestToast());
	}

	@Test
	public void serverDownTellsTheUserAndAttendanceStillOpens() {
		Activity attendance = attendance(turnWebServiceOn(login(BSP_ID, BSP_PASSWORD), BSP_ID));
		click(attendance, R.id.btn_attendance_in);
		// Stopped after the click but before confirming, so the request itself fails.
		server.stop();
		confirm();
		assertEquals(Messages.SERVICE_UNAVAILABLE, dialogMessage());
		assertEquals(null, lastSms());
		// This confirm closes the error; reopening with the server still down still shows the
		// screen.
		confirm();
		assertEquals("IN", text(reopen(attendance), R.id.btn_attendance_in));
	}

	@Test
	public void earlyOutThroughTheWebServiceIsNotToldAsSentWhenTheServerIsDown() {
		Activity menu = turnWebServiceOn(login(BSP_ID, BSP_PASSWORD), BSP_ID);
		receiveSms("9123", "ATDN " + BSP_ID + " IN Successful");
		Activity attendance = attendance(menu);
		click(attendance, R.id.btn_attendance_out);
		server.stop();
		giveReason("sick");
		assertEquals(Messages.SERVICE_UNAVAILABLE, dialogMessage());
		// The latest toast is still the one from turning the web service on, so no success toast
		// appeared.
		assertEquals("webservice for 9123 has been activated", latestToast());
		assertEquals(null, lastSms());
	}

	@Test
	public void zccmOfficeOnHisFridayHolidayStartsAtNoon() {
		// On a Friday, the ZCCM agent's holiday, 11:30 is still on time and 12:30 is Late IN, so
		// his office starts at noon that day.
		server.setClock(LocalDateTime.of(2026, 12, 18, 11, 30));
		Activity attendance = attendance(login(ZCCM_ID, ZCCM_PASSWORD));
		assertEquals("Office Holyday: FRIDAY", text(attendance, R.id.txt_holyday));
		assertEquals("IN", text(attendance, R.id.btn_attendance_in));
		server.setClock(LocalDateTime.of(2026, 12, 18, 12, 30));
		assertEquals("Late IN", text(reopen(attendance), R.id.btn_attendance_in));
	}
}
