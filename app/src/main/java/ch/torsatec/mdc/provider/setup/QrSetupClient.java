/*
 * Runs a QR-based device setup against a backend in three steps: parseQr checks the scanned JSON
 * and pulls out the reference, resolve posts it to the "resolve" action for business and employee
 * details, and activate posts the reference with a six-digit code and device to "activate" for a
 * login, token and report types. All HTTP goes through a Transport, and the default one builds the
 * URL from LocalBackendOrigin and sends it with postJson. Every failure reaches the caller as a
 * Failure carrying an Error. A malformed reply maps to INVALID_QR, INVALID_RESPONSE or
 * OUTCOME_UNKNOWN depending on the step.
 */
package ch.torsatec.mdc.provider.setup;

import ch.torsatec.mdc.provider.sync.rest.LocalBackendOrigin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class QrSetupClient {
    enum Error {
        INVALID_QR, UNSUPPORTED, CODE_INVALID, QR_INVALID, QR_EXPIRED, QR_USED, QR_LOCKED,
        QR_APP_MISMATCH, ACTIVATION_FAILED, INVALID_RESPONSE, NETWORK, OUTCOME_UNKNOWN
    }

    /**
     * The exception message is the enum constant's name, so a logged Failure shows which case
     * occurred.
     */
    static final class Failure extends Exception {
        final Error error;

        Failure(Error error) {
            super(error.name());
            this.error = error;
        }
    }

    /**
     * Lets the HTTP layer be swapped; request passes the action name and the finished JSON body
     * and expects the status plus the raw body text back.
     */
    interface Transport {
        Response post(String action, JSONObject body) throws IOException;
    }

    static final class Response {
        final int status;
        final String body;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    static final class Details {
        final String businessName;
        final String employeeName;
        final String login;
        final String expiresAt;

        Details(String businessName, String employeeName, String login, String expiresAt) {
            this.businessName = businessName;
            this.employeeName = employeeName;
            this.login = login;
            this.expiresAt = expiresAt;
        }
    }

    static final class Reporttype {
        final String name;
        final String id;
        final boolean isTimeclock;
        final boolean isAdditional;

        Reporttype(String name, String id, boolean isTimeclock, boolean isAdditional) {
            this.name = name;
            this.id = id;
            this.isTimeclock = isTimeclock;
            this.isAdditional = isAdditional;
        }
    }

    static final class Activation {
        final String login;
        final String jwtToken;
        final List<Reporttype> reporttypes;

        Activation(String login, String jwtToken, List<Reporttype> reporttypes) {
            this.login = login;
            this.jwtToken = jwtToken;
            // A read-only view over the given list, not a copy, so later changes to that list
            // would still show through.
            this.reporttypes = Collections.unmodifiableList(reporttypes);
        }
    }

    private final Transport transport;

    QrSetupClient(LocalBackendOrigin origin) {
        this(new Transport() {
            @Override
            public Response post(String action, JSONObject body) throws IOException {
                // The action becomes the last path segment after "QrSetup/", for example
                // "QrSetup/resolve" or "QrSetup/activate".
                URL url = new URL(origin.webApplicationUrl("welvobex-mobilesetup-TORSATEC")
                        + "QrSetup/" + action);
                return postJson(url, body);
            }
        });
    }

    QrSetupClient(Transport transport) {
        this.transport = transport;
    }

    static String parseQr(String json) throws Failure {
        try {
            // Null or over-long input is thrown as a JSONException, so it lands in the same catch
            // as a parse error and ends as INVALID_QR.
            if (json == null || json.length() > 8192) {
                throw new JSONException("QR size");
            }
            JSONObject object = object(json);
            // Exactly the two keys are allowed: {"v":1,"reference":"x"} passes, while an extra
            // third key fails.
            if (object.length() != 2 || !object.has("v") || !object.has("reference")) {
                throw new JSONException("QR fields");
            }
            // A wrong version throws Failure(UNSUPPORTED), which the JSONException catch does not
            // intercept, so it reaches the caller as UNSUPPORTED rather than INVALID_QR.
            version(object);
            return requiredString(object, "reference");
        } catch (JSONException ignored) {
            throw new Failure(Error.INVALID_QR);
        }
    }

    Details resolve(String reference) throws Failure {
        try {
            // Transport and HTTP-status failures already come out of request as Failure; this
            // catch only handles JSON faults in a 200 reply.
            JSONObject data = request("resolve", payload(reference));
            version(data);
            // "appname" is optional and is only checked when present. "welvobex-time" means the QR
            // belongs to the other app; any name other than "welvobex-mobile" counts as a malformed
            // reply.
            if (data.has("appname")) {
                String applicationName = requiredString(data, "appname");
                if (applicationName.equals("welvobex-time")) {
                    throw new Failure(Error.QR_APP_MISMATCH);
                }
                if (!applicationName.equals("welvobex-mobile")) {
                    throw new JSONException("Unknown application");
                }
            }
            // Each of the four fields must be a non-blank JSON string, otherwise the result is
            // INVALID_RESPONSE.
            return new Details(requiredString(data, "businessName"),
                    requiredString(data, "employeeName"), requiredString(data, "login"),
                    requiredString(data, "expiresAt"));
        } catch (JSONException ignored) {
            throw new Failure(Error.INVALID_RESPONSE);
        }
    }

    Activation activate(String reference, String code, String device, String expectedLogin) throws Failure {
        // Checked before any network call: "12345" or "12a456" fails at once with CODE_INVALID.
        if (code == null || !code.matches("[0-9]{6}")) {
            throw new Failure(Error.CODE_INVALID);
        }
        try {
            // This Failure is not a JSONException, so it passes through the catch below unchanged.
            if (device == null || device.isEmpty() || expectedLogin == null || expectedLogin.isEmpty()) {
                throw new Failure(Error.INVALID_RESPONSE);
            }
            // A blank or over-long reference makes payload throw, which here becomes
            // OUTCOME_UNKNOWN even though nothing was sent.
            JSONObject request = payload(reference).put("code", code).put("device", device)
                    .put("appname", "welvobex-mobile").put("businessSwitchSupported", true);
            JSONObject data = request("activate", request);
            version(data);
            String login = requiredString(data, "login");
            // A reply for a different login is treated like malformed JSON and ends as
            // OUTCOME_UNKNOWN.
            if (!expectedLogin.equals(login)) {
                throw new JSONException("Login mismatch");
            }
            String token = requiredString(data, "jwtToken");
            // Throws if "reporttypes" is missing or not an array; an empty array yields an empty
            // list.
            JSONArray types = data.getJSONArray("reporttypes");
            List<Reporttype> reporttypes = new ArrayList<>();
            for (int index = 0; index < types.length(); index++) {
                JSONObject item = types.getJSONObject(index);
                Object timeclock = item.get("isTimeclock");
                Object additional = item.get("isAdditional");
                // The flags must be real JSON booleans: a string "true" or the number 1 is
                // rejected.
                if (!(timeclock instanceof Boolean) || !(additional instanceof Boolean)) {
                    throw new JSONException("Flags");
                }
                reporttypes.add(new Reporttype(requiredString(item, "name"),
                        requiredString(item, "id"), (Boolean) timeclock, (Boolean) additional));
            }
            return new Activation(login, token, reporttypes);
        } catch (JSONException ignored) {
            // Unlike resolve, every malformed activate reply maps to OUTCOME_UNKNOWN rather than
            // INVALID_RESPONSE.
            throw new Failure(Error.OUTCOME_UNKNOWN);
        }
    }

    private static JSONObject payload(String reference) throws JSONException {
        // Whitespace-only references are rejected, and the same 8192-character limit as the QR
        // text applies.
        if (reference == null || reference.trim().isEmpty()
                || reference.length() > 8192) {
            throw new JSONException("Reference");
        }
        return new JSONObject().put("v", 1).put("reference", reference);
    }

    private JSONObject request(String action, JSONObject body) throws Failure {
        Response response;
        try {
            response = transport.post(action, body);
        } catch (IOException ignored) {
            // A transport error during activate is reported as OUTCOME_UNKNOWN, while the same
            // error during any other action is NETWORK.
            throw new Failure(action.equals("activate") ? Error.OUTCOME_UNKNOWN : Error.NETWORK);
        }
        // Checked before the body is parsed, so a 404 or 405 maps to UNSUPPORTED whatever the body
        // holds.
        if (response.status == 404 || response.status == 405) {
            throw new Failure(Error.UNSUPPORTED);
        }
        JSONObject data;
        try {
            // Error replies must also be a single JSON object; the empty body that postJson
            // returns when no stream exists fails here.
            data = object(response.body);
        } catch (JSONException ignored) {
            throw new Failure(action.equals("activate") ? Error.OUTCOME_UNKNOWN : Error.INVALID_RESPONSE);
        }
        if (response.status == 200) {
            return data;
        }
        // A missing "error" field gives "", which matches no case below and leaves
        // INVALID_RESPONSE. For example, 410 with "QR_USED" gives QR_USED, while 403 with
        // "QR_USED" gives INVALID_RESPONSE.
        String code = data.optString("error", "");
        Error mapped = Error.INVALID_RESPONSE;
        if (response.status == 400 && code.equals("UNSUPPORTED_QR_VERSION")) {
            mapped = Error.UNSUPPORTED;
        }
        if (response.status == 403 && code.equals("CODE_INVALID")) {
            mapped = Error.CODE_INVALID;
        }
        if (response.status == 410) {
            switch (code) {
                case "QR_INVALID": mapped = Error.QR_INVALID; break;
                case "QR_EXPIRED": mapped = Error.QR_EXPIRED; break;
                case "QR_USED": mapped = Error.QR_USED; break;
                case "QR_LOCKED": mapped = Error.QR_LOCKED; break;
                default: break;
            }
        }
        if (response.status == 409 && code.equals("QR_APP_MISMATCH")) {
            mapped = Error.QR_APP_MISMATCH;
        }
        if (response.status == 500 && code.equals("ACTIVATION_FAILED")) {
            mapped = Error.ACTIVATION_FAILED;
        }
        throw new Failure(mapped);
    }

    private static JSONObject object(String text) throws JSONException {
        JSONTokener tokener = new JSONTokener(text);
        Object value = tokener.nextValue();
        // Exactly one JSON object with no trailing content
        if (!(value instanceof JSONObject) || tokener.nextClean() != 0) {
            throw new JSONException("Object required");
        }
        return (JSONObject) value;
    }

    private static void version(JSONObject data) throws Failure, JSONException {
        // A missing "v" throws a JSONException here, not UNSUPPORTED.
        Object value = data.get("v");
        // Only the integer 1 is accepted; the string "1" maps to UNSUPPORTED.
        if (!(value instanceof Integer) || (Integer) value != 1) {
            throw new Failure(Error.UNSUPPORTED);
        }
    }

    private static String requiredString(JSONObject object, String name) throws JSONException {
        Object value = object.get(name);
        // Blank means empty after trimming, but the value is returned untrimmed.
        if (!(value instanceof String) || ((String) value).trim().isEmpty()) {
            throw new JSONException("String required");
        }
        return (String) value;
    }

    static Response postJson(URL url, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // A 3xx reply is returned as its own status instead of being followed, and request
            // then treats it as a non-200 reply.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            // The connect timeout is 15 seconds and the read timeout is 30 seconds.
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(30_000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            byte[] raw = body.toString().getBytes(StandardCharsets.UTF_8);
            // The length is taken from the UTF-8 byte count, not the character count, so non-ASCII
            // bodies are sized correctly.
            connection.setFixedLengthStreamingMode(raw.length);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(raw);
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which may be null and then
            // yields an empty body.
            try (InputStream stream = status >= 400
                    ? connection.getErrorStream() : connection.getInputStream()) {
                if (stream == null) {
                    return new Response(status, "");
                }
                try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = stream.read(buffer)) != -1) {
                        // The limit is checked before each write. At 260,000 bytes already held, a
                        // 4,096-byte read would exceed 262,144 and throws; request then maps that
                        // IOException to NETWORK or OUTCOME_UNKNOWN.
                        if (output.size() + count > 262_144) {
                            throw new IOException("Setup response exceeds limit");
                        }
                        output.write(buffer, 0, count);
                    }
                    // Decoding happens only after all bytes are collected, so a multibyte
                    // character split across two reads stays intact.
                    return new Response(status, new String(output.toByteArray(), StandardCharsets.UTF_8));
                }
            }
        } finally {
            // The disconnect runs on every path, including the size-limit throw.
            connection.disconnect();
        }
    }
}
