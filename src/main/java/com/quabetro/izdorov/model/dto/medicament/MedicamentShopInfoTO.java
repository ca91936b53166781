package com.quabetro.izdorov.model.dto.medicament;

/**
 * The shop's texts about a product. Each part may be null; how_use keeps the shop's key.
 */
public class MedicamentShopInfoTO {

    private String video;

    private String reason;

    private String description;

    private String contents;

    private String additional;

    private String how_use;

    public MedicamentShopInfoTO() {
    }

    public String getVideo() {
        return video;
    }

    public String getReason() {
        return reason;
    }

    public String getDescription() {
        return description;
    }

    public String getContents() {
        return contents;
    }

    public String getAdditional() {
        return additional;
    }

    public String getHow_use() {
        return how_use;
    }
}
