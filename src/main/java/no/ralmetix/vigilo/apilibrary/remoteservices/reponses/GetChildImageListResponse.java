/*
 * Holds the array of child image metadata from a server response. The array sits in a field named
 * result, which Gson fills from a result key because it maps fields by name by default.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.reponses;

import java.util.Arrays;

import no.ralmetix.vigilo.apilibrary.models.ChildImageMetadata;

public class GetChildImageListResponse extends BaseServerResponse
{
    private ChildImageMetadata[] result;

    public ChildImageMetadata[] getChildImageMetadataList()
    {
        return result;
    }

    public void setChildImageMetadataList( ChildImageMetadata[] childImageMetadataList )
    {
        this.result = childImageMetadataList;
    }

    @Override
    public String toString()
    {
        // Arrays.toString prints null when no list was set.
        return "GetChildImageListResponse{" +
                "childImageMetadataList=" + Arrays.toString( result ) +
                "} " + super.toString();
    }
}
