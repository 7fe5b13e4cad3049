// Stand-in backend (the real server can't be had): the sync API MdcInterface_V1 over openMDX's REST servlet.
package ch.torsatec.mdc.backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.UUID;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.MappedRecord;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import net.welvobex.model.interface1.cci.InterfaceVersion;

import org.openmdx.application.rest.http.servlet.RestServlet_2;
import org.openmdx.base.accessor.rest.spi.ControlObjects_2;
import org.openmdx.base.naming.Path;
import org.openmdx.base.resource.Records;
import org.openmdx.base.resource.spi.RestInteractionSpec;
import org.openmdx.base.rest.cci.MessageRecord;
import org.openmdx.base.rest.cci.ObjectRecord;
import org.openmdx.base.rest.cci.QueryRecord;
import org.openmdx.base.rest.cci.RestConnection;
import org.openmdx.base.rest.cci.RestConnectionSpec;
import org.openmdx.base.rest.cci.ResultRecord;
import org.openmdx.base.rest.spi.AbstractRestInteraction;
import org.openmdx.base.rest.spi.RestConnectionFactory;
import org.openmdx.base.transaction.TransactionAttributeType;

import com.google.gson.JsonObject;

/**
 * openMDX's RestServlet_2 speaks the protocol; the interaction below answers the interface object,
 * the client's unit-of-work objects and MdcInterface_V1's operations from the Backend. A request
 * without a device credential (Basic "$$JWT$$:token" or Bearer token) gets 401.
 */
public class MdcServlet extends RestServlet_2 {

	private static final long serialVersionUID = 1L;
	private static final String JWT_AUTH_USER = "$$JWT$$";
	private final transient Backend backend;

	MdcServlet(Backend backend) {
		this.backend = backend;
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		connectionFactory = new RestConnectionFactory(connection -> new Interaction(connection), true,
				TransactionAttributeType.NEVER);
	}

	/** The credential's token: the password of Basic "$$JWT$$:token", or the Bearer token. */
	static String token(String authorization) {
		if (authorization == null) {
			return null;
		} else if (authorization.startsWith("Bearer ")) {
			return authorization.substring(7);
		} else if (authorization.startsWith("Basic ")) {
			String pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
			return pair.startsWith(JWT_AUTH_USER + ":") ? pair.substring(JWT_AUTH_USER.length() + 1) : null;
		}
		return null;
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String login = backend.deviceUser(token(request.getHeader("Authorization")));
		if (login == null) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		request.setAttribute("login", login);
		// Jetty lower-cases the charset; openMDX knows it only as "UTF-8"
		super.service(new HttpServletRequestWrapper(request) {
			@Override
			public String getContentType() {
				return upperCharset(super.getContentType());
			}
		}, new HttpServletResponseWrapper(response) {
			@Override
			public String getContentType() {
				return upperCharset(super.getContentType());
			}

			@Override
			public String getCharacterEncoding() {
				return upperCharset(super.getCharacterEncoding());
			}
		});
	}

	private static String upperCharset(String value) {
		return value == null ? null : value.replace("utf-8", "UTF-8");
	}

	@Override
	protected Connection getConnection(HttpServletRequest request) throws ServletException {
		try {
			return connectionFactory.getConnection(new RestConnectionSpec((String) request.getAttribute("login"), null));
		} catch (ResourceException e) {
			throw new ServletException(e);
		}
	}

	private final class Interaction extends AbstractRestInteraction {

		Interaction(RestConnection connection) {
			super(connection);
		}

		/** The interface object of each interface version. */
		@Override
		protected boolean get(RestInteractionSpec ispec, QueryRecord input, ResultRecord output) throws ResourceException {
			Path id = input.getResourceIdentifier();
			if (InterfaceVersion.get(id) == InterfaceVersion.UNKNOWN) {
				return false;
			}
			ObjectRecord object = newObject(id);
			object.setValue(Records.getRecordFactory().createMappedRecord(Structs.PACKAGE + "MdcInterface_V1"));
			output.add(object);
			return true;
		}

		/** A unit of work begins: it gets an id, its commit comes as an operation. */
		@Override
		protected boolean create(RestInteractionSpec ispec, ObjectRecord input, ResultRecord output) throws ResourceException {
			if (!ControlObjects_2.isTransactionObjectIdentifier(input.getResourceIdentifier())) {
				return false;
			}
			ObjectRecord object = newObject(input.getResourceIdentifier().getChild(UUID.randomUUID().toString()));
			object.setValue(input.getValue());
			output.add(object);
			return true;
		}

		@Override
		protected boolean delete(RestInteractionSpec ispec, QueryRecord input) {
			return ControlObjects_2.isTransactionObjectIdentifier(input.getResourceIdentifier());
		}

		@Override
		protected boolean invoke(RestInteractionSpec ispec, MessageRecord input, MessageRecord output) throws ResourceException {
			Path target = input.getTarget();
			String operation = target.getLastSegment().toClassicRepresentation();
			if (ControlObjects_2.isTransactionCommitIdentifier(target)) {
				output.setBody(Records.getRecordFactory().createMappedRecord("org:openmdx:base:Void"));
			} else {
				String login = getConnection().getMetaData().getUserName();
				JsonObject params = Structs.toJson(input.getBody()).getAsJsonObject();
				Instant now = Instant.now();
				try {
					output.setBody(switch (operation) {
						case "ping" -> Structs.toRecord("PingResult", backend.ping(login, params));
						case "getConfig" -> Structs.toRecord("GetConfigResult", backend.getConfig(now));
						case "beginUpdate" -> Structs.toRecord("BeginUpdateResult", backend.beginUpdate(params, now));
						case "getUpdates" -> Structs.toRecord("GetUpdatesResult", backend.getUpdates(params));
						case "endUpdate" -> Structs.toRecord("EndUpdateResult", backend.endUpdate(params));
						case "createOrder" -> Structs.toRecord("CreateOrderResult", backend.createOrder(params, now));
						case "createProduct" -> Structs.toRecord("CreateProductResult", backend.createProduct(params, now));
						case "updateContract" -> Structs.toRecord("UpdateContractResult", backend.updateContract(params));
						case "contractComplete" -> voidReply(() -> backend.contractComplete(params));
						case "putMedia" -> voidReply(() -> backend.putMedia(params, now));
						case "addLocationTrace" -> voidReply(() -> backend.addLocationTrace(login, params));
						default -> throw new ResourceException("no operation " + operation);
					});
				} catch (RuntimeException e) {
					throw new ResourceException(e);
				}
			}
			output.setResourceIdentifier(target);
			return true;
		}

		private MappedRecord voidReply(Runnable operation) throws ResourceException {
			operation.run();
			return Records.getRecordFactory().createMappedRecord("org:openmdx:base:Void");
		}
	}
}
