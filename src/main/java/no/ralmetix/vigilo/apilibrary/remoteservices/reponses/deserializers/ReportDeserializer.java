/*
 * Holds the JSON key names of a report record, including a nested main_image object whose own id
 * is read with the same "id" key.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.reponses.deserializers;

public class ReportDeserializer
{
    private static final String SERVER_ID = "id";
    private static final String TITLE = "content";
    private static final String CATEGORY = "category";
    private static final String CREATION_DATE = "create_date";

    private static final String MAIN_IMAGE_FILE_OBJECT = "main_image";
    private static final String MAIN_IMAGE_FILE_ID = "id";
    private static final String DESCRIPTION = "description";
}
