/*
 * Fills five text fields from the starting intent's extras and, on save, returns their contents as
 * a RESULT_OK intent. The keys differ on the way in and on the way out. "stationName", "url1" to
 * "url3" and "vrsta" come in, while "title", "link1" to "link3" and "type" go out. "stationId" is
 * passed through unchanged.
 */
package com.calririx.slooshaj.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calririx.slooshaj.R;

/**
 * Form for adding a station or editing one; the result goes back to the caller's
 * onActivityResult under Constants.REQUEST_CODE_NEW_STATION.
 */
public class NewStationActivity extends AppCompatActivity {

    @BindView(R.id.station_name)
    EditText stationName;
    @BindView(R.id.url1)
    EditText url1;
    @BindView(R.id.url2)
    EditText url2;
    @BindView(R.id.url3)
    EditText url3;
    @BindView(R.id.vrsta)
    EditText vrsta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_station);
        // Must come before the setText calls, since the EditText fields stay null until
        // ButterKnife assigns them.
        ButterKnife.bind(this);

        // A missing extra gives null, which leaves the field empty.
        stationName.setText(getIntent().getStringExtra("stationName"));
        url1.setText(getIntent().getStringExtra("url1"));
        url2.setText(getIntent().getStringExtra("url2"));
        url3.setText(getIntent().getStringExtra("url3"));
        vrsta.setText(getIntent().getStringExtra("vrsta"));
    }

    @OnClick(R.id.button_save)
    public void onSaveClicked() {
        // The station list takes the first letter of every title, and playback needs the first link.
        if (TextUtils.isEmpty(stationName.getText()) || TextUtils.isEmpty(url1.getText())) {
            Toast.makeText(this, "Upišite naziv stanice i prvi link", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent();
        // Copied straight from the incoming intent, so it is null when the caller sent no id.
        result.putExtra("stationId", getIntent().getStringExtra("stationId"));
        result.putExtra("title", stationName.getText().toString());
        result.putExtra("link1", url1.getText().toString());
        result.putExtra("link2", url2.getText().toString());
        // Blank optional links go back as empty strings rather than null.
        result.putExtra("link3", url3.getText().toString());
        result.putExtra("type", vrsta.getText().toString());
        setResult(RESULT_OK, result);
        finish();
    }
}
