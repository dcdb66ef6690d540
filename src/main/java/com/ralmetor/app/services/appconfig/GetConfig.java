/*
 * Downloads the config JSON over HTTPS with OkHttp on a background thread and hands the parsed
 * Config to the delegate on the main thread. Any exception or non-success response yields null,
 * and onPostExecute then skips the delegate, so the stored settings stay as they were.
 */
package com.ralmetor.app.services.appconfig;

import android.os.AsyncTask;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetConfig extends AsyncTask<String, Void, Config> {

    public interface AsyncResponse {
        void processFinish(Config output);
    }

    public AsyncResponse delegate = null;

    public GetConfig(AsyncResponse delegate) {
        this.delegate = delegate;
    }

    @Override
    protected Config doInBackground(String... params) {
        Gson gson = new Gson();
        Request request = new Request.Builder()
                .url("https://config-service.example/1.0/android-pretinho-production.json")
                .get()
                .build();

        OkHttpClient client = new OkHttpClient();
        // try-with-resources closes the response, body included, whether the call returns normally
        // or throws.
        try (Response response = client.newCall(request).execute()) {
            if(response.isSuccessful()){
                return gson.fromJson(response.body().string(), Config.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Config config) {
        if(config == null) return;

        delegate.processFinish(config);
    }
}
