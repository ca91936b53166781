package com.quabetro.izdorov.utils;

import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.service.FileManagerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the images the user attaches, kept in one folder per image type.
 */
public class ImageUtils {

    private static final String DEFAULT_EXTENSION = ".jpg";

    public static File getNewFile(ImageType type) {
        return getNewFile(type, DEFAULT_EXTENSION);
    }

    /**
     * A new, not yet existing file in the folder of type, named by the current time; extension
     * includes the dot, e.g. ".png".
     */
    public static File getNewFile(ImageType type, String extension) {
        File folder = new File(FileManagerService.getInstance().getAbsolutePathToImages(), type.getName());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        long time = System.currentTimeMillis();
        File file = new File(folder, "IMG_" + time + extension);
        while (file.exists()) {
            time++;
            file = new File(folder, "IMG_" + time + extension);
        }
        return file;
    }

    /**
     * Copies the picked file to destinationPath and returns that path, or null when the copy
     * fails.
     */
    public static String transferBitmap(String sourcePath, String destinationPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourcePath);
            out = new FileOutputStream(destinationPath);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.flush();
            return destinationPath;
        } catch (IOException e) {
            e.printStackTrace();
            new File(destinationPath).delete();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
