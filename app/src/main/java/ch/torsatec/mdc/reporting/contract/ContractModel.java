/*
 * Holds the contract list's state: the active filter, the selected contract, business data and
 * available contract types. A filter is either standard or transportation; each writes itself to a
 * Bundle tagged with a "reportingMode" ordinal and reloads from such a Bundle, reporting whether
 * anything changed. updateFilter uses that ordinal to choose a path. On the first call or a mode
 * change it builds a fresh default filter and loads the bundle into it; otherwise it updates the
 * existing filter in place. A "filterAll" value arriving on the in-place path is persisted to
 * shared preferences, and the default standard filter reads it back.
 */
package ch.torsatec.mdc.reporting.contract;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.util.Strings;
import ch.torsatec.mdc.provider.tasks.ContractTypeData;
import ch.torsatec.mdc.provider.tasks.LoadBusinessTask;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.reporting.ReportingMode;

import java.util.Date;

public class ContractModel {

    /**
     * Filters by date, contract type and the filterAll flag; the date defaults to the moment of
     * construction.
     */
    protected static class StandardFilter extends Filter {

        private Date date = new Date();
        private boolean filterAll = true;
        private String contractTypeId = null;
        private String contractTypeName = null;

        /**
         * Fields still hold their defaults when update runs here, so the bundle's values are
         * compared against those defaults.
         */
        StandardFilter( Bundle bundle ){
            update( bundle );
        }

        StandardFilter( boolean filterAll ){
            this.filterAll = filterAll;
        }

        /**
         * Missing keys read as false, 0 (the epoch date) or null. Change detection ignores
         * contractTypeName, so a bundle that differs only in the name returns false and the name
         * is not applied.
         */
        protected boolean update( Bundle bundle ){
            boolean newFilterAll = bundle.getBoolean("filterAll");
            Date newDate = new Date(bundle.getLong("date"));
            String newContractTypeId = bundle.getString("contractTypeId");
            String newContractTypeName = bundle.getString("contractTypeName");
            boolean noneChanged = newFilterAll == filterAll && newDate.equals(date) && Strings.eq(newContractTypeId, contractTypeId);
            if( !noneChanged ) {
                filterAll = newFilterAll;
                date = newDate;
                contractTypeId = newContractTypeId;
                contractTypeName = newContractTypeName;
            }
            return !noneChanged;
        }

        protected Date getDate() {
            return date;
        }

        protected void setDate(Date date) {
            this.date = date;
        }

        protected boolean isFilterAll() {
            return filterAll;
        }

        protected void setFilterAll(boolean filterAll) {
            this.filterAll = filterAll;
        }

        protected String getContractTypeId() {
            return contractTypeId;
        }

        protected String getContractTypeName() {
            return contractTypeName;
        }

        protected void setContractType(String contractTypeId, String contractTypeName) {
            this.contractTypeId = contractTypeId;
            this.contractTypeName = contractTypeName;
        }

        protected Bundle asBundle(){
            Bundle bundle = new Bundle();
            // Stored as an ordinal, which updateFilter resolves through ReportingMode.values(), so
            // reordering that enum changes how existing bundles are read.
            bundle.putInt("reportingMode", ReportingMode.STANDARD.ordinal());
            bundle.putBoolean("filterAll", filterAll );
            bundle.putLong("date", date.getTime() );
            // A readable copy that update never reads back; the same holds for "filterOn$title"
            // below.
            bundle.putString("date$title", date.toString() );
            bundle.putString("contractTypeId", contractTypeId );
            bundle.putString("contractTypeName", contractTypeName );
            return bundle;
        }

        protected ReportingMode getReportingMode() { return ReportingMode.STANDARD; }
    }

    /**
     * Ordinals are stored in the bundle and resolved through values() in update, so the constant
     * order matters. OPEN, as constant 0, is what a bundle without "filterOn" resolves to.
     */
    protected enum FilterOn {
        OPEN,
        DAY,
        GROUP
    }
    /**
     * Defaults to the OPEN filter on the current date with no transportation group.
     */
    protected static class TransportationFilter extends Filter {

        private String transportationGroupId = null;
        private String transportationGroupName = null;
        private boolean transportationGroupClosed = false;
        private FilterOn filterOn = FilterOn.OPEN;
        private Date date = new Date();

        TransportationFilter(){
        }

        TransportationFilter( Bundle bundle ){ update(bundle); }

        /**
         * An out-of-range "filterOn" value throws ArrayIndexOutOfBoundsException. Unlike the
         * standard filter, this one counts a change of group name as a change and applies it.
         */
        protected boolean update( Bundle bundle ){
            Date newDate = new Date(bundle.getLong("date"));
            String newTransportationGroupId = bundle.getString("transportationGroupId");
            String newTransportationGroupName= bundle.getString("transportationGroupName");
            boolean newTransportationGroupClosed = bundle.getBoolean("transportationGroupClosed");
            FilterOn newFilterOn= FilterOn.values()[ bundle.getInt("filterOn")];

            boolean noneChanged = newDate.equals(date) &&
                    Strings.eq(newTransportationGroupId, transportationGroupId) &&
                    newTransportationGroupClosed == transportationGroupClosed &&
                    Strings.eq(transportationGroupName, newTransportationGroupName) &&
                    (newFilterOn == filterOn);
            if( !noneChanged ) {
                date = newDate;
                transportationGroupId = newTransportationGroupId;
                transportationGroupName = newTransportationGroupName;
                transportationGroupClosed = newTransportationGroupClosed;
                filterOn = newFilterOn;
            }
            return !noneChanged;
        }

