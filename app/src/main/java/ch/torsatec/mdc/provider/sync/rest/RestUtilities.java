/*
 * Connects the app to its backend over REST and checks the device's standing there. The interface
 * accessor sets up a port for the validated origin with a timeout, a content type and either a
 * bearer token or a user name and password. It then stacks two persistence manager factories and
 * looks up the current interface object. Authentication gathers open-contract figures from the
 * content provider plus device, app and last-sync data, sends them in one ping inside a unit of
 * work, and maps the reply or the failure to an AuthResult. The ping entry point uses the first
 * account of the app's type and reports progress and notifications for each result, while the
 * remaining helpers log long stack traces and classify network failures.
 */
package ch.torsatec.mdc.provider.sync.rest;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.Settings;

import ch.torsatec.mdc.common.BuildConfigUtil;
import ch.torsatec.mdc.common.DateHelper;
import ch.torsatec.mdc.common.NotificationHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.R;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.sync.TorsatecAccount;
import ch.torsatec.mdc.provider.sync.ProgressHelper;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.jdo.JDOException;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.jmi.reflect.RefException;
import javax.resource.ResourceException;

import net.welvobex.model.interface1.cci.InterfaceVersion;
import net.welvobex.model.interface1.cci.PingStatus;

import org.melmetra.lifestock.kernel.interface1.cci2.PingParams;
import org.melmetra.lifestock.kernel.interface1.jmi1.MdcInterface_V1;
import org.melmetra.lifestock.kernel.interface1.jmi1.PingResult;
import org.openmdx.application.rest.http.SimplePort;
import org.openmdx.base.accessor.jmi.spi.EntityManagerFactory_1;
import org.openmdx.base.exception.ServiceException;
import org.openmdx.base.persistence.cci.ConfigurableProperty;
import org.openmdx.base.persistence.cci.PersistenceHelper;
import org.openmdx.base.rest.connector.EntityManagerProxyFactory_2;
import org.openmdx.base.rest.spi.RestConnectionFactory;
import org.openmdx.base.transaction.TransactionAttributeType;
import org.openmdx.kernel.exception.BasicException;
import org.openmdx.kernel.jdo.JDOPersistenceManagerFactory;
import org.openmdx.kernel.jdo.ReducedJDOHelper;
import org.w3c.spi2.Datatypes;
import org.w3c.spi2.Structures;

public final class RestUtilities {

	private static final String TAG = RestUtilities.class.getSimpleName();

	/**
	 * Appended to the origin as the web application path; it must pass the letter, digit and
	 * hyphen check in webApplicationUrl, or getMdcInterface throws.
	 */
	private static final String CONTEXT_NAME = "welvobex-mdc2-TORSATEC";
	/**
	 * Fixed user name placed on non-JWT ports; the account credential then travels as that port's
	 * password.
	 */
	private static final String JWT_AUTH_USER = "$$JWT$$";

	/**
	 * Returns null when no account of the app's type exists. Otherwise it passes the first
	 * account's name and stored password, which may be a JWT, to the three-argument overload.
	 */
	public static MdcInterface_V1 getMdcInterface(final Context context) {
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccountsByType("ch.torsatec.account");
		if (accounts.length == 0) {
			return null;
		}
		Account account = accounts[0];
		String password = am.getPassword(account);
		return getMdcInterface(context, account.name, password);
	}

