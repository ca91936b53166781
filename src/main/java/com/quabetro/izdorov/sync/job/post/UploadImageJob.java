/*
 * Uploads the locally stored image files of other examinations that are not yet synced, then
 * stores the server ids in each file record and marks it synced. execute first collects the
 * unsynced file records, for one entry if one was given and for all entries otherwise. It builds
 * an upload URL with a fresh transaction token for each record and keeps only the files found on
 * disk, summing their sizes. It then seeds the image service's progress totals and uploads the
 * kept files in order. A final broadcast reports progress 100 whenever a context is set, and
 * notifyUI calls the finish callback with null.
 */
package com.quabetro.izdorov.sync.job.post;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.other_test.OtherTestAttachedFileTO;
import com.quabetro.izdorov.model.dto.token.TransactionTokenTO;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationFileEDao;
import com.quabetro.izdorov.service.FileManagerService;
import com.quabetro.izdorov.sync.job.Job;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class UploadImageJob extends Job {
	private Context context;
	private ImageType type;
	private SCallback finishJob;
	/**
	 * Sum in bytes of the files found on disk, passed to the image service as the total for upload
	 * progress.
	 */
	private Long totalSize = 0L;
	private OtherExaminationEntryE entry;
	private TransactionTokenTO transactionToken;

	public UploadImageJob(ImageType type, Context context, OtherExaminationEntryE entry, SCallback finish) {
		this.type = type;
		this.entry = entry;
		this.context = context;
		this.finishJob = finish;
	}

	/**
	 * With this constructor, context, entry and callback stay null: execute gathers unsynced files
	 * of every entry, sends no broadcast, and notifyUI does nothing.
	 */
	public UploadImageJob(ImageType type) {
		this.type = type;
	}

	@Override
	public int execute() {
		try {

			List<NewFile> files = new ArrayList<NewFile>();

			// No other type is handled, so for any other type the list stays empty and the job
			// returns RESULT_OK after setting both sizes to zero.
			if(type.equals(ImageType.IMAGE_OTHER_TESTS)) {
				List<OtherExaminationFileE> OTfiles;
				if(entry != null) {
					// The entry is refreshed from the database before it is used as the query key
					// for its files.
					OtherExaminationEntryEDao.refreshWithoutSubCollections(entry);
					OTfiles = OtherExaminationFileEDao.getAllUnsyncOEFilesByEntry(entry, true);
				} else {
					OTfiles = OtherExaminationFileEDao.getAllUnsyncOEFiles(true);
				}
				if(OTfiles != null && OTfiles.size() > 0) {
					for (OtherExaminationFileE file : OTfiles) {

						// Every file record gets its own token request, even one whose file turns
						// out to be missing below.
						transactionToken = ServerServiceManager.getInstance().getTransactionTokenService().getTransactionToken();

						// For entry id 42 the URL is the server URL, then the items path, then
						// "/42/files?", then the token parameter name, "=" and the token.
						String url = HPController.getServerUrl() + HPApplication.getInstance().getString(R.string.url_other_tests_items) +
								File.separator + file.getEntry().getEntryId() + File.separator + "files?" + HPApplication.getInstance().getString(R.string.transaction_token) + "=" + transactionToken.getTransactionToken();

						// Local path is the images root, then the image type's name, then the
						// stored file name.
						NewFile newFile = new NewFile(FileManagerService.getInstance().getAbsolutePathToImages() + File.separator + type.getName() + File.separator + file.getName(), url, file);
						File _file = new File(newFile.getFilePath());
						// Records whose file is missing are neither uploaded nor counted in
						// totalSize, and they stay unsynced.
						if (_file.exists()) {
							totalSize += _file.length();
							files.add(newFile);
						}
					}
				}
			}

			// Totals are set before any upload so that the service can measure progress against
			// totalSize, starting from zero.
			ServerServiceManager.getInstance().getImageService().setTotalSize(totalSize);
			ServerServiceManager.getInstance().getImageService().setUploadedFileSize(0L);
			for (NewFile file : files) {
				if(type.equals(ImageType.IMAGE_OTHER_TESTS)) {
					// Each upload is followed at once by storing the server id and generated id
					// and marking the record synced. If a later upload fails, earlier files stay
					// synced and the rest remain for a later run.
					OtherTestAttachedFileTO uploadedFile = ServerServiceManager.getInstance().getImageService().uploadImage(file, type, context);
					file.getFile().setFileId(uploadedFile.getId());
					file.getFile().setGeneratedId(uploadedFile.getGeneratedId());
					OtherExaminationFileEDao.update(file.getFile());
					OtherExaminationFileEDao.markAsSync(file.getFile());
				}
			}
			return Job.RESULT_OK;
		}catch (SocketTimeoutException e) {
			return Job.RESULT_TIMEOUT;
		} catch (ServerConnectionException e) {
			e.printStackTrace();
			return Job.RESULT_BACKEND_FAULT;
		} catch (SQLException e) {
			e.printStackTrace();
			return Job.RESULT_DATABASE_FAULT;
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
		} finally {
			// Runs on success and on every caught failure, so listeners always receive a final
			// progress of 100.
			if(context != null) {
				Intent intent = new Intent("imageUpdateProgress");
				intent.putExtra("progress", 100);
				context.sendBroadcast(intent);
			}
		}
	}

	@Override
	public void notifyUI() {
		if(finishJob != null) {
			finishJob.run(null);
		}
	}

	/**
	 * Holds one upload: the local file path, its target URL, and the database record to update
	 * once the server answers.
	 */
	public class NewFile {
		private String filePath;
		private String url;
		private OtherExaminationFileE file;

		public NewFile(String filePath, String url, OtherExaminationFileE file) {
			this.filePath = filePath;
			this.url = url;
			this.file = file;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public OtherExaminationFileE getFile() {
			return file;
		}

		public void setFile(OtherExaminationFileE file) {
			this.file = file;
		}
	}
}
