/*
 * Fallback start screen with a retry button. Each tap requests the start data again. A reply
 * carrying a non-empty H5 version stores that version, builds the home URL for it, and opens
 * either the welcome page (on the first run of a newer version) or the web loader, then finishes.
 * An empty version, or a reply that is not the expected JSON, shows a server-error toast, and the
 * screen stays for another try. Unlike LunchActivity, it does not touch adverts or the start logo.
 */
package com.ixlavik.restaurantassistant.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ixlavik.restaurantassistant.Configure;
import com.ixlavik.restaurantassistant.R;
import com.ixlavik.restaurantassistant.base.FrmBaseActivity;
import com.ixlavik.restaurantassistant.bean.QuickBean;
import com.ixlavik.restaurantassistant.jsbridge.view.QuickWebLoader;
import com.ixlavik.restaurantassistant.net.CallUtils;
import com.ixlavik.restaurantassistant.net.RetrofitUtils;
import com.ixlavik.restaurantassistant.util.MySysSharedpreferences;
import com.ixlavik.restaurantassistant.util.MyUtil;
import com.ixlavik.restaurantassistant.util.SharedpreferencesUtil;
import com.ixlavik.restaurantassistant.util.common.RuntimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 错误的时候显示开始屏
 */
public class LunchErrorActivity extends FrmBaseActivity implements View.OnClickListener {

    /**
     * 重新获取
     */
    private TextView getAgainTV;
    /**
     * H5版本
     */
    private String webVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lunch_error);

        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        getAgainTV = (TextView) findViewById(R.id.tv_luncherror_getagain_activity);
        // The retry label is the only view routed to onClick, and each tap sends a fresh request.
        getAgainTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_luncherror_getagain_activity:{/* 重新获取 */
                showLunchImage();
                break;
            }
        }
    }

    /**
     * 显示开始屏
     */
    private void showLunchImage() {
        Call<String> call = RetrofitUtils.createApi(CallUtils.index.class).getCall("show_start_logo", "get_img");
        RetrofitUtils.Request(this, 1, call, handler);
        // The indicator shown here is hidden by handleMessage for any message it receives,
        // whatever its state.
        showLoading();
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
                    // Any other state only hides the indicator, leaving the retry label for
                    // another attempt.
                    if (state == 0) {
                        try {
                            String s = msg.getData().getString("content");
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject resultJson = jsonObject.getJSONObject("result");
                            webVersion = resultJson.getString("h5Version");
                            MySysSharedpreferences.putStringPreferences(LunchErrorActivity.this, "Web_Version", webVersion);

                            /* 进入主页面 */
                            String url = Configure.getServerUrl();
                            // The version replaces the /blockchain/ path segment: for example,
                            // .../blockchain/index with version v2 becomes .../v2/index. A URL
                            // without that segment is used unchanged.
                            if(!MyUtil.isEmpty(webVersion)) {
                                url = url.replace("/blockchain/", "/" + webVersion + "/");
                                if (Configure.ifHaveWelcome) {
                                    int versionCode = RuntimeUtil.getVersionCode(LunchErrorActivity.this);
                                    // Same check as in LunchActivity: the stored code is the last
                                    // version that opened the welcome page. A higher installed
                                    // code stores itself and opens the welcome page.
                                    if (versionCode <= SharedpreferencesUtil.getIntPreferences(LunchErrorActivity.this, SharedpreferencesUtil.VERSION_CODE_NAME, "code")) {
                                        /* 非首次安装，进入h5页面 */
                                        Intent intent = new Intent(LunchErrorActivity.this, QuickWebLoader.class);
                                        QuickBean bean = new QuickBean(url);
                                        // pageStyle is -1 when Configure.ifHaveNbBar is false and
                                        // 1 when it is true; the else branch below makes the same
                                        // choice.
                                        if(!Configure.ifHaveNbBar){
                                            bean.pageStyle = -1;
                                        }else {
                                            bean.pageStyle = 1;
                                        }
                                        intent.putExtra("bean", bean);
                                        LunchErrorActivity.this.startActivity(intent);
                                    } else {
                                        /* 第一次安装软件，进入欢迎页面 */
                                        SharedpreferencesUtil.putIntPreferences(LunchErrorActivity.this, SharedpreferencesUtil.VERSION_CODE_NAME, "code", versionCode);
                                        Intent intent = new Intent(LunchErrorActivity.this, WelcomeActivity.class);
                                        intent.putExtra("HomeUrl", url);
                                        LunchErrorActivity.this.startActivity(intent);
                                    }
                                }else {
                                    Intent intent = new Intent(LunchErrorActivity.this, QuickWebLoader.class);
                                    QuickBean bean = new QuickBean(url);
                                    if(!Configure.ifHaveNbBar){
                                        bean.pageStyle = -1;
                                    }else {
                                        bean.pageStyle = 1;
                                    }
                                    intent.putExtra("bean", bean);
                                    LunchErrorActivity.this.startActivity(intent);
                                }
                                // Finishing happens only once a route has been started. An empty
                                // version keeps this screen open with a toast instead.
                                finish();
                            }else {
                                toast(getResources().getString(R.string.status_sever_error));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not the expected JSON is a server error too, so the
                            // user sees why the screen stays.
                            toast(getResources().getString(R.string.status_sever_error));
                        }
                    }
                    break;
            }
        }
    };

}
