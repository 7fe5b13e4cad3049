/*
 * Read-only product filter holding an id, a name and a partner id, each named by a Member
 * constant.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * ProductFilterT<br>
 */
public interface ProductFilterT {

    public String getId(
    );

    public String getName(
    );

    public String getPartnerId(
    );

    public static enum Member {
        id,
        name,
        partnerId;
    }

}
