/*
 * Fetches a transaction token from the backend with a plain GET and maps the whole reply into
 * TransactionTokenTO.
 */
package com.quabetro.izdorov.service.backend;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.token.TransactionTokenTO;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionTokenService extends ServerConnectorService {

	public TransactionTokenTO getTransactionToken() throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, JSONException, IllegalStateException, IOException {
		TransactionTokenTO to = null;
		HttpResponse response = doGet(ResourceManager.getStringValue(R.string.url_transction_token), null);
		String responce = convertStreamToString(response.getEntity().getContent());
		// A null body gives a null result instead of a parse error; a non-object body still throws
		// JSONException.
		if (responce != null) {
			JSONObject jObject = new JSONObject(responce);
			to = JsonUtil.getBuilder().fromJson(jObject.toString(), TransactionTokenTO.class);
		}
		return to;
	}
}
