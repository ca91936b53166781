package com.quabetro.izdorov.model.other;

/**
 * One tutorial page: title, text, a drawable resource id for the picture and a string resource id
 * for the start of its video address.
 */
public class TutorialData {

    private String title;
    private String contentText;
    private int image;
    private int url;

    public TutorialData(String title, String contentText, int image, int url) {
        this.title = title;
        this.contentText = contentText;
        this.image = image;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getContentText() {
        return contentText;
    }

    public int getImage() {
        return image;
    }

    public int getUrl() {
        return url;
    }
}
