/*
 * Reads and updates user profile data on the backend: profile saves, password changes, the
 * client's short info and client or expert business cards. Requests go through the inherited doGet
 * and doPost helpers, and replies are mapped by JsonUtil. Most methods convert lower-level
 * failures into ServerConnectionException or HttpResponceException, so callers handle fewer
 * exception types.
 */
package com.quabetro.izdorov.service.backend;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.GeneralClientShortTO;
import com.quabetro.izdorov.model.dto.UserIdShortTO;
import com.quabetro.izdorov.model.dto.businesscard.BusinessCardClientTO;
import com.quabetro.izdorov.model.dto.businesscard.BusinessCardExpertTO;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService extends ServerConnectorService {

	public void addUpdateUserProfile(GeneralClientInfoTO to) throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("generalClientInfo", to);
		try {
			// The catches cross the two types over: ServerConnectionException comes out as
			// HttpResponceException and HttpResponceException as ServerConnectionException, and
			// only the message is carried, not the cause.
			doPost(ResourceManager.getStringValue(R.string.url_user_update_user_profile), params, null, false);
		} catch (ServerConnectionException e) {
			throw new HttpResponceException(e.getMessage());
		} catch (IllegalStateException e) {
			throw new ServerConnectionException(e);
		} catch (HttpResponceException e) {
			throw new ServerConnectionException(e.getMessage());
		}
	}

	public GeneralClientShortTO getGeneralClientShortInfo() throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		HttpResponse response = doGet(ResourceManager.getStringValue(R.string.url_user_general_client_short_info), null);

		String responce = convertStreamToString(response.getEntity().getContent());

		JSONObject jObject = new JSONObject(responce);
		JSONArray array = jObject.getJSONArray("generalClientShortInfo");
		// Only the first element of "generalClientShortInfo" is used; an empty array throws
		// JSONException.
		GeneralClientShortTO generalClientShortTO = JsonUtil.getBuilder().fromJson(array.get(0).toString(), GeneralClientShortTO.class);

		return generalClientShortTO;
	}

	public BusinessCardClientTO getBusinessCardClientInfo(UserIdShortTO user) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("WSUserIdTO", user);
		try {
			HttpResponse response = doPost(ResourceManager.getStringValue(R.string.url_user_business_card_client_info), params, null, false);
			String responce = convertStreamToString(response.getEntity().getContent());

			JSONObject jObject = new JSONObject(responce);
			JSONObject object = jObject.getJSONObject("WSBusinessCardClientTO");

			BusinessCardClientTO businessCardClientTO = JsonUtil.getBuilder().fromJson(object.toString(), BusinessCardClientTO.class);

			return businessCardClientTO;
		} catch (IllegalStateException e) {
			throw new ServerConnectionException(e);
		} catch (IOException e) {
			throw new ServerConnectionException(e);
		} catch (HttpResponceException e) {
			throw new ServerConnectionException(e);
		} catch (JSONException e) {
			throw new ServerConnectionException(e);
		}
	}

	public BusinessCardExpertTO getBusinessCardExpertInfo(UserIdShortTO user) throws ServerConnectionException, InternetMissingConnectionException, OfflineModeException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("WSUserIdTO", user);
		try {
			HttpResponse response = doPost(ResourceManager.getStringValue(R.string.url_user_business_card_expert_info), params, null, false);
			String responce = convertStreamToString(response.getEntity().getContent());
			JSONObject jObject = new JSONObject(responce);
			JSONObject object = jObject.getJSONObject("WSBusinessCardExpertTO");
			BusinessCardExpertTO businessCardExpertTO = JsonUtil.getBuilder().fromJson(object.toString(), BusinessCardExpertTO.class);
			return businessCardExpertTO;
		} catch (IllegalStateException e) {
			// IOException here also catches SocketTimeoutException, which is a subclass, so only
			// the three declared types can leave the method.
			throw new ServerConnectionException(e);
		} catch (IOException e) {
			throw new ServerConnectionException(e);
		} catch (HttpResponceException e) {
			throw new ServerConnectionException(e);
		} catch (JSONException e) {
			throw new ServerConnectionException(e);
		}

	}

	public void changeUserPassword(GeneralClientInfoTO to) throws ServerConnectionException, InternetMissingConnectionException, OfflineModeException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("generalClientInfo", to);
		try {
			// The response is discarded; IllegalStateException and HttpResponceException are
			// wrapped in ServerConnectionException with the cause kept.
			doPost(ResourceManager.getStringValue(R.string.url_user_change_user_password), params, null, false);
		} catch (IllegalStateException e) {
			throw new ServerConnectionException(e);
		} catch (HttpResponceException e) {
			throw new ServerConnectionException(e);
		}
	}

}
