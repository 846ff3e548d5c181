/*
 * Shows a map for one of two sites, with its event points and the points of interest the user has
 * picked. The points can be reordered nearest-first once a user position is known. Data arrives
 * through SiteService callbacks: onCreate asks for events, the event callback asks for options,
 * and the option callback stores them in siteOptionInfo. Each category has one SitePointOverlay
 * that is cleared and rebuilt whenever it is shown. onResume and managePOIlist reorder the
 * MapView's overlay list so the selected category is drawn last. The isLocateOn/locateLocation
 * pair, set by the geolocation notifier, decides whether lists are sorted by distance before each
 * rebuild.
 */
package com.obbelio.tracking.android.activity.sitemap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.siteoption.SiteOptionActivity;
import com.obbelio.tracking.android.general.ApplicationConstants;
import com.obbelio.tracking.android.general.GeneralNotifyers;
import com.obbelio.tracking.android.general.NotifyerGeolocateCalled;
import com.obbelio.tracking.android.model.OptionsPoint;
import com.obbelio.tracking.android.model.Point;
import com.obbelio.tracking.android.model.SiteEventInfo;
import com.obbelio.tracking.android.model.SiteOptionInfo;
import com.obbelio.tracking.android.service.SiteService;
import com.obbelio.tracking.android.service.SiteServiceDataCallback;
import com.obbelio.tracking.android.util.GPSutil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * <li>Display All Events and Options selected.</li>
 * <li>Geolocate the user.</li>
 *
 */
