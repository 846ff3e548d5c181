/*
 * Hosts a race's map and boat list as two tabs, each an activity started from an intent that
 * carries this screen's RaceService. onCreate builds the service, restores the saved position into
 * it and subscribes as its callback. Loading then starts either at once or after an old-race
 * notice is acknowledged. startUpService shows a loading dialog that dataReceived closes when the
 * service reports back. onResume and onPause signal the service's shutdown thread, and the saved
 * state carries the position and a flag that skips the notice on recreation.
 */
package com.obbelio.tracking.android.activity.race;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.boatlist.BoatListActivity;
import com.obbelio.tracking.android.activity.map.MapViewActivity;
import com.obbelio.tracking.android.service.MapOptionsService;
import com.obbelio.tracking.android.service.RaceService;
import com.obbelio.tracking.android.service.RaceServiceDataCallback;
import com.obbelio.tracking.android.util.AnimUtil;
import com.obbelio.tracking.android.util.FontUtil;
import com.obbelio.tracking.android.util.HttpUtil;
import com.obbelio.tracking.android.util.MapUtil;
import com.obbelio.tracking.model.Event;

/**
 * The Activity which holds the map and boat list tabs of a race.
 *
 */
public class RaceActivity extends TabActivity implements RaceServiceDataCallback {

    /**
     * Logging tag
     */
    private static String TAG = "TransatQSM2012-android";

    /**
     * Loading dialog
     */
    private ProgressDialog dialog;
    /**
     * Created anew in each onCreate and handed to both tabs; only its current position survives
     * recreation, through the saved state.
     */
    private RaceService service;
    /**
     * Holds the start time in milliseconds while loading, then the elapsed time once dataReceived
     * subtracts it, for example 1500 for a start at 10000 and data at 11500.
     */
    private long time;

    // ---------- override activity ---------- //
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        service = new RaceService();
        // Restored before the service is handed to the tabs, so both tabs receive a service
        // already at the saved position.
        if (savedInstanceState != null && savedInstanceState.containsKey("savedCurrentPosition")) {
            service.setCurrentPosition(savedInstanceState.getInt("savedCurrentPosition"));
        }

        // Subscribed before startService runs, so the first load can reach dataReceived.
        service.subscribe(this);

        // Window features must be requested before setContentView; the custom header layout is
        // applied right after, and only then can headerTitle be found.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.race_screen);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_header_screen);

        MapUtil.setHeaderText(service, (TextView) findViewById(R.id.headerTitle));

        final TabHost tabHost = getTabHost();
        final Context ctx = getApplicationContext();

        Intent intentMapView = new Intent(ctx, MapViewActivity.class);
        intentMapView.putExtra("raceService", service);
        // The flag is forwarded to the map tab and then removed from this activity's intent, so
        // later reads of that intent give the default false.
        intentMapView.putExtra("isFirstCall", getIntent().getBooleanExtra("isFirstCall", false));
        getIntent().removeExtra("isFirstCall");

        Intent intentBoatList = new Intent(ctx, BoatListActivity.class);
        intentBoatList.putExtra("raceService", service);

        setupTab(intentMapView, getString(R.string.race_map_tab), tabHost);
        setupTab(intentBoatList, getString(R.string.race_list_tab), tabHost);

        MapOptionsService optionsService = MapOptionsService.getInstance();

        // For an old race, loading starts only once the notice is dismissed with OK; after a
        // recreation, marked by afterRotate, the notice is skipped and loading starts at once.
        if (optionsService.isOldRace()) {
            if (savedInstanceState != null && savedInstanceState.getBoolean("afterRotate")) {
                startUpService();
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(RaceActivity.this).create();
                alertDialog.setMessage(this.getResources().getString(R.string.old_race_text));
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startUpService();
                    }
                });
                alertDialog.show();
            }
        } else {
            startUpService();
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Fade In Animation between Tab Changes
                View currentView = tabHost.getCurrentView();
                currentView.setAnimation(AnimUtil.fadeAnimation());
            }
        });

    }

    private void startUpService() {
        // A fresh dialog per call; the user cannot dismiss it, so it stays until dataReceived or
        // onDestroy closes it.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.map_loading_data));
        dialog.show();
        time = System.currentTimeMillis();

        service.startService();
    }

    /* (non-Javadoc)
     * @see com.obbelio.tracking.android.service.RaceServiceDataCallback#dataReceived(com.obbelio.tracking.model.Event)
     *
     * A callback from the service, when a data it has stored is ready.
     * Dismisses the loading dialog and shows an error if no data was received.
     */
    @Override
    public void dataReceived(Event event) {

        // The null check lets only the first callback after startUpService close the dialog and
        // turn time into a duration; later callbacks leave both alone.
        if (dialog != null) {
            time = System.currentTimeMillis() - time;
            dialog.dismiss();
            dialog = null;
        }

        // A null event means the load failed, so the HTTP error is shown; the dialog has already
        // been closed above.
        if (event == null) {
            HttpUtil.showHttpError(RaceActivity.this, getResources());
        }

    }

    /**
     * Set up a tab activity
     */
    private void setupTab(final Intent intent, final String tag, TabHost mTabHost) {
        // The same string serves as the tab's tag and its label, and the tab's content is the
        // activity the intent starts.
        View tabview = createTabView(mTabHost.getContext(), tag, getAssets());
        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent));
    }

    private static View createTabView(final Context context, final String text, AssetManager myAsset) {
        View view = LayoutInflater.from(context).inflate(R.layout.utl_tabs, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setTypeface(FontUtil.getKnockout51MiddleWeight(myAsset));
        tv.setText(text);
        return view;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Restart the activity

    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity is becoming visible

    }

    @Override
    public void onResume() {
        // After super.onResume the shutdown thread is told to restart, pairing with the stop
        // signal sent from onPause.
        super.onResume();
        // Resume the activity
        service.getShutDownThread().notifyListenerToRestart();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Save the current position and mark the state as saved
        savedInstanceState.putInt("savedCurrentPosition", service.getCurrentPosition());
        // Set on every save, not only on rotation; onCreate reads it to skip the old-race notice
        // when the activity is rebuilt.
        savedInstanceState.putBoolean("afterRotate", true);
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onPause() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        super.onPause();
        // the activity is no longer active

        service.getShutDownThread().notifyListenerToStop();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed only if dataReceived never cleared the field, that is, when no
        // data arrived.
        super.onDestroy();
        // The activity is destroyed, so is its loading dialog
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
