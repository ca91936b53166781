/*
 * Carries the client and expert comments on one measurement category for one day, in both
 * directions of sync.
 */
package com.quabetro.izdorov.model.dto.measurement;

import com.quabetro.izdorov.model.ext.DateEx;

/**
 * The comments on a measurement category on one day.
 */
public class MeasurementCategoryCommentTO {

    /**
     * This is the server id of the category. SMCommentConverter resolves it against the stored
     * categories and drops the comment if none matches.
     */
    private Long categoryId;

    private DateEx date;

    private String clientComment;

    /**
     * The field can be read but not set here, so a TO built on the client carries no expert
     * comment.
     */
    private String expertComment;

    public MeasurementCategoryCommentTO() {
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public DateEx getDate() {
        return date;
    }

    public void setDate(DateEx date) {
        this.date = date;
    }

    public String getClientComment() {
        return clientComment;
    }

    public void setClientComment(String clientComment) {
        this.clientComment = clientComment;
    }

    public String getExpertComment() {
        return expertComment;
    }
}
