/*
 * Main screen. If the device-policy service reports the lock-screen admin receiver inactive, it
 * asks the user to enable device administration. It also requests storage read access, wires the
 * music and video buttons, and at once opens the web loader on a fixed order-management page. The
 * admin ComponentName is stored on the application context as well as being used for the check
 * here.
 */
package com.ixlavik.restaurantassistant.activity;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixlavik.restaurantassistant.R;
import com.ixlavik.restaurantassistant.base.FrmBaseActivity;
import com.ixlavik.restaurantassistant.bean.QuickBean;
import com.ixlavik.restaurantassistant.jsbridge.view.QuickWebLoader;
import com.ixlavik.restaurantassistant.util.app.AppUtil;
import com.ixlavik.restaurantassistant.util.permission.PermissionUtil;

public class MainActivity extends FrmBaseActivity implements View.OnClickListener {

    private static final int REQUEST_PERMISSION = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* 进入主页面 */
        setContentView(R.layout.activity_main);

        /* 设置锁屏 */
        DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(
            DEVICE_POLICY_SERVICE);
        ComponentName adminReceiver = new ComponentName(this, AdminReceiver.class);
        AppUtil.getApplicationContext().setComponentName(adminReceiver);
        // A null DevicePolicyManager counts as already active, so the prompt appears only when the
        // service exists and reports the receiver inactive.
        boolean admin = policyManager == null || policyManager.isAdminActive(adminReceiver);
        if (!admin) {
            activeManager(adminReceiver);
        }

        /* 权限申请 */
        PermissionUtil.getPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
        /* UI */
        findViewById(R.id.btnMusic).setOnClickListener(this);
        findViewById(R.id.btnVideo).setOnClickListener(this);

        // init starts the web loader on top of this screen, so the buttons here are visible only
        // once that activity is gone.
        init();
    }

    private void init() {
        Intent intent = new Intent(this, QuickWebLoader.class);
        QuickBean bean = new QuickBean(
            "https://admin.restaurant.example/o2o/web/index.php?m=cater_app&a=order_manage");
        intent.putExtra("bean", bean);
        startActivity(intent);
    }

    /**
     * Device-admin receiver for the one-tap screen lock (force-lock, res/xml/device_admin.xml);
     * static so the system can create it from the manifest.
     */
    public static class AdminReceiver extends DeviceAdminReceiver {
    }

    // 让用户开启管理员权限  
    private void activeManager(ComponentName adminReceiver) {
        // Opens the system screen where the user confirms device administration, with the given
        // explanation shown there. The result is not awaited, and the admin check runs again on
        // the next onCreate.
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        // 设备管理组件
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminReceiver);
        // 描述(additional explanation)    
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "一键锁屏");
        startActivity(intent);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMusic:
                startActivity(new Intent(this, MusicActivity.class));
                break;
            case R.id.btnVideo:
                // The video screen is started with an empty videoURL extra.
                Intent intent = new Intent(this, VideoActivity.class);
                intent.putExtra("videoURL", "");
                startActivity(intent);

                break;
        }
    }
}
