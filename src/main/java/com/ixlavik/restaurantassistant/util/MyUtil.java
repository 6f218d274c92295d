/*
 * Static helpers for Android tasks: foreground checks, opening the web container activity, toasts,
 * clipboard, alarms, locale switching, badge count, screen size and time text. The two toast
 * methods share one Toast and the timing and text fields above it. Because of this they reuse and
 * move the same popup rather than stacking new ones. setAlarm and setLanguage pass work on through
 * Intents: a broadcast to AlarmReceive at the set time, and a "BROADCAST_REFRESH_ACTIVITY"
 * broadcast once the locale has changed.
 */
package com.ixlavik.restaurantassistant.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixlavik.restaurantassistant.Configure;
import com.ixlavik.restaurantassistant.bean.QuickBean;
import com.ixlavik.restaurantassistant.jsbridge.view.QuickWebLoader;
import com.ixlavik.restaurantassistant.util.alarm.AlarmReceive;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyUtil {



    private static long lastCallTime = 0;//时间
    private static long callTime = 0;//时间
    /**
     * Text last put into the shared toast. It is only written on the text-changing path, so it is
     * still null after the very first toast.
     */
    private static String oldMsg;
    /**
     * Single toast reused by showToast and showToastCenter. Whichever of them runs first creates
     * it, using that caller's context.
     */
    protected static Toast toast = null;

    /**
     * 判断当前是否在后台
     */
    public static boolean isAppInBackground(final Context context) {
        // Starts as true, so the method reports foreground only when a matching entry is found.
        boolean background = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {//如果high(大于4.4)
            // Above 4.4 the app counts as foreground if any process at foreground importance lists
            // this package.
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for(String string:appProcess.pkgList){
                        if (string.equals(context.getPackageName())) {
                            background = false;
                        }
                    }
                }
            }
        } else {//如果(小于等于4.4)
            // On 4.4 and lower, only the top task is fetched, and its top activity's package is
            // compared with this app's package.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
            ComponentName topActivity = runningTaskInfo.topActivity;
            String packageName = topActivity.getPackageName();
            if (packageName.equals(context.getPackageName())) {
                background = false;
            }
        }
        return background;
    }


    /**
     * 跳转到快应用
     * @param context
     * @param url
     */
    public static void toQuickWebLoader(Context context,String url){
        // With the local-web switch on, the url argument is ignored and the bundled asset page
        // opens instead.
        if (Configure.ifLocalWeb){
            Intent intent = new Intent(context, QuickWebLoader.class);
            QuickBean quickBean = new QuickBean("file:///android_asset/dist/index.html");
            if (!Configure.ifHaveNbBar){
                quickBean.pageStyle = -1;
            }else {//-1代表隐藏 1代表显示
                quickBean.pageStyle = 1;
            }
            // The bean travels under the "bean" extra key, and QuickWebLoader must read it back
            // with that same key.
            intent.putExtra("bean",quickBean);
            context.startActivity(intent);
        }else {
            Intent intent = new Intent(context, QuickWebLoader.class);
            QuickBean quickBean = new QuickBean(url);
            if (!Configure.ifHaveNbBar){
                quickBean.pageStyle = -1;
            }else {//-1代表隐藏 1代表显示
                quickBean.pageStyle = 1;
            }
            intent.putExtra("bean",quickBean);
            context.startActivity(intent);
        }
    }


    public static void showToast(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            // Gravity is set on every show because showToastCenter may have moved the shared toast
            // to the centre.
            toast.setGravity(Gravity.BOTTOM, 0, 100);
            toast.show();
            lastCallTime = System.currentTimeMillis();
        } else {
            callTime = System.currentTimeMillis();
            // When the text is the same as last time, the toast is re-shown only if the clock has
            // moved since the previous call. For example, two calls at 1000 ms and 1000 ms show
            // once, while calls at 1000 ms and 1001 ms show twice. The first call never records
            // oldMsg, so a second call with the same text still takes the set-text branch.
            if (msg.equals(oldMsg)) {
                if (callTime - lastCallTime > 0) {
                    toast.setGravity(Gravity.BOTTOM, 0, 100);
                    toast.show();
                }
            } else {
                // The new text is recorded and put into the existing toast instead of building a
                // new toast.
                oldMsg = msg;
                toast.setText(msg);
                toast.setGravity(Gravity.BOTTOM, 0, 100);
                toast.show();
            }
        }
        // On the first call callTime may still be 0, so lastCallTime is reset to it rather than to
        // the time just taken.
        lastCallTime = callTime;
    }



    /**
     * 到中间
     * @param context
     * @param msg
     */
    public static void showToastCenter(Context context, String msg) {
        // Same flow as showToast, but centred with no offset. It shares the toast, oldMsg and
        // timing fields with showToast, so mixing the two methods with the same text skips the
        // set-text step.
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            lastCallTime = System.currentTimeMillis();
        } else {
            callTime = System.currentTimeMillis();
            if (msg.equals(oldMsg)) {
                if (callTime - lastCallTime > 0) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                oldMsg = msg;
                toast.setText(msg);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        lastCallTime = callTime;
    }













    /**
     * 复制到粘贴板
     *
     * @param context
     * @param toCopy
     */
    public static void copyToClipboard(Context context, String toCopy) {
        // Below 3.0 only the older text clipboard service exists. Later versions use ClipData with
        // a fixed label.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {// 低于 3.0系统平台中
            android.text.ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(toCopy);
        } else {
            android.content.ClipboardManager clip = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("wsy-chatting", toCopy);
            clip.setPrimaryClip(clipData);
        }
    }
    /**
     * 验证字符串是否为空
     */
    public static boolean isEmpty(String string) {
        // Only null and "" count as empty; whitespace such as " " does not.
        return string == null || string.length() == 0;
    }

    /**
     * 设置提醒定时器
     */
    public static void setAlarm(Context context, final String title, final String content, final String timer) throws Exception {
        try {
            // The timer text must match this pattern, year-month-day then hours:minutes:seconds,
            // and is read in the default time zone. A mismatch throws ParseException, which the
            // catch below logs and rethrows.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //设置时间格式
            Date date = formatter.parse(timer);//设置参数为定时器时间
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceive.class);
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            // Request code 0 means every call targets the same PendingIntent, so a new alarm
            // replaces the previous one; FLAG_UPDATE_CURRENT gives it the new title and content,
            // and FLAG_IMMUTABLE is the mutability flag that newer platforms require.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, flags);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // If the alarm service is null, no alarm is set and no error is raised.
            if (alarmManager != null) {
                // From 4.4 on, set() may be batched with other alarms, so setExact is used to fire
                // at the given time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // 4.4以上系统的设置方法
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
                } else {
                    // 4.4以下系统的设置方法
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
                }
            }
        } catch (Exception e) {
            // Failures are logged and then rethrown, so callers still see the parse or scheduling
            // error.
            e.printStackTrace();
            throw e;
        }
    }




    /**
     * 设置语言
     */
    public static void setLanguage(Context context,String localLanguage) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Configuration config = context.getResources().getConfiguration();
        // English is the fallback for any code not listed below. A null code throws
        // NullPointerException at the switch.
        config.locale = Locale.ENGLISH;
        switch (localLanguage) {
            case "zh-hans": //中文（简体）
                config.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "zh-hant": //中文（繁体）
                config.locale = Locale.TRADITIONAL_CHINESE;
                break;
            case "en": //英文
                config.locale = Locale.ENGLISH;
                break;
            case "ja"://日文
                config.locale = Locale.JAPANESE;
                break;
            case "ko"://韩文
                config.locale = Locale.KOREAN;
                break;
            case "th"://泰文
                config.locale = new Locale("th", "TH");
                break;
            case "es"://西班牙文
                config.locale = new Locale("es", "ES");
                break;
            case "de"://德文
                config.locale = Locale.GERMAN;
                break;
            case "it"://意大利文
                config.locale = Locale.ITALIAN;
                break;
            case "ru"://俄文
                config.locale = new Locale("ru", "RU");
                break;
            case "ms"://马来语
                config.locale = new Locale("ms", "MY");
        }
        // The new locale is applied to this context's resources first, then the broadcast tells
        // listening screens to reload their text.
        context.getResources().updateConfiguration(config, dm);
        Intent intent = new Intent("BROADCAST_REFRESH_ACTIVITY");
        context.sendBroadcast(intent);
    }



    public static void setBadge(Context context,int count) {

        // Only the stored count changes here; this method draws nothing.
        MySysSharedpreferences.putIntPreferences(context,"badgeCount",count);// 准备好要显示的digit


    }


    /*
     * 获取屏幕宽度
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // The width comes from the default display's metrics, in pixels; getScreenHeight reads the
        // same metrics.
        wManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /*
     * 获取屏幕高度
     */
    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context context) {
        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * convert long value to "HH:mm" time string
     *
     * @param time
     * @return
     */
    public static String getHMStringFromLong(long time) {
        // time is milliseconds since the epoch, formatted in the default time zone as a 24-hour
        // clock. A new formatter is made per call because SimpleDateFormat is not thread-safe.
        Date date = new Date(time);
        return new SimpleDateFormat("HH:mm").format(date);
    }

}
