/*
 * Defines the SQLite schema names for the tour database as string constants grouped by table: each
 * nested holder gives a table name, its column names and a projection array listing the columns to
 * read. Every holder implements BaseColumns, so _ID resolves to the standard "_id" key column
 * inherited from that interface. OntSQLiteHelper in the same package builds its create, drop and
 * delete statements from these constants. A renamed column here therefore changes the schema the
 * helper creates, and every projection must name columns that exist in the matching table.
 */
package com.ralrarex.ontkernel.tour_db;

import android.provider.BaseColumns;

/**
 * Package-private container with no members of its own; it only scopes the per-table holders
 * below, which are abstract and hold only constants.
 */
class DBContract {

    /**
     * Private, so the container cannot be instantiated; the holders are reached statically, as in
     * DBContract.StopEntry.COLUMN_NAME.
     */
    private DBContract() {
    }

    /*
     * tour table
     */
    abstract static class TourEntry implements BaseColumns {

        /**
         * Used in the create, drop and delete statements and in queries. If it is renamed, the
         * upgrade drops and recreates tables only under the new name, so a table under the old
         * name stays in the file.
         */
        public static final String TABLE_TOUR = "tour";
        public static final String COLUMN_TOUR_NAME = "tourName";
        public static final String COLUMN_TOUR_DATE = "tourDate";
        public static final String COLUMN_LICENSE_PLATE = "licensePlate";
        public static final String COLUMN_STATUS = "status";
        /**
         * Same order as the declarations, with _ID first, so a cursor built from it has _id at
         * index 0 and status at index 4.
         */
        public static final String[] TOUR_COLUMNS = new String[] {
                _ID,
                COLUMN_TOUR_NAME,
                COLUMN_TOUR_DATE,
                COLUMN_LICENSE_PLATE,
                COLUMN_STATUS
        };
    }

    /**
     * Stop rows. The helper stores times, flags, sort order and status as integers, coordinates as
     * reals and the signature timestamp as text.
     */
    abstract static class StopEntry implements BaseColumns {

        public static final String TABLE_STOPS = "stops";
        public static final String COLUMN_NUMBER = "number";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_STREET = "street";
        public static final String COLUMN_CITY = "city";
        public static final String COLUMN_LAT = "latitude";
        public static final String COLUMN_LNG = "longitude";
        public static final String COLUMN_TIME_FROM = "timeFrom";
        public static final String COLUMN_TIME_TO = "timeTo";
        public static final String COLUMN_SIGNATURE = "signature";
        public static final String COLUMN_SIGNATURE_TIMESTAMP = "signatureTimestamp";
        public static final String COLUMN_MESSAGE = "message";
        public static final String COLUMN_COMPLETED = "completed";
        public static final String COLUMN_PHONE_NUMBERS = "phoneNumbers";
        public static final String COLUMN_ROUTE = "routeTo";
        public static final String COLUMN_SIGNATURE_COMPULSORY = "signatureCompulsory";
        public static final String COLUMN_SORT_ORDER = "sortOrder";
        public static final String COLUMN_ASK_FOR_SIGNATURE = "askForSignature";
        public static final String COLUMN_REF_TIME = "refTime";
        /**
         * Spelled "driver_comment" with an underscore, while the tasks table uses "driverComment",
         * so the two constants cannot stand in for each other across tables.
         */
        public static final String COLUMN_DRIVER_COMMENT = "driver_comment";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_NOTIFIED = "notified";
        /**
         * The order differs from the declarations: sortOrder sits third, right after number, and
         * message comes before signature. Cursor positions follow this array, so code that reads
         * fixed indexes (index 2 for sortOrder) must change with it; code that looks columns up by
         * name is unaffected.
         */
        public final static String[] STOP_COLUMNS = new String[] {
                _ID,
                COLUMN_NUMBER,
                COLUMN_SORT_ORDER,
                COLUMN_NAME,
                COLUMN_STREET,
                COLUMN_CITY,
                COLUMN_LAT,
                COLUMN_LNG,
                COLUMN_TIME_FROM,
                COLUMN_TIME_TO,
                COLUMN_MESSAGE,
                COLUMN_SIGNATURE,
                COLUMN_SIGNATURE_TIMESTAMP,
                COLUMN_SIGNATURE_COMPULSORY,
                COLUMN_COMPLETED,
                COLUMN_PHONE_NUMBERS,
                COLUMN_ROUTE,
                COLUMN_ASK_FOR_SIGNATURE,
                COLUMN_REF_TIME,
                COLUMN_DRIVER_COMMENT,
                COLUMN_STATUS,
                COLUMN_NOTIFIED
        };
    }

    /**
     * Task rows point to a stop through stopId and to a shipment through shipmentId. The helper
     * stores both as plain integers without a foreign-key constraint, so the database does not
     * check that the referenced rows exist.
     */
    abstract static class DriverTaskEntry implements BaseColumns {

