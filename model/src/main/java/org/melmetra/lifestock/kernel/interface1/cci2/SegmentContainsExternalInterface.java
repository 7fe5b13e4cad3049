/*
 * Keyed access to a segment's external interfaces, beyond what the plain container offers.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * SegmentContainsExternalInterface<br>
 */
public interface SegmentContainsExternalInterface {

    interface ExternalInterface<E> extends org.w3c.cci2.Container<E> {

        /**
         * add, get and remove each address one entry by a qualifier type together with an external
         * id string.
         */
        public void add(org.oasisopen.cci2.QualifierType name, String externalId, E value);

        public E get(org.oasisopen.cci2.QualifierType name, String externalId);

        public void remove(org.oasisopen.cci2.QualifierType name, String externalId);

    }

}
