/*
 * Calls the backend for medication data: health-programme entries, medication metadata, shop
 * product checks and details, and system configuration. Each method builds its URL from a string
 * resource or from HPController's shop URLs, sends it through a doGet, doPost or doSendData helper
 * inherited from ServerConnectorService, reads the body with convertStreamToString and maps the
 * JSON into DTOs with JsonUtil's builder. The class keeps no fields, so the methods can be called
 * in any order. Error handling differs by method: some let exceptions pass, some print and rethrow
 * them, and loadHealthProgramForDates hands them to ExceptionManager.
 */
package com.quabetro.izdorov.service.backend;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.controller.ExceptionManager;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.MetaItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMedicationsItemsTO;
import com.quabetro.izdorov.model.dto.health_program.HealthProgramMedAllMetadataTO;
import com.quabetro.izdorov.model.dto.health_program.HealthProgramMetaItemTO;
import com.quabetro.izdorov.model.dto.health_program.HealthProgramResponseMedMetaDataTO;
import com.quabetro.izdorov.model.dto.medicament.MedicamentEntryListTO;
import com.quabetro.izdorov.model.dto.medicament.MedicamentShopInfoTO;
import com.quabetro.izdorov.model.dto.system_configuration.SystemConfigurationTO;
import com.quabetro.izdorov.model.enums.HttpConnectionType;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.StringUtil;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicamentsService extends ServerConnectorService {

	/**
	 * The entry goes under the "WSClientMedicationsItemTO" key and the response is discarded, so
	 * failure shows only as an exception from doPost.
	 */
	public void changeHealthProgramItems(MedicamentEntryListTO clientMedicationItemTO) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("WSClientMedicationsItemTO", clientMedicationItemTO);
		doPost(ResourceManager.getStringValue(R.string.url_medicaments_change_health_program_items), params, false, false);
	}

	public Long createOrUpdateClientHealthProgramItems(MedicamentEntryListTO clientMedicationItemTO) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("WSClientMedicationsItemTO", clientMedicationItemTO);
		HttpResponse response = doPost(ResourceManager.getStringValue(R.string.url_medicaments_create_or_update_client_health_program_item), params, false);

		// The body is read as the new id in plain text; removeInvalidSymbols strips it before
		// Long.valueOf, which throws an undeclared NumberFormatException if anything non-numeric
		// is left.
		String id = convertStreamToString(response.getEntity().getContent());
		
		Log.i("QUABETRO", "medicament entry created. recieved id = " + id);

		return Long.valueOf(StringUtil.removeInvalidSymbols(id));
	}

	public Long createMetadata(MetaItemTO metaItemTO) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("RSMetaItemTO", metaItemTO);
		// The language is fixed to "ru" in the query string here, while the load methods take it
		// as a parameter.
		HttpResponse response = doPost(ResourceManager.getStringValue(R.string.url_medicaments_create_metadata) + "?language=ru", params, false);

		String id = convertStreamToString(response.getEntity().getContent());
		
		Log.i("QUABETRO", "Medicament was created. Recieved id = " + id);

		// Parses the id the same way as createOrUpdateClientHealthProgramItems.
		return Long.valueOf(StringUtil.removeInvalidSymbols(id));
	}

	public HealthProgramResponseMedMetaDataTO loadAllMetadata(String language, String unixTime) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		HttpResponse response = doSendData(ResourceManager.getStringValue(R.string.url_medicaments_load_all_metadata), unixTime, language, HttpConnectionType.GET);
		String data = convertStreamToString(response.getEntity().getContent());
		// The whole body is mapped into the DTO; no key is picked out first.
		return JsonUtil.getBuilder().fromJson(data, HealthProgramResponseMedMetaDataTO.class);
	}

	public HealthProgramResponseMedMetaDataTO loadMetadataById(String language, Long id) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		// The wrapper and its empty items list are built before the request, so the result is
		// never null: an absent, null or empty "response" array gives a response with zero items.
		HealthProgramResponseMedMetaDataTO result = new HealthProgramResponseMedMetaDataTO();
		HealthProgramMedAllMetadataTO metadataResponseTO = new HealthProgramMedAllMetadataTO();
		metadataResponseTO.setItems(new ArrayList<HealthProgramMetaItemTO>());
		// The id is appended to the URL as a path segment with File.separator.
		HttpResponse response = doSendData(ResourceManager.getStringValue(R.string.url_medicaments_load_metadata_item) + File.separator + id, language, HttpConnectionType.GET);
		String content = convertStreamToString(response.getEntity().getContent());
		JSONObject jObject = new JSONObject(content);
		if (!jObject.isNull("response")) {
			JSONArray array = jObject.getJSONArray("response");
			if (array.length() > 0) {
				// Only the first element of the "response" array is kept; any further elements are
				// dropped.
				metadataResponseTO.getItems().add(JsonUtil.getBuilder().fromJson(array.get(0).toString(), HealthProgramMetaItemTO.class));
			}
		}
		result.setResponse(metadataResponseTO);
		return result;
	}

	/**
	 * Returns null when "WSClientMedicationsItemsTO" is absent, null or blank. The four caught
	 * exceptions are printed and thrown on, so a failed load is not taken for an empty programme.
	 * ServerConnectionException, HttpResponceException and JSONException also reach the caller.
	 */
	public ClientMedicationsItemsTO loadHealthProgram(DateEx dateFrom, DateEx dateTo) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		ClientMedicationsItemsTO clientMedicationsItemsTO = null;
		try {
			// Both dates are turned into the query string by convertTwoDateToString.
			HttpResponse response = doGet(ResourceManager.getStringValue(R.string.url_medicaments_load_health_program), convertTwoDateToString(dateFrom, dateTo));
			String content = convertStreamToString(response.getEntity().getContent());
			JSONObject jObject = new JSONObject(content);
			if (!jObject.isNull("WSClientMedicationsItemsTO")) {
				// Reads the field as a string first, so an empty value such as "" is skipped
				// before getJSONObject would fail on it.
				if (!jObject.getString("WSClientMedicationsItemsTO").trim().equals("")) {
					JSONObject object = jObject.getJSONObject("WSClientMedicationsItemsTO");
					if (object != null) {
						clientMedicationsItemsTO = JsonUtil.getBuilder().fromJson(object.toString(), ClientMedicationsItemsTO.class);
					}
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (InternetMissingConnectionException e) {
			e.printStackTrace();
			throw e;
		} catch (OfflineModeException e) {
			e.printStackTrace();
			throw e;
		}

		return clientMedicationsItemsTO;
	}

	public ClientMedicationsItemsTO loadHealthProgramForDates(List<DateEx> dates) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		ClientMedicationsItemsTO clientMedicationsItemsTO = null;
		String content;
		JSONObject jObject;

		// The request body nests the dates two levels deep: {"RSDates": {"dateList": [...]}}.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		Map<String, Object> param = new LinkedHashMap<String, Object>();
		param.put("dateList", dates);
		params.put("RSDates", param);
		try {
			HttpResponse response = doPost(ResourceManager.getStringValue(R.string.url_medicaments_health_program_for_dates), params, null);
			content = convertStreamToString(response.getEntity().getContent());
			jObject = new JSONObject(content);
			if (!jObject.isNull("WSClientMedicationsItemsTO")) {
				JSONObject object = jObject.getJSONObject("WSClientMedicationsItemsTO");
				if (object != null) {
					clientMedicationsItemsTO = JsonUtil.getBuilder().fromJson(object.toString(), ClientMedicationsItemsTO.class);
				}
			}
		} catch (ServerConnectionException e) {
			throw e;
		} catch (Exception e) {
			// Every other exception, JSONException and IOException included, goes to
			// ExceptionManager; if that call returns, the method returns null or whatever was
			// parsed before the failure.
			ExceptionManager.processServerException(e);
		}
		return clientMedicationsItemsTO;
	}

	public List<Long> checkProducts(List<Long> shopIdList) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		List<Long> ids = new ArrayList<Long>();
		HttpResponse response;
		String params = "";
		// Builds repeated query keys: ids [5, 7] give "ids[]=5&ids[]=7", and an empty list sends
		// an empty string.
		for (Long item : shopIdList) {
			params += params.length() == 0 ? "ids[]=" + item : "&ids[]=" + item;
		}
		try {
			response = doGet(HPController.getShopCheckProductUrl(), params, false);
			String content = convertStreamToString(response.getEntity().getContent());
			Log.i("Shop response", content);
			// A body of three characters or fewer, such as "{}" or "[]", counts as no match and
			// leaves the list empty.
			if (content != null && content.length() > 3) {
				JSONObject object = new JSONObject(content);

				// Only the keys of the response object are read, each parsed as a Long; the values
				// are ignored, and a non-numeric key throws NumberFormatException.
				Iterator<?> iter = object.keys();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					ids.add(Long.parseLong(key));
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		} catch (OfflineModeException e) {
			e.printStackTrace();
			throw e;
		}

		return ids;
	}

	public MedicamentShopInfoTO getProductInfo(Long shopId) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		// The shop id goes in as an "id" query parameter on the shop product URL.
		String _id = "?id=" + shopId;
		HttpResponse response = doSendData(HPController.getShopProductInfoUrl() + _id, HttpConnectionType.GET, false);
		String content = convertStreamToString(response.getEntity().getContent());
		// Parsing into a JSONObject before mapping makes a body that is not a JSON object fail
		// with JSONException.
		JSONObject object = new JSONObject(content);
		MedicamentShopInfoTO to = JsonUtil.getBuilder().fromJson(object.toString(), MedicamentShopInfoTO.class);
		return to;
	}

	public SystemConfigurationTO getSystemConfiguration() throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		SystemConfigurationTO result = null;
		HttpResponse response = doSendData(ResourceManager.getStringValue(R.string.url_system_configuration), HttpConnectionType.GET, true);
		String content = convertStreamToString(response.getEntity().getContent());
		JSONObject jObject = new JSONObject(content);
		// A missing or non-object "response" field surfaces as a JSONException from getJSONObject;
		// otherwise that object alone is mapped into SystemConfigurationTO.
		if (jObject.getJSONObject("response") != null) {
			JSONObject object = jObject.getJSONObject("response");
			result = JsonUtil.getBuilder().fromJson(object.toString(), SystemConfigurationTO.class);
		}
		return result;
	}
}
