package net.welvobex.security.jwt.cci;

/** Scopes do nothing by themselves. They must be checked for by the application logic. */
public enum ApiScope {

  /** Scope to access the incident webhook. */
  INCIDENT_WEBHOOK("incidentWebhook", false, false);

  /**
   * The external string form of the scope; fromString compares against it.
   */
  private final String scopeName;

  private final boolean needsAccountingPermission;
  private final boolean isReadOnly;

  public boolean needsAccountingPermission() {
    return needsAccountingPermission;
  }

  public boolean isReadOnly() {
    return isReadOnly;
  }

  ApiScope(String scopeName, boolean needsAccountingPermission, boolean isReadOnly) {
    this.scopeName = scopeName;
    this.needsAccountingPermission = needsAccountingPermission;
    this.isReadOnly = isReadOnly;
  }

  public String scope() {
    return scopeName;
  }

  /**
   * Matching is exact and case-sensitive. A null or unknown name throws IllegalArgumentException.
   */
  public static ApiScope fromString(String scopeName) {
    for (ApiScope scope : values()) {
      if (scope.scopeName.equals(scopeName)) {
        return scope;
      }
    }
    throw new IllegalArgumentException("Invalid scope: " + scopeName);
  }
}
