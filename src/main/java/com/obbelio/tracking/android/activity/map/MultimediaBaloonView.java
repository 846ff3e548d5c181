/*
 * Balloon for a tapped media item, showing its title and publisher. Its detail button opens the
 * media through MultimediaUtil. When the item has a URL, the icon shows a photo or a video symbol,
 * chosen by whether MapUtil sees the URL as an image.
 */
package com.obbelio.tracking.android.activity.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.util.MapUtil;
import com.obbelio.tracking.android.util.MultimediaUtil;
import com.obbelio.tracking.itemoverlay.BalloonOverlayView;

public class MultimediaBaloonView extends BalloonOverlayView<MultimediaOverlayItem> {
	
	private View baloon;

	public MultimediaBaloonView(Context context, int balloonBottomOffset) {
		super(context, balloonBottomOffset);
	}
	
	@Override
	protected void setupView(Context context, ViewGroup parent) {
		final String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) context.getSystemService(inflater);
		// Inflates the multimedia_baloon layout into parent; the returned view is kept for
		// setBalloonData.
		baloon = li.inflate(R.layout.multimedia_baloon, parent);
	}
	
	/**
	 * Fills the text fields and wires the detail button each time a balloon opens, so the listener
	 * always holds the current item.
	 */
	@Override
	protected void setBalloonData(final MultimediaOverlayItem item, ViewGroup parent) {
		
		((TextView)baloon.findViewById(R.id.map_multimedia_title)).setText(item.getTitle());
		((TextView)baloon.findViewById(R.id.map_multimedia_published_by)).setText(item.getPublishedBy());
		((ImageView) baloon.findViewById(R.id.balloon_show_detail)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Uses the balloon's own context to show the media.
				MultimediaUtil.showMultimedia(item, getContext());
				
			}
		});
		
		// With a null or empty URL the icon is left as it was.
		if (item.getUrl() != null && !item.getUrl().isEmpty()) {
			if (MapUtil.isImageUrl(item.getUrl())) {
				((ImageView)baloon.findViewById(R.id.map_multimedia_icon)).setImageDrawable(getResources().getDrawable(R.drawable.img_icon_media_photo_gray));
			} else {
				((ImageView)baloon.findViewById(R.id.map_multimedia_icon)).setImageDrawable(getResources().getDrawable(R.drawable.img_icon_media_video_gray));
			}	
		}
	}

}
