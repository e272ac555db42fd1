/*
 * Carries a decoded Bitmap photo that is set once in the constructor and has no setter.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.reponses;

import android.graphics.Bitmap;

public class GetPhotoResponse extends BaseServerResponse
{
    private Bitmap photo;

    public GetPhotoResponse(final Bitmap photo)
    {
        super();
        this.photo = photo;
    }

    public Bitmap getPhoto()
    {
        return photo;
    }
}
