// Stand-in backend (the real server can't be had): converts between the interface1 model's structures and JSON.
package ch.torsatec.mdc.backend;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.resource.ResourceException;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.MappedRecord;

import org.openmdx.base.exception.ServiceException;
import org.openmdx.base.mof.cci.ModelElement_1_0;
import org.openmdx.base.mof.cci.Model_1_0;
import org.openmdx.base.mof.spi.Model_1Factory;
import org.openmdx.base.resource.Records;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The backend keeps its state as JSON objects whose keys are the fields of the interface1 structures.
 * The model (the same one the app's client loads) tells each field's type and multiplicity.
 */
final class Structs {

	static final String PACKAGE = "org:melmetra:lifestock:kernel:interface1:";

	private Structs() {
	}

	/** A record of the given structure (simple name, e.g. "PingResult") holding the fields that json gives. */
	static MappedRecord toRecord(String structure, JsonObject json) throws ResourceException {
		try {
			Model_1_0 model = Model_1Factory.getModel();
			ModelElement_1_0 type = model.getElement(structure.indexOf(':') < 0 ? PACKAGE + structure : structure);
			MappedRecord record = Records.getRecordFactory().createMappedRecord(type.getQualifiedName());
			for (Map.Entry<String, ModelElement_1_0> field : type.objGetMap("field").entrySet()) {
				JsonElement value = json.get(field.getKey());
				ModelElement_1_0 fieldType = model.getElement(field.getValue().getType());
				if ("list".equals(field.getValue().getMultiplicity())) {
					// a list the state leaves out is empty
					IndexedRecord list = Records.getRecordFactory().createIndexedRecord("list");
					for (JsonElement item : value == null ? new JsonArray() : value.getAsJsonArray()) {
						list.add(toValue(fieldType, item));
					}
					record.put(field.getKey(), list);
				} else if (value != null && !value.isJsonNull()) {
					record.put(field.getKey(), toValue(fieldType, value));
				}
			}
			return record;
		} catch (ServiceException e) {
			throw new ResourceException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Object toValue(ModelElement_1_0 type, JsonElement value) throws ServiceException, ResourceException {
		if (type.isStructureType()) {
			return toRecord(type.getQualifiedName(), value.getAsJsonObject());
		}
		switch (type.getQualifiedName()) {
		case "org:w3c:integer":
			return value.getAsInt();
		case "org:w3c:short":
			return value.getAsShort();
		case "org:w3c:decimal":
			return value.getAsBigDecimal();
		case "org:w3c:boolean":
			return value.getAsBoolean();
		case "org:w3c:dateTime":
			return Date.from(Instant.parse(value.getAsString()));
		case "org:w3c:binary":
			return Base64.getDecoder().decode(value.getAsString());
		default:
			return value.getAsString();
		}
	}

	/** JSON of what the client sent: structures become objects, lists arrays, dates ISO-8601 text, binaries base64. */
	static JsonElement toJson(Object value) {
		if (value == null) {
			return JsonNull.INSTANCE;
		} else if (value instanceof MappedRecord) {
			JsonObject json = new JsonObject();
			for (Object entry : ((MappedRecord) value).entrySet()) {
				Map.Entry<?, ?> field = (Map.Entry<?, ?>) entry;
				if (field.getValue() != null) {
					json.add(field.getKey().toString(), toJson(field.getValue()));
				}
			}
			return json;
		} else if (value instanceof List) {
			JsonArray json = new JsonArray();
			for (Object item : (List<?>) value) {
				json.add(toJson(item));
			}
			return json;
		} else if (value instanceof Date) {
			return new JsonPrimitive(((Date) value).toInstant().toString());
		} else if (value instanceof byte[]) {
			return new JsonPrimitive(Base64.getEncoder().encodeToString((byte[]) value));
		} else if (value instanceof BigDecimal || value instanceof Number) {
			return new JsonPrimitive((Number) value);
		} else if (value instanceof Boolean) {
			return new JsonPrimitive((Boolean) value);
		}
		return new JsonPrimitive(value.toString());
	}
}
