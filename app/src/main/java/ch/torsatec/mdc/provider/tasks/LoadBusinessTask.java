/*
 * Reads the single business record and its keyword lists from content providers and packs them
 * into an immutable BusinessData value. Only the first business row is used, and its columns are
 * read by fixed positions that follow PROJECTION. Keyword rows become name/keyword-array pairs by
 * splitting on "##", and the comma-separated dynamic feature codes are mapped to ScannerSupport
 * constants by ordinal. The static getBusinessData runs the same work on the caller's thread
 * without AsyncTask callbacks, and both paths yield null when no business row exists.
 */
package ch.torsatec.mdc.provider.tasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import ch.torsatec.mdc.provider.config.Configuration;

import java.util.ArrayList;
import java.util.List;

import net.welvobex.base.codes.ScannerSupport;

public class LoadBusinessTask extends AsyncTask<Void, Void, LoadBusinessTask.BusinessData> {
    // ###############################################################################################
    public static BusinessData getBusinessData(final Context context) {
        // Calls doInBackground directly instead of execute, so both provider queries run
        // synchronously on the calling thread and the result comes back as a plain return value.
        return new LoadBusinessTask(context).doInBackground(new Void[0]);
    }

    // ###############################################################################################
    public static class BusinessData {
        private final String name;
        private final String id;
        private final String vatNumber;
        private final String address;
        private final List<KeywordList> keywordLists;
        private final List<String> listNames;
        private final String settingsProtection;
        private final List<ScannerSupport> scannerSupports;
        private final boolean lockOrderPositions;

        /**
         * listNames is built once from keywordLists in the same order, so position i in
         * getKeywordListNames always matches index i in getKeywordList and getKeywordListIndex.
         */
        protected BusinessData(final String name,
                               final String id,
                               final String vatNumber,
                               final String address,
                               final String settingsProtection,
                               final List<KeywordList> keywordLists,
                               final List<ScannerSupport> scannerSupports,
                               final boolean lockOrderPositions) {
            this.name = name;
            this.id = id;
            this.vatNumber = vatNumber;
            this.address = address;
            this.keywordLists = keywordLists;
            this.settingsProtection = settingsProtection;
            this.scannerSupports = scannerSupports;
            this.lockOrderPositions = lockOrderPositions;
            this.listNames = new ArrayList<String>();
            for(final KeywordList kwl : keywordLists) {
                this.listNames.add(kwl.listName);
            }

        }


        public String getName() {
            return name;
        }


        public String getId() {
            return id;
        }


        public String getVatNumber() {
            return vatNumber;
        }


        public boolean isLockOrderPositions() {
            return lockOrderPositions;
        }

        public String getAddress() {
            return address;
        }

        public List<String> getKeywordListNames() {
            return listNames;
        }

        /**
         * Returns the index of the first list whose name equals name ignoring case. Failing that,
         * it returns the last list whose name is a case-insensitive prefix of name, and otherwise
         * 0. Example: for lists "Drinks" and "Food", "food-cold" has no exact match but starts
         * with "food", so the result is 1. An unmatched "x" gives 0, the same as a match on the
         * first list.
         */
        public int getKeywordListIndex(final String name) {
            int rv = 0;
            for(int i = 0; i < keywordLists.size(); i++) {
                final KeywordList klw = keywordLists.get(i);
                if(klw.listName.equalsIgnoreCase(name))
                    return i;
                else if(name.toLowerCase().startsWith(klw.listName.toLowerCase()))
                    rv = i;
            }
            return rv;

        }

        /**
         * Indexes come from getKeywordListIndex or from positions in getKeywordListNames, and
         * List.get throws IndexOutOfBoundsException outside 0..size-1.
         */
        public String[] getKeywordList(final int index) {
            return keywordLists.get(index).keywords;
        }

        /**
         * Keyword rows whose keyword column is null are skipped during loading, so this can be
         * false even when the keyword table has rows.
         */
        public boolean hasKeywords() {
            return !keywordLists.isEmpty();
        }

        public String getSettingsProtection() {
            return settingsProtection;
        }

        public List<ScannerSupport> getScannerSupports() {
            return scannerSupports;
        }
    }
    // ###############################################################################################

    private static class KeywordList {
        final String listName;
        final String [] keywords;

