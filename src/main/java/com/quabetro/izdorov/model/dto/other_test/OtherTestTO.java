/*
 * Describes one examination of another kind exchanged with the server: title, description, day,
 * category and the attached files. The server id and active flag are inherited from BaseTO.
 */
package com.quabetro.izdorov.model.dto.other_test;

import com.quabetro.izdorov.model.dto.BaseTO;
import com.quabetro.izdorov.model.ext.DateEx;

import java.util.List;

/**
 * An examination of another kind (X-ray, ultrasound, ...) on a day, of the category typeId, with
 * the files attached to it.
 */
public class OtherTestTO extends BaseTO {

    private String title;

    private String description;

    /**
     * Uses DateEx, the same day type as schedules and measurement values.
     */
    private DateEx date;

    private Long typeId;

    /**
     * This field has only a getter, so the client reads the attachments but cannot replace the
     * list through this class. It is null when none were sent.
     */
    private List<OtherTestAttachedFileTO> attachedFiles;

    public OtherTestTO() {
        super();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public DateEx getDate() {
        return date;
    }

    public void setDate(DateEx date) {
        this.date = date;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public List<OtherTestAttachedFileTO> getAttachedFiles() {
        return attachedFiles;
    }
}
