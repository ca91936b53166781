package com.quabetro.izdorov.activity.other_test;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.ImageManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.service.FileManagerService;
import com.quabetro.izdorov.sync.job.post.DownloadImageJob;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Shows one attachment of an other test full screen: an image, or the first page of a PDF. A file
 * that is not on this device yet (a second install) is downloaded first.
 */
public class OTViewImageActivity extends BaseMenuActivity {

    public static final String EXTRA_FILE_NAME = "file_name";
    public static final String EXTRA_FILE_ID = "file_id";

    private static final int MAX_SIZE = 1024;

    private ImageView zoomImage;
    private TextView noAvailable;
    private TextView fileName;

    private String name;
    private Long fileId;
    private boolean isDownloadStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_zoom_image);
        super.onCreate(savedInstanceState);

        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initTitle(R.string.ot_view_image);
            name = getIntent().getStringExtra(EXTRA_FILE_NAME);
            if (getIntent().hasExtra(EXTRA_FILE_ID)) {
                fileId = (Long) getIntent().getSerializableExtra(EXTRA_FILE_ID);
            }
            fileName.setText(name);
            showFile();
        }
    }

    @Override
    public void initComponents() {
        zoomImage = (ImageView) findViewById(R.id.zoom_image);
        noAvailable = (TextView) findViewById(R.id.no_available);
        fileName = (TextView) findViewById(R.id.file_name);
    }

    @Override
    public void initListeners() {
    }

    private String getPath() {
        return FileManagerService.getInstance().getAbsolutePathToImages() + File.separator
                + ImageType.IMAGE_OTHER_TESTS.getName() + File.separator + name;
    }

    private void showFile() {
        File file = new File(getPath());
        if (!file.exists()) {
            if (fileId != null && !isDownloadStarted) {
                isDownloadStarted = true;
                noAvailable.setText(R.string.downloading);
                showNotAvailable();
                HPRuntimeModel.getInstance().setDownloadCancel(false);
                SyncManager.getInstance().addJob(new DownloadImageJob(HPController.getServerUrl()
                        + getResources().getString(R.string.url_other_tests_files) + File.separator + fileId,
                        name, ImageType.IMAGE_OTHER_TESTS, downloadCallback, null), Priority.HIGH);
            } else {
                noAvailable.setText(R.string.ot_image_no_available);
                showNotAvailable();
            }
            return;
        }
        if (name.toLowerCase().endsWith(".pdf")) {
            Bitmap page = renderFirstPage(file);
            if (page != null) {
                zoomImage.setImageBitmap(page);
                showImage();
            } else {
                noAvailable.setText(R.string.check_pdf_viewer);
                showNotAvailable();
            }
        } else {
            ImageManager.getInstance().loadBitmap(file.getPath(), zoomImage, MAX_SIZE, MAX_SIZE, false);
            showImage();
        }
    }

    private Bitmap renderFirstPage(File file) {
        ParcelFileDescriptor descriptor = null;
        PdfRenderer renderer = null;
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            if (renderer.getPageCount() == 0) {
                return null;
            }
            PdfRenderer.Page page = renderer.openPage(0);
            float scale = Math.min(1f, (float) MAX_SIZE / Math.max(page.getWidth(), page.getHeight()));
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (page.getWidth() * scale)),
                    Math.max(1, (int) (page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            return bitmap;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showImage() {
        zoomImage.setVisibility(View.VISIBLE);
        noAvailable.setVisibility(View.GONE);
    }

    private void showNotAvailable() {
        zoomImage.setVisibility(View.GONE);
        noAvailable.setVisibility(View.VISIBLE);
    }

    private SCallback downloadCallback = new SCallback() {
        @Override
        public void run(Object value) {
            HPApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        showFile();
                    }
                }
            });
        }

        @Override
        public void runCategory(Collection<SMParameterE> values) {
        }
    };

    @Override
    public void onBackPressed() {
        HPRuntimeModel.getInstance().setDownloadCancel(true);
        finish();
    }
}
