// SKELETON: compile-only placeholder; replace with the real class.
package com.ixlavik.restaurantassistant.activity;

import com.ixlavik.restaurantassistant.base.FrmBaseActivity;

public class WelcomeActivity extends FrmBaseActivity {
}
