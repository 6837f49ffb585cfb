/*
 * Checks the menu for an agent: the holiday line, the refusal notice for ZCCM tools, the exit
 * prompt on back, and logout back to Login. With the web service on, an IN request goes through
 * the server, sends no SMS and is listed in the outbox with its send time.
 */
package com.garrobex.bsp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;

public class MenuTest extends AppTestCase {

	@Test
	public void logoutOpensLoginAndBspAgentGetsNoZccmTools() {
		Activity menu = login(BSP_ID, BSP_PASSWORD);
		assertEquals("Office Holiday: TUESDAY, FRIDAY", text(menu, R.id.txt_holyday));
		click(menu, R.id.btn_menu_zccmtools);
		Activity notice = next(menu, Notification.class);
		assertEquals("You are not autorized to access ZCCM Tools", text(notice, R.id.txt_popup_message));
		click(notice, R.id.btn_popup_ok);
		assertTrue(notice.isFinishing());
		menu.onBackPressed();
		assertEquals("Do You Want To Exit?", dialogMessage());
		click(menu, R.id.btn_logout);
		assertEquals("logout", ((ParentActivity) menu).getPreference("loginStatus"));
		next(menu, Login.class);
	}

	@Test
	public void webServiceSendsInThroughTheServerAndTheOutboxListsIt() {
		wifiOnly();
		Activity menu = turnWebServiceOn(login(BSP_ID, BSP_PASSWORD), BSP_ID);

		Activity attendance = AttendanceTest.attendance(menu);
		click(attendance, R.id.btn_attendance_in);
		// confirm accepts the IN prompt; the success notice appears only after the server replies,
		// hence the wait.
		confirm();
		waitUntil(() -> "IN request has been sent successfully.".equals(dialogMessage()));
		assertEquals(null, lastSms());

		assertEquals(List.of("14-Dec-2026 08:30 AM: ATDN 1234 IN"), outbox(attendance));
	}
}
