/*
 * Application entry point that, in onCreate, sets up the third-party SDKs, image loading,
 * downloads, theming and crash handling, and registers itself as the process-wide singleton. It
 * also tracks foreground state through activity lifecycle callbacks. Those callbacks keep a list
 * of live activities and a count of started ones. When the count falls to zero, the app is marked
 * inactive, the time is recorded and the launcher badge is refreshed from a stored count. The
 * helpers that start screens from the application context each add FLAG_ACTIVITY_NEW_TASK, which a
 * non-activity context needs to launch an activity.
 */
package com.ixlavik.restaurantassistant;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.ixlavik.restaurantassistant.activity.LanguageSettingActivity;
import com.ixlavik.restaurantassistant.activity.LocationDemo;
import com.ixlavik.restaurantassistant.activity.MusicActivity;
import com.ixlavik.restaurantassistant.activity.RecordActivity;
import com.ixlavik.restaurantassistant.activity.VideoActivity;
import com.ixlavik.restaurantassistant.bean.QuickBean;
import com.ixlavik.restaurantassistant.jsbridge.control.BaseThemeControl;
import com.ixlavik.restaurantassistant.jsbridge.view.QuickWebLoader;
import com.ixlavik.restaurantassistant.util.CrashHandler;
import com.ixlavik.restaurantassistant.util.MySysSharedpreferences;
import com.igexin.sdk.PushManager;
import com.liulishuo.filedownloader.FileDownloader;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xys.badge_lib.BadgeUtil;

import java.util.ArrayList;
import java.util.List;

public class AppApplication extends MultiDexApplication {
    /**
     * Set once by initializeInstance from onCreate and read through getInstance.
     */
    private static AppApplication instance;
    private int badgeCount = 0;
    private long lastActiveTime;
    private int mStartedCount;
    /**
     * Static, so it is shared through getIsActive. It is cleared only when the last started
     * activity stops, and it is set back to true only by setActive.
     */
    private static boolean isActive = true;
    private static final String LOGIN_CLASSNAME = "LOGIN_CLASSNAME";

    private String loginClassName;
    public boolean ifSetTitle = false;
    public int titleColor;

    public ComponentName mComponentName;

    public boolean enableGeTuiNotify = false;
    public List<Activity> activityList = new ArrayList<>();
    public boolean isWaittingQuit = false;
    public Camera mCcamera = null;

    /**
     * Keeps the first registered instance and ignores later calls, so the singleton is never
     * replaced.
     */
    public static synchronized void initializeInstance(AppApplication app) {
        if (instance == null) {
            instance = app;
        }
    }

