/*
 * Shows one scrolling list of partner logos grouped into fourteen titled sections. init builds a
 * MergeAdapter, appending for each section a header TextView from buildHeader and then a
 * PartnerAdapter from one of the build methods; the list shows them in the order they were
 * appended. Each build method loads logo drawables, pairs them with an array of string resource
 * ids and passes both to PartnerAdapter with the application context. Apart from the title and the
 * adapter, the activity holds no state, and the back key plays a pull-down exit animation.
 */
package com.obbelio.tracking.android.activity.partner;

import android.app.ListActivity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obbelio.tracking.android.R;
import com.obbelio.tracking.android.activity.adapter.MergeAdapter;
import com.obbelio.tracking.android.activity.adapter.PartnerAdapter;
import com.obbelio.tracking.android.util.FontUtil;

import java.util.ArrayList;
import java.util.List;

public class PartnerActivity extends ListActivity {

    private static String TAG = "TransatQSM2012-android";

    /**
     * Custom title bar text, set once in onCreate.
     */
    private TextView headerTitle;

    /**
     * Combined adapter holding every section header and logo list; built in init and installed as
     * the list adapter.
     */
    private MergeAdapter mad;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        // As on the options screen, the custom title feature must be requested before
        // setContentView, and the title layout set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.partner_screen);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_header_screen);

        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText(R.string.partner_title);

