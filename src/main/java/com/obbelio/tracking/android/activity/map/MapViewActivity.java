/*
 * Shows a race on a map and replays it along a timeline. `onCreate` stacks the overlays on a
 * `MapView`, reads the `RaceService` passed in the intent, and wires the timeline, playback and
 * option buttons. `RaceService` then pushes event data through `dataReceived`, which sizes the
 * timeline from the first entity's statuses, picks the position to show and refreshes the
 * overlays. Moving the `SeekBar` feeds `setCurrentPosition` and the overlays' `setPos`, and a
 * `Handler` loop advances it during playback. The map view is saved in `onPause` and
 * `onSaveInstanceState` and brought back through the static `RaceService.restoreView` flag and the
 * saved `Bundle`.
 */
package com.obbelio.tracking.android.activity.map;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.boatinfo.BoatInfoActivity;
import com.obbelio.tracking.android.activity.map.tiles.DayNightItemizedOverlay;
import com.obbelio.tracking.android.activity.map.tiles.SwellItemizedOverlay;
import com.obbelio.tracking.android.activity.map.tiles.WindItemizedOverlay;
import com.obbelio.tracking.android.activity.mapoption.MapOptionActivity;
import com.obbelio.tracking.android.activity.site.SiteActivity;
import com.obbelio.tracking.android.general.ApplicationConstants;
import com.obbelio.tracking.android.model.BoatInfoEntity;
import com.obbelio.tracking.android.model.CategoryInfo;
import com.obbelio.tracking.android.service.MapOptionsService;
import com.obbelio.tracking.android.service.RaceService;
import com.obbelio.tracking.android.service.RaceServiceDataCallback;
import com.obbelio.tracking.android.util.DateUtil;
import com.obbelio.tracking.android.util.MapUtil;
import com.obbelio.tracking.android.util.RankChangeUtil;
import com.obbelio.tracking.model.Category;
import com.obbelio.tracking.model.Entity;
import com.obbelio.tracking.model.Event;
import com.obbelio.tracking.model.Status;
import com.obbelio.tracking.model.WayPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * This activity displays a google map and its various features such as Paths,
 * race course, wind, ...
 * 
 */
public class MapViewActivity extends MapActivity implements RaceServiceDataCallback, SiteMarkerTapListener {

    /**
     * When true, the next `dataReceived` with an event zooms to the fleet once and then clears
     * this flag. It starts false after a restore from saved state, so the restored zoom is kept.
     */
    private boolean resetMap = true;

    private MapView mapView;
    private RaceService service;

    private BoatItemizedOverlay boatsOverlay;
    private PathsOverlay pathsOverlay;
    private RouteItemizedOverlay routeOverlay;
    private StartFinishItemizedOverlay startFinishOverlay;
    private DayNightItemizedOverlay dayNightOverlay;
    private WindItemizedOverlay windOverlay;
    private SwellItemizedOverlay swellOverlay;
    private MultimediaItemizedOverlay multimediaOverlay;

    private static String TAG = "TransatQSM2012-android";

