package org.zenrara.net.httpconnection;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 *
 * This class is used for communication with the server.
 *
 * Receives and stores server data
 * Receives the response code
 * Therefore you can get any data returned by the server.
 *
 *
 */
public class HTTPResponse {

    private int statusCode;
    private String response;

    public JSONObject getResponseAsJSON(){
        // An empty body or the literal text "null" gives null. Text that is not a JSON object also
        // gives null.
        if( response != null && response.length() != 0 && !response.equals("null") ){
            try{
                return new JSONObject(response);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }else return null;
    }

    public String getResponse() {
        return response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Throws NullPointerException if no response was ever set.
     */
    public InputStream getRawResponse() {
        return new ByteArrayInputStream(this.response.getBytes());
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setResponseFromInputStream(InputStream in) {
        response = convertStreamToString(in);
    }

    private static String convertStreamToString(InputStream is) {

        BufferedReader rd = new BufferedReader(new InputStreamReader(is));

        StringBuilder response = new StringBuilder();
        try {
            String line;
            // readLine drops line endings and each line gets '\n' back, so "\r\n" becomes "\n" and
            // any non-empty body ends with '\n'.
            while ((line = rd.readLine()) != null) {
                response.append(line + '\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A body cut short is a failed request, not a shorter response.
            throw new RuntimeException(e);
        } finally {
            try {
                is.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        return response.toString();
    }
}
