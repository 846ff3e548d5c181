/*
 * Builds the home screen: gives the link buttons their fonts, wires each to start its screen with
 * a transition animation, and picks one of three race map buttons from the status in the "resume"
 * extra. Before any listener is set, saved site map choices are cleared. The race status also sets
 * flags on the shared MapOptionsService singleton, which the race map click then resets before
 * starting RaceActivity. Each resume clears the site option list and finishes the activity when
 * the static SystemUtil.quit flag is set.
 */
package com.obbelio.tracking.android.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.about.AboutActivity;
import com.obbelio.tracking.android.activity.partner.PartnerActivity;
import com.obbelio.tracking.android.activity.race.RaceActivity;
import com.obbelio.tracking.android.activity.site.SiteActivity;
import com.obbelio.tracking.android.activity.twitter.TwitterActivity;
import com.obbelio.tracking.android.general.ApplicationConstants;
import com.obbelio.tracking.android.model.Resume;
import com.obbelio.tracking.android.service.MapOptionsService;
import com.obbelio.tracking.android.service.SiteService;
import com.obbelio.tracking.android.util.DateUtil;
import com.obbelio.tracking.android.util.FontUtil;
import com.obbelio.tracking.android.util.SystemUtil;

public class MainActivity extends Activity {
	
	private static String TAG = "TransatQSM2012-android";
    
	private Button btnSiteQc;
	private Button btnSiteMa;
	private Button btnTwitter;
	private Button btnAbout;
	private Button btnPartner;
	private View btnRaceMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Log.i(TAG, "onCreate");
        this.setContentView(R.layout.main_screen);
        // Runs on every creation, so the site layer and map background choices saved by earlier
        // visits do not carry over into this session.
        clearSaving();
        
        // LINKS BUTTON
        btnTwitter =  ((Button) findViewById(R.id.btnTwitter));
        btnTwitter.setTypeface(FontUtil.getKnockout51MiddleWeight(this.getAssets()));
        
        btnPartner =  ((Button) findViewById(R.id.btnPartner));
        btnPartner.setTypeface(FontUtil.getKnockout51MiddleWeight(this.getAssets()));
        
        btnAbout = (Button) findViewById(R.id.btnAbout);
        btnAbout.setTypeface(FontUtil.getKnockout51MiddleWeight(this.getAssets()));
        
        btnSiteQc = (Button) findViewById(R.id.btnSiteQc);
        btnSiteQc.setTypeface(FontUtil.getArialFont(this.getAssets()));
        
        btnSiteMa = (Button) findViewById(R.id.btnSiteMa);
        btnSiteMa.setTypeface(FontUtil.getArialFont(this.getAssets()));
        
        btnTwitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent openTwitter = new Intent(MainActivity.this, TwitterActivity.class);
            	MainActivity.this.startActivity(openTwitter);
            	overridePendingTransition(R.anim.push_in_up, R.anim.push_out_up);
            }
        });
        
        btnPartner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent openPartner = new Intent(MainActivity.this, PartnerActivity.class);
            	MainActivity.this.startActivity(openPartner);
				overridePendingTransition(R.anim.push_in_up, R.anim.push_out_up);
            }
        });
        
        // getExtras() returns null when the intent has no extras, so the "resume" extra must be
        // supplied by whoever starts this activity, or this line throws.
        Resume resume = (Resume)this.getIntent().getExtras().getSerializable("resume");
        MapOptionsService opService = MapOptionsService.getInstance();
        // The literal is on the left so a null status never throws; "not started".equals(null) and
        // "ended".equals(null) are both false, so a null status lands in the live branch.
        if("not started".equals(resume.getStatus())) {
        	btnRaceMap = findViewById(R.id.btnRaceMapBefore);
        	TextView txtRaceMapDaysLeft = (TextView) findViewById(R.id.txtnRaceMapBefore_days);
        	// A day count of at least one picks the plural text with the count cast to int; under
        	// one day the label text is swapped and the start hour is shown instead of a count.
        	if(resume.getDays() >= 1) {
        		String text = getResources().getQuantityString(R.plurals.race_not_started, (int)resume.getDays(), (int)resume.getDays());
            	txtRaceMapDaysLeft.setText(text);
        	} else {
        		TextView txtRaceMapText = (TextView)findViewById(R.id.txtnRaceMapBefore_text);
        		txtRaceMapText.setText(getString(R.string.btn_before_race_hour));
        		txtRaceMapDaysLeft.setText(DateUtil.getFormattedHour(resume.getDateBegin()));
        	}
        	// Only this branch copies the debug flag; the other two branches leave it as the
        	// singleton already holds it. Old race is set true here and false in both other
        	// branches.
        	opService.setDebug(resume.isAlternateEventDebug());
        	opService.setOldRace(true);
        } else if("ended".equals(resume.getStatus())) {
        	btnRaceMap = findViewById(R.id.btnRaceMapAfter);
        	opService.setOldRace(false);
        } else {
        	// Any status other than the two literals is shown as live, with the day count cast to
        	// int in the race day text.
        	btnRaceMap = findViewById(R.id.btnRaceMapLive);
        	String text = getResources().getString(R.string.race_in_progress, (int)resume.getDays());
        	TextView raceDay = (TextView) findViewById(R.id.day_of_the_race);
        	raceDay.setText(text);
        	raceDay.setVisibility(View.VISIBLE);
        	opService.setOldRace(false);
        }
        // The listener is attached to whichever view the branches above chose, so this call must
        // follow them; moving it earlier would hit a null btnRaceMap.
        addRaceClickListener();
   
        
        // Only the chosen race map view is made visible here; the other two are not touched.
        btnRaceMap.setVisibility(View.VISIBLE);
        
        btnAbout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent openAbout = new Intent(MainActivity.this, AboutActivity.class);
            	MainActivity.this.startActivity(openAbout);
				overridePendingTransition(R.anim.push_in_up, R.anim.push_out_up);
            }
        });
        
        btnSiteQc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent openSite = new Intent(MainActivity.this, SiteActivity.class);
            	// Both site buttons start the same activity and differ only in the KEY_SITE value
            	// and nothing else.
            	openSite.putExtra(ApplicationConstants.KEY_SITE, ApplicationConstants.CITY_TO_START);
            	MainActivity.this.startActivity(openSite);
            	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
        
        btnSiteMa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent openSite = new Intent(MainActivity.this, SiteActivity.class);
            	openSite.putExtra(ApplicationConstants.KEY_SITE, ApplicationConstants.CITY_TO_FINISH);
            	MainActivity.this.startActivity(openSite);
            	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
        
        View obbelioLogo = findViewById(R.id.obbelio_logo);
        obbelioLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent();
            	intent.setAction(Intent.ACTION_VIEW);
            	intent.addCategory(Intent.CATEGORY_BROWSABLE);
            	intent.setData(Uri.parse("http://www.tracking-vendor.example"));
            	startActivity(intent);
				overridePendingTransition(R.anim.push_in_up, R.anim.push_out_up);
            }
        });
    }
    
    /**
     * Removes six keys from the SAVE_SITE_OPTION preferences through one editor. commit() writes
     * synchronously, so the keys are gone before any later screen reads them.
     */
    private void clearSaving() {
    	SharedPreferences saveMyPreference = getSharedPreferences(ApplicationConstants.SAVE_SITE_OPTION, Context.MODE_PRIVATE);
		Editor editor = saveMyPreference.edit();
		
		editor.remove(ApplicationConstants.SHOW_HOTEL);
		editor.remove(ApplicationConstants.SHOW_RESTAURANT);
		editor.remove(ApplicationConstants.SHOW_BAR);
		editor.remove(ApplicationConstants.SHOW_PARKING);
		editor.remove(ApplicationConstants.SHOW_ATM);
		editor.remove(ApplicationConstants.MAP_BACKGROUND_TYPE);
		
		editor.commit();
    }
    
    private void addRaceClickListener(){
        // Click listener on the race map button
    	btnRaceMap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Resetting the shared options on each click means every race map opened from here
            	// starts from the reset state, whatever the branches in onCreate or a previous map
            	// visit left behind.
            	MapOptionsService.getInstance().reset();
            	Intent openRaceMap = new Intent(MainActivity.this, RaceActivity.class);
            	// isFirstCall is always true when the race screen is started from this button.
            	openRaceMap.putExtra("isFirstCall", true);
            	MainActivity.this.startActivity(openRaceMap);
            	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }
    
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ImageView upperImage = (ImageView)findViewById(R.id.upper_image);
        // onRestoreInstanceState runs only when there is saved state, such as after a rotation
        // recreates the activity; the image then shows in portrait and is removed from layout in
        // landscape. A fresh start keeps the layout's own setting.
        if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
        	upperImage.setVisibility(View.VISIBLE);
        }else{
        	upperImage.setVisibility(View.GONE);
        }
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
        // Clears the site option list every time the home screen comes back to the front, then
        // checks the quit flag.
        SiteService.getInstance().clearOptionList();
        // finish() is called after super.onResume(), so the activity still completes its resume
        // before it closes when SystemUtil.quit is true.
        if (SystemUtil.quit)finish();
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
