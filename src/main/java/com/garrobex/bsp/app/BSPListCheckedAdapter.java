/*
 * Lists shops as rows of "ShopCode    msisdn" with a checkbox each, so several can be picked. The
 * check states live in checkboxStatus, one per row, indexed by position. getView draws each row's
 * box from that array, and a click on the box writes the new state back. The array is sized from
 * the list at construction, so the list must not grow afterwards or getView indexes past its end.
 */
package com.garrobex.bsp.app;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class BSPListCheckedAdapter extends BaseAdapter{
	private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater=null;
    Boolean[] checkboxStatus;
    public BSPListCheckedAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkboxStatus = new Boolean[d.size()];
        // new Boolean[] starts as nulls; without this loop, setChecked would unbox null and throw.
        for(int i=0; i<checkboxStatus.length; i++)
        	checkboxStatus[i]=false;
    }

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_item_bsp_check, null);
        TextView name=(TextView)vi.findViewById(R.id.title);
        CheckBox checkBox=(CheckBox)vi.findViewById(R.id.checkBox1);

        HashMap<String, String> shop=data.get(position);
        name.setText(shop.get("ShopCode")+"    "+shop.get("msisdn"));

        checkBox.setChecked(checkboxStatus[position]);
        final int location=position;
        // A click listener, unlike a change listener, doesn't fire on the setChecked call above,
        // so redrawing a row never rewrites its stored state.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 checkboxStatus[location]=((CheckBox) v).isChecked();
            }
        });

        return vi;
	}

}
