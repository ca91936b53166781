package com.quabetro.izdorov.model.entity.otherexaminations;

/**
 * One slot of the attachment strip of an other examination: a file on disk (or, with no path,
 * the "add" slot). id is the stored OtherExaminationFileE's id, null for a file not saved yet.
 * Only image files can be opened in the preview. Not stored.
 */
public class OtherExaminationBitmap {

    private static int lastInnerId = 0;

    private final int innerId;
    private String imagePath;
    private String fileName;
    private Long id;
    private boolean active;
    private boolean isImage;

    public OtherExaminationBitmap(String imagePath, boolean active) {
        this(imagePath, null, null, active, false);
    }

    public OtherExaminationBitmap(String imagePath, String fileName, boolean active, boolean isImage) {
        this(imagePath, fileName, null, active, isImage);
    }

    public OtherExaminationBitmap(String imagePath, String fileName, Long id, boolean active, boolean isImage) {
        this.innerId = nextInnerId();
        this.imagePath = imagePath;
        this.fileName = fileName;
        this.id = id;
        this.active = active;
        this.isImage = isImage;
    }

    private static synchronized int nextInnerId() {
        return ++lastInnerId;
    }

    public int getInnerId() {
        return innerId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * True for the add slot and for an image file, which the preview can show.
     */
    public boolean isAvailable() {
        return imagePath == null || isImage;
    }
}