	/**
	 * Runs authenticate for the first account and turns its result into progress messages, account
	 * data and notifications. The key argument names the account user-data entry that receives the
	 * failure text for LOGIN_FAILED and REJECTED.
	 */
	public static final AuthResult ping(final Context context, String key) {

		// Timed across the whole authentication round trip, so the success messages can show the
		// duration.
		long timeStart = System.currentTimeMillis();
		AccountManager am = AccountManager.get(context);

		Account[] accounts = am.getAccountsByType("ch.torsatec.account");
		// Without an account, nothing is published or notified, and the caller just gets
		// INTERNAL_EXCEPTION.
		if (accounts.length == 0) {
			AcoLog.w(TAG, "internal Exception");
			return AuthResult.INTERNAL_EXCEPTION;
		}
		Account account = accounts[0];
		String password = am.getPassword(account);
		AuthResult result = authenticate(context, account.name, password);
		long duration = System.currentTimeMillis() - timeStart;

		switch (result) {

		case OK:
			ProgressHelper.publishProgress(context, R.string.progress_provider_none, R.string.progress_ping,
					duration);
			break;

		// OUTDATED gets its own progress text but is returned as OK, so callers treat it as
		// connected.
		case OUTDATED:
			ProgressHelper.publishProgress(context, R.string.progress_provider_none,
					R.string.progress_ping_outdated, duration);
			result = AuthResult.OK;
			break;

		case LOGIN_FAILED:
			ProgressHelper.publishProgress(context, R.string.progress_provider_none,
					R.string.progress_ping_login_failed);
			// The stored failure text lets later readers of that key see why the last attempt
			// failed, alongside the sync notification.
			am.setUserData(account, key, context.getResources().getString(R.string.sync_login_failed));

			NotificationHelper.notifiy(context, NotificationHelper.ID_SYNC, R.string.sync_label, R.string.sync_login_failed);

			break;
		case REJECTED:
			ProgressHelper.publishProgress(context, R.string.progress_provider_none,
					R.string.progress_ping_rejected);
			am.setUserData(account, key, context.getResources().getString(R.string.sync_rejected));

			NotificationHelper.notifiy(context, NotificationHelper.ID_SYNC, R.string.sync_label, R.string.sync_rejected);

			break;

		// Covers CONNECTION_FAILED and INTERNAL_EXCEPTION. The progress message is always shown,
		// but the notification waits until syncing has been failing for a while.
		default:
			ProgressHelper.publishProgress(context, R.string.progress_provider_none, R.string.progress_ping_failed);

			// notify only if the last successful sync is more than half a day ago
			long lastSyncSinceMillis = TorsatecAccount.lastSyncSince(context);
			// 12 hours is 43,200,000 ms, which fits in an int, so the int product does not
			// overflow before it is widened to long.
			long halfDayMillis = 60 * 60 * 1000 * 12;
			// For example, a last sync 13 hours ago gives 46,800,000 > 43,200,000 and notifies,
			// while 11 hours stays silent.
			if (lastSyncSinceMillis > halfDayMillis) {
				NotificationHelper.notifiy(context, NotificationHelper.ID_SYNC, R.string.sync_label, R.string.connection_failed);
			}

			break;

		}
		return result;

	}

	/**
	 * authenticate
	 * 
	 * @param context
	 *            context
	 * @param username
	 *            username
	 * @param password
	 *            password
	 * @return AuthResult
	 */

