/*
 * Lists nearby places of one option category, the type string given to the constructor as
 * optionName, showing each result's name and formatted address. The selection shared through the
 * SiteService singleton is an index plus a type string. A row is painted blue and scrolled into
 * view only when both the type and the position match. Tapping a row stores that index and type,
 * writes true for the matching category flag in SharedPreferences, clears the selected event and
 * switches the parent TabHost to tab 0. The detail icon opens InfoDetailActivity with the place
 * and the constructor's marker drawable id.
 */
package com.obbelio.tracking.android.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.sitelist.SiteListActivity;
import com.obbelio.tracking.android.activity.sitemap.InfoDetailActivity;
import com.obbelio.tracking.android.general.ApplicationConstants;
import com.obbelio.tracking.android.model.OptionsPoint;
import com.obbelio.tracking.android.service.SiteService;
import com.obbelio.tracking.android.util.FontUtil;

import java.util.List;

public class SiteOptionItemAdapter extends ArrayAdapter<OptionsPoint>{

	private SiteListActivity returnActivity;
	private SiteService sservice;
	/**
	 * Drawable id passed through to the detail screen as its marker.
	 */
	private int imgMarker;
	/**
	 * Category string compared against the ApplicationConstants.SHOW_* keys. It serves both as the
	 * selection type and as the preference key written on click.
	 */
	private String optionName;
	
	public SiteOptionItemAdapter(Context context, int i,List<OptionsPoint> list, SiteListActivity returnA, int img, String option){
		super(context, i, list);
		returnActivity=returnA;
		imgMarker = img;
		optionName= option;
		sservice = SiteService.getInstance();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v=convertView;
		if(v==null){
			LayoutInflater vi;
			vi=LayoutInflater.from(getContext());
			v=vi.inflate(R.layout.site_list_item, null);
		}
		OptionsPoint opt=getItem(position);
		
		if (opt !=null) {
			LinearLayout activeItem = (LinearLayout)v.findViewById(R.id.siteListItem);
			TextView txtTitle = (TextView)v.findViewById(R.id.txtSiteListTitle);
			txtTitle.setTypeface(FontUtil.getArialBlackFont(returnActivity.getAssets()));
			
			TextView txtAddress = (TextView)v.findViewById(R.id.txtSiteListAdress);
			txtAddress.setTypeface(FontUtil.getArialFont(returnActivity.getAssets()));
			
			 ImageView imgDetail = (ImageView)v.findViewById(R.id.site_list_show_detail);
			 imgDetail.setOnClickListener(new showDetail(opt, imgMarker));
			
			// getResult must be non-null for every item, since both lines dereference it directly.
			txtTitle.setText(opt.getResult().getName()); 
			txtAddress.setText(opt.getResult().getFormatted_address());
			
			/**
			 *  Si on a déjà cliqué sur une option en particulier,
			 *  on met en évidence l'option cliquée et on fait défiler la liste jusqu'à elle.
			 *  
			 *  Sinon on garde la couleur par défaut.
			 *  
			 *  Le type d'option est une chaîne de caractères 
			 *  ( hotel, bar, restaurant, etc) comparée à optionName
			 */
			if (sservice.getSelectedOption() != -1)  {
				// The type check is needed because each category has its own adapter whose
				// positions start at 0. Without it, selecting row 2 of the hotel list would also
				// highlight row 2 of the bar list.
				if (sservice.getSelectOptionType().equals(optionName)) { // l'option sélectionnée est de ce type
					if (sservice.getSelectedOption() == position) {
						activeItem.setBackgroundColor(Color.parseColor("#36C2F1")); 
						// Keeps the selected row at its current vertical offset while making it
						// the list selection, so it scrolls into view.
						int top = (activeItem == null) ? 0 : activeItem.getTop();
						((ListView) parent).setSelectionFromTop(position, top);
					} else {
						activeItem.setBackgroundColor(Color.parseColor("#F3F1F2"));
					}
				} else {
					activeItem.setBackgroundColor(Color.parseColor("#F3F1F2"));
				}
			} else {
				// Every path sets a background, so recycled rows lose any earlier highlight.
				activeItem.setBackgroundColor(Color.parseColor("#F3F1F2"));
			}

			v.setOnClickListener(new ShowMapPoint(position));
		}
		return v;
	}
	
	private class showDetail implements View.OnClickListener
    {
    	private OptionsPoint p;
    	private int imgToShow;
    	
    	public showDetail(OptionsPoint pt, int i)
        {
           p = pt;
           imgToShow = i;
        }
		
        public void onClick(View v)
        {
           
        	 Intent openDetail = new Intent(returnActivity, InfoDetailActivity.class);
        	 openDetail.putExtra(ApplicationConstants.SITE_INFOBULLE_OPTION, p);
        	 openDetail.putExtra(ApplicationConstants.SITE_MARKER_ID, imgToShow);
        	 returnActivity.startActivity(openDetail);
        	 
        	 // Called right after startActivity, so the detail screen slides in from the left
        	 // instead of using the default transition.
        	 returnActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

	
	
	
	private class ShowMapPoint implements View.OnClickListener
    {
       private int iindex;    
    	private SiteService sservice;
       
       public ShowMapPoint(int i)
       {
          iindex = i;
          sservice = SiteService.getInstance();
       }
		
       public void onClick(View v)
       {
          	TabHost tabhost = (TabHost)returnActivity.getParent().findViewById(android.R.id.tabhost);        	 
          	
    		  // The index, the type and the event reset are all stored before the tab switch, so
    		  // tab 0 sees a consistent selection.
    		  sservice.setSelectedOption(iindex);
    		  
    		  sservice.setSelecteOptionType(optionName); 
    		  
    		  // Sets the preference flag named by this category to true.
    		  initOptionPOI(optionName);
    		  
    		  sservice.setSelectedEvent(-1);

    		  tabhost.setCurrentTab(0);
       }
       
       /**
        * Writes true under the key equal to the type in the SAVE_SITE_OPTION preferences and
        * leaves the other categories' flags as they were. A type that matches none of the five
        * keys writes nothing, but commit still runs.
        */
       private void initOptionPOI(String toShow) {
   		
   		SharedPreferences preference = returnActivity.getSharedPreferences(ApplicationConstants.SAVE_SITE_OPTION, Context.MODE_PRIVATE);
   		SharedPreferences.Editor editor = preference.edit();
   		
   		if (toShow.equals(ApplicationConstants.SHOW_HOTEL)) {
   			editor.putBoolean(ApplicationConstants.SHOW_HOTEL, true);
   		} else if (toShow.equals(ApplicationConstants.SHOW_RESTAURANT)) {
   			editor.putBoolean(ApplicationConstants.SHOW_RESTAURANT, true);
   		} else if (toShow.equals(ApplicationConstants.SHOW_BAR)) {
   			editor.putBoolean(ApplicationConstants.SHOW_BAR, true);
   		} else if (toShow.equals(ApplicationConstants.SHOW_PARKING)) {
   			editor.putBoolean(ApplicationConstants.SHOW_PARKING, true);
   		} else if (toShow.equals(ApplicationConstants.SHOW_ATM)) {
   			editor.putBoolean(ApplicationConstants.SHOW_ATM, true);
   		}
   		// commit writes synchronously, so the flag is stored before the tab switch that follows.
   		editor.commit();
   	}
    }

	

	
}
