/*
 * Tests RestClient for how it reports status and for the exact bytes it sends. The first test
 * signs up on the backend started by AppRunner, uses the token from that reply in a GET, and
 * expects false for a 401 and for a host that cannot be reached. The second test runs a local JDK
 * HTTP server that echoes back the method, raw query, content type and body. This lets the query,
 * form and multipart encodings be compared as plain text.
 */
package com.jalvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalvaren.util.RestClient;
import com.jalvaren.util.RestClient.RequestMethod;
import com.jalvaren.util.http.FilePart;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RestClient over HttpUtil. */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    /**
     * Each execute call is given this Context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void succeedsOnlyOn2xxAndReportsFailuresAsFalse() {
        AppRunner.startBackend();
        String username = AppRunner.unique("eve");
        RestClient signup = new RestClient("https://rideshare-api.example/auth/signup/?format=xml", RequestMethod.POST)
                .addParam("username", username).addParam("password", "pw").addParam("confirm", "pw")
                .addParam("email", "eve@mail.example");
        // execute returns true for this 2xx reply and keeps the body for getResponse.
        assertTrue(signup.execute(context));
        // The token is taken from the raw XML with a regex, so this test does not rely on the
        // model classes.
        Matcher token = Pattern.compile("<token>(.*)</token>").matcher(signup.getResponse());
        assertTrue(token.find());

        RestClient trips = new RestClient("https://rideshare-api.example/trip/", RequestMethod.GET)
                .addParam("token", token.group(1)).addParam("format", "xml");
        assertTrue(trips.execute(context));
        assertEquals("<trips></trips>", trips.getResponse());

        RestClient refused = new RestClient("https://rideshare-api.example/trip/", RequestMethod.GET).addParam("token", "x");
        // A refused token makes execute return false, while the 401 status can still be read from
        // getResponseCode.
        assertFalse(refused.execute(context));
        assertEquals(401, refused.getResponseCode());

        // The connection to port 1 on localhost is expected to fail, and execute must report that
        // as false rather than throw.
        assertFalse(new RestClient("https://localhost:1/", RequestMethod.GET).execute(context));
    }

    /** An echo server of this test's own shows what goes over the wire. */
    @Test
    public void sendsQueryFormAndMultipartBodies() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            // Putting the header line and the body into one text lets each assertion check the
            // wire format with plain string matching. A missing Content-Type prints as "null".
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // Replying with 201 shows that success is not limited to 200.
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        try {
            String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/x?format=xml";
            RestClient get = new RestClient(url, RequestMethod.GET).addParam("q", "a b&c").addParam("empty", "");
            assertTrue(get.execute(context));
            // Params are appended after the URL's own query and URL-encoded, so a space becomes +
            // and & becomes %26. The param with an empty value is left out, and a GET sends no
            // Content-Type, hence "null".
            assertTrue(get.getResponse().startsWith("GET format=xml&q=a+b%26c null"));

            RestClient post = new RestClient(url, RequestMethod.POST).addParam("message", "hi there");
            assertTrue(post.execute(context));
            // A POST without files sends its params as a UTF-8 form body instead of in the query.
            assertTrue(post.getResponse().endsWith("application/x-www-form-urlencoded; charset=UTF-8\nmessage=hi+there"));

            File photo = File.createTempFile("photo", ".txt");
            Files.write(photo.toPath(), "pixels".getBytes(StandardCharsets.UTF_8));
            RestClient multipart = new RestClient(url, RequestMethod.POST).addParam("message", "hi");
            // Adding a file part switches the POST to multipart/form-data with a boundary. Each
            // param and each file becomes its own part with CRLF line endings.
            multipart.addFilePart(new FilePart("photo", photo));
            assertTrue(multipart.execute(context));
            String body = multipart.getResponse();
            assertTrue(body.contains("multipart/form-data; boundary="));
            assertTrue(body.contains("name=\"message\"\r\n\r\nhi\r\n"));
            assertTrue(body.contains("name=\"photo\"; filename=\"" + photo.getName() + "\""));
            // The file's bytes appear unchanged between the blank line after the part headers and
            // the closing CRLF.
            assertTrue(body.contains("\r\n\r\npixels\r\n"));
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            echo.stop(0);
        }
    }
}
