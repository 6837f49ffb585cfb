/*
 * An SMS from 9123 reporting a successful IN for the logged-in agent opens PopupDialog showing its
 * sender and text; after it is dismissed, the attendance screen treats the agent as already logged
 * in.
 */
package com.garrobex.bsp.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

public class IncomingSmsTest extends AppTestCase {

	@Test
	public void inReplyIsShownAndMarksTheAgentIn() {
		Activity menu = login(BSP_ID, BSP_PASSWORD);
		Activity popup = receiveSms("9123", "ATDN " + BSP_ID + " IN Successful");
		assertEquals(PopupDialog.class, popup.getClass());
		assertEquals("Sender: 9123", text(popup, R.id.txt_popup_message_sender));
		assertEquals("ATDN " + BSP_ID + " IN Successful", text(popup, R.id.txt_popup_message));
		click(popup, R.id.btn_popup_ok);
		Activity attendance = AttendanceTest.attendance(menu);
		click(attendance, R.id.btn_attendance_in);
		assertEquals("You have previously loged IN", latestToast());
	}
}
