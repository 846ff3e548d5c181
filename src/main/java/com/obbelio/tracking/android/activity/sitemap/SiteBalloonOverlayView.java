package com.obbelio.tracking.android.activity.sitemap;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.general.ApplicationConstants;
import com.obbelio.tracking.android.model.OptionsPoint;
import com.obbelio.tracking.android.model.Point;
import com.obbelio.tracking.itemoverlay.BalloonOverlayView;

/**
 * Classe qui gère le ballon officiel google map.
 * 
 * @param <item>
 * 
 */
public class SiteBalloonOverlayView<item extends OverlayItem> extends
		BalloonOverlayView<DataOverlayItem> {

	/**
	 * Variable globale qui stocke le titre du ballon.
	 */
	private TextView title;

	/**
	 * Variable globale qui stocke le texte du ballon.
	 */
	private TextView snippet;

	/**
	 * Variable globale qui stocke l'image du ballon.
	 */
	private ImageView imageIcon;

	/**
	 * Variable globale de l'image sur laquelle on clique pour ouvrir le détail.
	 */
	private ImageView infoDetail;

	/**
	 * Variable globale qui retient l'id du marqueur que l'on clique.
	 */
	private int markerId;

	/**
	 * Variable globale qui retient le point
	 */
	private Object abstractSitePoint;

	/**
	 * Variable globale de type WindowsManager
	 */
	private WindowManager wm;

	/**
	 * Row whose top padding and layout params are reset by setBalloonData on every call.
	 */
	private LinearLayout llInfo;

	/**
	 * Le constructeur avec en paramètre de fenètre, du margin, et comme d'idde
	 * le marqueur que l'on clique.
	 * 
	 * @param context
	 * @param balloonBottomOffset
	 * @param markerId
	 */
	public SiteBalloonOverlayView(Context context, int balloonBottomOffset,
			int markerId) {
		super(context, balloonBottomOffset);
		this.markerId = markerId;
		// The window manager is kept so setBalloonData can read the current display size each time
		// a balloon is filled, so the size follows rotation.
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Initialisation de la vue ainsi que ses composants, ici, en paramètre, on a le context de la classe qui hérite de
	 * l'activité ainsi que son parent qui est de type ViewGroup.
	 * 
	 * @param context
	 *            Répresente le context de l'activité.
	 * @param parent
	 *            Répresente la couche où tous les composants seront contenu.
	 */
	@Override
	protected void setupView(Context context, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null parent, inflate attaches the layout to it and returns the parent, so the
		// lookups below search the whole parent.
		View v = inflater.inflate(R.layout.site_balloon, parent);
		this.title = (TextView) v.findViewById(R.id.balloon_item_title);
		this.snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		this.imageIcon = (ImageView) v.findViewById(R.id.balloon_item_image);
		this.infoDetail = (ImageView) v.findViewById(R.id.balloon_show_detail);
		this.llInfo = (LinearLayout) v.findViewById(R.id.llinfo);
	}

	/**
	 * Ajout des données qui seront affiché dans la bulle dès qu'on clique sur le marqueur. Ici, on lui envoie en
	 * paramètre un objet de type DataOverlayItem.
	 */
	@Override
	protected void setBalloonData(DataOverlayItem item, ViewGroup parent) {
		this.title.setText(item.getTitle());
		// Only OptionsPoint items show the snippet; every other point shows just the title and the
		// icon.
		if (item.getSitePoint() instanceof OptionsPoint)
			this.snippet.setVisibility(View.VISIBLE);
		else
			this.snippet.setVisibility(View.GONE);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		// When the snippet is hidden, the top padding depends on the screen size in pixels, in
		// either orientation. 1280x800 or more gets 20, 800x480 or less gets 30, and anything
		// between, such as 960x540, gets 40. When the snippet is shown, the padding is left as it
		// was.
		if (this.snippet.getVisibility() == View.VISIBLE) {
			this.snippet.setText(item.getSnippet());

		} else {
			// Marge haute selon la taille de l'écran
			if ((width >= 1280 && height >= 800)
					|| (height >= 1280 && width >= 800))
				llInfo.setPadding(0, 20, 0, 0);
			else if ((height <= 800 && width <= 480)
					|| (width <= 800 && height <= 480))
				llInfo.setPadding(0, 30, 0, 0);
			else
				llInfo.setPadding(0, 40, 0, 0);
		}
		LinearLayout.LayoutParams llparam = (LinearLayout.LayoutParams) llInfo.getLayoutParams();
		llparam.height = LinearLayout.LayoutParams.FILL_PARENT;
		llparam.gravity = Gravity.FILL_VERTICAL;
		llInfo.setLayoutParams(llparam);

		this.imageIcon.setImageDrawable(item.getImageIcon());
		// Each call sets a new listener in place of the old one. The listener reads
		// abstractSitePoint at click time, so it opens the point the balloon last showed.
		this.infoDetail.setOnClickListener(new PointClickDetail());
		this.abstractSitePoint = item.getSitePoint();

	}

	/**
	 * Méthode qui permet de gérer les click si on clique sur l'image de la
	 * bulle...
	 * 
	 */
	private class PointClickDetail implements View.OnClickListener {
		Intent openInfo;

		@Override
		public void onClick(View v) {
			openInfo = new Intent(getContext(), InfoDetailActivity.class);
			// OptionsPoint is tested first, so a point of both types is sent only as
			// "infoBulleOption". Any other object, or null, sends only "markerId".
			if (abstractSitePoint != null
					&& abstractSitePoint instanceof OptionsPoint) {
				openInfo.putExtra(ApplicationConstants.SITE_INFOBULLE_OPTION, (OptionsPoint) abstractSitePoint);
			}
			else if (abstractSitePoint != null
					&& abstractSitePoint instanceof Point) {
				openInfo.putExtra(ApplicationConstants.SITE_INFOBULLE_EVENT, (Point) abstractSitePoint);
			}
			openInfo.putExtra(ApplicationConstants.SITE_MARKER_ID, markerId);
			getContext().startActivity(openInfo);
		}
	}
}
