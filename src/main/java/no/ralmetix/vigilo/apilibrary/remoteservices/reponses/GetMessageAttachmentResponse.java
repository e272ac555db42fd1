/*
 * Holds the envelope's id and error plus a file that is null until setFile is called with the
 * saved download.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.reponses;

import java.io.File;

/**
 * Carries the downloaded attachment file rather than JSON fields.
 */
public final class GetMessageAttachmentResponse extends BaseServerResponse
{
    private File file;

    public File getFile()
    {
        return file;
    }

    public void setFile( File file )
    {
        this.file = file;
    }
}
