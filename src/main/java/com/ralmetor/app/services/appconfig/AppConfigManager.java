/*
 * Holds the app's remote settings in a static Config. At construction it reads them from a JSON
 * string in shared preferences, or from a bundled raw resource when nothing is stored.
 * Construction also starts a background download, and any result is saved back under the same key,
 * so the downloaded values take effect the next time this class is constructed.
 */
package com.ralmetor.app.services.appconfig;

import android.content.Context;

import br.com.ralmetor.R;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.zenrara.util.Util;

public class AppConfigManager implements GetConfig.AsyncResponse {

    private final Context context;

    public static Config config;
    private final String CONFIG_KEY = "configKey";


    public AppConfigManager(Context context) {
        this.context = context;
        this.config = fetchConfig(context);


        new GetConfig(this).execute();
    }

    @Override
    public void processFinish(Config config) {
        // Serializes the downloaded config with Gson, and fetchConfig parses this same string back
        // on a later construction.
        Util.setShared(this.context, CONFIG_KEY, new Gson().toJson(config));
    }

    private Config fetchConfig(Context context) {
        String conf = Util.getSharedString(context, CONFIG_KEY, "");
        if (conf.isEmpty()) {
            return initialConfig();
        }

        return new Gson().fromJson(conf, Config.class);
    }

    private Config initialConfig() {
        InputStream inputStream = context.getResources().openRawResource(R.raw.initial_config);
        Config config = null;

        // UTF-8 is always supported, so the catch leaves config null only in theory. The reader
        // closes the resource stream.
        try (Reader reader = new InputStreamReader(inputStream, "UTF-8")) {
            config = new Gson().fromJson(reader, Config.class);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return config;
    }

}
