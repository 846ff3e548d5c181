/*
 * Shows a site's map and, once options load, its list as tabs, driven by the shared SiteService
 * singleton. onCreate subscribes to the service, shows a loading dialog and calls init, which sets
 * the header and adds the map tab from the site extra. The service then calls one dataReceived
 * overload with event info, which is stored for later. It calls the other with option info, which
 * closes the dialog and adds the list tab carrying the site, the stored event info and the
 * options. onDestroy resets the service and its selections, clears the saved site options and
 * drops the geolocate subscription.
 */
package com.obbelio.tracking.android.activity.site;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.sitelist.SiteListActivity;
import com.obbelio.tracking.android.activity.sitemap.SiteMapActivity;
import com.obbelio.tracking.android.general.ApplicationConstants;
import com.obbelio.tracking.android.general.GeneralNotifyers;
import com.obbelio.tracking.android.model.SiteEventInfo;
import com.obbelio.tracking.android.model.SiteOptionInfo;
import com.obbelio.tracking.android.service.SiteService;
import com.obbelio.tracking.android.service.SiteServiceDataCallback;
import com.obbelio.tracking.android.util.AnimUtil;
import com.obbelio.tracking.android.util.FontUtil;
import com.obbelio.tracking.android.util.HttpUtil;

/**
 * The 'site' activity
 *
 */
public class SiteActivity extends TabActivity implements SiteServiceDataCallback {

    /**
     * Logging tag
     */
    private static String TAG = "TransatQSM2012-android";

    /**
     * Kept in a field because the list tab is added later from the options callback, outside init.
     */
    private TabHost tabHost;
    /**
     * Read from the KEY_SITE extra in init; it picks the header and is passed on to the list tab.
     */
    private String cityToShow;
    /**
     * Null until the event callback delivers data; the list tab intent takes whatever it holds
     * when the options arrive.
     */
    private SiteEventInfo siteEventInfo;
    private SiteOptionInfo siteOptionInfo;
    private SiteService service;
    private GeneralNotifyers generalNotifyer;
    private TextView headerTitle;
    private ProgressDialog dialog;

    // ---------- override activity ---------- //


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");


        // requestWindowFeature must precede setContentView, and headerTitle can only be found
        // after the custom header layout is set on the next lines.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.site_screen);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_header_screen);

        headerTitle = (TextView) findViewById(R.id.headerTitle);

        // A shared instance, so its selections and state outlive this activity until onDestroy
        // resets them.
        service = SiteService.getInstance();
        service.subscribe(this);
        generalNotifyer = GeneralNotifyers.getInstance();

        // Only the SiteOptionInfo callback dismisses this dialog (onDestroy too, if that never
        // came). It stays up while event data alone has arrived.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(this.getString(R.string.map_loading_data));
        dialog.show();

        init();

    }

    private void init() {

        tabHost = getTabHost();
        final Context ctx = getApplicationContext();
        // Extras are read without a null check, so the intent must carry them; with no KEY_SITE
        // entry, neither the header text nor the map tab is set.
        Bundle bundle = getIntent().getExtras();

        if (bundle.containsKey(ApplicationConstants.KEY_SITE)) {
            cityToShow = bundle.getString(ApplicationConstants.KEY_SITE);

            // The site value is trimmed before comparison; a match with CITY_TO_START gets the
            // site_header_quebec text, and any other value gets the site_header_stmalo text.
            if (cityToShow.trim().equals(ApplicationConstants.CITY_TO_START)) {
                headerTitle.setText(this.getResources().getString(R.string.site_header_quebec));
            } else {
                headerTitle.setText(this.getResources().getString(R.string.site_header_stmalo));
            }

            Intent showMap = new Intent(ctx, SiteMapActivity.class);
            showMap.putExtra(ApplicationConstants.KEY_SITE, bundle.getString(ApplicationConstants.KEY_SITE));

            setupTab(showMap, this.getResources().getString(R.string.site_map_tab), tabHost);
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

    /**
     * Set up a tab activity
     */
    private void setupTab(final Intent intent, final String tag, TabHost mTabHost) {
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
    public void dataReceived(SiteEventInfo siteEventInfo) {

        // A null event means the request failed and the HTTP error is shown; the dialog stays up,
        // as only the options callback closes it.
        if (siteEventInfo == null) {
            HttpUtil.showHttpError(SiteActivity.this, this.getResources());
        } else {
            this.siteEventInfo = siteEventInfo;
        }

    }

    @Override
    public void dataReceived(SiteOptionInfo siteOptionInfo) {

        // Closed on the first options callback whatever its outcome, and the field is cleared so
        // onDestroy skips it.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (siteOptionInfo == null) {
            HttpUtil.showHttpError(SiteActivity.this, this.getResources());
        } else {
            this.siteOptionInfo = siteOptionInfo;
            Intent showList = new Intent(getApplicationContext(), SiteListActivity.class);
            showList.putExtra(ApplicationConstants.KEY_SITE, cityToShow);
            // Carries the stored event info, null if that callback has not yet delivered or has
            // failed, so the list receives the options with or without events.
            showList.putExtra("siteEvent", siteEventInfo);
            showList.putExtra("siteOption", this.siteOptionInfo);

            setupTab(showList, this.getResources().getString(R.string.site_list_tab), tabHost);
        }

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
        super.onResume();
        // Resume the activity

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onPause() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The shared service is reset when this screen goes away, not when it merely stops, so
        // data arriving while it is hidden still reaches it.
        service.reset();
        // Minus one and the empty string clear the selected event, option and option type in the
        // shared service, so the next site screen starts with none chosen.
        service.setSelectedEvent(-1);
        service.setSelectedOption(-1);
        service.setSelecteOptionType("");
        clearSaving();
        // Unsubscribes from the geolocate notifier of the GeneralNotifyers singleton fetched in
        // onCreate.
        generalNotifyer.unsuscribeNotifyerGeolocateCalled();
        // Still up when the options never came; dismissed so its window does not leak.
        if (dialog != null) {
            dialog.dismiss();
        }
        // super.onDestroy runs last, after the shared service and the saved options are cleared.
        super.onDestroy();
    }

    /**
     * Clears the saved site options.
     */
    private void clearSaving() {

        // The five SHOW_ entries and the map background type are removed from a private
        // preferences file; commit writes the removals synchronously.
        SharedPreferences saveMyPreference = getSharedPreferences(ApplicationConstants.SAVE_SITE_OPTION, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = saveMyPreference.edit();
        editor.remove(ApplicationConstants.SHOW_HOTEL);
        editor.remove(ApplicationConstants.SHOW_RESTAURANT);
        editor.remove(ApplicationConstants.SHOW_BAR);
        editor.remove(ApplicationConstants.SHOW_PARKING);
        editor.remove(ApplicationConstants.SHOW_ATM);
        editor.remove(ApplicationConstants.MAP_BACKGROUND_TYPE);
        editor.commit();

    }

}
