/*
 * Shows the ZCCM tools menu and routes each button to its screen. Every handled click, and the
 * hardware back key, starts the target activity and finishes this one. Back and home both lead to
 * MenuActivity.
 */
package com.garrobex.bsp.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ZCCMTools extends Activity implements View.OnClickListener {
	private Button btnBack; // back button
	private Button btnHome; // home button
	private Button btnBSP;
	private Button btnDashboard;
	private Button btnLBS;
	private Button btnClosingStatus;
	private TextView txtTitle;
	Methods methods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zccm_tools); // xml file layout setting
		
		txtTitle = (TextView) findViewById(R.id.txt_title); // title page
		txtTitle.setText("ZCCM Tools"); // setting title
		
		initiateButtons(btnBack, R.id.btn_back); // initialize back button
		initiateButtons(btnHome, R.id.btn_home); // initialize home button
		initiateButtons(btnBSP, R.id.btn_zccm_bsp_visit); //ZCCM BSP VISIT button
		initiateButtons(btnDashboard, R.id.btn_zccm_dashoard); 
		initiateButtons(btnLBS, R.id.btn_zccm_lbs); 
		initiateButtons(btnClosingStatus, R.id.btn_zccm_closing_status); 
	}
	
	public void initiateButtons(Button btn, int id){ // setting button click listener
		// Looks the button up by id and registers this activity as its click listener. The layout
		// must contain every id passed, or findViewById returns null and the call throws.
		btn = (Button) findViewById(id);
		btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		// Branches compare view ids, so a click from any other view does nothing.
		if(v.getId() == R.id.btn_back) {
			Intent intent = new Intent(ZCCMTools.this, MenuActivity.class);
			startActivity(intent);
			finish();
        }
		
		else if(v.getId() == R.id.btn_home){
			Intent intent = new Intent(ZCCMTools.this, MenuActivity.class);
			startActivity(intent);
			finish();
		}
		
		else if(v.getId() == R.id.btn_zccm_bsp_visit){
			// Each tool button opens its activity without extras.
			Intent intent = new Intent(ZCCMTools.this, BSPVisit.class);
			startActivity(intent);
			finish();
		}
		
		else if(v.getId() == R.id.btn_zccm_dashoard){
			Intent intent = new Intent(ZCCMTools.this, DashboardZccm.class);
			startActivity(intent);
			finish();
		}
		
		else if(v.getId() == R.id.btn_zccm_lbs){
			Intent intent = new Intent(ZCCMTools.this, LBS.class);
			startActivity(intent);
			finish();
		}
		
		else if(v.getId() == R.id.btn_zccm_closing_status){
			Intent intent = new Intent(ZCCMTools.this, ClosingStatusUpdate.class);
			startActivity(intent);
			finish();
		}		
		
	}
	
	@Override
	public void onBackPressed() {
		// Returns to MenuActivity, the same destination as the back and home buttons.
		Intent intent = new Intent(ZCCMTools.this, MenuActivity.class);
		startActivity(intent);
		finish();
	    super.onBackPressed();
	}
}
