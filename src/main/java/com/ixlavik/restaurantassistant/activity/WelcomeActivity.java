/*
 * A welcome screen whose only action is an enter button: it opens the HomeUrl extra in the app's
 * web page screen and closes this one.
 */
package com.ixlavik.restaurantassistant.activity;

import android.os.Bundle;
import android.view.View;

import com.ixlavik.restaurantassistant.R;
import com.ixlavik.restaurantassistant.base.FrmBaseActivity;
import com.ixlavik.restaurantassistant.util.MyUtil;

/**
 * 欢迎页: shown once per new version code; "enter" opens HomeUrl.
 */
public class WelcomeActivity extends FrmBaseActivity {

    /**
     * 主页网址
     */
    private String homeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Read once here and passed on as is; it is null when the extra is absent.
        homeUrl = getIntent().getStringExtra("HomeUrl");
        findViewById(R.id.tv_enter_welcome_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 进入主页 */
                MyUtil.toQuickWebLoader(WelcomeActivity.this, homeUrl);
                // Finishing keeps this screen out of the back stack, so going back from the web
                // page does not return here.
                finish();
            }
        });
    }
}
