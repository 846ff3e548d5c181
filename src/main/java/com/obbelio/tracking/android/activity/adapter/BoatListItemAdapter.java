/*
 * Builds one row of the boat ranking list for each Entity, reading each boat's Status at the
 * single index currentPosition fixed by the constructor. getView chooses one of three looks: a
 * first-place arrival with a trophy, an abandon with its date, or the usual rank badge with a
 * 24-hour rank change arrow from RankChangeUtil. The arrow direction and count sit in adapter
 * fields that are reset on each getView and copied into a BoatInfoClickListener, which opens
 * BoatInfoActivity. Tapping the row instead stores the boat id, sets RaceService flags and
 * switches the parent TabHost to tab 0.
 */
package com.obbelio.tracking.android.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.boatinfo.BoatInfoActivity;
import com.obbelio.tracking.android.activity.boatlist.BoatListActivity;
import com.obbelio.tracking.android.activity.map.BoatItemizedOverlay;
import com.obbelio.tracking.android.general.ApplicationConstants;
import com.obbelio.tracking.android.model.BoatInfoEntity;
import com.obbelio.tracking.android.service.RaceService;
import com.obbelio.tracking.android.util.DateUtil;
import com.obbelio.tracking.android.util.RankChangeUtil;
import com.obbelio.tracking.model.Entity;
import com.obbelio.tracking.model.Status;

import java.util.List;

public class BoatListItemAdapter extends ArrayAdapter<Entity> {

	private Status currentStatus;
	/**
	 * Index into every entity's status list. It must be valid for each entity shown, since getView
	 * and the info listener both call get(currentPosition) without a bounds check.
	 */
	private int currentPosition = 0;
	private Typeface myFont;
	private BoatListActivity returnActivity;
	/**
	 * Passed unchanged to RankChangeUtil.getRankIn24Hour together with currentPosition.
	 */
	private int tic = 0;
	/**
	 * Scratch state for the row being built. It only holds meaningful values between the reset at
	 * the top of getView and the creation of the listener at the end of the same call.
	 */
	private int comparePosition;
	private int changeRankQuantity;
	private int position24hour;

