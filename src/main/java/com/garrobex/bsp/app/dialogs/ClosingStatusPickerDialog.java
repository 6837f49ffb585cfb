/*
 * Collects a status and a reason for one shop and packs them, with the shop code, into a
 * '#'-separated text that starts with BCS. That text goes to ParentActivity.sendMessage with a
 * fixed first argument, and then the dialog closes. The shop code is fixed when the dialog is
 * constructed. onCreate builds the view and wires both buttons, so the input fields only exist
 * once the dialog is shown.
 */
package com.garrobex.bsp.app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garrobex.bsp.app.ParentActivity;
import com.garrobex.bsp.app.R;

public class ClosingStatusPickerDialog extends ParentDialog {

	private EditText mStatus;
	private EditText mReason;
	private Button btnOk;
	private Button btnClose;
	String shopCode = "";
	/**
	 * Fixed first argument of the only sendMessage call in this dialog.
	 */
	String senderLocation = "6477";
	ParentActivity parentActivity = new ParentActivity();
	private Context context;

	public ClosingStatusPickerDialog(Context mContext,String shopCodeNum) {
		super(mContext);
		context = mContext;
		shopCode = shopCodeNum;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features can only be requested before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.closing_status_picker_dialog);
		setLayoutParameter();

		mStatus = (EditText) findViewById(R.id.et_status);
		mReason = (EditText) findViewById(R.id.et_reason);
		
		//btnOk
		btnOk = (Button) findViewById(R.id.btn_message_picker_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String status = mStatus.getText().toString();
				String reason = mReason.getText().toString();

				// Status is checked before reason, so if both are empty only the status prompt
				// appears. Only the exact empty string is rejected, so whitespace-only input
				// passes.
				if(status.equals(""))
				{
					Toast.makeText(context, "Please enter status", Toast.LENGTH_LONG).show();
				}
				else if(reason.equals(""))
				{
					Toast.makeText(context, "Please enter reason", Toast.LENGTH_LONG).show();
				}
				else
				{
					// Example: shop A1, status closed and reason rain give BCS#A1#closed#rain. A
					// '#' typed into either field is not escaped and adds an extra separator.
					String message = "BCS"+"#"+shopCode+"#"+status+"#"+reason;
					parentActivity.sendMessage(senderLocation, message);
					Toast.makeText(context, "Closing status for "+shopCode+" has been sent successfully.", Toast.LENGTH_LONG).show();
					// The dialog closes only on this send path, so failed validation leaves it
					// open for correction.
					dismiss();
				}
				
			}
		});
		
		//btnClose
		btnClose = (Button) findViewById(R.id.btn_message_picker_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismiss();
				
			}
		});
	}

	@Override
	public void setLayoutParameter() {
		// The window attributes are read, widened to the parent's width and written back, because
		// the window only applies them through setAttributes.
		ViewGroup.LayoutParams params = getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
	}

	@Override
	public void setFullScreen() {
		getWindow().setFlags(  
	              WindowManager.LayoutParams.FLAG_FULLSCREEN,                                                                                                                   
	              WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	    //this code avoid to display title "Dialog" 
	    requestWindowFeature(Window.FEATURE_NO_TITLE);  
	}
}
