/*
 * Reads and edits "other test" records on the backend: metadata and items since a unix time,
 * records by date interval or date list, and create, update and delete of entries and files. Every
 * method gets its base URL from a string resource, calls a ServerConnectorService helper and maps
 * the JSON reply through JsonUtil. Writes that return nothing signal failure only by exception.
 * The class keeps no state.
 */
package com.quabetro.izdorov.service.backend;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.other_test.OtherTestResponseDataTO;
import com.quabetro.izdorov.model.dto.other_test.OtherTestResponseMetaDataTO;
import com.quabetro.izdorov.model.dto.other_test.OtherTestTO;
import com.quabetro.izdorov.model.enums.HttpConnectionType;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherTestsService extends ServerConnectorService {

	public OtherTestResponseMetaDataTO getOtherTestsMetaData(String language, String unixTime) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		HttpResponse response = doSendData(ResourceManager.getStringValue(R.string.url_other_tests_metadata), unixTime, language, HttpConnectionType.GET);
		String content = convertStreamToString(response.getEntity().getContent());
		JSONObject jObject = new JSONObject(content);
		// The body is parsed into a JSONObject and serialized again, so a body that is not a JSON
		// object fails with JSONException before mapping.
		return JsonUtil.getBuilder().fromJson(jObject.toString(), OtherTestResponseMetaDataTO.class);
	}

	public OtherTestResponseDataTO getOtherTestsData(String unixTime) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		// Sends a null language, unlike the metadata call.
		HttpResponse response = doSendData(ResourceManager.getStringValue(R.string.url_other_tests_items), unixTime, null, HttpConnectionType.GET);
		String content = convertStreamToString(response.getEntity().getContent());
		JSONObject jObject = new JSONObject(content);
		return JsonUtil.getBuilder().fromJson(jObject.toString(), OtherTestResponseDataTO.class);
	}

	public OtherTestTO createOtherTest(OtherTestTO testTO, String transactionToken) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("WSOtherTestTO", testTO);
		// The transaction token is passed with the POST; the reply must hold a "WSOtherTestTO"
		// object, and the DTO returned is the one built from that reply, not the one sent.
		HttpResponse response = doSendData(ResourceManager.getStringValue(R.string.url_other_tests_items), params, transactionToken, HttpConnectionType.POST);
		String content = convertStreamToString(response.getEntity().getContent());
		JSONObject jObject = new JSONObject(content);
		JSONObject object = jObject.getJSONObject("WSOtherTestTO");
		return JsonUtil.getBuilder().fromJson(object.toString(), OtherTestTO.class);
	}

	public void updateOtherTest(OtherTestTO testTO, Long id) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("WSOtherTestTO", testTO);
		// PUT to the item URL with the id as a path segment; the response is not read.
		doSendData(ResourceManager.getStringValue(R.string.url_other_tests_items) + File.separator + id, params, null, HttpConnectionType.PUT);
	}

	public void deleteOtherTestEntry(Long id) throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		doSendData(ResourceManager.getStringValue(R.string.url_other_tests_items) + File.separator + id, HttpConnectionType.DELETE, true);
	}

	public void deleteOtherTestFile(Long id) throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		// Same shape as deleteOtherTestEntry, but aimed at the files URL, so the id here names a
		// file record.
		doSendData(ResourceManager.getStringValue(R.string.url_other_tests_files) + File.separator + id, HttpConnectionType.DELETE, true);
	}

	public List<OtherTestTO> getOtherTestsByInterval(DateEx dateFrom, DateEx dateTo) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		ArrayList<OtherTestTO> list = new ArrayList<OtherTestTO>();
		HttpResponse response = doGet(ResourceManager.getStringValue(R.string.url_othertests_other_tests_by_interval), convertTwoDateToString(dateFrom, dateTo));
		String content = convertStreamToString(response.getEntity().getContent());
		JSONObject jObject = new JSONObject(content);
		// The "List" key must be present or getJSONArray throws; an empty array gives an empty
		// list.
		JSONArray array = jObject.getJSONArray("List");
		for (int i = 0; i < array.length(); i++) {
			JSONObject jObj = array.getJSONObject(i);
			list.add(JsonUtil.getBuilder().fromJson(jObj.toString(), OtherTestTO.class));
		}
		return list;
	}

	public List<OtherTestTO> getOtherTestsForDates(List<DateEx> dates) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		ArrayList<OtherTestTO> list = new ArrayList<OtherTestTO>();
		HttpResponse response = doGet(ResourceManager.getStringValue(R.string.url_othertests_other_tests_for_dates), convertListDatesToString(dates));
		String responce = convertStreamToString(response.getEntity().getContent());
		JSONObject jObj = new JSONObject(responce);
		// The reply nests twice: {"WSOtherTestTO": [{"WSOtherTestTO": [test, ...]}, ...]}, and
		// each outer element yields exactly one test.
		JSONArray array = jObj.getJSONArray("WSOtherTestTO");
		for (int i = 0; i < array.length(); i++) {
			JSONArray jArray = array.getJSONObject(i).getJSONArray("WSOtherTestTO");
			// Only the first inner element is kept; an empty inner array throws JSONException from
			// get(0).
			list.add(JsonUtil.getBuilder().fromJson(jArray.get(0).toString(), OtherTestTO.class));
		}
		return list;
	}

}
