package com.obbelio.tracking.android.activity.sitemap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.general.ApplicationConstants;
import com.obbelio.tracking.android.model.OptionsPoint;
import com.obbelio.tracking.android.model.Point;
import com.obbelio.tracking.android.service.SiteService;
import com.obbelio.tracking.itemoverlay.BalloonItemizedOverlay;
import com.obbelio.tracking.itemoverlay.BalloonOverlayView;

import java.util.ArrayList;

/**
 * Classe présente pour gérer les ballons ayant le même comportement. La classe
 * hérite de la classe BalloonItemizedOverlay.
 * 
 * @param <Item>
 */
public class SitePointOverlay<Item extends OverlayItem> extends
		BalloonItemizedOverlay<DataOverlayItem> {

	/**
	 * Variable globale qui stocke tous les ballons.
	 */
	private ArrayList<DataOverlayItem> lstOverlays;

	/**
	 * Index du ballon actuellement ouvert.
	 */
	private int currentIndex = -1;

	/**
	 * Variable globale qui appel l'activité qui hérite de l'activité parente
	 * toute l'application sitemap
	 */
	private SiteMapActivity siteMapActivity;

	/**
	 * Variable globale qui retient l'ID du marqueur de la carte...
	 */
	private int markerId;

	/**
	 * Variable globale qui retient la valeur de l'item que l'on clique sur la
	 * carte.
	 */
	private String itemValue;

	/**
	 * Le drawable à définir par défaut comme image pour tous les marqeurs...
	 */
	private Drawable defaultMarker;

	/**
	 * Variable qui gère le service...
	 */
	private SiteService service;

	/**
	 * Variable qui controle la map...réagis sur le center de la map.
	 */
	private MapController mapControl;

	public Drawable getDefaultMarker() {
		return defaultMarker;
	}

	/**
	 * Le constructeur de la classe qui envoie à notre classe parent, et comme
	 * paramètre l'image du marqueur par défaut, la map sur laquelle il faut
	 * dessiner le ballon. La méthode boundCenterBottom() permet de centrer le
	 * ballon sur le marqueur.
	 * 
	 * @param defaultMarker
	 *            L'image du marqueur par défaut
	 * @param mapView
	 *            La MapView sur laquelle le ballon sera dessiné.
	 */
	public SitePointOverlay(Drawable defaultMarker, MapView mapView,
			int markerId, SiteMapActivity siteMapActivity, String value) {
		// boundCenterBottom sets the drawable bounds so its bottom center sits on the geo point.
		// The unbounded drawable is kept in defaultMarker.
		super(boundCenterBottom(defaultMarker), mapView);
		this.lstOverlays = new ArrayList<DataOverlayItem>();
		this.markerId = markerId;
		this.siteMapActivity = siteMapActivity;
		// value must not be null, because onBalloonOpen calls equals on it. "event" selects the
		// service's event fields; any other value is stored as the option type.
		this.itemValue = value;
		service = SiteService.getInstance();
		mapControl = mapView.getController();
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Permet d'ajouter un ballon à la liste...
	 * 
	 * @param overlay
	 *            L'overlay à definir dans la liste...
	 */
	public void addOverlay(DataOverlayItem overlay) {
		this.lstOverlays.add(overlay);
		// populate must follow every change to the list so the overlay reads size() and createItem
		// again. Without it, the new item is neither drawn nor tappable.
		populate();
	}

	/**
	 * Méthode qui gère les tapes sur la carte, si on clique au cote d'un marqueur et celui-ci et ouvert, alors on le
	 * ferme.
	 * 
	 * @param p
	 *            Le point que l'on clique sur la carte.
	 * @param mapView
	 *            La map sur laquelle on clique.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// false means the tap hit no item. The balloon then closes and the service selection is
		// reset to -1, -1 and "", meaning nothing is selected.
		boolean res = super.onTap(p, mapView);
		if (!res) {
			hideBalloon();
			this.service.setSelectedEvent(-1);
			this.service.setSelectedOption(-1);
			this.service.setSelecteOptionType("");
		}
		return res;
	}

	/**
	 * Permet de définir ce qui se passe lorsqu'on clique sur la bulle... On
	 * redirige alors l'utilisateur vers une nouvelle activité.
	 */
	@Override
	protected boolean onBalloonTap(int index, DataOverlayItem item) {
		// Final so the animation listener can capture it.
		final Intent openInfo = new Intent(
				this.siteMapActivity.getApplicationContext(),
				InfoDetailActivity.class);
		Object abstractSitePoint = item.getSitePoint();
		if (abstractSitePoint != null && abstractSitePoint instanceof OptionsPoint) {
			openInfo.putExtra(ApplicationConstants.SITE_INFOBULLE_OPTION, (OptionsPoint) abstractSitePoint);
		}
		else if (abstractSitePoint != null && abstractSitePoint instanceof Point) {
			openInfo.putExtra(ApplicationConstants.SITE_INFOBULLE_EVENT, (Point) abstractSitePoint);
		}
		// This is the markerId given to this overlay, not a value taken from the item.
		openInfo.putExtra(ApplicationConstants.SITE_MARKER_ID, markerId);

		Animation animation = AnimationUtils.loadAnimation(
				this.siteMapActivity, R.anim.fade_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				// The detail activity starts when the fade begins, not when it ends, so the two
				// overlap.
				siteMapActivity.startActivity(openInfo);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

			}
		});
		this.getMapView().startAnimation(animation);
		// Returning true consumes the tap.
		return true;
	}

	/**
	 * Permet d'avoir la taille de la liste de ballons...
	 */
	@Override
	public int size() {
		return this.lstOverlays.size();
	}

	/**
	 * REtourne l'item que l'on a mis en index.
	 */
	@Override
	protected DataOverlayItem createItem(int i) {
		// An index out of range, including a negative one, yields null instead of throwing.
		return (i >= 0 && this.lstOverlays.size() > i) ? lstOverlays.get(i) : null;
	}

	/**
	 * Affiche le ballon.
	 */
	@Override
	protected void onBalloonOpen(int index) {
		// "event" puts the index in the event slot and clears the option slots; any other
		// itemValue puts it in the option slot and clears the event.
		currentIndex = index;
		if (!itemValue.equals("event")) {
			this.service.setSelectedOption(index);
			this.service.setSelecteOptionType(itemValue);
			this.service.setSelectedEvent(-1);
		}
		else {
			this.service.setSelectedEvent(index);
			this.service.setSelectedOption(-1);
			this.service.setSelecteOptionType("");
		}
		setSnapToCenter(false);
		GeoPoint temp = getItem(index).getPoint();
		// Spans and coordinates are in microdegrees. In landscape the center moves north by a
		// quarter of the visible span, which puts the marker below the middle of the screen. For
		// example, a span of 40000 moves it by 10000, which is 0.01 degree. In portrait the map
		// centers on the marker itself.
		int latSpan = getMapView().getLatitudeSpan();
		if (this.siteMapActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mapControl.animateTo(new GeoPoint(temp.getLatitudeE6() + latSpan / 4,
					temp.getLongitudeE6()));
		}
		else
			mapControl
					.animateTo(new GeoPoint(temp.getLatitudeE6(), temp.getLongitudeE6()));
	}

	public String getItemValue() {
		return itemValue;
	}

	@Override
	protected BalloonOverlayView<DataOverlayItem> createBalloonOverlayView() {
		// Every balloon of this overlay carries this overlay's markerId.
		return new SiteBalloonOverlayView<Item>(getMapView().getContext(),
				getBalloonBottomOffset(), this.markerId);
	}

	/**
	 * Annule tous les balons que l'on a chargé...
	 */
	public void clear() {
		// The balloon is hidden before the items go, so no open balloon is left showing a removed
		// item. As in addOverlay, populate follows the change.
		hideBalloon();
		lstOverlays.clear();
		populate();
	}

	public ArrayList<DataOverlayItem> getLstOverlays() {
		return lstOverlays;
	}
}
