/*
 * Loads one order and everything shown with it from the content providers off the main thread, and
 * bundles the result into an OrderData. doInBackground reads the order row, then uses its partner
 * id to fetch the contact and that contact's addresses. It then reads the order's media rows, the
 * latest non-canceled contract for the order, and the order's coordinate rows. All six cursors are
 * declared before the try so the finally block can close whichever ones were opened. The result is
 * null when the URI is null or no order row matches.
 */
package ch.torsatec.mdc.provider.tasks;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.R;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contacts.Contacts;
import ch.torsatec.mdc.provider.contracts.Contracts;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.welvobex.model.interface1.cci.AddressType;

/**
 * Input is a list of order URIs, of which only the first is read; the result is an OrderData or
 * null.
 */
public class LoadDisposedOrderTask  extends AsyncTask<Uri,Void,LoadDisposedOrderTask.OrderData> {
    private static final String TAG=LoadDisposedOrderTask.class.getSimpleName();
    private final Context context;

    public LoadDisposedOrderTask(Context context) {
        this.context=context;
    }

    @Override
    protected OrderData doInBackground(Uri... uris) {
        Uri orderUri=uris[0];
        if(orderUri==null){
            AcoLog.d(TAG,"URI null");
            return null;
        }
        AcoLog.d(TAG,"start loading "+orderUri);

        Cursor orderCursor=null;
        Cursor partnerCursor=null;
        Cursor addressesCursor=null;
        Cursor mediaCursor=null;
        Cursor lastReportCursor = null;
        Cursor coordinatesCursor = null;
        try{
            // The column indexes in OrderQuery refer to positions in OrderQuery.PROJ, so the two
            // must be changed together.
            orderCursor=context.getContentResolver().query(orderUri,OrderQuery.PROJ,null,null,null);
            String name=null;
            Double planned_duration=null;
            String orderName=null;
            String partnerId=null;
            Uri partnerUri=null;
            // Placeholder that stays in the result when no contact row matches partnerId.
            String partnerName="???";
            MediaData[] media;
            List<Adr> phoneNumbers=new ArrayList<>();
            Adr partnerPostalAddress=null;
            // Only the first matching order row is used; if no row matches, control skips to the
            // warning and null return below.
            if(orderCursor.moveToNext()){
                // name holds the order's serverId column, not its name column; it becomes
                // OrderData.serverId and is also the orderId filter in the contract query below.
                name=orderCursor.getString(OrderQuery.COL_SERVER_ID);
                String relatedProductNumber=null;
                // The isNull check keeps a missing duration as null instead of reading a number
                // from an empty column.
                planned_duration=orderCursor.isNull(OrderQuery.COL_PLANNED_DURATION)?null:orderCursor.getDouble(OrderQuery.COL_PLANNED_DURATION);
                orderName=orderCursor.getString(OrderQuery.COL_NAME);
                partnerId=orderCursor.getString(OrderQuery.COL_PARTNER_ID);
                // The partner URI is the contact base URI with partnerId appended as a path
                // segment.
                partnerUri= Uri.withAppendedPath(Contacts.Contact.CONTENT_URI,partnerId);

                // load partner and address
                partnerCursor = context.getContentResolver().query(
                        partnerUri,
                        new String[]{
                                "_id",
                                "name"
                        },
                        null,
                        null,
                        null
                );
                // Column 1 is name and column 0 is _id, following the projection above; addresses
                // are only loaded when the contact exists.
                if (partnerCursor.moveToNext()) {
                    partnerName=partnerCursor.getString(1);
                    long contactId=partnerCursor.getLong(0);

                    addressesCursor = context.getContentResolver().query(
                            Contacts.Address.contentUri(partnerUri),
                            new String[]{
                                    "type",
                                    "postalAddress",
                                    "phoneNumber",
                                    "comment"
                            },
                            null,
                            null,
                            null
                    );
                    while (addressesCursor.moveToNext()) {
                        // The address type is stored as an AddressType ordinal, so the mapping
                        // depends on the enum's declaration order; a value outside its range
                        // throws ArrayIndexOutOfBoundsException.
                        AddressType addressType = AddressType.values()[addressesCursor.getInt(0)];
                        switch (addressType) {
                            // Phone entries accumulate in cursor order; the comment column, when
                            // present, replaces the localized default label.
                            case PHONE_BUSINESS:
                            case PHONE_PRIVATE:
                                String number = addressesCursor.getString(2);
                                String label = addressesCursor.isNull(3)? context.getString(R.string.label_phonenumber) : addressesCursor.getString(3);
                                phoneNumbers.add(new Adr(number,label));
                                break;
                            case PHONE_MOBILE:
                                number = addressesCursor.getString(2);
                                label = addressesCursor.isNull(3)
                                        ? context.getString(R.string.label_mobilenumber)
                                        : addressesCursor.getString(3);
                                phoneNumbers.add(new Adr(number,label));
                                break;
                            // Only one postal address is kept, so with several postal rows the
                            // last one in cursor order wins; types not listed in the switch are
                            // ignored.
                            case POSTAL_BUSINESS:
                            case POSTAL_PRIVATE:
                                partnerPostalAddress = new Adr(
                                        addressesCursor.getString(1),
                                        addressesCursor.isNull(3)
                                                ? context.getString(R.string.label_partneraddress)
                                                : addressesCursor.getString(3));
                                break;

                        }
                    }
                }

                if(!orderCursor.isNull(OrderQuery.COL_RELATED_PRODUCT_NAME)){
                    relatedProductNumber=orderCursor.getString(OrderQuery.COL_RELATED_PRODUCT_NAME);
                }
                String customerReference=null;
                if(!orderCursor.isNull(OrderQuery.COL_CUSTOMER_REFERENCE)){
                    customerReference=orderCursor.getString(OrderQuery.COL_CUSTOMER_REFERENCE);
                }
                // orderDate is read as epoch milliseconds for Date.
                long order_date=orderCursor.getLong(OrderQuery.COL_ORDER_DATE);
                Date scheduledDate=new Date(order_date);
                // load media data
                Uri mediaUri= Configuration.Media.contentUri(orderUri);
                mediaCursor=context.getContentResolver().query(
                        mediaUri,
                        new String[]{
                                "_id",
                                "name",
                                "mimeType",
                                "_data",
                                "serverId",
                                "isDetails",
                        },
                        null,
                        null,
                        null
                );
                // The array is sized from the row count, so each row fills exactly one slot in
                // cursor order via mediaIX.
                media=new MediaData[mediaCursor.getCount()];
                int mediaIX=0;
                while (mediaCursor.moveToNext()){
                    // Each media item URI is the order's media URI plus the row _id, for example
                    // _id 7 gives the media URI followed by /7.
                    Uri mUri=ContentUris.withAppendedId(mediaUri,mediaCursor.getLong(0));
                    String mediaName=mediaCursor.getString(1);
                    String mMime=mediaCursor.getString(2);
                    String mData=mediaCursor.getString(3);
                    String mServerId=mediaCursor.getString(4);
                    // Only a stored value of exactly 1 counts as true.
                    boolean detailsTo=mediaCursor.getInt(5)==1;
                    media[mediaIX++]=new MediaData(mediaName,mUri,mMime,mData,mServerId,detailsTo);
                }

                Date lastReport=null;
                // Selects contracts whose orderId equals the order's serverId and whose state
                // ordinal differs from CANCELED; sorting by contractDate1 descending makes the
                // first row the most recent, and lastReport stays null when there is none.
                lastReportCursor = context.getContentResolver().query(
                        Contracts.Contract.CONTENT_URI,
                        new String[]{"contractDate1"},
                        "orderId = ? AND contractState <> ?",
                        new String[]{name,
                                Integer.toString(Contracts.Contract.ContractState.CANCELED.ordinal())},
                        "contractDate1 desc");
                if (lastReportCursor.moveToNext()) {
                    lastReport = new Date(lastReportCursor.getLong(0));
                }

                // get coordinates
                Uri coordinatesUri = Configuration.OrderCoordinates.contentUri(orderUri);
                coordinatesCursor = context.getContentResolver().query(
                        coordinatesUri,
                        new String[]{"lng", "lat"},
                        null,
                        null,
                        "_id ASC"
                );
                double[] longitude = null;
                double[] latitude = null;
                int coordCount = coordinatesCursor.getCount();
                // With no coordinate rows both arrays stay null rather than empty, so callers of
                // getLongitude and getLatitude must handle null.
                if (coordCount > 0) {
                    longitude = new double[coordCount];
                    latitude = new double[coordCount];
                    int coordIX = 0;
                    while (coordinatesCursor.moveToNext()) {
                        longitude[coordIX] = coordinatesCursor.getDouble(0);
                        latitude[coordIX] = coordinatesCursor.getDouble(1);
                        coordIX++;
                    }
                }
                AcoLog.d(TAG,"done loading "+orderUri);
                // Argument order matters here: name (the server id) fills serverId and orderName
                // fills name in OrderData.
                return new OrderData(orderUri,name,orderName,partnerName,partnerId,
                        partnerPostalAddress,phoneNumbers.toArray(new Adr[0]),relatedProductNumber,
                        customerReference,scheduledDate,planned_duration,lastReport,media,
                        longitude,latitude
                );

            }
            // Reached only when the order cursor had no row.
            AcoLog.w(TAG,"no order found "+orderUri);
            return null;
        }
        finally {
            // Each close is wrapped separately so a cursor that was never opened, or a failing
            // close, does not stop the remaining cursors from closing.
            try{orderCursor.close();}catch(Exception ex){}
            try{partnerCursor.close();}catch(Exception ex){}
            try{addressesCursor.close();}catch(Exception ex){}
            try{mediaCursor.close();}catch(Exception ex){}
            try{lastReportCursor.close();}catch(Exception ex){}
            try{coordinatesCursor.close();}catch(Exception ex){}
        }
    }
    /**
     * Column positions for the order query; each COL_ constant must equal the index of its name in
     * PROJ.
     */
    private static final class OrderQuery{
        static final int COL_ID=1;
        static final int COL_SERVER_ID=5;
        static final int COL_NAME=2;
        static final int COL_ORDER_DATE=3;
        static final int COL_GROUP_ID=0;
        static final int COL_PARTNER_ID=4;
        static final int COL_CUSTOMER_REFERENCE=7;
        static final int COL_PLANNED_DURATION=6;
        static final int COL_RELATED_PRODUCT_NAME=8;
        static final String[] PROJ=new String[]{ "groupServerId",//0
                "_id",//1
                "name",//2
                "orderDate",//3
                "partnerId",//4
                "serverId",//5
                "plannedDurationHrs",//6
                "customerReference",//7
                "relatedProductName"//8
        };
    }
    /**
     * A value with its display label, used both for phone numbers and for the postal address; the
     * label is the row's comment or a localized default.
     */
    public static class Adr {
        public final String address;
        public final String label;