public class SiteMapActivity extends MapActivity implements SiteServiceDataCallback,
        NotifyerGeolocateCalled {

    private static String TAG = "RegattaApp-android";
    /**
     * Zoom used by centerOnSite when the site is CITY_TO_START.
     */
    private static final int ZOOM_QC = 17;
    /**
     * Zoom used by centerOnSite for every other site.
     */
    private static final int ZOOM_SM = 16;
    private MapView mapView;
    private List<Overlay> lstOverlay;
    /**
     * Event points from the last non-empty event callback; sorted in place by shuffleEventlist and
     * read by showEvent.
     */
    private List<Point> lstPoint;
    private MapController mapControl;
    private SitePointOverlay<DataOverlayItem> siteEventOverlay;
    private SitePointOverlay<DataOverlayItem> siteHotelOverlay;
    private SitePointOverlay<DataOverlayItem> siteRestaurantOverlay;
    private SitePointOverlay<DataOverlayItem> siteBarsOverlay;
    private SitePointOverlay<DataOverlayItem> siteParkingOverlay;
    private SitePointOverlay<DataOverlayItem> siteAtmOverlay;
    /**
     * Stays null until the option callback delivers data; onActivityResult checks it before
     * showing option overlays.
     */
    private SiteOptionInfo siteOptionInfo;
    private MyLocationOverlay mMyLocationOverlay;
    private GPSutil gpsUtil;
    private ImageButton btn_initial_view, btn_geolocate, btn_option;
    private String cityToShow;
    private String[] coordinates;
    private SiteService service;
    private SharedPreferences preference;
    private GeneralNotifyers generalNotifyer;
    private PinPointLocation pinPointLocate;
    /**
     * The event marker's height sets the balloon offset for every category, not just for events.
     */
    private Drawable eventPicPoint = null;
    private Drawable hotelPicPoint = null;
    private Drawable restaurantPicPoint = null;
    private Drawable barPicPoint = null;
    private Drawable parkingPicPoint = null;
    private Drawable atmPicPoint = null;
    /**
     * Intrinsic height of the event marker, read once in onCreate and passed as the balloon bottom
     * offset on each item add.
     */
    private float drawableHeight;
    private GeoPoint geoPoint;
    private Location location = null;
    /**
     * Microdegree point built from the last known location or the overlay's last fix; the
     * geolocate button uses it when MyLocationOverlay has no point yet.
     */
    private GeoPoint geoLocalisation;
    /**
     * Only geolocationCalled sets this to true, and it sets locateLocation in the same step, so
     * the shuffle methods can read locateLocation whenever this flag is on.
     */
    private boolean isLocateOn;
    private Location locateLocation;
    private LocationManager locationManager;
    private String provider;

    /**
     * MapActivity requires this; false means the map never shows a route.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Order matters here: location and subscriptions are set up first, then the overlays, and only
     * then is event data requested. The button listeners read fields that must already be set.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.site_map_screen);

        // init location
        locationManager = (LocationManager) this.getSystemService(
                Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // The false argument lets getBestProvider return a provider even if it is disabled, so
        // getLastKnownLocation below can still return null; initLocation handles that case.
        provider = locationManager.getBestProvider(criteria, false);
        location = locationManager.getLastKnownLocation(provider);
        initLocation();
        isLocateOn = false;
        generalNotifyer = GeneralNotifyers.getInstance();
        // Registers for geolocationCalled callbacks, which turn on nearest-first ordering.
        generalNotifyer.suscribe(this);
        // Map
        mapView = (MapView) findViewById(R.id.siteMapview);

        service = SiteService.getInstance();
        // Registers for the two dataReceived callbacks; both are needed before requestData is
        // called below.
        service.subscribe(this);

        gpsUtil = new GPSutil(this);

        eventPicPoint = getResources().getDrawable(R.drawable.site_event_selector);
        drawableHeight = eventPicPoint.getIntrinsicHeight();
        // The last constructor argument is the key that managePOIlist later matches through
        // getItemValue ("event" here, SHOW_* constants for options).
        siteEventOverlay = new SitePointOverlay<DataOverlayItem>(eventPicPoint, mapView,
                R.drawable.img_marker_event_off, this,
                "event");
        // Only the event overlay is attached now; option overlays are attached by their showOption
        // methods once the data and preferences allow.
        getMapView().getOverlays().add(siteEventOverlay);

        hotelPicPoint = getResources().getDrawable(R.drawable.site_option_hotel_selector);
        siteHotelOverlay = new SitePointOverlay<DataOverlayItem>(hotelPicPoint, mapView,
                R.drawable.img_marker_hotel_off, this,
                ApplicationConstants.SHOW_HOTEL);

        restaurantPicPoint = getResources().getDrawable(R.drawable.site_option_restaurant_selector);
        siteRestaurantOverlay = new SitePointOverlay<DataOverlayItem>(restaurantPicPoint, mapView,
                R.drawable.img_marker_restaurant_off, this,
                ApplicationConstants.SHOW_RESTAURANT);

        barPicPoint = getResources().getDrawable(R.drawable.site_option_bar_selector);
        siteBarsOverlay = new SitePointOverlay<DataOverlayItem>(barPicPoint, mapView,
                R.drawable.img_marker_bar_off, this, ApplicationConstants.SHOW_BAR);

        parkingPicPoint = getResources().getDrawable(R.drawable.site_option_parking_selector);
        siteParkingOverlay = new SitePointOverlay<DataOverlayItem>(parkingPicPoint, mapView,
                R.drawable.img_marker_parking_off, this,
                ApplicationConstants.SHOW_PARKING);

        atmPicPoint = getResources().getDrawable(R.drawable.site_option_atm_selector);
        siteAtmOverlay = new SitePointOverlay<DataOverlayItem>(atmPicPoint, mapView,
                R.drawable.img_marker_atm_off, this, ApplicationConstants.SHOW_ATM);

        btn_initial_view = (ImageButton) findViewById(R.id.btn_site_initial_view);
        btn_geolocate = (ImageButton) findViewById(R.id.btn_site_geolocation);
        btn_option = (ImageButton) findViewById(R.id.btn_site_options);

        // Keeps a reference to the MapView's own overlay list, so removals through lstOverlay act
        // on the map directly.
        lstOverlay = getMapView().getOverlays();

        mMyLocationOverlay = new MyLocationOverlay(getApplicationContext(), mapView);
        // Starts location updates and the compass now; onPause turns them off and onResume turns
        // them back on.
        mMyLocationOverlay.enableMyLocation();
        mMyLocationOverlay.enableCompass();

        // get city information
        Bundle bundle = getIntent().getExtras();
        // The site key drives the whole screen: it picks the data request, the centre point and
        // the zoom, and all three buttons are wired only when it is present.
        if (bundle.containsKey(ApplicationConstants.KEY_SITE)) {
            cityToShow = bundle.getString(ApplicationConstants.KEY_SITE);
            service.requestData(cityToShow, ApplicationConstants.REQUEST_EVENT);
            // Runs before any data arrives, so the map is already centred while the events load.
            centerOnSite();
            btn_initial_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    centerOnSite();
                }
            });

            btn_geolocate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    lstOverlay.remove(pinPointLocate);
                    // Fetched lazily, because setMapBoundsToPois may not have run yet and so may
                    // not have set it.
                    if (mapControl == null) {
                        mapControl = mapView.getController();
                    }

                    // Holds the points to frame: the user position, if one is known, then the site
                    // point, so it ends up with one or two entries.
                    List<GeoPoint> lst = new ArrayList<GeoPoint>();
                    // only look up a fix when no location is known yet
                    if (mMyLocationOverlay.getMyLocation() == null) {
                        // With GPS off the dialog is shown and no user point is added, so only the
                        // site point is framed.
                        if (!isGpsOn()) {
                            buildGpsDisabledAlert();
                        } else if (initGeolocalisation(mMyLocationOverlay.getLastFix())) {
                            // ADD MyLocationOverlay overlay; the overlay has no point of its own
                            // yet, so the one just made from the last fix is used
                            mapView.getOverlays().add(mMyLocationOverlay);
                            lst.add(geoLocalisation);
                        } else {
                            showWhenLocationIsNull();
                        }
                    } else {
                        // Removing first stops a second copy of the overlay being added on
                        // repeated clicks and moves it to the end of the list.
                        mapView.getOverlays().remove(mMyLocationOverlay);
                        mapView.getOverlays().add(mMyLocationOverlay);
                        lst.add(mMyLocationOverlay.getMyLocation());
                    }

                    // add center on site
                    if (cityToShow.trim().equals(ApplicationConstants.CITY_TO_START)) {
                        // Any city other than CITY_TO_START uses the St Malo point here, while
                        // centerOnSite needs an exact CITY_TO_FINISH match. The string degrees are
                        // scaled to microdegrees, for example 12.5 becomes 12500000.
                        lst.add(new GeoPoint((int) (Double.parseDouble(ApplicationConstants.LAT_QUEBEC)
                                * 1E06), (int) (Double.parseDouble(ApplicationConstants.LNG_QUEBEC)
                                * 1E06)
                                ));
                    } else {
                        lst.add(new GeoPoint((int) (Double.parseDouble(ApplicationConstants.LAT_STMALO)
                                * 1E06), (int) (Double.parseDouble(ApplicationConstants.LNG_STMALO)
                                * 1E06)
                                ));
                    }
                    // With one entry the map just pans to the site; with two it zooms out to fit
                    // the user and the site, with 5% padding.
                    setMapBoundsToPois(lst, 0.05,
                            0.05);
                }
            });

            btn_option.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent openOption = new Intent(SiteMapActivity.this, SiteOptionActivity.class);
                    startActivityForResult(openOption, 0);
                }
            });
        }
        // Starts in map mode; onActivityResult can switch to satellite from the saved preference.
        getMapView().setSatellite(false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Opens the fixed web address in a browser when the credit view is tapped.
        findViewById(R.id.realise_par_obbelio).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("http://www.mapmaker.example"));
                startActivity(intent);

            }
        });
    }

    /**
     * Check if gps is enabled on device
     *
     * @return boolean, true if enabled false if else
     */
    public boolean isGpsOn() {
        // Checks only the GPS provider, not network location.
        return locationManager.isProviderEnabled(
                LocationManager.GPS_PROVIDER);
    }

    /**
     * Instantiate location
     */
    private void initLocation() {
        // The last known location may be null, and then geoLocalisation stays unset.
        if (location != null) {
            Double lat = (location.getLatitude());
            Double lng = (location.getLongitude());
            geoLocalisation = new GeoPoint((int) (lat * 1E06), (int) (lng * 1E06));
        }
    }

    /**
     * Function used to show a popup when the location is null
     */
    public void showWhenLocationIsNull() {
        Toast.makeText(getApplicationContext(), getResources().getText(R.string.gps_location_null),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Function used to show the popup to enable GPS
     */
    public void buildGpsDisabledAlert() {
        // The dialog cannot be dismissed by back or by touching outside; the positive button opens
        // the system location settings and the negative one only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getText(R.string.gps_message_to_enable_it))
                .setCancelable(false)
                .setPositiveButton(getResources().getText(R.string.gps_positive_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
                                    @SuppressWarnings("unused") final int id) {
                                showGpsOptions();
                            }
                        });
        builder.setNegativeButton(getResources().getText(R.string.gps_negative_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                            @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Function used to show the GPS options when the user click on the enable
     * GPS button.
     */
    protected void showGpsOptions() {
        Intent gpsOptionsIntent = new Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(gpsOptionsIntent);
    }

    /**
     * Fill geoLocalisation from the given location
     *
     * @return false when the location is null
     */
    private boolean initGeolocalisation(final Location location) {
        // Returns true only when a GeoPoint was built, so the caller can fall back to the toast.
        boolean result = false;
        if (location != null) {
            final double lat = location.getLatitude();
            final double lng = location.getLongitude();
            geoLocalisation = new GeoPoint((int) (lat * 1E06), (int) (lng * 1E06));
            result = true;
        }
        return result;
    }

    /**
     * Gets location.
     *
     * @return the location
     */
    public Location getLocation() {
        // Caches the GPS provider's last fix the first time this is called with no location from
        // onCreate; it can still return null.
        if (location == null) {
            location = locationManager.getLastKnownLocation(
                LocationManager.GPS_PROVIDER);
        }
        return location;
    }

    /**
     * Get the location from latitude and longitude.
     *
     * @return GeoPoint object.
     */
    public GeoPoint getGeoLocalisation() {
        return geoLocalisation;
    }

    /**
     * Notifier callback from GeneralNotifyers. A null location is ignored, so once on, the flag
     * stays on until onDestroy resets it.
     */
    @Override
    public void geolocationCalled(Location location) {
        if (location != null) {
            locateLocation = location;
            isLocateOn = true;
        }
    }

    /**
     * shuffle POI list to render nearest POI first
     *
     * @param name POI name
     */
    private void shufflePOIlist(final String name) {

        // Current user location
        final Double lat = locateLocation.getLatitude();
        final Double lng = locateLocation.getLongitude();

        // Orders by straight-line distance in raw degrees from the user, ignoring the curve of the
        // earth. For example, with the user at (0,0), a point at lat 3 and lng 4 gives 5.
        Comparator<OptionsPoint> myComp = new Comparator<OptionsPoint>() {
            public int compare(OptionsPoint opt1, OptionsPoint opt2) {

                Double d1y = opt1.getResult().getGeometry().getLocation().getLat() - lat;
                Double d1x = opt1.getResult().getGeometry().getLocation().getLng() - lng;
                Double d1 = Math.sqrt(d1x * d1x + d1y * d1y);

                Double d2y = opt2.getResult().getGeometry().getLocation().getLat() - lat;
                Double d2x = opt2.getResult().getGeometry().getLocation().getLng() - lng;
                Double d2 = Math.sqrt(d2x * d2x + d2y * d2y);

                // Returns -1, 0 or 1 from the sign of the difference rather than a cast, so small
                // fractional gaps are not rounded to zero.
                return (d1 - d2 < 0) ? -1 : (d1 - d2 == 0) ? 0 : 1;
            }
        };
        // Sorts the list inside siteOptionInfo in place, so item indices in the rebuilt overlay
        // follow distance order; names that match no constant leave every list as it was.
        if (name.equals(ApplicationConstants.SHOW_HOTEL)) {
            Collections.sort(siteOptionInfo.getHotels(), myComp);
        } else if (name.equals(ApplicationConstants.SHOW_RESTAURANT)) {
            Collections.sort(siteOptionInfo.getRestaurants(), myComp);
        } else if (name.equals(ApplicationConstants.SHOW_BAR)) {
            Collections.sort(siteOptionInfo.getBars(), myComp);
        } else if (name.equals(ApplicationConstants.SHOW_PARKING)) {
            Collections.sort(siteOptionInfo.getParkings(), myComp);
        } else if (name.equals(ApplicationConstants.SHOW_ATM)) {
            Collections.sort(siteOptionInfo.getAtms(), myComp);
        }
    }

    /**
     * Shuffle the event list to get the nearest events first
     */
    private void shuffleEventlist() {
        // Current user location
        final Double lat = locateLocation.getLatitude();
        final Double lng = locateLocation.getLongitude();

        // Same distance rule as shufflePOIlist, with Y as latitude and X as longitude, matching
        // how getEventLongLat copies them.
        Comparator<Point> myComp = new Comparator<Point>() {
            public int compare(Point opt1, Point opt2) {

                Double d1y = opt1.getY() - lat;
                Double d1x = opt1.getX() - lng;
                Double d1 = Math.sqrt(d1x * d1x + d1y * d1y);

                Double d2y = opt2.getY() - lat;
                Double d2x = opt2.getX() - lng;
                Double d2 = Math.sqrt(d2x * d2x + d2y * d2y);

                return (d1 - d2 < 0) ? -1 : (d1 - d2 == 0) ? 0 : 1;
            }
        };
        // Sorts lstPoint in place, so the next showEvent adds the nearest event at index 0.
        Collections.sort(lstPoint, myComp);
    }

    /**
     * When the geolocation is activated this function is called to show all
     * search point in one screen
     *
     * @param items List of GeoPoint
     * @param hpadding Double for the horizontal padding
     * @param vpadding Double for vertical padding
     */
    private void setMapBoundsToPois(final List<GeoPoint> items, final double hpadding,
            final double vpadding) {
        // Always takes the controller again, which also sets the field for later clicks.
        mapControl = mapView.getController();

        // A single point needs no span, so the map only pans and keeps its zoom.
        if (items.size() == 1) {
            mapControl.animateTo(items.get(0));
        } else {
            // The extremes start at the opposite int limits, so the first point sets all four
            // bounds.
            int minLatitude = Integer.MAX_VALUE;
            int maxLatitude = Integer.MIN_VALUE;
            int minLongitude = Integer.MAX_VALUE;
            int maxLongitude = Integer.MIN_VALUE;

            // Find the boundaries of the item set
            for (final GeoPoint item : items) {
                final int lat = item.getLatitudeE6();
                final int lon = item.getLongitudeE6();
                maxLatitude = Math.max(lat, maxLatitude);
                minLatitude = Math.min(lat, minLatitude);
                maxLongitude = Math.max(lon, maxLongitude);
                minLongitude = Math.min(lon, minLongitude);
            }
            // Adding padding to prevent pin collision with edge edge
            maxLatitude += (int) ((maxLatitude - minLatitude) * hpadding);
            minLatitude -= (int) ((maxLatitude - minLatitude) * hpadding);
            maxLongitude += (int) ((maxLongitude - minLongitude) * vpadding);
            minLongitude -= (int) ((maxLongitude - minLongitude) * vpadding);

            // Set the corresponding zoom
            mapControl.zoomToSpan(Math.abs(maxLatitude - minLatitude),
                    Math.abs(maxLongitude - minLongitude));
            // Move the map automatically to the center of the items
            mapControl.animateTo(new GeoPoint((maxLatitude + minLatitude) / 2,
                    (maxLongitude + minLongitude) / 2));
            // Forces a redraw after the zoom and pan.
            getMapView().invalidate();
        }
    }

    /**
     * Put the search point in the center of the window
     */
    private void centerOnSite() {
        // Slot 0 holds the latitude string and slot 1 the longitude string.
        coordinates = new String[2];
        mapControl = getMapView().getController();

        // The site must be exactly one of the two constants; otherwise both slots stay null and
        // Double.parseDouble throws.
        if (cityToShow.trim().equals(ApplicationConstants.CITY_TO_START)) {
            coordinates[0] = ApplicationConstants.LAT_QUEBEC;
            coordinates[1] = ApplicationConstants.LNG_QUEBEC;
        } else if (cityToShow.trim().equals(ApplicationConstants.CITY_TO_FINISH)) {
            coordinates[0] = ApplicationConstants.LAT_STMALO;
            coordinates[1] = ApplicationConstants.LNG_STMALO;
        }

        // Creates a first location
        final double lat = Double.parseDouble(coordinates[0]);
        // Scaling by 1E06 gives the integer microdegrees that GeoPoint takes.
        final double lng = Double.parseDouble(coordinates[1]);
        geoPoint = new GeoPoint((int) (lat * 1E06), (int) (lng * 1E06));
        mapControl.animateTo(geoPoint);
        // The zoom is picked by the same site check: ZOOM_QC for the start site, ZOOM_SM
        // otherwise.
        if (cityToShow.trim().equals(ApplicationConstants.CITY_TO_START)) {
            mapControl.setZoom(ZOOM_QC);
        } else {
            mapControl.setZoom(ZOOM_SM);
        }
        getMapView().invalidate();
    }

    /**
     * Show all overlays associated with selected option <br>
     * If already done, overlay would not be render to the map <br>
     * To ensure overlay is displayed, remove it first from the map
     */
    private void showOptionOverlay() {
        // Each show method runs again only for categories in the service list, and each also
        // checks its own saved preference, so a category is drawn only when both agree.
        for (String s : service.getLstOptionChoosen()) {
            if (s.trim().equals(ApplicationConstants.SHOW_HOTEL)) {
                showOptionHotel();
            } else if (s.trim().equals(ApplicationConstants.SHOW_RESTAURANT)) {
                showOptionRestaurant();
            } else if (s.trim().equals(ApplicationConstants.SHOW_BAR)) {
                showOptionBar();
            } else if (s.trim().equals(ApplicationConstants.SHOW_PARKING)) {
                showOptionParking();
            } else if (s.trim().equals(ApplicationConstants.SHOW_ATM)) {
                showOptionAtm();
            }
        }
    }

    /**
     * No more selected option, so we remove its associated overlay
     */
    private void removeOptionOverlay() {
        // Each category missing from the service list has its items cleared and its overlay
        // detached; categories in the list are left alone.
        if (!service.getLstOptionChoosen().contains(ApplicationConstants.SHOW_HOTEL)) {
            siteHotelOverlay.clear();
            getMapView().getOverlays().remove(siteHotelOverlay);
        }

        if (!service.getLstOptionChoosen().contains(ApplicationConstants.SHOW_BAR)) {
            siteBarsOverlay.clear();
            getMapView().getOverlays().remove(siteBarsOverlay);
        }

        if (!service.getLstOptionChoosen().contains(ApplicationConstants.SHOW_RESTAURANT)) {
            siteRestaurantOverlay.clear();
            getMapView().getOverlays().remove(siteRestaurantOverlay);
        }

        if (!service.getLstOptionChoosen().contains(ApplicationConstants.SHOW_PARKING)) {
            siteParkingOverlay.clear();
            getMapView().getOverlays().remove(siteParkingOverlay);
        }

        if (!service.getLstOptionChoosen().contains(ApplicationConstants.SHOW_ATM)) {
            siteAtmOverlay.clear();
            getMapView().getOverlays().remove(siteAtmOverlay);
        }
    }

    /**
     * Show the event points on the map, nearest first when geolocation is on
     */
    private void showEvent() {
        // Clearing and detaching first means a rebuild never stacks a second copy of the overlay
        // or old items.
        siteEventOverlay.clear();
        getMapView().getOverlays().remove(siteEventOverlay);
        if (siteEventOverlay != null) {

            // Sorting before the loop makes overlay indices follow distance order, which onResume
            // relies on when it focuses the selected index.
            if (isLocateOn) {
                shuffleEventlist();
            }

            for (Point point : lstPoint) {
                // getLatitude/getLongitude are filled by getEventLongLat before this runs and are
                // passed to GeoPoint as microdegree ints.
                final GeoPoint gpt = new GeoPoint(point.getLatitude(), point.getLongitude());
                String title;
                String snippet;
                // Only a French default locale picks the French text; any other language gets the
                // English text.
                if (Locale.getDefault().getLanguage().trim().equals(ApplicationConstants.LOCALE_FRENCH)) {
                    title = point.getTitle_fr();
                    snippet = point.getDescription_fr();
                } else {
                    title = point.getTitle_en();
                    snippet = point.getDescription_en();
                }
                Drawable infoIcone = getResources().getDrawable(R.drawable.img_icon_events_black);
                final DataOverlayItem coli = new DataOverlayItem(gpt, title, snippet, infoIcone,
                        point, eventPicPoint, siteEventOverlay);
                // Set on each pass with the same value, the event marker's height, so the balloon
                // sits above the pin.
                siteEventOverlay.setBalloonBottomOffset((int) drawableHeight);
                siteEventOverlay.addOverlay(coli);
            }

            // Re-added at the end of the overlay list, so events draw above overlays added
            // earlier.
            getMapView().getOverlays().add(siteEventOverlay);
            getMapView().invalidate();
        }
    }

    /**
     * Show the hotel points on the map when the option is enabled, nearest
     * first when geolocation is on
     */
    private void showOptionHotel() {
        // Read again on every call, so a change saved by the option screen is seen.
        preference = getSharedPreferences(ApplicationConstants.SAVE_SITE_OPTION,
                Activity.MODE_PRIVATE);

        siteHotelOverlay.clear();
        getMapView().getOverlays().remove(siteHotelOverlay);

        // The overlay was just detached and cleared; it is rebuilt only when the hotel option is
        // saved as on, which defaults to off.
        if (preference.getBoolean(ApplicationConstants.SHOW_HOTEL, false)
                && siteHotelOverlay != null) {

            if (isLocateOn) {
                shufflePOIlist(ApplicationConstants.SHOW_HOTEL);
            }
            // Throws if siteOptionInfo is still null, so callers must run after the option
            // callback has stored data.
            for (OptionsPoint op : siteOptionInfo.getHotels()) {
                // Reads the integer latitude and longitude fields filled by the option callback,
                // not the raw getLat/getLng doubles.
                int lat = op.getResult().getGeometry().getLocation().getLatitude();
                int lng = op.getResult().getGeometry().getLocation().getLongitude();
                final GeoPoint gpt = new GeoPoint(lat, lng);
                final String title = op.getResult().getName();
                final String snippet = op.getResult().getVicinity();
                Drawable infoIcone = getResources().getDrawable(R.drawable.img_icon_hotels_black);
                final DataOverlayItem coli = new DataOverlayItem(gpt, title, snippet, infoIcone, op,
                        hotelPicPoint, siteHotelOverlay);
                siteHotelOverlay.setBalloonBottomOffset((int) drawableHeight);
                siteHotelOverlay.addOverlay(coli);
            }

            getMapView().getOverlays().add(siteHotelOverlay);
            getMapView().invalidate();
        }
    }

    /**
     * Show the restaurant points on the map when the option is enabled,
     * nearest first when geolocation is on
     */
    private void showOptionRestaurant() {
        preference = getSharedPreferences(ApplicationConstants.SAVE_SITE_OPTION,
                Activity.MODE_PRIVATE);

        siteRestaurantOverlay.clear();
        getMapView().getOverlays().remove(siteRestaurantOverlay);

        // The overlay was detached two lines above, so the contains test passes and the saved
        // restaurant preference decides on its own.
        if (preference.getBoolean(ApplicationConstants.SHOW_RESTAURANT, false)
                && (siteRestaurantOverlay == null
                || !getMapView().getOverlays().contains(siteRestaurantOverlay))) {
            if (isLocateOn) {
                shufflePOIlist(ApplicationConstants.SHOW_RESTAURANT);
            }

            for (OptionsPoint op : siteOptionInfo.getRestaurants()) {
                int lat = op.getResult().getGeometry().getLocation().getLatitude();
                int lng = op.getResult().getGeometry().getLocation().getLongitude();
                final GeoPoint gpt = new GeoPoint(lat, lng);
                final String title = op.getResult().getName();
                final String snippet = op.getResult().getVicinity();
                Drawable infoIcone = getResources().getDrawable(R.drawable.img_icon_restaurants_black);
                final DataOverlayItem coli = new DataOverlayItem(gpt, title, snippet, infoIcone, op,
                        restaurantPicPoint, siteRestaurantOverlay);
                siteRestaurantOverlay.setBalloonBottomOffset((int) drawableHeight);
                siteRestaurantOverlay.addOverlay(coli);
            }

            getMapView().getOverlays().add(siteRestaurantOverlay);
            getMapView().invalidate();
        }
    }

    /**
     * Show the bar points on the map when the option is enabled, nearest
     * first when geolocation is on
     */
    private void showOptionBar() {
        preference = getSharedPreferences(ApplicationConstants.SAVE_SITE_OPTION,
                Activity.MODE_PRIVATE);

        siteBarsOverlay.clear();
        getMapView().getOverlays().remove(siteBarsOverlay);

        // As for restaurants: after the removal above, only the saved bar preference decides.
        if (preference.getBoolean(ApplicationConstants.SHOW_BAR, false)
                && (siteBarsOverlay == null
                || !getMapView().getOverlays().contains(siteBarsOverlay))) {

            if (isLocateOn) {
                shufflePOIlist(ApplicationConstants.SHOW_BAR);
            }

            for (OptionsPoint op : siteOptionInfo.getBars()) {
                int lat = op.getResult().getGeometry().getLocation().getLatitude();
                int lng = op.getResult().getGeometry().getLocation().getLongitude();
                final GeoPoint gpt = new GeoPoint(lat, lng);
                final String title = op.getResult().getName();
                final String snippet = op.getResult().getVicinity();
                Drawable infoIcone = getResources().getDrawable(R.drawable.img_icon_bars_black);
                final DataOverlayItem coli = new DataOverlayItem(gpt, title, snippet, infoIcone, op,
                        barPicPoint, siteBarsOverlay);
                siteBarsOverlay.setBalloonBottomOffset((int) drawableHeight);
                siteBarsOverlay.addOverlay(coli);
            }

            getMapView().getOverlays().add(siteBarsOverlay);
            getMapView().invalidate();
        }
    }

    /**
     * Show the parking points on the map when the option is enabled, nearest
     * first when geolocation is on
     */
    private void showOptionParking() {
        preference = getSharedPreferences(ApplicationConstants.SAVE_SITE_OPTION,
                Activity.MODE_PRIVATE);

        siteParkingOverlay.clear();
        getMapView().getOverlays().remove(siteParkingOverlay);

        // After the removal above, only the saved parking preference decides whether points are
        // rebuilt.
        if (preference.getBoolean(ApplicationConstants.SHOW_PARKING, false)
                && (siteParkingOverlay == null
                || !getMapView().getOverlays().contains(siteParkingOverlay))) {

            if (isLocateOn) {
                shufflePOIlist(ApplicationConstants.SHOW_PARKING);
            }

            for (OptionsPoint op : siteOptionInfo.getParkings()) {
                int lat = op.getResult().getGeometry().getLocation().getLatitude();
                int lng = op.getResult().getGeometry().getLocation().getLongitude();
                final GeoPoint gpt = new GeoPoint(lat, lng);
                final String title = op.getResult().getName();
                final String snippet = op.getResult().getVicinity();
                Drawable infoIcone = getResources().getDrawable(R.drawable.img_icon_parkings_black);
                final DataOverlayItem coli = new DataOverlayItem(gpt, title, snippet, infoIcone, op,
                        parkingPicPoint, siteParkingOverlay);
                siteParkingOverlay.setBalloonBottomOffset((int) drawableHeight);
                siteParkingOverlay.addOverlay(coli);
            }

            getMapView().getOverlays().add(siteParkingOverlay);
            getMapView().invalidate();
        }
    }

    /**
     * Show the ATM points on the map when the option is enabled, nearest
     * first when geolocation is on
     */
    private void showOptionAtm() {
        preference = getSharedPreferences(ApplicationConstants.SAVE_SITE_OPTION,
                Activity.MODE_PRIVATE);

        siteAtmOverlay.clear();
        getMapView().getOverlays().remove(siteAtmOverlay);

        // After the removal above, only the saved ATM preference decides whether points are
        // rebuilt.
        if (preference.getBoolean(ApplicationConstants.SHOW_ATM, false)
                && (siteAtmOverlay == null || !getMapView().getOverlays().contains(siteAtmOverlay))) {

            if (isLocateOn) {
                shufflePOIlist(ApplicationConstants.SHOW_ATM);
            }

            for (OptionsPoint op : siteOptionInfo.getAtms()) {
                int lat = op.getResult().getGeometry().getLocation().getLatitude();
                int lng = op.getResult().getGeometry().getLocation().getLongitude();
                final GeoPoint gpt = new GeoPoint(lat, lng);
                final String title = op.getResult().getName();
                final String snippet = op.getResult().getVicinity();
                Drawable infoIcone = getResources().getDrawable(R.drawable.img_icon_atm_black);

                final DataOverlayItem coli = new DataOverlayItem(gpt, title, snippet, infoIcone, op,
                        atmPicPoint, siteAtmOverlay);
                siteAtmOverlay.setBalloonBottomOffset((int) drawableHeight);
                siteAtmOverlay.addOverlay(coli);
            }

            getMapView().getOverlays().add(siteAtmOverlay);
            getMapView().invalidate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled result re-applies settings, and only once option data has arrived,
        // since the show methods read siteOptionInfo.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (siteOptionInfo != null) {
                preference = getSharedPreferences(ApplicationConstants.SAVE_SITE_OPTION,
                        Activity.MODE_PRIVATE);

                // A missing background type defaults to TYPE_MAP, so satellite needs an explicit
                // saved TYPE_SATELLITE.
                if (preference.getString(
                        ApplicationConstants.MAP_BACKGROUND_TYPE, ApplicationConstants.TYPE_MAP).trim().equals(ApplicationConstants.TYPE_SATELLITE)) {
                    getMapView().setSatellite(true);
                } else {
                    getMapView().setSatellite(false);
                }
                // Rebuilds each chosen category from the current preferences after the map type is
                // set.
                showOptionOverlay();
            }
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onRestart() {
        super.onRestart();
    }

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();

        // Location updates and the compass, stopped in onPause, start again as in onCreate.
        mMyLocationOverlay.enableMyLocation();
        mMyLocationOverlay.enableCompass();

        // -1 means no selection; an event selection wins over an option selection.
        if (service.getSelectedEvent() != -1) {
            // Rebuilding only when locating re-sorts the list, so the selected index refers to the
            // same distance order as the list screen.
            if (isLocateOn) {
                showEvent();
            }
            // Relies on the overlay already holding the item at this index; onTap and setFocus
            // both use that same index.
            siteEventOverlay.onTap(service.getSelectedEvent());
            siteEventOverlay.setFocus(
                    siteEventOverlay.getItem(service.getSelectedEvent()));
            // Moves the event overlay to the end of the list so it draws above the option
            // overlays.
            managePOIlist("event");

        } else if (service.getSelectedOption() != -1) {
            if (service.getSelectOptionType().equals(ApplicationConstants.SHOW_HOTEL)) {
                // Rebuilt when empty or when sorting is on; the option is then added to the
                // service list, so the removeOptionOverlay call at the end of onResume keeps it.
                if (siteHotelOverlay.size() == 0 || isLocateOn) {
                    showOptionHotel();
                    if (!service.getLstOptionChoosen().contains(ApplicationConstants.SHOW_HOTEL)) {
                        service.getLstOptionChoosen().add(ApplicationConstants.SHOW_HOTEL);
                    }
                }
                siteHotelOverlay.onTap(service.getSelectedOption());
                siteHotelOverlay.setFocus(
                        siteHotelOverlay.getItem(service.getSelectedOption()));
            } else if (service.getSelectOptionType().equals(ApplicationConstants.SHOW_RESTAURANT)) {
                if (siteRestaurantOverlay.size() == 0 || isLocateOn) {
                    showOptionRestaurant();
                    if (!service.getLstOptionChoosen().contains(ApplicationConstants.SHOW_RESTAURANT)) {
                        service.getLstOptionChoosen().add(ApplicationConstants.SHOW_RESTAURANT);
                    }
                }
                siteRestaurantOverlay.onTap(service.getSelectedOption());
                siteRestaurantOverlay.setFocus(
                        siteRestaurantOverlay.getItem(service.getSelectedOption()));
            } else if (service.getSelectOptionType().equals(ApplicationConstants.SHOW_BAR)) {
                if (siteBarsOverlay.size() == 0 || isLocateOn) {
                    showOptionBar();
                    if (!service.getLstOptionChoosen().contains(ApplicationConstants.SHOW_BAR)) {
                        service.getLstOptionChoosen().add(ApplicationConstants.SHOW_BAR);
                    }
                }
                siteBarsOverlay.onTap(service.getSelectedOption());
                siteBarsOverlay.setFocus(
                        siteBarsOverlay.getItem(service.getSelectedOption()));
            } else if (service.getSelectOptionType().equals(ApplicationConstants.SHOW_PARKING)) {
                if (siteParkingOverlay.size() == 0 || isLocateOn) {
                    showOptionParking();
                    if (!service.getLstOptionChoosen().contains(ApplicationConstants.SHOW_PARKING)) {
                        service.getLstOptionChoosen().add(ApplicationConstants.SHOW_PARKING);
                    }
                }
                siteParkingOverlay.onTap(service.getSelectedOption());
                siteParkingOverlay.setFocus(
                        siteParkingOverlay.getItem(service.getSelectedOption()));
            } else if (service.getSelectOptionType().equals(ApplicationConstants.SHOW_ATM)) {
                if (siteAtmOverlay.size() == 0 || isLocateOn) {
                    showOptionAtm();
                    if (!service.getLstOptionChoosen().contains(ApplicationConstants.SHOW_ATM)) {
                        service.getLstOptionChoosen().add(ApplicationConstants.SHOW_ATM);
                    }
                }
                siteAtmOverlay.onTap(service.getSelectedOption());
                siteAtmOverlay.setFocus(
                        siteAtmOverlay.getItem(service.getSelectedOption()));
            }
            // Raises the selected category's overlay to the top of the draw order.
            managePOIlist(service.getSelectOptionType());
        }
        // Runs after any re-adding above, so only categories still missing from the service list
        // are cleared.
        removeOptionOverlay();
    }

    /**
     * Manage SiteOption or event overlay. We want to display all points
     * regarding the last selected Option. The last option is put at the end of
     * list.
     *
     * @param name last select option
     */
    public void managePOIlist(final String name) {
        // An empty name does nothing.
        if (!name.equals("")) {
            int lastPosition;
            int position;
            // The last index is taken once before the loop; the found overlay is bubbled up to it.
            lastPosition = getMapView().getOverlays().size() - 1;
            for (Iterator<Overlay> it = getMapView().getOverlays().iterator(); it.hasNext();) {
                try {
                    // Overlays that are not SitePointOverlay, such as MyLocationOverlay, throw
                    // here and are skipped by the catch below.
                    SitePointOverlay<DataOverlayItem> over = (SitePointOverlay<DataOverlayItem>) it.
                            next();
                    if (over.getItemValue().equals(name)) {
                        position = getMapView().getOverlays().indexOf(over);
                        if (position < lastPosition) {
                            // Adjacent swaps move the overlay to the end and keep the others in
                            // order. For example, [A,B,C,D] with B at 1 becomes [A,C,B,D] and then
                            // [A,C,D,B].
                            for (int j = position; j < lastPosition; j++) {
                                Collections.swap(getMapView().getOverlays(), j, j + 1);
                            }
                        }
                        // Only the first matching overlay is moved, and the loop stops before the
                        // iterator is advanced again.
                        break;
                    }
                } catch (ClassCastException cce) {
                    // A failed cast only logs a trace and goes on to the next overlay.
                    cce.printStackTrace();
                }
            }
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    public void onPause() {
        super.onPause();
        // Off while the map is not shown; onResume starts them again.
        mMyLocationOverlay.disableMyLocation();
        mMyLocationOverlay.disableCompass();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
        // Location updates and the compass are stopped here so they do not keep running after the
        // activity is gone, and so are the GPSutil's, which would keep this activity.
        isLocateOn = false;
        // Detached before the updates are turned off, so it is no longer drawn on the map.
        getMapView().getOverlays().remove(mMyLocationOverlay);
        mMyLocationOverlay.disableMyLocation();
        mMyLocationOverlay.disableCompass();
        gpsUtil.getLocManager().removeUpdates(gpsUtil);
    }

    /**
     * Callback method that receive data from SiteService for event
     *
     * @param siteEventInfo info object
     */
    @Override
    public void dataReceived(SiteEventInfo siteEventInfo) {
        // A null or empty event result keeps the previous lstPoint and overlay.
        if (siteEventInfo != null) {
            if (siteEventInfo.getPoints().size() > 0) {
                lstPoint = siteEventInfo.getPoints();
                // The latitude/longitude fields must be filled before showEvent builds GeoPoints
                // from them.
                getEventLongLat();
                showEvent();
            }
        }
        // Always asks for option data next, even when the event data was empty or null, which
        // chains the two requests.
        service.requestData(cityToShow, ApplicationConstants.REQUEST_OPTION);
    }

    /**
     * Callback method that receive data from SiteService for option
     *
     * @param siteOptionInfo info object
     */
    @Override
    public void dataReceived(SiteOptionInfo siteOptionInfo) {
        // A null result leaves any earlier siteOptionInfo in place.
        if (siteOptionInfo != null) {

            int i;
            // Each of the five loops copies getLat/getLng into the latitude/longitude setters that
            // the show methods read; null entries are skipped.
            for (i = 0; i < siteOptionInfo.getHotels().size(); i++) {
                if (siteOptionInfo.getHotels().get(i) != null) {
                    OptionsPoint hotel = siteOptionInfo.getHotels().get(i);
                    Double lat = hotel.getResult().getGeometry().getLocation().getLat();
                    Double lng = hotel.getResult().getGeometry().getLocation().getLng();
                    siteOptionInfo.getHotels().get(i).getResult().getGeometry().getLocation().
                            setLatitude(lat);
                    siteOptionInfo.getHotels().get(i).getResult().getGeometry().getLocation().
                            setLongitude(lng);
                }
            }

            for (i = 0; i < siteOptionInfo.getRestaurants().size(); i++) {
                if (siteOptionInfo.getRestaurants().get(i) != null) {
                    OptionsPoint restaurant = siteOptionInfo.getRestaurants().get(i);
                    Double lat = restaurant.getResult().getGeometry().getLocation().getLat();
                    Double lng = restaurant.getResult().getGeometry().getLocation().getLng();
                    siteOptionInfo.getRestaurants().get(i).getResult().getGeometry().getLocation().
                            setLatitude(lat);
                    siteOptionInfo.getRestaurants().get(i).getResult().getGeometry().getLocation().
                            setLongitude(lng);
                }
            }

            for (i = 0; i < siteOptionInfo.getBars().size(); i++) {
                if (siteOptionInfo.getBars().get(i) != null) {
                    OptionsPoint bar = siteOptionInfo.getBars().get(i);
                    Double lat = bar.getResult().getGeometry().getLocation().getLat();
                    Double lng = bar.getResult().getGeometry().getLocation().getLng();
                    siteOptionInfo.getBars().get(i).getResult().getGeometry().getLocation().
                            setLatitude(lat);
                    siteOptionInfo.getBars().get(i).getResult().getGeometry().getLocation().
                            setLongitude(lng);
                }
            }

            for (i = 0; i < siteOptionInfo.getParkings().size(); i++) {
                if (siteOptionInfo.getParkings().get(i) != null) {
                    OptionsPoint parking = siteOptionInfo.getParkings().get(i);
                    Double lat = parking.getResult().getGeometry().getLocation().getLat();
                    Double lng = parking.getResult().getGeometry().getLocation().getLng();
                    siteOptionInfo.getParkings().get(i).getResult().getGeometry().getLocation().
                            setLatitude(lat);
                    siteOptionInfo.getParkings().get(i).getResult().getGeometry().getLocation().
                            setLongitude(lng);
                }
            }

            for (i = 0; i < siteOptionInfo.getAtms().size(); i++) {
                if (siteOptionInfo.getAtms().get(i) != null) {
                    OptionsPoint atm = siteOptionInfo.getAtms().get(i);
                    Double lat = atm.getResult().getGeometry().getLocation().getLat();
                    Double lng = atm.getResult().getGeometry().getLocation().getLng();
                    siteOptionInfo.getAtms().get(i).getResult().getGeometry().getLocation().
                            setLatitude(lat);
                    siteOptionInfo.getAtms().get(i).getResult().getGeometry().getLocation().
                            setLongitude(lng);
                }
            }

            // Stored only after all five lists are filled, so the show methods never read a
            // half-filled result.
            this.siteOptionInfo = siteOptionInfo;
        }
    }

    /**
     * Copy Y/X of every event point into its latitude/longitude
     */
    private void getEventLongLat() {
        // Y goes to latitude and X to longitude, the same pairing the event sort uses.
        for (Point point : lstPoint) {
            point.setLatitude((point.getY()));
            point.setLongitude((point.getX()));
        }
    }

    /**
     * Returns the field set in onCreate; it is null before setContentView and findViewById have
     * run.
     */
    public MapView getMapView() {
        return mapView;
    }
}
