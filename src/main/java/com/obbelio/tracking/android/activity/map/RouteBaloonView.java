/*
 * Balloon for a tapped route item, showing the route name and a detail button that opens the route
 * through RouteUtil.
 */
package com.obbelio.tracking.android.activity.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.util.RouteUtil;
import com.obbelio.tracking.itemoverlay.BalloonOverlayView;

public class RouteBaloonView extends BalloonOverlayView<RouteOverlayItem> {
	
	private View baloon;

	public RouteBaloonView(Context context, int balloonBottomOffset) {
		super(context, balloonBottomOffset);
	}
	
	@Override
	protected void setupView(Context context, ViewGroup parent) {
		final String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) context.getSystemService(inflater);
		// Inflates the route_baloon layout into parent; the returned view is kept for
		// setBalloonData.
		baloon = li.inflate(R.layout.route_baloon, parent);
	}
	
	/**
	 * Runs each time a balloon opens, so the name and button state always match the current item.
	 */
	@Override
	protected void setBalloonData(final RouteOverlayItem item, ViewGroup parent) {
		
		((TextView)baloon.findViewById(R.id.map_route_name)).setText(item.getName());

		// The detail button is shown and wired only when there is a description, URL or image to
		// show. Otherwise it is hidden.
		if (item.getDescription() != null || item.getUrl() != null || item.getImageUrl() != null) {
			((ImageView) baloon.findViewById(R.id.balloon_show_detail)).setVisibility(View.VISIBLE);
			((ImageView) baloon.findViewById(R.id.balloon_show_detail)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The listener holds the item passed to this call, so the button opens the
					// route shown in this balloon.
					RouteUtil.showRoute(item, getContext());
					
				}
			});
		} else {
			((ImageView) baloon.findViewById(R.id.balloon_show_detail)).setVisibility(View.GONE);
		}

	}

}
