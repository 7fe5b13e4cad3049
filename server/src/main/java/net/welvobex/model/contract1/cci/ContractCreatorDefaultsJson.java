/*
 * Reads and writes a versioned JSON document of contract creator defaults, stored as a string on a
 * business's config, and converts it to and from ContractCreatorDefaultsDocument. parse checks
 * strictly: each object's keys must come from a fixed set, and each value's type, blankness and
 * uniqueness are checked. Any problem throws IllegalArgumentException with the JSON path in the
 * message, such as document.config.byBusinessUnit[0].mappings[1].art. toJson writes only the
 * sections that are non-null, pretty-printed. readDocument and writeDocument go through
 * BusinessConfig.get, so each write replaces the whole stored string.
 */
package net.welvobex.model.contract1.cci;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;
import jakarta.json.JsonWriter;
import jakarta.json.JsonWriterFactory;
import jakarta.json.stream.JsonGenerator;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.welvobex.model.admin1.cci.BusinessConfig;

import org.melmetra.lifestock.kernel.account1.jmi1.Business;

public final class ContractCreatorDefaultsJson {

	/**
	 * These are the allowed key sets, one per nesting level, and any other key is rejected as an
	 * unknown field. Required keys are enforced separately by the required* helpers.
	 */
	private static final Set<String> ROOT_KEYS = Set.of("version", "config", "legacy", "legacyAlt");
	private static final Set<String> CONFIG_KEYS = Set.of("byBusinessUnit");
	private static final Set<String> BUSINESS_UNIT_KEYS = Set.of("businessUnitId", "mappings");
	private static final Set<String> MAPPING_KEYS = Set.of("contractGroupId", "art", "creatorIds");
	/**
	 * This set serves both the legacy and the legacyAlt maps, so the two accept the same three
	 * flag names.
	 */
	private static final Set<String> LEGACY_KEYS = Set.of("RECURRING_INVOICES", "RECURRING_DISPO", "INVOICES_IN_ORDER_PROCESS");

	private ContractCreatorDefaultsJson() {}

	/**
	 * Overwrites the stored document with the one built by legacyOnly, and nothing already stored
	 * is merged in.
	 */
	public static void writeLegacyOnly(final Business business, final Map<String, List<String>> legacy) {
		writeDocument(business, ContractCreatorDefaultsDocument.legacyOnly(legacy));
	}

	/**
	 * Returns false when nothing is stored, because parse gives null for a null or blank string. A
	 * stored string that is invalid throws instead of returning false.
	 */
	public static boolean hasNewConfig(final Business business) {
		final ContractCreatorDefaultsDocument document = readDocument(business);
		return document != null && document.hasNewConfig();
	}

	public static ContractCreatorDefaultsDocument readDocument(final Business business) {
		return parse(BusinessConfig.get(business).getContractCreatorDefaults());
	}

	public static void writeDocument(final Business business, final ContractCreatorDefaultsDocument document) {
		BusinessConfig.get(business).setContractCreatorDefaults(toJson(document));
	}

	/**
	 * Null or blank input yields null rather than an error, so an absent value and an empty value
	 * both mean no document. Malformed JSON or a root that is not an object fails inside
	 * readObject with the reader's JsonException, not with the path-style
	 * IllegalArgumentException.
	 */
	public static ContractCreatorDefaultsDocument parse(final String raw) {
		if (raw == null || raw.isBlank()) return null;
		try (JsonReader reader = Json.createReader(new StringReader(raw))) {
			final JsonObject root = reader.readObject();
			requireOnlyKeys(root, ROOT_KEYS, "document");
			final int version = requiredInt(root, "version", "document");
			// Only version 1 is accepted. A stored 2, for example, fails with "document.version:
			// unsupported version 2".
			if (version != 1) throw invalid("document.version", "unsupported version " + version);
			return new ContractCreatorDefaultsDocument(
				version,
				hasNonNull(root, "config") ? parseConfig(requiredObject(root, "config", "document")) : null,
				hasNonNull(root, "legacy") ? parseFlagMap(requiredObject(root, "legacy", "document"), "document.legacy") : null,
				hasNonNull(root, "legacyAlt") ? parseFlagMap(requiredObject(root, "legacyAlt", "document"), "document.legacyAlt") : null
			);
		}
	}

