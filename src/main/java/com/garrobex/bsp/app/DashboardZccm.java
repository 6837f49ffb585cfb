/*
 * Navigation hub that wires five buttons to onClick. onClick starts the screen matching the view
 * id and finishes this activity so it does not stay behind; the system back key returns to
 * ZCCMTools the same way.
 */
package com.garrobex.bsp.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DashboardZccm extends Activity implements View.OnClickListener {

	private Button btnBack, btnHome, btnService, btnInventory, btnCustomervisit;
	private TextView txtTitle;
	Methods methods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_zccm);

		this.txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText("Dashboard");

		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnHome, R.id.btn_home);

		initiateButtons(btnService, R.id.btn_dashboard_zccm_service);
		initiateButtons(btnInventory, R.id.btn_dashboard_zccm_inventory);
		initiateButtons(btnCustomervisit,
				R.id.btn_dashboard_zccm_customervisit);
	}

	/**
	 * The lookup only registers the listener; routing relies on view ids in onClick, not on the
	 * button fields.
	 */
	public void initiateButtons(Button btn, int id) {
		btn = (Button) findViewById(id);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		// Back and Home lead to different screens: ZCCMTools and MenuActivity.
		if (view.getId() == R.id.btn_back) {
			Intent intent = new Intent(DashboardZccm.this, ZCCMTools.class);
			startActivity(intent);
			finish();
		} else if (view.getId() == R.id.btn_home) {
			Intent intent = new Intent(DashboardZccm.this, MenuActivity.class);
			startActivity(intent);
			finish();
		} else if (view.getId() == R.id.btn_dashboard_zccm_service) {
			Intent intent = new Intent(DashboardZccm.this, DashboardService.class);
			startActivity(intent);
			finish();
		} else if (view.getId() == R.id.btn_dashboard_zccm_inventory) {
			Intent intent = new Intent(DashboardZccm.this, DashboardInventory.class);
			startActivity(intent);
			finish();
		} else if (view.getId() == R.id.btn_dashboard_zccm_customervisit) {
			Intent intent = new Intent(DashboardZccm.this,
					DashboardCustomerVisitTrend.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {

		Intent intent = new Intent(DashboardZccm.this, ZCCMTools.class);
		startActivity(intent);
		finish();

		// Called after finish, so the default back handling runs on an activity already finishing.
		super.onBackPressed();
	}
}
