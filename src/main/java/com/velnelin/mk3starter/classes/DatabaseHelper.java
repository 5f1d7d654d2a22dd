/*
 * Keeps dossiers, with their articles, tests and file attachments, plus an article catalogue, in a
 * local SQLite database, and converts between table rows and the JSON model objects. Each dossier
 * row has a local _id and a separate ID column: child rows store the local _id, while callers pass
 * ID, and lookups join through TBL_Dossiers to map one onto the other. Foreign keys with cascade
 * are switched on in onOpen, so deleting or re-adding a dossier also removes its articles, tests
 * and attachments. The query and write methods get the writable database through getSQLiteDatabase
 * and close it at the end of their normal path. Their work runs in a try block whose catch logs
 * the error and returns false, -1, Unknown or the list built so far.
 */
package com.velnelin.mk3starter.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.velnelin.mk3starter.classes.json.model.ArticleCodeResponse;
import com.velnelin.mk3starter.classes.json.model.DossierArticleResponse;
import com.velnelin.mk3starter.classes.json.model.DossierResponse;
import com.velnelin.mk3starter.classes.json.model.DossierTestResponse;
import com.velnelin.mk3starter.classes.json.model.FileCategoryResponse;
import com.velnelin.mk3starter.enums.AttachmentStatuses;
import com.velnelin.mk3starter.enums.DossierStatuses;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The framework calls onCreate for a new file, onUpgrade when the stored version is below
 * DATABASE_VERSION, and onOpen on every open, all before any query method here gets its
 * connection.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Name of the database file in the app's database directory; changing it makes the helper
     * create a new empty database instead of opening the existing one.
     */
    public static final String DATABASE_NAME = "dossiers.db";

    /**
     * Schema version stored in the file; raising it makes the framework call onUpgrade with the
     * old number, so every new column has to be added both there for existing installs and in the
     * CREATE statements for new ones.
     */
    private static final int DATABASE_VERSION = 4;

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    /* Create tables */
    private static final String CREATE_TABLE_DOSSIERS = " CREATE TABLE TBL_Dossiers" +
            " (" +
            "  _id INTEGER PRIMARY KEY," +
            "  UserID INTEGER," +
            "  ID INTEGER," +
            "  DossierCode TEXT," +
            "  OrderCode TEXT," +
            "  NumPlate TEXT," +
            "  VIN TEXT," +
            "  Odometer TEXT," +
            "  Note TEXT," +
            "  VehicleTypeID INTEGER," +
            "  VehicleTypeDescription TEXT," +
            "  VehicleBrandID INTEGER," +
            "  VehicleBrandDescription TEXT," +
            "  VehicleModelID INTEGER," +
            "  VehicleModelDescription TEXT," +
            "  VehicleMotorizationID INTEGER," +
            "  VehicleMotorizationDescription TEXT," +
            "  VehicleCodeID INTEGER," +
            "  VehicleCodeDescription TEXT," +
            "  XMLConfiguration TEXT," +
            "  Status INTEGER " +
            " )";

    /**
     * Article catalogue; _id is not generated here but taken from the response id, which
     * addArticle and addArticles use as the key for their update or replace, and ReadSerial is
     * written as 1 or 0.
     */
    private static final String CREATE_TABLE_ARTICLES = "CREATE TABLE TBL_Articles" +
            " (" +
            "  _id INTEGER PRIMARY KEY," +
            "  ArticleCode TEXT," +
            "  Description TEXT," +
            "  FamilyID INTEGER," +
            "  Family TEXT," +
            "  ReadSerial BIT " +
            " )";

    /**
     * Articles of a dossier; DossierID holds the local TBL_Dossiers._id, not its ID column, and
     * _id, declared INTEGER and PRIMARY KEY, is filled in by SQLite when an insert leaves it out,
     * as addDossier does.
     */
    private static final String CREATE_TABLE_DOSSIER_ARTICLES = "CREATE TABLE TBL_DossierArticles" +
            " (" +
            "  _id INTEGER ," +
            "  DossierID INTEGER," +
            "  ArticleID INTEGER," +
            "  SN TEXT," +
            "  Version TEXT," +
            "  MACAddress TEXT," +
            "  PRIMARY KEY (_id)" +
            "  FOREIGN KEY(DossierID) REFERENCES TBL_Dossiers(_id) ON DELETE CASCADE ON UPDATE CASCADE" +
            " )";

    /**
     * Tests of a dossier, keyed and linked like the article rows; Mandatory is written as 1 or 0
     * and read back as true for any non-zero value.
     */
    private static final String CREATE_TABLE_DOSSIER_TESTS = "CREATE TABLE TBL_DossierTests" +
            " (" +
            " _id INTEGER ," +
            "  DossierID INTEGER," +
            "  Parameter TEXT," +
            "  AcceptedReturnValue TEXT," +
            "  Mandatory BIT," +
            "  PRIMARY KEY (_id)" +
            "  FOREIGN KEY(DossierID) REFERENCES TBL_Dossiers(_id) ON DELETE CASCADE ON UPDATE CASCADE" +
            " )";

    /**
     * Files taken for a dossier; UserID, TypeID, TypeDescription, Status and Note are the columns
     * onUpgrade adds to databases older than version 4, so this statement and that migration have
     * to stay in step.
     */
    private static final String CREATE_TABLE_DOSSIER_ATTACHMENTS = "CREATE TABLE TBL_DossierAttachments" +
            " (" +
            "  _id INTEGER ," +
            "  UserID INTEGER," +
            "  DossierID INTEGER," +
            "  TypeID INTEGER," +
            "  TypeDescription TEXT," +
            "  FileName TEXT," +
            "  Status INTEGER," +
            "  Note TEXT," +
            "  PRIMARY KEY (_id)" +
            "  FOREIGN KEY(DossierID) REFERENCES TBL_Dossiers(_id) ON DELETE CASCADE ON UPDATE CASCADE" +
            " )";

    /**
     * Only the name and version are recorded here; the file is opened or created on the first
     * getWritableDatabase call.
     */
    public DatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates all five tables at the current version, so a fresh install never passes through
     * onUpgrade.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_DOSSIERS);
        db.execSQL(CREATE_TABLE_ARTICLES);
        db.execSQL(CREATE_TABLE_DOSSIER_ARTICLES);
        db.execSQL(CREATE_TABLE_DOSSIER_TESTS);
        db.execSQL(CREATE_TABLE_DOSSIER_ATTACHMENTS);
    }

    // This method is only called if DATABASE_VERSION is incremented after create!
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Any database below version 4 gets the five attachment columns; rows already present
        // receive 0 in the INTEGER columns with a DEFAULT and null in TypeDescription and Note.
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE TBL_DossierAttachments ADD COLUMN UserID INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE TBL_DossierAttachments ADD COLUMN TypeID INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE TBL_DossierAttachments ADD COLUMN TypeDescription TEXT");
            db.execSQL("ALTER TABLE TBL_DossierAttachments ADD COLUMN Status INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE TBL_DossierAttachments ADD COLUMN Note TEXT");
        }
    }

    /**
     * SQLite enforces foreign keys per connection and has them off by default, so they are
     * switched on at every open; without this the ON DELETE CASCADE clauses do nothing and
     * deleting or replacing a dossier would leave its child rows behind. Read-only opens skip it.
     */
    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            if (PublicMembers.CURRENT_SDK_VERSION >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            {
                db.setForeignKeyConstraintsEnabled(true);
            }
            else
            {
                db.execSQL("PRAGMA foreign_keys = ON");
            }
        }
    }

    /**
     * Every method here, readers included, goes through this and so gets a writable connection,
     * for which onOpen has enabled foreign keys.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        return getWritableDatabase();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public Methods : Insert
    ///////////////////////////////////////////////////////////////////////////

    public boolean addArticle(ArticleCodeResponse articleCodeResponse) {
        // A null response is refused before any database access; otherwise its fields go unchanged
        // to the overload below.
        if (articleCodeResponse == null) return false;

        return addArticle(articleCodeResponse.getId(), articleCodeResponse.getArticleCode(), articleCodeResponse.getDescription(), articleCodeResponse.getFamilyID(), articleCodeResponse.getFamily(), articleCodeResponse.isReadSerial());
    }

    /**
     * Upserts one catalogue row keyed on id: a SELECT counts rows with that _id, then the row is
     * updated in place when one exists or inserted with id as _id otherwise. It returns true once
     * the statements have run, whatever update or insert reported, and false only when an
     * exception was thrown.
     */
    public boolean addArticle(int id, String articleCode, String description, int familyID, String family, boolean isReadSerial) {

        Log.d(TAG, String.format("addArticle(%d, \"%s\", \"%s\", %d, \"%s\", %s)", id, articleCode, description, familyID, family, isReadSerial));

        try {

            // Check if exists
            String query = String.format("SELECT * FROM TBL_Articles WHERE _id = %d", id);
            Log.d(TAG, query);
            SQLiteDatabase db = getSQLiteDatabase();
            Cursor cursor = db.rawQuery(query, null);
            // Only the row count matters here; the cursor is closed before the write so it is not
            // left open.
            int articleCount = cursor.getCount();
            cursor.close();

            // Update
            if (articleCount > 0) {

                ContentValues values = new ContentValues();
                values.put("ArticleCode", articleCode);
                values.put("Description", description);
                values.put("FamilyID", familyID);
                values.put("Family", family);
                values.put("ReadSerial", isReadSerial ? 1 : 0);
                Log.d(TAG, values.toString());

                // The update leaves _id alone, so the value that TBL_DossierArticles.ArticleID and
                // updateArticles match on stays the same.
                db.update("TBL_Articles", values, " _id = ?", new String[]{String.valueOf(id)});

                Log.d(TAG, "Article updated : " + id);
            }
            // Insert
            else {
                ContentValues values = new ContentValues();
                // _id is set explicitly; without it SQLite would assign a new row id and later
                // lookups by the response id would miss the row.
                values.put("_id", id);
                values.put("ArticleCode", articleCode);
                values.put("Description", description);
                values.put("FamilyID", familyID);
                values.put("Family", family);
                values.put("ReadSerial", isReadSerial ? 1 : 0);
                Log.d(TAG, values.toString());

                db.insert("TBL_Articles", null, values);

                Log.d(TAG, "Article added : " + id);
            }

            db.close();

            return true;
        }

        catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        return false;
    }

    /**
     * Replaces a batch of catalogue rows in one transaction: each id is deleted and inserted
     * again, so rows not in the list are kept and rows in it take the new values. A null or empty
     * list returns false without opening the database. If anything throws, endTransaction runs
     * without setTransactionSuccessful and the whole batch is rolled back.
     */
    public boolean addArticles(List<ArticleCodeResponse> articleCodeResponseList) {

        Log.d(TAG, "addArticles(...)");

        if (articleCodeResponseList == null || articleCodeResponseList.size() == 0) return false;

        SQLiteDatabase db = null;

        try {

            db = getSQLiteDatabase();

            db.beginTransaction();

            for (ArticleCodeResponse articleCodeResponse : articleCodeResponseList) {

                // Deleting first makes the insert act as a replace; an insert alone would be
                // refused on the existing _id and return -1, leaving the old values.
                db.delete("TBL_Articles", "_id = ? ", new String[]{String.valueOf(articleCodeResponse.getId())});

                ContentValues itemValues = new ContentValues();
                itemValues.put("_id", articleCodeResponse.getId());
                itemValues.put("ArticleCode", articleCodeResponse.getArticleCode());
                itemValues.put("Description", articleCodeResponse.getDescription());
                itemValues.put("FamilyID", articleCodeResponse.getFamilyID());
                itemValues.put("Family", articleCodeResponse.getFamily());
                itemValues.put("ReadSerial", articleCodeResponse.isReadSerial() ? 1 : 0);

                db.insert("TBL_Articles", null, itemValues);
            }

            // Marks the transaction for commit; the return then runs the finally block, whose
            // endTransaction does the actual commit.
            db.setTransactionSuccessful();

            return true;
        }
        catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        finally {
            // db is still null when getSQLiteDatabase itself threw, and then no transaction was
            // begun that would need ending.
            if (db != null) {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }

        return false;
    }

    /**
     * Unpacks the response into the long overload; the response's test description is passed as
     * the note and is stored in the Note column.
     */
    public boolean addDossier(DossierResponse dossierResponse) {

        if (dossierResponse == null) return false;

        return addDossier(dossierResponse.getUserID(), dossierResponse.getDossierStatus(), dossierResponse.getId(), dossierResponse.getDossierCode(), dossierResponse.getOrderCode(), dossierResponse.getNumPlate(), dossierResponse.getVin(),
                dossierResponse.getOdometer(),
                dossierResponse.getTestDescription(),
                dossierResponse.getVehicleTypeID(), dossierResponse.getVehicleTypeDescription(),
                dossierResponse.getVehicleBrandID(), dossierResponse.getVehicleBrandDescription(),
                dossierResponse.getVehicleModelID(), dossierResponse.getVehicleModelDescription(),
                dossierResponse.getVehicleMotorizationID(), dossierResponse.getVehicleMotorizationDescription(),
                dossierResponse.getVehicleCodeID(), dossierResponse.getVehicleCodeDescription(),
                dossierResponse.getXmlConfiguration(), dossierResponse.getArticles(), dossierResponse.getTests());
    }

    /**
     * Writes a dossier with its articles and tests, replacing any stored dossier that has the same
     * ID. The old row is deleted first, and the cascade removes its articles, tests and
     * attachments too, so a re-added dossier starts with no attachments. Nothing runs in a
     * transaction, so an exception part way, for example from a null status or a null articles or
     * tests list, leaves whatever was deleted or written before it and returns false.
     */
    public boolean addDossier(int userId, DossierStatuses dossierStatus, int dossierId, String dossierCode, String orderCode, String plate, String vin, String odometer, String note,
                              int vehicleTypeId, String vehicleTypeDescription, int vehicleBrandId, String vehicleBrandDescription,
                              int vehicleModelId, String vehicleModelDescription, int vehicleMotorizationId, String vehicleMotorizationDescription,
                              int vehicleCodeId, String vehicleCodeDescription, String xmlConfiguration, List<DossierArticleResponse> articles, List<DossierTestResponse> tests) {

        Log.d(TAG, String.format("addDossier(%d, \"%s\", %d, \"%s\", \"%s\", \"%s\", \"%s\", %s, \"%s\", %d, \"%s\", %d, \"%s\", %d, \"%s\", %d, \"%s\", %d, \"%s\", \"%s\", ..., ...)",
                userId, dossierStatus, dossierId, dossierCode, orderCode, plate, vin, odometer, note,
                vehicleTypeId, vehicleTypeDescription, vehicleBrandId, vehicleBrandDescription,
                vehicleModelId, vehicleModelDescription, vehicleMotorizationId, vehicleMotorizationDescription,
                vehicleCodeId, vehicleCodeDescription, xmlConfiguration)
        );

        try {

            // Check if exists
            String query = String.format("SELECT * FROM TBL_Dossiers WHERE ID = %d", dossierId);
            Log.d(TAG, query);
            SQLiteDatabase db = getSQLiteDatabase();
            Cursor cursor = db.rawQuery(query, null);
            // The count only decides whether the delete runs; the insert below happens in both
            // cases.
            int dossierCount = cursor.getCount();
            cursor.close();

            // Delete old dossier
            if (dossierCount > 0) {
                // ID is not unique in the schema, so every row carrying it is removed, not only
                // the one counted above.
                int result = db.delete("TBL_Dossiers", "ID = ? ", new String[]{String.valueOf(dossierId)});
                Log.d(TAG, String.format("Delete dossier (id=%d) return %d", dossierId, result));
            }

            // Insert Dossier
            ContentValues values = new ContentValues();
            values.put("UserID", userId);
            // ID keeps the caller's dossier ID; _id is left out so SQLite assigns a fresh local
            // key.
            values.put("ID", dossierId);
            values.put("DossierCode", dossierCode);
            values.put("OrderCode", orderCode);
            values.put("NumPlate", plate);
            values.put("VIN", vin);
            values.put("Odometer", odometer);
            values.put("Note", note);
            values.put("VehicleTypeID", vehicleTypeId);
            values.put("VehicleTypeDescription", vehicleTypeDescription);
            values.put("VehicleBrandID", vehicleBrandId);
            values.put("VehicleBrandDescription", vehicleBrandDescription);
            values.put("VehicleModelID", vehicleModelId);
            values.put("VehicleModelDescription", vehicleModelDescription);
            values.put("VehicleMotorizationID", vehicleMotorizationId);
            values.put("VehicleMotorizationDescription", vehicleMotorizationDescription);
            values.put("VehicleCodeID", vehicleCodeId);
            values.put("VehicleCodeDescription", vehicleCodeDescription);
            values.put("XMLConfiguration", xmlConfiguration);
            values.put("Status", dossierStatus.getValue());
            Log.d(TAG, values.toString());

            // insert returns the new local _id, or -1 if the row was refused; the child rows below
            // are linked through this value.
            long dossierTableId = db.insert("TBL_Dossiers", null, values);

            Log.d(TAG, "Dossier added : " + dossierId);

            // Insert Articles
            for (DossierArticleResponse article : articles) {
                // One ContentValues is reused for every child row; clearing it stops columns of
                // the dossier or of the previous row from reaching the next insert.
                values.clear();
                values.put("DossierID", dossierTableId);
                values.put("ArticleID", article.getArticleID());
                values.put("SN", article.getSerialNumber());
                values.put("Version", article.getVersion());
                values.put("MACAddress", article.getMACAddressProposed());
                Log.d(TAG, values.toString());

                db.insert("TBL_DossierArticles", null, values);

                Log.d(TAG, "Article added : " + dossierTableId);
            }

            // Insert Tests
            for (DossierTestResponse test : tests) {
                values.clear();
                values.put("DossierID", dossierTableId);
                values.put("Parameter", test.getParameter());
                values.put("AcceptedReturnValue", test.getAcceptedReturnValue());
                values.put("Mandatory", test.isMandatory()? 1:0);
                Log.d(TAG, values.toString());

                db.insert("TBL_DossierTests", null, values);

                Log.d(TAG, "Test added : " + dossierTableId);
            }

            db.close();

            // True once every insert has run; the return values of the single inserts are not
            // checked.
            return true;
        }
        catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        return false;
    }

    /**
     * Fills in catalogue data on the given article objects in place: for each article the
     * TBL_Articles cursor is scanned from the start until a row's _id equals its ArticleID, and
     * code, description, family ID and read-serial flag are copied over. Articles with no matching
     * row stay unchanged and the method still returns true. A null list throws inside the try and
     * gives false. With n articles and m catalogue rows this visits up to n × m rows.
     */
    public boolean updateArticles(List<DossierArticleResponse> dossierArticleResponseList) {
        Log.d(TAG, "updateArticles(...)");

        try {
            String query = "SELECT * FROM TBL_Articles";
            Log.d(TAG, query);
            SQLiteDatabase db = getSQLiteDatabase();
            // A single cursor over the whole catalogue is opened once and rewound for every
            // article.
            Cursor cursor = db.rawQuery(query, null);

            for (DossierArticleResponse article : dossierArticleResponseList) {
                // foreach article
                if (cursor.moveToFirst()) {
                    do {
                        int articleId = cursor.getInt(cursor.getColumnIndex("_id"));
                        if (articleId == article.getArticleID()) {
                            // update article info
                            article.setArticleCode(cursor.getString(cursor.getColumnIndex("ArticleCode")));
                            article.setArticleDescription(cursor.getString(cursor.getColumnIndex("Description")));
                            article.setFamilyID(cursor.getInt(cursor.getColumnIndex("FamilyID")));
                            // addArticle and addArticles store ReadSerial as 1 or 0, so only 1
                            // reads as true.
                            article.setReadSerial(cursor.getInt(cursor.getColumnIndex("ReadSerial")) == 1);
                            // Stops at the first matching row; the next article starts a new scan
                            // with moveToFirst.
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }

            cursor.close();
            db.close();

            return true;
        }
        catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        return false;
    }

    /**
     * Stores every content file of every category as its own attachment row with status
     * WaitForUpload, using the category's ID and description as its type. It stops at the first
     * file that fails and returns false, keeping the rows already added. A null list gives false,
     * while an empty list or categories without files give true without touching the database.
     */
    public boolean addAttachment(int userId, int dossierId, List<FileCategoryResponse> fileCategoryResponses) {
        if (fileCategoryResponses == null) return false;

        for (FileCategoryResponse category : fileCategoryResponses) {
            for (FileCategoryResponse.ContentFile contentFile : category.getContentFiles()) {
                if (!addAttachment(userId, dossierId, category.getID(), category.getDescription(), contentFile.getFileName(), contentFile.getNote(), AttachmentStatuses.WaitForUpload)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Adds one attachment row for the dossier whose ID column equals dossierId, first turning that
     * ID into the local _id with getDatabaseDossierId; returns true only when the insert produced
     * a row.
     */
    public boolean addAttachment(int userId, int dossierId, int typeId, String typeDescription, String fileName, String note, AttachmentStatuses attachmentStatus) {
        Log.d(TAG, String.format("addAttachment(%d, %d, %d, \"%s\", \"%s\", \"%s\", \"%s\")",userId, dossierId, typeId, typeDescription, fileName, note, attachmentStatus));

        try {

            // TextUtils.isEmpty covers both null and the empty string, so either is refused before
            // any lookup.
            if (TextUtils.isEmpty(fileName)) {
                Log.w(TAG, "File name is empty!");
                return false;
            }

            File file = new File(fileName);
            // A name that points to no existing file is only logged; the row is still stored.
            if (!file.exists()) {
                Log.w(TAG, "File not exist!");
            }

            // get dossier id from table
            long dossierTableId = getDatabaseDossierId(dossierId);

            ContentValues values = new ContentValues();
            values.put("UserID", userId);
            // Local _id from the lookup above, or -1 when no dossier carries this ID.
            values.put("DossierID", dossierTableId);
            values.put("TypeID", typeId);
            values.put("TypeDescription", typeDescription);
            values.put("FileName", fileName);
            values.put("Note", note);
            values.put("Status", attachmentStatus.getValue());
            Log.d(TAG, values.toString());

            SQLiteDatabase db = getSQLiteDatabase();
            // -1 when the row is refused, e.g. by the foreign key when the dossier is not stored.
            long rowId = db.insert("TBL_DossierAttachments", null, values);

            Log.d(TAG, "TBL_DossierAttachments added : " + fileName);

            db.close();

            return rowId != -1;
        }
        catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public Methods : Update
    ///////////////////////////////////////////////////////////////////////////

    public boolean updateDossierStatus(int dossierId, DossierStatuses status) {

        // Sets Status on every row whose ID column equals dossierId; true when at least one row
        // changed, false when none matched or an exception was thrown, such as a null status at
        // getValue.
        Log.d(TAG, String.format("updateDossierStatus(%d, \"%s\")", dossierId, status));

        try {

            ContentValues values = new ContentValues();
            values.put("Status", status.getValue());
            Log.d(TAG, values.toString());

            SQLiteDatabase db = getSQLiteDatabase();

            int count = db.update("TBL_Dossiers", values, " ID = ?", new String[]{String.valueOf(dossierId)});

            Log.d(TAG, "Dossier updated : " + dossierId);

            db.close();

            return count > 0;
        }

        catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public Methods : Get
    ///////////////////////////////////////////////////////////////////////////

    public List<DossierResponse> getDossiers(int userId, DossierStatuses status) {

        // Loads every dossier of the user in the given status, each complete with articles, tests
        // and attachment categories read by the three child getters. The column-to-field mapping
        // mirrors addDossier, with Note going back into the test description. On an exception the
        // dossiers built so far are returned, and a null status gives an empty list.
        List<DossierResponse> result = new ArrayList<>();

        Log.d(TAG, String.format("getDossiers(%d, \"%s\")", userId, status));

        try {

            // userId and the status value go in through %d, so only integer text appears in those
            // places of the query.
            String query = String.format("SELECT * FROM TBL_Dossiers WHERE UserID = %d AND Status = %d", userId, status.getValue());
            Log.d(TAG, query);
            SQLiteDatabase db = getSQLiteDatabase();
            Cursor cursor = db.rawQuery(query, null);

            Log.d(TAG, "Dossier found: " + cursor.getCount());

            if (cursor.moveToFirst()) {
                do {
                    DossierResponse dossier = new DossierResponse();
                    dossier.setUserID(cursor.getInt(cursor.getColumnIndex("UserID")));
                    dossier.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                    dossier.setDossierCode(cursor.getString(cursor.getColumnIndex("DossierCode")));
                    dossier.setOrderCode(cursor.getString(cursor.getColumnIndex("OrderCode")));
                    dossier.setNumPlate(cursor.getString(cursor.getColumnIndex("NumPlate")));
                    dossier.setVin(cursor.getString(cursor.getColumnIndex("VIN")));
                    dossier.setOdometer(cursor.getString(cursor.getColumnIndex("Odometer")));
                    dossier.setTestDescription(cursor.getString(cursor.getColumnIndex("Note")));
                    dossier.setVehicleTypeID(cursor.getInt(cursor.getColumnIndex("VehicleTypeID")));
                    dossier.setVehicleTypeDescription(cursor.getString(cursor.getColumnIndex("VehicleTypeDescription")));
                    dossier.setVehicleBrandID(cursor.getInt(cursor.getColumnIndex("VehicleBrandID")));
                    dossier.setVehicleBrandDescription(cursor.getString(cursor.getColumnIndex("VehicleBrandDescription")));
                    dossier.setVehicleModelID(cursor.getInt(cursor.getColumnIndex("VehicleModelID")));
                    dossier.setVehicleModelDescription(cursor.getString(cursor.getColumnIndex("VehicleModelDescription")));
                    dossier.setVehicleMotorizationID(cursor.getInt(cursor.getColumnIndex("VehicleMotorizationID")));
                    dossier.setVehicleMotorizationDescription(cursor.getString(cursor.getColumnIndex("VehicleMotorizationDescription")));
                    dossier.setVehicleCodeID(cursor.getInt(cursor.getColumnIndex("VehicleCodeID")));
                    dossier.setVehicleCodeDescription(cursor.getString(cursor.getColumnIndex("VehicleCodeDescription")));
                    dossier.setXmlConfiguration(cursor.getString(cursor.getColumnIndex("XMLConfiguration")));
                    // fromInteger turns the stored number back into the enum that addDossier wrote
                    // with getValue.
                    dossier.setDossierStatus(DossierStatuses.fromInteger(cursor.getInt(cursor.getColumnIndex("Status"))));

                    // Children are looked up by the dossier ID; each getter joins through
                    // TBL_Dossiers to reach the rows stored under the local _id.
                    dossier.setArticles(getDossierArticles(dossier.getId()));
                    dossier.setTests(getDossierTests(dossier.getId()));
                    dossier.setFileCategories(getDossierAttachments(dossier.getId()));

                    result.add(dossier);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        }
        catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        return result;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public Methods : Delete
    ///////////////////////////////////////////////////////////////////////////

    public boolean deleteDossier(String orderCode) {
        // Removes every dossier with this order code, and the cascade takes its articles, tests
        // and attachments with it; true when at least one dossier row was deleted. A null order
        // code makes the bind throw, which is caught and gives false.
        Log.d(TAG, String.format("deleteDossier(%s)", orderCode));

        try {
            SQLiteDatabase db = getSQLiteDatabase();
            int count = db.delete("TBL_Dossiers", " OrderCode = ?", new String[]{orderCode});

            Log.d(TAG, "Dossier deleted : " + orderCode);

            db.close();

            return count > 0;
        }

        catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public Methods : Get specific value
    ///////////////////////////////////////////////////////////////////////////

    public long getDatabaseDossierId(int dossierId) {

        // Turns a dossier ID into the local _id that child rows store, taking the first matching
        // row; -1 means no dossier has this ID or the lookup failed.
        Log.d(TAG, String.format("getDatabaseDossierId(%d)", dossierId));

        long result = -1;

        try {

            String query = String.format("SELECT * FROM TBL_Dossiers WHERE ID = %d", dossierId);
            Log.d(TAG, query);

            SQLiteDatabase db = getSQLiteDatabase();
            Cursor cursor = db.rawQuery(query, null);

            // moveToFirst is false on an empty cursor, which leaves the -1 default in place.
            if (cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex("_id"));
            }

            cursor.close();
            db.close();
        }

        catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        return result;
    }

    /**
     * Returns the status of the first dossier with this order code, or Unknown when there is none
     * or the query throws; the order code is bound as a parameter, not formatted into the SQL.
     */
    public DossierStatuses getDossierStatus(String orderCode) {
        DossierStatuses result = DossierStatuses.Unknown;

        Log.d(TAG, String.format("getDossierStatus(%s)", orderCode));

        try {

            String query = "SELECT * FROM TBL_Dossiers WHERE OrderCode = ?";
            Log.d(TAG, query);

            SQLiteDatabase db = getSQLiteDatabase();
            Cursor cursor = db.rawQuery(query, new String[]{orderCode});

            if (cursor.moveToFirst()) {
                result = DossierStatuses.fromInteger(cursor.getInt(cursor.getColumnIndex("Status")));
            }

            cursor.close();
            db.close();
        }

        catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        return result;
    }

    /**
     * Lists the article rows of the dossier whose ID equals dossierId; only ArticleID, serial
     * number, version and MAC address are set here, and updateArticles can fill code, description,
     * family and read-serial from the catalogue afterwards. No match gives an empty list.
     */
    public List<DossierArticleResponse> getDossierArticles(int dossierId) {

        List<DossierArticleResponse> result = new ArrayList<>();

        Log.d(TAG, String.format("getDossierArticles(%d)", dossierId));

        try {
            String query = String.format("" +
                    "       SELECT TBL_DossierArticles.*" +
                    "        FROM TBL_DossierArticles" +
                    "             INNER JOIN TBL_Dossiers ON (TBL_DossierArticles.DossierID = TBL_Dossiers._id)" +
                    "       WHERE TBL_Dossiers.ID = %d", dossierId);
            Log.d(TAG, query);
            SQLiteDatabase db = getSQLiteDatabase();
            Cursor cursor = db.rawQuery(query, null);

            Log.d(TAG, "Article found: " + cursor.getCount());

            if (cursor.moveToFirst()) {
                do {
                    DossierArticleResponse article = new DossierArticleResponse();
                    article.setArticleID(cursor.getInt(cursor.getColumnIndex("ArticleID")));
                    article.setSerialNumber(cursor.getString(cursor.getColumnIndex("SN")));
                    article.setVersion(cursor.getString(cursor.getColumnIndex("Version")));
                    article.setMACAddressProposed(cursor.getString(cursor.getColumnIndex("MACAddress")));
                    result.add(article);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        }

        catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        return result;
    }

    /**
     * Lists the tests of the dossier with this ID through the same join; an empty list means none
     * stored, no such dossier, or a failed query.
     */
    public List<DossierTestResponse> getDossierTests(int dossierId) {

        List<DossierTestResponse> result = new ArrayList<>();

        Log.d(TAG, String.format("getDossierTests(%d)", dossierId));

        try {
            String query = String.format("" +
                    "       SELECT TBL_DossierTests.*" +
                    "        FROM TBL_DossierTests" +
                    "             INNER JOIN TBL_Dossiers ON (TBL_DossierTests.DossierID = TBL_Dossiers._id)" +
                    "       WHERE TBL_Dossiers.ID = %d", dossierId);
            Log.d(TAG, query);
            SQLiteDatabase db = getSQLiteDatabase();
            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    DossierTestResponse test = new DossierTestResponse();
                    test.setParameter(cursor.getString(cursor.getColumnIndex("Parameter")));
                    test.setAcceptedReturnValue(cursor.getString(cursor.getColumnIndex("AcceptedReturnValue")));
                    test.setMandatory(cursor.getInt(cursor.getColumnIndex("Mandatory")) != 0);
                    result.add(test);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        }

        catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        return result;
    }

    /**
     * Rebuilds attachment categories from the flat attachment rows of the dossier with this ID:
     * rows are grouped by TypeID, and each becomes a ContentFile with its file name and note.
     * Categories keep the order in which each TypeID first appears; rows with TypeID 3, 5, 3 give
     * two categories, 3 with two files and 5 with one.
     */
    public List<FileCategoryResponse> getDossierAttachments(int dossierId) {

        List<FileCategoryResponse> result = new ArrayList<>();

        Log.d(TAG, String.format("getDossiierAttachments(%d)", dossierId));

        try {
            // The join maps the dossier ID onto the local _id that TBL_DossierAttachments.DossierID
            // stores.
            String query = "" +
                    "       SELECT TBL_DossierAttachments.*" +
                    "        FROM TBL_DossierAttachments" +
                    "             INNER JOIN TBL_Dossiers ON (TBL_DossierAttachments.DossierID = TBL_Dossiers._id)" +
                    "       WHERE TBL_Dossiers.ID = ?";
            Log.d(TAG, query);
            SQLiteDatabase db = getSQLiteDatabase();
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(dossierId)});

            if (cursor.moveToFirst()) {
                do {
                    int typeId = cursor.getInt(cursor.getColumnIndex("TypeID"));
                    String typeDescription = cursor.getString(cursor.getColumnIndex("TypeDescription"));
                    // The table keeps no mandatory flag, only the files taken for the category.
                    boolean required = false;
                    String fileName = cursor.getString(cursor.getColumnIndex("FileName"));
                    String note = cursor.getString(cursor.getColumnIndex("Note"));

                    // group files by category type
                    boolean found = false;
                    FileCategoryResponse mainAttachment = null;
                    // Linear search through the categories already built; on a match that category
                    // is reused, so a later row with another TypeDescription for the same TypeID
                    // is filed under the first description.
                    for (FileCategoryResponse category : result) {
                        if (category.getID() == typeId) {
                            mainAttachment = category;
                            found = true;
                            break;
                        }
                    }

                    // Only a TypeID not seen yet creates a new category and appends it to result.
                    if (!found) {
                        mainAttachment = new FileCategoryResponse(typeId, typeDescription, required);
                        result.add(mainAttachment);
                    }

                    // mainAttachment is set here in both cases, found by the loop or created just
                    // above; the file is appended to the list that category returns from
                    // getContentFiles.
                    FileCategoryResponse.ContentFile subAttachment = new FileCategoryResponse.ContentFile(fileName, note);
                    mainAttachment.getContentFiles().add(subAttachment);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        }

        catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        return result;
    }

    /**
     * Collects every attachment still marked WaitForUpload whose dossier is in status Complete, so
     * files of other dossiers remain waiting in the table. Each result carries the attachment data
     * plus the dossier's ID, code and order code taken from the join.
     */
    public List<Attachment> getAttachmentsToUpload() {
        List<Attachment> result = new ArrayList<>();

        Log.d(TAG, "getAttachmentsToUpload()");

        try {
            // The dossier columns get a TBL_Dossiers_ prefix because both tables have _id, UserID,
            // Status and Note; selecting only TBL_DossierAttachments.* plus the aliases keeps each
            // name single in the cursor, so "_id" and "Status" below read the attachment's values.
            String query = String.format("" +
                    "       SELECT TBL_DossierAttachments.*," +
                    "             TBL_Dossiers.ID AS TBL_Dossiers_ID," +
                    "             TBL_Dossiers.DossierCode AS TBL_Dossiers_DossierCode," +
                    "             TBL_Dossiers.OrderCode AS TBL_Dossiers_OrderCode" +
                    "        FROM TBL_DossierAttachments" +
                    "             INNER JOIN TBL_Dossiers ON (TBL_DossierAttachments.DossierID = TBL_Dossiers._id)" +
                    "       WHERE TBL_DossierAttachments.Status = %d" +
                    "         AND TBL_Dossiers.Status = %d ", AttachmentStatuses.WaitForUpload.getValue(), DossierStatuses.Complete.getValue());
            Log.d(TAG, query);
            SQLiteDatabase db = getSQLiteDatabase();
            Cursor cursor = db.rawQuery(query, null);

            Log.d(TAG, "Attachments found: " + cursor.getCount());

            if (cursor.moveToFirst()) {
                do {
                    Attachment attachment = new Attachment();
                    attachment.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    attachment.setUserID(cursor.getInt(cursor.getColumnIndex("UserID")));
                    // DossierID receives the dossier's ID column, not the local _id that the
                    // attachment row stores.
                    attachment.setDossierID(cursor.getInt(cursor.getColumnIndex("TBL_Dossiers_ID")));
                    attachment.setDossierCode(cursor.getString(cursor.getColumnIndex("TBL_Dossiers_DossierCode")));
                    attachment.setOrderCode(cursor.getString(cursor.getColumnIndex("TBL_Dossiers_OrderCode")));
                    attachment.setTypeID(cursor.getInt(cursor.getColumnIndex("TypeID")));
                    attachment.setTypeDescription(cursor.getString(cursor.getColumnIndex("TypeDescription")));
                    attachment.setFileName(cursor.getString(cursor.getColumnIndex("FileName")));
                    attachment.setStatus(AttachmentStatuses.fromInteger(cursor.getInt(cursor.getColumnIndex("Status"))));
                    attachment.setNote(cursor.getString(cursor.getColumnIndex("Note")));
                    result.add(attachment);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        }

        catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        return result;
    }

    /**
     * Sets the status of every attachment row with this exact file name, across all dossiers; true
     * when at least one row changed, false when none matched, the name is null, or the update
     * throws.
     */
    public boolean updateAttachmentStatus(String fileName, AttachmentStatuses status) {

        Log.d(TAG, String.format("updateAttachmentStatus(\"%s\", \"%s\")", fileName, status));

        try {

            ContentValues values = new ContentValues();
            values.put("Status", status.getValue());
            Log.d(TAG, values.toString());

            SQLiteDatabase db = getSQLiteDatabase();

            int count = db.update("TBL_DossierAttachments", values, " FileName = ?", new String[]{fileName});

            Log.d(TAG, "Dossier updated : " + fileName);

            db.close();

            return count > 0;
        }

        catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        return false;
    }
}
