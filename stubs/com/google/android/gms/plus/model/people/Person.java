// Stand-in for the Google+ person model (not served by any registry here), with the getters the
// app reads.
package com.google.android.gms.plus.model.people;

public interface Person {

    interface Name {
        String getFamilyName();

        String getGivenName();
    }

    interface Image {
        String getUrl();
    }

    String getAboutMe();

    String getBirthday();

    String getDisplayName();

    int getGender();

    String getId();

    Image getImage();

    String getLanguage();

    Name getName();

    String getNickname();
}
