// Stand-in backend (the real server can't be had): in-memory state, seeded from backend-data.json, and the sync API's operations.
package ch.torsatec.mdc.backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.welvobex.base.codes.ReportCreatorUsage;
import net.welvobex.base.codes.SyncTopic;
import net.welvobex.model.interface1.cci.Operation;
import net.welvobex.model.interface1.cci.PingStatus;
import net.welvobex.model.interface1.cci.Status;
import net.welvobex.model.interface1.cci.SyncStatus;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * What the backend knows: the business with its resources and report types, the feeds' items (contacts,
 * products, locations, product filters, orders, order groups), media, users and QR references, and
 * what the app uploads (contracts, their media, location traces). Every reply is computed from
 * this state and the request; the methods are synchronized, the servlets call them from several threads.
 */
final class Backend {

	static final int OK = Status.OK.ordinal(), REJECTED = Status.REJECTED.ordinal();
	static final int SYNC_OK_WITH_MORE = SyncStatus.OK_WITH_MORE.ordinal(), SYNC_OK = SyncStatus.OK.ordinal(),
			SYNC_MUST_RESTART = SyncStatus.MUST_RESTART.ordinal(), SYNC_SERVER_ERROR = SyncStatus.SERVER_ERROR.ordinal();
	static final int PING_OK = PingStatus.OK.ordinal(), PING_REJECTED = PingStatus.REJECTED.ordinal();
	static final int USAGE_MOBILE = ReportCreatorUsage.WELVOBEX_MOBILE.code(),
			USAGE_TIME_MAIN = ReportCreatorUsage.WELVOBEX_TIME_MAIN.code(),
			USAGE_TIME_ADDITIONAL = ReportCreatorUsage.WELVOBEX_TIME_ADDITIONAL_REPORTS.code();

	/** A sync topic (SyncTopic code) and the GetUpdatesResult list that carries its items. */
	static final class Topic {
		final String list;
		final String idField;
		final Map<String, Item> items = new TreeMap<>();
		int generation = 1;

		Topic(String list, String idField) {
			this.list = list;
			this.idField = idField;
		}

		void put(JsonObject value, Instant modified) {
			items.put(value.get(idField).getAsString(), new Item(value, modified));
		}
	}

	record Item(JsonObject value, Instant modified) {
	}

	record Feed(short topic, Instant started) {
	}

	record Media(String name, String mimeType, byte[] content, Instant modified) {
	}

	final JsonObject data;
	final int pageSize;
	final Map<Short, Topic> topics = new LinkedHashMap<>();
	final Map<String, Feed> feeds = new HashMap<>();
	final Map<String, Media> media = new HashMap<>();
	final Map<String, JsonObject> contracts = new LinkedHashMap<>();
	final List<JsonObject> locationTraces = new ArrayList<>();
	final Map<String, JsonObject> users = new LinkedHashMap<>();
	final Map<String, String> devices = new HashMap<>();
	final Map<String, JsonObject> qrReferences = new HashMap<>();
	final Tokens tokens = new Tokens();
	private int created;

	Backend(Reader seed, Instant now) throws IOException {
		data = JsonParser.parseReader(seed).getAsJsonObject();
		pageSize = data.get("pageSize").getAsInt();
		topics.put(SyncTopic.PRODUCTS.code(), new Topic("products", "productId"));
		topics.put(SyncTopic.CONTACTS.code(), new Topic("accounts", "accountId"));
		topics.put(SyncTopic.LOCATIONS.code(), new Topic("locations", "ean"));
		topics.put(SyncTopic.ORDERS.code(), new Topic("orders", "orderId"));
		topics.put(SyncTopic.ORDER_GROUPS.code(), new Topic("orderGroups", "id"));
		topics.put(SyncTopic.PRODUCT_FILTERS.code(), new Topic("productFilters", "id"));
		for (Topic topic : topics.values()) {
			for (JsonElement item : data.getAsJsonArray(topic.list)) {
				topic.put(item.getAsJsonObject(), now);
			}
		}
		for (JsonElement file : data.getAsJsonArray("media")) {
			JsonObject m = file.getAsJsonObject();
			media.put(m.get("mediaId").getAsString(), new Media(m.get("name").getAsString(),
					m.get("mimeType").getAsString(), resource(m.get("file").getAsString()), now));
		}
		for (JsonElement user : data.getAsJsonArray("users")) {
			users.put(user.getAsJsonObject().get("login").getAsString(), user.getAsJsonObject());
		}
		for (JsonElement qr : data.getAsJsonArray("qrReferences")) {
			qrReferences.put(qr.getAsJsonObject().get("reference").getAsString(), qr.getAsJsonObject());
		}
	}

