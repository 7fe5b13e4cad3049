package ch.torsatec.mdc.provider.sync;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric for tests that reach the backend through openMDX's client. Robolectric leaves javax.* and
 * org.w3c.* (where openmdx-dalvik keeps its JDO, JMI and structure APIs) to the JVM's class loader, so the
 * rest of openMDX comes from there too, not from the test sandbox: one copy of each class. The sandbox and
 * the JVM's loader both find openMDX's model dump, hence -Dorg.openmdx.mof.IgnoreRedundantModelDumps=true.
 */
public class BackendTestRunner extends RobolectricTestRunner {

	public BackendTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		for (String openMdx : new String[] { "org.openmdx.", "org.oasisopen.", "org.omg.", "org.ietf.", "org.iso.", "org.un.",
				"net.rfc.", "net.jmi1.", "org.jmi1." }) {
			builder.doNotAcquirePackage(openMdx);
		}
		// Robolectric tells sandboxes apart by the classes, not the packages, they leave to the JVM: naming
		// openMDX's protocol handler (which brings openMDX into the JVM's loader) gives these tests their own.
		builder.doNotAcquireClass("org.openmdx.kernel.url.protocol.xri.Handler");
		return builder.build();
	}
}
