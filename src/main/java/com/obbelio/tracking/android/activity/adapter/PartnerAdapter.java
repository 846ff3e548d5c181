/*
 * Shows a list of partner logos, one Drawable per row in the partner_list_item layout, and can
 * give each row view an id taken from a parallel array.
 */
package com.obbelio.tracking.android.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.obbelio.tracking.android.R;

import java.util.List;

public class PartnerAdapter extends ArrayAdapter<Drawable>{

	/**
	 * Stays empty unless the constructor receives a non-null array, in which case row ids are left
	 * untouched.
	 */
	private int[] tabId = new int[0];
	
	public PartnerAdapter(Context context,int textViewResourceId,List<Drawable> lst, int[] mTabId){
		super(context, textViewResourceId, lst);
		if (mTabId!= null){
			tabId = mTabId;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v=convertView;
		if(v==null){
			LayoutInflater vi;
			vi=LayoutInflater.from(getContext());
			v=vi.inflate(R.layout.partner_list_item, null);
		}
		Drawable drw=getItem(position);
		if(drw !=null){
			ImageView img=(ImageView)v.findViewById(R.id.imgPartner);
			img.setImageDrawable(drw);
		}
		// When ids are supplied, the array needs at least one entry per list item. Row 2 takes
		// tabId[2], and a shorter array throws ArrayIndexOutOfBoundsException.
		if (tabId.length > 0) v.setId(tabId[position]);
		return v;
	}
}
