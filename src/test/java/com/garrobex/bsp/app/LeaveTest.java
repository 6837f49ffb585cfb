/*
 * Covers the leave request sent from the attendance screen. Sending with no option chosen gives a
 * toast and sends nothing; choosing SL texts 9123 and shows a success notice that returns to
 * Attendance. With the web service on, the request goes to the test server instead. The loop
 * checks one success, then stops the server and expects the unavailable notice, and no SMS is sent
 * in either round.
 */
package com.garrobex.bsp.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.RadioButton;

import org.junit.Test;

public class LeaveTest extends AppTestCase {

	@Test
	public void sickLeaveIsSentAndNothingChosenGivesAToast() {
		Activity attendance = AttendanceTest.attendance(login(BSP_ID, BSP_PASSWORD));
		click(attendance, R.id.btn_attendance_leave);
		Activity leave = next(attendance, Leave.class);
		click(leave, R.id.btn_leave_send);
		assertEquals("Plaese select an option.", latestToast());
		assertEquals(null, lastSms());
		((RadioButton) leave.findViewById(R.id.rdo_leave_sl)).setChecked(true);
		click(leave, R.id.btn_leave_send);
		assertLastSms("9123", "ATDN 1234 SL");
		assertEquals("Leave request for SL has been sent successfully", dialogMessage());
		confirm();
		next(leave, Attendance.class);
	}

	@Test
	public void webServiceSendsLeaveAndTellsWhenTheServerIsDown() {
		Activity attendance = AttendanceTest.attendance(turnWebServiceOn(login(BSP_ID, BSP_PASSWORD), BSP_ID));
		// Each round reopens Leave from the Attendance screen that the previous round returned to.
		for (boolean serverDown : new boolean[] { false, true }) {
			click(attendance, R.id.btn_attendance_leave);
			Activity leave = next(attendance, Leave.class);
			((RadioButton) leave.findViewById(R.id.rdo_leave_cl)).setChecked(true);
			// Stopping the shared server before the second send makes the same request fail.
			if (serverDown)
				server.stop();
			click(leave, R.id.btn_leave_send);
			assertEquals(serverDown ? Messages.SERVICE_UNAVAILABLE : "Leave request for CL has been sent successfully", dialogMessage());
			confirm();
			attendance = next(leave, Attendance.class);
		}
		assertEquals(null, lastSms());
	}
}
