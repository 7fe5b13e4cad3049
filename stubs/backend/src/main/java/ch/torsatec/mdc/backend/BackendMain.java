// Stand-in backend (the real server can't be had): starts it, with TLS, on loopback.
package ch.torsatec.mdc.backend;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * Serves /welvobex-mdc2-TORSATEC/ (the sync API), /welvobex-mobilesetup-TORSATEC/ and
 * /welvobex-download2-TORSATEC/ over HTTPS on 127.0.0.1. Settings: backend.port (443),
 * backend.keystore (the build's self-signed certificate, password "changeit").
 */
public final class BackendMain {

	private BackendMain() {
	}

	public static void main(String[] args) throws Exception {
		Server server = start(Backend.fromResources(), Integer.getInteger("backend.port", 443),
				System.getProperty("backend.keystore", "stubs/backend/target/backend.p12"));
		System.out.println("stand-in backend listening on https://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort());
		server.join();
	}

	static Server start(Backend backend, int port, String keystore) throws Exception {
		SslContextFactory.Server tls = new SslContextFactory.Server();
		tls.setKeyStorePath(keystore);
		tls.setKeyStorePassword("changeit");
		tls.setKeyStoreType("PKCS12");
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server, tls);
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);
		ContextHandlerCollection contexts = new ContextHandlerCollection();
		// openMDX's RestServlet_2 is mapped at "/", not "/*"
		contexts.addHandler(context("/welvobex-mdc2-TORSATEC", new ServletHolder(new MdcServlet(backend)), "/"));
		contexts.addHandler(context("/welvobex-mobilesetup-TORSATEC", new ServletHolder(new SetupServlet(backend)), "/*"));
		contexts.addHandler(context("/welvobex-download2-TORSATEC", new ServletHolder(new DownloadServlet(backend)), "/*"));
		server.setHandler(contexts);
		server.start();
		return server;
	}

	private static ServletContextHandler context(String path, ServletHolder servlet, String mapping) {
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath(path);
		context.addServlet(servlet, mapping);
		return context;
	}
}
