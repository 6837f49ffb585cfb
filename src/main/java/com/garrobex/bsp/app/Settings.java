/*
 * Screen with one button that opens WebServiceActivatorPickerDialog; back always goes to the menu.
 */
package com.garrobex.bsp.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garrobex.bsp.app.dialogs.WebServiceActivatorPickerDialog;

/**
 * Turns the web service for 9123 on or off.
 */
public class Settings extends ParentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		findViewById(R.id.btn_web_service_activator).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_web_service_activator) {
			WebServiceActivatorPickerDialog picker = new WebServiceActivatorPickerDialog(this);
			// Back or a touch outside the picker doesn't close it.
			picker.setCancelable(false);
			picker.show();
		}
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(Settings.this, MenuActivity.class));
		finish();
		super.onBackPressed();
	}
}
