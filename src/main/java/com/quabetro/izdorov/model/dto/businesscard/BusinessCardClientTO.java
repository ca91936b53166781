package com.quabetro.izdorov.model.dto.businesscard;

import java.io.Serializable;

/**
 * The client's business card. It is kept serialized in UserE.clientCardData, so it must stay
 * Serializable.
 */
public class BusinessCardClientTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String displayName;

    private String email;

    public BusinessCardClientTO() {
    }
}
