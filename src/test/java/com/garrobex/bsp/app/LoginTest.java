/*
 * Exercises the login screen. A right password opens the menu with the office time and shop name
 * received at login. Wrong passwords first warn and then lock the account, and malformed input
 * only gives toasts. Warnings arrive as Notification activities, so waitForNotice drains the
 * started-activity queue until one carries the expected message.
 */
package com.garrobex.bsp.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

public class LoginTest extends AppTestCase {

	@Test
	public void rightPasswordOpensMenuWithServerOfficeTime() {
		Activity menu = login(BSP_ID, BSP_PASSWORD);
		assertEquals("Office time: 09:00 AM-06:00 PM", ((TextView) menu.findViewById(R.id.txt_officetime)).getText().toString());
		assertEquals("Rahim Telecom", ((ParentActivity) menu).getPreference("BSPName"));
	}

	@Test
	public void wrongPasswordsWarnThenLockTheAccount() {
		Activity login = launch();
		EditText loginId = (EditText) login.findViewById(R.id.et_login_id);
		// The login id field is filled only after launch returns, so the test waits for it before
		// typing.
		waitUntil(() -> BSP_ID.equals(loginId.getText().toString()));
		EditText password = (EditText) login.findViewById(R.id.et_login_password);
		String[] expected = { null, "You have already entered wrong ID/password twice. One more attempt with wrong ID/Password will lock your account.",
				"Your account has been Locked", "Please unlock your account from admin" };
		// Three wrong passwords and then the right one: no notice after the first, a warning after
		// the second, a lock after the third, and the right password is refused once the account
		// is locked.
		for (int attempt = 0; attempt < 4; attempt++) {
			password.setText(attempt == 3 ? BSP_PASSWORD : "0000");
			click(login, R.id.btn_login);
			if (expected[attempt] != null)
				waitForNotice(login, expected[attempt]);
			waitUntil("a progress dialog still shows on Login", AppTestCase::noProgressDialog);
		}
		// No attempt succeeded, so the loginId preference keeps its "not set" value.
		assertEquals("not set", ((ParentActivity) login).getPreference("loginId"));
	}

	/** Waits until the activity has started a Notification with the message. */
	static void waitForNotice(Activity from, String message) {
		// Each check pulls every queued intent and drops those that do not match, so a match ends
		// the wait and older notices cannot satisfy a later call.
		waitUntil(() -> {
			for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;)
				if (i.getComponent().getClassName().equals(Notification.class.getName()) && message.equals(i.getStringExtra("message")))
					return true;
			return false;
		});
	}

	@Test
	public void badInputGivesItsToast() {
		Activity login = launch();
		EditText loginId = (EditText) login.findViewById(R.id.et_login_id);
		waitUntil(() -> loginId.getText().length() > 0);
		EditText password = (EditText) login.findViewById(R.id.et_login_password);
		String[][] cases = { { "", "1234", "please enter your login id." }, { "17123", "1234", "please enter your login id correctly." },
				{ "1799999999", "1234", "login id does not match." }, { BSP_ID, "", "please enter your password." } };
		for (String[] c : cases) {
			loginId.setText(c[0]);
			password.setText(c[1]);
			click(login, R.id.btn_login);
			assertEquals(c[2], latestToast());
		}
		// None of the four bad inputs may start another screen.
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(null, started);
	}
}
