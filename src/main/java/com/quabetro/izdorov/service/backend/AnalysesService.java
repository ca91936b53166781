/*
 * Fetches and sends lab analysis data over HTTP using the helpers inherited from
 * ServerConnectorService. Each method looks up an endpoint URL in the string resources and issues
 * a GET or POST through doGet, doPost or doSendData. It then reads the response body into a string
 * with convertStreamToString and maps the JSON into transfer objects with the shared JsonUtil
 * builder. No state is kept between calls, so the methods can be used in any order. Nothing is
 * caught here, so every declared network, mode and parsing exception reaches the caller unchanged.
 */
package com.quabetro.izdorov.service.backend;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.lab_analysis.AnalysisInstanceTO;
import com.quabetro.izdorov.model.dto.lab_analysis.AnalysisTestTO;
import com.quabetro.izdorov.model.dto.lab_analysis.LabAnalysisResponseDataTO;
import com.quabetro.izdorov.model.dto.lab_analysis.LabAnalysisResponseMetadataTO;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysesService extends ServerConnectorService {

    public AnalysesService() {
    }

    /**
     * Sends the filter together with a query built from the date list and typeId. It expects a
     * JSON object whose "List" array holds one analysis per element, and converts each element to
     * text and parses it on its own into AnalysisInstanceTO, keeping the array order. A missing
     * "List" key makes getJSONArray throw JSONException, and an empty array gives an empty list.
     */
    public List<AnalysisInstanceTO> getAnalysesForDates(String filter,
                                                        Long typeId,
                                                        List<DateEx> orderInfoDates)
            throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, JSONException, SocketTimeoutException {
        List<AnalysisInstanceTO> analyses = new ArrayList<>();

        String url = ResourceManager.getStringValue(R.string.url_analysis_analyses_for_dates);
        String dateString = convertListDatesToString(orderInfoDates);
        // The converted date string comes first and typeId follows after "&"; string concatenation
        // turns a null typeId into the literal text "typeId=null".
        String parameters = dateString + "&typeId=" + typeId;
        String result = convertStreamToString(doGet(url, parameters, filter).getEntity().getContent());
        JSONObject jsonObject = new JSONObject(result);

        JSONArray ja = jsonObject.getJSONArray("List");
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jobj = ja.getJSONObject(i);
            AnalysisInstanceTO to = JsonUtil.getBuilder().fromJson(jobj.toString(), AnalysisInstanceTO.class);
            analyses.add(to);
        }
        return analyses;
    }

    /**
     * Wraps the test under the single key "wsAnalysisTestTO" and posts it without reading a
     * response body, so success is shown only by doPost returning without an exception, after
     * which the log line is written.
     */
    public void createOrUpdateAnalysisTest(AnalysisTestTO analysisTestDTO) throws ServerConnectionException,
            JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("wsAnalysisTestTO", analysisTestDTO);
        doPost(ResourceManager.getStringValue(R.string.url_analysis_create_or_update_analysis_test), data, false, false);
        Log.i("QUABETRO", "labAnalysis created or updated");
    }

    /**
     * Passes lastUpdateDate and language to a GET on the metadata endpoint and parses the whole
     * response body as one LabAnalysisResponseMetadataTO.
     */
    public LabAnalysisResponseMetadataTO loadMetadata(String language, String lastUpdateDate) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        String baseUrl = ResourceManager.getStringValue(R.string.url_lab_test_metadata);
        final String inputString = convertStreamToString(doSendData(baseUrl, lastUpdateDate, language, HttpConnectionType.GET).getEntity().getContent());
        return JsonUtil.getBuilder().fromJson(inputString, LabAnalysisResponseMetadataTO.class);
    }

    /**
     * The id is added as a path segment with File.separator, which is "/" on Android; for example
     * id 42 gives the parameter URL followed by "/42", and a null id ends the path in "null". The
     * reply parses into the same metadata type as loadMetadata.
     */
    public LabAnalysisResponseMetadataTO loadMetadataItem(String language, Long labAnalysisId) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        String baseUrl = ResourceManager.getStringValue(R.string.url_lab_test_parameter) + File.separator + labAnalysisId;
        final String inputString = convertStreamToString(doSendData(baseUrl, language, HttpConnectionType.GET).getEntity().getContent());
        return JsonUtil.getBuilder().fromJson(inputString, LabAnalysisResponseMetadataTO.class);
    }

    /**
     * Same request shape as loadMetadataItem, but the type id is appended to the type endpoint and
     * only language is passed.
     */
    public LabAnalysisResponseMetadataTO loadMetadataGoupType(String language, Long labAnalysisType) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        String baseUrl = ResourceManager.getStringValue(R.string.url_lab_test_type) + File.separator + labAnalysisType;
        final String inputString = convertStreamToString(doSendData(baseUrl, language, HttpConnectionType.GET).getEntity().getContent());
        return JsonUtil.getBuilder().fromJson(inputString, LabAnalysisResponseMetadataTO.class);
    }

    public LabAnalysisResponseDataTO loadAnalyses(String lastUpdateDate) throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, JSONException, SocketTimeoutException {
        String baseUrl = ResourceManager.getStringValue(R.string.url_lab_test_items);
        // Passes null in the language position, so only lastUpdateDate accompanies this GET.
        final String inputString = convertStreamToString(doSendData(baseUrl, lastUpdateDate, null, HttpConnectionType.GET).getEntity().getContent());
        return JsonUtil.getBuilder().fromJson(inputString, LabAnalysisResponseDataTO.class);
    }
}
