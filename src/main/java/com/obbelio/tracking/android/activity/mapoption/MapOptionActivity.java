/*
 * Builds the race options screen from a category list passed in the launching intent and writes
 * every choice straight into the MapOptionsService singleton, whose state outlives this activity,
 * so choices survive between visits. onCreate adds one checkbox per category, hands the layer
 * checkboxes to MapOptionCheckboxController, and wires the map and satellite radio buttons. Every
 * listener also raises the service's configChanged flag, so the map side can tell that options
 * were touched. getClassLocalize turns a category code into a label through a string resource
 * lookup.
 */
package com.obbelio.tracking.android.activity.mapoption;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.model.CategoryInfo;
import com.obbelio.tracking.android.service.MapOptionsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the race options: the boat classes to show, the map layer and the map type.
 */
public class MapOptionActivity extends Activity {

    private static String TAG = "TransatQSM2012-android";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        // Init the content view
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // The custom title feature has to be requested before setContentView, and the title layout
        // can only be installed after it, so these three calls must keep this order.
        setContentView(R.layout.map_option_screen);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_header_screen);

        // The launching intent must carry extras holding a serializable List<CategoryInfo> under
        // the key "categories". The cast is unchecked, so a list of another element type only
        // fails later, when an element is read as CategoryInfo.
        @SuppressWarnings("unchecked")
        List<CategoryInfo> categories =
                (List<CategoryInfo>) getIntent().getExtras().getSerializable("categories");

        LinearLayout classesLayout = (LinearLayout) findViewById(R.id.entitiesClassesLayout);
        TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText(R.string.race_option_header);

        // Map Option service
        final LayoutInflater factory = LayoutInflater.from(getApplicationContext());
        final MapOptionsService optionsService = MapOptionsService.getInstance();

        // Category activation
        if (optionsService.getActiveClasses() == null) {
            // Runs only while the service has no list yet: every category id is added, so all
            // classes start active. Later visits reuse the stored list and keep the user's earlier
            // choices.
            optionsService.setActiveClasses(new ArrayList<Integer>());
            for (CategoryInfo cat : categories) {
                optionsService.getActiveClasses().add(cat.getId());
            }
        }

        for (final CategoryInfo cat : categories) {
            CheckBox cb = (CheckBox) factory.inflate(R.layout.generic_checkbox, null);
            cb.setText(getClassLocalize(cat.getCode(), getResources()));
            // The initial state is set before the listener is attached, so this call does not
            // reach onCheckedChanged or mark the config changed.
            cb.setChecked(optionsService.getActiveClasses().contains(cat.getId()));

            cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton checkbox, boolean value) {
                    MapOptionsService service = MapOptionsService.getInstance();
                    // The contains guards keep each id in the list at most once. Removal goes
                    // through indexOf and remove(int), deleting the element at the found position.
                    // Example: active ids [3, 5]; unchecking class 5 finds index 1 and leaves [3];
                    // checking it again appends 5, giving [3, 5].
                    if (!value && service.getActiveClasses().contains(cat.getId())) {
                        int idx = service.getActiveClasses().indexOf(cat.getId());
                        service.getActiveClasses().remove(idx);
                    } else if (value && !service.getActiveClasses().contains(cat.getId())) {
                        service.getActiveClasses().add(cat.getId());
                    }
                    // Set on every callback, even when the guards above left the list unchanged.
                    service.setConfigChanged(true);
                }
            });
            classesLayout.addView(cb);
        }

        // Layer option
        new MapOptionCheckboxController(this).createCheckboxes();

        // Map type
        final RadioButton mapOptionMapTypeMap = (RadioButton) findViewById(R.id.mapOptionMapTypeMap);
        final RadioButton mapOptionMapTypeSatellite =
                (RadioButton) findViewById(R.id.mapOptionMapTypeSatellite);

        // Only the checked transition acts. The callback for a button losing its check is ignored,
        // so only the newly selected type writes the satellite flag.
        mapOptionMapTypeMap.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    optionsService.setConfigChanged(true);
                    optionsService.setSatellite(false);
                }

            }
        });

        mapOptionMapTypeSatellite.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    optionsService.setConfigChanged(true);
                    optionsService.setSatellite(true);
                }

            }
        });

        // The listeners are already attached here. If the chosen button was not already checked in
        // the layout, setChecked runs its listener, which stores the same satellite value again
        // and sets configChanged.
        if (optionsService.isSatellite()) {
            mapOptionMapTypeSatellite.setChecked(true);
        } else {
            mapOptionMapTypeMap.setChecked(true);
        }
    }

    /**
     * Builds a resource name from race_option_classes_ plus the code, trimmed, lower-cased and
     * with each space turned into an underscore. Example: " Multi 50 " becomes
     * race_option_classes_multi_50. Returns null when getIdentifier finds no such string and
     * returns 0.
     */
    public static String getClassLocalize(String value, Resources resources) {
        value = value.trim().toLowerCase().replaceAll(" ", "_");

        value = "race_option_classes_" + value;
        String result = null;
        int resID =
                resources.getIdentifier(value, "string", "com.obbelio.tracking.android");

        if (resID != 0) {
            System.out.println("ID: " + resID);
            result = resources.getString(resID);
        }

        return result;
    }

    /**
     * Called when the BACK button is pressed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity first; calling the override right after it
        // makes the fade pair replace the default exit animation.
        overridePendingTransition(R.anim.info_fade_in, R.anim.fade_out);
    }

    /**
     * This and the other lifecycle overrides below only delegate to the superclass.
     */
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

    /**
     * Sets the push-up animation pair on every resume, not only on first entry.
     */
    @Override
    public void onResume() {
        // Animate the appearance of the UI
        overridePendingTransition(R.anim.push_in_up, R.anim.push_out_up);
        super.onResume();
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
