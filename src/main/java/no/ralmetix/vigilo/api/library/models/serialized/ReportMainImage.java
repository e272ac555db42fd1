/*
 * Wraps only the image id. A new instance holds 0 until setId is called.
 */
package no.ralmetix.vigilo.api.library.models.serialized;

/**
 * Main image of a {@link no.ralmetix.vigilo.api.library.models.Report}; 0 marks a report without
 * one.
 */
public class ReportMainImage {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
