/*
 * Full-screen start-up advert shown before the main web page. It displays either a muted looping
 * video or an image and counts down advTime seconds on the skip label; it then opens webUrl
 * through MyUtil.toQuickWebLoader and finishes. Tapping the advert opens its http or https jump
 * URL in a QuickWebLoader, and when the user comes back, onResume continues to the main page. Each
 * display and click is reported by advShowType, and the back key is swallowed, so the advert can
 * only be left by skipping, waiting or tapping.
 */
package com.ixlavik.restaurantassistant.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixlavik.restaurantassistant.R;
import com.ixlavik.restaurantassistant.base.FrmBaseActivity;
import com.ixlavik.restaurantassistant.bean.QuickBean;
import com.ixlavik.restaurantassistant.jsbridge.view.QuickWebLoader;
import com.ixlavik.restaurantassistant.myview.AdvVideoView;
import com.ixlavik.restaurantassistant.myview.ToastUtil;
import com.ixlavik.restaurantassistant.net.CallUtils;
import com.ixlavik.restaurantassistant.net.RetrofitUtils;
import com.ixlavik.restaurantassistant.util.MyUtil;
import com.ixlavik.restaurantassistant.util.security.MD5Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AdvActivity extends FrmBaseActivity {
    private AdvVideoView advVideoView;
    private ImageView advImageView;
    private FrameLayout allFrameLayout;
    private boolean sdCardPermission;

    private String webUrl;
    /**
     * Overwritten in init from the intent. Only 2 selects the video view; every other value shows
     * an image.
     */
    private int advType = 3;
    private String advResourceUrl;
    private String advId;
    private String advJumpUrl;
    private int advTime;
    private TextView passTextView;
    /**
     * Countdown tick, in milliseconds.
     */
    private int TIME = 1000;
    Handler handler = new Handler();
    /**
     * Set when the advert is tapped, so the next onResume, which runs after the jump page closes,
     * leads on to the main page.
     */
    private boolean ifClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ifClick) {
            toQuickWebLoader();
        }
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //底部导航栏
            getWindow().setNavigationBarColor(Color.BLACK);
            //绘制系统栏背景
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //透明状态栏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            //全屏显示
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        allFrameLayout = (FrameLayout) findViewById(R.id.fl_all_adv_activity);
        allFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(advJumpUrl)) {
                    if (advJumpUrl.startsWith("http://") || advJumpUrl.startsWith("https://")) {
                        Intent i = new Intent(AdvActivity.this, QuickWebLoader.class);
                        QuickBean bean = new QuickBean(advJumpUrl);
                        bean.pageStyle = 1;
                        bean.isShowClose = 0;
                        i.putExtra("bean", bean);
                        startActivity(i);
                        // Stops the countdown so the timer cannot navigate away while the advert
                        // page is open, then marks the click for onResume.
                        handler.removeCallbacksAndMessages(null);
                        ifClick = true;
                        // Reports the click as type 2. The display itself is reported as type 1 at
                        // the end of init.
                        advShowType("2");
                    } else {
                        ToastUtil.toastShort(getActivity(), getResources().getString(R.string.url_error));
                    }
                } else {
                    ToastUtil.toastShort(getActivity(), getResources().getString(R.string.url_error));
                }
            }
        });
        advVideoView = (AdvVideoView) findViewById(R.id.iv_video_adv_activity);
        advImageView = (ImageView) findViewById(R.id.iv_img_adv_activity);
        passTextView = (TextView) findViewById(R.id.tv_pass_adv_activity);
        passTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toQuickWebLoader();
            }
        });
        // All advert parameters come from the launching intent. advTime defaults to 5 seconds and
        // advType to 1, which shows an image.
        sdCardPermission = getIntent().getBooleanExtra("sdCardPermission", false);
        webUrl = getIntent().getStringExtra("webUrl");
        advType = getIntent().getIntExtra("advType", 1);
        advId = getIntent().getStringExtra("advId");
        advResourceUrl = getIntent().getStringExtra("advResourceUrl");
        advJumpUrl = getIntent().getStringExtra("advJumpUrl");
        advTime = getIntent().getIntExtra("advTime", 5);
        setPassTime();
        if (advType == 2) {
            advVideoView.setVisibility(View.VISIBLE);
            advImageView.setVisibility(View.GONE);//播放视频
            String videoUrl;
            // With storage permission, the video plays from a local file under external storage,
            // in a folder named after the package and called advResource with the remote URL's
            // extension; for example, a URL ending in .mp4 maps to .../advResource.mp4. Without
            // permission, the remote URL is played directly.
            if (sdCardPermission) {
                String[] arr = advResourceUrl.split("\\.");
                videoUrl = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/advResource." + arr[arr.length - 1];
            } else {
                videoUrl = advResourceUrl;
            }
            advVideoView.setVideoPath(videoUrl);
            advVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Volume 0 on both channels mutes the advert, and looping keeps it playing for
                    // the whole countdown.
                    mediaPlayer.setVolume(0f, 0f);//静音播放
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                }
            });
        } else {//播放图片
            advVideoView.setVisibility(View.GONE);
            advImageView.setVisibility(View.VISIBLE);
            Glide.with(getApplicationContext()).load(advResourceUrl).into(advImageView);
        }
        // Counts down once per second. With advTime 5 the label shows 5, then 4, 3, 2 and 1, and
        // on the fifth tick advTime reaches 0 and the page moves on. An advTime of 1 or less moves
        // on after the first second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                advTime--;
                if (advTime > 0) {
                    handler.postDelayed(this, TIME);
                    setPassTime();
                } else {
                    toQuickWebLoader();
                }
            }
        }, TIME);
        advShowType("1");
    }

    private void advShowType(String type) {
        try {
            // Formatting and then parsing with a minute-level pattern drops seconds and
            // milliseconds. For example, 12:34:56.789 becomes 12:34:00, and that time in seconds
            // since the epoch goes into the signed string.
            DateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = sd.parse(sd.format(System.currentTimeMillis()));
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // The timestamp is sent only inside the MD5 of this string, alongside the plain id and
            // type.
            String params = "id=" + advId + "&times=" + cal.getTimeInMillis() / 1000 + "&type=" + type;
            RetrofitUtils.Request(this, 2, RetrofitUtils.createApi(CallUtils.advShowType.class).getCall("advert", "startAdConsume", advId, type, MD5Util.MD5(params)), webHandler);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler webHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
        }
    };

    private void setPassTime() {
        passTextView.setText(advTime + getResources().getString(R.string.pass_adv));
    }

    /**
     * Reached from the skip label, from the end of the countdown, or from onResume after a click.
     * Removing pending callbacks first keeps the countdown from firing again after finish.
     */
    private void toQuickWebLoader() {
        handler.removeCallbacksAndMessages(null);
        MyUtil.toQuickWebLoader(this, webUrl);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back keeps the user from leaving the advert without reaching the destination
        // page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
