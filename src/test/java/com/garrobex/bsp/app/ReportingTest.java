/*
 * Tests the Reporting screens reached from Services: ZCCM visit confirmation, work code
 * submission, VAS up cell claim and customer data collection. SmsLog is shadowed in by @Config and
 * reset before each test by clearLog. SmsLog.sent holds each message as "to: text", so assertSms
 * matches exactly one message. With the web service on, sentThenUnavailable sends once, stops the
 * server and sends again, expecting the unavailable notice and no SMS.
 */
package com.garrobex.bsp.app;

import static com.garrobex.bsp.app.ComplaintsTest.fromServices;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.garrobex.bsp.app.ComplaintsTest.SmsLog;

@Config(shadows = SmsLog.class)
public class ReportingTest extends AppTestCase {

	/** Opens Reporting for the customer from Services, then the screen behind the button. */
	Activity reporting(Activity menu, int button, Class<? extends Activity> screen) {
		// Only the opened screen is returned; a test that needs the Reporting screen itself calls
		// fromServices directly.
		Activity reporting = fromServices(menu, R.id.btn_services_reporting, Reporting.class);
		click(reporting, button);
		return next(reporting, screen);
	}

	@Before
	public void clearLog() {
		ComplaintsTest.logSms();
	}

	static void assertSms(String to, String text) {
		// The whole log is compared, so this passes only when exactly one SMS was sent, with that
		// recipient and text.
		assertEquals(List.of(to + ": " + text), SmsLog.sent);
	}

	@Test
	public void zccmVisitConfirmationSendsVervAfterTheConfirm() {
		Activity reporting = fromServices(login(BSP_ID, BSP_PASSWORD), R.id.btn_services_reporting, Reporting.class);
		click(reporting, R.id.btn_reporting_zccm_visit);
		// Nothing is sent until the prompt is confirmed.
		assertEquals(List.of(), SmsLog.sent);
		confirm();
		assertSms("9123", "VERV 1234 Y");
	}

	/** Sends through the web service, then again once the server is down: the notice tells which. */
	private void sentThenUnavailable(Activity form, int button, String sent) {
		click(form, button);
		assertEquals(sent, dialogMessage());
		confirm();
		// The server is shared by the whole test, so every later request in it fails too.
		server.stop();
		click(form, button);
		assertEquals(Messages.SERVICE_UNAVAILABLE, dialogMessage());
		// Neither attempt sent an SMS.
		assertEquals(List.of(), SmsLog.sent);
	}

	@Test
	public void zccmVisitThroughTheWebServiceTellsAFailure() {
		wifiOnly();
		Activity menu = turnWebServiceOn(login(BSP_ID, BSP_PASSWORD), BSP_ID);
		Activity reporting = fromServices(menu, R.id.btn_services_reporting, Reporting.class);
		sentThenUnavailable(reporting, R.id.btn_reporting_zccm_visit, "ZCCM visit conformation has been sent successfully.");
	}

	@Test
	public void workCodeSubmissionSendsTheCodeTo6477() {
		wifiOnly();
		Activity form = reporting(login(BSP_ID, BSP_PASSWORD), R.id.btn_reporting_work_code_sub, WorkCodeSubmission.class);
		// The form opens with a dialog showing; typing waits until it closes.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		type(form, R.id.workcode, "102");
		// Typing work code 102 fills the nature field with its description.
		assertEquals("VAS deactivation request", text(form, R.id.complainnature));
		type(form, R.id.alernateno, "01722222222");
		click(form, R.id.btn_submit);
		confirm();
		// Fields are joined by #: the work code, the customer number without a leading zero, and
		// the alternate number as typed, with its zero.
		assertSms("6477", "WC#102#1711111111#01722222222");
		assertEquals("Work Code Submission request has been sent successfully.", latestToast());
	}

	@Test
	public void vasUpCellClaimSendsVasu() {
		Activity form = reporting(login(BSP_ID, BSP_PASSWORD), R.id.btn_reporting_vasup, VasUpCellClaim.class);
		type(form, R.id.et_vas_up_cell_msisdn, "01711111111");
		type(form, R.id.et_vas_up_cell_vasname, "CRBT");
		click(form, R.id.btn_submit);
		confirm();
		// The typed number 01711111111 is sent without its leading zero, followed by the VAS name.
		assertSms("9123", "VASU 1234 1711111111 CRBT");
	}