        // tasks table fields
        public static final String TABLE_TASKS = "tasks";
        public static final String COLUMN_STOP_ID = "stopId";
        public static final String COLUMN_SHIPMENT_ID = "shipmentId";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_DRIVER_COMMENT = "driverComment";
        public static final String COLUMN_Q_ACTUAL = "quantityActual";
        public static final String COLUMN_Q_REQUIRED = "quantityRequired";
        public static final String COLUMN_COLOR_CODE = "colorCode";
        public static final String COLUMN_REF_STR = "refStr";
        public static final String COLUMN_NOTE = "note";
        public static final String COLUMN_CHECKLIST = "checklist";
        /**
         * shipmentId comes before stopId, the reverse of the declaration order, so index 1 is
         * shipmentId and index 2 is stopId.
         */
        public static final String[] TASK_COLUMNS = new String[] {
                _ID,
                COLUMN_SHIPMENT_ID,
                COLUMN_STOP_ID,
                COLUMN_TYPE,
                COLUMN_STATUS,
                COLUMN_DESCRIPTION,
                COLUMN_DRIVER_COMMENT,
                COLUMN_Q_ACTUAL,
                COLUMN_Q_REQUIRED,
                COLUMN_COLOR_CODE,
                COLUMN_REF_STR,
                COLUMN_NOTE,
                COLUMN_CHECKLIST
        };

    }

    /**
     * Name/value pairs, both stored as text; the helper also gives the table an _id key column.
     */
    abstract static class SettingsEntry implements BaseColumns {

        public static final String TABLE_SETTINGS = "settings";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_VALUE = "value";
        /**
         * Holds only name and value, without _ID, so a cursor from this projection has exactly two
         * columns and no _id.
         */
        public static final String[] SETTINGS_COLUMNS = new String[] {
                COLUMN_NAME,
                COLUMN_VALUE
        };

    }

    /**
     * User and work-hours data. The helper stores the work-hours timestamp as text but both totals
     * as integers.
     */
    abstract static class UserEntry implements BaseColumns {

        public static final String TABLE_USER = "user";
        public static final String COLUMN_GUID = "guid";
        public static final String COLUMN_WORKHOUR_STATUS = "workhoursStatus";
        public static final String COLUMN_WORKHOUR_TIMESTAMP = "workhoursTimestamp";
        public static final String COLUMN_WORKHOUR_TOTAL = "workhoursTotal";
        public static final String COLUMN_PAUSE_TOTAL = "pauseTotal";
        public static final String COLUMN_PROFILE_IMAGE = "profileimage";
        public static final String COLUMN_PROFILE_ORGANISATION = "profileorganisation";
        /**
         * Same order as the declarations, _ID first, eight entries in all.
         */
        public static final String[] USER_COLUMNS = new String[] {
                _ID,
                COLUMN_GUID,
                COLUMN_WORKHOUR_STATUS,
                COLUMN_WORKHOUR_TIMESTAMP,
                COLUMN_WORKHOUR_TOTAL,
                COLUMN_PAUSE_TOTAL,
                COLUMN_PROFILE_IMAGE,
                COLUMN_PROFILE_ORGANISATION
        };

    }

    /**
     * Points of interest; the helper stores type as an integer and the coordinates as reals.
     */
    abstract static class PoiEntry implements BaseColumns {

        public static final String TABLE_POI = "poi";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_LAT = "latitude";
        public static final String COLUMN_LNG = "longitude";
        public static final String COLUMN_STREET = "street";
        public static final String COLUMN_POSTCODE = "postcode";
        public static final String COLUMN_CITY = "city";
        /**
         * Like the settings projection, this leaves out _ID, so a cursor from it has seven columns
         * starting with name at index 0.
         */
        public static final String[] POI_COLUMNS = new String[] {
                COLUMN_NAME,
                COLUMN_TYPE,
                COLUMN_LAT,
                COLUMN_LNG,
                COLUMN_STREET,
                COLUMN_POSTCODE,
                COLUMN_CITY
        };

    }

    /**
     * Queued request rows carrying an account id and guid, a reference id, a type, free content, a
     * position and a timestamp stored as text.
     */
    abstract static class DriverRequestEntry implements BaseColumns {

        public static final String TABLE_DRIVER_REQUEST = "driver_request";
        public static final String COLUMN_ACCOUNT_ID = "accountId";
        public static final String COLUMN_ACCOUNT_GUID = "accountGuid";
        public static final String COLUMN_REFID = "refId";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_CONTENT = "content";
        public static final String COLUMN_LAT = "latitude";
        public static final String COLUMN_LNG = "longitude";
        public static final String COLUMN_TIMESTAMP = "timestamp";
        /**
         * type comes before refId, unlike the declarations, so type is index 3 and refId index 4.
         */
        public static final String[] REQUEST_COLUMNS = new String[] {
                _ID,
                COLUMN_ACCOUNT_ID,
                COLUMN_ACCOUNT_GUID,
                COLUMN_TYPE,
                COLUMN_REFID,
                COLUMN_CONTENT,
                COLUMN_LAT,
                COLUMN_LNG,
                COLUMN_TIMESTAMP
        };

    }