        protected FilterOn getFilterOn() {
            return filterOn;
        }

        protected void setFilterOn(FilterOn filterOn) {
            this.filterOn = filterOn;
        }

        protected Date getDate() {
           return date;
        }

        protected void setDate(Date date) {
            this.date = date;
        }

        protected String getTransportationGroupName() {
            return transportationGroupName;
        }

        protected void setTransportationGroupName(String transportationGroupName) {
            this.transportationGroupName = transportationGroupName;
        }

        protected String getTransportationGroupId() {
            return transportationGroupId;
        }

        protected boolean isTransportationGroupClosed() {
            return transportationGroupClosed;
        }

        protected void setTransportationGroupClosed(boolean transportationGroupClosed) {
            this.transportationGroupClosed = transportationGroupClosed;
        }

        /**
         * Sets id, name and closed flag together so that they describe the same group.
         */
        protected void setTransportationGroup( String id, String name, boolean closed){
            this.transportationGroupId = id;
            this.transportationGroupName = name;
            this.transportationGroupClosed = closed;
        }

        protected Bundle asBundle(){
            Bundle bundle = new Bundle();
            bundle.putInt("reportingMode", ReportingMode.TRANSPORTATION.ordinal());
            bundle.putString("transportationGroupId", transportationGroupId );
            bundle.putString("transportationGroupName", transportationGroupName );
            bundle.putBoolean("transportationGroupClosed", transportationGroupClosed );
            bundle.putInt("filterOn", filterOn.ordinal() );
            bundle.putString("filterOn$title", filterOn.name() );
            bundle.putLong("date", date.getTime() );
            bundle.putString("date$title", date.toString() );
            return bundle;
        }

        protected ReportingMode getReportingMode() { return ReportingMode.TRANSPORTATION; }

    }

    /**
     * Each concrete filter must report a fixed mode matching the ordinal it writes under
     * "reportingMode" in asBundle, because updateFilter compares the two.
     */
    protected abstract static class Filter {
        protected abstract Bundle asBundle();
        protected abstract ReportingMode getReportingMode();
        protected abstract boolean update(Bundle bundle);
    }

    private static final String TAG = ContractModel.class.getSimpleName();

    /**
     * Null until the first updateFilter call; getFilter returns null before then.
     */
    private Filter filter = null;
    private LoadContractTask.ContractData selectedContract = null;
    private LoadBusinessTask.BusinessData business = null;
    private ContractTypeData[] availableTypes = null;

    protected Filter getFilter() {
        return filter;
    }

    /**
     * Returns true whenever a new filter is built, whatever the bundle holds. Otherwise it returns
     * what the existing filter's update reports. For example, a StandardFilter receiving a bundle
     * with the TRANSPORTATION ordinal is replaced by a TransportationFilter and the method returns
     * true.
     */
    protected boolean updateFilter( Bundle newFilter, Context context){
       boolean result = false;
       ReportingMode reportingMode = ReportingMode.values()[ newFilter.getInt("reportingMode")];
       // On this branch the filterAll preference is not written, and the bundle's values overwrite
       // the default filter's fields.
       if( filter == null || reportingMode != filter.getReportingMode()) {
           filter = getDefaultFilter( reportingMode, context);
           filter.update(newFilter);
           result = true;
       }
       else {
           // The preference is written even when update then reports no change.
           if( newFilter.containsKey( "filterAll")){
               SharedPreferences prefs = context.getSharedPreferences("reportingPreferences", Context.MODE_PRIVATE);
               SharedPreferences.Editor editor = prefs.edit();
               editor.putBoolean("filterAll", newFilter.getBoolean("filterAll") );
               editor.apply();
           }
           result = filter.update(newFilter);
       }
       AcoLog.d(TAG, "Filter updated: " + filter.asBundle().toString() );
       return result;
    }

    /**
     * A null context yields a standard filter with filterAll true. Otherwise the persisted flag is
     * used, defaulting to true. Every mode except TRANSPORTATION gets a StandardFilter.
     */
    protected Filter getDefaultFilter( ReportingMode mode, Context context) {
        Filter result = switch (mode) {
            case TRANSPORTATION -> new TransportationFilter();
            default -> {
                if( context != null ){
                    SharedPreferences prefs = context.getSharedPreferences("reportingPreferences", Context.MODE_PRIVATE);
                    yield  new StandardFilter( prefs.getBoolean("filterAll", true));
                }
                else yield  new StandardFilter( true );
            }
        };

        AcoLog.d(TAG, "return DefaultFilter: " + result.asBundle().toString() );
        return result;
    }

    protected LoadContractTask.ContractData getSelectedContract() {
        return selectedContract;
    }

    public void setSelectedContract(LoadContractTask.ContractData selectedContract) {
        this.selectedContract = selectedContract;
    }

    protected LoadBusinessTask.BusinessData getBusiness() {
        return business;
    }

    public void setBusiness(LoadBusinessTask.BusinessData business) {
        this.business = business;
    }

    protected ContractTypeData[] getAvailableTypes() {
        return availableTypes;
    }

    protected void setAvailableTypes(ContractTypeData[] availableTypes) {
        this.availableTypes = availableTypes;
    }

}
