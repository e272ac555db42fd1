/*
 * Holds one server image id, set once. ReportImagesAdapter builds one per row from the metadata's
 * server id.
 */
package no.ralmetix.vigilo.ui.library.adapters.glide;

/**
 * Glide model for an image stored on the server, known by its id. ServerImageUrlLoader turns it
 * into the URL of the size that fits the target view.
 */
public class ServerImage {

    private final String serverImageId;

    public ServerImage(String serverImageId) {
        this.serverImageId = serverImageId;
    }

    public String getServerImageId() {
        return serverImageId;
    }
}
