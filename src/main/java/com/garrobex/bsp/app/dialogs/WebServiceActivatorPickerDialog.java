/*
 * Lets the user switch the isWebserviceActivated preference between "yes" and "no" with two radio
 * buttons. On creation it reads the stored value from the hosting ParentActivity and preselects
 * the matching button. Ok writes the checked button's tag back through savePreference and confirms
 * with a toast, while Close leaves the preference unchanged. NumberPickerDialog_extend reads this
 * preference to choose between the SOAP call and sendMessage.
 */
package com.garrobex.bsp.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.garrobex.bsp.app.ParentActivity;
import com.garrobex.bsp.app.R;

public class WebServiceActivatorPickerDialog extends Dialog{

	private Context context;
	
	String isWebserviceActivated="";
		
	private Button btnOk;
	private Button btnClose;
	
	private RadioGroup radioGroup;
	private RadioButton radioActivate;
	private RadioButton radioDeactivate;
	
	String previousPassword="";
	
	public WebServiceActivatorPickerDialog(Context context) {
		super(context);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title must be removed before setContentView, as Android rejects window features
		// requested later.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.webservice_activator_picker_dialog);
		
		this.setLayoutParameter();
		
		
		isWebserviceActivated=((ParentActivity)context).getPreference("isWebserviceActivated");
		
		radioGroup=(RadioGroup) findViewById(R.id.rg1);
		
		radioActivate=(RadioButton) findViewById(R.id.r1);
		radioDeactivate=(RadioButton) findViewById(R.id.r2);
				
		// A "not set" value is saved as "no" at once, so later readers see a definite value, and
		// Deactivate is preselected; any value other than "not set", "yes" or "no" leaves both
		// buttons unchecked.
		if(isWebserviceActivated.equals("not set")){
			
			((ParentActivity)context).savePreference("isWebserviceActivated", "no");
			radioDeactivate.setChecked(true);
		}else{
			if(isWebserviceActivated.equals("yes")){
				radioActivate.setChecked(true);
			}
			else if(isWebserviceActivated.equals("no")){
				radioDeactivate.setChecked(true);
			}
		}
		
		
		btnOk=(Button)findViewById(R.id.btnok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With nothing checked, getCheckedRadioButtonId returns View.NO_ID, so the dialog
				// stays open with a hint.
				int checkedId = radioGroup.getCheckedRadioButtonId();
				
				if(checkedId==View.NO_ID){
					Toast.makeText(context, "please check for activation or deactivation", Toast.LENGTH_SHORT).show();
					
				}else{
					   RadioButton checkedButton = (RadioButton) findViewById(checkedId);
					   // the radio button's tag holds "yes" or "no"
					   String activation = checkedButton.getTag().toString();
					   
					   ((ParentActivity)context).savePreference("isWebserviceActivated", activation);

					   // The toast text always names 9123, the same value
					   // NumberPickerDialog_extend uses as senderLocation; a tag other than yes or
					   // no is still saved but shows no toast.
					   if(activation.equals("yes")){
						   Toast.makeText(context, "webservice for "+"9123"+" has been activated", Toast.LENGTH_SHORT).show();
					   }
					   else if(activation.equals("no")){
						   Toast.makeText(context, "webservice for "+"9123"+" has been deactivated", Toast.LENGTH_SHORT).show();
					   }					   
					   
					   dismiss();

				}
			}
		});
		
		btnClose=(Button)findViewById(R.id.btnclose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();				
			}
		});
	}
	
	
	public void setFullScreen() {

		// Must be called before setContentView, because requestWindowFeature throws once content
		// is set.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}


	public void setLayoutParameter() {

		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;

		this.getWindow().setAttributes(params);
	}
}
