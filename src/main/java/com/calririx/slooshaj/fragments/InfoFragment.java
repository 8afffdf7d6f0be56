/*
 * Shows a station's title and HTML description, which are read from the fragment arguments when
 * the fragment is attached, and lets the user edit the station. The edit button sends the stored
 * fields to NewStationActivity. When that activity returns OK, the returned values are saved
 * through StationsManager as a user-edited favorite, and the title view is updated. The back arrow
 * pops the fragment back stack.
 */
package com.calririx.slooshaj.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.calririx.slooshaj.R;
import com.calririx.slooshaj.activities.NewStationActivity;
import com.calririx.slooshaj.managers.StationsManager;
import com.calririx.slooshaj.models.presentation.Station;
import com.calririx.slooshaj.utils.Constants;

public class InfoFragment extends Fragment {

    private Unbinder unbinder;

    @BindView(R.id.stationTitle)
    TextView stationTitle;

    @BindView(R.id.stationDescription)
    TextView stationDescription;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.editButton)
    TextView editTV;

    /**
     * These default to empty strings. onAttach replaces them with the bundle values, and
     * Bundle.getString gives null for a missing key.
     */
    private String title = "";
    private String description = "";
    private String stationId = "";
    private String url1="";
    private String url2="";
    private String url3="";
    private String vrsta="";

    private StationsManager stationsManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_info, container, false);
        // Binding fills the @BindView fields through InfoFragment_ViewBinding, so it must happen
        // before the toolbar or text views are used below.
        unbinder = ButterKnife.bind(this, v);

        stationsManager = new StationsManager(getContext());

        toolbar.setNavigationIcon(R.drawable.ic_back_arrow_blue);
        toolbar.setNavigationOnClickListener((View view) -> {
            getFragmentManager().popBackStackImmediate();
        });

        stationTitle.setText(title);
        Spanned descriptionHTML;
        // The overload that takes flags needs API 24 (N), so compact mode is used there and the
        // single-argument form is used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            descriptionHTML = Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT);
        } else {
            descriptionHTML = Html.fromHtml(description);
        }
        stationDescription.setText(descriptionHTML);

        return v;
    }

    /**
     * Sends the fields taken from the arguments as extras. The outcome arrives in
     * onActivityResult, matched by REQUEST_CODE_NEW_STATION.
     */
    @OnClick(R.id.editButton)
    public void onEditButtonClicked() {
        Intent newStationActivity = new Intent(getContext(), NewStationActivity.class);
        newStationActivity.putExtra("stationId", stationId);
        newStationActivity.putExtra("stationName", title);
        newStationActivity.putExtra("url1", url1);
        newStationActivity.putExtra("url2", url2);
        newStationActivity.putExtra("url3", url3);
        newStationActivity.putExtra("vrsta", vrsta);

        startActivityForResult(newStationActivity, Constants.REQUEST_CODE_NEW_STATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and non-OK results are ignored. The result extras are read under the
        // keys title, link1 to link3 and type, which differ from the names sent out.
        if (requestCode == Constants.REQUEST_CODE_NEW_STATION && resultCode == Activity.RESULT_OK) {
            Station stationEditedModel = new Station();
            stationEditedModel.stationId = data.getStringExtra("stationId");
            stationEditedModel.setUserEdited("1");
            stationEditedModel.setFavorite("1");
            stationEditedModel.isPlaying = false;
            stationEditedModel.description = "";
            stationEditedModel.title = data.getStringExtra("title");
            stationEditedModel.link1 = data.getStringExtra("link1");
            stationEditedModel.link2 = data.getStringExtra("link2");
            stationEditedModel.link3 = data.getStringExtra("link3");
            stationEditedModel.vrsta = data.getStringExtra("type");

            // Only the title view is refreshed, and the description view keeps the text it got
            // from the arguments.
            stationsManager.addStation(stationEditedModel, false);
            stationTitle.setText(stationEditedModel.title);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read here, before onCreateView runs, so the text set there already
        // reflects them.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            description = getArguments().getString("description");
            stationId = getArguments().getString("stationId");
            url1=getArguments().getString("url1");
            url2=getArguments().getString("url2");
            url3=getArguments().getString("url3");
            vrsta=getArguments().getString("vrsta");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unbinding clears the bound view fields and removes the edit button's listener.
        unbinder.unbind();
    }
}