	public static AuthResult authenticate(final Context context, final String username, final String password) {

		// determine oldest open report
		Cursor cursor = context.getContentResolver().query(Contracts.Contract.CONTENT_URI,
				new String[] { "partnerName", "contractDate1" }, "contractState IN (?,?) AND contractDate1 < ?",
				new String[] { Integer.toString(Contracts.Contract.ContractState.OPEN.ordinal()),
						Integer.toString(Contracts.Contract.ContractState.READY.ordinal()),
						Long.toString(DateHelper.bod(new Date()).getTime()) }, "contractDate1 ASC");
		// Both stay null when no open or ready contract is dated before the start of today, and
		// they are then sent as null members.
		String oldestOpenReportPartner = null;
		Date oldestOpenReportDate = null;
		
		// The count covers every matching row, but the ascending sort on contractDate1 puts the
		// oldest first, so only the first row is read.
		int openContractCounter = cursor.getCount();
		try {
			if (cursor.moveToFirst()) {
				oldestOpenReportPartner = cursor.getString(0);
				// contractDate1 holds epoch milliseconds, the same unit the query compares against
				// through getTime().
				oldestOpenReportDate = new Date(cursor.getLong(1));
			}
		} finally {
			// Closed in finally, so the cursor is released even if reading a column throws.
			cursor.close();
		}

		// Process-wide properties, set on every call before the persistence stack is built: the
		// first names the package searched for URL protocol handlers, and the second names the
		// implementation that DatatypeFactory.newInstance picks.
		System.setProperty("java.protocol.handler.pkgs", "org.openmdx.kernel.url.protocol");
		System.setProperty("javax.xml.datatype.DatatypeFactory",
				"org.openmdx.dalvik.uses.org.apache.xerces.jaxp.datatype.DatatypeFactoryImpl");

		// Declared outside the try so that the finally block can roll back and close whatever was
		// opened; it stays null if getMdcInterface throws.
		PersistenceManager pm = null;
		try {

			MdcInterface_V1 mdcInterface = getMdcInterface(context, username, password);
			pm = ReducedJDOHelper.getPersistenceManager(mdcInterface);
			// The ping runs inside a unit of work that is committed after the call; if anything
			// fails first, the finally block rolls it back while it is still active.
			PersistenceHelper.currentUnitOfWork(pm).begin();

			String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			String myPackage = context.getPackageName();

			// A NameNotFoundException from getPackageInfo falls into the generic catch and yields
			// CONNECTION_FAILED.
			int appVersionCode = context.getPackageManager().getPackageInfo(myPackage, 0).versionCode;
			String appVersionName = context.getPackageManager().getPackageInfo(myPackage, 0).versionName;

			// Each entry pairs a PingParams member with its value and is later turned into the
			// typed structure. Values may be null, such as the oldest-report fields when no
			// contract qualifies.
			List structs = new ArrayList<>();
			structs.add(Datatypes.member(PingParams.Member.deviceId, deviceId));
			structs.add(Datatypes.member(PingParams.Member.appVersionCode, appVersionCode));
			structs.add(Datatypes.member(PingParams.Member.appVersionName, appVersionName));
			structs.add(Datatypes.member(PingParams.Member.locale, Locale.getDefault().toString()));
			structs.add(Datatypes.member(PingParams.Member.androidRelease, Build.VERSION.RELEASE));
			structs.add(Datatypes.member(PingParams.Member.deviceManufacturer, Build.MANUFACTURER));
			structs.add(Datatypes.member(PingParams.Member.deviceModel, Build.MODEL));
			structs.add(Datatypes.member(PingParams.Member.firebaseId, Preferences.getFirebaseInstanceToken(context)));
			structs.add(Datatypes.member(PingParams.Member.resource, Preferences.getResourceId(context)));
            structs.add(Datatypes.member(PingParams.Member.reporter, Preferences.getReporterId(context)));

			// send oldest open contract
			structs.add(Datatypes.member(PingParams.Member.oldestOpenReportDate, oldestOpenReportDate));
			structs.add(Datatypes.member(PingParams.Member.oldestOpenReportPartner, oldestOpenReportPartner));
			structs.add(Datatypes.member(PingParams.Member.openReportCount, openContractCounter));

			// Sync timestamps come from the first account's user data as decimal epoch
			// milliseconds, and the lastSyncOrder entry is sent as lastSyncConfig. A missing key
			// is simply left out, while a non-numeric value throws NumberFormatException and ends
			// in CONNECTION_FAILED.
			AccountManager am = AccountManager.get(context);
			Account[] accounts = am.getAccountsByType("ch.torsatec.account");
			if (accounts.length > 0) {
				Account account = accounts[0];

				if (am.getUserData(account, "lastSyncOrder") != null) {
					structs.add(Datatypes.member(PingParams.Member.lastSyncConfig,
							new Date(Long.parseLong(am.getUserData(account, "lastSyncOrder")))));
				}

				if (am.getUserData(account, "lastSyncContacts") != null) {
					structs.add(Datatypes.member(PingParams.Member.lastSyncContacts,
							new Date(Long.parseLong(am.getUserData(account, "lastSyncContacts")))));
				}

				if (am.getUserData(account, "lastSyncContracts") != null) {
					structs.add(Datatypes.member(PingParams.Member.lastSyncContracts,
							new Date(Long.parseLong(am.getUserData(account, "lastSyncContracts")))));
				}

				if (am.getUserData(account, "lastSyncProducts") != null) {
					structs.add(Datatypes.member(PingParams.Member.lastSyncProducts,
							new Date(Long.parseLong(am.getUserData(account, "lastSyncProducts")))));
				}

			}

			org.melmetra.lifestock.kernel.interface1.jmi1.PingParams pingParams = Structures.create(
					org.melmetra.lifestock.kernel.interface1.jmi1.PingParams.class, structs);

			// The only remote call; if it fails, the commit is skipped and control goes to the
			// catch.
			PingResult pingResult = mdcInterface.ping(pingParams);

			PersistenceHelper.currentUnitOfWork(pm).commit();

			AcoLog.d(TAG, "result-status: " + pingResult.getStatus());

			// The numeric status is used as an index into PingStatus in declaration order, and
			// statuses other than OK and REJECTED map to CONNECTION_FAILED.
			PingStatus pingStatus = PingStatus.values()[pingResult.getStatus()];

			switch (pingStatus) {
			case OK:
				return AuthResult.OK;
			case REJECTED:
				return AuthResult.REJECTED;
			default:
				return AuthResult.CONNECTION_FAILED;
			}

		} catch (Exception e) {

			// The full trace is logged before classifying. Only a BasicException cause carrying
			// status "401" counts as a login failure; other statuses and exceptions without such a
			// cause give CONNECTION_FAILED.
			log(TAG, e);

			if (e.getCause() instanceof BasicException) {
				BasicException basicException = (BasicException) e.getCause();
				String status = basicException.getParameter("status");
				AcoLog.w(TAG, "Status:" + status);

				if ("401".equals(status)) {
					return AuthResult.LOGIN_FAILED;
				} else {
					return AuthResult.CONNECTION_FAILED;
				}

			} else {
				return AuthResult.CONNECTION_FAILED;
			}
		} finally {
			// Cleanup runs on every path once a manager exists. The factory is fetched before
			// close because the manager is not used after it is closed. Cleanup errors are only
			// logged, so they cannot replace the result being returned.
			if (pm != null) {
				try {
					if (PersistenceHelper.currentUnitOfWork(pm).isActive()) {
						PersistenceHelper.currentUnitOfWork(pm).rollback();
					}
					PersistenceManagerFactory factory = pm.getPersistenceManagerFactory();
					pm.close();
					factory.close();
				} catch (RuntimeException e) {
					log(TAG, e);
				}
			}
		}

	}

