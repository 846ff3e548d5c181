/*
 * Balloon for a tapped boat, showing its name and leader. Filling it also makes the boat the
 * global selection, so its marker and path change on the next redraw. Its detail button opens the
 * boat info screen.
 */
package com.obbelio.tracking.android.activity.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.itemoverlay.BalloonOverlayView;

public class EntityBaloonView extends BalloonOverlayView<BoatOverlayItem> {
	
	private View baloon;
	private MapViewActivity mapViewActivity;

	public EntityBaloonView(Context context, int balloonBottomOffset, MapViewActivity mapViewActivity) {
		super(context, balloonBottomOffset);
		this.mapViewActivity = mapViewActivity;
	}
	
	@Override
	protected void setupView(Context context, ViewGroup parent) {
		final String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) context.getSystemService(inflater);
		// Inflates the entity_baloon layout into parent; the returned view is kept for
		// setBalloonData.
		baloon = li.inflate(R.layout.entity_baloon, parent);
	}
	
	@Override
	protected void setBalloonData(final BoatOverlayItem item, ViewGroup parent) {
		// Stopping playback first keeps the selected position from moving under the open balloon.
		mapViewActivity.stopPlayback();
		// Setting selectedId makes BoatOverlayItem switch to the selected marker and PathsOverlay
		// draw this boat's track.
		BoatItemizedOverlay.selectedId = item.getId();
		((TextView)baloon.findViewById(R.id.map_entity_name)).setText(item.getName());
		((TextView)baloon.findViewById(R.id.map_entity_navigator)).setText(item.getLeader());
		((ImageView) baloon.findViewById(R.id.balloon_show_detail)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Opens the same screen as a tap on the balloon body in BoatItemizedOverlay.
				mapViewActivity.startBoatInfoActivity(item.getId());
				
			}
		});

	}

}
