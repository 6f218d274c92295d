/*
 * Base class whose onCreate and onDestroy every subclass chains into with super. onCreate
 * registers a receiver that recreates the screen on the refresh broadcast. onDestroy dismisses any
 * loading dialog and then unregisters that receiver. The loading dialog is built once and reused.
 */
package com.ixlavik.restaurantassistant.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixlavik.restaurantassistant.util.MyUtil;

/**
 * Base of the app's screens: a loading dialog, toasts, and a redraw when the language changes
 * ("BROADCAST_REFRESH_ACTIVITY").
 */
public class FrmBaseActivity extends AppCompatActivity {
    /**
     * Created on the first showLoading call and reused after that.
     */
    private ProgressDialog loadingDialog;

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // recreate rebuilds the activity, so its resources and strings load again.
            recreate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(refreshReceiver, new IntentFilter("BROADCAST_REFRESH_ACTIVITY"));
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the window goes away, so the dialog's window does not
        // outlive the activity.
        hideLoading();
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            // The user cannot cancel it, so each showLoading needs a matching hideLoading.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void toast(String msg) {
        MyUtil.showToast(this, msg);
    }

    public Activity getActivity() {
        return this;
    }
}