    /**
     * Hides the timeline panel after five idle seconds. It is started in `onResume`, and `onPause`
     * interrupts it and swaps in a fresh instance because a `Thread` cannot be started twice.
     */
    private TimelineThread timelineHideThread = new TimelineThread();
    /**
     * Runs on the UI thread, so the background `TimelineThread` can hide the panel by sending an
     * empty message here instead of touching the view itself.
     */
    private Handler closeTimelineHandler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            MapViewActivity.this.findViewById(R.id.timelineContainer).setVisibility(View.INVISIBLE);
        }
    };

    /**
     * `oldZoomLevel`, the centre and the span fields make up the last view recorded by `saveView`.
     * `isOldView` compares the live map against them to tell whether the user has moved the map
     * since then.
     */
    private int oldZoomLevel; // Change this to double if necessary
    private int centerX; // Change this to double if necessary
    private int centerY; // Change this to double if necessary
    private int spanX; // Change this to double if necessary
    private int spanY; // Change this to double if necessary
    /**
     * Timeline position recovered from saved state, or -1 when there is none. `dataReceived` uses
     * it once and then resets it to -1.
     */
    private int oldProgress;

    /**
     * Lets `refreshEntities` recentre on the selected boat or the fleet only on the first refresh
     * after a fresh start, not after a restore.
     */
    private boolean repositionFirstTime = true;

    /**
     * Set from saved state when playback was running at save time; `dataReceived` restarts
     * playback once and clears it.
     */
    private boolean oldPlaybackStarted;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.map_screen);

        /* Get the map information. */
        mapView = (MapView) findViewById(R.id.map_view);

        // Requires the launching intent to carry a serializable `RaceService` under "raceService";
        // without extras the `getExtras()` result is null and this line throws.
        service = (RaceService) getIntent().getExtras().getSerializable("raceService");
        final View boatInfoPopup = getLayoutInflater().inflate(R.layout.map_boat_info, mapView, false);

        // Built before the other overlays because `BoatItemizedOverlay` receives it, but added to
        // the map last so it is drawn above everything else.
        multimediaOverlay = new MultimediaItemizedOverlay(this, this, service);

        // Overlays are drawn in list order, so the weather layers added first sit beneath the
        // paths, course marks and boats added after them.
        dayNightOverlay = new DayNightItemizedOverlay(getResources().getDrawable(R.drawable.img_btn_geolocate_off),
            getApplicationContext(), this);
        mapView.getOverlays().add(dayNightOverlay);

        windOverlay = new WindItemizedOverlay(getResources().getDrawable(R.drawable.img_btn_geolocate_off),
            getApplicationContext(), this);
        mapView.getOverlays().add(windOverlay);

        swellOverlay = new SwellItemizedOverlay(getResources().getDrawable(R.drawable.img_btn_geolocate_off),
            getApplicationContext(), this);
        mapView.getOverlays().add(swellOverlay);

        pathsOverlay = new PathsOverlay(getResources().getColor(R.color.raceMapBoatPath),
            getResources().getColor(R.color.raceMapBoatPathSelected));
        mapView.getOverlays().add(pathsOverlay);

        startFinishOverlay = new StartFinishItemizedOverlay(this, this, service, boatInfoPopup);
        mapView.getOverlays().add(startFinishOverlay);

        routeOverlay = new RouteItemizedOverlay(this, this, service, boatInfoPopup);
        mapView.getOverlays().add(routeOverlay);

        boatsOverlay = new BoatItemizedOverlay(getResources(), this, service, boatInfoPopup, multimediaOverlay);
        mapView.getOverlays().add(boatsOverlay);

        mapView.getOverlays().add(multimediaOverlay);

        final GestureDetector detector = new GestureDetector(new MapGestureDetector(mapView));
        mapView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                boolean retour = true;
                // Any touch first halts panning or animation in progress, so a finger on the map
                // takes over from a running `animateTo` or pan.
                mapView.getController().stopPanning();
                mapView.getController().stopAnimation(false);
                // On release, if `MapUtil.makeLonLatCorrections` reports that it adjusted the map,
                // the event is consumed (`retour` stays true) without reaching the gesture
                // detector. Every other event goes to the detector, and a press first records the
                // state that later corrections work from.
                if (event.getAction() == MotionEvent.ACTION_UP && MapUtil.makeLonLatCorrections(mapView)) {
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        MapUtil.prepareLonLatCorrections(mapView);
                    }
                    retour = detector.onTouchEvent(event);
                }

                return retour;
            }

        });
        final Button timelineButton = (Button) findViewById(R.id.race_map_timeline);
        final View timelineContainer = (View) findViewById(R.id.timelineContainer);
        timelineButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Each timeline interaction calls `reset`, which restarts the five-second
                // countdown before `TimelineThread` hides the panel again.
                timelineHideThread.reset();
                timelineContainer.setVisibility(View.VISIBLE);
            }
        });

        timelineContainer.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                timelineHideThread.reset();
            }
        });

        final Button timelineContainerHideButton = (Button) findViewById(R.id.timelineContainerHide);
        timelineContainerHideButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                timelineContainer.setVisibility(View.INVISIBLE);
            }
        });

        final ToggleButton startTimelinePlaybackButton = (ToggleButton) findViewById(R.id.startTimelinePlayback);
        startTimelinePlaybackButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                timelineHideThread.reset();
                if (startTimelinePlaybackButton.isChecked()) {
                    startPlayback();
                } else {
                    stopPlayback();
                }

            }
        });

        final SeekBar timeline = (SeekBar) findViewById(R.id.timeline);
        // Grabbing the slider stops playback. When the finger lifts, the map zooms and recentres
        // on the fleet only if `MapUtil.isFleetOutOfRange` says the fleet at the chosen position
        // is out of view. Returning false leaves the `SeekBar` to handle the drag itself.
        timeline.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                timelineHideThread.reset();
                stopPlayback();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (service != null && service.getEvent() != null && service.getEvent().getEntities() != null) {
                        List<Entity> entities = service.getEvent().getEntities();
                        if (MapUtil.isFleetOutOfRange(mapView, entities, service.getCurrentPosition())) {
                            zoomToFleet(entities);
                            centerToFleet(entities, service.getCurrentPosition());
                        }
                    }
                }
                return false;
            }
        });

        /** Defining a SeekBar Progress Change Listener */
        timeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(final SeekBar arg0) {
            }

            public void onStartTrackingTouch(final SeekBar arg0) {
            }

            // Fires for user drags, playback steps and the programmatic `setProgress` calls in
            // `dataReceived`. It moves the service, the weather layers, the boats and the paths to
            // the new position and closes any boat popup.
            public void onProgressChanged(final SeekBar arg0, final int arg1, final boolean arg2) {
                setCurrentPosition(timeline.getProgress());
                boatsOverlay.setPos(timeline.getProgress());
                pathsOverlay.setPos(timeline.getProgress());
                boatsOverlay.removePopup();
                // The map follows the selected boat or the fleet only while it still shows the
                // last saved view. Once the user pans or zooms, playback stops moving the map.
                // `saveView` then re-records the view so the next step compares against where
                // playback left it.
                if (isOldView()) {
                    repositionMapOnPlayback();
                    saveView();
                }
                mapView.postInvalidate();
            }
        });

        final Button centerOnFleetButton = (Button) findViewById(R.id.race_map_flotte);
        centerOnFleetButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Fits the zoom to the fleet at the current timeline position;
                // `MapUtil.setFleetZoomLevel` does the fitting.
                MapUtil.setFleetZoomLevel(mapView, service.getEvent().getEntities(), service.getCurrentPosition());
            }
        });

        final View mapOptionsButton = this.findViewById(R.id.race_map_options);
        mapOptionsButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                boatsOverlay.removePopup();

                Intent openOptions = new Intent(MapViewActivity.this, MapOptionActivity.class);
                List<CategoryInfo> categories = new ArrayList<CategoryInfo>();
                // Only categories that have at least one entity are offered as options, passed as
                // code and id pairs in a serializable list.
                for (Category cat : service.getEvent().getCategories()) {
                    if (cat.getEntities() != null && cat.getEntities().size() > 0) {
                        categories.add(new CategoryInfo(cat.getCode(), cat.getId()));
                    }
                }

                openOptions.putExtra("categories", (Serializable) categories);

                startActivity(openOptions);
            }
        });

        // The "restoreState" flag is written only by `onSaveInstanceState`, so this branch runs
        // only when the activity is recreated, for example after rotation. It keeps the saved zoom
        // and centre and suppresses the first-time repositioning. Setting
        // `RaceService.restoreView` makes `onResume` apply the saved view.
        if (savedInstanceState != null && savedInstanceState.getBoolean("restoreState")) {
            repositionFirstTime = false;
            resetMap = false;
            RaceService.restoreView = true;
            oldZoomLevel = savedInstanceState.getInt("zoomLevel"); // Change this to double if necessary
            centerX = savedInstanceState.getInt("centerX"); // Change this to double if necessary
            centerY = savedInstanceState.getInt("centerY"); // Change this to double if necessary
            oldProgress = savedInstanceState.getInt("currentPosition");
            oldPlaybackStarted = savedInstanceState.getBoolean("oldPlaybackStarted");
        } else {
            oldProgress = -1;
        }
    }

    /**
     * Records zoom, centre (microdegrees) and span, so `isOldView` can detect user moves and
     * `restoreView` can reapply zoom and centre.
     */
    private void saveView() {
        oldZoomLevel = mapView.getZoomLevel();
        centerX = mapView.getMapCenter().getLongitudeE6();
        centerY = mapView.getMapCenter().getLatitudeE6();
        spanX = mapView.getLongitudeSpan();
        spanY = mapView.getLatitudeSpan();

    }

    /**
     * The view counts as unchanged only if all five values match exactly; any pan or zoom breaks
     * equality.
     */
    private boolean isOldView() {
        return oldZoomLevel == mapView.getZoomLevel()
                && centerX == mapView.getMapCenter().getLongitudeE6()
                && centerY == mapView.getMapCenter().getLatitudeE6()
                && spanX == mapView.getLongitudeSpan()
                && spanY == mapView.getLatitudeSpan();
    }

    /**
     * `GeoPoint` takes latitude first, so `centerY` (latitude) comes before `centerX` (longitude).
     */
    private void restoreView() {
        mapView.getController().setZoom(oldZoomLevel);
        GeoPoint center = new GeoPoint(
                centerY,
                centerX);
        mapView.getController().setCenter(center);
    }

    /**
     * Called on each timeline change when the view is unchanged. It only follows boats while the
     * playback toggle is checked, so a manual drag does not recentre the map.
     */
    private void repositionMapOnPlayback() {
        final ToggleButton startTimelinePlaybackButton = (ToggleButton) findViewById(R.id.startTimelinePlayback);
        if (startTimelinePlaybackButton.isChecked()) {
            repositionMap(BoatItemizedOverlay.selectedId);
        }
    }

    /**
     * With no selection (-1) it recentres on the fleet only when the fleet is out of range.
     * Otherwise it centres on the selected boat's status at the current position. Coordinates are
     * degrees scaled by 1E6 into microdegrees, so x = 2.5 becomes 2500000. The min and max pairs
     * are equal here, so their average is the boat's own point.
     */
    private void repositionMap(int selectedId) {
        if (service != null && service.getEvent() != null && service.getEvent().getEntities() != null) {
            List<Entity> entities = service.getEvent().getEntities();
            if (selectedId == -1) {
                if (MapUtil.isFleetOutOfRange(mapView, entities, service.getCurrentPosition())) {
                    zoomToFleet(entities);
                    centerToFleet(entities, service.getCurrentPosition());
                }
            } else {
                Entity ent = service.getEntity(BoatItemizedOverlay.selectedId);
                Status st = ent.getStatuses().get(service.getCurrentPosition());
                float minLonMap = st.getX() * 1E6F;
                float maxLonMap = st.getX() * 1E6F;
                float minLatMap = st.getY() * 1E6F;
                float maxLatMap = st.getY() * 1E6F;
                mapView.getController().setCenter(
                        new GeoPoint((int) ((minLatMap + maxLatMap) / 2), (int) ((minLonMap + maxLonMap) / 2)));
            }
        }

    }

    /**
     * Centres on the midpoint of the fleet's bounding box, which `MapUtil.getFleetBounds` returns
     * as min longitude, min latitude, max longitude, max latitude. For longitudes from 10 to 20
     * the centre longitude is 15E6 microdegrees. The zoom level is left to `zoomToFleet`.
     */
    private void centerToFleet(List<Entity> entities, int currentPosition) {
        float[] bounds = MapUtil.getFleetBounds(entities, service.getCurrentPosition());
        float minLonMap = bounds[0] * 1E6F;
        float minLatMap = bounds[1] * 1E6F;
        float maxLonMap = bounds[2] * 1E6F;
        float maxLatMap = bounds[3] * 1E6F;
        mapView.getController().setCenter(
                new GeoPoint((int) ((minLatMap + maxLatMap) / 2), (int) ((minLonMap + maxLonMap) / 2)));
    }

    /**
     * Current position to set.
     * 
     * @param progress
     *            The current position to set.
     */
    protected void setCurrentPosition(int progress) {
        // The weather overlays follow the date derived from the new position, and the header text
        // in the parent activity's title view is updated to match.
        service.setCurrentPosition(progress);
        Date d = DateUtil.getCurrentDate(service);
        dayNightOverlay.setDate(d);
        windOverlay.setDate(d);
        swellOverlay.setDate(d);
        MapUtil.setHeaderText(service, (TextView) getParent().findViewById(R.id.headerTitle));
    }

    /** {@inheritDoc} */
    public void dataReceived(Event event) {
        if (event != null) {
            // Rebuilds the global list of class ids from the event's categories on every update.
            MapOptionsService.getInstance().getAllClasses().clear();
            for (Category cat : event.getCategories()) {
                MapOptionsService.getInstance().getAllClasses().add(cat.getId());
            }
            List<Entity> entities = event.getEntities();
            if (entities != null) {
                SeekBar timeline = (SeekBar) findViewById(R.id.timeline);
                // A thumb sitting at the end of the timeline is marked with -1 so it will follow
                // the new last position. For example, with progress 10 of max 10, new data with 13
                // statuses sets max to 12 and the view jumps to 12. A thumb at 4 stays at 4.
                int progress = -1;

                // last position is selected
                if (timeline.getProgress() == timeline.getMax()) {
                    progress = -1;
                } else {
                    progress = timeline.getProgress();
                }

                int oldMax = timeline.getMax();

                if (entities.size() > 0) {
                    List<Status> statuses = entities.get(0).getStatuses();

                    if (statuses != null && statuses.size() > 0) {
                        // The timeline length comes from the first entity's status count alone,
                        // one step per status.
                        timeline.setMax(statuses.size() - 1);
                    }
                }

                // On the first data for a finished race, replay starts from the beginning.
                // Otherwise a restored position is used if it is still below the new max.
                // Otherwise a live or out-of-range position goes to the last status.
                if (getIntent().getBooleanExtra("isFirstCall", false)
                        && MapOptionsService.getInstance().isOldRace()) {
                    progress = 0;

                    // If we restore timeline progress on orientation change...
                } else if (oldProgress != -1 && oldProgress < timeline.getMax()) {
                    progress = oldProgress;
                    oldProgress = -1;
                } else if (progress == -1 || progress > timeline.getMax()) {
                    progress = timeline.getMax(); // update is done with the last position
                }

                // The service position is set before the `SeekBar`, so the change listener and the
                // overlays read a consistent position.
                service.setCurrentPosition(progress);

                // Forces a change event even when "progress" equals the current progress
                // (setting the same value wouldn't generate a redraw event)
                timeline.setProgress(progress + 1);
                timeline.setProgress(progress - 1);
                timeline.setProgress(progress);

                // Runs after the position is set, so the first-time repositioning in
                // `refreshEntities` reads statuses at the chosen position.
                refreshEntities(event);

                // A changed timeline length means new statuses arrived, so any open boat popup is
                // closed because its data may be stale.
                if (oldMax != timeline.getMax()) {
                    boatsOverlay.removePopup();
                }

                if (oldPlaybackStarted) {
                    startPlayback();
                    oldPlaybackStarted = false;
                }
            }

            List<WayPoint> waypoints = event.getWaypoints();
            if (waypoints != null) {
                routeOverlay.setWaypoints(waypoints, getResources());
                startFinishOverlay.setWaypoints(waypoints, getResources());
            }

            // Zooms to the fleet once per fresh start. It may run before the view has been laid
            // out, which `zoomToFleet` handles.
            if (resetMap) {
                resetMap = false;
                zoomToFleet(entities);
            }
        }
        // Binds the credit view to open an external web page in the browser. This runs on every
        // callback, even when the event is null.
        findViewById(R.id.realise_par_obbelio).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                String url = "http://www.tracker-vendor.example";
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }

        });
    }

    /**
     * Zoom fitting needs the view's real size, so when the map is not yet shown the fitting waits
     * for the first global layout. The listener then removes itself so it runs once. The current
     * position is read when the fitting runs, not when it is scheduled.
     */
    private void zoomToFleet(final List<Entity> entities) {
        if (!mapView.isShown()) {
            final ViewTreeObserver vto = mapView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                public void onGlobalLayout() {
                    MapUtil.setFleetZoomLevel(mapView, entities, service.getCurrentPosition());
                    ViewTreeObserver obs = mapView.getViewTreeObserver();
                    obs.removeGlobalOnLayoutListener(this);
                }
            });
        } else {
            MapUtil.setFleetZoomLevel(mapView, entities, service.getCurrentPosition());
        }
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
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
        // Starts the idle-hide countdown and subscribes to race data; the service then calls
        // `dataReceived`.
        timelineHideThread.start();
        service.subscribe(this);
        mapView.setSatellite(MapOptionsService.getInstance().isSatellite());
        // Read before the options branch so a selection whose class was unchecked in the options
        // screen can be dropped.
        Entity selectedEntity = service.getEntity(BoatItemizedOverlay.selectedId);

        final MapOptionsService optionsService = MapOptionsService.getInstance();
        // If configuration changed, refresh entities
        if (optionsService.isConfigChanged()) {
            mapView.setSatellite(MapOptionsService.getInstance().isSatellite());
            optionsService.setConfigChanged(false);
            final Event event = service.getEvent();
            // Remove popups when a class is uncheck
            if (selectedEntity == null
                || (optionsService.getActiveClasses() != null && !optionsService.getActiveClasses().contains(
                    selectedEntity.getCategoryId()))) {
                BoatItemizedOverlay.selectedId = -1;
            }

            refreshEntities(event);

        } else if (RaceService.restoreView) {
            restoreView();
            RaceService.restoreView = false;
        } else if (selectedEntity != null) {
            repositionMap(BoatItemizedOverlay.selectedId);
        }

        // Another screen can ask for the selected boat's balloon to be shown on return by setting
        // this static flag; it is cleared after one use.
        if (RaceService.showEntityDetails) {
            boatsOverlay.showBaloon(BoatItemizedOverlay.selectedId);
            RaceService.showEntityDetails = false;
        }
    }

    /**
     * Iterates along entities possible and return the id of the first one to
     * display

     */
    private Integer selectFirstBoat() {
        // The starting values make any racing boat's remaining distance and any past arrival time
        // win the first comparison.
        int result = -1;
        float distance = Float.POSITIVE_INFINITY;
        long arrivalDate = new Date().getTime();
        if (service != null && service.getEvent() != null) {
            List<WayPoint> waypoints = service.getEvent().getWaypoints();
            if (waypoints != null && waypoints.size() > 0) {
                WayPoint point = waypoints.get(waypoints.size() - 1);
                for (Entity entity : service.getEvent().getEntities()) {
                    // Reads each entity's latest status, so every entity needs a non-empty status
                    // list.
                    Status lastStatus = entity.getStatuses().get(entity.getStatuses().size() - 1);
                    // Status 0 keeps the boat with the least distance remaining, and status 1 the
                    // earliest arrival time. Once an arrived boat wins, `distance` becomes NaN.
                    // Every later `<` test against NaN is false, so no racing boat can replace it,
                    // though an earlier arrival still can. Any other status is ignored.
                    switch (lastStatus.getStatus()) {
                    case 0:
                        // closest to the finish by remaining distance
                        if (lastStatus.getDistanceRemaining() < distance) {
                            result = entity.getId();
                            distance = lastStatus.getDistanceRemaining();
                        }
                        break;
                    case 1:
                        // earliest arrival
                        if (lastStatus.getDateEndMillis() < arrivalDate) {
                            result = entity.getId();
                            arrivalDate = lastStatus.getDateEndMillis();
                            distance = Float.NaN;
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
        // Returns -1 when there are no waypoints or no entity qualified, which other methods read
        // as no selection.
        return result;
    }

    /**
     * Refreshing entities and paths

     */
    private void refreshEntities(final Event event) {
        final MapOptionsService optionsService = MapOptionsService.getInstance();
        if (event != null) {
            // A null active-class set means no filter, so every entity is shown. Otherwise only
            // entities whose category id is active are passed to the boats and paths overlays. The
            // entities come from the service's event rather than the `event` argument.
            List<Entity> entities = new ArrayList<Entity>();
            for (Entity entity : service.getEvent().getEntities()) {
                final Category cat = entity.getCategory();
                if (optionsService.getActiveClasses() == null
                    || optionsService.getActiveClasses().contains(cat.getId())) {
                    entities.add(entity);
                }
            }
            // Standard behavior
            boatsOverlay.setEntities(entities);
            pathsOverlay.setEntities(entities);

            // On first call, we must select the good entity to show
            if (getIntent().getBooleanExtra("isFirstCall", false)) {
                getIntent().removeExtra("isFirstCall");
                BoatItemizedOverlay.selectedId = selectFirstBoat();
            }

            if (repositionFirstTime) {
                repositionMap(BoatItemizedOverlay.selectedId);
                repositionFirstTime = false;
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        // Stores the view, the timeline position and the playback state for `onCreate`, and flags
        // the view for restoring in `onResume`.
        savedInstanceState.putBoolean("restoreState", true);
        savedInstanceState.putInt("zoomLevel", mapView.getZoomLevel()); // Change this to double if not int
        savedInstanceState.putInt("centerX", mapView.getMapCenter().getLongitudeE6()); // Change this to double if not
                                                                                   // int
        savedInstanceState.putInt("centerY", mapView.getMapCenter().getLatitudeE6()); // Change this to double if not
                                                                                  // int
        savedInstanceState.putInt("currentPosition", service.getCurrentPosition()); // Change this to double if not int
        savedInstanceState.putBoolean("oldPlaybackStarted",
                ((ToggleButton) findViewById(R.id.startTimelinePlayback)).isChecked());

        RaceService.restoreView = true;
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the view for restoring and records it, so returning from another screen puts the
        // map back where it was.
        RaceService.restoreView = true;
        saveView();
        timelineHideThread.interrupt();
        timelineHideThread = new TimelineThread();
        // Playback is stopped on pause because the queued `Runnable` would otherwise keep stepping
        // the timeline in the background.
        stopPlayback();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * This class captures gestures on the map: double tap zooms in, flings are consumed.
     */
    private class MapGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private MapView mapView;

        public MapGestureDetector(final MapView mapView) {
            this.mapView = mapView;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            // Returning true reports every fling as handled.
            return true;
        }

        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            mapView.getController().zoomInFixing((int) e.getX(), (int) e.getY());
            return super.onDoubleTap(e);
        }
    }

    /**
     * This callback is called when a boat is clicked in order to launch a new screen
     */
    public void startBoatInfoActivity(final Integer selectedId) {
        Intent openEntityDescription = new Intent(MapViewActivity.this, BoatInfoActivity.class);
        Entity selectedEntity = service.getEntity(selectedId);
        int currentPositionToShow = service.getCurrentPosition();
        Status status = selectedEntity.getStatuses().get(currentPositionToShow);
        int[] rankChangeResult = RankChangeUtil.getRankIn24Hour(selectedEntity, currentPositionToShow,
            service.getEvent().getTicMin());
        BoatInfoEntity entity = new BoatInfoEntity(selectedEntity, status);
        entity.setRankIn24hour(rankChangeResult[0]);
        entity.setChangeRankQuantity(rankChangeResult[1]);
        openEntityDescription.putExtra("entityInfo", entity);
        startActivity(openEntityDescription);
        // Apply new fade animations
        overridePendingTransition(R.anim.info_fade_in, R.anim.fade_out);
    }

    /**
     * Polls every 500 ms and asks the UI handler to hide the panel once five seconds have passed
     * since `reset`. It keeps sending while idle, which is harmless because hiding is repeatable.
     * `lastAccess` starts at 0, so the panel is hidden on the first tick unless `reset` ran first.
     * Interruption during `sleep` ends the loop through the caught exception.
     */
    class TimelineThread extends Thread {

        private static final long DELAY = 5000;
        private long lastAccess;

        /* {@inheritDoc} */
        @Override
        public void run() {
            try {
                outer: while (true) {
                    sleep(500);
                    if (isInterrupted()) {
                        break outer;
                    }
                    if (System.currentTimeMillis() - this.lastAccess - DELAY >= 0) {
                        closeTimelineHandler.sendEmptyMessage(0);
                    }
                }
            } catch (InterruptedException ex) {
            }
        }

        public void reset() {
            this.lastAccess = System.currentTimeMillis();
        }
    }

    ////////////////////////////////////////////////////////////////
    // Playback feature
    ////////////////////////////////////////////////////////////////
    private static final int PLAYBACK_DELAY = 250;

    private Runnable playbackRunnable = new Runnable() {

        public void run() {
            // Steps by the default tick divided by the minimum tick, in whole numbers, so 60 over
            // 15 advances 4 statuses every 250 ms. Without an event it steps by 1.
            int step = 1;
            if (service.getEvent() != null) {
                step = service.getEvent().getTicDefault() / service.getEvent().getTicMin();
            }
            final SeekBar timeline = (SeekBar) findViewById(R.id.timeline);
            int progress = timeline.getProgress();

            // A step past the end is clamped to the end. The test below uses the progress from
            // before the step, so with max 100 and progress 98 it moves to 100 and runs once more,
            // and that run sees the end and stops.
            if (progress < timeline.getMax()) {
                if (progress + step <= timeline.getMax()) {
                    timeline.setProgress(progress + step);
                } else {
                    timeline.setProgress(timeline.getMax());
                }
            } else {
                stopPlayback();
            }

            // We've just set "max" position, let's stop playback
            if (progress != timeline.getMax()) {
                playbackHandler.postDelayed(this, PLAYBACK_DELAY);
            } else {
                stopPlayback();
            }
        }
    };

    private Handler playbackHandler = new Handler();

    /**
     * Rewinds to the start when the thumb is already at the end, and saves the view so the first
     * step sees an unchanged map and follows the fleet or selected boat.
     */
    public void startPlayback() {
        final SeekBar timeline = (SeekBar) findViewById(R.id.timeline);
        if (timeline.getProgress() == timeline.getMax()) {
            timeline.setProgress(0);
        }
        saveView();
        playbackHandler.postDelayed(playbackRunnable, PLAYBACK_DELAY);
    }

    /**
     * Removes any queued step and unchecks the toggle, so both the timeline touch handler and the
     * end of playback leave the button off.
     */
    public void stopPlayback() {
        playbackHandler.removeCallbacks(playbackRunnable);
        ToggleButton startTimelinePlaybackButton = (ToggleButton) findViewById(R.id.startTimelinePlayback);

        // Make sure it is unchecked
        if (startTimelinePlaybackButton.isChecked()) {
            startTimelinePlaybackButton.setChecked(false);
        }
    }

    /**
     * `startClicked` and `endClicked` open the site screen for the start city or the finish city.
     */
    public void startClicked() {
        openSite(ApplicationConstants.CITY_TO_START);
    }

    public void endClicked() {
        openSite(ApplicationConstants.CITY_TO_FINISH);
    }

    private void openSite(String city) {
        Intent openSite = new Intent(MapViewActivity.this, SiteActivity.class);
        openSite.putExtra(ApplicationConstants.KEY_SITE, city);
        startActivity(openSite);

    }

    private boolean isPlaying() {
        final ToggleButton startTimelinePlaybackButton = (ToggleButton) findViewById(R.id.startTimelinePlayback);
        return startTimelinePlaybackButton.isChecked();
    }

    private boolean isTimelinePressed() {
        final SeekBar timeline = (SeekBar) findViewById(R.id.timeline);
        return timeline.isPressed();
    }

    /**
     * Reports true while playback runs or the timeline slider is held down.
     */
    public boolean hideExtraLayers() {
        return isPlaying() || isTimelinePressed();
    }

}
