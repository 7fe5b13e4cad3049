package ch.torsatec.mdc.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jdo.PersistenceManager;

import net.welvobex.base.codes.SyncTopic;
import net.welvobex.model.interface1.cci.InterfaceVersion;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.melmetra.lifestock.kernel.interface1.cci2.BeginUpdateParams;
import org.melmetra.lifestock.kernel.interface1.cci2.ContractCompleteParams;
import org.melmetra.lifestock.kernel.interface1.cci2.ContractT;
import org.melmetra.lifestock.kernel.interface1.cci2.CreateOrderParams;
import org.melmetra.lifestock.kernel.interface1.cci2.EndUpdateParams;
import org.melmetra.lifestock.kernel.interface1.cci2.GetUpdatesParams;
import org.melmetra.lifestock.kernel.interface1.cci2.MediaT;
import org.melmetra.lifestock.kernel.interface1.cci2.PutMediaParams;
import org.melmetra.lifestock.kernel.interface1.cci2.UpdateContractParams;
import org.melmetra.lifestock.kernel.interface1.jmi1.GetConfigParams;
import org.melmetra.lifestock.kernel.interface1.jmi1.GetUpdatesResult;
import org.melmetra.lifestock.kernel.interface1.jmi1.MdcInterface_V1;
import org.melmetra.lifestock.kernel.interface1.jmi1.OrderT;
import org.melmetra.lifestock.kernel.interface1.jmi1.PingParams;
import org.openmdx.application.rest.http.SimplePort;
import org.openmdx.base.accessor.jmi.spi.EntityManagerFactory_1;
import org.openmdx.base.persistence.cci.ConfigurableProperty;
import org.openmdx.base.persistence.cci.PersistenceHelper;
import org.openmdx.base.rest.connector.EntityManagerProxyFactory_2;
import org.openmdx.base.rest.spi.RestConnectionFactory;
import org.openmdx.base.transaction.TransactionAttributeType;
import org.openmdx.kernel.jdo.ReducedJDOHelper;
import org.w3c.spi2.Datatypes;
import org.w3c.spi2.Structures;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.samstevens.totp.code.DefaultCodeGenerator;

/** Drives the stand-in through openMDX's own REST client and plain HTTPS, as the app does. */
public class BackendTest {

	private static Server server;
	private static String origin;

