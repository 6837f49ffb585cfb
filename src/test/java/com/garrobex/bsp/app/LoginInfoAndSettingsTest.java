/*
 * Checks two screens reached from the menu. LoginInfo shows the shop, contact and session values
 * from the login and goes back to the menu. In Settings, the web service picker opens with r2
 * checked; choosing r1 and OK stores "yes" under isWebserviceActivated and toasts the activation
 * for 9123.
 */
package com.garrobex.bsp.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginInfoAndSettingsTest extends AppTestCase {

	@Test
	public void loginInfoShowsTheShopAndSession() {
		Activity menu = login(BSP_ID, BSP_PASSWORD);
		click(menu, R.id.btn_menu_logininfo);
		Activity info = next(menu, LoginInfo.class);
		assertEquals("Rahim Telecom", text(info, R.id.bsp_name));
		assertEquals("BSP001", text(info, R.id.shop_code));
		assertEquals(BSP_ID, text(info, R.id.contact));
		assertEquals("08:30 AM", text(info, R.id.login_time));
		assertEquals("14-Dec-2026", text(info, R.id.login_date));
		info.onBackPressed();
		next(info, MenuActivity.class);
	}

	@Test
	public void settingsTurnsTheWebServiceOn() {
		Activity menu = login(BSP_ID, BSP_PASSWORD);
		click(menu, R.id.btn_settings);
		Activity settings = next(menu, Settings.class);
		click(settings, R.id.btn_web_service_activator);
		android.app.Dialog picker = ShadowDialog.getLatestDialog();
		// After a plain login the web service is off, so r2 is the preselected choice.
		assertEquals(true, ((RadioButton) picker.findViewById(R.id.r2)).isChecked());
		((RadioButton) picker.findViewById(R.id.r1)).setChecked(true);
		picker.findViewById(R.id.btnok).performClick();
		assertEquals("yes", ((ParentActivity) settings).getPreference("isWebserviceActivated"));
		assertEquals("webservice for 9123 has been activated", latestToast());
	}
}