	/**
	 * Result of authentication.
	 */
	public enum AuthResult {
		/**
		 * authenticate returns OK, LOGIN_FAILED, REJECTED or CONNECTION_FAILED; ping also returns
		 * INTERNAL_EXCEPTION when no account exists, and it turns OUTDATED into OK.
		 */
		OK, LOGIN_FAILED, CONNECTION_FAILED, REJECTED, INTERNAL_EXCEPTION, OUTDATED
	}

	/**
	 * Builds a fresh stack on each call: a port to the validated origin, a REST connection factory
	 * over it, an entity-manager proxy factory, and on top a JMI factory. A manager opened on that
	 * factory with the given credentials resolves the current interface version's path to the
	 * interface object. Throws IllegalArgumentException when the configured origin is missing or
	 * malformed.
	 */
	public static MdcInterface_V1 getMdcInterface(final Context context, final String username,
			final String password) {
		// The factory classes below are given by name, so the thread's context class loader is
		// pointed at the app's loader first; the change stays in place after the call returns.
		Thread.currentThread().setContextClassLoader(context.getClassLoader());
		LocalBackendOrigin origin = LocalBackendOrigin
			.from((String) BuildConfigUtil.getBuildConfigValue(context, "WELVOBEX_ORIGIN"));

		SimplePort simplePort = createAuthenticatedPort(password);
		// PT6M is an ISO 8601 duration of six minutes, used for both connecting and reading.
		simplePort.setConnectTimeout("PT6M");
		simplePort.setReadTimeout("PT6M");
		simplePort.setMimeType("application/vnd.openmdx.wbxml");
		String connectionURLString = origin.webApplicationUrl(CONTEXT_NAME);
		simplePort.setConnectionURL(connectionURLString);
		RestConnectionFactory connectionFactory = new RestConnectionFactory(simplePort, true,
				TransactionAttributeType.NEVER);

		Map<String, Object> restProperties = new HashMap<>();
		restProperties.put(ConfigurableProperty.ConnectionFactory.qualifiedName(), connectionFactory);
		restProperties.put(ConfigurableProperty.PersistenceManagerFactoryClass.qualifiedName(),
				EntityManagerProxyFactory_2.class.getName());
		@SuppressWarnings("resource")
		JDOPersistenceManagerFactory pmf = ReducedJDOHelper.getPersistenceManagerFactory(restProperties);

		// The outer factory takes the inner REST-backed factory as its connection factory, which
		// is why pmf is stored under the ConnectionFactory property.
		Map<String, Object> jmiProperties = new HashMap<>();
		jmiProperties.put(ConfigurableProperty.ConnectionFactory.qualifiedName(), pmf);
		jmiProperties.put(ConfigurableProperty.PersistenceManagerFactoryClass.qualifiedName(),
				EntityManagerFactory_1.class.getName());
		@SuppressWarnings("resource")
		JDOPersistenceManagerFactory jmiPersistenceManagerFactory = ReducedJDOHelper
				.getPersistenceManagerFactory(jmiProperties);
		// The credentials are given to the manager here as well as to the port.
		PersistenceManager jmiPersistenceManager = jmiPersistenceManagerFactory.getPersistenceManager(username,
				password);
		InterfaceVersion interfaceVersionT = InterfaceVersion.current();
		MdcInterface_V1 mdcInterface = (MdcInterface_V1) jmiPersistenceManager
				.getObjectById(interfaceVersionT.getPath());
		return mdcInterface;
	}

