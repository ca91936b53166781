package com.quabetro.izdorov.model.dto.businesscard;

import java.io.Serializable;

/**
 * The business card of the client's expert. It is kept serialized in UserE.expertCardData, so it
 * must stay Serializable.
 */
public class BusinessCardExpertTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String displayName;

    private String email;

    public BusinessCardExpertTO() {
    }
}
