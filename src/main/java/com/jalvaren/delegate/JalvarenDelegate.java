/*
 * Sends requests to the rideshare REST service and hands back parsed replies through callbacks.
 * Each public call starts a new thread, builds a RestClient in getRestClient (base URL plus path,
 * the auth token if one is held, and the xml format flag), runs it, and turns the body into the
 * target model with Simple XML; the ad call parses JSON instead. The result reaches the
 * ActionCompleteHandler on that worker thread. login and createUser store _authToken, and every
 * later request sends it, so calls that need a signed-in user depend on one of them having
 * completed first.
 */
package com.jalvaren.delegate;

import android.content.Context;
import android.util.Log;

import com.jalvaren.Constants;
import com.jalvaren.model.Ad;
import com.jalvaren.model.AuthResponse;
import com.jalvaren.model.ChatSession;
import com.jalvaren.model.ListChatsResponse;
import com.jalvaren.model.Trip;
import com.jalvaren.model.UserTrip;
import com.jalvaren.model.UserTripsResponse;
import com.jalvaren.util.RestClient;
import com.jalvaren.util.RestClient.RequestMethod;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Entry point into the JalvaRen service via android
 *
 */
@Singleton
public class JalvarenDelegate {
    private static final String LOGTAG = "JalvarenDelegate";

    /**
     * Filled by Guice from named bindings; setUsername and setPassword can replace the values
     * later.
     */
    private @Inject @Named(Constants.SettingsKeys.USERNAME) String _username;
    private @Inject @Named(Constants.SettingsKeys.PASSWORD) String _password;
    /**
     * Null until login or createUser succeeds; while it is non-null, getRestClient adds it to
     * every request as the "token" parameter.
     */
    public String _authToken;
    private String _baseurl = "https://rideshare-api.example/";


    /**
     * Represents a method to be used when callback is complete
     * @param <T> type of the object handed to the callback
     */
    public interface ActionCompleteHandler<T> {
        /**
         * Runs on the worker thread that made the request, not the UI thread; returnObject is null
         * whenever successful is false.
         */
        public void onComplete(boolean successful, T returnObject);
    }

    public String getUsername() {
        return _username;
    }

    /**
     * Only token and format are sent, because the parameter map stays empty; the trip's own delete
     * path picks the trip.
     */
    public void deleteTrip(final UserTrip trip, ActionCompleteHandler<UserTripsResponse> handler,
                           Context context) {
        Map<String, String> postParams = new HashMap<String, String>();
        sendAndRecieve(RequestMethod.POST, trip.getDeleteUrl(), UserTripsResponse.class, handler,
                postParams, context);
    }

    /**
     * Each trip field becomes a form parameter; departing is turned into text by concatenating it
     * with an empty string.
     */
    public void postTrip(final Trip trip, ActionCompleteHandler<UserTripsResponse> handler, Context
            context) {
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("airport", trip.getAirport());
        postParams.put("city", trip.getCity());
        postParams.put("hotel", trip.getHotel());

        postParams.put("date", trip.getDateString());
        postParams.put("hour", trip.getHoursString());
        postParams.put("minute", trip.getMinutesString());
        postParams.put("gender", trip.getGender());
        postParams.put("comments", trip.getComments());
        postParams.put("departing", trip.getDeparting() + "");

        sendAndRecieve(RequestMethod.POST, "trip/add/", UserTripsResponse.class, handler, postParams,
                context);
    }

    /**
     * The thread stores the returned token before calling the handler, so isLoggedIn is already
     * true when the callback runs after a successful login.
     */
    public void login(final ActionCompleteHandler<AuthResponse> handler, final Context context) {
        new Thread() { public void run() {

            final RestClient client = getRestClient("auth/login/", RequestMethod.POST);
            client.addParam("username", _username);
            client.addParam("password", _password);
            boolean successful = client.execute(context);
            Log.d(LOGTAG, "Was execute successful: " + successful);
            AuthResponse response = null;
            if (successful) {
                response = unmarshal(client.getResponse(), AuthResponse.class);
                // If the XML fails to parse, unmarshal returns a freshly constructed AuthResponse,
                // so the token stored here may be empty.
                _authToken = response.getToken();
            }
            handler.onComplete(successful, response);

        }}.start();
    }

    /**
     * Same flow as login, but on success it also replaces _username with the new account's name.
     */
    public void createUser(final String username, final String password, final String confirm,
                           final String email, final ActionCompleteHandler<AuthResponse> handler,
                           final Context context) {
        new Thread() { public void run() {

            final RestClient client = getRestClient("auth/signup/", RequestMethod.POST);
            client.addParam("username", username);
            client.addParam("password", password);
            client.addParam("confirm", confirm);
            client.addParam("email", email);

            boolean successful = client.execute(context);
            Log.d(LOGTAG, "Was execute successful: " + successful);
            AuthResponse response = null;
            if (successful) {
                response = unmarshal(client.getResponse(), AuthResponse.class);
                _authToken = response.getToken();
                _username = username;
            }
            handler.onComplete(successful, response);

        }}.start();
    }

