/*
 * Forwards a notification tap to the web loader: a page_bean with a non-empty page URL is passed
 * on as bean together with its orientation. The activity finishes in every case, so a missing bean
 * just closes it.
 */
package com.ixlavik.restaurantassistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixlavik.restaurantassistant.bean.QuickBean;
import com.ixlavik.restaurantassistant.jsbridge.view.QuickWebLoader;
import com.ixlavik.restaurantassistant.util.MyUtil;

public class NotifyActionActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		QuickBean pageBean = (QuickBean)getIntent().getSerializableExtra("page_bean");
		if (pageBean != null && !MyUtil.isEmpty(pageBean.pageUrl)) {
			Intent intent = new Intent(this, QuickWebLoader.class);
			intent.putExtra("bean", pageBean);
			intent.putExtra("orientation", pageBean.orientation);
			startActivity(intent);
		}
		finish();
	}
}
