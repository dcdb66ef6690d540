/*
 * Sends one HTTP request through HttpURLConnection and wraps the status code and body text in an
 * HTTPResponse. Callers configure the instance first: headers through addHeader or
 * setBasicAuthorization, a form body through setBody, and an optional TLS client identity and
 * server certificate through setSSLAuthentication. They then call an execute overload, and the
 * String forms funnel into execute(String, URL). That method applies timeouts, TLS and headers,
 * writes the body if there is one, then reads the status and either the error stream or the normal
 * stream. Any exception along the way makes execute return null, and the header and body maps
 * carry over to later executes on the same instance.
 */
package org.zenrara.net.httpconnection;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.zenrara.util.Log;

/**
 * This class is used for communication with a server.
 *
 *      Optionally set SSL authentication for the request, with a PKCS12 client identity
 *      and an X.509 server certificate.
 *
 *      The request method is given to the execute method.
 *      The HTTPRequest actually makes the request to the server and gives you the return in HTTPResponse
 *
 *
 */
public class HTTPRequest {
    /**
     * Used for both the connect and the read timeout, so each phase may take up to 10000 ms on its
     * own.
     */
    private int timeoutMillis = 10000; //10 seconds;
    /**
     * Set only by setSSLAuthentication; while false, no TLS context is built here.
     */
    private boolean ssl;
    /**
     * PKCS12 data, read only when setupClientIdentity loads it during execute.
     */
    private InputStream clientIdentity;
    private String clientIdentityPassword;
    /**
     * Stream with one X.509 certificate that becomes the only trust anchor of the TLS context.
     */
    private InputStream serverCertificate;
    /**
     * Copied onto every connection; a repeated name keeps only its last value.
     */
    private HashMap<String, String> header = new HashMap<String, String>();
    /**
     * An empty map means no request body is written.
     */
    private HashMap<String, String> body = new HashMap<String, String>();

    /**
     * Enables the SSL authentication
     *
     * @param clientIdentity
     * @param clientIdentityPassword
     * @param serverCertificate
     */
    public void setSSLAuthentication(InputStream clientIdentity, String clientIdentityPassword, InputStream serverCertificate ) {
        // Only stores the references, so the streams must still be readable when execute runs.
        this.ssl = true;
        this.clientIdentity = clientIdentity;
        this.clientIdentityPassword = clientIdentityPassword;
        this.serverCertificate = serverCertificate;
    }

    /**
     * Executes the http request using the GET method
     *
     * @param urlString
     * @return HTTPResponse with the information, in particular the physical response
     */
    public HTTPResponse execute(String urlString) {
        return execute("GET", urlString);
    }

    /**
     * Executes an http request using the given method
     *
     * @param method
     * @param urlString
     * @return HTTPResponse with the information, in particular the physical response
     */

    public HTTPResponse execute(String method, String urlString) {
        URL url = null;

        try {
            // An invalid URL gives the same null result as a failed request, so callers cannot
            // tell the two apart.
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        return this.execute(method, url);
    }

    /**
     * Executes an http request using the given method
     *
     * @param method
     * @param url
     * @return HTTPResponse with the information, in particular the physical response
     */
    public HTTPResponse execute(String method, URL url) {
        HttpURLConnection urlConnection = null;
        // Filled step by step below, and replaced by null in the catch block.
        HTTPResponse httpResponse = new HTTPResponse();
        try {

            urlConnection = (HttpURLConnection) url.openConnection();
            // An unknown method name throws ProtocolException, which the catch block turns into a
            // null result.
            urlConnection.setRequestMethod(method);

            // Headers and the socket factory must be set before writeBody opens the connection,
            // because they cannot change once connected.
            this.setHttpURLConnectionParameters(urlConnection);

            // A set body is sent form-encoded; writing it opens the connection.
            if (!body.isEmpty()) {
                this.writeBody(urlConnection);
            }

            urlConnection.connect();

            // Sends the request if needed and blocks until the status line arrives or the read
            // timeout fires.
            httpResponse.setStatusCode(urlConnection.getResponseCode());
            Log.d(this.getClass().getName(), String.format("responseCode %d", httpResponse.getStatusCode()));
            // A status of 400 or above reads the error stream, because getInputStream throws for
            // such codes; for example, a 404 yields the server's error page as text with status
            // 404.
            InputStream in = new BufferedInputStream(httpResponse.getStatusCode() >= 400 ?
                    urlConnection.getErrorStream() :  urlConnection.getInputStream());
            // Reads the whole body into a string; a read failure surfaces as a RuntimeException
            // and is caught below.
            httpResponse.setResponseFromInputStream(in);

            Log.d("HTTPRequest", "REQUEST: " + url.toExternalForm() );

            Log.d("HTTPRequest", "RESPONSE: " + httpResponse.getResponse());

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("HTTPRequest", "NKHTTPResponse execute Exception");
            httpResponse = null;
        } finally {
            if (urlConnection != null) {
                // Runs only after the body has been read in full, so the stored string stays
                // usable.
                urlConnection.disconnect();
            }
        }
        return httpResponse;
    }

    private void setHttpURLConnectionParameters(HttpURLConnection urlConnection) {
        urlConnection.setConnectTimeout(timeoutMillis);
        urlConnection.setReadTimeout(timeoutMillis);

        if (ssl) {
            setupSSLCertificates(urlConnection);
        }

        if (!header.isEmpty() ) {
            Iterator<String> iterator = header.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = header.get(key);
                urlConnection.setRequestProperty (key, value );
            }
        }
    }

