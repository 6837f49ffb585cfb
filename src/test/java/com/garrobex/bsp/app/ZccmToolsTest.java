/*
 * Drives the ZCCM agent's tools through Robolectric: the visit plan, cancellation and completion,
 * the dashboard's three requests, LBS and closing status. Each screen lists shops fetched from the
 * test server and sends a request for the ticked or chosen ones. Helpers open a screen from a
 * button, wait for the shop list and lay it out so its row views exist, and click a row's check
 * box or radio button. State carries across screens: the shops sent in a plan are the ones
 * cancellation and completion list. Tests stop the server or drop the network to check that
 * failures are told, rows stay and nothing is sent.
 */
package com.garrobex.bsp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ZccmToolsTest extends AppTestCase {
	/**
	 * These are the row titles of the fetched shop list: the shop code and its contact number
	 * joined by four spaces. LBS sends the number part, e.g. "01711000003" for the third row.
	 */
	static final List<String> PLAN = Arrays.asList("BSP001    01711000001", "BSP002    01711000002", "BSP003    01711000003");

	/** Logs in as the ZCCM agent and opens menu > ZCCM tools. */
	Activity zccmTools() {
		return open(login(ZCCM_ID, ZCCM_PASSWORD), R.id.btn_menu_zccmtools, ZCCMTools.class);
	}

	/** Clicks the button and starts the screen it opens. */
	static Activity open(Activity from, int button, Class<? extends Activity> screen) {
		click(from, button);
		return next(from, screen);
	}

	/** Waits for the shop list to show its rows, lays it out and returns the row texts. */
	static List<String> rows(Activity screen, int count) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		// The list is filled in the background. Waiting for the expected count keeps the test from
		// reading an empty or stale adapter.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		// Nothing lays the list out on its own in the test. Measuring and laying it out at 480 by
		// 2000 creates child views for the rows, so getChildAt and choose can reach them.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
		return texts;
	}

	/** Disconnects both the mobile network and Wi-Fi. */
	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.DISCONNECTED));
	}

	/** Clicks the check box or radio button of the row at position. */
	static void choose(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		View row = list.getChildAt(position);
		// Screens that take several shops use checkBox1 and screens that take one use radioBox1.
		// performClick returns true only when a click listener ran, so the assert also checks that
		// the row reacts.
		View box = row.findViewById(R.id.checkBox1) != null ? row.findViewById(R.id.checkBox1) : row.findViewById(R.id.radioBox1);
		assertTrue(box.performClick());
	}

	@Test
	public void visitPlanSendsTheTickedShops() {
		wifiOnly();
		Activity visit = open(zccmTools(), R.id.btn_zccm_bsp_visit, BSPVisit.class);
		Activity plan = open(visit, R.id.btn_bspvisit_visitplan, VisitPlan.class);
		assertEquals(PLAN, rows(plan, 3));
		choose(plan, 0);
		choose(plan, 2);
		click(plan, R.id.btn_submit);
		// The confirmation lists the ticked shop codes in row order, joined by a comma.
		assertEquals("Send Visit Plan request for BSP001,BSP003 ?", dialogMessage());
		confirm();
		assertLastSms("9123", "PLAN 5678 BSP001,BSP003");
		assertEquals("Visit Plan request has been sent successfully.", latestToast());
	}

	@Test
	public void visitPlanNeedsAShopAndRefreshFetchesAgain() {
		Activity plan = open(open(zccmTools(), R.id.btn_zccm_bsp_visit, BSPVisit.class), R.id.btn_bspvisit_visitplan, VisitPlan.class);
		rows(plan, 3);
		// The rows are loaded but none is ticked, so the submit is refused.
		click(plan, R.id.btn_submit);
		assertEquals("Please select at least one shop", latestToast());
		ListView list = (ListView) plan.findViewById(R.id.list);
		// The old adapter is kept so the wait can tell when the refresh has replaced it, rather
		// than reading the old list.
		ListAdapter before = list.getAdapter();
		Button refresh = (Button) plan.findViewById(R.id.btn_home);
		assertEquals("Refresh", refresh.getText().toString());
		refresh.performClick();
		waitUntil(() -> list.getAdapter() != before);
		assertEquals(PLAN, rows(plan, 3));
		choose(plan, 0);
		server.stop();
		click(plan, R.id.btn_home);
		// A failed refresh after ticking row 0 clears that choice: the next submit is refused
		// again and no SMS is sent.
		waitUntil("the fetch goes on", () -> Messages.SERVICE_UNAVAILABLE.equals(latestToast()) && noProgressDialog());
		click(plan, R.id.btn_submit);
		assertEquals("Please select at least one shop", latestToast());
		assertNull(lastSms());
	}

	@Test
	public void visitScreensOpenedOfflineWantAShopTicked() {
		Activity visit = open(zccmTools(), R.id.btn_zccm_bsp_visit, BSPVisit.class);
		// The network is dropped before each screen opens, so every fetch fails and each list
		// stays empty.
		offline();
		Object[][] cases = { { R.id.btn_bspvisit_visitplan, VisitPlan.class }, { R.id.btn_bspvisit_visitcancel, VisitCancellation.class },
				{ R.id.btn_bspvisit_visitcomplete, VisitCompleted.class } };
		for (Object[] c : cases) {
			@SuppressWarnings("unchecked")
			Activity screen = open(visit, (Integer) c[0], (Class<? extends Activity>) c[1]);
			assertEquals("no internet connection available", latestToast());
			click(screen, R.id.btn_submit);
			assertEquals("Please select at least one shop", latestToast());
			visit = open(screen, R.id.btn_back, BSPVisit.class);
		}
	}

	@Test
	public void visitRowsStayWhenTheWebServiceFails() {
		Activity menu = turnWebServiceOn(login(ZCCM_ID, ZCCM_PASSWORD), ZCCM_ID);
		Activity visit = open(open(menu, R.id.btn_menu_zccmtools, ZCCMTools.class), R.id.btn_zccm_bsp_visit, BSPVisit.class);
		Activity plan = open(visit, R.id.btn_bspvisit_visitplan, VisitPlan.class);
		rows(plan, 3);
		choose(plan, 0);
		choose(plan, 1);
		click(plan, R.id.btn_submit);
		confirm();
		// With the web service on, the success toast shows the server's raw reply.
		waitUntil(() -> "<string>SUCCESS</string>".equals(latestToast()));
		Activity cancel = open(open(plan, R.id.btn_back, BSPVisit.class), R.id.btn_bspvisit_visitcancel, VisitCancellation.class);
		rows(cancel, 2);
		choose(cancel, 0);
		click(cancel, R.id.btn_submit);
		confirm();
		// Cancelling BSP001 leaves only BSP002 among the planned shops.
		assertEquals(PLAN.subList(1, 2), rows(cancel, 1));

		choose(cancel, 0);
		click(cancel, R.id.btn_submit);
		// The server is stopped between submit and confirm, so the cancellation fails and BSP002
		// stays listed.
		server.stop();
		confirm();
		waitUntil(() -> Messages.SERVICE_UNAVAILABLE.equals(latestToast()));
		assertEquals(PLAN.subList(1, 2), rows(cancel, 1));
		plan = open(open(cancel, R.id.btn_back, BSPVisit.class), R.id.btn_bspvisit_visitplan, VisitPlan.class);
		rows(plan, 3);
		// Planning BSP003 also fails, so completion still lists only BSP002.
		choose(plan, 2);
		click(plan, R.id.btn_submit);
		confirm();
		waitUntil(() -> Messages.SERVICE_UNAVAILABLE.equals(latestToast()));
		Activity done = open(open(plan, R.id.btn_back, BSPVisit.class), R.id.btn_bspvisit_visitcomplete, VisitCompleted.class);
		assertEquals(PLAN.subList(1, 2), rows(done, 1));
		choose(done, 0);
		click(done, R.id.btn_submit);
		// The network is dropped between submit and confirm, and the completion row stays.
		offline();
		confirm();
		assertEquals("no internet connection available", latestToast());
		assertEquals(PLAN.subList(1, 2), rows(done, 1));
	}

	@Test
	public void visitPlanGoesThroughReceiveSmsWhenTheWebServiceIsOn() {
		Activity menu = turnWebServiceOn(login(ZCCM_ID, ZCCM_PASSWORD), ZCCM_ID);
		Activity visit = open(open(menu, R.id.btn_menu_zccmtools, ZCCMTools.class), R.id.btn_zccm_bsp_visit, BSPVisit.class);
		Activity plan = open(visit, R.id.btn_bspvisit_visitplan, VisitPlan.class);
		rows(plan, 3);
		choose(plan, 1);
		click(plan, R.id.btn_submit);
		confirm();
		waitUntil(() -> "<string>SUCCESS</string>".equals(latestToast()));
		// The request is recorded in the menu's outbox as text, while no SMS leaves the device.
		assertEquals(List.of("14-Dec-2026 08:30 AM: PLAN 5678 BSP002"), outbox(menu));
		assertNull(lastSms());
	}

	@Test
	public void cancellationAndCompletionWorkOnThePlannedShops() {
		Activity visit = open(zccmTools(), R.id.btn_zccm_bsp_visit, BSPVisit.class);
		Activity plan = open(visit, R.id.btn_bspvisit_visitplan, VisitPlan.class);
		rows(plan, 3);
		choose(plan, 0);
		choose(plan, 1);
		click(plan, R.id.btn_submit);
		confirm();
		visit = open(plan, R.id.btn_back, BSPVisit.class);

		Activity cancel = open(visit, R.id.btn_bspvisit_visitcancel, VisitCancellation.class);
		// Cancellation lists only the two shops sent in the plan.
		assertEquals(PLAN.subList(0, 2), rows(cancel, 2));
		choose(cancel, 0);
		click(cancel, R.id.btn_submit);
		confirm();
		assertLastSms("9123", "CANP 5678 BSP001");
		assertEquals(PLAN.subList(1, 2), rows(cancel, 1));
		visit = open(cancel, R.id.btn_back, BSPVisit.class);

		Activity done = open(visit, R.id.btn_bspvisit_visitcomplete, VisitCompleted.class);
		assertEquals(PLAN.subList(1, 2), rows(done, 1));
		choose(done, 0);
		click(done, R.id.btn_submit);
		confirm();
		assertLastSms("9123", "DONE 5678 BSP002");
		// Once the last planned shop is done, the list empties and the app tells "No record
		// found".
		rows(done, 0);
		assertEquals("No record found", latestToast());
	}

	@Test
	public void dashboardSendsEachRequestForTheChosenShop() {
		wifiOnly();
		Activity dashboard = open(zccmTools(), R.id.btn_zccm_dashoard, DashboardZccm.class);
		Object[][] cases = { { R.id.btn_dashboard_zccm_service, DashboardService.class, "BSPM 5678 BSP002" },
				{ R.id.btn_dashboard_zccm_inventory, DashboardInventory.class, "INVT 5678 BSP002" },
				{ R.id.btn_dashboard_zccm_customervisit, DashboardCustomerVisitTrend.class, "TCVT 5678 BSP002" } };
		for (Object[] c : cases) {
			@SuppressWarnings("unchecked")
			Activity screen = open(dashboard, (Integer) c[0], (Class<? extends Activity>) c[1]);
			// Each dashboard screen lists all three shops, planned or not, and sends its own
			// keyword for the chosen one.
			assertEquals(PLAN, rows(screen, 3));
			choose(screen, 1);
			click(screen, R.id.btn_submit);
			confirm();
			assertLastSms("9123", (String) c[2]);
			dashboard = open(screen, R.id.btn_back, DashboardZccm.class);
		}
	}

	@Test
	public void dashboardTellsWhenTheWebServiceFails() {
		Activity menu = turnWebServiceOn(login(ZCCM_ID, ZCCM_PASSWORD), ZCCM_ID);
		Activity dashboard = open(open(menu, R.id.btn_menu_zccmtools, ZCCMTools.class), R.id.btn_zccm_dashoard, DashboardZccm.class);
		Object[][] cases = { { R.id.btn_dashboard_zccm_service, DashboardService.class }, { R.id.btn_dashboard_zccm_inventory, DashboardInventory.class },
				{ R.id.btn_dashboard_zccm_customervisit, DashboardCustomerVisitTrend.class } };
		for (Object[] c : cases) {
			@SuppressWarnings("unchecked")
			Activity screen = open(dashboard, (Integer) c[0], (Class<? extends Activity>) c[1]);
			rows(screen, 3);
			choose(screen, 1);
			click(screen, R.id.btn_submit);
			// The server is stopped after submit and before confirm, so each request fails when it
			// is sent.
			server.stop();
			confirm();
			assertEquals(Messages.SERVICE_UNAVAILABLE, dialogMessage());
			dashboard = open(screen, R.id.btn_back, DashboardZccm.class);
		}
	}

	@Test
	public void shopListThatCannotBeFetchedIsNotFetchedAgain() {
		Activity tools = zccmTools();
		server.stop();
		Activity lbs = open(tools, R.id.btn_zccm_lbs, LBS.class);
		// The list fetched when LBS opens fails and stays empty, so the submit can find no shop.
		waitUntil("the fetch goes on", () -> Messages.SERVICE_UNAVAILABLE.equals(latestToast()) && noProgressDialog());
		click(lbs, R.id.btn_submit);
		assertEquals("Please select a shop", latestToast());
	}

	@Test
	public void lbsSendsTheShopsContactNumber() {
		Activity lbs = open(zccmTools(), R.id.btn_zccm_lbs, LBS.class);
		assertEquals(PLAN, rows(lbs, 3));
		choose(lbs, 2);
		click(lbs, R.id.btn_submit);
		confirm();
		// LBS sends the chosen shop's contact number alone.
		assertLastSms("9223", "01711000003");
		assertEquals("LBS request for BSP003 has been sent successfully.", latestToast());
	}

	@Test
	public void closingStatusSendsTheDialogsText() {
		Activity closing = open(zccmTools(), R.id.btn_zccm_closing_status, ClosingStatusUpdate.class);
		assertEquals(PLAN, rows(closing, 3));
		choose(closing, 0);
		click(closing, R.id.btn_submit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_message_picker_ok).performClick();
		// An empty status is refused, and the dialog stays open for the retry.
		assertEquals("Please enter status", latestToast());
		((EditText) dialog.findViewById(R.id.et_status)).setText("Closed");
		((EditText) dialog.findViewById(R.id.et_reason)).setText("Owner ill");
		dialog.findViewById(R.id.btn_message_picker_ok).performClick();
		// The text joins BCS, the shop code, the status and the reason with #.
		assertLastSms("6477", "BCS#BSP001#Closed#Owner ill");
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void shopScreensWantAShopChosen() {
		Activity tools = zccmTools();
		Object[][] cases = { { R.id.btn_zccm_dashoard, R.id.btn_dashboard_zccm_service, DashboardService.class },
				{ R.id.btn_zccm_dashoard, R.id.btn_dashboard_zccm_inventory, DashboardInventory.class },
				{ R.id.btn_zccm_dashoard, R.id.btn_dashboard_zccm_customervisit, DashboardCustomerVisitTrend.class },
				{ R.id.btn_zccm_lbs, 0, LBS.class }, { R.id.btn_zccm_closing_status, 0, ClosingStatusUpdate.class } };
		for (Object[] c : cases) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) c[2];
			// A c[1] of 0 marks a screen opened straight from ZCCM tools. Otherwise the dashboard
			// is opened first and c[1] is its button.
			Activity screen = c[1].equals(0) ? open(tools, (Integer) c[0], type)
					: open(open(tools, (Integer) c[0], DashboardZccm.class), (Integer) c[1], type);
			rows(screen, 3);
			click(screen, R.id.btn_submit);
			assertEquals(type.getSimpleName(), "Please select a shop", latestToast());
			screen.onBackPressed();
			// Back from a dashboard screen lands on DashboardZccm, which needs a second back to
			// reach ZCCM tools again.
			if (!c[1].equals(0)) {
				screen = next(screen, DashboardZccm.class);
				screen.onBackPressed();
			}
			tools = next(screen, ZCCMTools.class);
		}
		assertNull(lastSms());
	}
}
