/*
 * Retrofit interfaces nested in one holder. RetrofitUtils.createApi turns each into a client whose
 * methods return a Call for the caller to enqueue or execute.
 */
package com.ixlavik.restaurantassistant.net;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The backend's calls, on index.php with m and a as query values.
 */
public class CallUtils {

    public interface index {
        @GET("index.php")
        Call<String> getCall(@Query("m") String m, @Query("a") String a);
    }

    public interface advShowType {
        /**
         * Same endpoint as index with id, type and sign added; Retrofit leaves out any query value
         * passed as null.
         */
        @GET("index.php")
        Call<String> getCall(@Query("m") String m, @Query("a") String a, @Query("id") String id,
                             @Query("type") String type, @Query("sign") String sign);
    }

    public interface DownloadApiService {
        @Streaming
        @GET
        Call<ResponseBody> downloadFile(@Url String fileUrl);
    }
}