	@BeforeClass
	public static void start() throws Exception {
		server = BackendMain.start(Backend.fromResources(), 0, System.getProperty("backend.keystore"));
		origin = "https://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** The app's client stack (RestUtilities), on openmdx-base. */
	private static MdcInterface_V1 mdc(String token) {
		SimplePort port = new SimplePort();
		port.setUserName("$$JWT$$");
		port.setPassword(token);
		port.setMimeType("application/vnd.openmdx.wbxml");
		port.setConnectionURL(origin + "/welvobex-mdc2-TORSATEC/");
		Map<String, Object> rest = new HashMap<>();
		rest.put(ConfigurableProperty.ConnectionFactory.qualifiedName(),
				new RestConnectionFactory(port, true, TransactionAttributeType.NEVER));
		rest.put(ConfigurableProperty.PersistenceManagerFactoryClass.qualifiedName(), EntityManagerProxyFactory_2.class.getName());
		Map<String, Object> jmi = new HashMap<>();
		jmi.put(ConfigurableProperty.ConnectionFactory.qualifiedName(), ReducedJDOHelper.getPersistenceManagerFactory(rest));
		jmi.put(ConfigurableProperty.PersistenceManagerFactoryClass.qualifiedName(), EntityManagerFactory_1.class.getName());
		PersistenceManager pm = ReducedJDOHelper.getPersistenceManagerFactory(jmi).getPersistenceManager("$$JWT$$", token);
		return (MdcInterface_V1) pm.getObjectById(InterfaceVersion.current().getPath());
	}

	private interface Call<T> {
		T run(MdcInterface_V1 mdc);
	}

	/** One operation in a unit of work: the client sends it at commit. */
	private static <T> T call(MdcInterface_V1 mdc, Call<T> operation) {
		PersistenceManager pm = ReducedJDOHelper.getPersistenceManager(mdc);
		PersistenceHelper.currentUnitOfWork(pm).begin();
		T result = operation.run(mdc);
		PersistenceHelper.currentUnitOfWork(pm).commit();
		return result;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <T> T struct(Class<T> type, Object... members) {
		List<Structures.Member<?>> list = new ArrayList<>();
		for (int i = 0; i < members.length; i += 2) {
			list.add(Datatypes.member((Enum) members[i], members[i + 1]));
		}
		return Structures.create(type, list);
	}

	@Test
	public void pingAndConfigAnswerTheLegacyDeviceToken() {
		MdcInterface_V1 mdc = mdc("legacy-token-anna");
		assertEquals(0, call(mdc, m -> m.ping(struct(PingParams.class,
				org.melmetra.lifestock.kernel.interface1.cci2.PingParams.Member.deviceId, "device-a"))).getStatus());
		var config = call(mdc, m -> m.getConfig(Structures.create(GetConfigParams.class)));
		assertEquals("Hof Muster AG", config.getBusiness().getBusinessName());
		assertEquals(2, config.getBusiness().getResources().size());
		// the office type is not for the mobile app
		assertEquals(2, config.getContractTypes().size());
		assertEquals(2, config.getContractTypes().get(0).getConfiguration().size());
	}

	@Test
	public void feedPagesBySequenceNumberAndEndsWithObsoleteIds() {
		MdcInterface_V1 mdc = mdc("legacy-token-anna");
		String feed = call(mdc, m -> m.beginUpdate(struct(org.melmetra.lifestock.kernel.interface1.jmi1.BeginUpdateParams.class,
				BeginUpdateParams.Member.topic, SyncTopic.CONTACTS.code()))).getFeedId();
		GetUpdatesResult first = updates(mdc, feed, 0);
		assertEquals(Backend.SYNC_OK_WITH_MORE, first.getStatus());
		assertEquals(Arrays.asList("contact-1", "contact-2"), first.getAccounts().stream().map(a -> a.getAccountId()).toList());
		assertEquals(2, first.getAccounts().get(0).getAddress().size());
		GetUpdatesResult last = updates(mdc, feed, first.getNextSequenceNumber());
		assertEquals(Backend.SYNC_OK, last.getStatus());
		assertEquals(1, last.getAccounts().size());
		var end = call(mdc, m -> m.endUpdate(struct(org.melmetra.lifestock.kernel.interface1.jmi1.EndUpdateParams.class,
				EndUpdateParams.Member.feedId, feed, EndUpdateParams.Member.knownIds, Arrays.asList("contact-1", "contact-9"))));
		assertEquals(Arrays.asList("contact-9"), end.getObsoleteIds());
		// the next run asks only for what changed since then
		var since = updates(mdc, feed, 0, end.getNewGeneration(), end.getNewSyncTime());
		assertEquals(0, since.getAccounts().size());
	}

	private static GetUpdatesResult updates(MdcInterface_V1 mdc, String feed, int sequence) {
		return updates(mdc, feed, sequence, -1, new Date(0));
	}

	private static GetUpdatesResult updates(MdcInterface_V1 mdc, String feed, int sequence, int generation, Date since) {
		return call(mdc, m -> m.getUpdates(struct(org.melmetra.lifestock.kernel.interface1.jmi1.GetUpdatesParams.class,
				GetUpdatesParams.Member.feedId, feed, GetUpdatesParams.Member.sequenceNumber, sequence,
				GetUpdatesParams.Member.lastGeneration, generation, GetUpdatesParams.Member.lastSyncTime, since)));
	}

	@Test
	public void uploadsChangeWhatLaterCallsAnswer() throws IOException {
		MdcInterface_V1 mdc = mdc("legacy-token-anna");
		OrderT order = call(mdc, m -> m.createOrder(struct(org.melmetra.lifestock.kernel.interface1.jmi1.CreateOrderParams.class,
				CreateOrderParams.Member.contractTypeId, "type-delivery", CreateOrderParams.Member.partnerId, "contact-2",
				CreateOrderParams.Member.name, "Neu vor Ort"))).getOrder();
		assertEquals("Beispiel GmbH", order.getPartnerName());
		ContractT contract = struct(org.melmetra.lifestock.kernel.interface1.jmi1.ContractT.class, ContractT.Member.contractId,
				"contract-1", ContractT.Member.orderId, order.getOrderId(), ContractT.Member.typeId, "type-delivery",
				ContractT.Member.partnerId, "contact-2", ContractT.Member.contractDate, new Date(), ContractT.Member.operation, 0,
				ContractT.Member.pending, false);
		assertEquals(0, call(mdc, m -> m.updateContract(struct(org.melmetra.lifestock.kernel.interface1.jmi1.UpdateContractParams.class,
				UpdateContractParams.Member.contract, contract))).getStatus());
		call(mdc, m -> m.putMedia(struct(org.melmetra.lifestock.kernel.interface1.jmi1.PutMediaParams.class,
				PutMediaParams.Member.contractId, "contract-1", PutMediaParams.Member.media, struct(
						org.melmetra.lifestock.kernel.interface1.jmi1.MediaT.class, MediaT.Member.mediaId, "picture-1",
						MediaT.Member.name, "bild.jpg", MediaT.Member.mimeType, "image/jpeg", MediaT.Member.content,
						new byte[] { 1, 2, 3 }))));
		call(mdc, m -> m.contractComplete(struct(org.melmetra.lifestock.kernel.interface1.jmi1.ContractCompleteParams.class,
				ContractCompleteParams.Member.contractId, "contract-1")));
		// the completed contract's order has left the order feed
		String feed = call(mdc, m -> m.beginUpdate(struct(org.melmetra.lifestock.kernel.interface1.jmi1.BeginUpdateParams.class,
				BeginUpdateParams.Member.topic, SyncTopic.ORDERS.code()))).getFeedId();
		var end = call(mdc, m -> m.endUpdate(struct(org.melmetra.lifestock.kernel.interface1.jmi1.EndUpdateParams.class,
				EndUpdateParams.Member.feedId, feed, EndUpdateParams.Member.knownIds, Arrays.asList("order-a", order.getOrderId()))));
		assertEquals(Arrays.asList(order.getOrderId()), end.getObsoleteIds());
		HttpURLConnection picture = get("/welvobex-download2-TORSATEC/media?identity=picture-1&since=0", "Bearer legacy-token-anna");
		assertEquals(200, picture.getResponseCode());
		assertEquals("attachment; filename=bild.jpg", picture.getHeaderField("Content-Disposition"));
		try (InputStream in = picture.getInputStream()) {
			assertEquals(3, in.readAllBytes().length);
		}
	}

	@Test
	public void requestsWithoutADeviceCredentialAreUnauthorized() throws IOException {
		String wrong = "Basic " + Base64.getEncoder().encodeToString("$$JWT$$:wrong".getBytes(StandardCharsets.UTF_8));
		assertEquals(401, get("/welvobex-mdc2-TORSATEC/org.openmdx.kernel/connection", wrong).getResponseCode());
		assertEquals(401, get("/welvobex-download2-TORSATEC/media?identity=media-logo&since=0", "Bearer wrong").getResponseCode());
	}

	@Test
	public void setupByLoginAndByQrReferenceIssuesDeviceTokens() throws Exception {
		String totp = new DefaultCodeGenerator().generate("JBSWY3DPEHPK3PXP", System.currentTimeMillis() / 30_000);
		String admin = "Basic " + Base64.getEncoder().encodeToString("admin:admin-secret".getBytes(StandardCharsets.UTF_8));
		assertEquals(401, get("/welvobex-mobilesetup-TORSATEC/Login?totp=000000", admin).getResponseCode());
		JsonObject login = json(get("/welvobex-mobilesetup-TORSATEC/Login?totp=" + totp, admin));
		String role = "Bearer " + login.getAsJsonArray("roles").get(0).getAsJsonObject().get("accessToken").getAsString();
		JsonArray users = json(get("/welvobex-mobilesetup-TORSATEC/UserList?device=d1", role)).getAsJsonArray("users");
		assertEquals("free", users.get(1).getAsJsonObject().get("previousDevice").getAsString());
		JsonObject activated = json(get("/welvobex-mobilesetup-TORSATEC/ActivateDevice?device=d1&loginid=beat&appname=welvobex-mobile", role));
		assertEquals(2, activated.getAsJsonArray("reporttypes").size());
		String token = activated.get("jwtToken").getAsString();
		assertEquals(0, call(mdc(token), m -> m.ping(struct(PingParams.class,
				org.melmetra.lifestock.kernel.interface1.cci2.PingParams.Member.deviceId, "d1"))).getStatus());
		// another device with beat's login is turned away
		assertEquals(Backend.PING_REJECTED, call(mdc(token), m -> m.ping(struct(PingParams.class,
				org.melmetra.lifestock.kernel.interface1.cci2.PingParams.Member.deviceId, "d2"))).getStatus());

		assertEquals("Beat Keller", qr("resolve", "{\"v\":1,\"reference\":\"qr-beat-1\"}", 200).get("employeeName").getAsString());
		assertEquals("CODE_INVALID", qr("activate", "{\"v\":1,\"reference\":\"qr-beat-1\",\"code\":\"111111\",\"device\":\"d3\",\"appname\":\"welvobex-mobile\"}", 403).get("error").getAsString());
		JsonObject beat = qr("activate", "{\"v\":1,\"reference\":\"qr-beat-1\",\"code\":\"246810\",\"device\":\"d3\",\"appname\":\"welvobex-mobile\"}", 200);
		assertTrue(beat.getAsJsonArray("reporttypes").get(1).getAsJsonObject().get("isTimeclock").getAsBoolean());
		assertFalse(beat.getAsJsonArray("reporttypes").get(0).getAsJsonObject().get("isTimeclock").getAsBoolean());
		assertEquals("QR_USED", qr("resolve", "{\"v\":1,\"reference\":\"qr-beat-1\"}", 410).get("error").getAsString());
		assertEquals("QR_EXPIRED", qr("resolve", "{\"v\":1,\"reference\":\"qr-anna-old\"}", 410).get("error").getAsString());
	}

	private static HttpURLConnection get(String path, String authorization) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(origin + path).openConnection();
		connection.setRequestProperty("Authorization", authorization);
		return connection;
	}

	private static JsonObject json(HttpURLConnection connection) throws IOException {
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray().get(0).getAsJsonObject();
		}
	}

	private static JsonObject qr(String action, String body, int status) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(origin + "/welvobex-mobilesetup-TORSATEC/QrSetup/" + action).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(status, connection.getResponseCode());
		try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}
}
