/*
 * Maps two folder assignment constants to fixed string keys, e.g. BUSINESS_DOCUMENTS to "reports".
 */
package net.welvobex.model.document1.cci;

public enum FolderAssignmentKey {

    BUSINESS_DOCUMENTS("reports"),
    REPORT_DESIGN("reportDesigns");

    private final String key;

    FolderAssignmentKey(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }
}
