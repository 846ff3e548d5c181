/*
 * Keeps the map layer checkboxes of the options screen exclusive, so at most one layer is on, and
 * mirrors them into MapOptionsService. createCheckboxes picks the boxes that take part, disabling
 * all but day/night for an old race outside debug mode. It then builds a CheckboxListener, which
 * first copies the service's flags onto those boxes and only afterwards subscribes to them.
 * Checking a box clears the others and every layer flag before setting its own.
 */
package com.obbelio.tracking.android.activity.mapoption;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.service.MapOptionsService;

public class MapOptionCheckboxController {

    /**
     * The inner listener reads this field for both the initial state and later updates.
     */
    final MapOptionsService optionsService = MapOptionsService.getInstance();

    private Activity parent;

    /**
     * parent must already have its content view set, because createCheckboxes finds the four layer
     * boxes by id in it.
     */
    public MapOptionCheckboxController(Activity parent) {
        super();
        this.parent = parent;
    }

    public void createCheckboxes() {

        CheckBox mapOptionDayNight = (CheckBox) parent.findViewById(R.id.mapOptionDayNight);
        CheckBox mapOptionWind = (CheckBox) parent.findViewById(R.id.mapOptionWind);
        CheckBox mapOptionSwell = (CheckBox) parent.findViewById(R.id.mapOptionSwell);
        CheckBox mapOptionMultimedia = (CheckBox) parent.findViewById(R.id.mapOptionMultimedia);

        CheckBox[] boxes;

        MapOptionsService optionsService = MapOptionsService.getInstance();
        // For an old race outside debug mode only the day/night box takes part. The other three
        // are disabled and left out of the array, so they are neither loaded from the service nor
        // listened to.
        if (optionsService.isOldRace() && !optionsService.isDebug()) {
            // If it is an old race, only dayNight layer activated !
            mapOptionWind.setEnabled(false);
            mapOptionSwell.setEnabled(false);
            mapOptionMultimedia.setEnabled(false);
            boxes = new CheckBox[] { mapOptionDayNight };
        } else {
            boxes = new CheckBox[] { mapOptionDayNight, mapOptionMultimedia, mapOptionSwell,
                    mapOptionWind };
        }

        new CheckboxListener(boxes).subscribe();
    }

    class CheckboxListener implements OnCheckedChangeListener {

        private CheckBox[] boxes;

        /**
         * init runs here, before subscribe attaches this listener, so the setChecked calls that
         * load the stored state do not reach onCheckedChanged.
         */
        public CheckboxListener(CheckBox[] boxes) {
            super();
            this.boxes = boxes;

            init();
        }

        // Set each box from the current layer state
        public void init() {
            for (CheckBox cb : boxes) {
                // Boxes are matched by view id; a box with any other id keeps its layout state.
                switch (cb.getId()) {
                case R.id.mapOptionDayNight:
                    cb.setChecked(optionsService.isDayNight());
                    break;
                case R.id.mapOptionSwell:
                    cb.setChecked(optionsService.isSwell());
                    break;
                case R.id.mapOptionWind:
                    cb.setChecked(optionsService.isWind());
                    break;
                case R.id.mapOptionMultimedia:
                    cb.setChecked(optionsService.isMultimedia());
                    break;
                default:
                    break;
                }
            }

        }

        public void subscribe() {
            for (CheckBox cb : boxes) {
                cb.setOnCheckedChangeListener(this);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            System.out.println("Calling onCheckedChanged for " + buttonView.getText());

            // Prevent multi activated
            if (isChecked) {
                // Unchecking each other box runs this callback again with false, which clears that
                // box's own flag. All four flags are then reset, and the switch below sets the
                // clicked one. Example: wind is on and the user checks swell; the wind box is
                // unchecked, every flag is cleared, then swell is set true. configChanged is
                // raised only when a box becomes checked; unchecking a box only clears its flag.
                for (CheckBox cb : boxes) {
                    if (cb.getId() != buttonView.getId()) {
                        cb.setChecked(false);
                    }
                }
                optionsService.setConfigChanged(true);
                optionsService.setDayNight(false);
                optionsService.setMultimedia(false);
                optionsService.setSwell(false);
                optionsService.setWind(false);
            }

            switch (buttonView.getId()) {
            case R.id.mapOptionDayNight:
                optionsService.setDayNight(isChecked);
                break;
            case R.id.mapOptionSwell:
                optionsService.setSwell(isChecked);
                break;
            case R.id.mapOptionWind:
                optionsService.setWind(isChecked);
                break;
            case R.id.mapOptionMultimedia:
                optionsService.setMultimedia(isChecked);
                break;
            default:
                break;
            }
        }
    }

}
