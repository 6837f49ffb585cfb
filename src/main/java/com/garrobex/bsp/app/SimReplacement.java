/*
 * Shows the SIM replacement menu for one customer number and sends each button to its matching
 * screen. onCreate reads the "msisdn" extra, sets the header and makes this activity the click
 * listener of seven buttons. onClick then picks the target activity by view id, passes the number
 * along (except for home) and finishes this screen. The hardware back key takes the same path as
 * the back button.
 */
package com.garrobex.bsp.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SimReplacement extends Activity implements View.OnClickListener
{
	//widgets of the activity.
	private TextView txtTitle;
	private Button btnBack, btnHome, btnUnbar, btnReplacement, btnFeeDuduction, btnBackupReplacement, btnBackupFeeDuduction;
	
	/**
	 * Replaced in onCreate by the "msisdn" extra, so the launching intent must carry extras or
	 * getExtras() returns null and onCreate fails.
	 */
	private String customerMSISDN = "";
	
	//called when activity is initially created.
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sim_replacement);
		
		//get passed values.
		customerMSISDN = getIntent().getExtras().getString("msisdn");
		
		//defining widgets of the activity and setting header label of the activity.
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText("SIM Replacement");
		
		//initiating buttons.
		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnHome, R.id.btn_home);
		initiateButtons(btnUnbar, R.id.btn_sim_repl_unbar);
		initiateButtons(btnReplacement, R.id.btn_sim_repl_replacement);
		initiateButtons(btnFeeDuduction, R.id.btn_sim_repl_fee_deduction);
		initiateButtons(btnBackupReplacement, R.id.btn_backup_sim_repl_replacement);
		initiateButtons(btnBackupFeeDuduction, R.id.btn_backup_sim_repl_fee_deduction);
	}

	//attaching buttons with onclick listeners.
	public void initiateButtons(Button btn, int id)
	{
		// Only the listener set here matters outside this method: the button field passed in is
		// not set, which is why onClick dispatches by view id rather than by field.
		btn = (Button)findViewById(id);
		btn.setOnClickListener(this);
	}
	
	//showing alert dialog box.
	public void showDialog(String message)
	{
		// The Ok handler is empty, so pressing it only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder (this);
		builder.setMessage (message)
		.setPositiveButton ("Ok", new DialogInterface.OnClickListener ()
		{
			public void onClick (DialogInterface dialog, int id)
			{
			}
		}).show ();
    }

	//override onClick() method to behave something while a button is clicked.
	@Override
	public void onClick(View v) 
	{
		// Each branch starts one activity and finishes this one, so this menu never stays below
		// the screen it opened.
		if(v.getId() == R.id.btn_back)
		{
			Intent intent = new Intent(SimReplacement.this, Services.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		}
		else if(v.getId() == R.id.btn_home)
		{
			// Home is the only target that gets no "msisdn" extra.
			Intent intent = new Intent(SimReplacement.this, MenuActivity.class);
			startActivity(intent);
			finish();
		}
		else if(v.getId() == R.id.btn_sim_repl_unbar)
		{
			Intent intent = new Intent(SimReplacement.this, UnBar.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		}
		else if(v.getId() == R.id.btn_sim_repl_replacement)
		{
			Intent intent = new Intent(SimReplacement.this, SimReplacementSub.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		}
		else if(v.getId() == R.id.btn_sim_repl_fee_deduction)
		{
			Intent intent = new Intent(SimReplacement.this, SimReplacementFeeDeduction.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		}
		else if(v.getId() == R.id.btn_backup_sim_repl_replacement)
		{
			Intent intent = new Intent(SimReplacement.this, SimReplacementBackupSub.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		}
		else if(v.getId() == R.id.btn_backup_sim_repl_fee_deduction)
		{
			Intent intent = new Intent(SimReplacement.this, SimReplacementBackupFeeDeduction.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		}
	}
	
	//override onBackPressed() method to do something while android's back button is clicked.
	@Override
	public void onBackPressed() 
	{
		// Mirrors the back button: Services gets the number again so it can rebuild its own screen
		// for the same customer.
		Intent intent = new Intent(SimReplacement.this, Services.class);
		intent.putExtra("msisdn", customerMSISDN);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
}
