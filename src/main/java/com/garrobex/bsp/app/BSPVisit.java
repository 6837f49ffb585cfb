/*
 * A menu screen for BSP/BP visits that sends each button to its own screen: visit plan, visit
 * cancellation or visit completed. Back returns to ZCCMTools and home to MenuActivity. Every
 * navigation starts the target activity and then finishes this one, so this screen never stays on
 * the back stack behind its target.
 */
package com.garrobex.bsp.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class BSPVisit extends Activity implements View.OnClickListener
{
	private TextView 		txtTitle;
	private Button 			btnBack, btnHome, btnVisitPlan, btnVisitCancellation, btnVisitCompleted;
	
	Methods methods;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bsp_visit);
		
		// rednder title
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText("BSP/BP Visit");
		
		// rendering buttons
		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnHome, R.id.btn_home);
		initiateButtons(btnVisitPlan, R.id.btn_bspvisit_visitplan);
		initiateButtons(btnVisitCancellation, R.id.btn_bspvisit_visitcancel);
		initiateButtons(btnVisitCompleted, R.id.btn_bspvisit_visitcomplete);
	}
	
	/**
	 * The button is looked up by id and this activity is registered as its click listener.
	 */
	public void initiateButtons(Button btn, int id)
	{
		Button button = (Button) findViewById(id);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		// for back button
		if(v.getId() == R.id.btn_back)
		{
			// Back goes to ZCCMTools, not to MenuActivity like home.
			Intent intent = new Intent(this,ZCCMTools.class);
			startActivity(intent);
			finish();
		}
		
		// for home button
		else if(v.getId() == R.id.btn_home)
		{
			Intent intent = new Intent(this,MenuActivity.class);
			startActivity(intent);
			finish();
		}
		
		else if(v.getId() == R.id.btn_bspvisit_visitplan)
		{
			// Each visit button opens its own screen and closes this one.
			Intent intent = new Intent(this,VisitPlan.class);
			startActivity(intent);
			finish();
		}
		
		else if(v.getId() == R.id.btn_bspvisit_visitcancel)
		{
			Intent intent = new Intent(this,VisitCancellation.class);
			startActivity(intent);
			finish();
		}
		
		else if(v.getId() == R.id.btn_bspvisit_visitcomplete)
		{
			Intent intent = new Intent(this,VisitCompleted.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// The system back key behaves like the back button and returns to ZCCMTools.
		Intent intent = new Intent(this,ZCCMTools.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}


}