	@Test
	public void vasUpCellClaimNeedsNumberAndName() {
		Activity form = reporting(login(BSP_ID, BSP_PASSWORD), R.id.btn_reporting_vasup, VasUpCellClaim.class);
		// With both fields empty, the VAS name is checked before the number.
		click(form, R.id.btn_submit);
		assertEquals("Please enter vas up name", latestToast());
		// Once a name is given, the empty number gets its own toast.
		type(form, R.id.et_vas_up_cell_msisdn, "");
		type(form, R.id.et_vas_up_cell_vasname, "CRBT");
		click(form, R.id.btn_submit);
		assertEquals("Please enter MSISDN number", latestToast());
		assertEquals(List.of(), SmsLog.sent);
	}

	@Test
	public void vasUpCellClaimGoesThroughTheWebServiceWhenItIsOn() {
		Activity menu = turnWebServiceOn(login(BSP_ID, BSP_PASSWORD), BSP_ID);
		Activity form = reporting(menu, R.id.btn_reporting_vasup, VasUpCellClaim.class);
		// Only the name is typed, yet the outbox line below carries the customer number, so the
		// form fills that field by itself.
		type(form, R.id.et_vas_up_cell_vasname, "CRBT");
		click(form, R.id.btn_submit);
		// The notice appears only after the server replies, hence the wait.
		waitUntil(() -> "VASUP request has been sent successfully.".equals(shadowOf(latestDialog()).getMessage()));
		assertEquals(List.of(), SmsLog.sent);
		assertEquals(List.of("14-Dec-2026 08:30 AM: VASU 1234 1711111111 CRBT"), outbox(form));
	}

	@Test
	public void vasUpCellClaimThroughTheWebServiceTellsAFailure() {
		Activity form = reporting(turnWebServiceOn(login(BSP_ID, BSP_PASSWORD), BSP_ID), R.id.btn_reporting_vasup, VasUpCellClaim.class);
		type(form, R.id.et_vas_up_cell_vasname, "CRBT");
		sentThenUnavailable(form, R.id.btn_submit, "VASUP request has been sent successfully.");
	}

	/**
	 * Works on any screen, not only the menu; here it is used on the data collection screen.
	 */
	static Activity fromMenu(Activity menu, int button, Class<? extends Activity> screen) {
		click(menu, button);
		return next(menu, screen);
	}

	@Test
	public void recordCheckSendsQdat() {
		Activity collection = reporting(login(BSP_ID, BSP_PASSWORD), R.id.btn_reporting_data_collection, CustomerDataCollection.class);
		click(collection, R.id.btn_cus_data_collect_record_check);
		Dialog picker = ShadowDialog.getLatestDialog();
		// The picker opens filled with the customer number, and OK sends it unchanged.
		assertEquals("1711111111", ((TextView) picker.findViewById(R.id.et_number_picker)).getText().toString());
		picker.findViewById(R.id.btn_number_picker_ok).performClick();
		assertSms("9123", "QDAT 1234 1711111111");
	}

	@Test
	public void newDataSendsOnlyTheFilledFields() {
		Activity collection = reporting(login(BSP_ID, BSP_PASSWORD), R.id.btn_reporting_data_collection, CustomerDataCollection.class);
		Activity form = fromMenu(collection, R.id.btn_cus_data_collect_new_data, NewDataCollection.class);
		type(form, R.id.et_new_data_collect_firstname, "Abdul");
		type(form, R.id.et_new_data_collect_lastname, "Karim");
		type(form, R.id.et_new_data_collect_thanacode, "101");
		type(form, R.id.et_new_data_collect_profession, "Farmer");
		click(form, R.id.btn_submit);
		// The negative button cancels: the fields keep their text and nothing is sent.
		latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("Abdul", text(form, R.id.et_new_data_collect_firstname));
		assertEquals(List.of(), SmsLog.sent);
		click(form, R.id.btn_submit);
		confirm();
		// The four typed fields are sent in order, each with its tag: FN, LN, TH, PL.
		assertSms("9123", "CUDT 1234 1711111111 FN:Abdul LN:Karim TH:101 PL:Farmer");
		assertEquals("Customer Record has been sent successfully.", latestToast());
		// After a successful send the form is cleared.
		assertEquals("", text(form, R.id.et_new_data_collect_firstname));
	}

	@Test
	public void newDataThroughTheWebServiceTellsAFailure() {
		wifiOnly();
		Activity menu = turnWebServiceOn(login(BSP_ID, BSP_PASSWORD), BSP_ID);
		Activity collection = reporting(menu, R.id.btn_reporting_data_collection, CustomerDataCollection.class);
		Activity form = fromMenu(collection, R.id.btn_cus_data_collect_new_data, NewDataCollection.class);
		type(form, R.id.et_new_data_collect_firstname, "Abdul");
		sentThenUnavailable(form, R.id.btn_submit, "Customer Record has been sent successfully.");
	}
}