    /**
     * Throws instead of returning null, so callers made before onCreate registers the instance fail
     * loudly.
     */
    public static synchronized AppApplication getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Application未初始化");
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialization runs asynchronously and its outcome is only logged, so a failure does not
        // stop the rest of startup.
        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                Log.i("AlibcTradeSDK", "onSuccess");
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.i("AlibcTradeSDK", "onFailure");
                Log.i("AlibcTradeSDK", "" + code);
                Log.i("AlibcTradeSDK", msg);
            }
        });
        // From here on getInstance returns this object instead of throwing.
        initializeInstance(this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init();
        // 初始化图片加载
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(configuration);
        FileDownloader.init(getApplicationContext());
        // Must run before any activity starts, otherwise mStartedCount misses the first start and
        // can go negative on stop.
        appLiveMonitor();
        BaseThemeControl.getInstance().initTheme(BaseThemeControl.getDefaultThemes());

        initBaiduMapApi();
        // The flag starts from the stored "enableGeTui" preference. setEnableGeTuiNotify later
        // changes only the in-memory value, not the preference.
        setEnableGeTuiNotify(MySysSharedpreferences.getBooleanPreferences(this, "enableGeTui"));
        //MobSDK初始化
        MobSDK.init(this);
    }

    private void appLiveMonitor() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // activityList holds every activity that has been created but not yet destroyed,
                // in creation order.
                activityList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A count of zero here means the app is coming back to the foreground, so any
                // badge is cleared.
                if (mStartedCount == 0) {
                    BadgeUtil.resetBadgeCount(AppApplication.this, R.drawable.ic_launcher);
                }
                mStartedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // When activity A starts B, B's start (count 2) comes before A's stop (count 1),
                // so moving between screens never reaches zero. Only leaving the app, for example
                // pressing Home while B is showing, brings the count to 0.
                mStartedCount--;
                if (mStartedCount == 0) {
                    // 退到后台
                    isActive = false;
                    lastActiveTime = System.currentTimeMillis();
                    // The badge mirrors the stored "badgeCount" preference. For example, a stored
                    // 3 shows 3 on the launcher icon, and a stored 0 clears it.
                    badgeCount = MySysSharedpreferences.getIntPreferences(AppApplication.this, "badgeCount");
                    if (badgeCount == 0) {
                        BadgeUtil.resetBadgeCount(AppApplication.this, R.drawable.ic_launcher);
                    } else {
                        BadgeUtil.setBadgeCount(AppApplication.this, badgeCount, R.drawable.ic_launcher);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
            }
        });
    }

    //防止字体大小改变，界面乱掉问题
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calls getResources only for its side effect of forcing the font scale back to default
        // before the superclass handles the change.
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        // Every resource lookup passes through here. If the system font scale is not 1, the
        // configuration is replaced with a default one so text keeps its designed size; for
        // example, a scale of 1.3 is reset to 1 before the Resources object is returned.
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    //初始化地图API
    public void initBaiduMapApi() {
        SDKInitializer.initialize(this);
        // Coordinates exchanged with the map SDK use the BD09LL system.
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    public boolean getIsActive() {
        return isActive;
    }

    /**
     * Returns the assigned value, which is always true. lastActiveTime is left unchanged.
     */
    public boolean setActive() {
        return isActive = true;
    }

    /**
     * Milliseconds since the epoch of the last move to the background, or 0 until that first
     * happens.
     */
    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public void setComponentName(ComponentName componentName) {
        mComponentName = componentName;
    }

    public ComponentName getComponentName() {
        return mComponentName;
    }

    public void setEnableGeTuiNotify(boolean b) {
        enableGeTuiNotify = b;
    }

    public boolean getEnableGeTuiNotify() {
        return enableGeTuiNotify;
    }

    public void openVideo(String url) {
        Intent intent = new Intent(this, VideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("videoURL", url);
        startActivity(intent);
    }

    public void openMusic(String url) {
        Intent intent = new Intent(this, MusicActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("musicURL", url);
        startActivity(intent);
    }

    public void setLanguage() {
        Intent intent = new Intent(this, LanguageSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void recordVideo() {
        Intent intent = new Intent(this, RecordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public String getGeTuiCID() {
        // Asks the push SDK for this device's client id.
        return PushManager.getInstance().getClientid(this);
    }

    /**
     * Unlike openNewWebview, returns the intent without starting it and without
     * FLAG_ACTIVITY_NEW_TASK, so the caller decides how to launch it.
     */
    public Intent getQuickWebLoaderIntent(String url) {
        Intent intent = new Intent(this, QuickWebLoader.class);
        QuickBean bean = new QuickBean(url);
        intent.putExtra("bean", bean);
        return intent;
    }

    public void getLocation() {
        Intent intent = new Intent(this, LocationDemo.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Copies location extras into a LocationDemo intent. Missing coordinates default to 0 and a
     * missing Scale to 18; Name and Address stay null if absent.
     */
    public void showLocationInfo(Intent intent) {
        Intent i = new Intent(this, LocationDemo.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("Latitude", intent.getDoubleExtra("Latitude", 0));
        i.putExtra("Longitude", intent.getDoubleExtra("Longitude", 0));
        i.putExtra("Scale", intent.getIntExtra("Scale", 18));
        i.putExtra("Name", intent.getStringExtra("Name"));
        i.putExtra("Address", intent.getStringExtra("Address"));
        startActivity(i);
    }

    public void openNewWebview(String url) {
        Intent i = new Intent(this, QuickWebLoader.class);
        QuickBean bean = new QuickBean(url);
        i.putExtra("bean", bean);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    public String getYYBChannelID() {
        return Configure.getYYBChannelID();
    }
}
