/*
 * Screen for creating, editing or deleting an "other examination" entry, with a title, category,
 * date, comment and up to a handful of attached files. refreshData loads categories, the entry and
 * its file list on a background task, then rebuilds the sections and fills the image gallery.
 * Images the gallery lists but that are missing on disk are queued for download. The user adds
 * attachments from the gallery's add tile through a picker or the camera, and the results come
 * back in onActivityResult. Saving writes the entry locally, then either queues sync and upload
 * jobs or finishes at once when offline. The upload reports progress through a broadcast receiver
 * that drives a progress dialog.
 */
package com.quabetro.izdorov.activity.other_test;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.other.AddOrEditTestActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ImageManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.controller.adapter.OTImageAdapter;
import com.quabetro.izdorov.fragment.MWheelDialogFragment;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationBitmap;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.other.wheel.WheelDataOtherTest;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationFileEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.otherExaminationLoc.OtherExaminationCategoryLocEDao;
import com.quabetro.izdorov.service.FileManagerService;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.delete.other.DeleteUnsyncOtherEaminationDataJob;
import com.quabetro.izdorov.sync.job.delete.other.DeleteUnsyncOtherExaminationFilesJob;
import com.quabetro.izdorov.sync.job.post.DownloadImageJob;
import com.quabetro.izdorov.sync.job.post.UploadImageJob;
import com.quabetro.izdorov.sync.job.post.other.PostCreateOrUpdateUnsyncOtherExaminationDataJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.ImageUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class OTAddOrEditActivity extends AddOrEditTestActivity {

    /**
     * Request codes that onActivityResult uses to tell a picker result from a camera result.
     */
    private static final int IMAGE_PICKER = 124;
    private static final int TAKE_PHOTO = 123;
    private TextView pictureText;
    private EditText testName;
    private EditText comment;
    private Gallery gallery;
    private ImageView picture;

    private LinearLayout container;
    private LinearLayout deleteLayout;
    private LinearLayout deleteButton;

    /**
     * Gallery backing list. Index 0 is always the add tile (null path), set by initData, and
     * stored files follow it. Deleted items stay in the list but are flagged inactive.
     */
    private ArrayList<OtherExaminationBitmap> images = new ArrayList<OtherExaminationBitmap>();
    /**
     * Stored image files that have a server file id but no local copy. initData fills this and
     * updateFiles queues one download for each.
     */
    private ArrayList<OtherExaminationFileE> filesForUpdate = new ArrayList<>();
    private BroadcastReceiver rec;

    private OTImageAdapter imgAdapter;
    private SCallback deleteCallback;
    private SCallback finishJob;

    private OtherExaminationEntryE selectOTEntry;
    private OtherExaminationCategoryLocE selectOTCategoryLoc;
    private List<OtherExaminationCategoryLocE> locCategoryList;

    private ProgressDialog progressDialog;

    /**
     * Static, so the camera target path survives the activity being recreated while the camera app
     * is in front, as long as the process lives. It also carries the picked or copied path between
     * the picker steps.
     */
    private static String imagePath;
    /**
     * Pixel size requested from ImageManager when the large preview is loaded.
     */
    private static final int targetW = 300;
    private static final int targetH = 300;
    /**
     * Path shown in the large preview. Tapping the same item again skips the reload.
     */
    private String lastViewedImagePath = null;
    private boolean isUpdateFiles = false;

    /**
     * Set on the first accepted save tap and cleared only when validation fails. This blocks
     * double saves, and it stops onBackPressed from deleting the copied files after a save.
     */
    private boolean isSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and isEditMode are set before super.onCreate, so anything the superclass does
        // during creation already sees the views and the mode.
        setContentView(R.layout.screen_ot_add_or_edit);
        isEditMode = HPRuntimeModel.getInstance().getTestIsEditMode();
        super.onCreate(savedInstanceState);
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            setTitle(isEditMode ? R.string.activity_title_other_test_edit : R.string.activity_title_other_test_add);
            dialogGroupType = new MWheelDialogFragment();
            ((MWheelDialogFragment) dialogGroupType).initData(dialogCallback, new WheelDataOtherTest());
            // gallery and deleteCallback must already be assigned by initComponents and
            // initListeners by this point, or the adapter gets a null delete callback.
            imgAdapter = new OTImageAdapter(this, images, deleteCallback);
            gallery.setAdapter(imgAdapter);

            refreshData();
        }
    }

    private void updateFiles() {
        for (OtherExaminationFileE file : filesForUpdate) {
            // One low-priority download per missing file. The URL is the server base, the files
            // path resource, a separator and the file id, and the file is saved under its stored
            // name in the other-tests image folder.
            SyncManager.getInstance().addJob(new DownloadImageJob(HPController.getServerUrl() + getResources().getString(R.string.url_other_tests_files) + File.separator + file.getFileId(),
                    file.getName(), ImageType.IMAGE_OTHER_TESTS, new SCallback() {
                @Override
                public void run(Object value) {
                    // The download callback may arrive off the main thread, so the redraw is
                    // posted to the main handler.
                    HPApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // This flag keeps any later load from rebuilding filesForUpdate or
                            // queuing the downloads again. Only the gallery is redrawn: a reload
                            // would drop the attachments and edits that the user has not saved.
                            isUpdateFiles = true;
                            imgAdapter.notifyDataSetChanged();
                        }
                    });

                }

                @Override
                public void runCategory(Collection<SMParameterE> categoryList) {

                }
            }, null), Priority.LOW);
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();

        dialogCallback = new SCallback() {
            @Override
            public void run(Object value) {
                // The wheel dialog leaves its choice in HPRuntimeModel, so the callback reads it
                // from there rather than from value.
                selectOTCategoryLoc = HPRuntimeModel.getInstance().getSelectOTCategoryLocForAddOrEdit();
                if (selectOTCategoryLoc != null && selectOTCategoryLoc.getName() != null) {
                    typeSection.updateData(selectOTCategoryLoc.getName());
                }
            }

            @Override
            public void runCategory(Collection<SMParameterE> categoryList) {

            }
        };

        typeSectionCallback = new SCallback() {
            @Override
            public void run(Object value) {
                // Tapping the type section opens the category wheel set up in onCreate.
                dialogGroupType.show(getFragmentManager(), "otherTestAll");
            }

            @Override
            public void runCategory(Collection<SMParameterE> categoryList) {

            }
        };

        deleteCallback = new SCallback() {
            @Override
            public void run(Object value) {

                DialogUtils.createAlertDialog(OTAddOrEditActivity.this, R.string.ot_test_image_dialog_title, R.string.ot_delete_image_dialog_text, R.string.button_yes, R.string.button_cancel, new Runnable() {
                    @Override
                    public void run() {
                        if (value != null) {
                            // value is the innerId of the tapped gallery item. Matching bitmaps
                            // are only flagged inactive, so the list still holds them for the
                            // save, while the adapter removes the item from view.
                            int innerId = (Integer) value;
                            for (OtherExaminationBitmap bitmap : images) {
                                if (bitmap.getInnerId() == innerId) {
                                    images.get(images.indexOf(bitmap)).setActive(false);
                                }
                            }
                            imgAdapter.removeItem(innerId);
                        }

                        // The preview is cleared even if another image was shown, and the
                        // placeholder text comes back.
                        lastViewedImagePath = null;
                        pictureText.setVisibility(View.VISIBLE);
                        picture.setImageBitmap(null);
                        picture.setVisibility(View.GONE);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Cancel: nothing to do
                    }
                });
            }

            @Override
            public void runCategory(Collection<SMParameterE> categoryList) {

            }
        };

        finishJob = new SCallback() {
            @Override
            public void run(Object value) {
                // Upload jobs may call back off the main thread, so finishing is posted to the
                // main handler. The activity counter is reset to 1 and RESULT_OK lets the caller
                // reload.
                HPApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ImageManager.getInstance().clearCache();
                        HPModel.getInstance().setActivitiesCount(1);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void runCategory(Collection<SMParameterE> categoryList) {

            }
        };

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtils.createAlertDialog(OTAddOrEditActivity.this, R.string.ot_test_dialog_title, R.string.ot_delete_dialog_text, R.string.button_yes, R.string.button_cancel,
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // An entry with no entry id is deleted locally with its
                                    // children. An entry that has one is only marked inactive and
                                    // updated, so the queued delete job can act on it. The job is
                                    // queued and the screen closes even if the database call
                                    // threw.
                                    if (selectOTEntry.getEntryId() == null) {
                                        OtherExaminationEntryEDao.deleteCascade(selectOTEntry);
                                    } else {
                                        selectOTEntry.setIsActive(false);
                                        OtherExaminationEntryEDao.update(selectOTEntry);
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }

                                SyncManager.getInstance().addJob(new DeleteUnsyncOtherEaminationDataJob(), Priority.LOW);

                                HPController.hiddenKeyboard(OTAddOrEditActivity.this);

                                setResult(RESULT_OK);
                                finish();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
            }
        });

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                OtherExaminationBitmap item = imgAdapter.getItem(position);
                // Unavailable items ignore taps. An item with a path opens the preview, and the
                // add tile (null path) clears the preview and offers a new attachment.
                if (item.isAvailable()) {
                    if (item.getImagePath() != null) {
                        if (lastViewedImagePath == null || !lastViewedImagePath.equals(item.getImagePath())) {
                            ImageManager.getInstance().loadBitmap(item.getImagePath(), picture, targetW, targetH, false);
                            lastViewedImagePath = item.getImagePath();
                            picture.setVisibility(View.VISIBLE);
                            pictureText.setVisibility(View.GONE);
                            imgAdapter.setSelectItem(item);
                            imgAdapter.notifyDataSetChanged();
                        }
                    } else {
                        pictureText.setVisibility(View.VISIBLE);
                        picture.setImageBitmap(null);
                        lastViewedImagePath = null;
                        picture.setVisibility(View.GONE);
                        imgAdapter.setSelectItem(null);
                        imgAdapter.notifyDataSetChanged();

                        // The count includes the add tile. For example, the tile plus five files
                        // gives 6, and the error dialog shows instead of the picker.
                        if (imgAdapter.getCount() < 6) {
                            DialogUtils.createAddImagePicker(OTAddOrEditActivity.this, getString(R.string.ot_dialog_title),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // The app-wide activity counter is raised before
                                            // leaving for the picker or camera. onActivityResult
                                            // lowers it again.
                                            HPModel.getInstance().setActivitiesCount(HPModel.getInstance().getActivitiesCount() + 1);
                                            Intent pickIntent = new Intent();
                                            pickIntent.setType("image/*");
                                            pickIntent.setAction(Intent.ACTION_GET_CONTENT);

                                            startActivityForResult(Intent.createChooser(pickIntent, "Select Picture"), IMAGE_PICKER);
                                        }
                                    },
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            HPModel.getInstance().setActivitiesCount(HPModel.getInstance().getActivitiesCount() + 1);
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            // A new empty file is created first, and its path is
                                            // passed as EXTRA_OUTPUT so the camera writes the
                                            // photo straight to it. If the camera is cancelled,
                                            // onActivityResult deletes it.
                                            File imageFile = ImageUtils.getNewFile(ImageType.IMAGE_OTHER_TESTS);
                                            imagePath = imageFile.getPath();
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                                            startActivityForResult(intent, TAKE_PHOTO);

                                        }
                                    });
                        } else {
                            DialogUtils.createErrorDialog(OTAddOrEditActivity.this, R.string.dialog_er_ot_max_files);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initComponents() {
        container = (LinearLayout) findViewById(R.id.container);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
        deleteButton = (LinearLayout) findViewById(R.id.delete_button);
        testName = (EditText) findViewById(R.id.name);
        comment = (EditText) findViewById(R.id.comment);
        gallery = (Gallery) findViewById(R.id.gallery);
        picture = (ImageView) findViewById(R.id.picture);
        pictureText = (TextView) findViewById(R.id.picture_text);

        // The dialog starts indeterminate and switches to a 0 to 100 bar once the receiver gets a
        // real progress value.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.horizontal_progress_bar_blue));
        progressDialog.setMessage(getResources().getString(R.string.ot_uploading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);

        // The receiver is registered here and unregistered in onDestroy. The two must stay paired.
        initBrodcast();
    }

    private void initBrodcast() {
        rec = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast shows the dialog. A progress of -1 or lower keeps it
                // indeterminate. At 100 the bar is reset to 0 and indeterminate and then
                // cancelled, so the next upload starts clean.
                final int progress = intent.getExtras().getInt("progress");
                final int MAX_PROGRESS = 100;

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

                if (progress > -1) {
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgress(progress);
                    if (progress == MAX_PROGRESS) {
                        progressDialog.setProgress(0);
                        progressDialog.cancel();
                        progressDialog.setIndeterminate(true);
                        rec.clearAbortBroadcast();
                    }
                }
            }
        };
        // Listens only for the "imageUpdateProgress" action. Each intent must carry extras, or
        // getExtras() is null.
        this.registerReceiver(rec, new IntentFilter(new IntentFilter("imageUpdateProgress")));
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Database work runs in doInBackground, and every view change waits for onPostExecute on
        // the main thread.
        new HPAsyncTask(this) {
            @Override
            protected Object doInBackground(Object... objects) {
                OTAddOrEditActivity.this.initData();
                return null;
            }

            @Override
            protected void onPostExecute(Object value) {
                // Missing files are queued for download only on the first load.
                if (!OTAddOrEditActivity.this.isUpdateFiles) {
                    OTAddOrEditActivity.this.updateFiles();
                }
                // The adapter gets the freshly rebuilt list, so items added or deleted before a
                // reload are replaced by the stored state.
                OTAddOrEditActivity.this.imgAdapter.setImageBitmaps(images);
                OTAddOrEditActivity.this.imgAdapter.notifyDataSetChanged();

                initSections();
                addAllSections();

                // Sections are rebuilt from the loaded data, and the container swaps in the new
                // layout from sc.
                container.removeAllViews();
                container.addView(sc.getFullLayout(true));

                super.onPostExecute(value);
            }
        }.execute();
    }

    private void initData() {
        try {
            // The list is rebuilt from scratch on each load, and the add tile goes back to index 0
            // below.
            images.clear();

            locCategoryList = (ArrayList<OtherExaminationCategoryLocE>) OtherExaminationCategoryLocEDao.getAllItems(HPModel.getInstance().getLocaleType());

            selectDate = DateUtil.initDate(new Date());

            if (locCategoryList != null && locCategoryList.size() > 0) {
                // Categories are stored as a TreeSet, so the wheel sees them ordered and without
                // duplicates by the entity's own ordering.
                HPRuntimeModel.getInstance().setOtherTestCategoryTypeLocSet(new TreeSet<>(locCategoryList));

                // A new entry preselects the category whose trimmed name equals the localized
                // ot_def_category string. If none matches, selectOTCategoryLoc stays null and
                // saving reports that a type must be chosen.
                if (!isEditMode) {
                    for (OtherExaminationCategoryLocE loc : HPRuntimeModel.getInstance().getOtherTestCategoryTypeLocSet()) {
                        if (loc.getName() != null && loc.getName().trim().equals(getString(R.string.ot_def_category))) {
                            selectOTCategoryLoc = loc; // Set default
                            HPRuntimeModel.getInstance().setSelectOTCategoryLocForAddOrEdit(selectOTCategoryLoc);
                            break;
                        }
                    }
                }
            }

            OtherExaminationBitmap storeBitmap = new OtherExaminationBitmap(null, false);
            images.add(storeBitmap);

            if (isEditMode) {
                selectOTEntry = HPRuntimeModel.getInstance().getSelectOtherExEntry();
                // In edit mode the category is looked up from the entry's category for the current
                // locale, and the date comes from the entry, replacing today's date set above.
                selectOTCategoryLoc = OtherExaminationCategoryLocEDao.getCategoryByParent(selectOTEntry.getCategory(), HPModel.getInstance().getLocaleType());
                selectDate = selectOTEntry.getDate();

                HPRuntimeModel.getInstance().setSelectOTCategoryLocForAddOrEdit(selectOTCategoryLoc);

                if (selectOTEntry != null) {
                    if (selectOTEntry.getFiles() != null) {
                        for (OtherExaminationFileE file : selectOTEntry.getFiles()) {
                            String fileName = file.getName();
                            // Stored files live in the images folder, in a subfolder named by the
                            // image type, under the file's own name.
                            String filePath = FileManagerService.getInstance().getAbsolutePathToImages() + File.separator + ImageType.IMAGE_OTHER_TESTS.getName() + File.separator + file.getName();

                            boolean isImage = false;

                            // A file counts as an image when its name contains one of the listed
                            // extensions. Other files, such as a PDF, are listed but never queued
                            // for download.
                            if (fileName.contains(".png") || fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".gif") || fileName.contains(".bmp")) {
                                isImage = true;
                            }
                            images.add(new OtherExaminationBitmap(filePath, fileName, file.getId(), true, isImage));

                            // Only the first load collects missing files. After the downloads
                            // finish, isUpdateFiles stops a reload from queuing them again.
                            if (!isUpdateFiles && isImage) {
                                File fileToCheck = new File(filePath);
                                if (!fileToCheck.exists() && file.getFileId() != null) {
                                    filesForUpdate.add(file);
                                }
                            }
                        }
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void initSections() {
        // The type section shows an empty value when no category is chosen. The date section shows
        // the "not selected" string when selectDate is null.
        typeSection = new MetadataParamSpinnerTextSection(this,
                getResources().getString(R.string.lab_test_type),
                (selectOTCategoryLoc != null && selectOTCategoryLoc.getName() != null) ? selectOTCategoryLoc.getName()
                        : "",
                typeSectionCallback);

        dateSection = new MetadataParamSpinnerTextSection(this,
                getResources().getString(R.string.lab_test_date),
                (selectDate == null ? getResources().getString(R.string.lab_test_not_selected) : DateUtil.formatDate(selectDate, R.string.format_date_type4)),
                dateSectionCallback);

        // Edit mode fills the text fields from the entry and shows the delete button's layout.
        if (isEditMode) {
            testName.setText(selectOTEntry.getTitle());
            comment.setText(selectOTEntry.getComment());
            deleteLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result, OK or not, ends with the counter decrement at the bottom.
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_PHOTO) {
                // The camera has already written the photo to imagePath, so only the gallery item
                // needs adding, posted to the main handler.
                HPApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        addPicture();
                    }
                });

            }

            if (requestCode == IMAGE_PICKER) {
                Uri pickedUri = data.getData();
                // The DATA column gives the file path behind a media Uri.
                String[] medData = {MediaStore.Images.Media.DATA};

                // Resolve the picked content to a file path
                Cursor picCursor = managedQuery(pickedUri, medData, null, null, null);
                if (picCursor != null) {
                    int columnIndex = picCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    picCursor.moveToFirst();
                    imagePath = picCursor.getString(columnIndex);
                }
                // A document provider may give no file path; the Uri's own path stands in then.
                if (picCursor == null || imagePath == null) {
                    imagePath = pickedUri.getPath();
                }

                File file = new File(imagePath);
                // The limit is 20 × 1024 × 1024 = 20,971,520 bytes, checked before any copy is
                // made.
                if (file.length() > 20 * 1024 * 1024) {
                    DialogUtils.createErrorDialog(OTAddOrEditActivity.this, R.string.dialog_er_ot_max_size);
                    return;
                }

                new HPAsyncTask(OTAddOrEditActivity.this, false) {
                    @Override
                    protected Object doInBackground(Object... objects) {
                        // The extension runs from the last dot, so "scan.pdf" gives ".pdf". That
                        // is accepted and copied into a new file in the other-tests folder, and
                        // imagePath then points at the copy.
                        int dotIndex = imagePath.lastIndexOf(".");
                        String fileExpansion = dotIndex >= 0 ? imagePath.substring(dotIndex) : "";

                        if (fileExpansion.contains(".png") || fileExpansion.contains(".jpg") || fileExpansion.contains(".jpeg") || fileExpansion.contains(".gif") || fileExpansion.contains(".bmp") || fileExpansion.contains(".pdf")) {
                            imagePath = ImageUtils.transferBitmap(imagePath, ImageUtils.getNewFile(ImageType.IMAGE_OTHER_TESTS, fileExpansion).getPath());
                        } else {
                            DialogUtils.createErrorDialog(OTAddOrEditActivity.this, R.string.dialog_er_ot_invalid_file);
                            // A null imagePath tells onPostExecute not to add an item.
                            imagePath = null;
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object value) {
                        super.onPostExecute(value);

                        if (imagePath != null) {
                            addPicture();
                        }
                    }
                }.execute();
            }
        } else if (requestCode == TAKE_PHOTO) {
            // A cancelled camera leaves the empty file created before launch, so it is removed
            // here.
            ImageManager.getInstance().deleteFile(imagePath);
        }

        // Lowers the counter raised before launch but never below 1. For example, 2 becomes 1 and
        // 1 stays 1.
        HPModel.getInstance().setActivitiesCount(HPModel.getInstance().getActivitiesCount() > 1 ? HPModel.getInstance().getActivitiesCount() - 1 : 1);
    }

    private void addPicture() {
        // The path must have something after its last slash, or no item is added.
        if ((imagePath.lastIndexOf("/") + 1) < imagePath.length()) {
            String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);

            boolean isImage = false;

            if (fileName.contains(".png") || fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".gif") || fileName.contains(".bmp")) {
                isImage = true;
            }

            // Only image extensions set isImage. A copied ".pdf" is added as a non-image item.
            OtherExaminationBitmap bitmap = new OtherExaminationBitmap(imagePath, fileName, true, isImage);
            images.add(bitmap);
            imgAdapter.addItem(bitmap);
            imgAdapter.notifyDataSetChanged();
            // Position 1 is the first item after the add tile.
            gallery.setSelection(1);
        }
    }

    @Override
    public int getMenuId() {
        // The menu shows a save button when editing and an add button when creating.
        return isEditMode ? Constants.MENU_GREEN_B_SAVE : Constants.MENU_GREEN_B_ADD;
    }

    @Override
    public void onBackPressed() {
        // Without a save, any file in the images folder that no stored file row references is
        // deleted, which removes copies made in this session. The add tile has no file name and is
        // skipped.
        if (!isSave) {

            new HPAsyncTask(this, false) {
                @Override
                protected Object doInBackground(Object... objects) {
                    try {
                        for (OtherExaminationBitmap bitmap : images) {
                            if (bitmap.getFileName() != null && !OtherExaminationFileEDao.isExistFilesFindByFileName(bitmap.getFileName())) {
                                ImageManager.getInstance().deleteFile(FileManagerService.getInstance().getAbsolutePathToImages() + File.separator + ImageType.IMAGE_OTHER_TESTS.getName() + File.separator + bitmap.getFileName());
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            }.execute();
        }

        // The cache is cleared and the screen closes whether or not the cleanup task has finished.
        ImageManager.getInstance().clearCache();
        super.onBackPressed();
        finish();
    }

    @Override
    public void saveOrUpdateButtonAction() {
        super.saveOrUpdateButtonAction();
        if (!isSave) {
            isSave = true;

            // Validation runs in this order: title, then category, then content. Each failure
            // clears isSave so the user can try again.
            if (testName.getText() == null || testName.getText().length() <= 0) {
                DialogUtils.createErrorDialog(OTAddOrEditActivity.this, R.string.dialog_er_ot_test_name);
                isSave = false;
                return;
            }
            // setData needs a type; a new entry has none when no category bears the default name.
            if (selectOTCategoryLoc == null) {
                DialogUtils.createErrorDialog(OTAddOrEditActivity.this, R.string.activity_title_select_test);
                isSave = false;
                return;
            }
            // An entry needs a comment or at least one attachment. The count is above 1 only when
            // something besides the add tile is in the adapter.
            if ((comment.getText() != null && comment.getText().length() > 0) || imgAdapter.getCount() > 1) {
                new HPAsyncTask(OTAddOrEditActivity.this, false) {
                    @Override
                    protected Object doInBackground(Object... objects) {
                        // A new entry is built and created together with its files. An edit
                        // refreshes the same entry, replaces its file list and updates it. A
                        // failed update is only logged.
                        if (!isEditMode) {
                            selectOTEntry = new OtherExaminationEntryE();
                            selectOTEntry = setData(selectOTEntry);
                            HPController.createOteherExamination(selectOTEntry, images);

                            // A new entry always sets the date in the runtime model. An edit
                            // changes it only if one is already set.
                            HPRuntimeModel.getInstance().setSelectOtherTestDate(selectDate);
                        } else {
                            selectOTEntry = setData(selectOTEntry);
                            selectOTEntry.setFiles(HPController.createOteherExaminationFiles(selectOTEntry, images, true));

                            if (HPRuntimeModel.getInstance().getSelectOtherTestDate() != null) {
                                HPRuntimeModel.getInstance().setSelectOtherTestDate(selectDate);
                            }

                            try {
                                OtherExaminationEntryEDao.update(selectOTEntry);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object value) {
                        // Online, the three jobs are queued in order: remove unsynced deleted
                        // files, post the entry, then upload images. UploadImageJob gets finishJob
                        // to close the screen. Offline, the screen closes at once.
                        if (HPModel.getInstance().getIsOnlineMode()) {
                            SyncManager.getInstance().addJob(new DeleteUnsyncOtherExaminationFilesJob(), Priority.LOW); // deleting unsynced files
                            SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncOtherExaminationDataJob(), Priority.LOW); // sending to server
                            SyncManager.getInstance().addJob(new UploadImageJob(ImageType.IMAGE_OTHER_TESTS, OTAddOrEditActivity.this, selectOTEntry, finishJob), Priority.LOW); // uploading images
                        } else {
                            if (finishJob != null)
                                finishJob.run(null);
                        }
                    }
                }.execute();
            } else {
                DialogUtils.createErrorDialog(OTAddOrEditActivity.this, R.string.dialog_er_ot_comm_and_att);
                isSave = false;
                return;
            }
        }

        // Hides the keyboard after every tap, including those blocked by isSave or failed
        // validation.
        HPController.hiddenKeyboard(this);
    }

    /**
     * Copies the form into the given entry and returns the same object. selectOTCategoryLoc must
     * be non-null here, which the save checks guarantee.
     */
    private OtherExaminationEntryE setData(OtherExaminationEntryE entry) {
        entry.setTitle(testName.getText().toString());
        entry.setCategory(selectOTCategoryLoc.getOtherExaminationCategory());
        entry.setComment(comment.getText().toString());
        entry.setDate(selectDate);

        return entry;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initBrodcast.
        unregisterReceiver(rec);
        super.onDestroy();
    }
}