        public KeywordList(final String listName, final String [] keywords) {
            this.listName = listName;
            this.keywords = keywords;
        }
    }

    // ###############################################################################################
    private static final int COL_SERVER_ID = 0;
    private static final int COL_NAME = 1;
    private static final int COL_VAT_NUMBER = 2;
    private static final int COL_ADDRESS = 3;
    private static final int COL_SETTINGS_PROTECTIOIN = 4;
    private static final int COL_DYNAMIC_FEATURES = 5;
    private static final int COL_LOCK_ORDER_POSITIONS = 6;
    private static final String PROJECTION[];
    static {
        final List<String> pj = new ArrayList<String>();
        pj.add("serverId");
        pj.add("name");
        pj.add("vatNumber");
        pj.add("address");
        pj.add("settingsProtection");
        pj.add("dynamicFeatures");
        pj.add("orderPositionsLocked");
        PROJECTION = pj.toArray(new String[0]);
    }
    // ###############################################################################################
    private final Context context;
    // ###############################################################################################

    /**
     * constructor with a context
     * @param context context to use
     */
    public LoadBusinessTask(final Context context) {
        this.context = context;
    }

    // ###############################################################################################
    @Override
    protected BusinessData doInBackground(Void ... params) {
        Cursor business = null;
        Cursor keywords = null;
        try {
            // No selection is given, and only the first returned row is read.
            business = context.getContentResolver().query(Configuration.Business.CONTENT_URI, PROJECTION, null, null, null);

            // On a fresh cursor moveToNext moves to the first row. If there is no row, control
            // falls through to return null.
            if(business != null && business.moveToNext()) {
                final String name = business.getString(COL_NAME);
                final String id = business.getString(COL_SERVER_ID);
                final String vatNumber = business.getString(COL_VAT_NUMBER);
                final String address = business.getString(COL_ADDRESS);

                final String settingsProtection = business.getString(COL_SETTINGS_PROTECTIOIN);
                // The flag is true only when the column is non-null and holds exactly 1, so null,
                // 0 or any other value gives false.
                final boolean lockOrderPositions = !business.isNull(COL_LOCK_ORDER_POSITIONS) && business.getInt(COL_LOCK_ORDER_POSITIONS) == 1;
                final List<KeywordList> keywordList = new ArrayList<>();
                // Rows are sorted by name, so keyword list indexes and listNames follow that
                // order.
                keywords = context.getContentResolver().query(Configuration.Keywords.CONTENT_URI, new String[] {"name", "keywordlist"}, null, null, "name");
                while(keywords.moveToNext()) {
                    // Rows with a null keyword list are left out entirely, so their name appears
                    // neither in listNames nor as an index.
                    if(keywords.isNull(1))
                        continue;
                    final String listName = keywords.getString(0);
                    // String.split takes a regex, and "##" has no special characters. Example:
                    // "tea##coffee##" gives [tea, coffee], because trailing empty strings are
                    // dropped.
                    final String [] kwList = keywords.getString(1).split("##");
                    keywordList.add(new KeywordList(listName, kwList));
                }

                final List<ScannerSupport> scannerSupports = new ArrayList<ScannerSupport>();
                if(!business.isNull(COL_DYNAMIC_FEATURES)) {
                    // Each comma-separated entry is an ordinal into ScannerSupport.values().
                    // Example: "0,2,9" with five constants adds values()[0] and values()[2], while
                    // 9 is skipped because it is not below the length.
                    final String [] codes = business.getString(COL_DYNAMIC_FEATURES).split(",");
                    for(String c: codes) {
                        final int code = Integer.parseInt(c);
                        if(ScannerSupport.values().length > code) {
                            scannerSupports.add(ScannerSupport.values()[code]);
                        }
                    }
                }


                return new BusinessData(name, id, vatNumber, address, settingsProtection, keywordList, scannerSupports, lockOrderPositions);
            }

            return null;
        }
        finally {
            // Each close sits in its own try so a failure on one cursor still lets the other
            // close. A cursor that was never opened stays null, and the resulting exception is
            // swallowed, so the return value or the original exception propagates.
            try {
                business.close();
            }
            catch (Exception ex) {
            }
            try {
                keywords.close();
            }
            catch (Exception ex) {
            }
        }
    }
    // ###############################################################################################
}
