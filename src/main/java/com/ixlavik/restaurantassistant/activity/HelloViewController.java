/*
 * Activity that only shows the activity_hello_view_controller layout and has no behaviour of its
 * own.
 */
package com.ixlavik.restaurantassistant.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixlavik.restaurantassistant.R;

public class HelloViewController extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello_view_controller);
    }

}
