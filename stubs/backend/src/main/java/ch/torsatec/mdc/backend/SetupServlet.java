// Stand-in backend (the real server can't be had): device setup, by an administrator's login or by a QR reference.
package ch.torsatec.mdc.backend;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import dev.samstevens.totp.code.DefaultCodeGenerator;
import dev.samstevens.totp.code.DefaultCodeVerifier;
import dev.samstevens.totp.time.SystemTimeProvider;

/**
 * Login (Basic user:password, "totp" parameter) answers the administrator's roles, each with a setup
 * token; UserList and ActivateDevice take a role's token: the role's users and how each is bound to a
 * device, then binding a user to this device, which answers the device token and the report types.
 * QrSetup/resolve and QrSetup/activate do the same for a QR reference and its six-digit code.
 */
class SetupServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final String APP_NAME = "welvobex-mobile";
	private final transient Backend backend;

	SetupServlet(Backend backend) {
		this.backend = backend;
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		synchronized (backend) {
			switch (request.getPathInfo()) {
			case "/Login" -> login(request, response);
			case "/UserList" -> userList(request, response);
			case "/ActivateDevice" -> activateDevice(request, response);
			default -> response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		}
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		JsonObject body;
		try {
			body = JsonParser.parseReader(new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8))
					.getAsJsonObject();
		} catch (RuntimeException malformed) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		synchronized (backend) {
			switch (request.getPathInfo()) {
			case "/QrSetup/resolve" -> qr(body, false, response);
			case "/QrSetup/activate" -> qr(body, true, response);
			default -> response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		}
	}

	private void login(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String authorization = request.getHeader("Authorization");
		JsonObject admin = null;
		if (authorization != null && authorization.startsWith("Basic ")) {
			String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8)
					.split(":", 2);
			for (JsonElement candidate : backend.data.getAsJsonArray("admins")) {
				JsonObject a = candidate.getAsJsonObject();
				if (pair.length == 2 && a.get("login").getAsString().equals(pair[0])
						&& a.get("password").getAsString().equals(pair[1])) {
					admin = a;
				}
			}
		}
		String totp = request.getParameter("totp");
		if (admin == null || admin.has("totpSecret") && (totp == null || !new DefaultCodeVerifier(
				new DefaultCodeGenerator(), new SystemTimeProvider()).isValidCode(admin.get("totpSecret").getAsString(), totp))) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		JsonArray roles = new JsonArray();
		for (JsonElement r : admin.getAsJsonArray("roles")) {
			JsonObject role = new JsonObject();
			role.add("displayName", r.getAsJsonObject().get("displayName"));
			role.addProperty("accessToken", backend.tokens.issue(r.getAsJsonObject().get("displayName").getAsString(), "setup"));
			roles.add(role);
		}
		JsonObject reply = new JsonObject();
		reply.add("roles", roles);
		json(response, HttpServletResponse.SC_OK, array(reply));
	}

	/** The role that the Bearer setup token names, or null. */
	private JsonObject role(HttpServletRequest request) {
		String name = backend.tokens.subject(MdcServlet.token(request.getHeader("Authorization")), "setup");
		for (JsonElement admin : backend.data.getAsJsonArray("admins")) {
			for (JsonElement role : admin.getAsJsonObject().getAsJsonArray("roles")) {
				if (role.getAsJsonObject().get("displayName").getAsString().equals(name)) {
					return role.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private void userList(HttpServletRequest request, HttpServletResponse response) throws IOException {
		JsonObject role = role(request);
		if (role == null) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		String device = request.getParameter("device");
		JsonArray users = new JsonArray();
		for (JsonElement login : role.getAsJsonArray("users")) {
			String bound = backend.devices.get(login.getAsString());
			JsonObject user = new JsonObject();
			user.add("login", login);
			user.addProperty("previousDevice", bound == null ? "free" : bound.equals(device) ? "same" : "in_use");
			users.add(user);
		}
		JsonObject reply = new JsonObject();
		reply.add("users", users);
		json(response, HttpServletResponse.SC_OK, array(reply));
	}

	private void activateDevice(HttpServletRequest request, HttpServletResponse response) throws IOException {
		JsonObject role = role(request);
		String login = request.getParameter("loginid");
		String device = request.getParameter("device");
		if (role == null || !role.getAsJsonArray("users").contains(new JsonPrimitive(String.valueOf(login)))) {
			response.sendError(role == null ? HttpServletResponse.SC_UNAUTHORIZED : HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		if (device == null || !APP_NAME.equals(request.getParameter("appname"))) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		backend.devices.put(login, device);
		JsonArray reporttypes = new JsonArray();
		for (JsonElement type : backend.reportTypes(Backend.USAGE_MOBILE)) {
			JsonObject reporttype = new JsonObject();
			reporttype.add("name", type.getAsJsonObject().get("name"));
			reporttype.add("id", type.getAsJsonObject().get("contractTypeId"));
			reporttypes.add(reporttype);
		}
		JsonObject reply = new JsonObject();
		reply.add("reporttypes", reporttypes);
		reply.addProperty("jwtToken", backend.tokens.issue(login, "device"));
		json(response, HttpServletResponse.SC_OK, array(reply));
	}

	/** Resolves a QR reference, or activates it with its code for a device. */
	private void qr(JsonObject body, boolean activate, HttpServletResponse response) throws IOException {
		if (!body.has("v") || body.get("v").getAsInt() != 1) {
			error(response, HttpServletResponse.SC_BAD_REQUEST, "UNSUPPORTED_QR_VERSION");
			return;
		}
		JsonObject qr = backend.qrReferences.get(Backend.string(body, "reference"));
		if (qr == null) {
			error(response, HttpServletResponse.SC_GONE, "QR_INVALID");
		} else if (qr.has("usedBy")) {
			error(response, HttpServletResponse.SC_GONE, "QR_USED");
		} else if (Instant.parse(qr.get("expiresAt").getAsString()).isBefore(Instant.now())) {
			error(response, HttpServletResponse.SC_GONE, "QR_EXPIRED");
		} else if (activate && !APP_NAME.equals(Backend.string(body, "appname"))) {
			error(response, HttpServletResponse.SC_CONFLICT, "QR_APP_MISMATCH");
		} else if (activate && !qr.get("code").getAsString().equals(Backend.string(body, "code"))) {
			error(response, HttpServletResponse.SC_FORBIDDEN, "CODE_INVALID");
		} else {
			String login = qr.get("login").getAsString();
			JsonObject reply = new JsonObject();
			reply.addProperty("v", 1);
			reply.addProperty("login", login);
			if (activate) {
				qr.add("usedBy", body.get("device"));
				backend.devices.put(login, Backend.string(body, "device"));
				reply.addProperty("jwtToken", backend.tokens.issue(login, "device"));
				JsonArray reporttypes = new JsonArray();
				for (JsonElement type : backend.reportTypes(Backend.USAGE_MOBILE)) {
					JsonObject t = type.getAsJsonObject();
					JsonArray usage = t.has("usage") ? t.getAsJsonArray("usage") : new JsonArray();
					JsonObject reporttype = new JsonObject();
					reporttype.add("name", t.get("name"));
					reporttype.add("id", t.get("contractTypeId"));
					reporttype.addProperty("isTimeclock", usage.contains(new JsonPrimitive(Backend.USAGE_TIME_MAIN)));
					reporttype.addProperty("isAdditional", usage.contains(new JsonPrimitive(Backend.USAGE_TIME_ADDITIONAL)));
					reporttypes.add(reporttype);
				}
				reply.add("reporttypes", reporttypes);
			} else {
				reply.addProperty("appname", APP_NAME);
				reply.add("businessName", backend.data.getAsJsonObject("business").get("businessName"));
				reply.add("employeeName", backend.users.get(login).get("name"));
				reply.add("expiresAt", qr.get("expiresAt"));
			}
			json(response, HttpServletResponse.SC_OK, reply);
		}
	}

	private static JsonArray array(JsonObject object) {
		JsonArray array = new JsonArray();
		array.add(object);
		return array;
	}

	private static void error(HttpServletResponse response, int status, String code) throws IOException {
		JsonObject reply = new JsonObject();
		reply.addProperty("v", 1);
		reply.addProperty("error", code);
		json(response, status, reply);
	}

	static void json(HttpServletResponse response, int status, JsonElement reply) throws IOException {
		response.setStatus(status);
		response.setContentType("application/json;charset=UTF-8");
		response.getOutputStream().write(reply.toString().getBytes(StandardCharsets.UTF_8));
	}
}
