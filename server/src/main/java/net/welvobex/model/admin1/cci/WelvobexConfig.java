/*
 * Exposes the settings of one fixed component configuration object as typed values: connection
 * credentials, SMS and mail settings, referenced creators and groups, and a sync interval. An
 * instance is obtained per persistence manager through get. Each getter runs the private
 * getProperty name query against that configuration and casts the match to the expected property
 * type. Most getters call get on the Optional, so a missing property raises NoSuchElementException
 * and a property of another type raises ClassCastException. The stop-word set is cached in a
 * static field shared by every instance, and contract units of measure come from a separate
 * configuration found by name.
 */
package net.welvobex.model.admin1.cci;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;

import net.welvobex.model.cci.Segments;

import org.apache.commons.mail2.core.EmailException;
import org.apache.commons.mail2.jakarta.Email;
import org.melmetra.kernel.activity1.jmi1.ActivityCreator;
import org.melmetra.kernel.admin1.cci2.ComponentConfigurationQuery;
import org.melmetra.kernel.admin1.jmi1.ComponentConfiguration;
import org.melmetra.kernel.base.cci2.PropertyQuery;
import org.melmetra.kernel.base.cci2.ReferencePropertyQuery;
import org.melmetra.kernel.base.jmi1.IntegerProperty;
import org.melmetra.kernel.base.jmi1.Property;
import org.melmetra.kernel.base.jmi1.ReferenceProperty;
import org.melmetra.kernel.base.jmi1.StringProperty;
import org.melmetra.kernel.base.jmi1.UriProperty;
import org.melmetra.kernel.contract1.jmi1.SalesContractCreator;
import org.melmetra.kernel.uom1.jmi1.Uom;
import org.melmetra.lifestock.kernel.contract1.jmi1.AcoContractGroup;

public final class WelvobexConfig {

    private static final Logger logger = Logger.getLogger(WelvobexConfig.class.getName());

    private final ComponentConfiguration welvobexConfig;

    private WelvobexConfig(ComponentConfiguration welvobexConfig) {
        this.welvobexConfig = welvobexConfig;
    }

    /**
     * Resolves the configuration by a fixed object identity; a new wrapper is built on each call.
     */
    public static WelvobexConfig get(PersistenceManager pm) {
        return new WelvobexConfig(
                pm.getObjectById(ComponentConfiguration.class,
                        "xri://@openmdx*org.melmetra.kernel.admin1/provider/TORSATEC/segment/Lifestock/configuration/lifestock")
        );
    }

    /**
     * True only when the SFTP user name ends in "-test", e.g. "farm-test". Fails the same way as
     * getSftpUser when that property is absent.
     */
    public boolean isTestAccount() {
        return this.getSftpUser().endsWith("-test");
    }

    public String getSftpHost() {
        return ((StringProperty) getProperty("sftpHost").get()).getStringValue();
    }

    public String getSftpUser() {
        return ((StringProperty) getProperty("sftpUser").get()).getStringValue();
    }

    public String getSftpPassword() {
        return ((StringProperty) getProperty("sftpPassword").get()).getStringValue();
    }

    public String getAdrCheckerUser() {
        return ((StringProperty) getProperty("adrCheckerUser").get()).getStringValue();
    }

    public String getAdrCheckerPassword() {
        return ((StringProperty) getProperty("adrCheckerPassword").get()).getStringValue();
    }

    /**
     * Reads the property named "webmoxImportCreator" and casts its referenced object to
     * ActivityCreator.
     */
    public ActivityCreator getTvdImportCreator() {
        return (ActivityCreator) ((ReferenceProperty) getProperty("webmoxImportCreator").get()).getReferenceValue();
    }

    /**
     * The "alarmMail" value holds recipients separated by semicolons, so a value of "a;b" adds two
     * To recipients.
     */
    public void setAlarmEmailAsTo(Email email) throws EmailException {
        email.addTo(((StringProperty) getProperty("alarmMail").get()).getStringValue().split(";"));
    }

