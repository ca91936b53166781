package com.quabetro.izdorov.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.activity.other.LoginActivity;
import com.quabetro.izdorov.androidservice.JobSyncService;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPFrontManager;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.ExceptionManager;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.controller.ScreenManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.enums.HttpConnectionType;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public abstract class ServerConnectorService {


    public static String REQUEST_CONTENT_TYPE = "application/json";
    public static String ENCODE_TYPE = "UTF-8";
    /**
     * This is evaluated once, when the class is initialised, and needs the HPApplication instance
     * to exist by then.
     */
    public static String ANDROID_APP_TYPE = "Android_Lite/" + HPApplication.getInstance().getString(R.string.appVersion);
    static int TIME_OUT_CONNECTION = 30000;

    /// Data Sending

    private String encodeCredentials(String login, String pass) {
        String credentials = login + ":" + pass;
        // The flags are Base64.NO_WRAP and Base64.URL_SAFE. NO_WRAP keeps the value on one
        // line, as a header requires. "user:pw" gives "Basic dXNlcjpwdw==".
        return "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * Add basic auth.
     *
     * @param <T>
     * @param requestBase the request base
     * @param login       the login
     * @param pass        the pass
     * @return the t
     */
    protected <T extends HttpRequestBase> T addBasicAuth(T requestBase, String login, String pass) {
        // Login requests declare JSON both for the body they send and for the reply they accept.
        requestBase.addHeader("Accept", REQUEST_CONTENT_TYPE);
        requestBase.addHeader("Content-Type", REQUEST_CONTENT_TYPE);
        requestBase.addHeader(ResourceManager.getStringValue(R.string.header_authentication), encodeCredentials(login, pass));
        return requestBase;
    }

    /**
     * Add header token.
     *
     * @param <T>         the generic type
     * @param requestBase the request base
     * @return the t
     */
    protected <T extends HttpRequestBase> T addTokenAuth(T requestBase) {
        // The token header is added only when a token exists. Content-Type and User-Agent are
        // always set.
        if (HPModel.getInstance().getToken() != null) {
            requestBase.addHeader(ResourceManager.getStringValue(R.string.header_token), HPModel.getInstance().getToken());
        }
        requestBase.addHeader("Content-Type", REQUEST_CONTENT_TYPE);
        requestBase.addHeader("User-Agent", ANDROID_APP_TYPE);
        return requestBase;
    }

    /**
     * Send post request.
     *
     * @param urlResurce the url resurce
     * @param parameters the parameters
     * @param showNulls  the show nulls
     * @return the http response
     * @throws ServerConnectionException              the server connection exception
     * @throws HttpResponceException                  the http responce exception
     * @throws InternetMissingConnectionException the internet missing connection exception
     * @throws OfflineModeException               the offline mode exception
     */
    protected HttpResponse doPost(String urlResurce, Map<String, Object> parameters, boolean showNulls) throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {
        // The language and credentials are omitted, so the token is used, and booleans are sent as
        // true and false.
        return doPost(urlResurce, parameters, null, null, null, showNulls);
    }

    protected HttpResponse doPost(String urlResurce, Map<String, Object> parameters, boolean showNulls, boolean boolAsBool) throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {
        return doPost(urlResurce, parameters, null, null, null, showNulls, boolAsBool);
    }

    /**
     * Do post.
     *
     * @param urlResurce the url resurce
     * @param language   the language
     * @return the http response
     * @throws ServerConnectionException              the server connection exception
     * @throws HttpResponceException                  the http responce exception
     * @throws InternetMissingConnectionException the internet missing connection exception
     * @throws OfflineModeException               the offline mode exception
     */
    protected HttpResponse doPost(String urlResurce, Map<String, Object> parameters, String language) throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {
        // This overload always uses showNulls true and leaves booleans as true and false.
        return doPost(urlResurce, parameters, null, null, language, true);
    }

    /**
     * Do post.
     *
     * @param urlResurce the url resurce
     * @param parameters the parameters
     * @param language   the language
     * @param showNulls  the show nulls
     * @return the http response
     * @throws ServerConnectionException              the server connection exception
     * @throws HttpResponceException                  the http responce exception
     * @throws InternetMissingConnectionException the internet missing connection exception
     * @throws OfflineModeException               the offline mode exception
     */
    protected HttpResponse doPost(String urlResurce, Map<String, Object> parameters, String language, boolean showNulls) throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {
        return doPost(urlResurce, parameters, null, null, language, showNulls);
    }

    /**
     * Do post.
     *
     * @param urlResurce the url resurce
     * @param parameters the parameters
     * @param login      the login
     * @param pass       the pass
     * @param language   the language
     * @param showNulls  the show nulls
     * @return the http response
     * @throws ServerConnectionException              the server connection exception
     * @throws HttpResponceException                  the http responce exception
     * @throws InternetMissingConnectionException the internet missing connection exception
     * @throws OfflineModeException               the offline mode exception
     */
    protected HttpResponse doPost(String urlResurce, Map<String, Object> parameters, String login, String pass, String language, boolean showNulls) throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {
        // Booleans are kept as JSON true and false unless the seven-argument form is called with
        // boolAsBool false.
        return doPost(urlResurce, parameters, login, pass, language, showNulls, true);
    }

    /**
     * Do post.
     *
     * @param urlResurce the url resurce
     * @param parameters the parameters
     * @param login      the login
     * @param pass       the pass
     * @param language   the language
     * @param showNulls  the show nulls
     * @param boolAsBool the bool as bool
     * @return the http response
     * @throws ServerConnectionException              the server connection exception
     * @throws HttpResponceException                  the http responce exception
     * @throws InternetMissingConnectionException the internet missing connection exception
     * @throws OfflineModeException               the offline mode exception
     */

    protected HttpResponse doPost(String urlResurce, Map<String, Object> parameters, String login, String pass, String language, boolean showNulls, boolean boolAsBool) throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {
        HttpResponse responce = null;

        // The offline check applies only to token requests. A call with a login (Basic auth) goes
        // out even when the model is offline. It runs before the connectivity check, so
        // OfflineModeException takes precedence over InternetMissingConnectionException.
        if (login == null) isOfflineMode();
        checkInternetConnection();

        HttpParams httpParameters = new BasicHttpParams();
        // Only the connect timeout is set here: 30000 ms, that is 30 s. No read timeout is
        // configured in this method.
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT_CONNECTION);
        HttpProtocolParams.setContentCharset(httpParameters, ENCODE_TYPE);
        HttpClient client = new DefaultHttpClient(httpParameters);

        HttpPost httpPost = new HttpPost(HPController.getServerUrl() + urlResurce);

        Gson gson;
        if (showNulls) {
            gson = JsonUtil.getBuilder();
        } else {
            gson = JsonUtil.getBuilderNullable();
        }

        LinkedHashMap<String, Object> allParameters = null;
        try {
            allParameters = new LinkedHashMap<>();

            if (login != null) {
                httpPost = addBasicAuth(httpPost, login, pass);
            } else {
                httpPost = addTokenAuth(httpPost);
            }
            // The language key is inserted first, so it leads the JSON object. If parameters holds
            // the same key, its value replaces the language value but keeps the first position.
            if (language != null)
                allParameters.put(ResourceManager.getStringValue(R.string.language), language);
            if ((parameters != null)) {
                allParameters.putAll(parameters);
            }

            String json = gson.toJson(allParameters);
            if (!boolAsBool) {
                // This replacement is textual on the serialized JSON, not on the values.
                // {"a":true,"b":false} becomes {"a":1,"b":0}. The same text inside a string value,
                // such as "x:true", is rewritten too. The text form ": true", with a space, is not
                // matched.
                json = json.replace(":true", ":1").replace(":false", ":0");
            }

            HttpEntity body = new StringEntity(json, ServerConnectorService.ENCODE_TYPE);
            httpPost.setEntity(body);
            responce = client.execute(httpPost);

        } catch (UnsupportedEncodingException e) {
            ExceptionManager.processServerException(e);
        } catch (ClientProtocolException e) {
            // The session is interrupted only once. The model's interrupt flag suppresses a second
            // interruption, and any later match goes to the normal exception handler. After
            // interruptSession, responce stays null, so null is returned.
            if (e.getCause() != null && e.getCause().toString().contains("Authentication challenge is empty") && !HPModel.getInstance().getIsInterruptSession()) {
                interruptSession();
            } else {
                ExceptionManager.processServerException(e);
            }
        } catch (IOException e) {
            ExceptionManager.processServerException(e);
        }
        return validateResponce(responce);
    }

    /**
     * Check internet connection.
     *
     * @throws InternetMissingConnectionException the internet missing connection exception
     */
    protected void checkInternetConnection() throws InternetMissingConnectionException {
        ConnectivityManager cm = (ConnectivityManager) HPApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            throw new InternetMissingConnectionException();
        }
    }

    /**
     * Is offline mode.
     *
     * @throws OfflineModeException the offline mode exception
     */
    protected void isOfflineMode() throws OfflineModeException {
        if (!HPModel.getInstance().getIsOnlineMode()) {
            throw new OfflineModeException();
        }
    }

    /// Data Receiving

    /**
     * Send get request.
     *
     * @param urlResurce the resurce path
     * @param parameters the parameters
     * @param language   the language
     * @return the http response
     * @throws ServerConnectionException              the server connection exception
     * @throws HttpResponceException                  the http responce exception
     * @throws InternetMissingConnectionException the internet missing connection exception
     * @throws OfflineModeException               the offline mode exception
     * @throws SocketTimeoutException             the socket timeout exception
     */
    protected HttpResponse doGet(String urlResurce, String parameters, String language) throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        return doGet(urlResurce, parameters, null, language);
    }

    /**
     * Do get http response.
     *
     * @param urlResurce the url resurce
     * @param parameters the parameters
     * @param unixTime   the unix time
     * @param language   the language
     * @return the http response
     * @throws ServerConnectionException              the server connection exception
     * @throws HttpResponceException                  the http responce exception
     * @throws InternetMissingConnectionException the internet missing connection exception
     * @throws OfflineModeException               the offline mode exception
     * @throws SocketTimeoutException             the socket timeout exception
     */
    protected HttpResponse doGet(String urlResurce, String parameters, String unixTime, String language) throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {

        String queryParameters = "";
        if (parameters != null) {
            queryParameters = parameters;
        }
        // A null language leaves the query unchanged. A null unixTime is skipped in the same way.
        queryParameters = addParameterToUrl(queryParameters, ResourceManager.getStringValue(R.string.language), language);
        if (unixTime != null) {
            queryParameters = addParameterToUrl(queryParameters, ResourceManager.getStringValue(R.string.unix_time), unixTime);
        }

        return doGet(urlResurce, queryParameters, true);
    }

    /**
     * Do get http response.
     *
     * @param urlResurce the resurce
     * @param parameters the parameters
     * @return the http response
     * @throws ServerConnectionException              the server connection exception
     * @throws HttpResponceException                  the http responce exception
     * @throws InternetMissingConnectionException the internet missing connection exception
     * @throws OfflineModeException               the offline mode exception
     * @throws SocketTimeoutException             the socket timeout exception
     */
    protected HttpResponse doGet(String urlResurce, String parameters) throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        return doGet(urlResurce, parameters, true);
    }

    /**
     * Do get http response.
     *
     * @param resurce       the resurce
     * @param parameters    the parameters
     * @param isIncludeUrls the is include urls
     * @return the http response
     * @throws ServerConnectionException              the server connection exception
     * @throws HttpResponceException                  the http responce exception
     * @throws InternetMissingConnectionException the internet missing connection exception
     * @throws OfflineModeException               the offline mode exception
     * @throws SocketTimeoutException             the socket timeout exception
     */
    protected HttpResponse doGet(String resurce, String parameters, boolean isIncludeUrls) throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        HttpResponse responce = null;

        isOfflineMode();
        checkInternetConnection();

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT_CONNECTION);
        HttpClient client = new DefaultHttpClient(httpParameters);

        // When parameters is non-null the query is appended after "?", even when it is empty. The
        // four-argument doGet never passes null, so an empty query yields a URL ending in "?".
        // With isIncludeUrls false, resurce must already be a full URL.
        HttpGet getResurceRequest = new HttpGet((isIncludeUrls ? HPController.getServerUrl() : "") + resurce + (parameters != null ? "?" + parameters : ""));

        try {
            getResurceRequest = addTokenAuth(getResurceRequest);
            getResurceRequest.addHeader("User-Agent", ANDROID_APP_TYPE);
            responce = client.execute(getResurceRequest);
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException();
        } catch (UnsupportedEncodingException e) {
            ExceptionManager.processServerException(e);
        } catch (ClientProtocolException e) {
            // Unlike the POST and doSendData paths, this GET path does not consult the
            // interrupt-session flag before interrupting.
            if (e.getCause() != null && e.getCause().toString().contains("Authentication challenge is empty")) {
                interruptSession();
            } else {
                ExceptionManager.processServerException(e);
            }

        } catch (IOException e) {
            ExceptionManager.processServerException(e);
        }
        return validateResponce(responce);
    }


    /// Validation responce from server and Erro handeling

    /**
     * Validate responce.
     *
     * @param responce the responce
     * @throws HttpResponceException the http responce exception
     */
    protected HttpResponse validateResponce(HttpResponse responce) throws HttpResponceException {
        // A null response passes through unchanged. This happens when a request failed before a
        // reply and the exception handler returned. Only 200, 201 and 202 count as success. Any
        // other status, including 204 and redirects, takes the error path below.
        if (responce != null &&
                (responce.getStatusLine().getStatusCode() != HttpStatus.SC_OK
                        && responce.getStatusLine().getStatusCode() != HttpStatus.SC_CREATED
                        && responce.getStatusLine().getStatusCode() != HttpStatus.SC_ACCEPTED)) {

            // Status 927 stops background synchronisation: the SyncManager, the paused service and
            // JobSyncService. It then continues into the same error dialog and exception as any
            // other failing status.
            if (responce.getStatusLine().getStatusCode() == 927) {
                SyncManager.getInstance().onDestroy();
                HPApplication.getInstance().pauseService();
                HPApplication.getInstance().stopService(new Intent(HPApplication.getContext(), JobSyncService.class));
            }

            // On 401 the model and front components are reset before logout. Then the login screen
            // is started as a fresh task, and the screen history is cleared.
            if (responce.getStatusLine().getStatusCode() == 401) {
                // The screen shown so far stays known to the new model: the error dialogs need it.
                BaseActivity screen = HPModel.getInstance().getCurrentActivity();
                HPModel.restart();
                HPModel.getInstance().setCurrentActivity(screen);
                HPFrontManager.getInstance().restartComponents();

                HPApplication.getInstance().logout();
                Intent intent = new Intent(HPApplication.getContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                HPApplication.getContext().startActivity(intent);

                ScreenManager.getInstance().cleanPreviousActivity();
                ScreenManager.getInstance().clearPrevIntentQueue();
            }

            System.err.println("=== RESPONSE CODE " + responce.getStatusLine().getStatusCode());
            HttpEntity entity = responce.getEntity();
            try {
                // The body is parsed only when its length is known and positive. A length of -1
                // (unknown or chunked) or 0 goes to the generic status message branch instead.
                if (entity != null && entity.getContentLength() > 0) {
                    String json = convertStreamToString(entity.getContent());

                    JSONObject obj = new JSONObject(json);
                    // The body must be a JSON object with an "errorMessage" key. If it is not, or
                    // if reading fails, the exception is printed and an HttpResponceException with
                    // the status code is thrown. The dialog is shown
                    // before the exception is thrown.
                    DialogUtils.createErrorDialog(HPModel.getInstance().getCurrentActivity(), HPApplication.getInstance().getResources().getString(R.string.dialog_er_title_error), obj.getString("errorMessage"));

                    throw new HttpResponceException(obj.getString("errorMessage"));
                } else {
                    DialogUtils.createErrorDialog(HPModel.getInstance().getCurrentActivity(), HPApplication.getInstance().getResources().getString(R.string.dialog_er_title_error), new HttpResponceException(responce.getStatusLine().getStatusCode()).getMessage());
                    throw new HttpResponceException(responce.getStatusLine().getStatusCode());
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
                throw new HttpResponceException(responce.getStatusLine().getStatusCode());
            } catch (IOException e1) {
                e1.printStackTrace();
                throw new HttpResponceException(responce.getStatusLine().getStatusCode());
            } catch (JSONException e1) {
                e1.printStackTrace();
                throw new HttpResponceException(responce.getStatusLine().getStatusCode());
            }

        }
        return responce;
    }


    /**
     * Interrupt session.
     */
    protected void interruptSession() {
        // The logout runs before the model reset here, the reverse of the 401 path.
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from the application context.
        // Combined with CLEAR_TASK, it empties the existing task, so back navigation cannot return
        // to the old screens.
        HPApplication.getInstance().logout();
        HPModel.restart();
        HPFrontManager.getInstance().restartComponents();

        Intent intent = new Intent(HPApplication.getContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        HPApplication.getContext().startActivity(intent);
    }


    /**
     * Convert stream to string.
     *
     * @param is the is
     * @return the string
     */
    protected String convertStreamToString(InputStream is) {
        // The bytes are decoded with the platform default charset. Lines are joined with "\n", so
        // "\r\n" becomes "\n" and the final line break is dropped. If reading fails, the text read
        // so far is returned, and the stream is always closed.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        boolean isFirst = true;
        try {
            while ((line = reader.readLine()) != null) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append("\n");
                }
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Adds the transaction token.
     *
     * @param resurce          the resurce
     * @param transactionToken the transaction token
     * @return the string
     */
    protected String addTransactionToken(String resurce, String transactionToken) {
        // A non-null token starts the query with "?", so resurce must not already contain one.
        // "/pay" with token "t1" becomes "/pay?<transaction_token key>=t1".
        String quote = resurce;
        if (transactionToken != null) {
            quote += "?" + HPApplication.getInstance().getResources().getString(R.string.transaction_token) + "=" + transactionToken;
        }
        return quote;
    }

    /**
     * Restore password.
     *
     * @param username  the username
     * @param email     the email
     * @param localeStr the locale str
     * @return true, if successful
     */
    public static boolean restorePassword(String username, String email, String localeStr) {
        // This method is static and skips the offline, connectivity and timeout setup used
        // elsewhere. It sends a form-encoded body rather than JSON, with no auth header. It
        // returns true only on status 200. Any I/O failure is printed and yields false.
        boolean result = false;
        HttpClient client = new DefaultHttpClient();

        // localeStr is appended to the query without URL encoding.
        HttpPost httpPost = new HttpPost(HPController.getServerUrl() + HPApplication.getInstance().getString(R.string.url_restore_password) + "?" + ResourceManager.getStringValue(R.string.language) + "=" + localeStr);

        try {
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
            nameValuePair.add(new BasicNameValuePair("username", username));
            nameValuePair.add(new BasicNameValuePair("email", email));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, ENCODE_TYPE));

            HttpResponse response = client.execute(httpPost);

            Log.i("Restore password response", String.valueOf(response.getStatusLine().getStatusCode()));

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = true;
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected HttpResponse doSendData(String urlResurce, Map<String, Object> parameters, HttpConnectionType connectionType, boolean isNeedToAddUrl) throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {
        HttpResponse responce = null;

        // doSendData checks connectivity only. It does not check offline mode, so it also runs
        // while the model is offline.
        checkInternetConnection();

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT_CONNECTION);
        HttpProtocolParams.setContentCharset(httpParameters, ENCODE_TYPE);
        HttpClient client = new DefaultHttpClient(httpParameters);

        HttpRequestBase request = null;
        // connectionType must be non-null and one of POST, GET, DELETE or PUT. For any other value
        // request stays null and addTokenAuth fails on it.
        switch (connectionType) {
            case POST:
                request = new HttpPost(new StringBuilder().append(isNeedToAddUrl ? HPController.getServerUrl() : "").append(urlResurce).toString());
                break;
            case GET:
                request = new HttpGet(new StringBuilder().append(isNeedToAddUrl ? HPController.getServerUrl() : "").append(urlResurce).toString());
                break;
            case DELETE:
                request = new HttpDelete(new StringBuilder().append(isNeedToAddUrl ? HPController.getServerUrl() : "").append(urlResurce).toString());
                break;
            case PUT:
                request = new HttpPut(new StringBuilder().append(isNeedToAddUrl ? HPController.getServerUrl() : "").append(urlResurce).toString());
                break;
        }

        request = addTokenAuth(request);

        // Only POST and PUT get a body. With null parameters the body is "{}". DELETE and GET are
        // sent without an entity.
        if (connectionType.equals(HttpConnectionType.POST) || connectionType.equals(HttpConnectionType.PUT)) {

            LinkedHashMap<String, Object> allParameters = new LinkedHashMap<>();
            if ((parameters != null)) {
                allParameters.putAll(parameters);
            }

            Gson gson = JsonUtil.getBuilderNullable();

            String json = gson.toJson(allParameters);
            try {
                StringEntity postingString = new StringEntity(json, ENCODE_TYPE);
                postingString.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, REQUEST_CONTENT_TYPE));
                // These casts hold because the request was built by the switch on the same
                // connectionType.
                if (connectionType.equals(HttpConnectionType.POST)) {
                    ((HttpPost) request).setEntity(postingString);
                } else {
                    ((HttpPut) request).setEntity(postingString);
                }
            } catch (java.nio.charset.UnsupportedCharsetException e) {
                ExceptionManager.processServerException(e);
            }
        }

        try {
            responce = client.execute(request);

        } catch (ClientProtocolException e) {
            if (e.getCause() != null && e.getCause().toString().contains("Authentication challenge is empty") && !HPModel.getInstance().getIsInterruptSession()) {
                interruptSession();
            } else {
                ExceptionManager.processServerException(e);
            }
        } catch (IOException e) {
            ExceptionManager.processServerException(e);
        }
        return validateResponce(responce);
    }

    protected HttpResponse doSendData(String urlResurce, Map<String, Object> parameters, String transactionToken, HttpConnectionType connectionType) throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {
        // This always prefixes the server URL, so urlResurce here is a path, not a full URL.
        return doSendData(addTransactionToken(urlResurce, transactionToken), parameters, connectionType, true);
    }

    protected HttpResponse doSendData(String urlResurce, HttpConnectionType connectionType, boolean isNeedToAddUrl) throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {
        return doSendData(urlResurce, null, connectionType, isNeedToAddUrl);
    }

    protected HttpResponse doSendData(String urlResurce, String language, HttpConnectionType connectionType) throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {
        if (language != null) {
            // This assumes urlResurce has no query yet, because a second "?" would be added. For
            // example, "/x" with language "en" becomes "/x?lang=en", where lang is the resource
            // key.
            urlResurce += "?" + addParameterToUrl("", ResourceManager.getStringValue(R.string.language), language);
        }
        return doSendData(urlResurce, null, connectionType, true);
    }

    protected HttpResponse doSendData(String urlResurce, String unixTime, String language, HttpConnectionType connectionType) throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {
        String queryParameters = "";
        if (language != null) {
            queryParameters = addParameterToUrl(queryParameters, ResourceManager.getStringValue(R.string.language), language);
        }
        if (unixTime != null) {
            queryParameters = addParameterToUrl(queryParameters, ResourceManager.getStringValue(R.string.unix_time), unixTime);
        }
        // "?" is appended only when at least one of language or unixTime was given. With both null
        // the URL is left as is.
        if (queryParameters.length() > 0) {
            urlResurce += "?" + queryParameters;
        }
        return doSendData(urlResurce, null, connectionType, true);
    }

    /**
     * Neither the name nor the value is URL-encoded. ("a=1", "lang", "en") gives "a=1&lang=en",
     * and ("", "lang", "en") gives "lang=en". A null value returns resurce unchanged.
     */
    private String addParameterToUrl(String resurce, String parameter, String value) {
        String retrn = resurce;
        if (value != null) {
            if (retrn.length() > 0) retrn += "&";
            retrn += parameter + "=" + value;
        }
        return retrn;
    }

    protected String convertListDatesToString(List<DateEx> listDates) {
        // Two dates give "dates=D1,D2", with each formatted by R.string.format_date. An empty list
        // gives "dates=". listDates must not be null.
        String resurceString = "dates=";
        Iterator<DateEx> it = listDates.iterator();

        if (it.hasNext()) {
            DateEx dt = it.next();
            resurceString += DateUtil.formatDate(dt, R.string.format_date);
        }
        while (it.hasNext()) {
            DateEx dt = it.next();
            resurceString += "," + DateUtil.formatDate(dt, R.string.format_date);
        }
        return resurceString;
    }

    protected String convertTwoDateToString(DateEx dateFrom, DateEx dateTo) {
        // The result has the form "dateFrom=D1&dateTo=D2". Both dates are formatted with
        // R.string.format_date.
        String resurceString = "dateFrom=";
        resurceString += DateUtil.formatDate(dateFrom, R.string.format_date);
        resurceString += "&dateTo=";
        resurceString += DateUtil.formatDate(dateTo, R.string.format_date);
        return resurceString;
    }


}