	public BoatListItemAdapter(Context context, int resource,
			int textViewResourceId, List<Entity> objects, int position,
			Typeface font, BoatListActivity returnA, int l_tic) {
		super(context, resource, textViewResourceId, objects);
		currentPosition = position;
		myFont = font;
		returnActivity = returnA;
		tic = l_tic;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Recycled rows are reused as they are, so every branch below sets visibility, background
		// and drawables explicitly; otherwise values from the previous boat would show through.
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(R.layout.boat_list_item, null);
		}
		Entity it = getItem(position);
		if (it != null) {
			// Reset for each row, so that an arrived or abandoned boat, which never calls
			// RankChangeUtil, does not inherit the previous row's arrow and count.
			comparePosition = -3;
			changeRankQuantity = 0;
			position24hour = ApplicationConstants.POSITION_LOST;

			currentStatus = it.getStatuses().get(currentPosition);
			int rank = currentStatus.getRank();
			int status = currentStatus.getStatus();

			LinearLayout listItem = (LinearLayout) v
					.findViewById(R.id.listBackgroundItem);
			TextView txtRacerPosition = (TextView) v
					.findViewById(R.id.txtBoatRacerPosition);
			TextView txtGroupName = (TextView) v
					.findViewById(R.id.txtBoatGroupName);
			txtGroupName.setTypeface(myFont, Typeface.BOLD);
			TextView txtSkipperName = (TextView) v
					.findViewById(R.id.txtBoatSkipperName);
			txtSkipperName.setTypeface(myFont);
			TextView txtAbandon = (TextView) v
					.findViewById(R.id.txtBoatMessage);
			txtAbandon.setTypeface(myFont);

			ImageButton boatInfo = (ImageButton) v
					.findViewById(R.id.iconBoatInfo);
			TextView txtPositionChange = (TextView) v
					.findViewById(R.id.txtBoatPosition);

			// Status 1 means arrived, and together with rank 1 this is the winner. The winner gets
			// the trophy background and icon, and the arrival date goes in the message view.
			if (status == 1 && rank == 1) {
				listItem.setBackgroundResource(R.drawable.boat_list_item);
				listItem.setPadding(10, 10, 10, 10);
				txtRacerPosition.setVisibility(View.VISIBLE);
				txtRacerPosition
						.setBackgroundResource(R.drawable.boat_list_item_racer_first_position);

				txtRacerPosition.setText(rank + "");
				txtPositionChange.setVisibility(View.VISIBLE);
				txtPositionChange
						.setBackgroundResource(R.drawable.boat_list_trophy);

				txtPositionChange.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.img_list_skipper_trophee, 0, 0, 0);
				txtPositionChange.setText("");

				String dateString = DateUtil
						.getSpecialFormattedDateWithSlash(
								currentStatus.getDateEndMillis(),
								returnActivity);

				String text = String.format(
						returnActivity
								.getString(R.string.boat_list_arrival_message),
						dateString);
				txtAbandon.setVisibility(View.VISIBLE);
				txtAbandon.setText(text);

			} else if (status == -1) {
				listItem.setBackgroundResource(R.drawable.boat_list_item_abandon);
				listItem.setPadding(10, 10, 10, 10);
				txtRacerPosition.setVisibility(View.INVISIBLE);
				txtRacerPosition.setBackgroundResource(0);
				txtRacerPosition.setText("");

				txtPositionChange.setVisibility(View.INVISIBLE);
				txtPositionChange.setBackgroundResource(0);
				txtPositionChange
						.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				txtPositionChange.setText("");
				String dateString = DateUtil
						.getSpecialFormattedDateWithSlash(
								currentStatus.getDateEndMillis(),
								returnActivity);
				String text = String.format(
						returnActivity
								.getString(R.string.boat_list_abandon_message),
						dateString);
				txtAbandon.setVisibility(View.VISIBLE);
				txtAbandon.setText(text);

			} else {
				listItem.setBackgroundResource(R.drawable.boat_list_item);
				listItem.setPadding(10, 10, 10, 10);
				txtRacerPosition.setVisibility(View.VISIBLE);
				if (status == 1) { // arrivé
					txtRacerPosition
							.setBackgroundResource(R.drawable.boat_list_item_racer_first_position);
					String dateString = DateUtil
							.getSpecialFormattedDateWithSlash(
									currentStatus.getDateEndMillis(),
									returnActivity);
					String text = String
							.format(returnActivity
									.getString(R.string.boat_list_arrival_message),
									dateString);
					txtAbandon.setVisibility(View.VISIBLE);
					txtAbandon.setText(text);

					// Arrived boats that are not first show the arrival message and no arrow;
					// comparePosition keeps its reset value.
					txtPositionChange.setVisibility(View.INVISIBLE);
					txtPositionChange.setBackgroundResource(0);
				} else {
					txtRacerPosition
							.setBackgroundResource(R.drawable.boat_list_item_racer_other_position);
					txtAbandon.setVisibility(View.GONE);
					txtPositionChange.setVisibility(View.VISIBLE);
					// res[0] is the direction of the rank change compared with 24 hours earlier
					// and res[1] is the number of places. Both feed the arrow below and the info
					// screen.
					int res[] = RankChangeUtil.getRankIn24Hour(it,
							currentPosition, tic);
					comparePosition = res[0];
					changeRankQuantity = res[1];
				}

				if (comparePosition == ApplicationConstants.POSITION_UP) {
					txtPositionChange.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.img_list_skipper_up_arrow, 0, 0, 0);
					// A count of 0 shows the arrow with no number. A count of 3 shows "3" next to
					// the arrow, in green here and in red for a drop.
					txtPositionChange.setText(changeRankQuantity == 0 ? ""
							: changeRankQuantity + "");
					txtPositionChange.setTextColor(Color.parseColor("#109E49"));

				} else if (comparePosition == ApplicationConstants.POSITION_DOWN) {
					txtPositionChange
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.img_list_skipper_down_arrow, 0,
									0, 0);
					txtPositionChange.setText(changeRankQuantity == 0 ? ""
							: changeRankQuantity + "");
					txtPositionChange.setTextColor(Color.parseColor("#C22026"));
				} else if (comparePosition == ApplicationConstants.POSITION_STABLE) {
					txtPositionChange
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					txtPositionChange.setText("");
				} else {
					txtPositionChange
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					txtPositionChange.setText("");
				}

				// A rank of -1 is shown as "?", and any arrow drawn above is removed.
				if (rank == -1) {
					txtRacerPosition.setText("?");
					txtPositionChange
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					txtPositionChange.setText("");
				} else {
					txtRacerPosition.setText(rank + "");
				}
				// Clears a trophy background that a recycled winner row may have left.
				txtPositionChange.setBackgroundResource(0);
			}// fin du else

			// Applied after the branches, so the highlight overrides whatever background they set.
			if (it.getId() == BoatItemizedOverlay.selectedId) {
				listItem.setBackgroundResource(R.drawable.boat_list_item_highlited);
			}
			txtGroupName.setText(it.getName());
			txtSkipperName.setText(it.getLeader());

			// The listener receives this row's values now, because the fields are overwritten when
			// the next row is built.
			boatInfo.setOnClickListener(new BoatInfoClickListener(it, comparePosition, changeRankQuantity));

			final int entityId = it.getId();
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The selection and the RaceService flags are set before the tab switch, so
					// they are in place when tab 0 is shown.
					BoatItemizedOverlay.selectedId = entityId;
					RaceService.restoreView = false;
					RaceService.showEntityDetails = true;

					// Needs a parent activity whose view tree contains android.R.id.tabhost; tab 0
					// is the map tab.
					TabHost tabhost = (TabHost) returnActivity.getParent()
							.findViewById(android.R.id.tabhost); /* retour sur l'onglet de la carte */

					tabhost.setCurrentTab(0);
				}
			});

		}
		return v;
	}

	/**
	 * Binds one boat and its 24-hour rank data, so the info button opens the details of the row it
	 * was created for.
	 */
	class BoatInfoClickListener implements View.OnClickListener {
		private Entity entity;
		private int pastPosition;
		private int changeNbRank;

		public BoatInfoClickListener(Entity en, int compare, int quantity) {
			entity = en;
			pastPosition = compare;
			changeNbRank = quantity;
		}

		public void onClick(View v) {

			Intent openBoatInfo = new Intent(returnActivity,
					BoatInfoActivity.class);
			// Reads the status at click time with the same currentPosition that getView used,
			// since the adapter never changes that index after construction.
			Status status = entity.getStatuses().get(currentPosition); // statut à la position en cours
			BoatInfoEntity entityInfo = new BoatInfoEntity(entity, status);
			entityInfo.setRankIn24hour(pastPosition); // évolution du rang sur 24 heures
			entityInfo.setChangeRankQuantity(changeNbRank); // nombres de places gagnées 

			openBoatInfo.putExtra("entityInfo", entityInfo);
			returnActivity.startActivity(openBoatInfo);

		}
	}

}
