/*
 * Read-only resource holding a name and a resource id, both strings.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * ResourceT<br>
 */
public interface ResourceT {

    public String getName(
    );

    public String getResourceId(
    );

    public static enum Member {
        name,
        resourceId;
    }

}