    public void addAlarmAsBCC(Email email) throws EmailException {
        email.addBcc(((StringProperty) getProperty("alarmMail").get()).getStringValue().split(";"));
    }

    /**
     * The value is split on commas. Arrays.asList returns a fixed-size list, so callers cannot add
     * or remove elements. Items are not trimmed: "x, y" yields "x" and " y".
     */
    public List<String> getGroupLoginPrefixes() {
        return Arrays.asList(((StringProperty) getProperty("groupLoginPrefixes").get()).getStringValue().split(","));
    }

    /**
     * Static, so the first load, whether it succeeded or failed, is kept for all instances.
     */
    static Set<String> accountSearchStopWords;

    public Set<String> getAccountSearchStopWords() {
        if (accountSearchStopWords == null) {
            try {
                String[] split = ((StringProperty) getProperty("accountSearchStopWords").get()).getStringValue().split(",");
                accountSearchStopWords = new HashSet<>(Arrays.asList(split));
            } catch (Exception e) {
                logger.warning("no accountSearchStopWords");
                accountSearchStopWords = Collections.emptySet();
            }
        }
        return accountSearchStopWords;
    }

    /**
     * Reads the separate configuration named "contractUoms" from the welvobex admin segment, not
     * this.welvobexConfig.
     */
    public List<Uom> getContractUoms() {
        final PersistenceManager pm = JDOHelper.getPersistenceManager(this.welvobexConfig);

        final ComponentConfigurationQuery q = (ComponentConfigurationQuery) pm.newQuery(ComponentConfiguration.class);
        q.name().equalTo("contractUoms");

        // This query has no filter, so every reference property of the found configuration is
        // returned.
        ReferencePropertyQuery pq = (ReferencePropertyQuery) pm.newQuery(ReferenceProperty.class);

        final List<ComponentConfiguration> result = Segments.welvobex(pm).admin().getConfiguration(q);

        // getFirst throws NoSuchElementException when no "contractUoms" configuration exists. Each
        // referenced value must be a Uom, or the cast fails.
        return result.getFirst().<ReferenceProperty>getProperty(pq).stream().map(rp -> (Uom)rp.getReferenceValue()).collect(Collectors.toCollection(ArrayList::new));
    }

    public SalesContractCreator getServiceContractCreator() {
        return (SalesContractCreator) ((ReferenceProperty) getProperty("livestockServiceContractsCreator").get()).getReferenceValue();
    }

    public AcoContractGroup getServiceContractGroup() {
        return (AcoContractGroup) ((ReferenceProperty) getProperty("livestockServiceContractsGroup").get()).getReferenceValue();
    }

    public String getGoogleServiceAccount() {
        return ((StringProperty) getProperty("googleServiceAccount").get()).getStringValue();
    }

    public String getSmsUser() {
        return ((StringProperty) getProperty("smsUser").get()).getStringValue();
    }

    public String getSmsPassword() {
        return ((StringProperty) getProperty("smsPassword").get()).getStringValue();
    }

    public String getSmsServiceUrl() {
        return ((UriProperty) getProperty("smsServiceUrl").get()).getUriValue();
    }

    public String getSmsServiceName() {
        return ((StringProperty) getProperty("smsServiceName").get()).getStringValue();
    }

    public String getSmsSender() {
        return ((StringProperty) getProperty("smsSender").get()).getStringValue();
    }

    public String getMailSender() {
        return ((StringProperty) getProperty("mailSender").get()).getStringValue();
    }

    public int getDefaultSyncFeedInterval() {
        return ((IntegerProperty) getProperty("defaultSyncFeedInterval").get()).getIntegerValue();
    }


    /**
     * Matches by name only, with no type filter, which is why each caller casts the result itself.
     */
    private Optional<? extends Property> getProperty(String name) {
        final PropertyQuery query = (PropertyQuery) JDOHelper.getPersistenceManager(this.welvobexConfig).newQuery(Property.class);
        query.name().equalTo(name);
        return this.welvobexConfig.getProperty(query).stream().findAny();
    }

}
