/*
 * Adapter that shows each record as "msisdn    serial" next to a radio button and tracks a single
 * chosen row in selectedLocation. Clicking a button stores that row's position and calls
 * notifyDataSetChanged, so every row is redrawn and the other buttons are unchecked.
 */
package com.garrobex.bsp.app;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SimReplacementRadioAdapter extends BaseAdapter{
	private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static field, replaced by each new adapter with the inflater of that adapter's activity.
     */
    private static LayoutInflater inflater=null;
    /**
     * Package-visible so that SimReplacementFeeDeduction can read the choice; it stays -1 until a
     * radio button is clicked.
     */
    int selectedLocation=-1;
    String msisdn,serial;
    public SimReplacementRadioAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the record, so callers read the row data from their own
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;
        // Recycled views are reused; a new row is inflated only when there is none to reuse.
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_item_bsp_radio, null);
        TextView name=(TextView)vi.findViewById(R.id.title);
        RadioButton radioBox=(RadioButton)vi.findViewById(R.id.radioBox1);
       
        // Rows other than the selected one are unchecked on each redraw; the selected row keeps
        // the checked state that its own click gave it.
        if(position!=selectedLocation){ 
        	radioBox.setChecked(false); 
        } 
        
        HashMap<String, String> record= new HashMap<String, String>();
        record=data.get(position);
        // These fields are overwritten for each row drawn, so they hold the values of the row
        // drawn last.
        msisdn=record.get("msisdn");
        serial=record.get("serial");
        name.setText(msisdn+"    "+serial);
        
        // Captures this row's position for the click listener, which runs later.
        final int location=position;
        radioBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 selectedLocation=location;
                 notifyDataSetChanged();
            }
        });
        
        return vi;
	}

}
