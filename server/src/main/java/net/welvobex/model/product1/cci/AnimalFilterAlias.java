/*
 * Gives each animal filter constant a fixed alias string, read through alias().
 */
package net.welvobex.model.product1.cci;

/**
 * Animal Filter Enumeration
 * 
 * Aliases of the animal filters.
 * 
 */
public enum AnimalFilterAlias {

    AKTIVE_TIERE("aktiveTiere"),
    AKTIVE_SAUEN("aktiveSauen"),
    AKTIVE_EBER("aktiveEber"),
    ALLE_SAUEN("alleSauen"),
    ALLE_EBER("alleEber"),
    KB_EBER("kbEber"),
    ALLE_EBER_INKL_KB("aktiveEberInklKb"),
    TIERE_FELDPRUEFUNG("tiereFeldpruefung"),
    GEDECKT("gedeckteSauen"),
    EINZELTIER_SCHWEIN("einzeltierSchwein"),
    MEDICINES("medicine"),
    AKTIVE_RINDER("aktiveRinder"),
    AKTIVE_SCHAFE("aktiveSchafe");

    /**
     * All thirteen aliases differ, so an alias found by scanning values() matches at most one
     * constant.
     */
    private final String alias;

    AnimalFilterAlias(String alias) {
        this.alias = alias;
    }

    public String alias() {
        return alias;
    }
}
