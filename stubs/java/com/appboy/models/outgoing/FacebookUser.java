// Stand-in for Braze's Facebook profile (a marketing service): the values it carries.
package com.appboy.models.outgoing;

import com.appboy.enums.Gender;

import java.util.Collection;

public class FacebookUser {
    private final String mDescription;

    public FacebookUser(String facebookId, String firstName, String lastName, String email, String bio,
                        String cityName, Gender gender, Integer numberOfFriends, Collection<String> likes,
                        String birthday) {
        mDescription = "id=" + facebookId + " firstName=" + firstName + " lastName=" + lastName + " email=" + email
                + " bio=" + bio + " city=" + cityName + " gender=" + gender + " friends=" + numberOfFriends
                + " likes=" + likes + " birthday=" + birthday;
    }

    @Override
    public String toString() {
        return mDescription;
    }
}