        public Adr(String address, String label) {
            this.address = address;
            this.label = label;
        }
    }
    /**
     * Result of the task; coordinates arrays may be null, and array getters return the stored
     * arrays themselves.
     */
    public static class OrderData{
        private final Uri orderUri;
        private final String serverId;
        private final String name;
        private final String partnerName;
        private final String partnerId;
        private final Adr partnerAddress;
        private final Adr[] phoneNumbers;
        private final String relatedProductName;
        private final String customerReference;
        private final Date scheduledDate;
        private final Double plannedDuration;
        private final MediaData[] medias;
        private final double[] longitude;
        private final double[] latitude;
        private Date lastReportAt;

        /**
         * Parameters are assigned one to one; partnerAddress may be null when the contact has no
         * postal row.
         */
        protected OrderData(Uri orderUri,String serverId, String name,  String partnerName, String partnerId, Adr partnerAddress,
                            Adr[] phoneNumbers, String relatedProductName, String customerReference, Date scheduledDate,
                            Double plannedDuration, Date lastReportAt,  MediaData[] medias,
                            double[] longitude, double[] latitude) {
            this.lastReportAt=lastReportAt;
            this.orderUri = orderUri;
            this.serverId=serverId;
            this.name = name;
            this.partnerName = partnerName;
            this.partnerId = partnerId;
            this.partnerAddress = partnerAddress;
            this.relatedProductName = relatedProductName;
            this.customerReference = customerReference;
            this.scheduledDate = scheduledDate;
            this.phoneNumbers = phoneNumbers;
            this.plannedDuration = plannedDuration;
            this.medias = medias;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        public Uri getOrderUri() {
            return orderUri;
        }

        public String getServerId() {
            return serverId;
        }

        public String getName() {
            return name;
        }

        public String getPartnerName() {
            return partnerName;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getRelatedProductName() {
            return relatedProductName;
        }

        public String getCustomerReference() {
            return customerReference;
        }

        public Date getScheduledDate() {
            return scheduledDate;
        }

        public Adr getPartnerAddress() {
            return partnerAddress;
        }

        public Adr[] getPhoneNumbers() {
            return phoneNumbers;
        }

        public Double getPlannedDuration() {
            return plannedDuration;
        }

        public Date getLastReportAt() {
            return lastReportAt;
        }

        public MediaData[] getMedias() {
            return medias;
        }

        public double[] getLongitude() {
            return longitude;
        }

        public double[] getLatitude() {
            return latitude;
        }
    }

}