	/**
	 * version is always written, and any null section is left out, so parse reads it back as null
	 * and the round trip keeps the document's shape.
	 */
	public static String toJson(final ContractCreatorDefaultsDocument document) {
		final JsonObjectBuilder root = Json.createObjectBuilder().add("version", document.version());
		if (document.config() != null) root.add("config", toConfigJson(document.config()));
		if (document.legacy() != null) root.add("legacy", toFlagMapJson(document.legacy()));
		if (document.legacyAlt() != null) root.add("legacyAlt", toFlagMapJson(document.legacyAlt()));
		// Pretty printing only changes whitespace, and parse ignores it.
		final JsonWriterFactory factory = Json.createWriterFactory(Map.of(JsonGenerator.PRETTY_PRINTING, Boolean.TRUE));
		final StringWriter out = new StringWriter();
		try (JsonWriter writer = factory.createWriter(out)) {
			writer.writeObject(root.build());
		}
		return out.toString();
	}

	private static ContractCreatorDefaultsDocument.Config parseConfig(final JsonObject config) {
		requireOnlyKeys(config, CONFIG_KEYS, "document.config");
		final List<ContractCreatorDefaultsDocument.BusinessUnit> businessUnits = new ArrayList<>();
		// A null business unit id is a valid entry too, so ids are tracked wrapped in Optional
		final Set<Optional<String>> businessUnitIds = new HashSet<>();
		final JsonArray byBusinessUnit = requiredArray(config, "byBusinessUnit", "document.config");
		// Entries are kept in their array order, and the index goes into the path so an error
		// points at the exact element.
		for (int ii = 0; ii < byBusinessUnit.size(); ii++) {
			final String businessUnitPath = "document.config.byBusinessUnit[" + ii + "]";
			final JsonObject businessUnit = requiredObject(byBusinessUnit.get(ii), businessUnitPath);
			requireOnlyKeys(businessUnit, BUSINESS_UNIT_KEYS, businessUnitPath);
			final String businessUnitId = requiredNullableString(businessUnit, "businessUnitId", businessUnitPath);
			// A second entry with the same id throws, and so does a second entry with a null id.
			if (!businessUnitIds.add(Optional.ofNullable(businessUnitId))) {
				throw invalid(businessUnitPath + ".businessUnitId", "duplicate business-unit entry");
			}
			final List<ContractCreatorDefaultsDocument.Mapping> mappings = new ArrayList<>();
			final Set<String> mappingKeys = new HashSet<>();
			final JsonArray mappingArray = requiredArray(businessUnit, "mappings", businessUnitPath);
			for (int jj = 0; jj < mappingArray.size(); jj++) {
				final String mappingPath = businessUnitPath + ".mappings[" + jj + "]";
				final JsonObject mapping = requiredObject(mappingArray.get(jj), mappingPath);
				requireOnlyKeys(mapping, MAPPING_KEYS, mappingPath);
				final String contractGroupId = requiredNonBlankString(mapping, "contractGroupId", mappingPath);
				final ContractCreatorMappingArt art;
				try {
					// valueOf matches names exactly and is case-sensitive.
					// "invoice_from_sales_order" therefore throws IllegalArgumentException, which
					// is reported as an unknown mapping type.
					art = ContractCreatorMappingArt.valueOf(requiredNonBlankString(mapping, "art", mappingPath));
				} catch (final IllegalArgumentException exception) {
					throw invalid(mappingPath + ".art", "unknown mapping type");
				}
				// Contract group and mapping type together must be unique within a business unit
				if (!mappingKeys.add(contractGroupId + "\0" + art.name())) {
					throw invalid(mappingPath, "duplicate contract-group mapping");
				}
				// Passing false makes an empty creatorIds array an error, so every mapping names
				// at least one creator.
				final List<String> creatorIds = stringList(requiredArray(mapping, "creatorIds", mappingPath), mappingPath + ".creatorIds", false);
				mappings.add(new ContractCreatorDefaultsDocument.Mapping(contractGroupId, art, creatorIds));
			}
			businessUnits.add(new ContractCreatorDefaultsDocument.BusinessUnit(businessUnitId, mappings));
		}
		return new ContractCreatorDefaultsDocument.Config(businessUnits);
	}