	static Backend fromResources() throws IOException {
		try (InputStream in = Backend.class.getResourceAsStream("backend-data.json")) {
			return new Backend(new InputStreamReader(in, StandardCharsets.UTF_8), Instant.now());
		}
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = Backend.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	// Credentials

	/** The user a device credential (Basic "$$JWT$$:token" or Bearer token) stands for, or null. */
	synchronized String deviceUser(String token) {
		String login = tokens.subject(token, "device");
		if (login == null) {
			for (JsonObject user : users.values()) {
				if (user.has("deviceToken") && user.get("deviceToken").getAsString().equals(token)) {
					login = user.get("login").getAsString();
				}
			}
		}
		return login != null && users.containsKey(login) ? login : null;
	}

	// The sync API

	synchronized JsonObject ping(String login, JsonObject params) {
		String device = devices.get(login);
		JsonElement sent = params.get("deviceId");
		boolean otherDevice = device != null && sent != null && !device.equals(sent.getAsString());
		JsonObject result = new JsonObject();
		result.addProperty("status", otherDevice ? PING_REJECTED : PING_OK);
		return result;
	}

	synchronized JsonObject getConfig(Instant now) {
		JsonObject result = new JsonObject();
		result.addProperty("status", OK);
		result.addProperty("syncTime", now.toString());
		result.add("business", data.get("business"));
		result.add("contractTypes", reportTypes(USAGE_MOBILE));
		return result;
	}

	/** The report types for a usage; a type without usage codes is for the mobile app. */
	synchronized JsonArray reportTypes(int usage) {
		JsonArray types = new JsonArray();
		for (JsonElement type : data.getAsJsonArray("contractTypes")) {
			JsonArray usages = type.getAsJsonObject().getAsJsonArray("usage");
			if (usages == null ? usage == USAGE_MOBILE : usages.contains(new JsonPrimitive(usage))) {
				types.add(type);
			}
		}
		return types;
	}

	synchronized JsonObject beginUpdate(JsonObject params, Instant now) {
		JsonObject result = new JsonObject();
		short topic = params.get("topic").getAsShort();
		if (!topics.containsKey(topic)) {
			result.addProperty("status", SYNC_SERVER_ERROR);
			return result;
		}
		String feedId = UUID.randomUUID().toString();
		feeds.put(feedId, new Feed(topic, now));
		result.addProperty("feedId", feedId);
		result.addProperty("status", SYNC_OK);
		return result;
	}

	/**
	 * The feed's items in id order: all of them for a client of another generation, else those changed
	 * since its last sync. A page is pageSize items from the client's sequence number on.
	 */
	synchronized JsonObject getUpdates(JsonObject params) {
		JsonObject result = new JsonObject();
		Feed feed = feeds.get(params.get("feedId").getAsString());
		if (feed == null) {
			result.addProperty("status", SYNC_MUST_RESTART);
			result.addProperty("isNewGeneration", false);
			return result;
		}
		Topic topic = topics.get(feed.topic());
		List<JsonObject> items = changedItems(topic, params);
		int from = Math.min(params.get("sequenceNumber").getAsInt(), items.size());
		int to = Math.min(from + pageSize, items.size());
		JsonArray page = new JsonArray();
		items.subList(from, to).forEach(page::add);
		result.add(topic.list, page);
		result.addProperty("isNewGeneration", params.get("lastGeneration").getAsInt() != topic.generation);
		result.addProperty("nextSequenceNumber", to);
		result.addProperty("status", to < items.size() ? SYNC_OK_WITH_MORE : SYNC_OK);
		return result;
	}

	/** Pages left from a sequence number on, for the product feed whose id the app sends (product-sync-pages). */
	synchronized Integer remainingPages(String feedId, JsonObject params) {
		Feed feed = feeds.get(feedId);
		if (feed == null) {
			return null;
		}
		int left = changedItems(topics.get(feed.topic()), params).size() - params.get("sequenceNumber").getAsInt();
		return Math.max(0, (left + pageSize - 1) / pageSize);
	}

	private static List<JsonObject> changedItems(Topic topic, JsonObject params) {
		boolean sameGeneration = params.get("lastGeneration").getAsInt() == topic.generation;
		Instant since = Instant.parse(params.get("lastSyncTime").getAsString());
		List<JsonObject> items = new ArrayList<>();
		for (Item item : topic.items.values()) {
			if (!sameGeneration || item.modified().isAfter(since)) {
				items.add(item.value());
			}
		}
		return items;
	}

	/** The ids the client knows and the topic no longer holds are obsolete. */
	synchronized JsonObject endUpdate(JsonObject params) {
		JsonObject result = new JsonObject();
		Feed feed = feeds.get(params.get("feedId").getAsString());
		if (feed == null) {
			result.addProperty("status", SYNC_MUST_RESTART);
			return result;
		}
		Topic topic = topics.get(feed.topic());
		JsonArray obsolete = new JsonArray();
		if (params.has("knownIds")) {
			for (JsonElement id : params.getAsJsonArray("knownIds")) {
				if (!topic.items.containsKey(id.getAsString())) {
					obsolete.add(id);
				}
			}
		}
		result.add("obsoleteIds", obsolete);
		result.addProperty("newGeneration", topic.generation);
		result.addProperty("newSyncTime", feed.started().toString());
		result.addProperty("status", SYNC_OK);
		return result;
	}

	/** An order the app made locally: it gets a server id and is in the order feed from now on. */
	synchronized JsonObject createOrder(JsonObject params, Instant now) {
		JsonObject result = new JsonObject();
		if (!isReportType(params.get("contractTypeId")) || !params.has("partnerId")
				|| !topics.get(SyncTopic.CONTACTS.code()).items.containsKey(string(params, "partnerId"))) {
			result.addProperty("status", REJECTED);
			return result;
		}
		JsonObject order = new JsonObject();
		order.addProperty("orderId", "order-" + ++created);
		order.add("name", params.get("name"));
		order.add("partnerId", params.get("partnerId"));
		order.add("partnerName", topics.get(SyncTopic.CONTACTS.code()).items.get(string(params, "partnerId")).value().get("name"));
		order.add("customerReference", params.get("customerReference"));
		order.addProperty("orderDate", now.toString());
		order.add("coordinates", coordinates(params));
		order.add("assignedToResourceIds", new JsonArray());
		order.add("positions", new JsonArray());
		topics.get(SyncTopic.ORDERS.code()).put(order, now);
		result.addProperty("status", OK);
		result.add("order", order);
		return result;
	}

	/** A product the app made locally: it gets a server id and is in the product feed from now on. */
	synchronized JsonObject createProduct(JsonObject params, Instant now) {
		JsonObject result = new JsonObject();
		if (!isReportType(params.get("contractTypeId"))) {
			result.addProperty("status", REJECTED);
			return result;
		}
		JsonObject product = new JsonObject();
		product.addProperty("productId", "product-" + ++created);
		for (String field : new String[] { "name", "serialNumber", "descriptionInternal", "ownerId", "responsibleId" }) {
			product.add(field, params.get(field));
		}
		JsonArray numbers = new JsonArray();
		if (params.has("alternateNumber")) {
			numbers.add(params.get("alternateNumber"));
		}
		product.add("alternateNumbers", numbers);
		product.add("coordinates", coordinates(params));
		// ProductType: a product made with a serial number (an animal's ear tag) is an animal, else standard
		product.addProperty("productType", params.has("serialNumber") ? 1 : 0);
		product.addProperty("uomName", "Stk");
		Item owner = params.has("ownerId") ? topics.get(SyncTopic.CONTACTS.code()).items.get(string(params, "ownerId")) : null;
		if (owner != null) {
			product.add("ownerName", owner.value().get("name"));
		}
		topics.get(SyncTopic.PRODUCTS.code()).put(product, now);
		result.addProperty("status", OK);
		result.add("productId", product.get("productId"));
		return result;
	}

	/** Stores, replaces or deletes the contract by its id; a contract of an unknown report type is rejected. */
	synchronized JsonObject updateContract(JsonObject params) {
		JsonObject contract = params.getAsJsonObject("contract");
		JsonObject result = new JsonObject();
		String id = string(contract, "contractId");
		if (contract.get("operation").getAsInt() == Operation.DELETE.ordinal()) {
			contracts.remove(id);
			result.addProperty("status", OK);
		} else if (id == null || !isReportType(contract.get("typeId"))) {
			result.addProperty("status", REJECTED);
		} else {
			contracts.put(id, contract);
			result.addProperty("status", OK);
		}
		return result;
	}

	/**
	 * The app ends each contract's upload with this call. A contract that is no longer pending (closed)
	 * finishes its order: the order leaves the order feed, whose next end reports it obsolete.
	 */
	synchronized void contractComplete(JsonObject params) {
		// a rejected contract, sent in the same unit of work, is not there to complete
		JsonObject contract = contracts.get(string(params, "contractId"));
		if (contract == null) {
			return;
		}
		contract.addProperty("completed", true);
		String orderId = string(contract, "orderId");
		if (orderId != null && !contract.get("pending").getAsBoolean()) {
			topics.get(SyncTopic.ORDERS.code()).items.remove(orderId);
		}
	}

	synchronized void putMedia(JsonObject params, Instant now) {
		JsonObject m = params.getAsJsonObject("media");
		String mediaId = string(m, "mediaId") != null ? string(m, "mediaId") : UUID.randomUUID().toString();
		media.put(mediaId, new Media(string(m, "name"), string(m, "mimeType"),
				Base64.getDecoder().decode(m.get("content").getAsString()), now));
	}

	synchronized void addLocationTrace(String login, JsonObject params) {
		for (JsonElement point : params.getAsJsonArray("locationTrace")) {
			point.getAsJsonObject().addProperty("login", login);
			locationTraces.add(point.getAsJsonObject());
		}
	}

	synchronized Media media(String mediaId) {
		return media.get(mediaId);
	}

	private boolean isReportType(JsonElement typeId) {
		for (JsonElement type : data.getAsJsonArray("contractTypes")) {
			if (typeId != null && type.getAsJsonObject().get("contractTypeId").equals(typeId)) {
				return true;
			}
		}
		return false;
	}

	private static JsonArray coordinates(JsonObject params) {
		JsonArray coordinates = new JsonArray();
		if (params.has("latitude") && params.has("longitude")) {
			JsonObject point = new JsonObject();
			point.add("latitude", params.get("latitude"));
			point.add("longitude", params.get("longitude"));
			coordinates.add(point);
		}
		return coordinates;
	}

	static String string(JsonObject json, String field) {
		JsonElement value = json.get(field);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}
}
