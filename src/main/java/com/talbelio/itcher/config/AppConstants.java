/*
 * Three public static string lists filled once by static initializers when the class loads:
 * readPermissions, allowedSchemes with http and https, and allowedDomains with a single host. The
 * lists are ordinary ArrayLists that any code can change at run time.
 */
package com.talbelio.itcher.config;

import java.util.ArrayList;
import java.util.Collection;

public final class AppConstants {

    public static Collection<String> readPermissions = new ArrayList<>();
    static {
        readPermissions.add("public_profile");
        readPermissions.add("email");
    }

    public static Collection<String> allowedSchemes = new ArrayList<>();
    static {
        allowedSchemes.add("http");
        allowedSchemes.add("https");
    }

    public static Collection<String> allowedDomains = new ArrayList<>();
    static {
        allowedDomains.add("service.example");
    }
}
