package com.quabetro.izdorov.service.backend;

import com.google.gson.JsonParseException;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.dto.token.TokenAuthenticationRequestTO;
import com.quabetro.izdorov.model.dto.token.TokenAuthenticationTO;
import com.quabetro.izdorov.model.enums.HttpConnectionType;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in and registration. Both run before there is a session, so neither is stopped by the
 * offline mode. Failures to reach the server or to read its reply come out as
 * ServerConnectionException; an error the server reports comes out as HttpResponceException.
 */
public class AuthorizationService extends ServerConnectorService {

    public AuthorizationService() {
    }

    /**
     * Signs in with Basic credentials; username may also be the account's e-mail. The reply is
     * the TokenAuthenticationTO itself, or the same object under "WSTokenAuthenticationTO".
     */
    public TokenAuthenticationTO authenticate(String username, String password, TokenAuthenticationRequestTO tokenRequest) throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("WSTokenAuthenticationRequestTO", tokenRequest);
        try {
            HttpResponse response = doPost(ResourceManager.getStringValue(R.string.url_authenticate), params, username, password, HPModel.getInstance().getLanguage(), true);
            String content = convertStreamToString(response.getEntity().getContent());
            JSONObject jObject = new JSONObject(content);
            if (!jObject.isNull("WSTokenAuthenticationTO")) {
                jObject = jObject.getJSONObject("WSTokenAuthenticationTO");
            }
            return JsonUtil.getBuilder().fromJson(jObject.toString(), TokenAuthenticationTO.class);
        } catch (OfflineModeException e) {
            // A request with credentials skips the offline check, so this is not expected.
            throw new ServerConnectionException(e);
        } catch (IllegalStateException e) {
            throw new ServerConnectionException(e);
        } catch (IOException e) {
            throw new ServerConnectionException(e);
        } catch (JSONException e) {
            throw new ServerConnectionException(e);
        } catch (JsonParseException e) {
            throw new ServerConnectionException(e);
        }
    }

    /**
     * Creates the account given by username, password, e-mail and language. Only the status of
     * the reply is used: the caller signs in right after.
     */
    public void registration(GeneralClientInfoTO to) throws InternetMissingConnectionException, ServerConnectionException, HttpResponceException {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("generalClientInfo", to);
        try {
            // doSendData does not check the offline mode, which is still on before the first
            // sign-in.
            doSendData(ResourceManager.getStringValue(R.string.url_register), params, null, HttpConnectionType.POST);
        } catch (OfflineModeException e) {
            throw new ServerConnectionException(e);
        } catch (IllegalStateException e) {
            throw new ServerConnectionException(e);
        }
    }
}
