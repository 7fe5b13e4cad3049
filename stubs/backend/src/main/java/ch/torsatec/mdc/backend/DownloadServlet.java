// Stand-in backend (the real server can't be had): media downloads and the product feed's page count.
package ch.torsatec.mdc.backend;

import java.io.IOException;
import java.time.Instant;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.google.gson.JsonObject;

/**
 * media?identity=ID&amp;since=MILLIS answers the file, or 304 when it has not changed since; 
 * product-sync-pages answers how many pages of the feed (header X-Welvobex-Product-Feed) remain from
 * the client's sequence number on. Both take the device token as Bearer credential.
 */
class DownloadServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private final transient Backend backend;

	DownloadServlet(Backend backend) {
		this.backend = backend;
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (backend.deviceUser(MdcServlet.token(request.getHeader("Authorization"))) == null) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		try {
			switch (String.valueOf(request.getPathInfo())) {
			case "/media" -> media(request, response);
			case "/product-sync-pages" -> productSyncPages(request, response);
			default -> response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		} catch (NumberFormatException | NullPointerException badParameter) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}
	}

	private void media(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Backend.Media media = backend.media(request.getParameter("identity"));
		if (media == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		} else if (!media.modified().isAfter(Instant.ofEpochMilli(Long.parseLong(request.getParameter("since"))))) {
			response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
		} else {
			response.setContentType(media.mimeType());
			response.setHeader("Content-Disposition", "attachment; filename=" + media.name());
			response.setContentLength(media.content().length);
			response.getOutputStream().write(media.content());
		}
	}

	private void productSyncPages(HttpServletRequest request, HttpServletResponse response) throws IOException {
		JsonObject params = new JsonObject();
		params.addProperty("lastGeneration", Integer.parseInt(request.getParameter("lastGeneration")));
		params.addProperty("lastSyncTime", Instant.ofEpochMilli(Long.parseLong(request.getParameter("lastSyncTime"))).toString());
		params.addProperty("sequenceNumber", Integer.parseInt(request.getParameter("sequenceNumber")));
		Integer remaining = backend.remainingPages(request.getHeader("X-Welvobex-Product-Feed"), params);
		if (remaining == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("remainingPages", remaining);
		SetupServlet.json(response, HttpServletResponse.SC_OK, reply);
	}
}
