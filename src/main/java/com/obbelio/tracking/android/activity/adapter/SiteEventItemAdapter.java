/*
 * Lists event points for the site list screen, with the French or English title and description
 * chosen by the device language. The SiteService passed in holds the selected event index: the
 * matching row is painted blue and scrolled into place, and every other row is painted white.
 * Tapping a row stores its position as the selected event, clears any option selection and
 * switches the parent TabHost to the map tab. Tapping the detail icon opens InfoDetailActivity
 * with the point and the event marker drawable.
 */
package com.obbelio.tracking.android.activity.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.obbelio.tracking.android.model.Point;
import com.obbelio.tracking.android.service.SiteService;
import com.obbelio.tracking.android.util.FontUtil;

import java.util.List;
import java.util.Locale;

public class SiteEventItemAdapter extends ArrayAdapter<Point>{

	private SiteService sservice;
	private SiteListActivity returnActivity;
	
	public SiteEventItemAdapter(Context context, int i,List<Point> list, SiteListActivity returnA, SiteService s){
		super(context, i, list);
		returnActivity=returnA;
		sservice = s;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v=convertView;
		
		if(v==null){
			LayoutInflater vi;
			vi=LayoutInflater.from(getContext());
			v=vi.inflate(R.layout.site_list_item, null);
		}
		Point pt=getItem(position);
		if (pt !=null) {
			LinearLayout activeItem = (LinearLayout)v.findViewById(R.id.siteListItem);
			TextView txtTitle = (TextView)v.findViewById(R.id.txtSiteListTitle);
			txtTitle.setTypeface(FontUtil.getArialBlackFont(returnActivity.getAssets()));
			TextView txtAddress = (TextView)v.findViewById(R.id.txtSiteListAdress);
			txtAddress.setTypeface(FontUtil.getArialFont(returnActivity.getAssets()));
			
			ImageView imgDetail = (ImageView)v.findViewById(R.id.site_list_show_detail);
			 imgDetail.setOnClickListener(new showDetail(pt));
			// When the trimmed language code equals ApplicationConstants.LOCALE_FRENCH, the _fr
			// fields are used; every other language gets the _en fields.
			String lang = Locale.getDefault().getLanguage();
			
			if (lang.trim().equals(ApplicationConstants.LOCALE_FRENCH)) {
				txtTitle.setText(pt.getTitle_fr());  
				txtAddress.setText(pt.getDescription_fr());
			} else {
				txtTitle.setText(pt.getTitle_en());
				txtAddress.setText(pt.getDescription_en());
			}
			
			
			/**
			 *  Si on a déjà cliqué sur un event en particulier,
			 *  on met en évidence l'event cliqué et on fait défiler la liste jusqu'à lui.
			 *  
			 *  Sinon on garde la couleur par défaut.
			 */
				if (sservice.getSelectedEvent() != -1) { // un event est sélectionné
					// The stored event is matched by list position, not by point identity.
					if (sservice.getSelectedEvent() == position) {
						activeItem.setBackgroundColor(Color.parseColor("#36C2F1")); // Bleu
						// setSelectionFromTop makes this row the list selection at its current
						// vertical offset, which brings the highlighted event into view.
						int top = (activeItem == null) ? 0 : activeItem.getTop();  
						((ListView) parent).setSelectionFromTop(position, top);
					} else {
						// Every path sets a colour explicitly, so a recycled view that was
						// highlighted before is reset to white.
						activeItem.setBackgroundColor(Color.parseColor("#F3F1F2")); // Blanc
					}
				} else {
					activeItem.setBackgroundColor(Color.parseColor("#F3F1F2")); // Blanc
				}

			v.setOnClickListener(new ShowMapPoint(position));
		}
		return v;
	}
	
	
	
	
	
	/**
	 * Remembers the row position. It works on SiteService.getInstance() rather than on the
	 * adapter's own field.
	 */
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
			  // Event and option selections exclude each other: choosing an event resets the
			  // option index to -1 and the type to an empty string, so the option lists stop
			  // highlighting.
			  sservice.setSelectedEvent(iindex);    	// evenement selectionné sur la carte
			  sservice.setSelectedOption(-1);  // pas d'option selectionnée
			  sservice.setSelecteOptionType(""); // pas de selection 
			  tabhost.setCurrentTab(0);  // on se positionne sur l'onglet des cartes
			
       }
    }

	
	 /**
	  * Opens the detail screen for one event. The marker is always img_marker_event_off, whereas
	  * the option adapter passes the drawable it was given.
	  */
	 private class showDetail implements View.OnClickListener
	    {
	    	Point p;
	    	
	    	public showDetail(Point pt)
	        {
	           p = pt;
	        }
			
	        public void onClick(View v)
	        {
	        	 Intent openDetail = new Intent(returnActivity, InfoDetailActivity.class);
	        	 openDetail.putExtra(ApplicationConstants.SITE_INFOBULLE_EVENT, p);
	        	 openDetail.putExtra(ApplicationConstants.SITE_MARKER_ID, R.drawable.img_marker_event_off);
	        	 returnActivity.startActivity(openDetail);
	        }
	    }

	  
}
