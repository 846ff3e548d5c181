package com.obbelio.tracking.android.activity.boatlist;

import android.app.ListActivity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.adapter.BoatListItemAdapter;
import com.obbelio.tracking.android.activity.adapter.MergeAdapter;
import com.obbelio.tracking.android.activity.map.BoatItemizedOverlay;
import com.obbelio.tracking.android.activity.mapoption.MapOptionActivity;
import com.obbelio.tracking.android.service.RaceService;
import com.obbelio.tracking.android.service.RaceServiceDataCallback;
import com.obbelio.tracking.android.util.FontUtil;
import com.obbelio.tracking.model.Category;
import com.obbelio.tracking.model.Entity;
import com.obbelio.tracking.model.Event;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/************************************************************
 * Lists the boats of each category for the position        *
 * currently selected in the race service.                  *
 ************************************************************/
public class BoatListActivity extends ListActivity implements RaceServiceDataCallback{
	
	private static String TAG = "TransatQSM2012-android";
    
	/** Source of the race data. **/
    private RaceService service;
    
    /** Position whose data is currently displayed **/
    private int positionShown;
    
    private Typeface myTypeface;
    
    private MergeAdapter mad;
        
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        this.setContentView(R.layout.boat_list_screen);
    	
    	service = (RaceService) this.getIntent().getExtras().getSerializable("raceService");
    	// -1 differs from any real position, so the first dataReceived call with data builds the
    	// list, whether it comes at once from subscribe or later.
    	positionShown = -1;
    	service.subscribe(this);
	}
    
    /** Rebuilds the list when data is received for a new position.
     */
	public  void dataReceived(Event evt) {
		if (evt != null) {
			// The list is rebuilt only when the service has moved to another position. Repeated
			// callbacks for the same position keep the existing adapter and scroll state.
			if (positionShown != service.getCurrentPosition()) {
				positionShown = service.getCurrentPosition();
				
				mad = new MergeAdapter();
				List<Category> catList = evt.getCategories();
				// Counts only non-empty categories, so header styles follow display order and not
				// the order in the event.
				int i = 0;
				for (Category cat:catList) {
					if (cat.getEntities().size() > 0) {
						i++;
						mad.addView(buildCategoryHeader(MapOptionActivity.getClassLocalize(cat.getCode(), this.getResources()), i));
						// Sort by status descending, then by rank, unranked (-1) boats last
						Collections.sort(cat.getEntities(), new Comparator<Entity>() {
							@Override
							public int compare(Entity en1, Entity en2) {
								int result = 0;
								// Each entity must have a status entry at index positionShown. The
								// difference is negated so higher statuses sort first: statuses 3
								// and 1 give 2, then -2, so en1 comes first.
								int statutResult = en1.getStatuses().get(positionShown).getStatus() - en2.getStatuses().get(positionShown).getStatus();
								if(statutResult != 0) {
									result = - statutResult;
								} else {
									int rank1 = en1.getStatuses().get(positionShown).getRank();
									int rank2 = en2.getStatuses().get(positionShown).getRank();
									// Equal ranks, including two unranked (-1) boats, compare as
									// equal.
									if(rank1 == rank2) return 0;
									if(rank1 == -1) {
										result=1;
									} else if(rank2 == -1) {
										result= -1;
									} else {
										// Ascending rank, e.g. ranks 2 and 5 give -3, so rank 2
										// comes first.
										result=rank1-rank2;
									}
									
								}
								return result;
								
							}
						});
						// The sort above reorders the category's own entity list in place, and the
						// adapter receives that sorted list.
						mad.addAdapter(new BoatListItemAdapter(getApplicationContext(), R.layout.boat_list_item, 0, cat.getEntities(), positionShown, FontUtil.getArialFont(this.getAssets()), this, evt.getTicMin()));
					}
					
				}
				setListAdapter(mad);
			}
		}
		
	
	}
	
    /**
     * i is the 1-based index among non-empty categories: 1 and 2 get their own backgrounds, and
     * every later category shares the third one.
     */
    private View buildCategoryHeader(String code, int i) {
    	TextView txt = new TextView(this);
    	txt.setTypeface(FontUtil.getArialBlackFont(this.getAssets()));
    	if (i == 1) {
    		txt.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.boat_list_header_first_class));
    	} else if (i == 2) {
    		txt.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.boat_list_header_second_class));
    	} else {
    		txt.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.boat_list_header_third_class));
    	}

    	txt.setPadding(5, 0, 0, 0);
    	txt.setTextColor(Color.WHITE);
    	txt.setTextSize(25);
    	txt.setEllipsize(TextUtils.TruncateAt.END);
    	txt.setLines(1);
    	txt.setText(code);
    	
    	return txt;
    }
    
    
    public int getPositionShown() {
		return positionShown;
	}
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes from the service's current event. This rebuilds the list only if the position
        // changed while the screen was away.
        this.dataReceived(service.getEvent());
        // -1 means no boat is selected on the map, and there is no list before data came. Header
        // rows are plain Views, hence the instanceof check. The loop does not stop at a match, so
        // the last matching row wins.
        if(BoatItemizedOverlay.selectedId != -1 && mad != null) {
    		int cnt = getListView().getAdapter().getCount();
    		for(int i = 0; i<cnt; i++) {
    			Object obj = getListView().getAdapter().getItem(i);
    			if(obj instanceof Entity) {
    				if(((Entity)obj).getId() == BoatItemizedOverlay.selectedId){
    					getListView().setSelectionFromTop(i, 0);
    				}
    			}
    		}
        }
        
        // Force list repainting operation
        getListView().invalidateViews();
        
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
	
}
