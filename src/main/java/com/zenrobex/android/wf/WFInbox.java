/*
 * Sends items to a remote inbox endpoint through Retrofit, either as a JSON map or as a multipart
 * form with a file part. Both methods attach the session key from WFSession as the WFSessionToken
 * header and get their client from api. api caches one client in static fields and rebuilds it
 * whenever the stored base URL differs from the last one used. The returned Call has not run yet;
 * the caller executes or enqueues it.
 */
package com.zenrobex.android.wf;

import android.content.Context;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class WFInbox {

    /**
     * Shared by every call; _api always belongs to the URL held in _baseUrl.
     */
    private static InboxApi _api;
    private static String _baseUrl;

    private WFInbox() {
    }

    public static Call<ResponseBody> save(Context ctx, Map<String, Object> body) {
        return api(ctx).save(WFSession.key(ctx), body);
    }

    /**
     * Each element of desc goes out as its own "description[]" part, next to the "project_id" and
     * "title" parts and the file part.
     */
    public static Call<ResponseBody> saveImage(Context ctx, RequestBody pid, RequestBody title, RequestBody[] desc, MultipartBody.Part body) {
        return api(ctx).saveImage(WFSession.key(ctx), pid, title, desc, body);
    }

    /**
     * Builds one shared Retrofit client on first use and reuses it until the base URL changes.
     * The base URL is the setting "wf.share" / "inbox_url", else https://beta.zenrobex.com/.
     */
    private static InboxApi api(Context ctx) {
        String baseUrl = WFPrefs.get(ctx, "wf.share", "inbox_url", "https://beta.zenrobex.com/");
        // On the first call _baseUrl is null, so this check always builds the client once.
        if (!baseUrl.equals(_baseUrl)) {
            _baseUrl = baseUrl;
            // Retrofit requires a base URL that ends in "/", and it throws
            // IllegalArgumentException for one that does not; the relative path
            // "api/projects/save_to_inbox/" is resolved against this base URL.
            _api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(InboxApi.class);
        }
        return _api;
    }

    private interface InboxApi {

        @POST("api/projects/save_to_inbox/")
        @Headers({"Accept: application/json", "X-Requested-With: XMLHttpRequest"})
        Call<ResponseBody> save(
                @Header("WFSessionToken") String key,
                @Body Map<String, Object> body);

        @POST("api/projects/save_to_inbox/")
        @Headers({"Accept: application/json", "X-Requested-With: XMLHttpRequest"})
        @Multipart
        Call<ResponseBody> saveImage(
                @Header("WFSessionToken") String key,
                @Part("project_id") RequestBody pid,
                @Part("title") RequestBody title,
                @Part("description[]") RequestBody[] desc,
                @Part MultipartBody.Part part);
    }
}