    private void writeBody(HttpURLConnection urlConnection) throws IOException {
        StringBuilder form = new StringBuilder();
        // Pairs are joined by '&' and encoded as UTF-8, e.g. key "a b" with value "x&y" becomes
        // a+b=x%26y; the pair order follows HashMap iteration, which is unspecified.
        for (Map.Entry<String, String> entry : body.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = urlConnection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        // Closing ends the body before getResponseCode waits for the reply.
        out.close();
    }

    /**
     * Set the basic authorization
     *
     * @param username
     * @param password
     */
    public void setBasicAuthorization(String username, String password) {
        // For example, "user" and "pw" give "user:pw", which encodes to "Basic dXNlcjpwdw==".
        String userCredentials = username + ":" + password;
        // NO_WRAP keeps the value on one line, since a line break inside a header value would end
        // the header.
        String basicAuth = "Basic " + new String(Base64.encode(userCredentials.getBytes(), Base64.NO_WRAP));
    	// Replaces any earlier Authorization header, and it is sent on every later execute.
    	header.put("Authorization", basicAuth);
    }

    private void setupSSLCertificates(HttpURLConnection urlConnection) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");

            KeyManager [] keyManagers = this.setupClientIdentity();
            TrustManager [] trustManagers = this.setupServerCertificate();

            // If either helper returned null, init falls back to the default factory of the
            // installed providers; the null third argument selects the default randomness source.
            sslContext.init(keyManagers, trustManagers, null);

            // Only https connections receive the custom factory, so a plain http URL ignores the
            // SSL settings.
            if (urlConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) urlConnection)
                        .setSSLSocketFactory(sslContext.getSocketFactory());
            }
        } catch (Exception e){
            e.printStackTrace();
            // The request then continues without the custom factory.
            Log.e("NK-HTTPRequest", "NKHTTPResponse setupSSLCertificates Exception");
        }
    }

    private KeyManager[] setupClientIdentity() {
        KeyStore ks = null;
        try {
            ks = KeyStore.getInstance("PKCS12");
            // The same password opens the store and, on the next lines, unlocks the private key.
            ks.load(this.clientIdentity, this.clientIdentityPassword.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
            kmf.init(ks, this.clientIdentityPassword.toCharArray());
            return kmf.getKeyManagers();
        } catch (Exception e) {
            Log.e("NK-HTTPRequest", "NKHTTPResponse setupClientIdentity Exception");
            e.printStackTrace();
            return null;
        }
    }

    private TrustManager[] setupServerCertificate() {

        Certificate ca;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ca = cf.generateCertificate(this.serverCertificate);
            // The subject name serves only as the alias of the single entry.
            String keyName = ((X509Certificate) ca).getSubjectX500Principal().getName();

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty store; setCertificateEntry fails on a store that
            // was never loaded.
            keyStore.load(null);
            keyStore.setCertificateEntry(keyName, ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // The resulting trust managers accept only chains that lead to this one certificate.
            tmf.init(keyStore);

            return tmf.getTrustManagers();

        } catch (Exception e){
            Log.e("HTTPRequest", "HTTPResponse setupServerCertificate Exception");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calling again with the same key replaces the earlier value.
     */
    public void addHeader(String key, String value){
        this.header.put(key, value);
    }

    public void setBody(HashMap<String, String> body){
        // Keeps the caller's map itself, so changes made to it later reach the next execute.
        this.body = body;
    }
}
