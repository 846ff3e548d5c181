/*
 * Shows the map settings screen, with five check boxes for point-of-interest categories and a
 * radio group that picks a map or satellite base map. Each check box listener updates the option
 * list held by the shared SiteService right away, and unchecking also clears the selected event
 * and option there. init loads the widgets and attaches the listeners before verifySaveOptions
 * applies the choices stored in SharedPreferences, so restored boxes pass through the same
 * listeners. saveOptions writes the current widget state back to the same preferences file on
 * pause and on back.
 */
package com.obbelio.tracking.android.activity.siteoption;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.general.ApplicationConstants;
import com.obbelio.tracking.android.service.SiteService;
import com.obbelio.tracking.android.util.FontUtil;

/**
 * Écran des options de la carte : points d'intérêt affichés et type de fond de carte.
 * 
 */
public class SiteOptionActivity extends Activity {
	/**
	 * La variable TAG
	 */
	private static String TAG = "TransatQSM2012-android";

	/**
	 * Variable globale de type CheckBox
	 */
	private CheckBox cbHotel, cbRestaurant, cbBar, cbParking, cbAtm;
	/**
	 * Base map choices. Both sit in radioGroup, so checking one unchecks the other.
	 */
	private RadioButton radioSatellite, radioMap;

	/**
	 * La variable globale qui stocke la police de caractère...
	 */
	private Typeface myFont;

	/**
	 * Objet de type TextView
	 */
	private TextView txtCheckboxHeader, txtRadioHeader;

	/**
	 * Répresente la variable globale du header de l'activité
	 */
	private TextView headerTitle;

	/**
	 * Variable globale qui stocke les options...
	 */
	private RadioGroup radioGroup;

	/**
	 * Variable globale qui gère les préferences qui permet de mettre toutes les options à leur état actuelle...
	 */
	private SharedPreferences saveMyPreference;

	/**
	 * Variable globale qui gère le service central de l'application...
	 */
	private SiteService service;

	/**
	 * Méthode qui initialise l'Activity. On lui passe en paramètre le layout que l'on veux afficher à l'aide de la
	 * méthode <b>setContentView()</b>.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		// The custom title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.site_option_screen);
		// The service must be set before init, because verifySaveOptions checks boxes whose
		// listeners call the service.
		this.service = SiteService.getInstance();
		init();
	}

	/**
	 * Initialise l'activité...
	 */
	private void init() {
		// This only works because FEATURE_CUSTOM_TITLE was requested in onCreate before the
		// content view was set.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_header_screen);
		this.headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setText(getResources().getString(R.string.site_option_header_title));

		// The font is loaded first, because initCheckBox and initRadioButton apply it to their
		// widgets.
		myFont = FontUtil.getArialFont(getAssets());
		txtCheckboxHeader = (TextView) findViewById(R.id.txtInterestPoints);
		txtCheckboxHeader.setTypeface(myFont);
		txtRadioHeader = (TextView) findViewById(R.id.txtBaseMapHeader);
		txtRadioHeader.setTypeface(myFont);
		// The widgets and listeners must exist before verifySaveOptions runs. Its setChecked calls
		// go through the listeners, so the saved categories also reach the service option list.
		initCheckBox();
		initRadioButton();
		verifySaveOptions();
	}

	/**
	 * Resets the service selection: an empty option type and -1 for both the event index and the
	 * option index. SitePointOverlay applies the same reset when a map tap hits no marker.
	 */
	private void setToNull() {
		this.service.setSelecteOptionType("");
		this.service.setSelectedEvent(-1);
		this.service.setSelectedOption(-1);
	}

