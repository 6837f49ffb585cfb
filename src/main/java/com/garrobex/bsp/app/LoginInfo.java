/*
 * Shows five values that the login saved in the app's preferences, and any key never saved reads
 * as "not set". Back always opens the menu screen and closes this one.
 */
package com.garrobex.bsp.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows what Login saved of the agent's shop and session.
 */
public class LoginInfo extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_info);

		((TextView) findViewById(R.id.bsp_name)).setText(getPreference("BSPName"));
		((TextView) findViewById(R.id.shop_code)).setText(getPreference("ShopCode"));
		((TextView) findViewById(R.id.contact)).setText(getPreference("loginId"));
		((TextView) findViewById(R.id.login_time)).setText(getPreference("loginTime"));
		((TextView) findViewById(R.id.login_date)).setText(getPreference("LoginDate"));
	}

	@Override
	public void onBackPressed() {
		// Back opens the menu instead of returning to whatever screen started this one.
		startActivity(new Intent(LoginInfo.this, MenuActivity.class));
		finish();
		super.onBackPressed();
	}
}
