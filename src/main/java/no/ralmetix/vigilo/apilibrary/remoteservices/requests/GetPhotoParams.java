/*
 * Carries the Photo to fetch. Only the constructor sets it, and unlike its sibling parameter
 * classes this one is not final.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.requests;

import no.ralmetix.vigilo.apilibrary.models.Photo;

public class GetPhotoParams extends BaseParams
{
    private Photo photo;

    public GetPhotoParams(Photo photo)
    {
        this.photo = photo;
    }

    public Photo getPhoto()
    {
        return photo;
    }
}
