package com.garrobex.bsp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import standin.OperatorServer;

/**
 * Starts the stand-in server for each test, points URLs at it, and drives the app's screens the way
 * a user does: from the launcher, through the activities each screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	static final String BSP_ID = "1712345678", BSP_PASSWORD = "1234";
	static final String ZCCM_ID = "1798765432", ZCCM_PASSWORD = "5678";

	protected OperatorServer server;

	@Before
	public void startServer() throws Exception {
		server = OperatorServer.start(0);
		server.setClock(LocalDateTime.of(2026, 12, 14, 8, 30));
		URLs.SOAP_URL = server.url(OperatorServer.BSERVICE_PATH);
		URLs.SOAP_URL12 = server.url(OperatorServer.BOS_PATH);
		URLs.URL_FORWARD = server.url(OperatorServer.FORWARD_PATH + "?method=IsValidUser&userName=demo_user&password=YOUR_PASSWORD");
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, letting AsyncTasks finish. */
	protected static void waitUntil(Callable<Boolean> condition) {
		waitUntil("condition not met in time", condition);
	}

	/** Runs the main looper until the condition holds; fails with the message if it does not in time. */
	protected static void waitUntil(String failure, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail(failure);
	}

	/** Makes the device one without a mobile radio, such as a Wi-Fi-only tablet, online through Wi-Fi. */
	protected static void wifiOnly() {
		ConnectivityManager connec = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connec).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(connec).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Starts the activity that the launcher starts. */
	protected static Activity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull(launcher);
		return start(launcher);
	}

	/** Creates and shows the activity the intent names, as the system would. */
	protected static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the activity to start another one, then starts that one. */
	protected static Activity next(final Activity from, Class<? extends Activity> expected) {
		final Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return start(started[0]);
	}

	/** Logs in from the launcher and returns the menu. */
	protected Activity login(String id, String password) {
		if (id.equals(ZCCM_ID)) // the phone of the ZCCM agent: IsValidUser gives his number
			URLs.URL_FORWARD = server.url(OperatorServer.FORWARD_PATH + "?method=IsValidUser&userName=zccm_user&password=ZCCM_PASSWORD");
		Activity login = launch();
		final EditText loginId = (EditText) login.findViewById(R.id.et_login_id);
		waitUntil(() -> loginId.getText().length() > 0);
		loginId.setText(id);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return next(login, MenuActivity.class);
	}

	/** Turns the web service on through Settings; returns the menu once it has saved the user's number. */
	protected static Activity turnWebServiceOn(Activity menu, String id) {
		click(menu, R.id.btn_settings);
		Activity settings = next(menu, Settings.class);
		click(settings, R.id.btn_web_service_activator);
		Dialog picker = ShadowDialog.getLatestDialog();
		((RadioButton) picker.findViewById(R.id.r1)).setChecked(true);
		picker.findViewById(R.id.btnok).performClick();
		settings.onBackPressed();
		Activity webMenu = next(settings, MenuActivity.class);
		waitUntil(() -> id.equals(((ParentActivity) webMenu).getPreference("senderMSISDN")));
		return webMenu;
	}

	/** Goes home from the screen, opens the outbox and returns its rows as "time: message". */
	protected static List<String> outbox(Activity screen) {
		Activity menu = screen;
		if (!(screen instanceof MenuActivity)) {
			click(screen, R.id.btn_home);
			menu = next(screen, MenuActivity.class);
		}
		click(menu, R.id.btn_outbox);
		ListView list = (ListView) next(menu, Inbox.class).findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.txtTime)).getText() + ": " + ((TextView) row.findViewById(R.id.txtMessage)).getText());
		}
		return rows;
	}

	/** Whether no progress dialog shows: only then can a user touch the screen beneath. */
	protected static boolean noProgressDialog() {
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (shown instanceof ProgressDialog && shown.isShowing())
				return false;
		return true;
	}

	/** Clicks the view once no progress dialog covers the screen. */
	protected static void click(Activity activity, int id) {
		waitUntil("a progress dialog still shows", AppTestCase::noProgressDialog);
		assertTrue(activity.findViewById(id).performClick());
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The message of the dialog the screen shows, once it shows one that is not a progress dialog. */
	protected static String dialogMessage() {
		waitUntil(() -> latestDialog() != null && !(latestDialog() instanceof ProgressDialog) && latestDialog().isShowing());
		return shadowOf(latestDialog()).getMessage().toString();
	}

	protected static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void confirm() {
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Delivers an SMS from sender as the radio does (an SMS_RECEIVED broadcast carrying a GSM
	 * SMS-DELIVER PDU) and starts the screen the app opens for it.
	 */
	protected static Activity receiveSms(String sender, String text) {
		java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
		pdu.write(0x00); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(sender.length());
		pdu.write(0x81); // unknown type of number
		String digits = sender.length() % 2 == 1 ? sender + "F" : sender;
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		pdu.write(0x00); // protocol
		pdu.write(0x00); // GSM 7-bit
		for (int octet : new int[] { 0x62, 0x21, 0x41, 0x80, 0x03, 0x00, 0x00 })
			pdu.write(octet); // time stamp
		pdu.write(text.length());
		int bits = 0, carry = 0;
		for (int i = 0; i < text.length(); i++) { // pack 7-bit septets (ASCII letters, digits, space)
			carry |= (text.charAt(i) & 0x7f) << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(carry & 0xff);
				carry >>= 8;
				bits -= 8;
			}
		}
		if (bits > 0)
			pdu.write(carry & 0xff);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		final Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return start(started[0]);
	}

	protected static ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	protected static void assertLastSms(String to, String text) {
		assertEquals(to, lastSms().getDestinationAddress());
		assertEquals(text, lastSms().getText());
	}
}
