/*
 * The work happens in execute, which asks the image service for the download and turns the outcome
 * into one Job result code: success, a timeout, a server, response or connection fault, or the
 * offline mode. Each kind of failure gets its own code, and most of them also print their stack
 * trace. notifyUI does not look at that code; it only passes fileName to the callback given at
 * construction.
 */
package com.quabetro.izdorov.sync.job.post;

import android.content.Context;
import android.util.Log;

import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Downloads a file from the server into the images folder of its type, under fileName. With a
 * context, the download's progress is broadcast to it as "imageUpdateProgress".
 */
public class DownloadImageJob extends Job {
    private String url;
    private String fileName;
    private ImageType type;
    /**
     * May be null, and then notifyUI does nothing.
     */
    private SCallback finishJob;
    private Context context;

    public DownloadImageJob(String url, String fileName, ImageType type, SCallback finish, Context context) {
        this.url = url;
        this.fileName = fileName;
        this.type = type;
        this.finishJob = finish;
        this.context = context;
    }

    @Override
    public int execute() {
        try {
            ServerServiceManager.getInstance().getImageService().downloadBitmap(url, fileName, type, context);
            return Job.RESULT_OK;
        } catch (SocketTimeoutException e) {
            return Job.RESULT_TIMEOUT;
        } catch (ServerConnectionException e) {
            e.printStackTrace();
            return Job.RESULT_BACKEND_FAULT;
        } catch (IllegalStateException e) {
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
     * Hands the file name to the callback once the file is in place.
     */
    @Override
    public void notifyUI() {
        if (finishJob != null) {
            finishJob.run(fileName);
        }
    }
}
