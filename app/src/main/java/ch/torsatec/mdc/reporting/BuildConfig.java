package ch.torsatec.mdc.reporting;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ch.torsatec.mdc.reporting.mdm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mdm";
  public static final int VERSION_CODE = 91629443;
  public static final String VERSION_NAME = "9.35.13-mdm";
  public static final String WELVOBEX_ORIGIN = "https://portal.example";
  public static final long SYNC_CONTACTS_PERIOD = 7200;
  public static final long SYNC_PRODUCTS_PERIOD = 7200;
  public static final long SYNC_CONFIG_PERIOD = 1800;
  public static final long SYNC_CONTRACTS_PERIOD = 1800;
}
