package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * A media object with its content.
 * 
 */
public interface MediaT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.MediaT {

    /**
     * Content.
     * 
     */
    public byte[] getContent(
    );

    /**
     * Media id.
     * 
     */
    public String getMediaId(
    );

    /**
     * Mime type.
     * 
     */
    public String getMimeType(
    );

    /**
     * Name.
     * 
     */
    public String getName(
    );

}
