/*
 * Shows the start screen, then after 1.5 seconds sends the user to one of three places: the
 * welcome page on the first run of a newer version, the advert screen, or straight to the web
 * loader. Advert details run one launch behind. init reads the advert saved last time and
 * toQuickWebLoader decides from that. Meanwhile the server reply handled in handler describes the
 * next advert, which is only stored by saveAdvInfo once its image or video is in place. The
 * start-screen picture follows the same pattern and switches to the server's logo only after that
 * logo has loaded once. The storage-permission result from checkSDCardPermission is saved with the
 * advert and passed on to the advert screen.
 */
package com.ixlavik.restaurantassistant.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixlavik.restaurantassistant.Configure;
import com.ixlavik.restaurantassistant.R;
import com.ixlavik.restaurantassistant.base.FrmBaseActivity;
import com.ixlavik.restaurantassistant.net.CallUtils;
import com.ixlavik.restaurantassistant.net.RetrofitUtils;
import com.ixlavik.restaurantassistant.service.getui.GetuiPushIntentService;
import com.ixlavik.restaurantassistant.service.getui.GetuiPushService;
import com.ixlavik.restaurantassistant.util.MySysSharedpreferences;
import com.ixlavik.restaurantassistant.util.MyUtil;
import com.ixlavik.restaurantassistant.util.SharedpreferencesUtil;
import com.ixlavik.restaurantassistant.util.app.AppUtil;
import com.ixlavik.restaurantassistant.util.common.RuntimeUtil;
import com.ixlavik.restaurantassistant.util.permission.PermissionUtil;
import com.igexin.sdk.PushManager;
import com.yanzhenjie.permission.Action;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 出现开始屏
 */
public class LunchActivity extends FrmBaseActivity{

    /**
     * 开始屏
     */
    private ImageView lunchImageView;
    /**
     * 程序启动相关
     */
    private Handler firstHandler = new Handler();
    /**
     * H5版本
     */
    private String webVersion;

