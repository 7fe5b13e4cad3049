// Stand-in backend (the real server can't be had): the JSON web tokens it issues and checks (HS256, a key per run).
package ch.torsatec.mdc.backend;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Tokens name a subject and a scope: "device" for the sync API and downloads, "setup" for a role's setup calls. */
final class Tokens {

	private static final Base64.Encoder ENCODER = Base64.getUrlEncoder().withoutPadding();
	private final byte[] key = new byte[32];

	Tokens() {
		new SecureRandom().nextBytes(key);
	}

	String issue(String subject, String scope) {
		JsonObject payload = new JsonObject();
		payload.addProperty("sub", subject);
		payload.addProperty("scope", scope);
		payload.addProperty("iat", System.currentTimeMillis() / 1000);
		String unsigned = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + encode(payload.toString());
		return unsigned + "." + ENCODER.encodeToString(sign(unsigned));
	}

	/** The subject of a token this run issued for the scope, or null. */
	String subject(String token, String scope) {
		String[] parts = token == null ? new String[0] : token.split("\\.", -1);
		try {
			if (parts.length != 3 || !MessageDigest.isEqual(sign(parts[0] + "." + parts[1]),
					Base64.getUrlDecoder().decode(parts[2]))) {
				return null;
			}
			JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
					StandardCharsets.UTF_8)).getAsJsonObject();
			return scope.equals(payload.get("scope").getAsString()) ? payload.get("sub").getAsString() : null;
		} catch (RuntimeException malformed) {
			return null;
		}
	}

	private static String encode(String json) {
		return ENCODER.encodeToString(json.getBytes(StandardCharsets.UTF_8));
	}

	private byte[] sign(String unsigned) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			return mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
