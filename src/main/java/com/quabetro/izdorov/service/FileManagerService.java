package com.quabetro.izdorov.service;

import android.content.Context;

import com.quabetro.izdorov.app.HPApplication;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Places on the device where the app keeps its files: the database folder and the images folder,
 * both in the app's private storage. Each folder is created when its path is asked for.
 */
public class FileManagerService {

    private static final String IMAGES_FOLDER = "images";
    private static final String DB_FILE = "hp.db";

    private static FileManagerService instance;

    private FileManagerService() {}

    public static synchronized FileManagerService getInstance() {
        if (instance == null) {
            instance = new FileManagerService();
        }
        return instance;
    }

    /**
     * The app's databases folder, without a trailing separator.
     */
    public String getAbsolutePathToDB() {
        File dir = getContext().getDatabasePath(DB_FILE).getParentFile();
        return ensureDir(dir);
    }

    /**
     * The root folder of stored images; each ImageType keeps its files in a sub-folder.
     */
    public String getAbsolutePathToImages() {
        File dir = new File(getContext().getFilesDir(), IMAGES_FOLDER);
        return ensureDir(dir);
    }

    /**
     * True when the app's assets hold a file of that name at their top level.
     */
    public boolean assetExists(String name) {
        try {
            String[] names = getContext().getAssets().list("");
            return names != null && Arrays.asList(names).contains(name);
        } catch (IOException e) {
            return false;
        }
    }

    private static String ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static Context getContext() {
        return HPApplication.getContext();
    }
}
