/*
 * Downloads images into local storage and uploads locally stored image files to the server,
 * reporting progress through "imageUpdateProgress" broadcasts when a Context is given.
 * downloadBitmap streams a URL into a temporary file in the image-type folder and renames it once
 * the stream ends. uploadImage posts a stored file through a byte-counting entity and parses the
 * server's file descriptor from the reply. Upload progress relies on fields shared across calls:
 * the caller sets totalSize and uploadedFileSize through the setters, and uploadImage sets
 * fileSize itself, so one instance can carry a running total over several uploads.
 */
package com.quabetro.izdorov.service.backend;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.controller.ExceptionManager;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.other_test.OtherTestAttachedFileTO;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.model.enums.OTContentType;
import com.quabetro.izdorov.service.FileManagerService;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.sync.job.post.UploadImageJob;
import com.quabetro.izdorov.utils.CustomInputStreamEntity;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageService extends ServerConnectorService {
    /**
     * Byte length of the file being uploaded, taken from the entity before the request runs; the
     * listener uses it to tell when this file is complete.
     */
    private Long fileSize;
    /**
     * Combined byte count of every file in the upload batch, supplied by the caller and used as
     * the denominator of the overall percentage.
     */
    private Long totalSize;
    /**
     * Bytes from earlier files of the batch that are already sent; the listener adds fileSize to
     * it when the current file reaches 100 percent.
     */
    private Long uploadedFileSize;

    /**
     * After the mode and connectivity checks, opens the URL with the token header and broadcasts
     * progress -1 to mark the start. It then copies the body in 1024-byte chunks into "_" plus
     * fileName inside the folder for imageType, sending a progress broadcast per chunk. URL and
     * I/O failures are rethrown as ServerConnectionException.
     */
    public void downloadBitmap(String urlImg, String fileName, ImageType imageType, Context ctx)
            throws ServerConnectionException,
            IllegalStateException,
            IOException,
            HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        isOfflineMode();
        checkInternetConnection();
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        String directoryPath = null;
        int total = 0;
        ByteArrayBuffer baf = new ByteArrayBuffer(50);
        byte[] buffer = new byte[1024];
        int current;
        try {
            conn = connectToUrl(urlImg);
            if (ctx != null) {
                Intent i = new Intent("imageUpdateProgress");
                i.putExtra("progress", -1);
                ctx.sendBroadcast(i);
            }
            // getContentLength returns -1 when no length is sent, in which case the percentage
            // below is negative; for example total 2048 gives (2048 / -1) * 100 = -204800.
            int contentLength = conn.getContentLength();
            bis = new BufferedInputStream(conn.getInputStream(), 8192);
            if (null != bis) {
                // Images are kept per type as the images root plus the type's name folder, created
                // with any missing parents when absent.
                directoryPath = FileManagerService.getInstance().getAbsolutePathToImages() + File.separator + imageType.getName();
                File file = new File(directoryPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            if (null != directoryPath) {
                // Download into a temporary "_"-prefixed file, renamed once complete
                File tempFile = new File(directoryPath, "_" + fileName);
                fos = new FileOutputStream(tempFile);
                while ((current = bis.read(buffer)) != -1) {
                    // Cancellation is a shared flag in HPRuntimeModel. It is cleared here so the
                    // next download starts uncancelled, and the return leaves the partial "_" file
                    // in place while the finally block still closes the streams and broadcasts.
                    if (HPRuntimeModel.getInstance().isDownloadCancel()) {
                        HPRuntimeModel.getInstance().setDownloadCancel(false);
                        return;
                    }
                    total += current;
                    // Share of bytes read so far; for example 3072 of 10240 bytes gives (3072 /
                    // 10240) * 100 = 30.
                    final int percent = (int) (((float) total / (float) contentLength) * 100.0F);
                    if (ctx != null) {
                        Intent i = new Intent("imageUpdateProgress");
                        i.putExtra("progress", percent);
                        i.putExtra("image_size", contentLength);
                        ctx.sendBroadcast(i);
                    }
                    fos.write(buffer, 0, current);
                }
                fos.flush();
                Log.i("TOTAL", String.valueOf(total));
                // Renaming only after the loop ends means a complete file never keeps the "_"
                // prefix.
                File file = new File(directoryPath, fileName);
                tempFile.renameTo(file);
            }
        } catch (MalformedURLException e) {
            Log.e("Image", "Url parsing was failed: " + urlImg);
            throw new ServerConnectionException(e);
        } catch (IOException e) {
            Log.d("Image", urlImg + " does not exists");
            throw new ServerConnectionException(e);
        } catch (OutOfMemoryError e) {
            Log.w("Image", "Out of memory!!!");
            throw e;
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                }
                if (null != conn) {
                    conn.disconnect();
                }
                if (null != bis) {
                    bis.close();
                }
                if (ctx != null) {
                    Intent i = new Intent("imageUpdateProgress");
                    i.putExtra("progress", 100);
                    i.putExtra("image_size", 100);
                    ctx.sendBroadcast(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(getClass().getSimpleName(), "finisned");
    }

    /**
     * Opens the image URL and puts the current session token from HPModel in the header named by
     * the string resources. It asks for keep-alive and connects at once; an invalid URL fails in
     * the URL constructor with MalformedURLException.
     */
    private static HttpURLConnection connectToUrl(String imageUrl) throws MalformedURLException, IOException {
        Log.v("Image", "Starting loading image by URL: " + imageUrl);
        HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
        connection.setDoInput(true);
        connection.setRequestProperty(ResourceManager.getStringValue(R.string.header_token), HPModel.getInstance().getToken());
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.connect();
        return connection;
    }

    /**
     * Posts the local copy of file.getFile(), found at the images root plus the imageType name
     * plus the file name, to file.getUrl(). It returns the descriptor parsed from the reply's
     * "WSOtherTestAttachedFileTO" object. It returns null when the local file is missing, when an
     * UnsupportedEncodingException is handled without a throw, or when the session is interrupted.
     */
    public OtherTestAttachedFileTO uploadImage(UploadImageJob.NewFile file, ImageType imageType, final Context ctx) throws
            OfflineModeException, InternetMissingConnectionException, ServerConnectionException, HttpResponceException, IllegalStateException, IOException, JSONException {
        isOfflineMode();
        checkInternetConnection();
        // A new client is made per call, and its connection manager is shut down in finally
        // whatever the outcome.
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(file.getUrl());
        OtherExaminationFileE serverImage = file.getFile();
        try {
            String directoryPath = FileManagerService.getInstance().getAbsolutePathToImages() + File.separator + imageType.getName() +
                    File.separator + serverImage.getName();
            File localFileImage = new File(directoryPath);
            if (true == localFileImage.exists()) {
                CustomInputStreamEntity entity = new CustomInputStreamEntity(new FileInputStream(localFileImage), localFileImage.length(),
                        new CustomInputStreamEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                if (ctx != null) {
                                    Intent intent = new Intent("imageUpdateProgress");
                                    // Overall progress counts the earlier files' bytes plus this
                                    // file's sent bytes over totalSize; for example 4000 + 1000
                                    // over 10000 gives 50. Unboxing makes uploadedFileSize and
                                    // totalSize required whenever ctx is set.
                                    int progress = (int) (((float) (uploadedFileSize + num) / (float) totalSize) * 100F);
                                    intent.putExtra("progress", progress);
                                    // Per-file progress is used only to decide when this file is
                                    // done, not broadcast; for example 2000 of fileSize 2000 gives
                                    // 100, so uploadedFileSize grows by 2000 for the files that
                                    // follow.
                                    progress = (int) (((float) num / (float) fileSize) * 100F);
                                    if (progress == 100) {
                                        uploadedFileSize += fileSize;
                                    }
                                    ctx.sendBroadcast(intent);
                                }
                            }
                        });
                // The request gets the inherited token authentication and a disposition header
                // carrying the stored file name, with the content type chosen from that name's
                // extension by OTContentType.
                post = addTokenAuth(post);
                post.addHeader(HPApplication.getInstance().getResources().getString(R.string.header_disposition), "filename=\"" + serverImage.getName() + "\"");
                entity.setContentType(OTContentType.getContentType(serverImage.getName()).getValue());
                // Must be set before execute, because the listener reads fileSize while the entity
                // is being written.
                fileSize = entity.getContentLength();
                post.setEntity(entity);
                String result = convertStreamToString(client.execute(post).getEntity().getContent());
                JSONObject jo = new JSONObject(result).getJSONObject("WSOtherTestAttachedFileTO");
                return JsonUtil.getBuilder().fromJson(jo.toString(), OtherTestAttachedFileTO.class);
            }
        } catch (UnsupportedEncodingException e) {
            ExceptionManager.processServerException(e);
        } catch (ClientProtocolException e) {
            // An empty authentication challenge in the cause is handled as a session problem:
            // unless an interruption is already under way, interruptSession runs and the method
            // returns null. Every other protocol error is reported and rethrown.
            if (e.getCause() != null && e.getCause().toString().contains("Authentication challenge is empty")
                    && false == HPModel.getInstance().getIsInterruptSession()) {
                interruptSession();
            } else {
                ExceptionManager.processServerException(e);
                throw e;
            }
        } catch (java.io.IOException e) {
            // Reported through ExceptionManager and then rethrown, so the caller still sees the
            // failure.
            ExceptionManager.processServerException(e);
            throw e;
        } finally {
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public Long getUploadedFileSize() {
        return uploadedFileSize;
    }

    /**
     * Must be non-null before an upload with a Context, since the listener unboxes it to add the
     * bytes already sent.
     */
    public void setUploadedFileSize(Long uploadedFileSize) {
        this.uploadedFileSize = uploadedFileSize;
    }
}
