package com.ixlavik.restaurantassistant.service.getui;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.GTIntentService;
import com.ixlavik.restaurantassistant.activity.NotifyActionActivity;
import com.ixlavik.restaurantassistant.bean.QuickBean;
import com.ixlavik.restaurantassistant.util.alarm.AlarmReceive;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推消息: a message {"title", "content", "url"} becomes a notification whose tap opens the url
 * through NotifyActionActivity. A payload that is not JSON is dropped.
 */
public class GetuiPushIntentService extends GTIntentService {
    @Override
    public void onReceiveMessageData(Context context, byte[] payload) {
        // Decoded with the platform's default charset.
        String data = new String(payload);
        try {
            JSONObject json = new JSONObject(data);
            Intent intent = new Intent(context, NotifyActionActivity.class);
            // Missing keys read as empty strings, so even a payload without "url" gets a
            // notification.
            intent.putExtra("page_bean", new QuickBean(json.optString("url")));
            // Identical payloads give the same id, so a repeat replaces the earlier notification.
            // Different payloads can still share a hash.
            AlarmReceive.notify(context, data.hashCode(), json.optString("title"), json.optString("content"), intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
