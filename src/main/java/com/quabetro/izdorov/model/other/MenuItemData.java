package com.quabetro.izdorov.model.other;

/**
 * One item of the action bar menu: an icon and a title, both resource ids.
 */
public class MenuItemData {

    private int icon;
    private int title;

    public MenuItemData(int icon, int title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }
}
