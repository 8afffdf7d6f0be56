/*
 * Loads the Bandwidth record once in onCreate and keeps it in a field. Every change updates that
 * object, saves it through BandwidthManager and refreshes the views: byte counts from the player,
 * the use-mobile switch, the buffer seek bar and a reset. onCreateView registers the fragment with
 * the shared ExoPlayer and pushes the stored buffer size to it. showTraffic is the only view
 * update that checks for unbound views, as setBytes is called by the player's counter rather than
 * by the views.
 */
package com.calririx.slooshaj.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.calririx.slooshaj.R;
import com.calririx.slooshaj.listeners.BytesDownloadedListener;
import com.calririx.slooshaj.managers.BandwidthManager;
import com.calririx.slooshaj.models.presentation.Bandwidth;
import com.calririx.slooshaj.player.ExoPlayer;
import com.calririx.slooshaj.utils.Connectivity;
import com.calririx.slooshaj.utils.Converters;

/**
 * Screen of the stored Bandwidth record: traffic on Wi-Fi and mobile data, its reset, the
 * use-mobile-data choice and the player's buffer size.
 */
public class SettingsFragment extends Fragment implements BytesDownloadedListener, SeekBar.OnSeekBarChangeListener {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @BindView(R.id.wifi_traffic_view)
    TextView wifiTrafficView;
    @BindView(R.id.mobile_traffic_view)
    TextView mobileTrafficView;
    @BindView(R.id.use_mobile_switch)
    SwitchCompat useMobileSwitch;
    @BindView(R.id.buffer_size_view)
    TextView bufferSizeView;
    @BindView(R.id.buffer_seekbar)
    SeekBar bufferSeekBar;

    private BandwidthManager bandwidthManager = new BandwidthManager();
    /**
     * Replaced in onCreate by the stored record.
     */
    private Bandwidth bandwidth = Bandwidth.EMPTY;
    private ExoPlayer exoPlayer;

    private Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded in onCreate rather than onCreateView, so rebuilding the view keeps the counts
        // held in memory instead of rereading them.
        bandwidth = bandwidthManager.load();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);

        unbinder = ButterKnife.bind(this, root);

        // Any key but "player" makes this the second listener of the player's byte counter.
        exoPlayer = ExoPlayer.getInstance(getActivity());
        exoPlayer.setListeners("settings", this, null);

        bufferSeekBar.setOnSeekBarChangeListener(this);
        // Must come after exoPlayer is assigned, because showBandwidth also passes the buffer size
        // to the player.
        showBandwidth();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound fields are null, which is what showTraffic's check relies on.
        unbinder.unbind();
    }

    private void showBandwidth() {
        showTraffic();
        useMobileSwitch.setChecked(bandwidth.isUseMobile());
        // The buffer is cast to int because both setProgress and setSegmentSize take an int.
        bufferSeekBar.setProgress((int) bandwidth.getBuffer());
        bufferSizeView.setText(getString(R.string.buffer_size_format, bandwidth.getBuffer()));
        // The stored size reaches the player each time the view is built or the record is reset.
        exoPlayer.setSegmentSize((int) bandwidth.getBuffer());
    }

    private void showTraffic() {
        if (wifiTrafficView != null) {
            wifiTrafficView.setText(Converters.humanReadableBytes(bandwidth.getWifi(), true));
            mobileTrafficView.setText(Converters.humanReadableBytes(bandwidth.getMobile(), true));
        }
    }

    /**
     * Called by the player's byte counter every second; the count goes to the network it came over.
     */
    @Override
    public void setBytes(long bytes) {
        // The network is checked on every call, so each count goes to the network active at that
        // moment. For example, 50000 bytes reported while on Wi-Fi add 50000 to the Wi-Fi total.
        // Any other status adds nothing, but the record is still saved.
        int network = Connectivity.checkNetworkStatus(getContext());
        if (network == Connectivity.WIFI) {
            bandwidth.setWifi(bandwidth.getWifi() + bytes);
        } else if (network == Connectivity.MOBILE) {
            bandwidth.setMobile(bandwidth.getMobile() + bytes);
        }
        // Saved on every call, not only when the fragment goes away.
        bandwidthManager.save(bandwidth);

        showTraffic();
    }

    @Override
    public void reset() {
        // The object is replaced with whatever BandwidthManager.reset returns. Then every field is
        // shown again, including the switch and the buffer size.
        bandwidth = bandwidthManager.reset();
        showBandwidth();
    }

    @OnClick(R.id.reset_button)
    public void onResetClicked() {
        reset();
        // onResetClicked also resets the player's traffic counter; reset alone, called as the
        // listener callback, does not.
        exoPlayer.resetTrafficCounter();
    }

    /**
     * Also called by MainActivity's mobile-data warning dialog, so the switch follows the choice.
     */
    @OnCheckedChanged(R.id.use_mobile_switch)
    public void onUseMobileSwitchChecked(boolean isChecked) {
        bandwidth.setUseMobile(isChecked);
        bandwidthManager.save(bandwidth);

        // setChecked with the switch's current value fires no change, so a toggle made by the user
        // does not loop back here. The null check covers calls made while the view is unbound.
        if (useMobileSwitch != null) {
            useMobileSwitch.setChecked(isChecked);
        }
    }

    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        // Only the label follows the drag, and the value is saved on release. Dragging to 64, for
        // example, shows 64 through buffer_size_format.
        bufferSizeView.setText(getString(R.string.buffer_size_format, (long) progress));
    }

    /**
     * Nothing happens when a drag begins.
     */
    public void onStartTrackingTouch(SeekBar seek) {

    }

    /**
     * The buffer size in kB is saved and handed to the player when the drag ends.
     */
    public void onStopTrackingTouch(SeekBar seek) {
        bandwidth.setBuffer(seek.getProgress());
        bandwidthManager.save(bandwidth);

        // Uses the same value that was just saved, so the player and the stored record agree.
        exoPlayer.setSegmentSize(seek.getProgress());
    }
}
