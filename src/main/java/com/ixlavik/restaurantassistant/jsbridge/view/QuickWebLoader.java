// SKELETON: compile-only placeholder; replace with the real class.
package com.ixlavik.restaurantassistant.jsbridge.view;

import com.ixlavik.restaurantassistant.base.FrmBaseActivity;

public class QuickWebLoader extends FrmBaseActivity {
}