    /**
     * 旧-广告类型
     */
    private int oldType = 3;
    /**
     * 旧-广告id
     */
    private String oldId;
    /**
     * 旧-广告资源网址
     */
    private String oldResourceUrl;
    /**
     * 旧-广告跳转网址
     */
    private String oldJumpUrl;
    /**
     * 旧-广告时间
     */
    private int oldTime;
    /**
     * 旧-是否有SD卡权限
     */
    private boolean oldIfSDCardPermission = false;
    /**
     * 旧-广告日期
     */
    private String oldAdTime;
    /**
     * 新-广告类型
     */
    private int newType = 3;
    /**
     * 新-广告id
     */
    private String newId;
    /**
     * 新-广告资源网址
     */
    private String newResourceUrl;
    /**
     * 新-广告跳转网址
     */
    private String newJumpUrl;
    /**
     * 新-广告时间
     */
    private int newTime;
    /**
     * 新-是否有SD卡权限
     */
    private boolean newIfSDCardPermission = false;
    /**
     * 新-广告日期
     */
    private String newAdTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lunch);
        /* Android 5.0 透明状态栏和NavigationBar*/
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.setNavigationBarColor(Color.BLACK);
            // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // FLAG_TRANSLUCENT_STATUS cleared; the layout flags below then let the start image
            // extend behind the transparent status bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        /* 启动百度统计 */
        StatService.start(this);

        init();
    }

    /**
     * Runs the startup steps in this order: permission request, reading last launch's advert,
     * showing the start image and starting its refresh request, push registration, and finally the
     * delayed routing.
     */
    private void init() {
        /* 检查SD卡权限 */
        checkSDCardPermission();
        /* 取出旧广告信息 */
        oldType = MySysSharedpreferences.getIntPreferences(this, "Adv_Type");
        oldId = MySysSharedpreferences.getStringPreferences(this, "Adv_Id");
        oldResourceUrl = MySysSharedpreferences.getStringPreferences(this, "Adv_Resource_Url");
        oldJumpUrl = MySysSharedpreferences.getStringPreferences(this, "Adv_Jump_Url");
        oldTime = MySysSharedpreferences.getIntPreferences(this, "Adv_Time");
        oldIfSDCardPermission = MySysSharedpreferences.getBooleanPreferences(this, "Adv_Sdp");
        oldAdTime = MySysSharedpreferences.getStringPreferences(this, "Adv_Date");
        // A type of 0 becomes 3, the value handler uses for no advert, and a duration of 0 becomes
        // 5. So a launch with nothing saved yet shows no advert, and any advert shown has a
        // nonzero time.
        if (oldType == 0) oldType = 3;
        if (oldTime == 0) oldTime = 5;
        /* 初始化 */
        lunchImageView = (ImageView) findViewById(R.id.iv_lunchpicture_lunch_activity);
        // Must run after lunchImageView is found, since it loads straight into that view.
        showLunchImage();
        /* 个推 */
        PushManager.getInstance().initialize(AppUtil.getApplicationContext(), GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(AppUtil.getApplicationContext(), GetuiPushIntentService.class);

        /* 启动 */
        firstHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String url = Configure.getServerUrl();
                if(Configure.ifHaveWelcome) {
                    int versionCode = RuntimeUtil.getVersionCode(LunchActivity.this);
                    // The stored code is the last version that opened the welcome page. With 5
                    // stored and version 6 installed, the else branch saves 6 and opens the
                    // welcome page; the next launch finds 6 <= 6 and goes to toQuickWebLoader.
                    if (versionCode <= SharedpreferencesUtil.getIntPreferences(LunchActivity.this, SharedpreferencesUtil.VERSION_CODE_NAME, "code")) {
                        /* 非首次安装，进入闪页 */
                        toQuickWebLoader(url);
                    } else {
                        /* 第一次安装软件，进入欢迎页面 */
                        SharedpreferencesUtil.putIntPreferences(LunchActivity.this, SharedpreferencesUtil.VERSION_CODE_NAME, "code", versionCode);
                        Intent intent = new Intent(LunchActivity.this, WelcomeActivity.class);
                        intent.putExtra("HomeUrl", url);
                        LunchActivity.this.startActivity(intent);
                    }
                }else {
                    /* 进入闪页 */
                    toQuickWebLoader(url);
                }
                // Finishing after either route keeps this start screen out of the back stack, so
                // Back on the next screen does not return here.
                finish();
            }
        }, 1500);
    }

    /**
     * 进入闪页
     */
    private void toQuickWebLoader(String url) {
        /* 第一次打开，或者打开的旧广告已经过期，则不显示广告 */
        boolean ifOldAdTime;
        // oldAdTime is parsed as the midnight that starts that day in the device's time zone. The
        // advert counts as current while now minus one day is still before that midnight, so it
        // keeps showing until the end of its date. Any exception, such as a null or unparsable
        // date, leaves it counted as current.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            long d = sdf.parse(oldAdTime).getTime();
            ifOldAdTime = (System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS < d);
        }catch (Exception e){
            e.printStackTrace();
            ifOldAdTime = true;
        }
        // Only types 1 (static) and 2 (video) open AdvActivity; type 3 or any other stored value
        // goes straight to the web loader with the same URL.
        if ((oldType == 1 || oldType == 2) && ifOldAdTime) {
            Intent intent = new Intent(this, AdvActivity.class);
            // Every extra comes from the advert saved on an earlier launch, including the
            // permission flag that was current when it was saved.
            intent.putExtra("sdCardPermission", oldIfSDCardPermission);
            intent.putExtra("webUrl", url);
            intent.putExtra("advType", oldType);
            intent.putExtra("advId", oldId);
            intent.putExtra("advResourceUrl", oldResourceUrl);
            intent.putExtra("advJumpUrl", oldJumpUrl);
            intent.putExtra("advTime", oldTime);
            startActivity(intent);
        } else {
            MyUtil.toQuickWebLoader(this, url);
        }
    }

    /**
     * 检查SD卡权限
     */
    private void checkSDCardPermission() {
        String[] mPermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        // The first Action sets the flag true and the second sets it false. Nothing here waits for
        // either one; the flag is read later by downVideoFile and saveAdvInfo.
        PermissionUtil.getPermission(this, new Action() {
            @Override
            public void onAction(List<String> permissions) {
                newIfSDCardPermission = true;
            }
        }, new Action() {
            @Override
            public void onAction(List<String> permissions) {
                newIfSDCardPermission = false;
            }
        }, mPermissions);
    }

    /**
     * 下载广告视频文件
     */
    private void downVideoFile() {
        // Without storage permission no file is downloaded, but the new video advert is still
        // saved, with its Adv_Sdp flag false.
        if(newIfSDCardPermission) {
            /* 有SD卡权限 */
            Call<ResponseBody> call = RetrofitUtils.createApi(CallUtils.DownloadApiService.class).downloadFile(newResourceUrl);
            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // The advert info is saved only after the whole file is written. If the
                        // download or write fails, or the server answers without a body (a
                        // non-success status such as 404), the old advert info stays.
                        if (response.body() == null) return;
                        InputStream inputStream = response.body().byteStream();
                        // SD卡路径
                        File file_path = new File(Environment.getExternalStorageDirectory(), getPackageName());
                        // mkdir's result is not checked. If the folder cannot be made, opening the
                        // part file throws an IOException, which the outer catch handles, so
                        // nothing is saved.
                        if (!file_path.exists()) {
                            file_path.mkdir();
                        }
                        /* advResource.mp4 */
                        String[] strings = newResourceUrl.split("\\.");
                        // The file keeps the URL's last dot-separated part as its extension, e.g.
                        // ".../a.mp4" gives advResource.mp4, and it replaces any earlier advert
                        // file with the same extension once the download is complete: it is
                        // written to a ".part" file beside it first, so an advert that is playing
                        // or a failed download never leaves that file cut short.
                        File file = new File(file_path, "advResource." + strings[strings.length - 1]);
                        File part = new File(file_path, file.getName() + ".part");
                        FileOutputStream fileOutputStream = null;
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                        try {
                            fileOutputStream = new FileOutputStream(part);
                            byte[] bytes = new byte[1024];
                            int len = 0;
                            while ((len = bufferedInputStream.read(bytes)) != -1) {
                                fileOutputStream.write(bytes, 0, len);
                                fileOutputStream.flush();
                            }
                        } finally {
                            if (fileOutputStream != null) fileOutputStream.close();
                            bufferedInputStream.close();
                            inputStream.close();
                        }
                        // renameTo reports failure by returning false rather than throwing. In
                        // that case the advert info is not saved, and the next launch keeps the
                        // old advert.
                        if (part.renameTo(file)) saveAdvInfo();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        }else {
            saveAdvInfo();
        }
    }

    /**
     * 显示开始屏
     */
    private void showLunchImage() {
        String url = MySysSharedpreferences.getStringPreferences(LunchActivity.this, "Lunch_Image_Url");
        // Lunch_Image_Ready is set only after a server logo has loaded once in handler; until then
        // the bundled drawable is shown.
        if(MySysSharedpreferences.getBooleanPreferences(LunchActivity.this, "Lunch_Image_Ready")){
            Glide.with(getApplicationContext()).load(url).into(lunchImageView);
        }else {
            Glide.with(getApplicationContext()).load(R.drawable.lunch).into(lunchImageView);
        }
        Call<String> call = RetrofitUtils.createApi(CallUtils.index.class).getCall("show_start_logo", "get_img");
        // Request type 1 routes the reply to the case 1 branch of handler.
        RetrofitUtils.Request(this, 1, call, handler);
    }

    /**
     * 网络请求返回
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            switch (type) {
                case 1:
                    // Only type 1 with state 0 is acted on. Any other message only hides the
                    // loading indicator and leaves the saved advert and start image as they were.
                    if (state == 0) {
                        try {
                            String s = msg.getData().getString("content");
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject resultJson = jsonObject.getJSONObject("result");
                            final String url = resultJson.getString("startLogo");
                            // The logo's URL is saved only in onResourceReady, after the bitmap
                            // has loaded. A logo that fails to load therefore does not replace the
                            // one shown on later launches.
                            Glide.with(getApplicationContext()).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    MySysSharedpreferences.putBooleanPreferences(LunchActivity.this, "Lunch_Image_Ready", true);
                                    MySysSharedpreferences.putStringPreferences(LunchActivity.this, "Lunch_Image_Url", url);
                                }
                            });
                            // From here on, a missing or mistyped key throws JSONException, which
                            // skips the remaining fields and all advert branches, so the stored
                            // advert stays unchanged.
                            webVersion = resultJson.getString("h5Version");
                            MySysSharedpreferences.putStringPreferences(LunchActivity.this, "Web_Version", webVersion);

                            newType = resultJson.getInt("types");
                            newId = resultJson.getString("id");
                            newResourceUrl = resultJson.getString("resource_url");
                            newJumpUrl = resultJson.getString("jump_url");
                            newTime = resultJson.getInt("time");
                            newAdTime = resultJson.getString("ad_time");

                            // The id decides whether anything must be fetched. If old and new are
                            // both 7, the advert is saved at once, refreshing its date, time and
                            // URLs. If the new id is 8, the image or video is loaded first and
                            // saved only on success. A type other than 1, 2 or 3 saves nothing.
                            if(newType == 1){
                                /* 静态的广告 */
                                /* 如果广告信息变化了，就去下载数据 */
                                if(!newId.equals(oldId)){
                                    // If this image load fails, onResourceReady is not called and
                                    // the previous advert stays saved.
                                    Glide.with(getApplicationContext()).asBitmap().load(newResourceUrl).into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            saveAdvInfo();
                                        }
                                    });
                                }
                                /* 如果广告信息没变化 */
                                else {
                                    saveAdvInfo();
                                }
                            } else
                            if(newType == 2){
                                /* 视频的广告 */
                                /* 如果广告信息变化了，就去下载数据 */
                                if(!newId.equals(oldId)){
                                    downVideoFile();
                                }
                                /* 如果广告信息没变化 */
                                else {
                                    saveAdvInfo();
                                }
                            } else
                            if(newType == 3){
                                /* 没有广告 */
                                saveAdvInfo();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 保存广告信息
     */
    private void saveAdvInfo(){
        // Writes the same seven keys init reads back on the next launch. The permission flag saved
        // is the value current when this runs.
        MySysSharedpreferences.putIntPreferences(LunchActivity.this, "Adv_Type", newType);
        MySysSharedpreferences.putStringPreferences(LunchActivity.this, "Adv_Id", newId);
        MySysSharedpreferences.putStringPreferences(LunchActivity.this, "Adv_Resource_Url", newResourceUrl);
        MySysSharedpreferences.putStringPreferences(LunchActivity.this, "Adv_Jump_Url", newJumpUrl);
        MySysSharedpreferences.putIntPreferences(LunchActivity.this, "Adv_Time", newTime);
        MySysSharedpreferences.putBooleanPreferences(LunchActivity.this, "Adv_Sdp", newIfSDCardPermission);
        MySysSharedpreferences.putStringPreferences(LunchActivity.this, "Adv_Date", newAdTime);
    }

    /**
     * 禁止返回键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming Back stops the user leaving during the 1.5-second start screen; every other
        // key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }

}
