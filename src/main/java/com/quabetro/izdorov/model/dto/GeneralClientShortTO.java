package com.quabetro.izdorov.model.dto;

/**
 * Short info of the signed-in client, as the server lists it under "generalClientShortInfo".
 */
public class GeneralClientShortTO {

    private Long id;

    private String username;

    private String displayName;

    public GeneralClientShortTO() {
    }
}