	private static JsonObject toConfigJson(final ContractCreatorDefaultsDocument.Config config) {
		final JsonArrayBuilder businessUnits = Json.createArrayBuilder();
		for (final ContractCreatorDefaultsDocument.BusinessUnit businessUnit : config.byBusinessUnit()) {
			final JsonObjectBuilder businessUnitBuilder = Json.createObjectBuilder();
			// An explicit JSON null is written because parse requires the businessUnitId key to be
			// present even when its value is null. Leaving the key out would make the written
			// document unreadable.
			if (businessUnit.businessUnitId() == null) businessUnitBuilder.addNull("businessUnitId");
			else businessUnitBuilder.add("businessUnitId", businessUnit.businessUnitId());
			final JsonArrayBuilder mappings = Json.createArrayBuilder();
			for (final ContractCreatorDefaultsDocument.Mapping mapping : businessUnit.mappings()) {
				final JsonArrayBuilder creatorIds = Json.createArrayBuilder();
				for (final String creatorId : mapping.creatorIds()) {
					creatorIds.add(creatorId);
				}
				mappings.add(Json.createObjectBuilder()
					.add("contractGroupId", mapping.contractGroupId())
					.add("art", mapping.art().name())
					.add("creatorIds", creatorIds));
			}
			businessUnitBuilder.add("mappings", mappings);
			businessUnits.add(businessUnitBuilder);
		}
		return Json.createObjectBuilder().add("byBusinessUnit", businessUnits).build();
	}

	/**
	 * Keys are limited to the three legacy flag names, and any of them may be missing. Entries
	 * keep their JSON order through LinkedHashMap, and empty arrays are allowed here.
	 */
	private static Map<String, List<String>> parseFlagMap(final JsonObject flags, final String path) {
		requireOnlyKeys(flags, LEGACY_KEYS, path);
		final Map<String, List<String>> result = new LinkedHashMap<>();
		for (final Map.Entry<String, JsonValue> entry : flags.entrySet()) {
			result.put(entry.getKey(), stringList(requiredArray(entry.getValue(), path + "." + entry.getKey()), path + "." + entry.getKey(), true));
		}
		return result;
	}

	/**
	 * Writes keys and values as given, with none of the checks parse applies.
	 */
	private static JsonObject toFlagMapJson(final Map<String, List<String>> legacy) {
		final JsonObjectBuilder builder = Json.createObjectBuilder();
		for (final Map.Entry<String, List<String>> entry : legacy.entrySet()) {
			final JsonArrayBuilder creatorIds = Json.createArrayBuilder();
			for (final String creatorId : entry.getValue()) {
				creatorIds.add(creatorId);
			}
			builder.add(entry.getKey(), creatorIds);
		}
		return builder.build();
	}

	/**
	 * Each element must be a string that is not blank and not already seen. In ["a","a"], for
	 * example, the error is reported at [1] as a duplicate creator id.
	 */
	private static List<String> stringList(final JsonArray array, final String path, final boolean allowEmptyArray) {
		if (!allowEmptyArray && array.isEmpty()) throw invalid(path, "must contain at least one creator id");
		final List<String> result = new ArrayList<>(array.size());
		final Set<String> ids = new HashSet<>();
		for (int ii = 0; ii < array.size(); ii++) {
			final JsonValue value = array.get(ii);
			if (!(value instanceof JsonString jsonString)) throw invalid(path + "[" + ii + "]", "must be a string");
			final String raw = jsonString.getString();
			if (raw.isBlank()) throw invalid(path + "[" + ii + "]", "must not be blank");
			if (!ids.add(raw)) throw invalid(path + "[" + ii + "]", "duplicate creator id");
			result.add(raw);
		}
		return result;
	}

