/*
 * Shows the customer data collection menu for the MSISDN received in the launching intent. Record
 * check opens NumberPickerDialog_extend in "recordCheck" mode with that number, new data starts
 * NewDataCollection with it, back returns to Reporting and home goes to MenuActivity, each
 * navigation finishing this activity.
 */
package com.garrobex.bsp.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrobex.bsp.app.dialogs.NumberPickerDialog_extend;

public class CustomerDataCollection extends ParentActivity implements View.OnClickListener{
	
	private Button btnBack;
	private Button btnHome;
	private Button btnRecordCheck;
	private Button btnNewData;
	
	private TextView txtTitle;
	private String customerMSISDN = "";
	
	@Override
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_data_collection);

		// The launching intent must carry extras holding "msisdn"; a missing extras bundle makes
		// this line throw.
		customerMSISDN = getIntent().getExtras().getString("msisdn");
		
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText("Customer Data Collection");
		
		
		initiateButtons(btnBack, R.id.btn_back);
		initiateButtons(btnHome, R.id.btn_home);
		initiateButtons(btnRecordCheck, R.id.btn_cus_data_collect_record_check);
		initiateButtons(btnNewData, R.id.btn_cus_data_collect_new_data);
	}
	
	/**
	 * Finds the button by id and routes its clicks to onClick.
	 */
	public void initiateButtons(Button btn, int id)
	{
		btn = (Button) findViewById(id);
		btn.setOnClickListener(this);
	}

	public void showDialog(String message){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id){

			}
		})

		.show();
	}

	@Override
	public void onClick(View v){
		// Back carries the number to Reporting so that screen keeps the same customer.
		if(v.getId() == R.id.btn_back){
			Intent intent = new Intent(this, Reporting.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		}else if(v.getId() == R.id.btn_home){
			Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
			finish();
		}else if(v.getId() == R.id.btn_cus_data_collect_record_check){
			// The mode string tells the dialog which flow to run, and the current number is passed
			// as the starting value.
			NumberPickerDialog_extend msdnPicker = new NumberPickerDialog_extend(this, "recordCheck", customerMSISDN);
			msdnPicker.show();
			
		}else if(v.getId() == R.id.btn_cus_data_collect_new_data){
			// The number is forwarded and this screen finished, so back from NewDataCollection
			// does not return here.
			Intent intent = new Intent(this, NewDataCollection.class);
			intent.putExtra("msisdn", customerMSISDN);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Hardware back behaves like the on-screen back button.
		Intent intent = new Intent(this, Reporting.class);
		intent.putExtra("msisdn", customerMSISDN);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
}
