package net.welvobex.utils;

import javax.jdo.PersistenceManagerFactory;

import org.openmdx.base.exception.ServiceException;
import org.openmdx.base.text.conversion.UUIDConversion;
import org.openmdx.kernel.id.UUIDs;
import org.openmdx.kernel.naming.ComponentEnvironment;

/**
 * Helpers shared by the server code.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * A new unique id in openMDX's UID form, used as the qualifier of new container entries.
	 */
	public static String getUidAsString() {
		return UUIDConversion.toUID(UUIDs.newUUID());
	}

	/**
	 * The persistence manager factory that the hosting server registers in its component
	 * environment.
	 */
	public static PersistenceManagerFactory getPersistenceManagerFactory() throws ServiceException {
		try {
			return ComponentEnvironment.lookup(PersistenceManagerFactory.class);
		} catch (final Exception e) {
			throw new ServiceException(e);
		}
	}

}
