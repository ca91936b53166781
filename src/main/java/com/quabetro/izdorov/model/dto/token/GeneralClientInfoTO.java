package com.quabetro.izdorov.model.dto.token;

import com.quabetro.izdorov.component.section.GenderType;
import com.quabetro.izdorov.model.ext.DateEx;

/**
 * A client's account and profile, sent to register and to update the profile. activity is the
 * SportActivityType value (0 to 2). Fields left null are not changed by a profile update.
 */
public class GeneralClientInfoTO {

    private String username;

    private String password;

    private String email;

    private String language;

    private GenderType gender;

    private Double height;

    private Double weight;

    private Long activity;

    private DateEx birthDate;

    public GeneralClientInfoTO(String username, String password, String email, String language) {
        this.username = username;
        this.password = password;
        this.email = email;
        this.language = language;
    }

    public void setGender(GenderType gender) {
        this.gender = gender;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public void setActivity(Long activity) {
        this.activity = activity;
    }

    public void setBirthDate(DateEx birthDate) {
        this.birthDate = birthDate;
    }
}
