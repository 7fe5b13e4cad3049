/*
 * Loads one contract and everything shown with it from content providers, then returns it as an
 * immutable ContractData snapshot. doInBackground reads the contract row first, then resolves its
 * contract type, the contact names, and either the order's partner or the client-group partner. It
 * then reads the related product, coordinates with a partner fallback, config entries sorted by
 * priority, and, when the constructor flags ask for them, picture thumbnails and the first
 * position whose product has options. Every cursor is declared before the main try so the closing
 * finally can release it whichever step fails. It runs as an AsyncTask, or synchronously on the
 * calling thread through getContractData.
 */
package ch.torsatec.mdc.provider.tasks;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contacts.ContactHelper;
import ch.torsatec.mdc.provider.contacts.Contacts;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import net.welvobex.base.codes.PaymentTerms;

/**
 * Task for loading an instance of Contract.
 */
public class LoadContractTask
        extends AsyncTask<Uri, Void, LoadContractTask.ContractData> {

    private final static String TAG = "LoadContractTask";
	/**
	 * When true, doInBackground scans the contract positions for the first product that has
	 * options; when false, optionMasterUri stays null and optionMasterPos stays 0.
	 */
	private final boolean loadOptionMaster;
	/**
	 * When true, picture rows are read and their thumbnail blobs are decoded into bitmaps; when
	 * false, ContractData.pictures is null.
	 */
	private final boolean loadPictures;
	/**
	 * Supplies the ContentResolver and is passed to the ContactHelper and Configuration name
	 * lookups.
	 */
	private final Context context;

    /**
     * Indices into PROJ_CONTR and must follow its order; index 0 (_id) is not read. COL_CARRIER_ID
     * reads "thirdpartyId" and COL_TOTAL_BASE_AMOUNT reads "totalBaseAmount1", so inserting a
     * column into the projection shifts every index after it.
     */
    private static final int COL_CARRIER_ID = 1;
    private static final int COL_COMMENT = 2;
    private static final int COL_CONTRACT_STATE = 3;
    private static final int COL_CONTRACT_TYPE = 4;
    private static final int COL_PARTNER_ID = 5;
    private static final int COL_RELATED_PRODUCT_ID = 6;
    private static final int COL_SYNC_STATE = 7;
    private static final int COL_SORT_KEY = 8;
    private static final int COL_TOTAL_AMOUNT_INCLUDING_TAX = 9;
    private static final int COL_TOTAL_BASE_AMOUNT = 10;
    /**
     * Holds the contract date as epoch milliseconds; it is turned into a Date with new
     * Date(millis).
     */
    private static final int COL_CONTRACT_DATE1 = 11;
    private static final int COL_REPORTER_ID = 12;
    private static final int COL_ORDER_ID = 13;
    private static final int COL_RESOURCE_ID = 14;
    private static final int COL_SERVER_ID = 15;
    private static final int COL_ROUTE_NAME = 16;
    private static final int COL_ROUTE_ID = 17;
    private static final int COL_PAYMENT_TERMS = 18;

    /**
     * Indices into PROJ_ORDER, which puts "name" first, so these start at 0, unlike the contract
     * indices.
     */
    private static final int COL_O_NAME = 0;
    private static final int COL_O_PARTNER_NAME = 1;
    private static final int COL_O_PARTNER_ID = 2;
    private static final int COL_O_ID = 3;
    private static final int COL_O_CUSTOMER_REF = 4;

    /**
     * Projection for the contract row; its order defines the COL_ constants above.
     */
    private final static String[] PROJ_CONTR = new String[] {
        "_id",
        "thirdpartyId",
        "comment",
        "contractState",
        "contractType",
        "partnerId",
        "relatedProductId",
        "syncState",
        "sortKey",
        "totalAmountIncludingTax",
        "totalBaseAmount1",
        "contractDate1",
        "reporterId",
        "orderId",
        "resourceId",
        "serverId",
        "routeName",
        "routeId",
        "paymentTerms"
    };

    /**
     * Picture rows: column 0 is the row id used to build the picture URI, and column 1 is the
     * thumbnail blob.
     */
    private final static String[] PROJ_PIC = new String[] {
        "_id",
        "thumbnail"
    };

    private final static String[] PROJ_ORDER = new String[] {
        "name",
        "partnerName",
        "partnerId",
        "_id",
        "customerReference"
    };

    /**
     * Pairs a picture row URI with its decoded thumbnail; the thumbnail may be null when the blob
     * could not be decoded.
     */
    public static class PictureData {

        private final Uri pictureUri;
        private final Bitmap thumbnail;

        PictureData(Uri pictureUri, Bitmap thumbnail) {
            this.pictureUri = pictureUri;
            this.thumbnail = thumbnail;
        }

        public Uri getPictureUri() {
            return pictureUri;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        /**
         * Equality uses only the URI, so two entries for the same row are equal even when their
         * bitmaps differ.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof PictureData
                && ((PictureData) o).pictureUri.equals(pictureUri);
        }

        /**
         * Hashes the URI alone, matching equals so entries behave consistently in hash-based
         * collections.
         */
        @Override
        public int hashCode() {
            return pictureUri.hashCode();
        }

    }

    /**
     * Read-only result of one load. Array getters return the stored arrays themselves, so changes
     * made by a caller are seen by every holder of this instance.
     */
    public static class ContractData {

        private final Uri contractUri;
		private final String serverId;
        private final Date contractDate;
		private final String carrierName;
        private final String carrierId;
		private final String comment;
		private final Contracts.Contract.ContractState contractState;
		private final ContractTypeData contractType;
        private final String partnerName;
        private final String partnerId;
        private final String orderName;
        private final String orderCustomerRef;
        private final String orderId;
        private final String reporterName;
        private final String reporterId;
        /**
         * Parallel arrays: index i of longitude and latitude form one point. Both are null when no
         * order, product or partner coordinates were found.
         */
        private final double[] longitude;
        private final double[] latitude;
		private final String relatedProductName;
        private final String relatedProductId;
		private final Contracts.Contract.SyncState syncState;
		private final String sortKey;
		private final double totalAmountIncludingTax;
		private final double totalBaseAmount;
		/**
		 * Null when pictures were not requested, and an empty array when the picture query
		 * returned no cursor.
		 */
		private final PictureData[] pictures;
		private final Uri optionMasterUri;
		private final long optionMasterPos;
		private final String resourceId;
		private final String resourceName;
		/**
		 * Media of the order, or of the related product when one is found; an empty array when
		 * neither was loaded.
		 */
		private final MediaData[] orderMedias;
		private final String routeName;
		private final String routeId;
		private final PaymentTerms paymentTerms;
		private final String partnerAddress;
		/**
		 * Config entries already sorted by ascending priority when the ConfigSet is built.
		 */
		private final ConfigSet configData;

		/**
		 * The configData argument must be non-null and is sorted in place, so the caller's array
		 * is reordered too.
		 */
		ContractData(Uri contractUri,
                String serverId,
                Date contractDate,
                String carrierName,
                String carrierId,
                String comment,
                Contracts.Contract.ContractState contractState,
                ContractTypeData contractType,
                String partnerName,
                String partnerId,
				String orderName,
				String orderCustomerRef,
				String orderId,
                double[] longitude,
                double[] latitude,
                String relatedProductName,
				String relatedProductId,
				String reporterName,
                String reporterId,
                Contracts.Contract.SyncState syncState,
                String sortKey,
                double totalAmountIncludingTax,
                double totalBaseAmount,
                ConfigData[] configData,
                PictureData[] pictures,
                Uri optionMasterUri,
                long optionMasterPos,
				String resourceId,
				String resourceName,
				MediaData[] orderMedias,
				String routeName,
				String routeId,
				PaymentTerms paymentTerms,
				String partnerAddress) {

            this.contractUri = contractUri;
			this.serverId = serverId;
            this.contractDate = contractDate;
			this.carrierName = carrierName;
            this.carrierId = carrierId;
			this.comment = comment;
			this.contractState = contractState;
			this.contractType = contractType;
            this.partnerName = partnerName;
            this.partnerId = partnerId;
            this.orderName = orderName;
            this.orderCustomerRef = orderCustomerRef;
            this.orderId = orderId;
            this.longitude = longitude;
            this.latitude = latitude;
            this.reporterName = reporterName;
            this.reporterId = reporterId;
			this.relatedProductName = relatedProductName;
            this.relatedProductId = relatedProductId;
			this.syncState = syncState;
			this.sortKey = sortKey;
			this.totalAmountIncludingTax = totalAmountIncludingTax;
			this.totalBaseAmount = totalBaseAmount;
			this.pictures = pictures;
            this.optionMasterUri = optionMasterUri;
            this.optionMasterPos = optionMasterPos;
			this.resourceId = resourceId;
			this.resourceName = resourceName;
			this.orderMedias = orderMedias;
			this.routeName = routeName;
			this.routeId = routeId;
			this.paymentTerms = paymentTerms;
			this.partnerAddress = partnerAddress;

			// sort by priority
			Arrays.sort(configData, new Comparator<ConfigData>() {

				// Returns -1, 1 or 0 from two explicit comparisons instead of subtracting the
				// priorities.
				@Override
				public int compare(ConfigData o1, ConfigData o2) {
					if (o1.getPriority() < o2.getPriority()) {
						return -1;
					}
					if (o1.getPriority() > o2.getPriority()) {
						return 1;
					}
					return 0;
				}
			});
			this.configData = new ConfigSet(configData);

        }

        /**
         * Reads the id from the second path segment; for a path /contracts/42 the segments are
         * "contracts" and "42", giving 42. A non-numeric segment gives -1. The URI needs at least
         * two segments.
         */
        public long getContractId() {
            try {
                return Long.parseLong(contractUri.getPathSegments().get(1));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        public Uri getContractUri() {
            return contractUri;
        }

        public String getCarrierName() {
            return carrierName;
        }

        public String getComment() {
            return comment;
        }

        public Contracts.Contract.ContractState getContractState() {
            return contractState;
        }

        public ContractTypeData getContractType() {
            return contractType;
        }

        public String getPartnerName() {
            return partnerName;
        }

        public Contracts.Contract.SyncState getSyncState() {
            return syncState;
        }

        public String getRelatedProductName() {
            return relatedProductName;
        }

		public String getCarrierId() {
            return carrierId;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getRelatedProductId() {
            return relatedProductId;
        }

        public String getSortKey() {
            return sortKey;
        }

        public double getTotalAmountIncludingTax() {
            return totalAmountIncludingTax;
        }

        public double getTotalBaseAmount() {
            return totalBaseAmount;
        }

        public Date getContractDate() {
            return contractDate;
        }

        public String getReporterId() {
            return reporterId;
        }

        public String getReporterName() {
            return reporterName;
        }

        public PictureData[] getPictures() {
            return pictures;
        }

        public Uri getOptionMasterUri() {
            return optionMasterUri;
        }

        public long getOptionMasterPos() {
            return optionMasterPos;
        }

		public String getOrderName() {
            return orderName;
        }

		public String getOrderCustomerRef() {
            return orderCustomerRef;
        }

		public String getOrderId() {
            return orderId;
        }

        public double[] getLongitude() {
            return longitude;
        }

        public double[] getLatitude() {
            return latitude;
        }

        public ConfigSet getConfigValues() {
            return configData;
        }

		public String getResourceId() {
            return resourceId;
        }

		public String getResourceName() {
            return resourceName;
        }

		public MediaData[] getOrderMedias() {
            return orderMedias;
        }

		public String getServerId() {
            return serverId;
        }

		public String getRouteName() {
            return routeName;
        }

		public String getRouteId() {
            return routeId;
        }

		public PaymentTerms getPaymentTerms() {
            return paymentTerms;
        }

		public String getPartnerAddress() {
            return partnerAddress;
        }
    }

    /**
     * The flags select the optional and costlier steps; both are false for getContractData.
     */
    public LoadContractTask(Context context, boolean loadPictures, boolean loadOptionMaster) {
        this.context = context;
        this.loadOptionMaster = loadOptionMaster;
        this.loadPictures = loadPictures;
    }


    /**
     * Only params[0] is used. The result is null when that URI is null or no contract row exists;
     * other failures propagate to the caller.
     */
    @Override
    protected ContractData doInBackground(Uri... params) {
		PaymentTerms paymentTerms;
		String routeName = null;
        String routeId = null;

        Uri contractUri = params[0];
        if (contractUri == null) {
            AcoLog.d(TAG, "URI null");
            return null;
        }
        AcoLog.d(TAG, "start loading " + contractUri);
        ContentResolver resolver = context.getContentResolver();
        // Declared outside the try so the outer finally can close them. mediaCursor and
        // coordinatesCursor are reassigned later, and each earlier cursor is closed before its
        // variable is overwritten.
        Cursor contractCursor = null;
        Cursor pictureCursor = null;
        Cursor optionMasterCursor = null;
        Cursor contractTypeCursor = null;
		Cursor orderCursor = null;
		Cursor mediaCursor = null;
		Cursor coordinatesCursor = null;
        try {
            contractCursor = resolver.query(contractUri, PROJ_CONTR, null, null, null);
            // moveToFirst also positions the cursor, and every later contractCursor.get call reads
            // this single row.
            if (contractCursor == null || !contractCursor.moveToFirst()) {
                AcoLog.w(TAG, "no contract found " + contractUri);
                return null;
            }

            String contractTypeId = contractCursor.getString(COL_CONTRACT_TYPE);
            // Looks up the contract type by appending the stored type id to the ContractType URI.
            contractTypeCursor = resolver.query(Uri.withAppendedPath(Configuration.ContractType.CONTENT_URI, contractTypeId), ContractTypeData.PROJECTION, null, null, null);
            // Stays null when no type row exists; later branches treat a null type as having no
            // client group and no partner navigation.
            ContractTypeData contractType = null;
            if (contractTypeCursor != null) {
                if (contractTypeCursor.moveToNext()) {
                    contractType = new ContractTypeData(contractTypeCursor, context.getContentResolver());
                }
            }

            String serverId = contractCursor.getString(COL_SERVER_ID);
            String comment = contractCursor.isNull(COL_COMMENT) ? null : contractCursor.getString(COL_COMMENT);
            // Both enums are decoded from stored ordinals, so 0 maps to the first constant and a
            // value beyond the last constant throws ArrayIndexOutOfBoundsException.
            Contracts.Contract.ContractState contractState = Contracts.Contract.ContractState.values()[contractCursor.getInt(COL_CONTRACT_STATE)];
            Contracts.Contract.SyncState syncState = Contracts.Contract.SyncState.values()[contractCursor.getInt(COL_SYNC_STATE)];
            long contractDateMillis = contractCursor.getLong(COL_CONTRACT_DATE1);
            Date contractDate = new Date(contractDateMillis);

            // finde Firma
            String carrierId = contractCursor.getString(COL_CARRIER_ID);
            // The display name is looked up only when the carrier column is non-null, which saves
            // a contact lookup for contracts without a carrier.
            String carrierName = contractCursor.isNull(COL_CARRIER_ID)
                    ? null
                    : ContactHelper.getDisplayName(contractCursor.getString(COL_CARRIER_ID), context);

            String partnerId = contractCursor.isNull(COL_PARTNER_ID) ? null : contractCursor.getString(COL_PARTNER_ID);

			String orderId = contractCursor.isNull(COL_ORDER_ID) ? null : contractCursor.getString(COL_ORDER_ID);

			// The address comes from the contract's own partner and is taken before partnerId may
			// be replaced by the order's partner below, so the two can refer to different
			// contacts.
			String partnerAddress = partnerId !=null ? ContactHelper.getPostalAddress(partnerId, context) : null;

			routeName = contractCursor.isNull(COL_ROUTE_NAME) ? null : contractCursor.getString(COL_ROUTE_NAME);
            routeId = contractCursor.isNull(COL_ROUTE_ID) ? null : contractCursor.getString(COL_ROUTE_ID);
			// Payment terms are also an ordinal; a null column gives null instead of a constant.
			paymentTerms = contractCursor.isNull(COL_PAYMENT_TERMS) ? null : PaymentTerms.values()[contractCursor.getInt(COL_PAYMENT_TERMS)];

            double[] longitude = null;
            double[] latitude = null;
            String partnerName = null;
            String orderName = null;
			String orderCustomerRef = null;

			// Starts as an empty array so ContractData never receives null media when no order or
			// product is found.
			MediaData[] orderMedias = {};

			// contracts of a client group without order take the partner directly
            String orderPartnerName=null;

			// The order branch is taken unless the type has a client group and the contract has no
			// order. Example: client group set and orderId null gives the else branch. Client
			// group null and orderId null enters here, but the inner check fails, so partnerName
			// stays null.
			if (contractType==null || contractType.getClientGroupId() == null || !contractCursor.isNull(COL_ORDER_ID))
			{
				if (!contractCursor.isNull(COL_ORDER_ID)) {

					orderCursor = resolver.query(
							Uri.withAppendedPath( Configuration.Order.CONTENT_URI, contractCursor.getString(COL_ORDER_ID) ),
							PROJ_ORDER, null, null, null);

					if (orderCursor != null) {
						// Only the first order row is used.
						if (orderCursor.moveToNext()) {
							orderName = orderCursor.getString(COL_O_NAME);
							orderCustomerRef = orderCursor.getString(COL_O_CUSTOMER_REF);
							orderPartnerName = orderCursor.getString(COL_O_PARTNER_NAME);
							String orderPartnerId = orderCursor.getString(COL_O_PARTNER_ID);
							// The order row's own _id builds the base URI for its media and
							// coordinates sub-URIs.
							long orderId2 = orderCursor.getLong(COL_O_ID);
							Uri orderBaseUri = ContentUris.withAppendedId(Configuration.Order.CONTENT_URI, orderId2);
							Uri orderMediaUri = Configuration.Media.contentUri(orderBaseUri);
							mediaCursor = resolver.query(orderMediaUri,
							new String[]{
								"_id",
								"name",
								"mimeType",
								"_data",
								"serverId"
							}, null, null, null);

							// The array is sized from the row count, and the loop fills slots 0 to
							// count-1 in cursor order.
							orderMedias = new MediaData[mediaCursor.getCount()];
							for (int mediaPos = 0; mediaCursor.moveToNext(); mediaPos++) {
								Uri mediaUri = ContentUris.withAppendedId(orderMediaUri, mediaCursor.getLong(0));
								String mediaName = mediaCursor.getString(1);
								String mediaMimeType = mediaCursor.getString(2);
								String mediaData = mediaCursor.getString(3);
								String mediaServerId = mediaCursor.getString(4);

								orderMedias[mediaPos] = new MediaData(mediaName, mediaUri, mediaMimeType, mediaData, mediaServerId);
							}

							// Sorting by _id ascending keeps the points in stored order, so the
							// path in the parallel arrays follows that order.
							coordinatesCursor = resolver.query(Configuration.OrderCoordinates.contentUri(orderBaseUri),
								new String[]{
									"lng",
									"lat",
								}, null, null, "_id ASC");

							// The arrays are created only when rows exist, so an order without
							// coordinates leaves longitude null and the partner fallback below can
							// still apply.
							int posCount2 = coordinatesCursor.getCount();
							if (posCount2 > 0) {
								longitude = new double[posCount2];
								latitude = new double[posCount2];

								int posPos2 = 0;
								while (coordinatesCursor.moveToNext()) {
									longitude[posPos2] = coordinatesCursor.getDouble(0);
									latitude[posPos2] = coordinatesCursor.getDouble(1);
									posPos2++;
								}
							}

							// The order's partner replaces the contract's partner for both the
							// name and the id stored in ContractData.
							partnerName = orderPartnerName;
							partnerId = orderPartnerId;
						}
					}
				}
			}
			else {
				partnerName = partnerId != null
						? ContactHelper.getDisplayName(contractCursor.getString(COL_PARTNER_ID), context)
						: null;
			}

            // The reporter name is resolved like the carrier name, only when the id column is
            // non-null.
            String reporterId = contractCursor.getString(COL_REPORTER_ID);
            String reporterName = contractCursor.isNull(COL_REPORTER_ID)
                    ? null
                    : ContactHelper.getDisplayName(contractCursor.getString(COL_REPORTER_ID), context);

			String sortKey = contractCursor.getString(COL_SORT_KEY);
            double totalAmountIncludingTax = contractCursor.getDouble(COL_TOTAL_AMOUNT_INCLUDING_TAX);
            double totalBaseAmount = contractCursor.getDouble(COL_TOTAL_BASE_AMOUNT);

			String relatedProductId = null;
            String relatedProductName = null;
            // A related product takes precedence over the order. Its media always replace
            // orderMedias, even with an empty array, while its coordinates replace the order's
            // only when the product has at least one point.
            if (!contractCursor.isNull(COL_RELATED_PRODUCT_ID)) {

                Uri productUri = Uri.withAppendedPath(
                        Products.Product.CONTENT_URI,
                        contractCursor.getString(COL_RELATED_PRODUCT_ID));

                Cursor productCursor = null;
                try {

                    productCursor = context.getContentResolver().query(
                            productUri,
                            new String[] {
                                "serverId",
                                "name",
                                "_id"
                            }, null, null, null);
                    if (productCursor != null && productCursor.moveToNext()) {
                        relatedProductName = productCursor.getString(1);
						relatedProductId = productCursor.getString(0);

						Uri baseUri = ContentUris.withAppendedId(Products.Product.CONTENT_URI, productCursor.getLong(2));
						Uri mediaUri = Products.Media.contentUri(baseUri);
						// Closes the order's media cursor before the variable is reused, so it is
						// not left open; the outer finally closes only the last cursor held.
						if (mediaCursor != null) mediaCursor.close();
						mediaCursor = resolver.query(mediaUri,
						new String[]{
							"_id",
							"name",
							"mimeType",
							"_data",
							"serverId"
						}, null, null, null);

						orderMedias = new MediaData[mediaCursor.getCount()];
						for (int mediaPos = 0; mediaCursor.moveToNext(); mediaPos++) {
							Uri mediaUri2 = ContentUris.withAppendedId(mediaUri, mediaCursor.getLong(0));
							String mediaName = mediaCursor.getString(1);
							String mediaMimeType = mediaCursor.getString(2);
							String mediaData = mediaCursor.getString(3);
							String mediaServerId = mediaCursor.getString(4);

							orderMedias[mediaPos] = new MediaData(mediaName, mediaUri2, mediaMimeType, mediaData, mediaServerId);
						}

						// Same reuse rule for the coordinates cursor.
						if (coordinatesCursor != null) coordinatesCursor.close();
						coordinatesCursor = resolver.query(Products.ProductCoordinates.contentUri(baseUri),
						new String[]{
							"lng",
							"lat",
						}, null, null, "_id ASC");

						int posCount = coordinatesCursor.getCount();
						if (posCount > 0) {
							longitude = new double[posCount];
							latitude = new double[posCount];

							int posPos = 0;
							while (coordinatesCursor.moveToNext()) {
								longitude[posPos] = coordinatesCursor.getDouble(0);
								latitude[posPos] = coordinatesCursor.getDouble(1);
								posPos++;
							}
						}
					}
                    else {
                        // If the product row is missing, the name becomes the placeholder "???"
                        // and the id is the raw value from the contract.
                        relatedProductName = "???";
                    	relatedProductId = contractCursor.getString(COL_RELATED_PRODUCT_ID);
                    }
                }
                catch (Throwable t) {
                    throw t;
                }
                finally {
                    // When productCursor is null, the NullPointerException from close is swallowed
                    // by the catch, so no null check is needed.
                    try {
                        productCursor.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            //  use partner as location as backup
            if (longitude==null && contractType != null && contractType.isPartnerNavigationEnabled()) {
                try {
					Uri partnerUri = Contacts.ContactCoordinates.contentUri(
									Uri.withAppendedPath(Contacts.Contact.CONTENT_URI, partnerId));

					// Closes any order or product coordinates cursor before reuse.
					if (coordinatesCursor != null) coordinatesCursor.close();
					coordinatesCursor = resolver.query(partnerUri,  new String[]{
							"lng",
							"lat",
						}, null, null, "_id ASC");

					int posCount2 = coordinatesCursor.getCount();
					if (posCount2 > 0) {
						longitude = new double[posCount2];
						latitude = new double[posCount2];

						int posPos2 = 0;
						while (coordinatesCursor.moveToNext()) {
							longitude[posPos2] = coordinatesCursor.getDouble(0);
							latitude[posPos2] = coordinatesCursor.getDouble(1);
							posPos2++;
						}
					}
                }
                catch (SQLException e) {
                    AcoLog.w(TAG, "partner not found", e);
                }
            }

			String resourceId = contractCursor.isNull(COL_RESOURCE_ID) ? null : contractCursor.getString(COL_RESOURCE_ID);
            // The resource name is looked up only for a non-null resource id.
            String resourceName = resourceId == null ? null : Configuration.getResourceName(resourceId, context);

			// load configdata
            ConfigData[] configData;
            // Config rows live under the contract URI, and each ConfigData receives that URI
            // together with the cursor row.
            Uri configUri = Contracts.ConfigContract.contentUri(contractUri);
            Cursor cursor = null;
            try {

                cursor = resolver.query(configUri, ConfigData.PROJECTION, null, null, null);

                // Always yields a non-null array, which the ContractData constructor needs for its
                // sort.
                configData = new ConfigData[cursor.getCount()];
                for (int i = 0; cursor.moveToNext(); i++) {
                    configData[i] = new ConfigData(configUri, cursor);
                }
            }
            catch (Throwable t) {
                throw t;
            }
            finally {
                // Closes the config cursor even when a ConfigData constructor throws.
                cursor.close();
            }

            // load pictures
            PictureData[] pictures = null;
            if (loadPictures) {
                pictureCursor = resolver.query(Contracts.Picture.contentUri(contractUri), PROJ_PIC, null, null, null);
                if (pictureCursor != null) {
                    pictures = new PictureData[pictureCursor.getCount()];
                    for (int i = 0; pictureCursor.moveToNext(); i++) {
                        Uri pictureUri = ContentUris.withAppendedId(Contracts.Picture.contentUri(contractUri), pictureCursor.getLong(0));
                        byte[] data = pictureCursor.getBlob(1);
                        // BitmapFactory.decodeByteArray returns null for undecodable data, so such
                        // a PictureData keeps its URI with a null thumbnail.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        pictures[i] = new PictureData(pictureUri, bitmap);
                    }
                } else {
                    // An empty array, not null, marks pictures as requested but unavailable, so
                    // callers can tell this apart from loadPictures being false.
                    pictures = new PictureData[0];
                }
            }

            // load option
            Uri optionMasterUri = null;
            long optionMasterPos = 0;
            if (loadOptionMaster) {

                optionMasterCursor = resolver.query(
                        Contracts.Position.contentUri(contractUri),
                        new String[]{
                            "productId",
                            "_id"
                        }, null, null, null);

                if (optionMasterCursor != null) {
                    // Positions are checked in provider order, and the first whose product has at
                    // least one option row wins. Example: position A has no options and position B
                    // has options, giving B's product URI and B's _id.
                    while (optionMasterCursor.moveToNext()) {

                        Cursor optionCursor = null;
                        try {

                            Uri productUri = Uri.withAppendedPath(
                                    Products.Product.CONTENT_URI,
                                    optionMasterCursor.getString(0));

                            optionCursor = resolver.query(Products.Product.optionUri(productUri), new String[]{"_id"}, null, null, null);
                            if (optionCursor != null && optionCursor.moveToFirst()) {
                                optionMasterUri = productUri;
                                optionMasterPos = optionMasterCursor.getLong(1);
                                break;
                            }
                        }
                        finally {
                            // The inner finally frees each option cursor per iteration, and a null
                            // cursor's NullPointerException is swallowed.
                            try {
                                optionCursor.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }

            // Arguments must follow the constructor's parameter order, which differs from the
            // field order; the reporter pair, for example, comes after the related product pair.
            ContractData contractData = new ContractData(
                    contractUri,
                    serverId,
                    contractDate,
                    carrierName,
                    carrierId,
                    comment,
                    contractState,
                    contractType,
                    partnerName,
                    partnerId,
                    orderName,
                    orderCustomerRef,
                    orderId,
                    longitude,
                    latitude,
                    relatedProductName,
                    relatedProductId,
                    reporterName,
                    reporterId,
                    syncState,
                    sortKey,
                    totalAmountIncludingTax,
                    totalBaseAmount,
                    configData,
                    pictures,
                    optionMasterUri,
                    optionMasterPos,
					resourceId,
					resourceName,
					orderMedias,
					routeName,
					routeId,
			        paymentTerms,
					partnerAddress);
            AcoLog.d(TAG, "done loading " + contractUri);
            return contractData;
        }
        catch (Throwable t) {
            throw t;
        }

        finally {
            // Each close is guarded on its own so that a null cursor, which throws
            // NullPointerException, does not skip the closing of the remaining cursors.
            try {
                contractCursor.close();
            } catch (Exception ignored) {
            }
            try {
                pictureCursor.close();
            } catch (Exception ignored) {
            }
            try {
                optionMasterCursor.close();
            } catch (Exception ignored) {
            }
            try {
                contractTypeCursor.close();
            } catch (Exception ignored) {
            }
            try {
                orderCursor.close();
            } catch (Exception ignored) {
            }
            try {
                mediaCursor.close();
            } catch (Exception ignored) {
            }
            try {
                coordinatesCursor.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Calls doInBackground directly, so the queries run on the caller's thread with pictures and
     * option master skipped. The result is null when the URI is null or the contract is missing.
     */
    public static ContractData getContractData(Uri contractUri, Context ctx) {
        return new LoadContractTask(ctx, false, false).doInBackground(contractUri);
    }

}
