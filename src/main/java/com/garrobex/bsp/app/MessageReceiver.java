/*
 * Handles incoming SMS broadcasts: it decodes every message part, joins their texts into one body,
 * and opens a popup screen with the body and the sender.
 */
package com.garrobex.bsp.app;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

public class MessageReceiver extends BroadcastReceiver 
{
	
	private Context context;
	/**
	 * These fields live on the receiver instance; onReceive only appends to messageBody and never
	 * clears it.
	 */
	String messageSender="", messageBody="";
	SmsManager sms = SmsManager.getDefault();
	public static final String ACTION_SMS_SENT="com.garrobex.bsp.app.SMS_SENT_ACTION";
	SmsMessage[] msgs = null;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
				
		Bundle bundle = intent.getExtras();
		
		if (bundle != null)
		{	
			Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];
            
            // Each PDU is decoded and its text is added with a newline after it, so the parts "Hi
            // " and "there" give "Hi \nthere\n"; the sender is taken from the last part.
            for (int i=0; i<msgs.length; i++)
            {
                msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);                
                messageBody+=msgs[i].getMessageBody().toString();
                messageBody+="\n";
                messageSender = msgs[i].getOriginatingAddress();
            }
			
	        PendingIntent.getBroadcast(context,0, new Intent(ACTION_SMS_SENT),0);
		
			Intent popupIntent = new Intent();
			popupIntent.setClass(context, PopupDialog.class);
			// NEW_TASK is needed to start an activity from a receiver context; SINGLE_TOP reuses
			// the popup if it is already on top.
			popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			popupIntent.putExtra("messageSender", messageSender);
			popupIntent.putExtra("message", messageBody);
			
			context.startActivity(popupIntent);
			
		}
		
	} 

}