    public void getUserTrips(ActionCompleteHandler<UserTripsResponse> handler,
                             Context context) {
        sendAndRecieve(RequestMethod.GET, "trip/", UserTripsResponse.class, handler, context);
    }

    /**
     * matchesUrl is a path relative to _baseurl, not a full URL.
     */
    public void getMatches(String matchesUrl, ActionCompleteHandler<UserTripsResponse> handler,
                           Context context) {
        sendAndRecieve(RequestMethod.GET, matchesUrl, UserTripsResponse.class, handler, context);
    }

    public void getChat(String chatUrl, ActionCompleteHandler<ChatSession> handler, Context context) {
        sendAndRecieve(RequestMethod.GET, chatUrl, ChatSession.class, handler, context);
    }

    public void sendChat(String chatUrl, String message, ActionCompleteHandler<ChatSession> handler,
                         Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("message", message);
        sendAndRecieve(RequestMethod.POST, chatUrl, ChatSession.class, handler, params, context);
    }

    public void listChats(ActionCompleteHandler<ListChatsResponse> handler, final Context context) {
        sendAndRecieve(RequestMethod.GET, "/chat", ListChatsResponse.class, handler, context);
    }

    public boolean isLoggedIn() {
        // Both null and the empty string count as logged out.
        return StringUtils.isNotEmpty(_authToken);
    }

    /**
     * The format flag travels differently by method: POST "auth/login/" becomes
     * "<base>auth/login/?format=xml", while a GET adds format=xml as a request parameter.
     */
    private RestClient getRestClient(String path, RequestMethod requestType) {
        String url = _baseurl + path;
        if (!RequestMethod.GET.equals(requestType)) {
            url = url + "?format=xml";
        }
        RestClient client = new RestClient(url, requestType);
        if (_authToken != null) {
            client.addParam("token", _authToken);
        }
        if (RequestMethod.GET.equals(requestType)) {
            client.addParam("format", "xml");
        }
        return client;
    }

    /**
     * Builds the target through its no-argument constructor first, and throws RuntimeException if
     * there is none; it then replaces that object with the parsed one. A parse error is only
     * logged, so callers get the empty instance instead of null.
     */
    private <T> T unmarshal(String response, Class<? extends T> targetClass) {
        // The raw body may carry the auth token, so only the target type is logged
        Log.d(LOGTAG, "Unmarshaling response for " + targetClass);

        T targetObject;
        try {
            targetObject = targetClass.getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Cannot create instance of target object" + targetClass);
        }

        try {
            Serializer serializer = new Persister();
            targetObject = serializer.read(targetClass, response);
        } catch (Exception e) {
            Log.e(LOGTAG, "Error fetching content from url", e);
        }

        Log.d(LOGTAG, "Unmarshalled response into " + targetObject);
        return targetObject;
    }

    // Initiates a send and recieve unmarshaling the response into the targetClass type object
    private <T> void sendAndRecieve(final RequestMethod requestType, final String url,
                                    final Class<T> targetClass,
                                    final ActionCompleteHandler<T> handler,
                                    final Context context) {

        // Delegates to the full overload with an empty parameter map.
        sendAndRecieve(requestType, url, targetClass, handler, new HashMap<String, String>(), context);
    }

    /**
     * The ad reply is read as JSON through Ad.fromJson, not through unmarshal.
     */
    public void getAd(final ActionCompleteHandler<Ad> handler, final Context context) {
        new Thread() { public void run() {

            final RestClient client = getRestClient("/dad.php", RequestMethod.GET);
            boolean successful = client.execute(context);
            Log.d(LOGTAG, "Was execute successful: " + successful);
            Ad response = null;
            if (successful) {
                response = Ad.fromJson(client.getResponse());
            }
            handler.onComplete(successful, response);

        }}.start();
    }

    // Initiates a send and recieve unmarshaling the response into the targetClass type object
    private <T> void sendAndRecieve(final RequestMethod requestType, final String url,
                                    final Class<T> targetClass,
                                    final ActionCompleteHandler<T> handler,
                                    final Map<String, String> params,
                                    final Context context) {
        // One thread per call; caller parameters are added after getRestClient has already added
        // token and format.
        new Thread() { public void run() {
            final RestClient client = getRestClient(url, requestType);
            for (Map.Entry<String, String> param : params.entrySet()) {
                client.addParam(param.getKey(), param.getValue());
            }
            boolean successful = client.execute(context);
            Log.d(LOGTAG, "Was execute successful: " + successful);
            T response = null;
            if (successful) {
                response = unmarshal(client.getResponse(), targetClass);
                Log.d(LOGTAG, "Response: " + response);
            }
            handler.onComplete(successful, response);

        }}.start();
    }

    /**
     * Setters affect only requests built after they are called.
     */
    public void setUsername(String username) {
        this._username = username;
    }

    public void setPassword(String password) {
        this._password = password;
    }

    public void setBaseurl(String baseurl) {
        this._baseurl = baseurl;
    }
}
