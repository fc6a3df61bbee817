/*
 * Implementations come from AdManagerCustomizer.createAgePolicy; AdPartnerManager calls
 * isPartnerComplyAge only when the age-policy check flag is on.
 */
package com.velsavan.ad.manager;

import java.util.Date;

/**
 * The user's birthday and which partners may serve a user of that age.
 */
public interface AgePolicyManager {
    boolean isUserBirthdaySet();

    Date getUserBirthday();

    void setUserBirthday(Date birthday);

    boolean isPartnerComplyAge(String partner);
}
