/*
 * Holds creator defaults as a versioned document with an optional Config and two flag maps. The
 * Config lists, per business unit, creator ids mapped to a contract group and a
 * ContractCreatorMappingArt. legacy holds the active old-style defaults and legacyAlt a retired
 * copy. Fields are final and maps and lists are copied at construction, so every update builds a
 * new object: withConfigRetiringLegacy installs a Config and moves legacy into legacyAlt, and the
 * upsert and remove methods of Config and BusinessUnit rebuild their lists.
 */
package net.welvobex.model.contract1.cci;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ContractCreatorDefaultsDocument {

    public static final int CURRENT_VERSION = 1;

    private final int version;
    private final Config config;
    /**
     * null means no legacy map; an empty map exists but does not count as active in
     * hasActiveLegacy.
     */
    private final Map<String, List<String>> legacy;
    /**
     * Receives the legacy map when withConfigRetiringLegacy installs a Config.
     */
    private final Map<String, List<String>> legacyAlt;

    public ContractCreatorDefaultsDocument(int version, Config config, Map<String, List<String>> legacy, Map<String, List<String>> legacyAlt) {
        this.version = version;
        this.config = config;
        // null stays null so that absence remains visible; otherwise the map is copied by
        // copyFlagMap.
        this.legacy = legacy == null
                ? null
                : copyFlagMap(legacy);
        this.legacyAlt = legacyAlt == null
                ? null
                : copyFlagMap(legacyAlt);
    }

    /**
     * Version 1 with no Config, so hasNewConfig reports false.
     */
    public static ContractCreatorDefaultsDocument legacyOnly(Map<String, List<String>> legacy) {
        return new ContractCreatorDefaultsDocument(1, null, legacy, null);
    }

    /**
     * A Config with no business units, so hasNewConfig reports true even though nothing is mapped.
     */
    public static ContractCreatorDefaultsDocument emptyConfig() {
        return new ContractCreatorDefaultsDocument(1, new Config(Collections.emptyList()), null, null);
    }

    public int version() {
        return version;
    }

    public Config config() {
        return config;
    }

    public Map<String, List<String>> legacy() {
        return legacy;
    }

    public Map<String, List<String>> legacyAlt() {
        return legacyAlt;
    }

    public boolean hasNewConfig() {
        return config != null;
    }

    public boolean hasActiveLegacy() {
        return legacy != null && !legacy.isEmpty();
    }

    /**
     * If legacy is present, even empty, it becomes legacyAlt and replaces any earlier legacyAlt;
     * otherwise legacyAlt carries over. Example: legacy {a=[x]} yields newConfig, legacy null and
     * legacyAlt {a=[x]}, so hasActiveLegacy then returns false. The version is kept.
     */
    public ContractCreatorDefaultsDocument withConfigRetiringLegacy(Config newConfig) {
        Objects.requireNonNull(newConfig, "newConfig");

        if (this.legacy != null) {
            return new ContractCreatorDefaultsDocument(this.version, newConfig, null, this.legacy);
        }
        return new ContractCreatorDefaultsDocument(this.version, newConfig, null, this.legacyAlt);
    }

    /**
     * Keeps the source's key order through LinkedHashMap and turns null lists into empty lists.
     * The other lists are copied with List.copyOf, which throws NullPointerException on a null
     * element. The result is read-only.
     */
    private static Map<String, List<String>> copyFlagMap(Map<String, List<String>> source) {
        Map<String, List<String>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : source.entrySet()) {
            List<String> value = entry.getValue();
            copy.put(entry.getKey(), value == null
                    ? Collections.emptyList()
                    : List.copyOf(value));
        }
        return Collections.unmodifiableMap(copy);
    }

    public static final class Config {

        private final List<BusinessUnit> byBusinessUnit;

        public Config(List<BusinessUnit> byBusinessUnit) {
            this.byBusinessUnit = byBusinessUnit == null
                    ? Collections.emptyList()
                    : List.copyOf(byBusinessUnit);
        }

        public List<BusinessUnit> byBusinessUnit() {
            return byBusinessUnit;
        }

        /**
         * Business units are matched by Objects.equals, so a null id is a valid key and each
         * matching unit gets the mapping. If none matches, a new unit holding just this mapping is
         * appended at the end, and the other units keep their order.
         */
        public Config upsertMapping(String businessUnitId, Mapping mapping) {
            Objects.requireNonNull(mapping, "mapping");
            List<BusinessUnit> units = new ArrayList<>();
            boolean replaced = false;

            for (BusinessUnit unit : byBusinessUnit) {
                if (Objects.equals(unit.businessUnitId(), businessUnitId)) {
                    units.add(unit.upsertMapping(mapping));
                    replaced = true;
                } else {
                    units.add(unit);
                }
            }

            if (!replaced) {
                units.add(new BusinessUnit(businessUnitId, List.of(mapping)));
            }

            return new Config(units);
        }

        public Config removeMapping(String businessUnitId, String contractGroupId, ContractCreatorMappingArt art) {
            List<BusinessUnit> units = new ArrayList<>();
            for (BusinessUnit unit : byBusinessUnit) {
                if (Objects.equals(unit.businessUnitId(), businessUnitId)) {
                    BusinessUnit updated = unit.removeMapping(contractGroupId, art);
                    // A matched unit is kept while it still has mappings or has a non-null id, so
                    // only a null-id unit left empty is dropped; a non-null unit stays even with
                    // no mappings.
                    if (!updated.mappings().isEmpty() || businessUnitId != null) {
                        units.add(updated);
                    }
                } else {
                    units.add(unit);
                }
            }
            return new Config(units);
        }
    }

    public static final class BusinessUnit {

        private final String businessUnitId;
        private final List<Mapping> mappings;

        public BusinessUnit(String businessUnitId, List<Mapping> mappings) {
            this.businessUnitId = businessUnitId;
            this.mappings = mappings == null
                    ? Collections.emptyList()
                    : List.copyOf(mappings);
        }

        public String businessUnitId() {
            return businessUnitId;
        }

        public List<Mapping> mappings() {
            return mappings;
        }

        public BusinessUnit upsertMapping(Mapping mapping) {
            List<Mapping> updated = new ArrayList<>();
            boolean replaced = false;

            for (Mapping existing : mappings) {
                // A mapping is identified by contract group and art together. A match is replaced
                // in place, keeping its position; otherwise the new mapping goes last.
                if (existing.contractGroupId().equals(mapping.contractGroupId()) && existing.art() == mapping.art()) {
                    updated.add(mapping);
                    replaced = true;
                } else {
                    updated.add(existing);
                }
            }

            if (!replaced) {
                updated.add(mapping);
            }

            return new BusinessUnit(businessUnitId, updated);
        }

        public BusinessUnit removeMapping(String contractGroupId, ContractCreatorMappingArt art) {
            List<Mapping> updated = new ArrayList<>();
            for (Mapping mapping : mappings) {
                // A stored contractGroupId is never null, so a null argument simply matches
                // nothing and the unit's mappings are kept.
                if (mapping.contractGroupId().equals(contractGroupId) && mapping.art() == art) {
                    continue;
                }
                updated.add(mapping);
            }
            return new BusinessUnit(businessUnitId, updated);
        }
    }

    public static final class Mapping {

        private final String contractGroupId;
        private final ContractCreatorMappingArt art;
        private final List<String> creatorIds;

        /**
         * Contract group and art are required and throw NullPointerException if null; a null
         * creator list becomes empty.
         */
        public Mapping(String contractGroupId, ContractCreatorMappingArt art, List<String> creatorIds) {
            this.contractGroupId = Objects.requireNonNull(contractGroupId, "contractGroupId");
            this.art = Objects.requireNonNull(art, "art");
            this.creatorIds = creatorIds == null
                    ? Collections.emptyList()
                    : List.copyOf(creatorIds);
        }

        public String contractGroupId() {
            return contractGroupId;
        }

        public ContractCreatorMappingArt art() {
            return art;
        }

        public List<String> creatorIds() {
            return creatorIds;
        }
    }

}
