/*
 * Base dialog with two window helpers, full screen without a title and full-width layout; its
 * onCreate sets no content.
 */
package com.garrobex.bsp.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ParentDialog extends Dialog {

	public ParentDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	}
	

	public void setFullScreen() {
		
		// Must run before setContentView, since Android rejects requestWindowFeature once content
		// is set.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}


	public void setLayoutParameter() {

		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;

		this.getWindow().setAttributes(params);
	}


}
