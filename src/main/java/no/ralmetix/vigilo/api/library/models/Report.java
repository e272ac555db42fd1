/*
 * Gson reads each row the server sends into its own Report, with the child id and main image going
 * into small helper types. Later steps change these objects in place. Ids from rows of the same
 * report are added to one ReportChildrenIdentifiers list, and separately fetched images are
 * attached through setReportImage, the only setter.
 */
package no.ralmetix.vigilo.api.library.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import no.ralmetix.vigilo.api.library.models.serialized.ReportChildrenIdentifiers;
import no.ralmetix.vigilo.api.library.models.serialized.ReportMainImage;

/**
 * Model - Report (experience area) shared with the parents of one or more children.
 */
public class Report {

    @SerializedName("id")
    private int id;

    /**
     * The server's content field is what getTitle returns.
     */
    @SerializedName("content")
    private String title;

    /**
     * Only categories containing "experience" are kept by VigiloAPIManager.
     */
    @SerializedName("category")
    private String category;

    @SerializedName("date")
    private Date date;

    /**
     * The server sends one row per child; rows with the same id are merged into one report.
     */
    @SerializedName("childid")
    private ReportChildrenIdentifiers childIDs;

    @SerializedName("main_image")
    private ReportMainImage mainImage;

    /**
     * Images of the report, fetched separately by VigiloAPIManager.getReportImages.
     */
    private ReportImage reportImage;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public Date getDate() {
        return date;
    }

    public ReportChildrenIdentifiers getChildIDs() {
        return childIDs;
    }

    public ReportMainImage getMainImage() {
        return mainImage;
    }

    /**
     * Attaches the images after the report itself has been read, since they come from a separate
     * request.
     */
    public void setReportImage(ReportImage reportImage) {
        this.reportImage = reportImage;
    }
}
