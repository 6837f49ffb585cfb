package com.garrobex.bsp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends AppTestCase {

	@Test
	public void logoutOpensLoginAndBspAgentGetsNoZccmTools() {
		Activity menu = login(BSP_ID, BSP_PASSWORD);
		assertEquals("Office Holiday: TUESDAY, FRIDAY", AttendanceTest.text(menu, R.id.txt_holyday));
		click(menu, R.id.btn_menu_zccmtools);
		Activity notice = next(menu, Notification.class);
		assertEquals("You are not autorized to access ZCCM Tools", AttendanceTest.text(notice, R.id.txt_popup_message));
		click(notice, R.id.btn_popup_ok);
		assertTrue(notice.isFinishing());
		menu.onBackPressed();
		assertEquals("Do You Want To Exit?", shadowOf(latestDialog()).getMessage().toString());
		click(menu, R.id.btn_logout);
		assertEquals("logout", ((ParentActivity) menu).getPreference("loginStatus"));
		next(menu, Login.class);
	}

	@Test
	public void webServiceSendsInThroughTheServerAndTheOutboxListsIt() {
		Activity menu = login(BSP_ID, BSP_PASSWORD);
		click(menu, R.id.btn_settings);
		Activity settings = next(menu, Settings.class);
		click(settings, R.id.btn_web_service_activator);
		Dialog picker = ShadowDialog.getLatestDialog();
		((RadioButton) picker.findViewById(R.id.r1)).setChecked(true);
		picker.findViewById(R.id.btnok).performClick();
		settings.onBackPressed();
		menu = next(settings, MenuActivity.class);
		ParentActivity prefs = (ParentActivity) menu;
		waitUntil(() -> BSP_ID.equals(prefs.getPreference("senderMSISDN")));

		Activity attendance = AttendanceTest.attendance(menu);
		click(attendance, R.id.btn_attendance_in);
		confirm();
		waitUntil(() -> "IN request has been sent successfully.".equals(AttendanceTest.dialogMessage()));
		assertEquals(null, lastSms());

		click(attendance, R.id.btn_back);
		menu = next(attendance, MenuActivity.class);
		click(menu, R.id.btn_outbox);
		Activity inbox = next(menu, Inbox.class);
		ListView list = (ListView) inbox.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		ListAdapter adapter = list.getAdapter();
		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, list);
		assertEquals("14-Dec-2026 08:30 AM", AttendanceTest.text(row, R.id.txtTime));
		assertEquals("ATDN 1234 IN", AttendanceTest.text(row, R.id.txtMessage));
	}
}
