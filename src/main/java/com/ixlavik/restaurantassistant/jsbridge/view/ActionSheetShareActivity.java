/*
 * Shows a bottom share sheet whose pane animates in once the window first gains focus and animates
 * out again before the activity closes. Each row tap stores its target constant in selected and
 * calls hidePane with code 201, while a tap on secMain or the back key calls it with 200. When the
 * exit animation ends, hidePane sends the code to a main-thread Handler. The Handler then sets the
 * result and finishes, so selected must be set before hidePane runs.
 */
package com.ixlavik.restaurantassistant.jsbridge.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixlavik.restaurantassistant.R;
import com.ixlavik.restaurantassistant.base.FrmBaseActivity;
import com.ixlavik.restaurantassistant.util.ExpandAnimation;

/**
 * Bottom action sheet for share targets. It returns the picked target constant in the "selected"
 * extra with RESULT_OK, or RESULT_CANCELED on dismiss.
 */
public class ActionSheetShareActivity extends FrmBaseActivity implements View.OnClickListener {
    /**
     * Target codes returned to the caller in the "selected" extra, in the range 1000 to 1009.
     */
    public static final int WECHAT = 1000;
    public static final int WECHAT_MOMENT = 1001;
    public static final int SINA = 1002;
    public static final int QQ = 1003;
    public static final int QZONE = 1004;
    public static final int BROWSER = 1005;
    public static final int COPYLINK = 1006;
    public static final int REFRESH = 1007;
    public static final int MINI_PROGRAM = 1008;
    public static final int MINI_QR_IMG = 1009;
    LinearLayout pushLayout = null;
    /**
     * onWindowFocusChanged fires on every focus gain or loss, so this flag limits the entrance
     * animation to one run.
     */
    boolean slideInStarted = false;
    public static int FROM_TYPE_WEBVIEW = 0;
    public static int FROM_TYPE_QRCORD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actionsheet_share_layout);
        findViewById(R.id.secMain).setOnClickListener(this);
        findViewById(R.id.llWechatMoment).setOnClickListener(this);
        findViewById(R.id.llWechatMiniProgram).setOnClickListener(this);
        findViewById(R.id.llQQ).setOnClickListener(this);
        findViewById(R.id.llQQZone).setOnClickListener(this);
        findViewById(R.id.llWechat).setOnClickListener(this);
        findViewById(R.id.llBrowser).setOnClickListener(this);
        findViewById(R.id.llCopyLink).setOnClickListener(this);
        findViewById(R.id.llRefresh).setOnClickListener(this);
        pushLayout = (LinearLayout) findViewById(R.id.pushLayout);
        // INVISIBLE rather than GONE keeps the pane in the layout pass, so getHeight in
        // onWindowFocusChanged returns its measured height.
        pushLayout.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (slideInStarted) {
            return;
        }
        slideInStarted = true;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pushLayout.getLayoutParams();
        // The pane's height is only known after layout, so this runs here rather than in onCreate.
        // For a height of 240 px, bottomMargin becomes -240, which places the pane's bottom edge
        // at the container's bottom minus its full height before the animation starts.
        params.bottomMargin = -pushLayout.getHeight();
        pushLayout.setVisibility(View.GONE);

        ExpandAnimation anim = new ExpandAnimation(pushLayout, 300);
        pushLayout.startAnimation(anim);

    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
        // Applies the translucent, no-title style over whatever theme the activity receives, so
        // the previous screen stays visible behind the sheet.
        theme.applyStyle(android.R.style.Theme_Translucent_NoTitleBar, true);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same animated exit as a background tap, with cancel code 200,
        // instead of finishing at once.
        hidePane(200);
    }

    /**
     * Holds the chosen target between onClick and the handler's 201 case. It stays 0 on cancel,
     * which the 200 case never reads.
     */
    int selected = 0;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Code 200 means cancel. Each row branch below stores its constant first and then requests
        // code 201.
        if (id == R.id.secMain) {
            hidePane(200);
        } else if (id == R.id.llWechatMoment) {
            selected = WECHAT_MOMENT;
            hidePane(201);
        } else if (id == R.id.llQQ) {
            selected = QQ;
            hidePane(201);
        } else if (id == R.id.llQQZone) {
            selected = QZONE;
            hidePane(201);
        } else if (id == R.id.llWechat) {
            selected = WECHAT;
            hidePane(201);
        } else if (id == R.id.llBrowser) {
            selected = BROWSER;
            hidePane(201);
        } else if (id == R.id.llCopyLink) {
            selected = COPYLINK;
            hidePane(201);
        } else if (id == R.id.llRefresh) {
            selected = REFRESH;
            hidePane(201);
        } else if (id == R.id.llWechatMiniProgram) {
            selected = MINI_PROGRAM;
            hidePane(201);
        }
    }

    /**
     * Returns the given target in "selected" with RESULT_OK and finishes immediately, without the
     * exit animation.
     */
    void returnResult(int selected) {
        Intent it = getIntent();
        it.putExtra("selected", selected);
        setResult(RESULT_OK, it);
        finish();
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only "type" is ever put into the bundle by gotoHandler.
            int signal = msg.getData().getInt("type");
            switch (signal) {
                case 200:
                    // 取消
                    ActionSheetShareActivity.this.setResult(RESULT_CANCELED);
                    ActionSheetShareActivity.this.finish();
                    break;
                case 201:
                    // 点击事件
                    Intent it = ActionSheetShareActivity.this.getIntent();
                    // Reuses the launching intent, so any extras passed in are returned alongside
                    // "selected".
                    it.putExtra("selected", ActionSheetShareActivity.this.selected);
                    ActionSheetShareActivity.this.setResult(RESULT_OK, it);
                    ActionSheetShareActivity.this.finish();
                    break;

                default:
                    // Any other code is ignored and the activity stays open.
                    break;
            }
        }
    };

    /**
     * Wraps the code in a Bundle under "type", the only key handleMessage reads. The activity then
     * finishes in a later main-thread message rather than inside the animation callback.
     */
    private void gotoHandler(int type) {
        Message msg = handler.obtainMessage();
        Bundle bd = new Bundle();
        bd.putInt("type", type);
        msg.setData(bd);
        handler.sendMessage(msg);
    }


    /**
     * Runs a 300 ms ExpandAnimation on the pane and defers the cancel-or-select decision until it
     * ends. For example, tapping the QQ row sets selected to 1003 and passes 201 through to the
     * handler.
     */
    protected void hidePane(final int type) {
        ExpandAnimation anim = new ExpandAnimation(pushLayout, 300);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                gotoHandler(type);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

        });
        pushLayout.startAnimation(anim);
    }

}
