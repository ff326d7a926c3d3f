package com.jalvaren.standin;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, which can't be had here: the ride-share API at
 * rideshare-api.example and the city list at www.taxipool.example, both served over HTTPS on
 * 127.0.0.1:443 (a hosts file points the names here). Everything lives in memory: accounts, login
 * tokens, trips, matches and chats. The house ad at /dad.php is a plain stand-in of an ad service.
 *
 * Matching rule: a trip matches the other riders' trips with the same from (airport), to (city)
 * and departing flag whose times lie within an hour of its own. Every call but login, signup, the
 * ad and the city list needs a valid token, or gets HTTP 401.
 *
 * Run alone: java -Djavax.net.ssl.trustStore=target/stand-in.p12 -Djavax.net.ssl.trustStorePassword=stand-in
 * -cp target/test-classes com.jalvaren.standin.StandInBackend (as root, for port 443).
 */
public class StandInBackend {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] CITIES = { "Atlanta", "Austin", "Baltimore", "Boston", "Charlotte", "Chicago",
            "Dallas", "Denver", "Detroit", "Honolulu", "Houston", "Las Vegas", "Los Angeles", "Miami", "Minneapolis",
            "Nashville", "New Orleans", "New York City", "Orlando", "Philadelphia", "Phoenix", "Portland",
            "San Diego", "San Francisco", "Seattle", "Washington DC" };
    private static final Pattern TRIP = Pattern.compile("/trip/(\\d+)/(matches|delete)/");
    private static final Pattern CHAT = Pattern.compile("/chat/(\\d+)/(\\d+)/(add/)?");

    private static boolean started;

    private final Map<String, String[]> users = new HashMap<>(); // username -> password, email
    private final Map<String, String> tokens = new HashMap<>(); // token -> username
    private final Map<Integer, Trip> trips = new LinkedHashMap<>();
    private final Map<String, List<Message>> chats = new HashMap<>(); // chat uri -> messages
    private int lastTripId;

    private static final class Trip {
        int id, departing;
        String username, airport, city, hotel, gender, comments;
        LocalDateTime time;
    }

    private record Message(String username, String body, long timestamp) {
    }

    private record Answer(int status, String contentType, String body) {
        static Answer xml(String body) {
            return new Answer(200, "text/xml", body);
        }

        static Answer error(int status) {
            return new Answer(status, "text/plain", "HTTP " + status);
        }
    }

    /** Starts the backend once per JVM; a second call, or a copy already bound to the port, is left as it is. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);
        // Robolectric puts Conscrypt first among the security providers, and the JDK's TLS classes
        // fail to initialise with it there: the first engine is made while it is set aside.
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            Security.removeProvider(conscrypt.getName());
            try {
                ssl.createSSLEngine();
            } finally {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
        started = true;
        ServerSocket socket;
        try {
            socket = ssl.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        } catch (BindException alreadyRunning) {
            // another class loader of this JVM, or another process, serves the port already
            return;
        }
        StandInBackend backend = new StandInBackend();
        ExecutorService connections = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in backend");
            thread.setDaemon(true);
            return thread;
        });
        connections.execute(() -> {
            while (true) {
                try {
                    Socket connection = socket.accept();
                    connections.execute(() -> backend.serve(connection));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in backend on https://127.0.0.1:443/");
        Thread.currentThread().join();
    }

    /**
     * Answers one HTTP/1.1 request and closes the connection. The JDK's own HTTP server refuses
     * paths that start with "//", which the app sends, hence this small reader.
     */
    private void serve(Socket connection) {
        try (connection) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
            }
            byte[] content = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            int question = request[1].indexOf('?');
            String path = (question < 0 ? request[1] : request[1].substring(0, question)).replaceAll("/+", "/");
            Map<String, String> params = form(question < 0 ? "" : request[1].substring(question + 1));
            params.putAll(form(new String(content, StandardCharsets.UTF_8)));
            Answer answer;
            try {
                synchronized (this) {
                    answer = headers.getOrDefault("host", "").startsWith("www.taxipool.example") ? cities(path)
                            : api("POST".equals(request[0]), path, params);
                }
            } catch (RuntimeException e) {
                answer = Answer.error(400);
            }
            byte[] body = answer.body().getBytes(StandardCharsets.UTF_8);
            OutputStream out = connection.getOutputStream();
            out.write(("HTTP/1.1 " + answer.status() + " " + (answer.status() == 200 ? "OK" : "Error")
                    + "\r\nContent-Type: " + answer.contentType() + "; charset=utf-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away, or sent no HTTP
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            line.append((char) c);
        }
        return line.toString().trim();
    }

    private static Answer cities(String path) {
        if (!path.equals("/cities.xml")) {
            return Answer.error(404);
        }
        StringBuilder xml = new StringBuilder("<cities>");
        for (String city : CITIES) {
            xml.append(element("city", city));
        }
        return Answer.xml(xml.append("</cities>").toString());
    }

    private Answer api(boolean post, String path, Map<String, String> params) {
        if (post && path.equals("/auth/login/")) {
            return login(params.get("username"), params.get("password"));
        }
        if (post && path.equals("/auth/signup/")) {
            return signup(params);
        }
        if (!post && path.equals("/dad.php")) {
            return new Answer(200, "application/json", "{\"topLine\": \"Share your cab with Jalvaren\", "
                    + "\"bottomLine\": \"Split the fare with riders going your way\", "
                    + "\"url\": \"https://www.taxipool.example/\"}");
        }
        String user = tokens.get(params.get("token"));
        if (user == null) {
            return Answer.error(401);
        }
        if (!post && path.equals("/trip/")) {
            return tripsOf(user);
        }
        if (post && path.equals("/trip/add/")) {
            return addTrip(user, params);
        }
        if (!post && path.matches("/chat/?")) {
            return listChats(user);
        }
        Matcher trip = TRIP.matcher(path);
        if (trip.matches()) {
            Trip own = trips.get(Integer.valueOf(trip.group(1)));
            if (own == null || !own.username.equals(user)) {
                return Answer.error(404);
            }
            if (post && trip.group(2).equals("delete")) {
                trips.remove(own.id);
                return tripsOf(user);
            }
            if (!post && trip.group(2).equals("matches")) {
                StringBuilder xml = new StringBuilder("<trips>");
                for (Trip other : matchesOf(own)) {
                    xml.append(trip("trip", other, node("chat", element("uri", chatUri(own, other)))));
                }
                return Answer.xml(xml.append("</trips>").toString());
            }
        }
        Matcher chat = CHAT.matcher(path);
        if (chat.matches() && post == (chat.group(3) != null)) {
            return chat(user, trips.get(Integer.valueOf(chat.group(1))), trips.get(Integer.valueOf(chat.group(2))),
                    post ? params.get("message") : null);
        }
        return Answer.error(404);
    }

    private Answer login(String username, String password) {
        String[] account = users.get(username);
        if (account == null || !account[0].equals(password)) {
            return Answer.xml("<auth><status>0</status>" + element("message", "Wrong username or password.") + "</auth>");
        }
        return loggedIn(username);
    }

    private Answer loggedIn(String username) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, username);
        return Answer.xml("<auth><status>1</status>" + element("token", token) + element("username", username) + "</auth>");
    }

    private Answer signup(Map<String, String> params) {
        String username = params.getOrDefault("username", "");
        String password = params.getOrDefault("password", "");
        String email = params.getOrDefault("email", "");
        StringBuilder errors = new StringBuilder();
        if (username.isEmpty()) {
            errors.append(node("username", element("isEmpty", "Username is empty")));
        } else if (users.containsKey(username)) {
            errors.append(node("username", element("recordFound", "Username is taken")));
        }
        if (password.isEmpty()) {
            errors.append(node("password", element("isEmpty", "Password is empty")));
        } else if (!password.equals(params.getOrDefault("confirm", ""))) {
            errors.append(node("confirm", element("notSame", "Passwords differ")));
        }
        if (email.isEmpty()) {
            errors.append(node("email", element("isEmpty", "Email is empty")));
        } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.append(node("email", element("emailAddressInvalidFormat", "Email is invalid")));
        }
        if (errors.length() > 0) {
            return Answer.xml("<auth><status>0</status>" + element("message", "The account was not created.")
                    + "<errors>" + errors + "</errors></auth>");
        }
        users.put(username, new String[] { password, email });
        return loggedIn(username);
    }

    private Answer addTrip(String user, Map<String, String> params) {
        Trip trip = new Trip();
        trip.id = ++lastTripId;
        trip.username = user;
        trip.airport = params.getOrDefault("airport", "");
        trip.city = params.getOrDefault("city", "");
        trip.hotel = params.getOrDefault("hotel", "");
        trip.gender = params.getOrDefault("gender", "");
        trip.comments = params.getOrDefault("comments", "");
        trip.departing = Integer.parseInt(params.getOrDefault("departing", "0"));
        trip.time = LocalDateTime.of(LocalDate.parse(params.get("date")),
                LocalTime.of(Integer.parseInt(params.get("hour")), Integer.parseInt(params.get("minute"))));
        if (trip.airport.isEmpty() || trip.city.isEmpty()) {
            return Answer.error(400);
        }
        trips.put(trip.id, trip);
        return tripsOf(user);
    }

    private Answer tripsOf(String user) {
        StringBuilder xml = new StringBuilder("<trips>");
        for (Trip trip : trips.values()) {
            if (trip.username.equals(user)) {
                String uri = "/trip/" + trip.id + "/";
                xml.append(trip("trip", trip, node("match", element("uri", uri + "matches/")
                        + element("count", String.valueOf(matchesOf(trip).size())))
                        + node("delete", element("uri", uri + "delete/"))));
            }
        }
        return Answer.xml(xml.append("</trips>").toString());
    }

    private List<Trip> matchesOf(Trip trip) {
        List<Trip> result = new ArrayList<>();
        for (Trip other : trips.values()) {
            if (!other.username.equals(trip.username) && other.airport.equalsIgnoreCase(trip.airport)
                    && other.city.equalsIgnoreCase(trip.city) && other.departing == trip.departing
                    && Math.abs(Duration.between(trip.time, other.time).toMinutes()) <= 60) {
                result.add(other);
            }
        }
        return result;
    }

    private static String chatUri(Trip one, Trip other) {
        return "/chat/" + Math.min(one.id, other.id) + "/" + Math.max(one.id, other.id) + "/";
    }

    private Answer chat(String user, Trip low, Trip high, String message) {
        if (low == null || high == null || low.id >= high.id || low.username.equals(high.username)
                || !(low.username.equals(user) || high.username.equals(user))) {
            return Answer.error(404);
        }
        Trip own = low.username.equals(user) ? low : high;
        Trip other = own == low ? high : low;
        String uri = chatUri(low, high);
        List<Message> messages = chats.computeIfAbsent(uri, key -> new ArrayList<>());
        if (message != null) {
            if (message.isEmpty()) {
                return Answer.error(400);
            }
            messages.add(new Message(user, message, System.currentTimeMillis() / 1000));
        }
        StringBuilder xml = new StringBuilder("<chat>").append(trip("trip", own, "")).append(trip("match", other, ""))
                .append(node("add", element("uri", uri + "add/"))).append("<messages>");
        for (Message each : messages) {
            xml.append(node("message", element("body", each.body()) + element("username", each.username())
                    + element("timestamp", String.valueOf(each.timestamp()))));
        }
        return Answer.xml(xml.append("</messages></chat>").toString());
    }

    /** Chats the user has written in are active; those where only the other rider has are requested. */
    private Answer listChats(String user) {
        StringBuilder active = new StringBuilder();
        StringBuilder requested = new StringBuilder();
        for (Map.Entry<String, List<Message>> chat : chats.entrySet()) {
            Matcher ids = CHAT.matcher(chat.getKey());
            ids.matches();
            Trip low = trips.get(Integer.valueOf(ids.group(1)));
            Trip high = trips.get(Integer.valueOf(ids.group(2)));
            if (low == null || high == null || chat.getValue().isEmpty()
                    || !(low.username.equals(user) || high.username.equals(user))) {
                continue;
            }
            Trip other = low.username.equals(user) ? high : low;
            boolean written = chat.getValue().stream().anyMatch(message -> message.username().equals(user));
            (written ? active : requested).append(node("chat", trip("match", other, "") + element("uri", chat.getKey())));
        }
        return Answer.xml("<chats><active>" + active + "</active><requested>" + requested + "</requested></chats>");
    }

    private static String trip(String name, Trip trip, String links) {
        return node(name, element("airport", trip.airport) + element("city", trip.city) + element("hotel", trip.hotel)
                + element("departing", String.valueOf(trip.departing)) + element("gender", trip.gender)
                + element("comments", trip.comments) + element("time", TIME.format(trip.time))
                + element("username", trip.username) + links);
    }

    /** An element holding text; empty text gives no element, so the app keeps its own default. */
    private static String element(String name, String text) {
        return text.isEmpty() ? "" : node(name, escape(text));
    }

    /** An element holding other elements. */
    private static String node(String name, String xml) {
        return "<" + name + ">" + xml + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> result = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return result;
    }
}