    abstract static class PhoneStatsEntry implements BaseColumns {

        public static final String TABLE_PHONE_STATS = "phone_stats";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_DIRECTION = "direction";
        public static final String COLUMN_DATE = "message_date";
        public static final String COLUMN_PHONE_NUMBER = "phone_number";
        public static final String COLUMN_CARRIER = "carrier";
        public static final String COLUMN_COUNTRY = "country";
        public static final String COLUMN_ROAMING_STATE = "roaming_state";
        public static final String COLUMN_DATA_VALUE = "data_value";
        public static final String COLUMN_DATA_APP = "data_app";
        public static final String COLUMN_DURATION = "duration";
        public static final String COLUMN_SENT = "sent";
        /**
         * Shares the name REQUEST_COLUMNS with the arrays in DriverRequestEntry and ShipmentEntry.
         * Statically importing more than one of them would clash, so always qualify it with the
         * holder.
         */
        public static final String[] REQUEST_COLUMNS = new String[] {
                _ID,
                COLUMN_TYPE,
                COLUMN_DIRECTION,
                COLUMN_DATE,
                COLUMN_PHONE_NUMBER,
                COLUMN_CARRIER,
                COLUMN_COUNTRY,
                COLUMN_ROAMING_STATE,
                COLUMN_DATA_VALUE,
                COLUMN_DATA_APP,
                COLUMN_DURATION,
                COLUMN_SENT
        };

    }

    abstract static class ShipmentEntry implements BaseColumns {

        public static final String TABLE_SHIPMENTS = "shipments";
        /**
         * The only shipment column name written in underscore form; the others use camel case, and
         * "AllocatedToVehicle" starts with a capital. SQL statements match column names regardless
         * of case.
         */
        public static final String COLUMN_WINDOW_START_A = "window_start_a";
        public static final String COLUMN_WINDOW_END_A = "windowEndA";
        public static final String COLUMN_WINDOW_START_B = "windowStartB";
        public static final String COLUMN_WINDOW_END_B = "windowEndB";
        public static final String COLUMN_NOTES_A = "notesA";
        public static final String COLUMN_NOTES_B = "notesB";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_STATUS_NAME = "statusName";
        public static final String COLUMN_CUSTOMER_CONTACT = "customerContact";
        public static final String COLUMN_CUSTOMER_ORG = "customerOrg";
        public static final String COLUMN_ALLOCATED = "AllocatedToVehicle";
        public static final String COLUMN_PRODUCT_LIST = "productList";
        public static final String COLUMN_PICKUP_ADDRESS = "pickupAddress";
        public static final String COLUMN_DROPOFF_ADDRESS = "dropoffAddress";
        public static final String COLUMN_PICKUP_LAT = "pickupLat";
        public static final String COLUMN_PICKUP_LNG = "pickupLng";
        public static final String COLUMN_DROPOFF_LAT = "dropoffLat";
        public static final String COLUMN_DROPOFF_LNG = "dropoffLng";
        public static final String COLUMN_EXT_REF_STR = "externalReferenceString";
        public static final String COLUMN_FEE = "fee";
        public static final String COLUMN_PAYMENT_TYPE = "paymentType";
        /**
         * Same order as the declarations: _ID first, then the 21 shipment columns, so paymentType
         * sits at index 21.
         */
        public final static String[] REQUEST_COLUMNS = new String[] {
                _ID,
                COLUMN_WINDOW_START_A,
                COLUMN_WINDOW_END_A,
                COLUMN_WINDOW_START_B,
                COLUMN_WINDOW_END_B,
                COLUMN_NOTES_A,
                COLUMN_NOTES_B,
                COLUMN_STATUS,
                COLUMN_STATUS_NAME,
                COLUMN_CUSTOMER_CONTACT,
                COLUMN_CUSTOMER_ORG,
                COLUMN_ALLOCATED,
                COLUMN_PRODUCT_LIST,
                COLUMN_PICKUP_ADDRESS,
                COLUMN_DROPOFF_ADDRESS,
                COLUMN_PICKUP_LAT,
                COLUMN_PICKUP_LNG,
                COLUMN_DROPOFF_LAT,
                COLUMN_DROPOFF_LNG,
                COLUMN_EXT_REF_STR,
                COLUMN_FEE,
                COLUMN_PAYMENT_TYPE
        };

    }

}
