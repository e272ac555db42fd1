/*
 * Static helpers for server requests: a hashed login key, API and file URLs built from a server
 * name, semicolon-joined ids and image URLs. Child lookup and image URLs read state from
 * VigiloAPIManager.INSTANCE, which must already hold the current children and a file URL.
 */
package no.ralmetix.vigilo.api.library.utils;

import java.util.ArrayList;

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.api.library.models.enums.ImageType;

public final class APIUtils {

    /** System property that points the server URLs at a local stand-in server, e.g. http://127.0.0.1:8089 */
    public static final String SERVER_URL_PROPERTY = "vigilo.server.url";

    /**
     * Hashes the password, appends that digest to the username and hashes again, so changing
     * either part changes the key.
     */
    public static String privateKey(String username, String password) {
        return EncryptionUtils.md5(username + EncryptionUtils.md5(password));
    }

    /**
     * When the system property is set it takes precedence, giving the property value, a slash, the
     * server name and /api?json; otherwise the server name becomes the subdomain of a fixed HTTPS
     * host.
     */
    public static String serverAPIURL(String server) {
        if (System.getProperty(SERVER_URL_PROPERTY) != null) {
            return System.getProperty(SERVER_URL_PROPERTY) + "/" + server + "/api?json";
        }
        return "https://" + server + ".vigilo.no/api?json";
    }

    public static String serverFilesURL(String server) {
        if (System.getProperty(SERVER_URL_PROPERTY) != null) {
            return System.getProperty(SERVER_URL_PROPERTY) + "/" + server + "/file";
        }
        return "https://" + server + ".vigilo.no/file";
    }

    /**
     * Matches both names ignoring case and returns the first hit; Integer.MIN_VALUE means no
     * match, so callers must test for it rather than for null.
     */
    public static Integer childIdentifierWithName(String firstName, String lastName) {
        for (Child child : VigiloAPIManager.INSTANCE.getCurrentChildren()) {
            if (firstName.equalsIgnoreCase(child.getFirstName()) && lastName.equalsIgnoreCase(child.getLastName())) {
                return child.getId();
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * For example, [3, 7] gives "3;7", and an empty list gives an empty string.
     */
    public static String identifiersAsString(ArrayList<Integer> ids) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Integer id : ids) {
            stringBuilder.append(id + ";");
        }
        // Drop the trailing separator, if any
        if (stringBuilder.length() > 0) {
            stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), "");
        }

        return  stringBuilder.toString();
    }

    /**
     * For example, id 42 with IMAGE_MEDIUM gives the file URL plus /viewbyid/id/42/type/5; a null
     * imageType throws at the switch.
     */
    public static String imageURL(final Integer imageId, final ImageType imageType) {
        int imageTypeCode;
        switch (imageType) {
            case IMAGE_SMALL_THUMBNAIL:
                imageTypeCode = 2;
                break;
            case IMAGE_BIG_THUMBNAIL:
                imageTypeCode = 3;
                break;
            case IMAGE_SMALLER:
                imageTypeCode = 8;
                break;
            case IMAGE_SMALL:
                imageTypeCode = 4;
                break;
            case IMAGE_MEDIUM:
                imageTypeCode = 5;
                break;
            case IMAGE_LARGE:
                imageTypeCode = 6;
                break;
            case IMAGE_FULL:
                imageTypeCode = 1;
                break;
            default:
                imageTypeCode = 1;
                break;
        }

        return VigiloAPIManager.INSTANCE.getServerFilesURL() + "/viewbyid/id/" + imageId + "/type/" + imageTypeCode;
    }
}
