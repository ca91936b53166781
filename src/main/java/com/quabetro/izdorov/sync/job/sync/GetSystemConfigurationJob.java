/*
 * Asks the medicaments service for the system configuration and stores a single boolean preference
 * saying whether the shop is enabled. A null configuration, or a shopEnabled that is null or
 * false, stores false. When the call throws, the catch maps the exception to a Job result code and
 * the stored preference is left unchanged.
 */
package com.quabetro.izdorov.sync.job.sync;

import android.content.Context;
import android.util.Log;

import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.system_configuration.SystemConfigurationTO;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;

/**
 * Reads the server's system configuration and keeps, as a preference, whether the shop is on.
 * The shop checks in HPController look at that preference.
 */
public class GetSystemConfigurationJob extends Job {

    @Override
    public int execute() {
        try {
            SystemConfigurationTO configuration = ServerServiceManager.getInstance().getMedicamentsService().getSystemConfiguration();
            // Boolean.TRUE.equals avoids unboxing a null Boolean; null, false or a missing
            // configuration all give false.
            boolean isShopEnabled = configuration != null && Boolean.TRUE.equals(configuration.getShopEnabled());
            // The value is saved with Context.MODE_MULTI_PROCESS under KEY_SYSTEM_CONFIGURATION.
            HPController.savePreference(Context.MODE_MULTI_PROCESS, Constants.KEY_SYSTEM_CONFIGURATION, isShopEnabled);
            return Job.RESULT_OK;
        } catch (SocketTimeoutException e) {
            // Kept above the IOException catch because SocketTimeoutException is its subclass.
            return Job.RESULT_TIMEOUT;
        } catch (ServerConnectionException e) {
            e.printStackTrace();
            return Job.RESULT_BACKEND_FAULT;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (JSONException e) {
            e.printStackTrace();
            return Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (IOException e) {
            e.printStackTrace();
            return Job.RESULT_BACKEND_NO_RESPONSE;
        } catch (HttpResponceException e) {
            e.printStackTrace();
            return Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (InternetMissingConnectionException e) {
            e.printStackTrace();
            return Job.RESULT_NO_CONNECTION;
        } catch (OfflineModeException e) {
            Log.i(this.getClass().getSimpleName(), "Offline mode!!!");
            return Job.RESULT_OFFLINE_MODE;
        }
    }

    /**
     * Nothing to report to the UI.
     */
    @Override
    public void notifyUI() {
    }
}
