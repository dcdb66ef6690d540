/*
 * Gson maps the JSON key in each SerializedName to its URL field, and a key absent from the JSON
 * leaves that field null.
 */
package com.ralmetor.app.services.appconfig;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Config implements Serializable {

    @SerializedName("url_noaragora")
    public String urlSchedule;

    @SerializedName("url_streaming")
    public String urlStreaming;

    @SerializedName("url_programas")
    public String urlProgramas;

    @SerializedName("url_blog")
    public String urlBlog;
}