        // init runs after setContentView, so setListAdapter uses the list view from partner_screen
        // rather than a default list created by ListActivity.
        init();
    }

    private void init() {
        // A new adapter is made on each call. Sections appear exactly in the order of the addView
        // and addAdapter calls below, each header directly before its logos.
        mad = new MergeAdapter();

        ListAdapter adapter;
        TextView txtSponsor;

        // Each section repeats the same three steps: a fresh header, its title, then the adapter
        // from the matching build method. A new header view is built every time because one view
        // can have only one parent, so a single header cannot be shared between sections.
        txtSponsor = (TextView) buildHeader();
        txtSponsor.setText(R.string.partner_collaborator);
        mad.addView(txtSponsor);
        adapter = buildCollaboratorPartner();
        mad.addAdapter(adapter);

        // Second section; its adapter comes from buildMajorPartner.
        txtSponsor = (TextView) buildHeader();
        txtSponsor.setText(R.string.partner_major);
        mad.addView(txtSponsor);
        adapter = buildMajorPartner();
        mad.addAdapter(adapter);

        // Third section, although its build method is defined later in the file than the
        // international one; the display order comes only from this sequence.
        txtSponsor = (TextView) buildHeader();
        txtSponsor.setText(R.string.partner_touristic);
        mad.addView(txtSponsor);
        adapter = buildTouristicPartner();
        mad.addAdapter(adapter);

        txtSponsor = (TextView) buildHeader();
        txtSponsor.setText(R.string.partner_international);
        mad.addView(txtSponsor);
        adapter = buildInternationalPartner();
        mad.addAdapter(adapter);

        txtSponsor = (TextView) buildHeader();
        txtSponsor.setText(R.string.partner_site_hote);
        mad.addView(txtSponsor);
        adapter = buildHostPartner();
        mad.addAdapter(adapter);

        txtSponsor = (TextView) buildHeader();
        txtSponsor.setText(R.string.partner_silver);
        mad.addView(txtSponsor);
        adapter = buildSilverPartner();
        mad.addAdapter(adapter);

        txtSponsor = (TextView) buildHeader();
        txtSponsor.setText(R.string.partner_bronze);
        mad.addView(txtSponsor);
        adapter = buildBronzePartner();
        mad.addAdapter(adapter);

        txtSponsor = (TextView) buildHeader();
        // The eighth section, built from buildTownsPartner, takes its title from the string
        // partner_6.
        txtSponsor.setText(R.string.partner_6);
        mad.addView(txtSponsor);
        adapter = buildTownsPartner();
        mad.addAdapter(adapter);

        txtSponsor = (TextView) buildHeader();
        txtSponsor.setText(R.string.partner_associated);
        mad.addView(txtSponsor);
        adapter = buildAssociatedPartner();
        mad.addAdapter(adapter);

        txtSponsor = (TextView) buildHeader();
        txtSponsor.setText(R.string.partner_local);
        mad.addView(txtSponsor);
        adapter = buildLocalPartner();
        mad.addAdapter(adapter);

        txtSponsor = (TextView) buildHeader();
        txtSponsor.setText(R.string.partner_media);
        mad.addView(txtSponsor);
        adapter = buildMediaPartner();
        mad.addAdapter(adapter);

        txtSponsor = (TextView) buildHeader();
        txtSponsor.setText(R.string.partner_sanctionned);
        mad.addView(txtSponsor);
        adapter = buildSanctionnedPartner();
        mad.addAdapter(adapter);

        txtSponsor = (TextView) buildHeader();
        txtSponsor.setText(R.string.partner_event);
        mad.addView(txtSponsor);
        adapter = buildEventPartner();
        mad.addAdapter(adapter);

        txtSponsor = (TextView) buildHeader();
        txtSponsor.setText(R.string.partner_producer);
        mad.addView(txtSponsor);
        adapter = buildProducerPartner();
        mad.addAdapter(adapter);

        // Installed only after all fourteen sections have been appended, so the list is filled
        // once with the complete sequence.
        this.setListAdapter(mad);
    }

    /**
     * First section, with one logo. Like every build method, this keeps the drawable list and the
     * id array the same length and in the same order, so a new entry must go in at the same
     * position in both. Drawables are loaded from resources afresh on each init call; nothing is
     * cached between calls.
     */
    private ListAdapter buildCollaboratorPartner() {
        List<Drawable> lst = new ArrayList<Drawable>();
        lst.add(getResources().getDrawable(R.drawable.img_cwf));
        int[] tabId = new int[] { R.string.partner_cwf };
        return new PartnerAdapter(this.getApplicationContext(), 0, lst, tabId);
    }

    /**
     * Second section, with three logos and three ids, added in matching order.
     */
    private ListAdapter buildMajorPartner() {
        List<Drawable> itemsMajor = new ArrayList<Drawable>();
        itemsMajor.add(getResources().getDrawable(R.drawable.img_obbelio));
        itemsMajor.add(getResources().getDrawable(R.drawable.img_croisieres_aml));
        itemsMajor.add(getResources().getDrawable(R.drawable.img_archibald));
        int[] tabId = new int[] { R.string.partner_obbelio, R.string.partner_croisieres_aml,
                R.string.partner_archibal };
        return new PartnerAdapter(this.getApplicationContext(), 0, itemsMajor, tabId);
    }

    /**
     * Fourth section in the list: three logos and three ids, the first two ids paired with the
     * first two drawables.
     */
    private ListAdapter buildInternationalPartner() {
        List<Drawable> lst = new ArrayList<Drawable>();
        lst.add(getResources().getDrawable(R.drawable.img_saintmalo));
        lst.add(getResources().getDrawable(R.drawable.img_ccit_stmalo_fougeres));
        lst.add(getResources().getDrawable(R.drawable.img_snbsm));
        int[] tabId = new int[] { R.string.partner_saintmalo, R.string.partner_saintmalo_fougeres,
                R.string.partner_snbsm };
        return new PartnerAdapter(this.getApplicationContext(), 0, lst, tabId);
    }

    /**
     * Fifth section, with a single logo and id.
     */
    private ListAdapter buildHostPartner() {
        List<Drawable> lst = new ArrayList<Drawable>();
        lst.add(getResources().getDrawable(R.drawable.img_portdequebec));
        int[] tabId = new int[] { R.string.partner_portdequebec };
        return new PartnerAdapter(this.getApplicationContext(), 0, lst, tabId);
    }

    /**
     * Third section in the list: five logos and five ids. The id array spans several source lines,
     * but its order matches the add calls one by one.
     */
    private ListAdapter buildTouristicPartner() {
        List<Drawable> lst = new ArrayList<Drawable>();
        lst.add(getResources().getDrawable(R.drawable.img_villedequebec));
        lst.add(getResources().getDrawable(R.drawable.img_bonjourquebec));
        lst.add(getResources().getDrawable(R.drawable.img_canada));
        lst.add(getResources().getDrawable(R.drawable.img_officedutourismedeqc));
        lst.add(getResources().getDrawable(R.drawable.img_cre));
        int[] tabId = new int[] { R.string.partner_villedequebec, R.string.partner_bonjourquebec,
                R.string.partner_canada, R.string.partner_officedutourismedeqc,
                R.string.partner_cre };
        return new PartnerAdapter(this.getApplicationContext(), 0, lst, tabId);
    }

    /**
     * Sixth section, with two logos and two ids.
     */
    private ListAdapter buildSilverPartner() {
        List<Drawable> lst = new ArrayList<Drawable>();
        lst.add(getResources().getDrawable(R.drawable.img_fairmont));
        lst.add(getResources().getDrawable(R.drawable.img_lang_fra_ue));
        int[] tabId = new int[] { R.string.partner_fairmont, R.string.partner_lang_fra_eu };
        return new PartnerAdapter(this.getApplicationContext(), 0, lst, tabId);
    }

    /**
     * Seventh section, with six logos and six ids in matching order.
     */
    private ListAdapter buildBronzePartner() {
        List<Drawable> lst = new ArrayList<Drawable>();
        lst.add(getResources().getDrawable(R.drawable.img_ocean40));
        lst.add(getResources().getDrawable(R.drawable.img_parc_du_quebec));
        lst.add(getResources().getDrawable(R.drawable.img_sepaq));
        lst.add(getResources().getDrawable(R.drawable.img_societedestraversiers));
        lst.add(getResources().getDrawable(R.drawable.img_van_houtte));
        lst.add(getResources().getDrawable(R.drawable.img_la_mangue_verte));
        int[] tabId = new int[] { R.string.partner_ocean, R.string.partner_parcduquebec,
                R.string.partner_sepaq, R.string.partner_societedestraversiers,
                R.string.partner_van_houtte, R.string.partner_mangue_verte };

        return new PartnerAdapter(this.getApplicationContext(), 0, lst, tabId);
    }

    /**
     * Ninth section, with nine logos. The blank lines group the add calls by four, four and one,
     * but do not change the order; the nine ids follow the same order.
     */
    private ListAdapter buildAssociatedPartner() {
        List<Drawable> lst = new ArrayList<Drawable>();

        lst.add(getResources().getDrawable(R.drawable.img_air_transat));
        lst.add(getResources().getDrawable(R.drawable.img_rtc));
        lst.add(getResources().getDrawable(R.drawable.img_amq));
        lst.add(getResources().getDrawable(R.drawable.img_upa));

        lst.add(getResources().getDrawable(R.drawable.img_solotech));
        lst.add(getResources().getDrawable(R.drawable.img_teklach));
        lst.add(getResources().getDrawable(R.drawable.img_place_royale_vieux_port));
        lst.add(getResources().getDrawable(R.drawable.img_atlatl));

        lst.add(getResources().getDrawable(R.drawable.img_fatboy));
        int[] tabId = new int[] { R.string.partner_air_transact, R.string.partner_rtc,
                R.string.partner_amq, R.string.partner_upa, R.string.partner_solotech,
                R.string.partner_teklach, R.string.partner_place_royale_vieux_port,
                R.string.partner_atlatl, R.string.partner_fatboy };
        return new PartnerAdapter(this.getApplicationContext(), 0, lst, tabId);
    }

    /**
     * Tenth section and one of the two largest: eleven logos, grouped by four, four and three in
     * the source, with eleven ids in the same order.
     */
    private ListAdapter buildLocalPartner() {
        List<Drawable> lst = new ArrayList<Drawable>();

        lst.add(getResources().getDrawable(R.drawable.img_old_dutch));
        lst.add(getResources().getDrawable(R.drawable.img_hotel_le_priori));
        lst.add(getResources().getDrawable(R.drawable.img_nautipneu));
        lst.add(getResources().getDrawable(R.drawable.img_boite_a_pain));

        lst.add(getResources().getDrawable(R.drawable.img_abysse));
        lst.add(getResources().getDrawable(R.drawable.img_pepsi));
        lst.add(getResources().getDrawable(R.drawable.img_inuit_art_zone));
        lst.add(getResources().getDrawable(R.drawable.img_xo_lounge));

        lst.add(getResources().getDrawable(R.drawable.img_frada));
        lst.add(getResources().getDrawable(R.drawable.img_la_marina));
        lst.add(getResources().getDrawable(R.drawable.img_socho));
        int[] tabId = new int[] { R.string.partner_old_dutch, R.string.partner_hotel_lepriori,
                R.string.partner_nautipneu, R.string.partner_boite_a_pain, R.string.partner_abysse,
                R.string.partner_pepsi, R.string.partner_inuit_art_zone, R.string.partner_xo_lounge,
                R.string.partner_frada, R.string.partner_la_marina, R.string.partner_socho };
        return new PartnerAdapter(this.getApplicationContext(), 0, lst, tabId);
    }

    /**
     * Eighth section, shown under the partner_6 header: six logos and six ids.
     */
    private ListAdapter buildTownsPartner() {
        List<Drawable> lst = new ArrayList<Drawable>();
        lst.add(getResources().getDrawable(R.drawable.img_lamalbaie));
        lst.add(getResources().getDrawable(R.drawable.img_rimouski));
        lst.add(getResources().getDrawable(R.drawable.img_matane));
        lst.add(getResources().getDrawable(R.drawable.img_sainteannedesmonts));
        lst.add(getResources().getDrawable(R.drawable.img_gaspe));
        lst.add(getResources().getDrawable(R.drawable.img_perce));
        int[] tabId = new int[] { R.string.partner_lamalbaie, R.string.partner_rimouski,
                R.string.partner_matane, R.string.partner_sainteannedesmonts,
                R.string.partner_gaspe, R.string.partner_perce };
        return new PartnerAdapter(this.getApplicationContext(), 0, lst, tabId);
    }

    /**
     * Eleventh section, with eleven logos and eleven ids, the other of the two largest sections.
     */
    private ListAdapter buildMediaPartner() {
        List<Drawable> lst = new ArrayList<Drawable>();
        lst.add(getResources().getDrawable(R.drawable.img_television));
        lst.add(getResources().getDrawable(R.drawable.img_lesoleil));
        lst.add(getResources().getDrawable(R.drawable.img_radio_fm93));
        lst.add(getResources().getDrawable(R.drawable.img_radio_1029));
        lst.add(getResources().getDrawable(R.drawable.img_zoommedia));
        lst.add(getResources().getDrawable(R.drawable.img_ouest_france));
        lst.add(getResources().getDrawable(R.drawable.img_hatem));
        lst.add(getResources().getDrawable(R.drawable.img_l3i_ca));
        lst.add(getResources().getDrawable(R.drawable.img_sail_world));
        lst.add(getResources().getDrawable(R.drawable.img_quebec_yachting));
        lst.add(getResources().getDrawable(R.drawable.img_excale_nautique));
        int[] tabId = new int[] { R.string.partner_television, R.string.partner_lesoleil,
                R.string.partner_radio_fm93, R.string.partner_radio_1029, R.string.partner_zoommedia,
                R.string.partner_ouest_france, R.string.partner_hatem, R.string.partner_l3i_ca,
                R.string.partner_sail_world, R.string.partner_quebec_yachting,
                R.string.partner_excale_nautique };
        return new PartnerAdapter(this.getApplicationContext(), 0, lst, tabId);
    }

    /**
     * Twelfth section, with one logo.
     */
    private ListAdapter buildSanctionnedPartner() {
        List<Drawable> lst = new ArrayList<Drawable>();
        lst.add(getResources().getDrawable(R.drawable.img_isaf));
        int[] tabId = new int[] { R.string.partner_isaf };
        return new PartnerAdapter(this.getApplicationContext(), 0, lst, tabId);
    }

    /**
     * Thirteenth section, with one logo.
     */
    private ListAdapter buildEventPartner() {
        List<Drawable> lst = new ArrayList<Drawable>();
        lst.add(getResources().getDrawable(R.drawable.img_voileinternationalequebec));
        int[] tabId = new int[] { R.string.partner_voileinternationalequebec };
        return new PartnerAdapter(this.getApplicationContext(), 0, lst, tabId);
    }

    /**
     * Fourteenth and last section, with one logo; it ends the list.
     */
    private ListAdapter buildProducerPartner() {
        List<Drawable> lst = new ArrayList<Drawable>();
        lst.add(getResources().getDrawable(R.drawable.img_gestev));
        int[] tabId = new int[] { R.string.partner_gestev };
        return new PartnerAdapter(this.getApplicationContext(), 0, lst, tabId);
    }

    /**
     * The layout is inflated with a null root, so the layout params of its root element are not
     * resolved against a parent. The root must be a TextView or the casts below fail. Styling is
     * applied in code: 15 scaled-pixel text, white on light gray #C0C0C0, a single line, and the
     * typeface FontUtil returns for this activity's assets.
     */
    private View buildHeader() {
        View v =
                LayoutInflater.from(this.getApplicationContext()).inflate(
                        R.layout.list_header_screen, null);
        ((TextView) v).setTextSize(15);
        ((TextView) v).setTextColor(Color.WHITE);
        ((TextView) v).setTypeface(FontUtil.getArialBlackFont(this.getAssets()));
        ((TextView) v).setBackgroundColor(Color.parseColor("#C0C0C0"));
        ((TextView) v).setSingleLine();
        return v;
    }

    /**
     * Called when the BACK button is pressed.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first; the transition override must follow it
        // directly to apply the pull-down pair to that exit.
        super.onBackPressed();

        // Animate the dissapearance of the UI
        overridePendingTransition(R.anim.pull_in_down, R.anim.pull_out_down);
    }

    /**
     * This and the remaining lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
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
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
