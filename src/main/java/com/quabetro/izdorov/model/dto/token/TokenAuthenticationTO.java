/*
 * Carries the sign-in reply as read-only data. The class has only a no-argument constructor and
 * getters, so its private fields can be filled only by reflection, as a JSON mapper does;
 * otherwise they keep their defaults.
 */
package com.quabetro.izdorov.model.dto.token;

import com.quabetro.izdorov.component.section.GenderType;
import com.quabetro.izdorov.model.enums.UserType;
import com.quabetro.izdorov.model.ext.DateEx;

/**
 * The server's answer to a sign-in: the session token and the user's identity and profile as last
 * saved on the server. username is the account name even when the user signed in by e-mail.
 */
public class TokenAuthenticationTO {

    private String token;

    private String staticDataBaseUrl;

    private Long userId;

    /**
     * Boxed, so it stays null when the answer has no value; unbox only after a null check.
     */
    private Long expertId;

    private UserType userType;

    private String username;

    private String displayName;

    private String uvSso;

    /**
     * A primitive, so an answer without this field reads as false rather than null; every other
     * field here is a reference type and reads as null when absent.
     */
    private boolean workWithExpert;

    private String email;

    private GenderType gender;

    private Double height;

    private Double weight;

    private Long activity;

    private DateEx birthDate;

    /**
     * Needed because no other constructor exists: the instance is created empty and its fields are
     * set afterwards.
     */
    public TokenAuthenticationTO() {
    }

    public String getToken() {
        return token;
    }

    public String getStaticDataBaseUrl() {
        return staticDataBaseUrl;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getExpertId() {
        return expertId;
    }

    public UserType getUserType() {
        return userType;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUvSso() {
        return uvSso;
    }

    public boolean isWorkWithExpert() {
        return workWithExpert;
    }

    public String getEmail() {
        return email;
    }

    public GenderType getGender() {
        return gender;
    }

    public Double getHeight() {
        return height;
    }

    public Double getWeight() {
        return weight;
    }

    public Long getActivity() {
        return activity;
    }

    public DateEx getBirthDate() {
        return birthDate;
    }
}
