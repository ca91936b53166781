package com.quabetro.izdorov.service.backend;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.measurement.MeasurementCategoryTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamDefTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamListTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamValuesTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementProgramTO;
import com.quabetro.izdorov.model.enums.HttpConnectionType;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.StringUtil;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Self-measurement endpoints: the catalogue of parameters, the user's measurement program and
 * the measured values with their comments. Replies carry their payload under "response".
 */
public class MeasurementsService extends ServerConnectorService {

    public MeasurementsService() {
    }

    /**
     * The user's measurement program in the given language, or null when the server has none.
     */
    public MeasurementProgramTO getMeasurementProgram(String language) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        HttpResponse response = doSendData(ResourceManager.getStringValue(R.string.url_measurement_measurement_program), language, HttpConnectionType.GET);
        return getResponse(convertStreamToString(response.getEntity().getContent()), MeasurementProgramTO.class);
    }

    /**
     * All categories with their parameters in the given language, the user's own ones included.
     */
    public MeasurementParamListTO loadAllMetadata(String language) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        HttpResponse response = doSendData(ResourceManager.getStringValue(R.string.url_measurement_load_all_metadata), language, HttpConnectionType.GET);
        return getResponse(convertStreamToString(response.getEntity().getContent()), MeasurementParamListTO.class);
    }

    /**
     * Values and category comments of every day from dateFrom to dateTo.
     */
    public MeasurementParamValuesTO getAllParamsValues(DateEx dateFrom, DateEx dateTo) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        HttpResponse response = doGet(ResourceManager.getStringValue(R.string.url_measurement_all_params_values), convertTwoDateToString(dateFrom, dateTo));
        return getResponse(convertStreamToString(response.getEntity().getContent()), MeasurementParamValuesTO.class);
    }

    /**
     * Values and category comments of the given days, sent as {"RSDates": {"dateList": [...]}}.
     */
    public MeasurementParamValuesTO getAllParamsValuesForDates(List<DateEx> dates) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        Map<String, Object> param = new LinkedHashMap<String, Object>();
        param.put("dateList", dates);
        params.put("RSDates", param);
        HttpResponse response = doPost(ResourceManager.getStringValue(R.string.url_measurement_all_params_palues_for_dates), params, null);
        return getResponse(convertStreamToString(response.getEntity().getContent()), MeasurementParamValuesTO.class);
    }

    /**
     * Sends values and category comments made on the device. Nulls are written out: a value
     * sent as null removes that day's value. Only the status of the reply is used.
     */
    public void addOrUpdateParamValues(MeasurementParamValuesTO values) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("WSMeasurementParamValuesTO", values);
        doPost(ResourceManager.getStringValue(R.string.url_measurement_add_or_update_param_values), params, true);
    }

    /**
     * Sends the user's changed program parameters, deleted ones flagged. The reply is the whole
     * program as the server now holds it, so that new parameters get their server ids.
     */
    public MeasurementProgramTO updateMeasurementProgram(List<MeasurementParamTO> paramList) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        MeasurementProgramTO program = new MeasurementProgramTO();
        program.setMeasurementParamList(paramList);
        params.put("WSMeasurementProgramTO", program);
        HttpResponse response = doPost(ResourceManager.getStringValue(R.string.url_measurement_update_measurement_program), params, false);
        return getResponse(convertStreamToString(response.getEntity().getContent()), MeasurementProgramTO.class);
    }

    /**
     * Creates a category the user made. The reply is the bare id of the new category.
     */
    public Long createMeasurementCategory(MeasurementCategoryTO category) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("RSMeasurementCategoryTO", category);
        HttpResponse response = doPost(ResourceManager.getStringValue(R.string.url_measurement_create_measurement_category), params, false);
        return Long.valueOf(StringUtil.removeInvalidSymbols(convertStreamToString(response.getEntity().getContent())));
    }

    /**
     * Creates a parameter the user made. The reply is the bare id of the new parameter.
     */
    public Long createMeasurementParamDefinition(MeasurementParamDefTO paramDef) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("RSMeasurementParamDefTO", paramDef);
        HttpResponse response = doPost(ResourceManager.getStringValue(R.string.url_measurement_create_measurement_param_definition), params, false);
        return Long.valueOf(StringUtil.removeInvalidSymbols(convertStreamToString(response.getEntity().getContent())));
    }

    /**
     * Maps the object under "response"; a missing or null "response" gives null.
     */
    private <T> T getResponse(String content, Class<T> type) throws JSONException {
        JSONObject jObject = new JSONObject(content);
        if (jObject.isNull("response")) {
            return null;
        }
        return JsonUtil.getBuilder().fromJson(jObject.getJSONObject("response").toString(), type);
    }
}