	/**
	 * Uses bearer authorization for JWT credentials, otherwise basic authorization.
	 */
	private static SimplePort createAuthenticatedPort(String credential) {
		// For a JWT, the token goes into a Bearer value through the subclass. Any other
		// credential, including null, goes on a plain port with the fixed user name.
		if (isJwtToken(credential)) {
			return new JwtBearerPort(credential);
		}
		SimplePort simplePort = new SimplePort();
		simplePort.setUserName(JWT_AUTH_USER);
		simplePort.setPassword(credential);
		return simplePort;
	}

	static boolean isJwtToken(String credential) {
		if (credential == null) {
			return false;
		}
		// Limit -1 keeps trailing empty segments, so "eyJa.b." splits into three parts with an
		// empty last one and is refused, "eyJa.b" has only two parts, and "eyJa.b.c" passes.
		String[] segments = credential.split("\\.", -1);
		// JWS Compact Serialization defines exactly three dot-separated segments.
		return segments.length == 3 && segments[0].startsWith("eyJ") && segments[1].length() > 0
				&& segments[2].length() > 0;
	}

	/**
	 * Supplies a bearer authorization value in place of the user name and password, which this
	 * subclass never sets.
	 */
	private static final class JwtBearerPort extends SimplePort {

		private final String credential;

		JwtBearerPort(String credential) {
			this.credential = credential;
		}

		@Override
		protected String getAuthorization() {
			return "Bearer " + this.credential;
		}

	}

