/*
 * Drives the Services part of the app through Robolectric, starting at the menu's number picker
 * and going into the customer query, SIMI, unbar and SIM replacement screens, and checks the SMS,
 * toast or dialog each action leaves. Static helpers chain the screens. services opens Services
 * and waits for its category look-up. replaceThenChoose stores a replacement row from a simulated
 * reply and chooses it on the fee deduction screen, and replaceThenDeduct then removes that row.
 * Tests that call turnWebServiceOn send requests to the test server instead of by SMS, and
 * stopping that server makes every later request fail.
 */
package com.garrobex.bsp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.bsp.app.dialogs.MessagePickerDialog;
import com.garrobex.bsp.app.dialogs.NumberPickerDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ServicesTest extends AppTestCase {
	/**
	 * PREP is what the tests type into the picker. CUSTOMER is the same number without its leading
	 * 0, which is the form shown in the Services title and carried by every SMS, e.g. "PUK
	 * 1711111111".
	 */
	static final String PREP = "01711111111", CUSTOMER = "1711111111";

	/** Menu > Services: types the number into the picker and presses OK. */
	static void pickNumber(String number) {
		// The menu's Services button must already have opened the picker; the assert fails at once
		// if the latest dialog is another one, such as a loading dialog.
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof NumberPickerDialog);
		((EditText) picker.findViewById(R.id.et_number_picker)).setText(number);
		picker.findViewById(R.id.btn_number_picker_ok).performClick();
	}

	/** Opens Services for the number from the menu and waits for its category look-up. */
	static Services services(Activity menu, String number) {
		click(menu, R.id.btn_menu_service);
		pickNumber(number);
		Services services = (Services) next(menu, Services.class);
		// pDialog is the loading dialog of the category look-up. Its dismissal is the only sign
		// the look-up is done, so simCategory is read only after this wait.
		waitUntil(() -> !services.pDialog.isShowing());
		return services;
	}

	/** Presses OK on the latest dialog (a picker) and checks the SMS it sent. */
	static void pickerSends(String to, String text) {
		// No number is typed here. The picker opened from CustomerQuery must already hold the
		// customer's number for the expected text, e.g. "PUK 1711111111", to match.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_number_picker_ok).performClick();
		assertLastSms(to, text);
	}

	@Test
	public void prepaidNumberOpensServices() {
		wifiOnly();
		Services services = services(login(BSP_ID, BSP_PASSWORD), PREP);
		assertEquals(CUSTOMER, ((TextView) services.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("PREP", services.simCategory);
		// After a prepaid look-up the loading dialog is still the latest dialog, so no new picker
		// was opened. An unknown number, as in the next test, opens one.
		assertTrue(ShadowDialog.getLatestDialog() == services.pDialog);
	}

	@Test
	public void unknownOrEmptyNumberAsksAgain() {
		Activity menu = login(BSP_ID, BSP_PASSWORD);
		click(menu, R.id.btn_menu_service);
		// An empty number is refused with a toast while the menu's picker stays, and no Services
		// screen starts.
		pickNumber("");
		assertEquals("Please enter MSISDN number", latestToast());
		// A number with no known category still opens Services, which then shows a fresh picker.
		// The wait covers the look-up running in the background.
		pickNumber("01700000000");
		Services services = (Services) next(menu, Services.class);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof NumberPickerDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		pickNumber("01722222222");
		// The new Services is started from the first one, and "01722222222" resolves to POST.
		Services again = (Services) next(services, Services.class);
		waitUntil(() -> "POST".equals(again.simCategory));
	}

	/** Holds the app's background requests, as a slow network does, until the latch is counted down (20 s at most). */
	private static CountDownLatch slowNetwork() {
		// SERIAL_EXECUTOR runs one task at a time, so every request queued after this blocking
		// task waits until countDown or the timeout. An interrupt is swallowed and only lets the
		// queue move on early.
		CountDownLatch slow = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				// The boolean result of await is ignored. After 20 s the queue resumes anyway, so
				// a test that never counts down is delayed rather than hung.
				slow.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		return slow;
	}

	@Test
	public void leavingBeforeTheCategoryArrivesOpensNoPicker() {
		Activity menu = login(BSP_ID, BSP_PASSWORD);
		click(menu, R.id.btn_menu_service);
		// The latch is queued before the number is picked, so the category look-up sits behind it
		// and cannot answer before the user leaves.
		CountDownLatch slow = slowNetwork();
		pickNumber("01700000000");
		Services services = (Services) next(menu, Services.class);
		services.pDialog.onBackPressed(); // back cancels the loading dialog
		click(services, R.id.btn_services_cus_query);
		next(services, CustomerQuery.class);
		// Releasing the latch lets the held look-up run. The marker task queued behind it counts
		// down only once the serial executor reaches it, so the wait proves the look-up's
		// background part is over.
		slow.countDown();
		CountDownLatch answered = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
		waitUntil(() -> answered.getCount() == 0);
		// The look-up's result is delivered on the main looper. Idling runs it, so any picker it
		// would open exists before the assert.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("a picker opened after the user left", ShadowDialog.getLatestDialog() instanceof NumberPickerDialog);
	}

	@Test
	public void customerQuerySendsEnquiryPukQcalAndSimi() {
		Activity services = services(login(BSP_ID, BSP_PASSWORD), PREP);
		click(services, R.id.btn_services_cus_query);
		Activity query = next(services, CustomerQuery.class);
		click(query, R.id.btn_cu_qry_pre_post);
		Activity enquiry = next(query, PrepaidPostpaidEnquery.class);
		type(enquiry, R.id.et_fnf, "a, b");
		type(enquiry, R.id.et_ab, "5");
		click(enquiry, R.id.btn_submit);
		// Submit only asks for confirmation; no SMS exists until confirm.
		assertEquals(enquiry.getString(R.string.prepaid_postpaid_inquery_submit_title), shadowOf(latestDialog()).getMessage());
		confirm();
		// The FnF input "a, b" is sent as "a#b": the comma becomes # and the space after it is
		// dropped.
		assertLastSms("9125", CUSTOMER + " FF a#b AB 5");
		assertEquals(enquiry.getString(R.string.prepaid_postpaid_inquery_submit_toast), latestToast());

		click(enquiry, R.id.btn_back);
		query = next(enquiry, CustomerQuery.class);
		click(query, R.id.btn_cu_qry_pin);
		pickerSends("9125", "PUK " + CUSTOMER);
		click(query, R.id.btn_cu_qry_qcal);
		// QCAL puts the logged-in agent's password between the keyword and the customer number.
		pickerSends("9123", "QCAL " + BSP_PASSWORD + " " + CUSTOMER);
		click(query, R.id.btn_cu_qry_simi);
		Dialog simi = ShadowDialog.getLatestDialog();
		assertTrue(simi instanceof MessagePickerDialog);
		((EditText) simi.findViewById(R.id.et_message_picker)).setText("123456789012");
		simi.findViewById(R.id.btn_message_picker_ok).performClick();
		assertLastSms("9123", "SIMI " + BSP_PASSWORD + " 123456789012");
	}

	@Test
	public void customerQueryThroughTheWebServiceTellsAFailedRequest() {
		Activity services = services(turnWebServiceOn(login(BSP_ID, BSP_PASSWORD), BSP_ID), PREP);
		click(services, R.id.btn_services_cus_query);
		Activity query = next(services, CustomerQuery.class);
		click(query, R.id.btn_cu_qry_qcal);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_number_picker_ok).performClick();
		// With the web service on, the outcome is told in a dialog instead of being sent as an
		// SMS.
		assertEquals("QCAL request has been sent successfully", dialogMessage());
		confirm();
		// Once the server is down, both QCAL and SIMI show SERVICE_UNAVAILABLE, and no SMS is sent
		// in place of the request, as checked on the last line.
		server.stop();
		click(query, R.id.btn_cu_qry_qcal);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_number_picker_ok).performClick();
		assertEquals(Messages.SERVICE_UNAVAILABLE, dialogMessage());
		confirm();
		click(query, R.id.btn_cu_qry_simi);
		Dialog simi = ShadowDialog.getLatestDialog();
		((EditText) simi.findViewById(R.id.et_message_picker)).setText("123456789012");
		simi.findViewById(R.id.btn_message_picker_ok).performClick();
		assertEquals(Messages.SERVICE_UNAVAILABLE, dialogMessage());
		assertEquals(null, lastSms());
	}

	/** SIMI has no caller in the app; it is started as its callers would, with "msisdn". */
	static Activity simiScreen() {
		return start(new Intent(RuntimeEnvironment.getApplication(), SIMI.class).putExtra("msisdn", CUSTOMER));
	}

	@Test
	public void simiScreenRefusesAShortSerialAndSendsAfterConfirm() {
		login(BSP_ID, BSP_PASSWORD);
		Activity simi = simiScreen();
		// Eleven digits, one short of twelve, are refused with a toast and nothing is sent.
		type(simi, R.id.et_simi_sim, "12345678901");
		click(simi, R.id.btn_submit);
		assertEquals("Please enter last 12 digit sim number", latestToast());
		assertEquals(null, lastSms());
		type(simi, R.id.et_simi_sim, "123456789012");
		click(simi, R.id.btn_submit);
		confirm();
		assertLastSms("9123", "SIMI " + BSP_PASSWORD + " 123456789012");
		type(simi, R.id.et_simi_sim, "89880300001234567890"); // the whole serial: its last 12 digits go
		click(simi, R.id.btn_submit);
		confirm();
		// The 20-digit serial "89880300001234567890" loses its first 8 digits, leaving
		// "001234567890".
		assertLastSms("9123", "SIMI " + BSP_PASSWORD + " 001234567890");
	}

	@Test
	public void simiScreenThroughTheWebServiceToldAsSimi() {
		wifiOnly();
		turnWebServiceOn(login(BSP_ID, BSP_PASSWORD), BSP_ID);
		Activity simi = simiScreen();
		type(simi, R.id.et_simi_sim, "123456789012");
		click(simi, R.id.btn_submit);
		// The web request runs in the background, so the test waits for its dialog instead of
		// asserting at once.
		waitUntil(() -> "SIMI request has been sent successfully".equals(shadowOf(latestDialog()).getMessage()));
		assertEquals(null, lastSms());
		confirm();
		server.stop();
		// The second submit reuses the serial still typed in the field.
		click(simi, R.id.btn_submit);
		assertEquals(Messages.SERVICE_UNAVAILABLE, dialogMessage());
	}

	@Test
	public void unBarSendsBothNumbersAfterConfirm() {
		Activity services = services(login(BSP_ID, BSP_PASSWORD), PREP);
		click(services, R.id.btn_services_sim_replacement);
		Activity replacement = next(services, SimReplacement.class);
		click(replacement, R.id.btn_sim_repl_unbar);
		Activity unbar = next(replacement, UnBar.class);
		// UnBar opens with the customer's number already filled in from Services.
		assertEquals(CUSTOMER, ((EditText) unbar.findViewById(R.id.et_msisdn)).getText().toString());
		click(unbar, R.id.btn_submit);
		// With the alternate number empty, the submit is refused.
		assertEquals("Please enter informations", latestToast());
		type(unbar, R.id.et_alternateno, "01722222222");
		click(unbar, R.id.btn_submit);
		confirm();
		// The text carries the password, then the customer, then the alternate number.
		assertLastSms("9123", "UNBR " + BSP_PASSWORD + " " + CUSTOMER + " 01722222222");
	}

	@Test
	public void unBarThroughTheWebServiceTellsAFailedRequest() {
		Activity services = services(turnWebServiceOn(login(BSP_ID, BSP_PASSWORD), BSP_ID), PREP);
		click(services, R.id.btn_services_sim_replacement);
		Activity replacement = next(services, SimReplacement.class);
		click(replacement, R.id.btn_sim_repl_unbar);
		Activity unbar = next(replacement, UnBar.class);
		type(unbar, R.id.et_alternateno, "01722222222");
		click(unbar, R.id.btn_submit);
		assertEquals("UnBar request has been sent successfully.", dialogMessage());
		confirm();
		server.stop();
		click(unbar, R.id.btn_submit);
		assertEquals(Messages.SERVICE_UNAVAILABLE, dialogMessage());
		assertEquals(null, lastSms());
	}

	/** Rows shown by a fee deduction screen, after its looper has laid the list out. */
	static ListView rows(Activity feeDeduction) {
		// Idling the main looper runs the posted adapter and layout work. Without it, getChildAt
		// can return null or show stale rows.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) feeDeduction.findViewById(R.id.list);
	}

	/** Opens SIM replacement for the prepaid customer from the menu. */
	static Activity simReplacement(Activity menu) {
		Activity services = services(menu, PREP);
		click(services, R.id.btn_services_sim_replacement);
		return next(services, SimReplacement.class);
	}

	/**
	 * From SIM replacement: a replacement with payment type CP and the server's reply storing the
	 * row, then the fee deduction screen with that row chosen. keyword is SPCH or BKSP; web is
	 * whether the web service carries the requests instead of SMS.
	 */
	static Activity replaceThenChoose(Activity replacement, int replaceButton, Class<? extends Activity> form, int feeButton,
			Class<? extends Activity> fee, String keyword, boolean web) {
		click(replacement, replaceButton);
		Activity sub = next(replacement, form);
		type(sub, R.id.et_sim_repl_sub_digits, "123456789012");
		type(sub, R.id.et_sim_repl_sub_payment_type, "CP");
		type(sub, R.id.et_sim_repl_sub_reason, "Lost");
		click(sub, R.id.btn_submit);
		// A web submit is asynchronous and asks for no confirm. The stored paymentType preference
		// reading "CP" is the sign it was accepted.
		if (web)
			waitUntil(() -> "CP".equals(((ParentActivity) sub).getPreference("paymentType")));
		else {
			confirm();
			assertLastSms("9123", keyword + " " + BSP_PASSWORD + " " + CUSTOMER + " 123456789012 CP Lost");
		}
		// A simulated reply to the replacement request. Its "77" reappears in the BALD text sent
		// later by the deduction.
		receiveSms("9123", keyword + " " + CUSTOMER + " 123456789012 77 Successful");
		// In both modes the reply makes the app send "WC#029" plus the customer number.
		assertLastSms("6477", "WC#029" + CUSTOMER);

		click(sub, R.id.btn_back);
		replacement = next(sub, SimReplacement.class);
		click(replacement, feeButton);
		Activity deduction = next(replacement, fee);
		ListView list = rows(deduction);
		assertEquals(1, list.getAdapter().getCount());
		// A row title is the customer number and the 12-digit serial joined by four spaces.
		assertEquals(CUSTOMER + "    123456789012", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
		list.getChildAt(0).findViewById(R.id.radioBox1).performClick();
		return deduction;
	}

	/** replaceThenChoose, then the fee deduction and the reply removing the row. Returns the fee deduction screen. */
	static Activity replaceThenDeduct(Activity replacement, int replaceButton, Class<? extends Activity> form, int feeButton,
			Class<? extends Activity> fee, String keyword, boolean web) {
		Activity deduction = replaceThenChoose(replacement, replaceButton, form, feeButton, fee, keyword, web);
		click(deduction, R.id.btn_submit);
		confirm();
		if (web)
			waitUntil(() -> ("SIM replacement fee deduction for " + CUSTOMER + " has been sent successfuly.").equals(shadowOf(latestDialog()).getMessage()));
		// With web, the last SMS is still the WC#029 one from the replacement reply, so the
		// deduction sent no SMS. Without web, it is BALD with the password, the customer and the
		// 77 from that reply.
		assertLastSms(web ? "6477" : "9123", web ? "WC#029" + CUSTOMER : "BALD " + BSP_PASSWORD + " " + CUSTOMER + " 77");
		// The BALD reply removes the stored row, so the refresh below reloads an empty list.
		receiveSms("9123", "BALD " + CUSTOMER + " 77 Successful");
		click(deduction, R.id.btn_home); // relabelled "Refresh"
		assertEquals(0, rows(deduction).getAdapter().getCount());
		return deduction;
	}

	@Test
	public void simReplacementRowIsStoredAndRemovedByFeeDeduction() {
		replaceThenDeduct(simReplacement(login(BSP_ID, BSP_PASSWORD)), R.id.btn_sim_repl_replacement, SimReplacementSub.class,
				R.id.btn_sim_repl_fee_deduction, SimReplacementFeeDeduction.class, "SPCH", false);
	}

	@Test
	public void backupSimReplacementRowIsStoredAndRemovedByFeeDeduction() {
		replaceThenDeduct(simReplacement(login(BSP_ID, BSP_PASSWORD)), R.id.btn_backup_sim_repl_replacement, SimReplacementBackupSub.class,
				R.id.btn_backup_sim_repl_fee_deduction, SimReplacementBackupFeeDeduction.class, "BKSP", false);
	}

	@Test
	public void feeDeductionThroughTheWebServiceIsRemovedByTheReply() {
		wifiOnly();
		replaceThenDeduct(simReplacement(turnWebServiceOn(login(BSP_ID, BSP_PASSWORD), BSP_ID)), R.id.btn_sim_repl_replacement, SimReplacementSub.class,
				R.id.btn_sim_repl_fee_deduction, SimReplacementFeeDeduction.class, "SPCH", true);
	}

	/** Wi-Fi and mobile data both down, as on a device that has lost its network. */
	static void bothNetworksDown() {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The mobile network info is removed and Wi-Fi reports DISCONNECTED, so neither network is
		// connected.
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * The web service's SIM replacement and backup SIM replacement with the server down: a tap on the
	 * form's background with no field focused first; the failure is told and nothing is saved.
	 */
	@Test
	public void webReplacementsThatFailAreToldSoAndNotSaved() {
		Activity replacement = simReplacement(turnWebServiceOn(login(BSP_ID, BSP_PASSWORD), BSP_ID));
		server.stop();
		for (int button : new int[] { R.id.btn_sim_repl_replacement, R.id.btn_backup_sim_repl_replacement }) {
			click(replacement, button);
			Activity sub = next(replacement, button == R.id.btn_sim_repl_replacement ? SimReplacementSub.class : SimReplacementBackupSub.class);
			// No field is focused when the form opens, so the tap on layout_dismis runs with
			// nothing to dismiss.
			assertEquals(null, sub.getCurrentFocus());
			click(sub, R.id.layout_dismis);
			type(sub, R.id.et_sim_repl_sub_digits, "123456789012");
			type(sub, R.id.et_sim_repl_sub_payment_type, "CP");
			type(sub, R.id.et_sim_repl_sub_reason, "Lost");
			click(sub, R.id.btn_submit);
			assertEquals(Messages.SERVICE_UNAVAILABLE, dialogMessage());
			// The payment type preference still reads "not set", so the failed request stored
			// nothing.
			assertEquals("not set", ((ParentActivity) sub).getPreference("paymentType"));
			click(sub, R.id.btn_back);
			// The loop's next button is clicked on this fresh SimReplacement screen.
			replacement = next(sub, SimReplacement.class);
		}
	}

	/**
	 * The chosen row's fee deduction through the web service, offline and then with the server
	 * down: neither is told as sent, the BALD text a reply is matched with is not saved and the
	 * row stays.
	 */
	void webDeductionFails(int replaceButton, Class<? extends Activity> form, int feeButton, Class<? extends Activity> fee, String keyword) {
		Activity deduction = replaceThenChoose(simReplacement(turnWebServiceOn(login(BSP_ID, BSP_PASSWORD), BSP_ID)), replaceButton, form,
				feeButton, fee, keyword, true);
		// replaceThenChoose has already chosen the row, so only the network is changed before this
		// first submit.
		bothNetworksDown();
		click(deduction, R.id.btn_submit);
		confirm();
		assertEquals("no internet connection available", latestToast());
		wifiOnly(); // online again
		server.stop();
		// The row is chosen again before the submit with the server down.
		rows(deduction).getChildAt(0).findViewById(R.id.radioBox1).performClick();
		click(deduction, R.id.btn_submit);
		confirm();
		assertEquals(Messages.SERVICE_UNAVAILABLE, dialogMessage());
		assertEquals("no internet connection available", latestToast());
		// The key holding the BALD text still reads "not set", so a later reply has nothing to
		// match and remove.
		assertEquals("not set", ((ParentActivity) deduction).getPreference("simReplacementFeeDeduction"));
		click(deduction, R.id.btn_home); // relabelled "Refresh"
		// After a refresh, the row stored by the replacement is still listed.
		assertEquals(1, rows(deduction).getAdapter().getCount());
	}

	@Test
	public void webFeeDeductionOfflineOrFailedIsNotToldAsSent() {
		webDeductionFails(R.id.btn_sim_repl_replacement, SimReplacementSub.class, R.id.btn_sim_repl_fee_deduction, SimReplacementFeeDeduction.class, "SPCH");
	}

	@Test
	public void webBackupFeeDeductionOfflineOrFailedIsNotToldAsSent() {
		webDeductionFails(R.id.btn_backup_sim_repl_replacement, SimReplacementBackupSub.class, R.id.btn_backup_sim_repl_fee_deduction,
				SimReplacementBackupFeeDeduction.class, "BKSP");
	}

	@Test
	public void backupFeeDeductionThroughTheWebServiceIsRemovedByTheReply() {
		replaceThenDeduct(simReplacement(turnWebServiceOn(login(BSP_ID, BSP_PASSWORD), BSP_ID)), R.id.btn_backup_sim_repl_replacement, SimReplacementBackupSub.class,
				R.id.btn_backup_sim_repl_fee_deduction, SimReplacementBackupFeeDeduction.class, "BKSP", true);
	}
}
