/*
 * Derives and recognises reserved login names by fixed prefixes and suffixes: the constructor
 * reads a business's internal number and alias name once, and the static helpers work on plain
 * strings.
 */
package net.welvobex.model.realm1.cci;

import java.util.regex.Pattern;

import org.melmetra.lifestock.kernel.account1.jmi1.Business;

public class SystemUsers {
    /**
     * Needs at least one character before -mdc and at least one digit after it: farm-mdc12x
     * matches, while -mdc1 and farm-mdc do not.
     */
    private static final Pattern tablettPattern = Pattern.compile(".+-mdc\\d+.*");
    private final String internalNumber;
    private final String aliasName;

    public SystemUsers(Business business){
        this.internalNumber = business.internalNumber().getNr();
        this.aliasName = business.getAliasName();
    }

    public String getTechnicalUserId() {
        return getTechnicalUserId(this.internalNumber);
    }

    public String getSupportUserId() {
        return getSupportUserId(this.aliasName);
    }

    public static String getTechnicalUserId(String internalNumber){
        return "system_" + internalNumber;
    }

    public static String getSupportUserId(String aliasName){
        return aliasName + "-msg-support";
    }

    public static boolean isSupportUserId(String loginName) {
        return loginName.endsWith("-msg-support");
    }

    public static boolean isSystemUserId(String loginName) {
        // Also accepts the api_ prefix, which getTechnicalUserId never produces.
        return loginName.startsWith("system_") || loginName.startsWith("api_");
    }

    public static boolean isTablettUserId(String loginName) {
        return tablettPattern.matcher(loginName).matches();
    }

}