	/**
	 * Initialise les CheckBox de l'activité...
	 */
	private void initCheckBox() {
		cbHotel = (CheckBox) findViewById(R.id.chbHotel);
		cbHotel.setTypeface(myFont);
		// All five check boxes follow the same pattern. Checking shows the "on" image and adds the
		// category key to the service list. Unchecking shows the "off" image, removes the key and
		// clears the selection through setToNull.
		cbHotel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cbHotel.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.img_check_on),
							null);
					addOptionToListOption(ApplicationConstants.SHOW_HOTEL);
				} else {
					cbHotel.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.img_check_off),
							null);
					// Keys are added in this activity only through addOptionToListOption, which
					// never adds a duplicate, so one remove clears the key. Removing a key that is
					// not in the list changes nothing.
					service.getLstOptionChoosen().remove(ApplicationConstants.SHOW_HOTEL);
					setToNull();
				}
			}
		});
		cbRestaurant = (CheckBox) findViewById(R.id.chbRestaurant);
		cbRestaurant.setTypeface(myFont);
		cbRestaurant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cbRestaurant
							.setCompoundDrawablesWithIntrinsicBounds(null, null,
									getResources().getDrawable(
											R.drawable.img_check_on), null);
					addOptionToListOption(ApplicationConstants.SHOW_RESTAURANT);
				} else {
					cbRestaurant
							.setCompoundDrawablesWithIntrinsicBounds(null, null,
									getResources().getDrawable(
											R.drawable.img_check_off), null);
					service.getLstOptionChoosen().remove(ApplicationConstants.SHOW_RESTAURANT);
					setToNull();
				}
			}
		});
		cbBar = (CheckBox) findViewById(R.id.chbBar);
		cbBar.setTypeface(myFont);
		cbBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cbBar.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.img_check_on),
							null);
					addOptionToListOption(ApplicationConstants.SHOW_BAR);
				} else {
					cbBar.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.img_check_off),
							null);
					service.getLstOptionChoosen().remove(ApplicationConstants.SHOW_BAR);
					setToNull();
				}
			}
		});
		cbParking = (CheckBox) findViewById(R.id.chbParking);
		cbParking.setTypeface(myFont);
		cbParking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cbParking.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.img_check_on),
							null);
					addOptionToListOption(ApplicationConstants.SHOW_PARKING);
				} else {
					cbParking.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.img_check_off),
							null);
					service.getLstOptionChoosen().remove(ApplicationConstants.SHOW_PARKING);
					setToNull();
				}
			}
		});
		cbAtm = (CheckBox) findViewById(R.id.chbAtm);
		cbAtm.setTypeface(myFont);
		cbAtm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cbAtm.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.img_check_on),
							null);
					addOptionToListOption(ApplicationConstants.SHOW_ATM);
				} else {
					cbAtm.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.img_check_off),
							null);
					service.getLstOptionChoosen().remove(ApplicationConstants.SHOW_ATM);
					setToNull();
				}
			}
		});
	}

	/**
	 * Adds the key only when it is absent. If a box is checked during restore and then checked
	 * again later, the list still holds one copy.
	 */
	private void addOptionToListOption(String name) {
		if (!this.service.getLstOptionChoosen().contains(name))
			this.service.getLstOptionChoosen().add(name);
	}

	/**
	 * Initialise les RadioButton de l'activité
	 */
	private void initRadioButton() {
		radioMap = (RadioButton) findViewById(R.id.radioMap);
		radioMap.setTypeface(myFont);
		radioSatellite = (RadioButton) findViewById(R.id.radioSatellite);
		radioSatellite.setTypeface(myFont);

		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// Whichever button is now checked gets the "on" image and the other gets the "off" image.
		// The check state itself is managed by the RadioGroup.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton rbTemp = (RadioButton) group
								.findViewById(checkedId);
						if (rbTemp.getId() == R.id.radioMap) {
							radioMap.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources().getDrawable(
											R.drawable.img_radio_on), null);
							radioSatellite
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											getResources().getDrawable(
													R.drawable.img_radio_off),
											null);
						} else {
							radioSatellite
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											getResources().getDrawable(
													R.drawable.img_radio_on),
											null);
							radioMap.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									getResources().getDrawable(
											R.drawable.img_radio_off), null);
						}
					}
				});
	}

	/**
	 * Permet de vérifier si certains composants de la page on étés retenue...
	 */
	private void verifySaveOptions() {
		// Every box defaults to false and the background defaults to TYPE_MAP. On a first launch
		// with no saved preferences, all boxes come out unchecked and the map button is selected.
		saveMyPreference = getSharedPreferences(ApplicationConstants.SAVE_SITE_OPTION,
				Context.MODE_PRIVATE);
		if (saveMyPreference != null) {
			// setChecked notifies the listener only when the state actually changes. The drawable
			// is set here as well so the image is right even when no callback fires.
			if (saveMyPreference.getBoolean(ApplicationConstants.SHOW_HOTEL, false)) {
				cbHotel.setChecked(true);
				cbHotel.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.img_check_on),
						null);
			} else {
				cbHotel.setChecked(false);
				cbHotel.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.img_check_off),
						null);
			}
			if (saveMyPreference.getBoolean(ApplicationConstants.SHOW_RESTAURANT, false)) {
				cbRestaurant.setChecked(true);
				cbRestaurant.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.img_check_on),
						null);
			} else {
				cbRestaurant.setChecked(false);
				cbRestaurant.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.img_check_off),
						null);
			}
			if (saveMyPreference.getBoolean(ApplicationConstants.SHOW_BAR, false)) {
				cbBar.setChecked(true);
				cbBar.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.img_check_on),
						null);
			} else {
				cbBar.setChecked(false);
				cbBar.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.img_check_off),
						null);
			}
			if (saveMyPreference.getBoolean(ApplicationConstants.SHOW_PARKING, false)) {
				cbParking.setChecked(true);
				cbParking.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.img_check_on),
						null);
			} else {
				cbParking.setChecked(false);
				cbParking.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.img_check_off),
						null);
			}
			if (saveMyPreference.getBoolean(ApplicationConstants.SHOW_ATM, false)) {
				cbAtm.setChecked(true);
				cbAtm.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.img_check_on),
						null);
			} else {
				cbAtm.setChecked(false);
				cbAtm.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.img_check_off),
						null);
			}

			// The stored string is trimmed before it is compared. Any value other than
			// TYPE_SATELLITE selects the map.
			if (saveMyPreference.getString(ApplicationConstants.MAP_BACKGROUND_TYPE, ApplicationConstants.TYPE_MAP).trim()
					.equals(ApplicationConstants.TYPE_SATELLITE)) {
				// check also fires the group listener, which sets the same two images again.
				radioGroup.check(R.id.radioSatellite);
				radioSatellite.setCompoundDrawablesWithIntrinsicBounds(null,
						null, getResources().getDrawable(
								R.drawable.img_radio_on), null);
				radioMap.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.img_radio_off),
						null);
			} else {
				radioGroup.check(R.id.radioMap);
				radioMap.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.img_radio_on),
						null);
				radioSatellite.setCompoundDrawablesWithIntrinsicBounds(null,
						null, getResources().getDrawable(
								R.drawable.img_radio_off), null);
			}
		}
	}

	/**
	 * Méthode qui sauvgarde toutes les options que l'utilisateur sélectionne...
	 */
	private void saveOptions() {
		// Writes one boolean per category, whether it is checked or not, so unchecking a box
		// overwrites an earlier true.
		saveMyPreference = getSharedPreferences(ApplicationConstants.SAVE_SITE_OPTION,
				Context.MODE_PRIVATE);

		// Création d'un éditeur de préférence
		SharedPreferences.Editor editor = saveMyPreference.edit();

		if (cbHotel.isChecked()) {
			editor.putBoolean(ApplicationConstants.SHOW_HOTEL, true);
		} else {
			editor.putBoolean(ApplicationConstants.SHOW_HOTEL, false);
		}
		if (cbRestaurant.isChecked()) {
			editor.putBoolean(ApplicationConstants.SHOW_RESTAURANT, true);
		} else {
			editor.putBoolean(ApplicationConstants.SHOW_RESTAURANT, false);
		}
		if (cbBar.isChecked()) {
			editor.putBoolean(ApplicationConstants.SHOW_BAR, true);
		} else {
			editor.putBoolean(ApplicationConstants.SHOW_BAR, false);
		}
		if (cbParking.isChecked()) {
			editor.putBoolean(ApplicationConstants.SHOW_PARKING, true);
		} else {
			editor.putBoolean(ApplicationConstants.SHOW_PARKING, false);
		}
		if (cbAtm.isChecked()) {
			editor.putBoolean(ApplicationConstants.SHOW_ATM, true);
		} else {
			editor.putBoolean(ApplicationConstants.SHOW_ATM, false);
		}

		int radioButtonSelected = radioGroup.getCheckedRadioButtonId();

		// If no radio button is checked, the id is -1 and neither case matches. In that case the
		// stored background type keeps its previous value.
		switch (radioButtonSelected) {
		case R.id.radioMap:
			editor.putString(ApplicationConstants.MAP_BACKGROUND_TYPE, ApplicationConstants.TYPE_MAP);
			break;
		case R.id.radioSatellite:
			editor.putString(ApplicationConstants.MAP_BACKGROUND_TYPE, ApplicationConstants.TYPE_SATELLITE);
			break;
		}

		// Terminaison de la sauvegarde
		editor.commit();
	}

	/**
	 * The platform calls this after onStart, so the radio button saved in the instance state
	 * replaces the one that verifySaveOptions loaded from preferences.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Reads the same key that onSaveInstanceState writes. The stored value is the id of
			// the checked button, not a TYPE_ constant.
			radioGroup.check(savedInstanceState.getInt("map_background_type"));
		}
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
		// Sets the push-up animation pair for the transition that brings this screen forward.
		overridePendingTransition(R.anim.push_in_up, R.anim.push_out_up);
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stores the checked radio id under the key that onRestoreInstanceState reads back.
		savedInstanceState.putInt("map_background_type", radioGroup.getCheckedRadioButtonId());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on every pause keeps the preferences current whenever the screen leaves the
		// foreground, not only when back is pressed.
		saveOptions();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Méthode qui gère le bouton retour du téléphone : on sauvegarde les options, puis on ferme la page de
	 * configuration avec une animation.
	 * 
	 */
	@Override
	public void onBackPressed() {
		// The options are saved here and then again by onPause when finish takes effect. The
		// result is RESULT_CANCELED even though the options were saved.
		saveOptions();
		setResult(RESULT_CANCELED);
		finish();
		// overridePendingTransition must be called right after finish for the fade animation to
		// apply to closing this screen.
		overridePendingTransition(R.anim.info_fade_in, R.anim.fade_out);
	}
}
