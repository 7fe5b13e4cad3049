package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * Information of a media object.
 * 
 */
public interface MediaInfoT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.MediaInfoT {

    /**
     * Tells if the media object is a details-record.
     * 
     */
    public Boolean isDetails(
    );

    /**
     * Tells if the media object is a time-record.
     * 
     */
    public Boolean isTimeDetails(
    );

    /**
     * The media object's id.
     * 
     */
    public String getMediaId(
    );

    /**
     * The media object's mime-type.
     * 
     */
    public String getMimeType(
    );

    /**
     * The media object's name.
     * 
     */
    public String getName(
    );

}