	/**
	 * An explicit JSON null counts the same as a missing key, so optional sections may be written
	 * either way.
	 */
	private static boolean hasNonNull(final JsonObject object, final String key) {
		return object.containsKey(key) && !object.isNull(key);
	}

	/**
	 * intValueExact throws for an integral value outside the int range. That failure is caught and
	 * reported as "must be an integer" like any non-integral value.
	 */
	private static int requiredInt(final JsonObject object, final String key, final String path) {
		if (!object.containsKey(key) || object.isNull(key)) throw invalid(path + "." + key, "is required");
		final JsonValue value = object.get(key);
		if (value instanceof final JsonNumber number && number.isIntegral()) {
			try {
				return number.intValueExact();
			} catch (final RuntimeException exception) {
				throw invalid(path + "." + key, "must be an integer");
			}
		}
		throw invalid(path + "." + key, "must be an integer");
	}

	/**
	 * Null and absent values both get "is required"; any other non-object value gets "must be an
	 * object" from the overload.
	 */
	private static JsonObject requiredObject(final JsonObject object, final String key, final String path) {
		if (!object.containsKey(key) || object.isNull(key)) throw invalid(path + "." + key, "is required");
		return requiredObject(object.get(key), path + "." + key);
	}

	private static JsonObject requiredObject(final JsonValue value, final String path) {
		if (value.getValueType() != JsonValue.ValueType.OBJECT) throw invalid(path, "must be an object");
		return value.asJsonObject();
	}

	private static JsonArray requiredArray(final JsonObject object, final String key, final String path) {
		if (!object.containsKey(key) || object.isNull(key)) throw invalid(path + "." + key, "is required");
		return requiredArray(object.get(key), path + "." + key);
	}

	private static JsonArray requiredArray(final JsonValue value, final String path) {
		if (value.getValueType() != JsonValue.ValueType.ARRAY) throw invalid(path, "must be an array");
		return value.asJsonArray();
	}

	/**
	 * The key must be present, but its value may be JSON null, which returns null. A value that is
	 * not null must be a string that is not blank.
	 */
	private static String requiredNullableString(final JsonObject object, final String key, final String path) {
		if (!object.containsKey(key)) throw invalid(path + "." + key, "is required");
		if (object.isNull(key)) return null;
		return requiredNonBlankString(object, key, path);
	}

	/**
	 * getString throws on a value that is not a string, such as a number. That is caught and
	 * reported as "must be a string", and whitespace-only text counts as blank.
	 */
	private static String requiredNonBlankString(final JsonObject object, final String key, final String path) {
		if (!object.containsKey(key) || object.isNull(key)) throw invalid(path + "." + key, "is required");
		final String value;
		try {
			value = object.getString(key);
		} catch (final RuntimeException exception) {
			throw invalid(path + "." + key, "must be a string");
		}
		if (value.isBlank()) throw invalid(path + "." + key, "must not be blank");
		return value;
	}

	private static void requireOnlyKeys(final JsonObject object, final Set<String> allowed, final String path) {
		for (final String key : object.keySet()) {
			if (!allowed.contains(key)) throw invalid(path + "." + key, "unknown field");
		}
	}

	/**
	 * This returns the exception rather than throwing it, so each caller writes "throw
	 * invalid(...)" and the compiler sees that the branch ends.
	 */
	private static IllegalArgumentException invalid(final String path, final String message) {
		return new IllegalArgumentException("Invalid contract creator defaults at " + path + ": " + message);
	}
}
