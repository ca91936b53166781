/*
 * Requests the changes the server has recorded since a given time moment and returns them as one
 * transfer object, or null after a handled failure.
 */
package com.quabetro.izdorov.service.backend;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ExceptionManager;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.changes.ChangesFromTimeMomentTO;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.json.JsonUtil;

import org.json.JSONObject;

public class ChangesService extends ServerConnectorService {

    public ChangesService(){}

    /**
     * Sends timeMoment and token as query parameters, logs the raw reply, and parses only the
     * value under "changesFromTimeMoment". ServerConnectionException is rethrown as is. Any other
     * failure, a JSON error included, goes to ExceptionManager.processServerException, and the
     * method returns null unless that call throws.
     */
    public ChangesFromTimeMomentTO getChangesFromTimeMoment(Long timeMoment, String token) throws ServerConnectionException {
        ChangesFromTimeMomentTO to = null;

        Log.i(getClass().getSimpleName(), "timeMoment=" + timeMoment);

        String parameters = "timeMoment=" + timeMoment + "&token=" + token;

        try {
            String result = convertStreamToString(doGet(ResourceManager.getStringValue(R.string.url_changes_changes_from_time_moment), parameters).getEntity().getContent());
            Log.i(getClass().getSimpleName(), result);
            JSONObject jo = new JSONObject(result);
            to = JsonUtil.getBuilder().fromJson(jo.get("changesFromTimeMoment").toString(), ChangesFromTimeMomentTO.class);
        } catch (ServerConnectionException sce) {
            throw sce;
        } catch (Exception e) {
            ExceptionManager.processServerException(e);
        }
        return to;
    }
}
