/*
 * Shows one location in a text view, and onCreate picks the source from the intent. With a
 * "Latitude" extra it formats the passed place straight away and does nothing else. Otherwise it
 * asks for fine and coarse location permission. On grant it compares the cached fix of every
 * enabled provider and shows the newest one; on denial it shows the no-location text.
 */
package com.ixlavik.restaurantassistant.activity;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import com.ixlavik.restaurantassistant.R;
import com.ixlavik.restaurantassistant.base.FrmBaseActivity;
import com.ixlavik.restaurantassistant.util.permission.PermissionUtil;
import com.yanzhenjie.permission.Action;

import java.util.List;

/**
 * Shows the place passed in (AppApplication.showLocationInfo) or, with no extras
 * (AppApplication.getLocation), the device's newest last known location once the location
 * permissions are granted.
 */
public class LocationDemo extends FrmBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        final TextView tvLocation = (TextView) findViewById(R.id.tvLocation);
        Intent i = getIntent();
        if (i.hasExtra("Latitude")) {
            // Missing Latitude and Longitude extras read 0 and a missing Scale reads 18.
            tvLocation.setText(getString(R.string.misc_place, i.getStringExtra("Name"), i.getStringExtra("Address"),
                    i.getDoubleExtra("Latitude", 0), i.getDoubleExtra("Longitude", 0), i.getIntExtra("Scale", 18)));
            // Returning here skips the permission request, so the device's location never replaces
            // the passed place.
            return;
        }
        // The request finishes after onCreate returns, which is why tvLocation is final: both
        // callbacks write to it later.
        PermissionUtil.getPermission(this, new Action() {
            @Override
            public void onAction(List<String> permissions) {
                showLastKnownLocation(tvLocation);
            }
        }, new Action() {
            @Override
            public void onAction(List<String> permissions) {
                tvLocation.setText(R.string.misc_no_location);
            }
        }, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    private void showLastKnownLocation(TextView tvLocation) {
        Location best = null;
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers. With none enabled the loop never runs,
        // best stays null and the no-location text is shown.
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                // The newest fix wins by time, not by accuracy: a network fix at time 2000 beats a
                // GPS fix at 1000. A provider with no cached fix returns null and is skipped.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // no location permission: counts as no location
            }
        }
        tvLocation.setText(best == null ? getString(R.string.misc_no_location)
                : getString(R.string.misc_location, best.getLatitude(), best.getLongitude()));
    }
}
