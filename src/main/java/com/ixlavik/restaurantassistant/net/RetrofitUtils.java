package com.ixlavik.restaurantassistant.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixlavik.restaurantassistant.Configure;

import java.io.IOException;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit over Configure.getRequestUrl(). Request hands the handler one Message whose data holds
 * "type", "state" (0 on success, the HTTP status or -1 otherwise) and "content" (the body, or the
 * error).
 */
public class RetrofitUtils {

    /**
     * Builds a new Retrofit for every call. The scalars converter returns bodies as plain strings.
     */
    public static <T> T createApi(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(Configure.getRequestUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                // Callbacks run on the HTTP client's own thread, not the main thread: Request hands
                // its results to a Handler, and a download's body may be read in its callback.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        command.run();
                    }
                })
                .build()
                .create(service);
    }

    /**
     * type comes back unchanged in the Message, so one handler can tell several requests apart.
     */
    public static void Request(Context context, final int type, Call<String> call, final Handler handler) {
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    send(handler, type, 0, response.body());
                } else {
                    String error;
                    try {
                        // Prefers the error body's text and falls back to the status message. If
                        // reading fails, the exception text is sent instead.
                        error = response.errorBody() == null ? response.message() : response.errorBody().string();
                    } catch (IOException e) {
                        error = e.toString();
                    }
                    send(handler, type, response.code(), error);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure or a cancel reports state -1 with the exception text.
                send(handler, type, -1, t.toString());
            }
        });
    }

    private static void send(Handler handler, int type, int state, String content) {
        // obtainMessage takes a pooled Message. The handler receives it on its own thread,
        // whichever thread runs this.
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putInt("type", type);
        data.putInt("state", state);
        data.putString("content", content);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
