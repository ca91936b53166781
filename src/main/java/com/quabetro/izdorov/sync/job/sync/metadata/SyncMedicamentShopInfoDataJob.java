/*
 * Fetches product information for one shop from the medicaments service and hands it to an
 * optional callback. execute makes the request, keeps the result in a field and turns each failure
 * type into a Job result code. notifyUI later passes that stored result to the callback, so the
 * callback gets null when the request failed or execute has not run.
 */
package com.quabetro.izdorov.sync.job.sync.metadata;

import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.medicament.MedicamentShopInfoTO;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;

import org.json.JSONException;

public class SyncMedicamentShopInfoDataJob extends Job {

	private SCallback updateCallback;
	/**
	 * Set only by a successful execute; otherwise it stays null.
	 */
	private MedicamentShopInfoTO data;
	private Long shopId;
	
	public SyncMedicamentShopInfoDataJob(Long shopId, SCallback callback) {
		this.updateCallback = callback;
		this.shopId = shopId;
	}

	@Override
	public int execute() {
		// 202 is kept for failures without a dedicated code
		int resultCode = Job.RESULT_BACKEND_BAD_RESPONSE;
		try {
			data = ServerServiceManager.getInstance().getMedicamentsService().getProductInfo(shopId);
			resultCode = Job.RESULT_OK;
		} catch (ServerConnectionException e) {
			e.printStackTrace();
			resultCode = Job.RESULT_BACKEND_FAULT;
		} catch (HttpResponceException e) {
			e.printStackTrace();
		} catch (InternetMissingConnectionException e) {
			e.printStackTrace();
			resultCode = Job.RESULT_NO_CONNECTION;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (OfflineModeException e) {
			e.printStackTrace();
			resultCode = Job.RESULT_OFFLINE_MODE;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			resultCode = Job.RESULT_BACKEND_NO_RESPONSE;
		}
		return resultCode;
	}

	@Override
	public void notifyUI() {
		// Without a callback, the fetched data is simply dropped.
		if (updateCallback != null) {
			updateCallback.run(data);
		}
	}
}