	/**
	 * Writes the whole stack trace, causes included, to the warning log in slices of at most 1024
	 * characters.
	 */
	public static void log(String tag, Throwable t) {

		CharArrayWriter s = new CharArrayWriter();
		t.printStackTrace(new PrintWriter(s));

		int size;
		int start = 0;
		int end = 1024;

		String stackDeatils = s.toString();

		size = stackDeatils.length();

		// log in chunks of 1024 characters
		while (start < size) {

			// For a 2,500-character trace, this logs 0 to 1024 and 1024 to 2048. Then end 3072 is
			// past the size, so 2048 to 2500 is logged and the loop breaks; an empty trace logs
			// nothing.
			if ((end) < size) {

				AcoLog.w(tag, stackDeatils.substring(start, end));

			} else {
				AcoLog.w(tag, stackDeatils.substring(start, size));
				break;
			}

			start += 1024;
			end += 1024;

		}

	}

	/**
	 * Compared with the getClassName and getExceptionClass values of BasicException entries. The
	 * entry containing "|" matches only the two values of one stack entry joined by "|".
	 */
	private static final Set<String> NETWORK_EXCEPTIONS = new HashSet<String>(Arrays.asList(new String[] {
			"java.net.ConnectException", "java.io.EOFException", "libcore.io.Posix",
			"java.net.UnknownHostException", "java.io.FileNotFoundException", "libcore.io.IoBridge",
			"java.net.SocketException", "javax.net.ssl.SSLHandshakeException", "javax.net.ssl.SSLException",
			"org.xml.sax.SAXException", "java.io.InterruptedIOException",
			"org.openmdx.base.rest.spi.RestParser|java.lang.NullPointerException", "java.net.NoRouteToHostException",
			"java.net.SocketTimeoutException", "java.net.HttpRetryException", "javax.net.ssl.SSLProtocolException" }));

	/**
	 * test throwable for specific network exception indicating there is a network failure
	 * 
	 * @param t
	 *            throwable
	 * @return true if a network failure is detected
	 */
	public static boolean isNetworkFailure(Throwable t) {

		// A wrapper chain that ends without a cause arrives here and gives false.
		if (t == null) {
			return false;
		}
		AcoLog.d(TAG, "testing for network failure, class: " + t.getClass().getName());

		// Each wrapper type defers to its cause. A BasicException is tested on its own values and
		// then on its exception stack, and any other throwable matches only on its own class name.
		if (t instanceof JDOException) {
			return isNetworkFailure(t.getCause());
		} else if (t instanceof UndeclaredThrowableException) {
			return isNetworkFailure(t.getCause());
		} else if (t instanceof ResourceException) {
			return isNetworkFailure(t.getCause());
		} else if (t instanceof ServiceException) {
			return isNetworkFailure(((ServiceException) t).getCause());
		} else if (t instanceof RefException) {
			return isNetworkFailure(t.getCause());
		} else if (t instanceof BasicException) {

			BasicException be = (BasicException) t;
			AcoLog.d(TAG, "testing BasicException " + be.getClassName() + " / " + be.getExceptionClass());
			// The top entry is checked on its own values before its stack is scanned.
			if (NETWORK_EXCEPTIONS.contains(be.getClassName()) || NETWORK_EXCEPTIONS.contains(be.getExceptionClass())) {
				return true;
			}

			Iterable<BasicException> ss = be.getExceptionStack();
			for (BasicException b : ss) {
				AcoLog.d(TAG, "testing " + b.getClassName() + " / " + b.getExceptionClass());
				if (NETWORK_EXCEPTIONS.contains(b.getClassName()) || NETWORK_EXCEPTIONS.contains(b.getExceptionClass())) {
					return true;
				}

				// The joined form needs both values, so an entry that lacks either one is tested
				// only on the single names above.
				if (b.getClassName() != null && b.getExceptionClass() != null
						&& NETWORK_EXCEPTIONS.contains(b.getClassName() + "|" + b.getExceptionClass())) {
					return true;
				}

			}

		} else if (NETWORK_EXCEPTIONS.contains(t.getClass().getName())) {
			// A throwable that is not a wrapper, such as SocketTimeoutException, counts by its own
			// class name; its cause is not examined.
			return true;
		}
		AcoLog.d(TAG, "no network failure");
		return false;

	}

}
