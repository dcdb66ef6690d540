/*
 * Tests HTTPRequest against a local MockWebServer. On the request side it checks the method, a
 * custom header, basic auth and a form-encoded body, as the server recorded them; on the response
 * side, the status and body. It also covers an error status, a malformed URL and a client
 * certificate over TLS. setUp and tearDown give each test a freshly started server and shut it
 * down afterwards.
 */
package org.zenrara.net.httpconnection;

import com.ralmetor.app.AppHost;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HTTPRequestTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void sendsMethodHeadersAuthAndBodyAndReadsTheJsonAnswer() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"status\":\"ok\"}"));
        HTTPRequest request = new HTTPRequest();
        request.addHeader("X-App", "ralmetor");
        request.setBasicAuthorization("user", "pass");
        HashMap<String, String> body = new HashMap<>();
        body.put("nome", "Ana Maria");
        body.put("mensagem", "Olá & tchau");
        request.setBody(body);

        HTTPResponse response = request.execute("PUT", server.url("/form").toString());

        RecordedRequest recorded = server.takeRequest();
        assertEquals("PUT", recorded.getMethod());
        assertEquals("ralmetor", recorded.getHeader("X-App"));
        // HTTP Basic: "Basic " followed by the Base64 of user and password joined by a colon.
        assertEquals("Basic dXNlcjpwYXNz", recorded.getHeader("Authorization"));
        // The body is form-URL-encoded in UTF-8: a space becomes "+", "&" becomes "%26" and "á"
        // becomes "%C3%A1". The pairs are compared as a set because HashMap order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("nome=Ana+Maria", "mensagem=Ol%C3%A1+%26+tchau")),
                new HashSet<>(Arrays.asList(recorded.getBody().readUtf8().split("&"))));
        assertEquals(201, response.getStatusCode());
        assertEquals("ok", response.getResponseAsJSON().getString("status"));
    }

    @Test
    public void anErrorStatusKeepsItsBodyAndABadUrlGivesNull() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not here"));
        // The one-argument execute sends GET.
        HTTPResponse response = new HTTPRequest().execute(server.url("/missing").toString());
        assertEquals("GET", server.takeRequest().getMethod());
        assertEquals(404, response.getStatusCode());
        // The body of a 404 is still returned, with a newline at the end that the served body
        // lacked.
        assertEquals("not here\n", response.getResponse());
        // A body that is not JSON gives null rather than an exception.
        assertNull(response.getResponseAsJSON());

        // A string that is not a URL makes execute return null instead of a response.
        assertNull(new HTTPRequest().execute("no url"));
    }

    @Test
    public void presentsTheClientIdentityToAServerThatAsksForIt() throws Exception {
        MockWebServer secure = new MockWebServer();
        secure.useHttps(AppHost.localTls().getSocketFactory(), false);
        // The second argument (false) asks for no proxy tunnel; requireClientAuth makes the
        // handshake fail unless the client presents a certificate.
        secure.requireClientAuth();
        secure.enqueue(new MockResponse().setBody("seguro"));
        secure.start();
        try {
            HTTPRequest request = new HTTPRequest();
            // Arguments: the client's PKCS#12 keystore and its password, then the encoded
            // certificate of the "local" entry of AppHost's keystore.
            request.setSSLAuthentication(new FileInputStream("src/test/resources/local-tls.p12"), "changeit",
                    new ByteArrayInputStream(AppHost.localKeyStore().getCertificate("local").getEncoded()));
            HTTPResponse response = request.execute("https://localhost:" + secure.getPort() + "/");

            assertEquals("seguro\n", response.getResponse());
            // The peer principal seen by the server is the client certificate that was sent, with
            // subject CN=localhost.
            assertEquals("CN=localhost", secure.takeRequest().getHandshake().peerPrincipal().getName());
        } finally {
            secure.shutdown();
        }
    }
}
