/*
 * Creates, opens and migrates the app's single SQLite database through Android's SQLiteOpenHelper.
 * getInstance builds one shared helper from the application context. When the database is opened,
 * foreign-key enforcement is set, and then one of three things happens: onCreate builds every
 * table at the newest schema, onUpgrade runs a fall-through switch of migration steps from the
 * stored version up to DATABASE_VERSION, or a downgrade drops everything and rebuilds. Most
 * migration helpers read the existing columns before altering a table, so running them again does
 * no harm. Several of them also empty the product table and remove sync preferences, using the
 * context kept in sContext. The static sDatabaseChanged flag records that a migration or downgrade
 * happened, for callers of hasDatabaseStructureChanged.
 */
package de.rendavia.mticket.database;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.json.adapter.DateTypeAdapter;
import de.rendavia.mticket.model.cart.CartProduct;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.TicketTemplate;
import de.rendavia.mticket.log.LogMessagePeer;
import de.rendavia.mticket.persistence.HolidayColumn;
import de.rendavia.mticket.persistence.HtaccessTable;
import de.rendavia.mticket.persistence.HtaccessColumn;
import de.rendavia.mticket.persistence.MessageColumn;
import de.rendavia.mticket.persistence.MessageHistoryColumn;
import de.rendavia.mticket.persistence.SemesterColumn;
import de.rendavia.mticket.product.FavoriteCache;
import de.rendavia.mticket.product.FavoriteColumn;
import de.rendavia.mticket.product.PersonalTopSellerCache;
import de.rendavia.mticket.product.PersonalTopSellerColumn;
import de.rendavia.mticket.product.TicketProductColumn;
import de.rendavia.mticket.product.ProductPresetColumn;
import de.rendavia.mticket.ticket.storage.TicketMetaTable;
import de.rendavia.mticket.ticket.storage.TicketMetaColumn;
import de.rendavia.mticket.ticket.storage.TicketColumn;
import de.rendavia.mticket.ticket.storage.TicketTemplateMapper;
import de.rendavia.mticket.ticket.storage.TicketTemplateColumn;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.MobileShopPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Provider responsible for managing of the underlying SQLite database
 *
 */
public class DatabaseProvider extends SQLiteOpenHelper {

    public static final int ID_NONE = -1;

    private static final String TAG = "DatabaseProvider";

    /**
     * File name handed to SQLiteOpenHelper, which places the file in the app's databases
     * directory.
     */
    private static final String DATABASE_NAME = "mTicket.db";

    /**
     * Compared with the version stored in the file. Raising it makes the helper call onUpgrade,
     * which then needs a matching case. A stored value above it leads to onDowngrade, and
     * onConfigure disables foreign keys for that open.
     */
    private static final int DATABASE_VERSION = 45;

    /**
     * Names of the legacy layout tables, read only when upgradeBlocksIntoProductColumn drops them.
     */
    private static final String TABLE_NAME_FIELD = "layout_field";

    private static final String TABLE_NAME_BLOCK = "layout_block";


    /**
     * Weak reference to the application context, filled by the first getInstance call. Migration
     * steps read it to remove MobileShopPrefs entries while they run.
     */
    private static WeakReference<Context> sContext;

    // singleton instance
    private static DatabaseProvider sInstance;

    /**
     * Whether database structure changed or not
     */
    private static boolean sDatabaseChanged = false;

    // All database upgrades are handled via onCreate and onUpgrade querying the
    // current DATABASE_VERSION if DATABASE_VERSION is incremented, make sure
    // to add case statements in the onUpgrade method.

    private DatabaseProvider(Context context) {
        // The null factory selects the default cursor factory. The file isn't opened here;
        // SQLiteOpenHelper opens it lazily on the first getReadableDatabase or getWritableDatabase
        // call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the singleton instance.
     */
    public static synchronized DatabaseProvider getInstance(Context context) {
        // Only the first caller's context is used and later ones are ignored, because the helper
        // and its open connection are shared by the whole process.
        if (sInstance == null) {
            // The application context is stored instead of the passed one, so an Activity or
            // Service handed in here is not kept alive by the singleton.
            sContext = new WeakReference<>(context.getApplicationContext());
            sInstance = new DatabaseProvider(sContext.get());
        }
        return sInstance;
    }

    @SuppressLint("NewApi")
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        db.needUpgrade(DATABASE_VERSION);

        // Settings can't be changed on a read-only connection, so foreign-key enforcement is
        // switched on only for writable opens.
        if (!db.isReadOnly()) {
            // enabling foreign key constraint support in sqlite
            if (Build.VERSION.SDK_INT < 16) {
                db.execSQL("PRAGMA foreign_keys=ON;");
            } else {
                db.setForeignKeyConstraintsEnabled(true);
            }
        }
    }

    /**
     * Called before onCreate, onUpgrade, onDowngrade and onOpen on API 16 and later. That is why
     * foreign-key handling during migrations is decided here and not in onOpen.
     */
    @TargetApi(16)
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);

        // in case on a downgrade we need disabled FK constraints
        if (db.getVersion() > DATABASE_VERSION) {
            db.setForeignKeyConstraintsEnabled(false);
        } else {
            db.setForeignKeyConstraintsEnabled(true);
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Builds every table at the newest schema. A fresh install never runs onUpgrade, so any
        // column added by a migration step must also appear in the matching createTable method, or
        // new and upgraded installs end up with different tables. The default upgrade branch and
        // onDowngrade also call this after dropping all tables.
        createTableSemester(db);
        createTableHoliday(db);
        createTableProduct(db);
        createTableFavorite(db);
        createTableTicket(db);
        createTableTicketMeta(db);
        createTableHtaccessStorage(db);
        createTableLogMessages(db);
        createTableResource(db);
        createTableLocation(db);
        createTableResourceHash(db);
        createTableInvocation(db);
        createTableTicketUser(db);
        createTableProductPresets(db);
        createTableCredit(db);
        createTableTConnectServers(db);
        createTableWidget(db);
        createTableAppWidgetItem(db);
        createTablePersonalTopSeller(db);
        createTableMessage(db);
        createTableMessageHistory(db);
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Synchronized on the singleton, so concurrent first opens, which may run onCreate or
        // onUpgrade, happen one at a time instead of overlapping.
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * Intentionally keeps the shared database open.
     */
    @Override
    public synchronized void close() {
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Set before any branch, so downgrades, full rebuilds and step-by-step migrations all
        // report a structural change.
        sDatabaseChanged = true;
        // A call whose old version exceeds the new one goes to the full rebuild in onDowngrade and
        // skips every step below.
        if (oldVersion > newVersion) {
            onDowngrade(db, oldVersion, newVersion);
            return;
        }

        // Runs ahead of the switch for every stored version up to 17, including versions below 4
        // that the default branch rebuilds anyway. The method returns early unless favorite still
        // has the old foreign key to product(product_id).
        if(oldVersion <= 17) {
            upgradeTableFavoritesRemoveForeignKey(db);
        }

        // There is no break between cases, so starting at the stored version every later step runs
        // in order. For example, a stored version of 40 runs addProductIdentifier and
        // updateProductIdentifierInFavorites, then the 41, 42 and 43 steps, and stops at the break
        // under 43. Stored versions with no case, such as 3, fall to default.
        switch (oldVersion) {

            case 4:

                // For a version 4 file: add the summary column to favorite, then drop and recreate
                // product at the current layout, which discards all product rows.
                upgradeTableFavoriteAddColumnSummary(db);
                upgradeTableProductRemoveZoneFieldsAddAnoymous(db);

            case 5:

                upgradeTableProductRemoveFavoriteTrigger(db);

            case 6:

                upgradeTableTicketAddAztecContentAndParameters(db);

            case 7:

                upgradeTableFavoritesAddColumnOrder(db);

            case 8:

                upgradeTableProductAddIsUnsaleableAndValidityHint(db);

                // These tables first appear at this version and are created directly in their
                // newest layout. Later steps that add columns to them, such as the log-message
                // steps under 9 and 11, check for existing columns first, so they don't collide
                // with what was just created.
                createTableHtaccessStorage(db);
                createTableLogMessages(db);
                upgradeTableTicketAddDisplayAndTemplateEnd(db);

            case 9:

                upgradeTableLogMessagesAddErrorcountAndRetryDate(db);

            case 10:

                upgradeTableFavoritesAddBackendKey(db);
                upgradeTableTicketsAddBackendKeyAnonymousCustomerCode(db);

            case 11:

                upgradeTableLogMessagesAddBackendKey(db);

            case 12:

                // createTableResource already includes the backend column, and case 15 later
                // rebuilds resource again to add it. That rebuild only renames, recreates and
                // copies rows, so running it over the fresh table just repeats the same layout.
                createTableResource(db);

            case 13:

                createTableLocation(db);

            case 14:

                // Rebuilds favorite without its foreign-key trigger, then splits the wide ticket
                // table into ticket, ticket_meta and ticket_template.
                upgradeTableFavoritesRemoveForeignKeyConstraints(db);
                addTicketSignature(db);

            case 15:

                upgradeTableResourceAddBackendColumn(db);

            case 16:

                createTableResourceHash(db);

            case 17:

                upgradeTableProductAddVisibleInColumns(db);

            case 18:

                upgradeTableProductAddNeedsAuthentication(db);

            case 19:

                upgradeTableProductAddColumSemesterType(db);

            case 20:

                // Order matters here. Meta and template data are written as JSON into ticket rows
                // before ticket_template is dropped. ticket_meta stays in place and later steps
                // (27, 32, 38) still add columns to it.
                copyTableTicketMetaToTicket(db);
                deleteTableTicketTemplate(db);

                createTableInvocation(db);

            case 21:

                upgradeTableProductAddColumsTopSeller(db);

            case 22:

                createTableTicketUser(db);

            case 23:

                // Replaces the layout block and field tables with a blocks text column on product,
                // whose rows are cleared first.
                upgradeBlocksIntoProductColumn(db);
                createTableCredit(db);
                createTableProductPresets(db);

            case 24:

                upgradeTableTicketUserAddBackendKey(db);

            case 25:

                createTableTConnectServers(db);

            case 26:

                createTableWidget(db);
                createTableAppWidgetItem(db);
                upgradeTableFavoritesAddProductRefAndPath(db);

            case 27:

                upgradeTableTicketMetaColumnMastertype(db);

            case 28:

                upgradeTConnectServerErrorParameters(db);

            case 29:

                // Version 29 has no schema change; removing the last-manifest-sync preference is
                // its whole step.
                MobileShopPrefs.remove(sContext.get(), MobileShopPrefKey.LAST_MANIFEST_SYNC);

            case 30:

                upgradeTableProductAddStartingPrice(db);

            case 31:

                upgradeTableLocationAddBackendColumn(db);

            case 32:

                upgradeTableTicketMetaPriceVatCurrency(db);

            case 33:

                upgradeTableProductAddColumPurchaseOnlyWithProductVoucher(db);

            case 34:

                createTablePersonalTopSeller(db);

            case 35:

                upgradeTableProductAddDivergentPriceHint(db);
                createTableMessage(db);
                createTableMessageHistory(db);

            case 36:
                upgradeTableProductAddExternalIdAndProcessChangeRelation(db);

            case 37:
                upgradeTableProductAddContingentationRequired(db);

            case 38:
                upgradeTableTicketMetaColumnDeviceIdentifier(db);

            case 39:
                upgradeTableProductAddMasterType(db);

            case 40:
                // Rebuilds product and its dependent tables with a text product identifier, then
                // converts each favorite's numeric product id into that form.
                addProductIdentifier(db);
                updateProductIdentifierInFavorites(db);

            case 41:
                upgradeTableProductAddTicketDescriptionHtml(db);

            case 42:
                upgradeTableProductAddNextAction(db);

            case 43:
                // Last migration step. The two category tables are dropped if present, then break
                // leaves the switch so the trigger clean-up below still runs.
                dropTables(db, Arrays.asList("category", "category_product_relation"));
                break;

            case 44:
                // A file already at version 44 has nothing to migrate but still passes through the
                // trigger clean-up.
                break;

            default:
                // Versions with no case are not migrated. Every table is dropped and onCreate
                // rebuilds the whole schema. The method returns before the trigger clean-up, since
                // SQLite drops a table's triggers along with the table.
                dropAllTables(db);
                onCreate(db);
                return;
        }

        // Every migrated path ends here. Because dropTriggers uses IF EXISTS, triggers that are
        // already gone, or that never existed in this file's history, are skipped without error.
        dropTriggers(db, Arrays.asList("fk_check_category_product_relation",
                "fk_delete_category",
                "fk_delete_category_product_relation_by_product_identifier",
                "fk_delete_category_product_relation_by_product_id",
                "fk_insert_category_product_relation_category",
                "fk_insert_category_product_relation_product",
                "fk_insert_favorite_favorite_product_id"));
    }

    private static void upgradeTableProductAddNextAction(SQLiteDatabase db) {
        // Acts only when the next-action column is missing. In that case the column is added,
        // cached products are deleted, and both the last-manifest-sync time and the product hash
        // are removed from preferences, so no stored marker still refers to the discarded rows. If
        // the column already exists nothing happens, so repeating the step is harmless.
        List<String> columns = getTableColumns(db, "product");

        if (!columns.contains(TicketProductColumn.NEXT_ACTION.columnName)) {
            String COLUMN_DEF = TicketProductColumn.NEXT_ACTION.columnName + " TEXT;";
            db.execSQL("ALTER TABLE product ADD COLUMN " + COLUMN_DEF);
            db.execSQL("DELETE FROM product");
            MobileShopPrefs.remove(sContext.get(), MobileShopPrefKey.LAST_MANIFEST_SYNC);
            MobileShopPrefs.remove(sContext.get(), MobileShopPrefKey.PRODUCT_HASH);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every downgrade is a full rebuild, so all local data, including tickets and favorites,
        // is lost. Foreign keys are off at this point because onConfigure saw the higher stored
        // version.
        sDatabaseChanged = true;
        // simply recreate the database on a downgrade
        dropAllTables(db);
        onCreate(db);
    }

    /**
     * Returns whether database structure has been affected, which will happen if
     * database has been upgraded or downgraded above initial creation
     *
     * @return whether database structure changed or not
     */
    public static boolean hasDatabaseStructureChanged() {
        // Static and never reset in this class, so once any upgrade or downgrade has run it stays
        // true for the rest of the process.
        return sDatabaseChanged;
    }

    /**
     * Returns a list of table names in given database
     *
     * @param db
     *        database
     * @return list of table names
     */
    private static List<String> getTableNames(SQLiteDatabase db) {
        // Lists every table recorded in sqlite_master, including tables this class no longer
        // creates, so dropAllTables can remove whatever the file actually holds.
        List<String> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            while (cursor.moveToNext()) {
                result.add(cursor.getString(cursor.getColumnIndex("name")));
            }

            // remove non relevant tables
            result.remove("android_metadata");
            result.remove("sqlite_sequence");
        } finally {
            // The cursor is closed even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns list of columns of given table
     *
     * @param db
     *        database object
     * @param table
     *        table name
     * @return list of column names
     */
    public static List<String> getTableColumns(SQLiteDatabase db, String table) {
        List<String> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (cursor.moveToNext()) {
                result.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static void dropAllTables(SQLiteDatabase db) {
        // Used by onDowngrade and by the default upgrade branch, each followed by onCreate to
        // rebuild the schema from nothing.
        dropTables(db, getTableNames(db));
    }

    @SuppressLint("NewApi")
    private static void dropTables(SQLiteDatabase db, List<String> tables) {
        for (String table : tables) {
            // IF EXISTS makes a name that isn't present a no-op, so lists of legacy tables can be
            // passed for any file regardless of its history.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
    }

    private static void dropTriggers(SQLiteDatabase db, List<String> triggers) {
        for (String trigger : triggers) {
            // Same no-op rule for triggers: names absent from the file are skipped.
            db.execSQL("DROP TRIGGER IF EXISTS " + trigger);
        }
    }

    private static void createTableSemester(SQLiteDatabase db) {
        // Semester rows are keyed by an integer that aliases SQLite's rowid; type, begin and end
        // are stored as integers and the name as VARCHAR text.
        String CREATE_TABLE_SEMESTER = new StringBuilder()
                .append("CREATE TABLE ")
                .append("semester")
                .append("( ")
                .append("semester_id")
                .append(" INTEGER PRIMARY KEY, ")
                .append(SemesterColumn.SEMESTER_TYPE.columnName)
                .append(" INTEGER, ")
                .append(SemesterColumn.NAME.columnName)
                .append(" VARCHAR(255), ")
                .append(SemesterColumn.BEGIN.columnName)
                .append(" INTEGER, ")
                .append(SemesterColumn.END.columnName)
                .append(" INTEGER")
                .append(");")
                .toString();

        db.execSQL(CREATE_TABLE_SEMESTER);
    }

    private static void createTableHoliday(SQLiteDatabase db) {
        // One text column holds the holiday data of each row, under an integer key that aliases
        // the rowid.
        String CREATE_TABLE_HOLIDAY = new StringBuilder()
                .append("CREATE TABLE ")
                .append("holidays")
                .append("( ")
                .append("holidays_id")
                .append(" INTEGER PRIMARY KEY, ")
                .append(HolidayColumn.HOLIDAYS.columnName)
                .append(" TEXT")
                .append(");")
                .toString();

        db.execSQL(CREATE_TABLE_HOLIDAY);
    }

    private static void createTableProduct(SQLiteDatabase db) {
        // Products are keyed by the text product_identifier. Every column that a product upgrade
        // step adds also appears here, so fresh installs and migrated files end up with the same
        // set of columns, though the column order can differ.
        String CREATE_TABLE_PRODUCT = new StringBuilder()
                .append("CREATE TABLE ")
                .append("product")
                .append("( ")
                .append("product_identifier")
                .append(" TEXT PRIMARY KEY, ")
                .append(TicketProductColumn.TICKET_NAME.columnName)
                .append(" TEXT, ")
                .append(TicketProductColumn.TICKET_MATCHING_NAME.columnName)
                .append(" TEXT, ")
                .append(TicketProductColumn.TICKET_DESCRIPTION.columnName)
                .append(" TEXT, ")
                .append(TicketProductColumn.TICKET_DESCRIPTION_HTML.columnName)
                .append(" TEXT, ")
                .append(TicketProductColumn.VU_NAME.columnName)
                .append(" TEXT, ")
                .append(TicketProductColumn.VU_ROLE.columnName)
                .append(" TEXT, ")
                .append(TicketProductColumn.SORT_ORDER.columnName)
                .append(" INTEGER, ")
                .append(TicketProductColumn.VISIBLE.columnName)
                .append(" INTEGER, ")
                .append(TicketProductColumn.SALE_DATE_FROM.columnName)
                .append(" INTEGER, ")
                .append(TicketProductColumn.SALE_DATE_TO.columnName)
                .append(" INTEGER, ")
                .append(TicketProductColumn.ANONYMOUS.columnName)
                .append(" INTEGER, ")
                .append(TicketProductColumn.IS_UNSALEABLE.columnName)
                .append(" INTEGER, ")
                .append(TicketProductColumn.INSTANTLY_VALIDITY_HINT.columnName)
                .append(" TEXT, ")
                .append(TicketProductColumn.DIVERGENT_PRICE_HINT.columnName)
                .append(" TEXT, ")
                .append(TicketProductColumn.PURCHASABLE_VIA_TIMETABLE.columnName)
                .append(" INTEGER, ")
                .append(TicketProductColumn.VISIBLE_IN_PRODUCTLIST.columnName)
                .append(" INTEGER, ")
                .append(TicketProductColumn.PURCHASE_ONLY_WITH_PRODUCT_VOUCHER.columnName)
                .append(" INTEGER, ")
                .append(TicketProductColumn.EXTERNAL_ID.columnName)
                .append(" TEXT, ")
                .append(TicketProductColumn.PROCESS_CHANGE_RELATION.columnName)
                .append(" TEXT, ")
                .append(TicketProductColumn.STORABLE_AS_FAVORITE.columnName)
                .append(" INTEGER, ")
                .append(TicketProductColumn.NEEDS_AUTHENTICATION.columnName)
                .append(" INTEGER, ")
                .append(TicketProductColumn.SEMESTER_TYPE.columnName)
                .append(" INTEGER, ")
                .append(TicketProductColumn.TOP_SELLER.columnName)
                .append(" INTEGER, ")
                .append(TicketProductColumn.TOP_SELLER_SORT_ORDER.columnName)
                .append(" INTEGER, ")
                .append(TicketProductColumn.TOP_SELLER_CATEGORY_NAME.columnName)
                .append(" TEXT, ")
                .append(TicketProductColumn.STARTING_PRICE.columnName)
                .append(" TEXT,")
                .append(TicketProductColumn.CURRENCY.columnName)
                .append(" TEXT, ")
                .append(TicketProductColumn.BLOCKS.columnName)
                .append(" TEXT, ")
                .append(TicketProductColumn.NEEDS_CONTINGENTATION_REQUEST.columnName)
                .append(" INTEGER, ")
                .append(TicketProductColumn.NEXT_ACTION.columnName)
                .append(" TEXT, ")
                .append(TicketProductColumn.MASTER_TYPE.columnName)
                .append(" TEXT")
                .append(");")
                .toString();

        db.execSQL(CREATE_TABLE_PRODUCT);
    }

    private static void upgradeTableProductRemoveZoneFieldsAddAnoymous(SQLiteDatabase db) {
        // The old trigger is dropped before product is emptied and dropped. The table is then
        // recreated at the current layout, so products start empty after this step.
        db.execSQL("DROP TRIGGER IF EXISTS fk_delete_favorite_by_product_identifier");
        db.execSQL("DELETE FROM " + "product");
        db.execSQL("DROP TABLE IF EXISTS " + "product");

        createTableProduct(db);
    }

    private static void upgradeTableProductRemoveFavoriteTrigger(SQLiteDatabase db) {
        // Only the trigger goes; product keeps its rows.
        db.execSQL("DROP TRIGGER IF EXISTS fk_delete_favorite_by_product_identifier");
    }

    private static void upgradeTableProductAddIsUnsaleableAndValidityHint(SQLiteDatabase db) {
        // Unlike the guarded product steps, this one empties product and clears the
        // last-manifest-sync preference whether or not a column is added. The column list is read
        // before anything changes.
        List<String> columns = getTableColumns(db, "product");

        // Delete old products and also the last manifest sync.

        db.execSQL("DELETE FROM " + "product");
        MobileShopPrefs.remove(sContext.get(), MobileShopPrefKey.LAST_MANIFEST_SYNC);

        // Shared prefix for each ALTER. Concatenating the StringBuilder calls its toString, giving
        // ALTER TABLE product ADD COLUMN followed by the column definition.
        StringBuilder statement = new StringBuilder().append("ALTER TABLE ")
                .append("product")
                .append(" ADD COLUMN ");

        if(!columns.contains(TicketProductColumn.IS_UNSALEABLE.columnName)) {

            String statementIsUnsaleable = new StringBuilder()
                    .append(TicketProductColumn.IS_UNSALEABLE.columnName)
                    .append(" INTEGER;")
                    .toString();

            db.execSQL(statement + statementIsUnsaleable);
        }

        if(!columns.contains(TicketProductColumn.INSTANTLY_VALIDITY_HINT.columnName)) {

            String statementValidityHint = new StringBuilder()
                    .append(TicketProductColumn.INSTANTLY_VALIDITY_HINT.columnName)
                    .append(" TEXT;")
                    .toString();

            db.execSQL(statement + statementValidityHint);
        }
    }

    private static void upgradeTableProductAddVisibleInColumns(SQLiteDatabase db) {
        final List<String> tableColumns = getTableColumns(db, "product");

        // countNewColumns records whether any of the three columns was added, and rows are cleared
        // only then. If only the storable-as-favorite column is missing, the count ends at 1 and
        // products and the sync preference are cleared. A table that already has all three is left
        // untouched.
        int countNewColumns = 0;
        StringBuilder sqlStatement = new StringBuilder().append("ALTER TABLE ")
                .append("product")
                .append(" ADD COLUMN ");

        if(!tableColumns.contains(TicketProductColumn.PURCHASABLE_VIA_TIMETABLE.columnName)) {
            String addColumn = new StringBuilder()
                    .append(TicketProductColumn.PURCHASABLE_VIA_TIMETABLE.columnName)
                    .append(" INTEGER;")
                    .toString();

            db.execSQL(sqlStatement + addColumn);
            countNewColumns++;
        }

        if(!tableColumns.contains(TicketProductColumn.VISIBLE_IN_PRODUCTLIST.columnName)) {
            String addColumn = new StringBuilder()
                    .append(TicketProductColumn.VISIBLE_IN_PRODUCTLIST.columnName)
                    .append(" INTEGER;")
                    .toString();

            db.execSQL(sqlStatement + addColumn);
            countNewColumns++;
        }

        if(!tableColumns.contains(TicketProductColumn.STORABLE_AS_FAVORITE.columnName)) {
            String addColumn = new StringBuilder()
                    .append(TicketProductColumn.STORABLE_AS_FAVORITE.columnName)
                    .append(" INTEGER;")
                    .toString();

            db.execSQL(sqlStatement + addColumn);
            countNewColumns++;
        }

        if(countNewColumns > 0) {
            db.execSQL("DELETE FROM " + "product");
            MobileShopPrefs.remove(sContext.get(), MobileShopPrefKey.LAST_MANIFEST_SYNC);
        }
    }

    private static void upgradeTableProductAddNeedsAuthentication(SQLiteDatabase db) {
        // Clearing happens only inside the branch, so a table that already has the column keeps
        // its products.
        final List<String> tableColumns = getTableColumns(db, "product");

        StringBuilder sqlStatement = new StringBuilder().append("ALTER TABLE ")
                .append("product")
                .append(" ADD COLUMN ");

        if(!tableColumns.contains(TicketProductColumn.NEEDS_AUTHENTICATION.columnName)) {
            String addColumn = new StringBuilder()
                    .append(TicketProductColumn.NEEDS_AUTHENTICATION.columnName)
                    .append(" INTEGER;")
                    .toString();

            db.execSQL(sqlStatement + addColumn);
            db.execSQL("DELETE FROM " + "product");
            MobileShopPrefs.remove(sContext.get(), MobileShopPrefKey.LAST_MANIFEST_SYNC);
        }
    }

    private static void upgradeTableProductAddColumSemesterType(SQLiteDatabase db) {
        // Same guarded pattern: the semester type column is added, products are deleted and the
        // sync preference is removed, all only when the column was absent.
        List<String> productColumns = getTableColumns(db, "product");

        if (!productColumns.contains(TicketProductColumn.SEMESTER_TYPE.columnName)) {
            String COLUMN_DEF = new StringBuilder()
                    .append(TicketProductColumn.SEMESTER_TYPE.columnName)
                    .append(" INTEGER;")
                    .toString();

            db.execSQL("ALTER TABLE " + "product" + " ADD COLUMN " + COLUMN_DEF);

            db.execSQL("DELETE FROM " + "product");
            MobileShopPrefs.remove(sContext.get(), MobileShopPrefKey.LAST_MANIFEST_SYNC);
        }
    }

    private static void upgradeTableProductAddColumsTopSeller(final SQLiteDatabase db) {
        StringBuilder sqlStatementBuilder = new StringBuilder();
        // Uses the same counting scheme as upgradeTableProductAddVisibleInColumns for the three
        // top-seller columns, reusing the builder's text through toString for each ALTER.
        final List<String> tableColumns = getTableColumns(db, "product");

        int countNewColumns = 0;
        sqlStatementBuilder.append("ALTER TABLE ")
                .append("product")
                .append(" ADD COLUMN ");

        if(!tableColumns.contains(TicketProductColumn.TOP_SELLER.columnName)) {
            db.execSQL(sqlStatementBuilder.toString() + TicketProductColumn.TOP_SELLER.columnName + " INTEGER;");
            countNewColumns++;
        }

        if(!tableColumns.contains(TicketProductColumn.TOP_SELLER_SORT_ORDER.columnName)) {
            db.execSQL(sqlStatementBuilder.toString() + TicketProductColumn.TOP_SELLER_SORT_ORDER.columnName + " INTEGER;");
            countNewColumns++;
        }

        if(!tableColumns.contains(TicketProductColumn.TOP_SELLER_CATEGORY_NAME.columnName)) {
            db.execSQL(sqlStatementBuilder.toString() + TicketProductColumn.TOP_SELLER_CATEGORY_NAME.columnName + " TEXT;");
            countNewColumns++;
        }

        if(countNewColumns > 0) {
            db.execSQL("DELETE FROM " + "product");
            MobileShopPrefs.remove(sContext.get(), MobileShopPrefKey.LAST_MANIFEST_SYNC);
        }
    }

    private static void upgradeTableProductAddColumPurchaseOnlyWithProductVoucher(final SQLiteDatabase db) {
        StringBuilder sqlStatementBuilder = new StringBuilder();
        // Counting scheme with a single column, so the count is either 0 or 1 and decides whether
        // products are cleared.
        final List<String> tableColumns = getTableColumns(db, "product");

        int countNewColumns = 0;
        sqlStatementBuilder.append("ALTER TABLE ")
                .append("product")
                .append(" ADD COLUMN ");

        if (!tableColumns.contains(TicketProductColumn.PURCHASE_ONLY_WITH_PRODUCT_VOUCHER.columnName)) {
            db.execSQL(sqlStatementBuilder.toString() + TicketProductColumn.PURCHASE_ONLY_WITH_PRODUCT_VOUCHER.columnName + " INTEGER;");
            countNewColumns++;
        }

        if (countNewColumns > 0) {
            db.execSQL("DELETE FROM " + "product");
            MobileShopPrefs.remove(sContext.get(), MobileShopPrefKey.LAST_MANIFEST_SYNC);
        }
    }

    private void upgradeTableProductAddDivergentPriceHint(final SQLiteDatabase db) {
        // Products and the sync preference are cleared before the check, so this step always
        // empties product, even when the column already exists.
        final List<String> tableColumns = getTableColumns(db, "product");

        db.execSQL("DELETE FROM " + "product");
        MobileShopPrefs.remove(sContext.get(), MobileShopPrefKey.LAST_MANIFEST_SYNC);

        final StringBuilder statement = new StringBuilder().append("ALTER TABLE ")
                .append("product")
                .append(" ADD COLUMN ");
        if(!tableColumns.contains(TicketProductColumn.DIVERGENT_PRICE_HINT.columnName)) {
            final String statementDivergentPriceHint = new StringBuilder()
                    .append(TicketProductColumn.DIVERGENT_PRICE_HINT.columnName)
                    .append(" TEXT;")
                    .toString();

            db.execSQL(statement + statementDivergentPriceHint);
        }
    }

    private void upgradeTableProductAddExternalIdAndProcessChangeRelation(final SQLiteDatabase db) {
        // Also removes the product hash preference. Like the divergent-price step, it clears
        // product unconditionally and then adds whichever of the two text columns is missing.
        final List<String> tableColumns = getTableColumns(db, "product");

        db.execSQL("DELETE FROM " + "product");
        MobileShopPrefs.remove(sContext.get(), MobileShopPrefKey.LAST_MANIFEST_SYNC);
        MobileShopPrefs.remove(sContext.get(), MobileShopPrefKey.PRODUCT_HASH);

        final StringBuilder statement = new StringBuilder().append("ALTER TABLE ")
                .append("product")
                .append(" ADD COLUMN ");

        if(!tableColumns.contains(TicketProductColumn.EXTERNAL_ID.columnName)) {
            final String statementEAN = new StringBuilder()
                    .append(TicketProductColumn.EXTERNAL_ID.columnName)
                    .append(" TEXT;")
                    .toString();
            db.execSQL(statement + statementEAN);
        }

        if(!tableColumns.contains(TicketProductColumn.PROCESS_CHANGE_RELATION.columnName)) {
            final String processChangeRelation = new StringBuilder()
                    .append(TicketProductColumn.PROCESS_CHANGE_RELATION.columnName)
                    .append(" TEXT;")
                    .toString();
            db.execSQL(statement + processChangeRelation);
        }
    }

    private void upgradeTableProductAddContingentationRequired(final SQLiteDatabase db) {
        // Adds the column without clearing product, so existing rows get NULL in it until they are
        // written again.
        final List<String> tableColumns = getTableColumns(db, "product");
        final StringBuilder statement = new StringBuilder().append("ALTER TABLE ")
                .append("product")
                .append(" ADD COLUMN ");

        if(!tableColumns.contains(TicketProductColumn.NEEDS_CONTINGENTATION_REQUEST.columnName)) {
            final String statementEAN = new StringBuilder()
                    .append(TicketProductColumn.NEEDS_CONTINGENTATION_REQUEST.columnName)
                    .append(" INTEGER;")
                    .toString();
            db.execSQL(statement + statementEAN);
        }
    }

    private void upgradeTableProductAddMasterType(final SQLiteDatabase db) {
        // Same as the contingentation step: guarded ALTER, rows kept with NULL in the new column.
        final List<String> tableColumns = getTableColumns(db, "product");
        final StringBuilder statement = new StringBuilder().append("ALTER TABLE ")
                .append("product")
                .append(" ADD COLUMN ");

        if(!tableColumns.contains(TicketProductColumn.MASTER_TYPE.columnName)) {
            final String statementMasterType = new StringBuilder()
                    .append(TicketProductColumn.MASTER_TYPE.columnName)
                    .append(" TEXT;")
                    .toString();
            db.execSQL(statement + statementMasterType);
        }
    }

    private static void createTableFavorite(SQLiteDatabase db) {
        // The id column aliases the rowid, and the product identifier is NOT NULL. This layout has
        // no foreign key to product, and the rebuild steps below get their new favorite table from
        // this method.
        String CREATE_TABLE_FAVORITE = new StringBuilder()
                .append("CREATE TABLE ")
                .append("favorite")
                .append("( ")
                .append(FavoriteCache.idColumn)
                .append(" INTEGER PRIMARY KEY, ")
                .append(FavoriteColumn.BACKEND_KEY.columnName).append(" TEXT, ")
                .append(FavoriteColumn.FAVORITE_ORDER.columnName).append(" INTEGER, ")
                .append(FavoriteColumn.FAVORITE_NAME.columnName).append(" TEXT, ")
                .append(FavoriteColumn.FAVORITE_PRODUCT_IDENTIFIER.columnName).append(" TEXT NOT NULL, ")
                .append(FavoriteColumn.PRODUCT_REF.columnName).append(" TEXT, ")
                .append(FavoriteColumn.PRODUCT_PATH.columnName).append(" TEXT, ")
                .append(FavoriteColumn.FAVORITE_FIELD_VALUES.columnName).append(" TEXT, ")
                .append(FavoriteColumn.FAVORITE_FIELD_SUMMARY.columnName).append(" TEXT")
                .append(" );")
                .toString();

        db.execSQL(CREATE_TABLE_FAVORITE);
    }

    private static void upgradeTableFavoriteAddColumnSummary(SQLiteDatabase db) {
        // Each favorite column step checks the current columns first. That lets
        // upgradeTableFavoritesRemoveForeignKey call it before the switch, and the switch call it
        // again, without a duplicate-column error.
        List<String> tableColumns = getTableColumns(db, "favorite");
        String column = FavoriteColumn.FAVORITE_FIELD_SUMMARY.columnName;
        if (!tableColumns.contains(column)) {
            String statement = "ALTER TABLE " + "favorite"
                    + " ADD COLUMN " + column + " TEXT;";

            db.execSQL("" + statement);
        }
    }

    private static void upgradeTableFavoritesAddColumnOrder(SQLiteDatabase db) {
        List<String> tableColumns = getTableColumns(db, "favorite");
        String column = FavoriteColumn.FAVORITE_ORDER.columnName;
        if (!tableColumns.contains(column)) {
            String statement = "ALTER TABLE " + "favorite" + " ADD COLUMN "
                    + column + " INTEGER;";

            db.execSQL("" + statement);
        }
    }

    private static void upgradeTableFavoritesAddBackendKey(SQLiteDatabase db) {
        // Rows are stamped with the backend key only when the column is added; if it already
        // existed nothing is updated.
        List<String> favoriteColumns = getTableColumns(db, "favorite");
        if (!favoriteColumns.contains(FavoriteColumn.BACKEND_KEY.columnName)) {
            String COLUMN_DEF = FavoriteColumn.BACKEND_KEY.columnName + " TEXT;";

            db.execSQL("ALTER TABLE " + "favorite" + " ADD COLUMN " + COLUMN_DEF);

            ContentValues values = new ContentValues();
            // Existing favorites get the key that BackendManager reports now. The ISNULL filter
            // leaves any row that already has a value untouched.
            values.put(FavoriteColumn.BACKEND_KEY.columnName, BackendManager.getInstance().getKey());
            db.update(
                    "favorite",
                    values,
                    FavoriteColumn.BACKEND_KEY.columnName + " ISNULL",
                    null);
        }
    }

    /**
     * Recreates the favorite table without foreign key constraints.
     */
    private static void upgradeTableFavoritesRemoveForeignKeyConstraints(SQLiteDatabase db) {
        db.execSQL("DROP TRIGGER IF EXISTS fk_insert_favorite_favorite_product_id");

        // SQLite's ALTER TABLE can't remove a constraint, so the table is renamed, recreated
        // through createTableFavorite, refilled from the old copy and then the old copy is
        // dropped.
        db.execSQL("ALTER TABLE " + "favorite" + " RENAME TO favorite_old");

        createTableFavorite(db);

        // copy the old rows into the new table
        StringBuilder sqlStatement = new StringBuilder().append("INSERT INTO ")
                                                        .append("favorite")
                                                        .append(" ( ")
                                                        .append(FavoriteColumn.FAVORITE_ID.columnName + ", ")
                                                        .append(FavoriteColumn.FAVORITE_ORDER.columnName + ", ")
                                                        .append(FavoriteColumn.FAVORITE_NAME.columnName + ", ")
                                                        .append(FavoriteColumn.FAVORITE_PRODUCT_IDENTIFIER.columnName + ", ")
                                                        .append(FavoriteColumn.FAVORITE_FIELD_VALUES.columnName + ", ")
                                                        .append(FavoriteColumn.FAVORITE_FIELD_SUMMARY.columnName + ") ")
                                                        .append("SELECT ")
                                                        .append(FavoriteColumn.FAVORITE_ID.columnName + ", ")
                                                        .append(FavoriteColumn.FAVORITE_ORDER.columnName + ", ")
                                                        .append(FavoriteColumn.FAVORITE_NAME.columnName + ", ")
                                                        .append(FavoriteColumn.FAVORITE_PRODUCT_IDENTIFIER.columnName + ", ")
                                                        .append(FavoriteColumn.FAVORITE_FIELD_VALUES.columnName + ", ")
                                                        .append(FavoriteColumn.FAVORITE_FIELD_SUMMARY.columnName + " ")
                                                        .append("FROM favorite_old");

        db.execSQL(sqlStatement.toString());

        // execSQL throws on failure, so favorite_old is dropped only after the copy statement has
        // completed.
        db.execSQL("DROP TABLE favorite_old");

    }

    /**
     * Removes the foreign key of the favorite table to the product table.
     */
    private static void upgradeTableFavoritesRemoveForeignKey(SQLiteDatabase db) {

        // The column names are read before any change, so the checks further down are decided
        // against the original layout.
        List<String> favoriteColumns = getTableColumns(db, "favorite");

        String table;
        String from;
        String to;

        Cursor foreignKeys = db.rawQuery("PRAGMA foreign_key_list(favorite);", null);

        boolean usesForeignKey = false;

        while(foreignKeys.moveToNext()){
            table = foreignKeys.getString(foreignKeys.getColumnIndex("table"));
            from = foreignKeys.getString(foreignKeys.getColumnIndex("from"));
            to = foreignKeys.getString(foreignKeys.getColumnIndex("to"));

            if("product".equals(table) && "favorite_product_id".equals(from) && "product_id".equals(to)){
                usesForeignKey = true;
            }
        }

        foreignKeys.close();

        if(!usesForeignKey){
            return;
        }

        // The columns may already exist, so check before adding them.

        if (!favoriteColumns.contains(FavoriteColumn.FAVORITE_FIELD_SUMMARY.columnName)) {
            upgradeTableFavoriteAddColumnSummary(db);
        }

        if (!favoriteColumns.contains(FavoriteColumn.FAVORITE_ORDER.columnName)) {
            upgradeTableFavoritesAddColumnOrder(db);
        }

        if (!favoriteColumns.contains(FavoriteColumn.BACKEND_KEY.columnName)) {
            upgradeTableFavoritesAddBackendKey(db);
        }

        // Renaming the old table away frees the name favorite for createTableFavorite. The trigger
        // is dropped before the new table is built.
        db.execSQL("ALTER TABLE " + "favorite" + " RENAME TO " + "favorite_temp");
        db.execSQL("DROP TRIGGER IF EXISTS fk_insert_favorite_favorite_product_id");

        // create the new table
        createTableFavorite(db);

        // insert old data
        String sqlStatement = "INSERT INTO " + "favorite" + " (" +
                FavoriteColumn.FAVORITE_ID + ", " +
                FavoriteColumn.BACKEND_KEY + ", " +
                FavoriteColumn.FAVORITE_ORDER + ", " +
                FavoriteColumn.FAVORITE_NAME + ", " +
                FavoriteColumn.FAVORITE_PRODUCT_IDENTIFIER + ", " +
                FavoriteColumn.FAVORITE_FIELD_VALUES + ", " +
                FavoriteColumn.FAVORITE_FIELD_SUMMARY + ") SELECT " +
                FavoriteColumn.FAVORITE_ID + ", " +
                FavoriteColumn.BACKEND_KEY + ", " +
                FavoriteColumn.FAVORITE_ORDER + ", " +
                FavoriteColumn.FAVORITE_NAME + ", " +
                FavoriteColumn.FAVORITE_PRODUCT_ID_OLD + ", " +
                FavoriteColumn.FAVORITE_FIELD_VALUES + ", " +
                FavoriteColumn.FAVORITE_FIELD_SUMMARY + " FROM " + "favorite_temp";

        // The old favorite_product_id values are copied into the product identifier column of the
        // new table, so each favorite keeps its numeric id, now stored in a TEXT column.
        db.execSQL(sqlStatement);

        // drop the temporary table
        String sql = "DROP TABLE " + "favorite_temp";
        db.execSQL(sql);

    }

    private static void upgradeTableFavoritesAddProductRefAndPath(SQLiteDatabase db) {
        // The two columns are checked separately, so a table that already has one of them only
        // gains the other.
        List<String> favoriteColumns = getTableColumns(db, "favorite");
        if (!favoriteColumns.contains(FavoriteColumn.PRODUCT_REF.columnName)) {
            db.execSQL("ALTER TABLE " + "favorite" +
                    " ADD COLUMN " + FavoriteColumn.PRODUCT_REF.columnName + " TEXT;");
        }

        if (!favoriteColumns.contains(FavoriteColumn.PRODUCT_PATH.columnName)) {
            db.execSQL("ALTER TABLE " + "favorite" +
                    " ADD COLUMN " + FavoriteColumn.PRODUCT_PATH.columnName + " TEXT;");
        }
    }

    private static void createTableTicketMeta(SQLiteDatabase db) {
        // Each meta row belongs to one ticket through the composite key of purchase id and backend
        // key. ticket declares that pair UNIQUE, as SQLite requires for a parent key. With
        // enforcement on, changing the pair on a ticket updates the meta row, and deleting the
        // ticket deletes it.
        String CREATE_TABLE_TICKET_META = new StringBuilder()
                .append("CREATE TABLE ")
                .append("ticket_meta")
                .append("( ")
                .append(TicketMetaColumn.META_ID.columnName).append(" TEXT PRIMARY KEY,")
                .append(TicketMetaColumn.PURCHASE_ID.columnName).append(" TEXT NOT NULL, ")
                .append(TicketMetaColumn.BACKEND_KEY.columnName).append(" TEXT NOT NULL, ")
                .append(TicketMetaColumn.TITLE.columnName).append(" TEXT, ")
                .append(TicketMetaColumn.DESCRIPTION.columnName).append(" TEXT, ")
                .append(TicketMetaColumn.ANONYMOUS.columnName).append(" " + "INTEGER, ")
                .append(TicketMetaColumn.CUSTOMER_CODE.columnName).append(" TEXT, ")
                .append(TicketMetaColumn.VU_NAME.columnName).append(" TEXT, ")
                .append(TicketMetaColumn.VU_ROLE.columnName).append(" TEXT, ")
                .append(TicketMetaColumn.VALIDITY_BEGIN.columnName).append(" INTEGER, ")
                .append(TicketMetaColumn.VALIDITY_END.columnName).append(" INTEGER, ")
                .append(TicketMetaColumn.DISPLAY_VALID_END.columnName).append(" INTEGER, ")
                .append(TicketMetaColumn.DISPLAY_TICKET_TEMPLATE_END.columnName).append(" INTEGER, ")
                .append(TicketMetaColumn.VALID_DATETIME_STRING.columnName).append(" TEXT, ")
                .append(TicketMetaColumn.HAS_TEMPLATE.columnName).append(" INTEGER, ")
                .append(TicketMetaColumn.PURCHASE_DATETIME.columnName).append(" INTEGER,")
                .append(TicketMetaColumn.DISTRIBUTION_METHOD.columnName).append(" TEXT, ")
                .append(TicketMetaColumn.PARAMETERS.columnName).append(" TEXT, ")
                .append(TicketMetaColumn.MASTER_TYPE.columnName).append(" TEXT, ")
                .append(TicketMetaColumn.PRICE.columnName).append(" TEXT, ")
                .append(TicketMetaColumn.VAT.columnName).append(" TEXT, ")
                .append(TicketMetaColumn.CURRENCY.columnName).append(" TEXT,")
                .append(TicketMetaColumn.DEVICE_IDENTIFIER.columnName).append(" TEXT, ")
                .append("FOREIGN KEY (")
                .append(TicketMetaColumn.PURCHASE_ID.columnName)
                .append(", ")
                .append(TicketMetaColumn.BACKEND_KEY.columnName)
                .append(") REFERENCES ")
                .append("ticket")
                .append("(")
                .append(TicketColumn.PURCHASE_ID.columnName)
                .append(", ")
                .append(TicketColumn.BACKEND_KEY.columnName)
                .append(") " +
                        "ON UPDATE " +
                        "CASCADE ON DELETE CASCADE")
                .append(");")
                .toString();

        db.execSQL(CREATE_TABLE_TICKET_META);
    }

    private static void upgradeTableTicketAddAztecContentAndParameters(SQLiteDatabase db) {
        // TicketMetaColumn names are used because, until addTicketSignature splits it, ticket
        // itself carries the meta fields. That later step reads aztec content and parameters back
        // from the renamed table.
        db.execSQL("ALTER TABLE " + "ticket" + " ADD COLUMN " + TicketMetaColumn.AZTEC_CONTENT.columnName + " TEXT;");
        db.execSQL("ALTER TABLE " + "ticket" + " ADD COLUMN " + TicketMetaColumn.PARAMETERS.columnName + " TEXT;");
    }

    private static void upgradeTableTicketAddDisplayAndTemplateEnd(SQLiteDatabase db) {
        // addTicketSignature later copies both of these values into ticket_meta, reading them with
        // getLong only when the cell isn't NULL.
        StringBuilder statement = new StringBuilder()
                .append("ALTER TABLE ")
                .append("ticket")
                .append(" ADD COLUMN ");

        db.execSQL(statement.toString() + TicketMetaColumn.DISPLAY_VALID_END.columnName + " INTEGER;");
        db.execSQL(statement.toString() + TicketMetaColumn.DISPLAY_TICKET_TEMPLATE_END.columnName + " TEXT;");
    }

    private static void upgradeTableTicketsAddBackendKeyAnonymousCustomerCode(SQLiteDatabase db) {
        StringBuilder sqlStatementBuilder = new StringBuilder();

        // Each of the three columns is added only if missing, and existing rows get NULL. When
        // addTicketSignature copies tickets, it replaces a NULL backend key with the current key.
        List<String> ticketColumns = getTableColumns(db, "ticket");
        sqlStatementBuilder.append("ALTER TABLE ").append("ticket").append(" ADD COLUMN ");

        if (!ticketColumns.contains(TicketMetaColumn.BACKEND_KEY.columnName)) {
            db.execSQL(sqlStatementBuilder.toString() + TicketMetaColumn.BACKEND_KEY.columnName + " TEXT;");
        }

        if (!ticketColumns.contains(TicketMetaColumn.ANONYMOUS.columnName)) {
            db.execSQL(sqlStatementBuilder.toString() + TicketMetaColumn.ANONYMOUS.columnName + " INTEGER;");
        }

        if (!ticketColumns.contains(TicketMetaColumn.CUSTOMER_CODE.columnName)) {
            db.execSQL(sqlStatementBuilder.toString() + TicketMetaColumn.CUSTOMER_CODE.columnName + " TEXT;");
        }
    }

    /**
     * Only addTicketSignature still creates this table, for the version 14 split.
     * deleteTableTicketTemplate folds its rows into ticket and drops it at version 20, and fresh
     * installs never get it.
     */
    @Deprecated
    private static void createTableTicketTemplate(SQLiteDatabase db) {
        String CREATE_TABLE_TICKET_META = new StringBuilder()
                .append("CREATE TABLE ")
                .append("ticket_template")
                .append("( ")
                .append(TicketTemplateColumn.TICKET_TEMPLATE_ID.columnName).append(" TEXT PRIMARY KEY, ")
                .append(TicketTemplateColumn.PURCHASE_ID.columnName).append(" TEXT NOT NULL, ")
                .append(TicketTemplateColumn.BACKEND_KEY.columnName).append(" TEXT, ")
                .append(TicketTemplateColumn.HEADER.columnName).append(" TEXT, ")
                .append(TicketTemplateColumn.IMAGES.columnName).append(" TEXT, ")
                .append(TicketTemplateColumn.STYLES.columnName).append(" TEXT, ")
                .append(TicketTemplateColumn.PAGES.columnName).append(" TEXT, ")
                .append("FOREIGN KEY (")
                .append(TicketTemplateColumn.PURCHASE_ID.columnName)
                .append(", ")
                .append(TicketTemplateColumn.BACKEND_KEY.columnName)
                .append(") REFERENCES ")
                .append("ticket")
                .append("(")
                .append(TicketColumn.PURCHASE_ID.columnName)
                .append(", ")
                .append(TicketColumn.BACKEND_KEY.columnName)
                .append(") " +
                        "ON UPDATE " +
                        "CASCADE ON DELETE CASCADE")
                .append(");")
                .toString();

        db.execSQL(CREATE_TABLE_TICKET_META);
    }

    private static void deleteTableTicketTemplate(SQLiteDatabase db) {
        // Each template row is mapped back to a TicketTemplate and serialized as JSON. The JSON is
        // stored in the template column of the ticket with the same purchase id and backend key. A
        // template without a matching ticket updates no row, and its data is gone once the table
        // is dropped.
        Cursor cursor = db.query("ticket_template", null, null, null, null, null, null);

        // serializeNulls writes absent fields as explicit null entries in the stored JSON instead
        // of omitting them.
        Gson gson = new GsonBuilder().serializeNulls().create();

        while (cursor.moveToNext()) {
            TicketTemplate ticketTemplate = TicketTemplateMapper.fromCursor(cursor);

            ContentValues values = new ContentValues();
            values.put(TicketColumn.TEMPLATE.columnName, gson.toJson(ticketTemplate));
            db.update("ticket", values, TicketColumn.PURCHASE_ID.columnName + " = ? AND " + TicketColumn.BACKEND_KEY.columnName + " = ?", new String[]{ticketTemplate.getPurchaseId(), ticketTemplate.getBackendKey()});
        }
        cursor.close();

        db.execSQL("DROP TABLE IF EXISTS " + "ticket_template");
    }

    private static void copyTableTicketMetaToTicket(SQLiteDatabase db) {
        // Same per-row scheme for metadata: each ticket_meta row becomes JSON in ticket.meta,
        // matched on purchase id and backend key. ticket_meta itself is not dropped here.
        Cursor cursor = db.query("ticket_meta", null, null, null, null, null, null);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        // DateTypeAdapter controls how the Date fields of the meta object are written into the
        // JSON.
        gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        Gson gson = gsonBuilder.create();

        while (cursor.moveToNext()) {
            BaseTicketMeta ticketMeta = TicketMetaTable.fromCursor(cursor);

            ContentValues values = new ContentValues();
            values.put(TicketColumn.META.columnName, gson.toJson(ticketMeta));
            db.update("ticket", values, TicketColumn.PURCHASE_ID.columnName + " = ? AND " + TicketColumn.BACKEND_KEY.columnName + " = ?", new String[]{ticketMeta.getPurchaseId(), ticketMeta.getBackendKey()});
        }
        cursor.close();
    }

    private static void createTableHtaccessStorage(SQLiteDatabase db) {
        // One row per stored entry with protocol, port, host, realm, username and password, keyed
        // by HtaccessTable.idColumn as a rowid alias.
        String CREATE_TABLE_HTACCESS = new StringBuilder()
                .append("CREATE TABLE ")
                .append("htaccess_storage")
                .append("( ")
                .append(HtaccessTable.idColumn).append(" INTEGER PRIMARY KEY, ")
                .append(HtaccessColumn.PROTOCOL.columnName).append(" TEXT, ")
                .append(HtaccessColumn.PORT.columnName).append(" INTEGER, ")
                .append(HtaccessColumn.HOST.columnName).append(" TEXT, ")
                .append(HtaccessColumn.REALM.columnName).append(" TEXT, ")
                .append(HtaccessColumn.USERNAME.columnName).append(" TEXT, ")
                .append(HtaccessColumn.PASSWORD.columnName).append(" TEXT ")
                .append(");")
                .toString();

        db.execSQL(CREATE_TABLE_HTACCESS);
    }

    private static void createTableLogMessages(SQLiteDatabase db) {
        // The log package's MessageColumn is spelled out in full because the imported
        // MessageColumn comes from the persistence package and describes the message table.
        String CREATE_TABLE_LOG_MESSAGE = new StringBuilder()
                .append("CREATE TABLE ").append("log_messages")
                .append("( ")
                .append(LogMessagePeer.PRIMARY_KEY).append(" INTEGER PRIMARY KEY, ")
                .append(de.rendavia.mticket.log.MessageColumn.BACKEND_KEY.columnName).append(" TEXT, ")
                .append(de.rendavia.mticket.log.MessageColumn.MESSAGE_CODE.columnName).append(" TEXT, ")
                .append(de.rendavia.mticket.log.MessageColumn.MESSAGE.columnName).append(" TEXT, ")
                .append(de.rendavia.mticket.log.MessageColumn.DATE.columnName).append(" TEXT, ")
                .append(de.rendavia.mticket.log.MessageColumn.PARAMS.columnName).append(" TEXT, ")
                .append(de.rendavia.mticket.log.MessageColumn.ERRORCOUNT.columnName).append(" INTEGER, ")
                .append(de.rendavia.mticket.log.MessageColumn.RETRYDATE.columnName).append(" INTEGER ")
                .append(");")
                .toString();

        db.execSQL(CREATE_TABLE_LOG_MESSAGE);
    }

    private static void upgradeTableLogMessagesAddErrorcountAndRetryDate(SQLiteDatabase db) {
        StringBuilder sqlStatementBuilder = new StringBuilder();
        // Adds the retry columns one at a time. Either may already exist because the version 8
        // step created log_messages in its newest layout.
        List<String> logMessageColumns = getTableColumns(db, "log_messages");
        sqlStatementBuilder.append("ALTER TABLE ").append("log_messages").append(" ADD COLUMN ");

        if (!logMessageColumns.contains(de.rendavia.mticket.log.MessageColumn.ERRORCOUNT.columnName)) {
            db.execSQL(sqlStatementBuilder.toString() + de.rendavia.mticket.log.MessageColumn.ERRORCOUNT.columnName + " INTEGER;");
        }

        if (!logMessageColumns.contains(de.rendavia.mticket.log.MessageColumn.RETRYDATE.columnName)) {
            db.execSQL(sqlStatementBuilder.toString() + de.rendavia.mticket.log.MessageColumn.RETRYDATE.columnName + " INTEGER;");
        }
    }

    private static void upgradeTableLogMessagesAddBackendKey(SQLiteDatabase db) {
        // Only the ALTER is guarded. The update below always runs, so any log row with a NULL
        // backend key gets the current key even when the column already existed.
        List<String> columns = getTableColumns(db, "log_messages");

        StringBuilder sqlStatementBuilder = new StringBuilder().append("ALTER TABLE ")
                .append("log_messages")
                .append(" ADD COLUMN ");

        if (!columns.contains(de.rendavia.mticket.log.MessageColumn.BACKEND_KEY.columnName)) {
            db.execSQL(sqlStatementBuilder.toString() + de.rendavia.mticket.log.MessageColumn.BACKEND_KEY.columnName + " TEXT;");
        }

        ContentValues values = new ContentValues();
        values.put(de.rendavia.mticket.log.MessageColumn.BACKEND_KEY.columnName, BackendManager.getInstance().getKey());

        db.update(
                "log_messages",
                values,
                de.rendavia.mticket.log.MessageColumn.BACKEND_KEY.columnName + " ISNULL",
                null);
    }

    private static void upgradeTableResourceAddBackendColumn(SQLiteDatabase db) {
        // renames table "resource" to "resource_temp", adds backend column and copies old data
        // back into the new table

        db.execSQL("ALTER TABLE " + "resource" + " RENAME TO " + "resource_temp");

        // create the new table
        createTableResource(db);

        // insert old data
        String sqlStatement = "INSERT INTO resource (backend, identifier, hash, mimetype, size, url)"
                + " SELECT ?, identifier, hash, mimetype, size, url FROM resource_temp";

        // The current backend key is bound as the first selected value, so every copied resource
        // is assigned to it. Binding keeps the key out of the SQL text.
        db.execSQL(sqlStatement, new String[] {BackendManager.getInstance().getKey()});

        String sql = "DROP TABLE " + "resource_temp";
        db.execSQL(sql);
    }

    private static void createTableResource(SQLiteDatabase db) {
        // UNIQUE(backend, identifier) lets the same identifier appear once per backend. Inserting
        // a pair that already exists fails unless the writer chooses a conflict strategy.
        String CREATE_TABLE_RESOURCES = new StringBuilder().append("CREATE TABLE ")
                .append("resource")
                .append(" (")
                .append("backend")
                .append(" TEXT, ")
                .append("identifier")
                .append(" TEXT, ")
                .append("hash")
                .append(" TEXT, ")
                .append("mimetype")
                .append(" TEXT, ")
                .append("size")
                .append(" INTEGER, ")
                .append("url")
                .append(" TEXT, ")
                .append("UNIQUE (")
                .append("backend")
                .append(", ")
                .append("identifier")
                .append("))")
                .toString();
        db.execSQL(CREATE_TABLE_RESOURCES);
    }

    private static void createTableResourceHash(SQLiteDatabase db) {
        // One hash per backend, since backend is the primary key.
        String CREATE_TABLE_RESOURCE_HASH = new StringBuilder().append("CREATE TABLE ")
                .append("resource_hash")
                .append(" (")
                .append("backend")
                .append(" TEXT PRIMARY KEY, ")
                .append("hash")
                .append(" TEXT)")
                .toString();
        db.execSQL(CREATE_TABLE_RESOURCE_HASH);
    }

    private static void createTableTicket(SQLiteDatabase db) {
        // ticket_id is TEXT. Rows migrated by addTicketSignature use purchaseId + "_" +
        // backendKey, so purchase 123 on backend abc gives 123_abc. The UNIQUE pair is the parent
        // key that ticket_meta and ticket_template reference.
        String CREATE_TABLE_TICKET = new StringBuilder()
                .append("CREATE TABLE ")
                .append("ticket")
                .append("( ")
                .append(TicketColumn.TICKET_ID.columnName).append(" TEXT PRIMARY KEY, ")
                .append(TicketColumn.PURCHASE_ID.columnName).append(" TEXT NOT NULL, ")
                .append(TicketColumn.BACKEND_KEY.columnName).append(" TEXT NOT NULL, ")
                .append(TicketColumn.META.columnName).append(" TEXT, ")
                .append(TicketColumn.META_SIGNATURE.columnName).append(" TEXT, ")
                .append(TicketColumn.TEMPLATE.columnName).append(" TEXT, ")
                .append(TicketColumn.TEMPLATE_SIGNATURE.columnName).append(" TEXT, ")
                .append(TicketColumn.CERTIFICATE.columnName).append(" TEXT, ")
                .append(TicketColumn.AZTEC_CONTENT.columnName).append(" TEXT, ")
                .append("UNIQUE (")
                .append(TicketColumn.PURCHASE_ID.columnName)
                .append(", ")
                .append(TicketColumn.BACKEND_KEY.columnName)
                .append(")")
                .append(");")
                .toString();

        db.execSQL(CREATE_TABLE_TICKET);
    }

    /**
     * Splits the old wide ticket table into three. Ticket rows are inserted first because
     * ticket_meta and ticket_template reference them through foreign keys that are enforced during
     * the upgrade. ticket_meta is filled before templates because each template looks up its
     * backend key there.
     */
    private static void addTicketSignature(SQLiteDatabase db) {

        // Drop old triggers

        db.execSQL("DROP TRIGGER IF EXISTS fk_delete_ticket_template_by_purchase_id");
        db.execSQL("DROP TRIGGER IF EXISTS fk_insert_ticket_ticket");
        db.execSQL("DROP TRIGGER IF EXISTS fk_update_delete_ticket");
        db.execSQL("DROP TRIGGER IF EXISTS fk_update_insert_ticket");

        // rename tables

        db.execSQL("ALTER TABLE " + "ticket" + " RENAME TO " + "ticket_old");
        // Renaming both old tables frees their names for createTableTicket, createTableTicketMeta
        // and createTableTicketTemplate below.
        db.execSQL("ALTER TABLE " + "ticket_template" + " RENAME TO " + "ticket_template_old");

        // create new table
        createTableTicket(db);
        createTableTicketMeta(db);
        createTableTicketTemplate(db);

        // move old data to the ticket table

        ContentValues values = new ContentValues();

        String sqlStatement = new StringBuilder()
                .append("SELECT ")
                .append(TicketMetaColumn.PURCHASE_ID.columnName).append(", ")
                .append(TicketMetaColumn.BACKEND_KEY.columnName).append(", ")
                .append(TicketMetaColumn.AZTEC_CONTENT.columnName)
                .append(" FROM ")
                .append("ticket_old")
                .toString();

        Cursor crs = db.rawQuery(sqlStatement, null);

        while (crs.moveToNext()) {
            values.clear();

            String purchaseId = crs.getString(crs.getColumnIndex(TicketMetaColumn.PURCHASE_ID.columnName));
            values.put(TicketColumn.PURCHASE_ID.columnName, purchaseId);

            // Passing null to backendKey is not acceptable!

            String backendKey = crs.getString(crs.getColumnIndex(TicketMetaColumn.BACKEND_KEY.columnName));
            // A NULL backend key falls back to the key BackendManager reports now. Meta rows below
            // use the same fallback, so a ticket and its meta row end up with the same pair and
            // the foreign key matches.
            if (backendKey == null) {
                backendKey = BackendManager.getInstance().getKey();
            }
            values.put(TicketColumn.BACKEND_KEY.columnName, backendKey);

            // Example: purchase id 123 with backend key abc gives the ticket id 123_abc.
            String ticketId = purchaseId + "_" + backendKey;
            values.put(TicketColumn.TICKET_ID.columnName, ticketId);

            values.put(TicketColumn.AZTEC_CONTENT.columnName, crs.getString(crs.getColumnIndex(TicketMetaColumn.AZTEC_CONTENT.columnName)));

            // insert returns -1 instead of throwing when a constraint fails. A second old row with
            // the same purchase id and backend key therefore adds nothing, and the loop carries
            // on.
            db.insert("ticket", null, values);
        }

        crs.close();

        // move old data from ticket to meta
        sqlStatement = new StringBuilder()
                .append("SELECT ")
                .append(TicketMetaColumn.PURCHASE_ID.columnName).append(", ")
                .append(TicketMetaColumn.BACKEND_KEY.columnName).append(", ")
                .append(TicketMetaColumn.TITLE.columnName).append(", ")
                .append(TicketMetaColumn.DESCRIPTION.columnName).append(", ")
                .append(TicketMetaColumn.ANONYMOUS.columnName).append(", ")
                .append(TicketMetaColumn.CUSTOMER_CODE.columnName).append(", ")
                .append(TicketMetaColumn.VU_NAME.columnName).append(", ")
                .append(TicketMetaColumn.VU_ROLE.columnName).append(", ")
                .append(TicketMetaColumn.VALIDITY_BEGIN.columnName).append(", ")
                .append(TicketMetaColumn.VALIDITY_END.columnName).append(", ")
                .append(TicketMetaColumn.DISPLAY_VALID_END.columnName).append(", ")
                .append(TicketMetaColumn.DISPLAY_TICKET_TEMPLATE_END.columnName).append(", ")
                .append(TicketMetaColumn.VALID_DATETIME_STRING.columnName).append(", ")
                .append(TicketMetaColumn.HAS_TEMPLATE.columnName).append(", ")
                .append(TicketMetaColumn.PURCHASE_DATETIME.columnName).append(", ")
                .append(TicketMetaColumn.DISTRIBUTION_METHOD.columnName).append(", ")
                .append(TicketMetaColumn.PARAMETERS.columnName)
                .append(" FROM ")
                .append("ticket_old")
                .toString();

        crs = db.rawQuery(sqlStatement, null);

        while (crs.moveToNext()) {
            values.clear();

            String purchaseId = crs.getString(crs.getColumnIndex(TicketMetaColumn.PURCHASE_ID.columnName));
            values.put(TicketMetaColumn.PURCHASE_ID.columnName, purchaseId);

            // Passing null to backendKey is not acceptable!

            String backendKey = crs.getString(crs.getColumnIndex(TicketMetaColumn.BACKEND_KEY.columnName));
            if (backendKey == null) {
                backendKey = BackendManager.getInstance().getKey();
            }
            values.put(TicketMetaColumn.BACKEND_KEY.columnName, backendKey);

            String ticketMetaId = purchaseId + "_" + backendKey;
            // META_ID uses the same purchaseId_backendKey form as ticket_id, so a ticket and its
            // metadata share the same id string.
            values.put(TicketMetaColumn.META_ID.columnName, ticketMetaId);

            values.put(TicketMetaColumn.TITLE.columnName, crs.getString(crs.getColumnIndex(TicketMetaColumn.TITLE.columnName)));
            values.put(TicketMetaColumn.DESCRIPTION.columnName, crs.getString(crs.getColumnIndex(TicketMetaColumn.DESCRIPTION.columnName)));
            values.put(TicketMetaColumn.ANONYMOUS.columnName, crs.getInt(crs.getColumnIndex(TicketMetaColumn.ANONYMOUS.columnName)));
            values.put(TicketMetaColumn.CUSTOMER_CODE.columnName, crs.getString(crs.getColumnIndex(TicketMetaColumn.CUSTOMER_CODE.columnName)));
            values.put(TicketMetaColumn.VU_NAME.columnName, crs.getString(crs.getColumnIndex(TicketMetaColumn.VU_NAME.columnName)));
            values.put(TicketMetaColumn.VU_ROLE.columnName, crs.getString(crs.getColumnIndex(TicketMetaColumn.VU_ROLE.columnName)));
            values.put(TicketMetaColumn.VALIDITY_BEGIN.columnName, crs.getLong(crs.getColumnIndex(TicketMetaColumn.VALIDITY_BEGIN.columnName)));
            values.put(TicketMetaColumn.VALIDITY_END.columnName, crs.getLong(crs.getColumnIndex(TicketMetaColumn.VALIDITY_END.columnName)));
            // The two display-end values are put only when present. Absent values stay NULL in
            // ticket_meta instead of going through getLong.
            if (!crs.isNull(crs.getColumnIndex(TicketMetaColumn.DISPLAY_VALID_END.columnName))) {
                values.put(TicketMetaColumn.DISPLAY_VALID_END.columnName, crs.getLong(crs.getColumnIndex(TicketMetaColumn.DISPLAY_VALID_END.columnName)));
            }
            if (!crs.isNull(crs.getColumnIndex(TicketMetaColumn.DISPLAY_TICKET_TEMPLATE_END.columnName))) {
                values.put(TicketMetaColumn.DISPLAY_TICKET_TEMPLATE_END.columnName, crs.getLong(crs.getColumnIndex(TicketMetaColumn.DISPLAY_TICKET_TEMPLATE_END.columnName)));
            }
            values.put(TicketMetaColumn.VALID_DATETIME_STRING.columnName, crs.getString(crs.getColumnIndex(TicketMetaColumn.VALID_DATETIME_STRING.columnName)));
            values.put(TicketMetaColumn.DISTRIBUTION_METHOD.columnName, crs.getString(crs.getColumnIndex(TicketMetaColumn.DISTRIBUTION_METHOD.columnName)));
            values.put(TicketMetaColumn.PURCHASE_DATETIME.columnName, crs.getLong(crs.getColumnIndex(TicketMetaColumn.PURCHASE_DATETIME.columnName)));
            values.put(TicketMetaColumn.HAS_TEMPLATE.columnName, crs.getInt(crs.getColumnIndex(TicketMetaColumn.HAS_TEMPLATE.columnName)));
            values.put(TicketMetaColumn.PARAMETERS.columnName, crs.getString(crs.getColumnIndex(TicketMetaColumn.PARAMETERS.columnName)));

            db.insert("ticket_meta", null, values);
        }

        crs.close();

        // move template data

        sqlStatement = new StringBuilder()
                .append("SELECT ")
                .append(TicketTemplateColumn.TICKET.columnName).append(", ")
                .append(TicketTemplateColumn.HEADER.columnName).append(", ")
                .append(TicketTemplateColumn.IMAGES.columnName).append(", ")
                .append(TicketTemplateColumn.STYLES.columnName).append(", ")
                .append(TicketTemplateColumn.PAGES.columnName)
                .append(" FROM ")
                .append("ticket_template_old")
                .toString();

        crs = db.rawQuery(sqlStatement, null);

        while (crs.moveToNext()) {
            values.clear();

            // Old templates carried only the purchase id, in the TICKET column. The backend key is
            // taken from the ticket_meta row just inserted for that purchase id.
            String purchaseId = crs.getString(crs.getColumnIndex(TicketTemplateColumn.TICKET.columnName));
            values.put(TicketTemplateColumn.PURCHASE_ID.columnName, purchaseId);

            sqlStatement = new StringBuilder()
                    .append("SELECT ")
                    .append(TicketMetaColumn.BACKEND_KEY.columnName)
                    .append(" FROM ")
                    .append("ticket_meta")
                    .append(" WHERE ")
                    .append(TicketMetaColumn.PURCHASE_ID.columnName)
                    .append(" = ?")
                    .toString();

            Cursor ticketMetaCursor = db.rawQuery(sqlStatement, new String[] {purchaseId});

            // If several meta rows share the purchase id, the first row returned supplies the
            // backend key.
            ticketMetaCursor.moveToFirst();

            String backendKey = ticketMetaCursor.getString(ticketMetaCursor.getColumnIndex(TicketMetaColumn.BACKEND_KEY.columnName));
            ticketMetaCursor.close();

            values.put(TicketTemplateColumn.BACKEND_KEY.columnName, backendKey);

            // Template ids follow the same purchaseId_backendKey form as ticket and meta ids.
            String ticketTemplateId = purchaseId + "_" + backendKey;
            values.put(TicketTemplateColumn.TICKET_TEMPLATE_ID.columnName, ticketTemplateId);

            values.put(TicketTemplateColumn.HEADER.columnName, crs.getString(crs.getColumnIndex(TicketTemplateColumn.HEADER.columnName)));
            values.put(TicketTemplateColumn.STYLES.columnName, crs.getString(crs.getColumnIndex(TicketTemplateColumn.STYLES.columnName)));
            values.put(TicketTemplateColumn.IMAGES.columnName, crs.getString(crs.getColumnIndex(TicketTemplateColumn.IMAGES.columnName)));
            values.put(TicketTemplateColumn.PAGES.columnName, crs.getString(crs.getColumnIndex(TicketTemplateColumn.PAGES.columnName)));

            db.insert("ticket_template", null, values);
        }
        crs.close();

        db.execSQL("DROP TABLE " + "ticket_template_old");
        db.execSQL("DROP TABLE " + "ticket_old");
    }

    private static void createTableLocation(SQLiteDatabase db) {
        // Locations are keyed by a text id and store coordinates as REAL lat and lon, with an
        // integer time and a backend key.
        String CREATE_TABLE_LOCATION = new StringBuilder()
                .append("CREATE TABLE ")
                .append("location (id TEXT PRIMARY KEY, type INTEGER, name TEXT, region TEXT," +
                        " complete_name TEXT, lat REAL, lon REAL, time INTEGER, backend TEXT);")
                .toString();
        db.execSQL(CREATE_TABLE_LOCATION);
    }

    private static void createTableInvocation(SQLiteDatabase db) {

        // Each row stores a time, type, kind, method name, and arguments, result and exception as
        // text, under a rowid-alias key.
        String CREATE_TABLE_INVOCATION = new StringBuilder()
                .append("CREATE TABLE ")
                .append("invocation (_ID INTEGER PRIMARY KEY, time INTEGER, type INTEGER, " +
                        "kind INTEGER, method TEXT, args TEXT, result TEXT, exception TEXT)")
                .toString();

        db.execSQL(CREATE_TABLE_INVOCATION);
    }

    private static void createTableTicketUser(SQLiteDatabase db) {
        // AUTOINCREMENT makes SQLite track the highest id in sqlite_sequence, the table
        // getTableNames excludes, so ids are never reused after rows are deleted.
        String CREATE_TABLE_INVOCATION = new StringBuilder()
                .append("CREATE TABLE ")
                .append("ticketuser (_ID INTEGER PRIMARY KEY AUTOINCREMENT, backend_key TEXT, first_name TEXT, last_name TEXT, birthday INTEGER, icon BLOB, data TEXT)")
                .toString();

        db.execSQL(CREATE_TABLE_INVOCATION);
    }

    private static void upgradeTableTicketUserAddBackendKey(SQLiteDatabase db) {
        // Only the column is added here. Existing users keep NULL in backend_key because this step
        // doesn't backfill it.
        List<String> columns = getTableColumns(db, "ticketuser");
        if (!columns.contains("backend_key")) {
            db.execSQL(new StringBuilder().append("ALTER TABLE ").append("ticketuser").append(" ADD COLUMN "+ "backend_key TEXT;").toString());
        }
    }

    private static void createTableProductPresets(SQLiteDatabase db) {

        // Keyed by the preset identifier, with the cart product stored as text.
        StringBuilder CREATE_TABLE_PRODUCT_PRESETS = new StringBuilder()
                .append("CREATE TABLE ")
                .append("product_presets")
                .append(" (")
                .append(ProductPresetColumn.IDENTIFIER.columnName)
                .append(" TEXT PRIMARY KEY, ")
                .append(ProductPresetColumn.CART_PRODUCT.columnName)
                .append(" TEXT)");

        db.execSQL(CREATE_TABLE_PRODUCT_PRESETS.toString());
    }

    private static void createTableCredit(SQLiteDatabase db) {
        // Credit rows refer to a product through the text product_identifier and carry a backend
        // value.
        String CREATE_TABLE_CREDIT = new StringBuilder()
                .append("CREATE TABLE ")
                .append("credit (_ID INTEGER PRIMARY KEY, backend TEXT, product_identifier TEXT, name TEXT, credit_text TEXT, desc TEXT)")
                .toString();

        db.execSQL(CREATE_TABLE_CREDIT);
    }

    private static void upgradeBlocksIntoProductColumn(SQLiteDatabase db) {
        // Products are deleted before the blocks column is added, and the last-manifest-sync
        // preference is removed at the end of the step.
        db.delete("product", null, null);

        final StringBuilder statement = new StringBuilder().append("ALTER TABLE ")
                .append("product")
                .append(" ADD COLUMN ");

        if (!getTableColumns(db, "product").contains(TicketProductColumn.BLOCKS.columnName)) {
            db.execSQL(statement + TicketProductColumn.BLOCKS.columnName + " TEXT");
        }

        // The triggers tied to product and the layout tables are dropped by exact name, then
        // layout_field is dropped before layout_block.
        db.execSQL("DROP TRIGGER fk_delete_layout_block_by_product_identifier");
        db.execSQL("DROP TRIGGER fk_insert_layout_block_product");
        db.execSQL("DROP TRIGGER fk_delete_layout_field_by_layout_block_id");
        db.execSQL("DROP TRIGGER fk_check_product");
        db.execSQL("DROP TRIGGER fk_insert_layout_field_layout_block");
        db.execSQL("DROP TRIGGER fk_check_layout_block");

        db.execSQL("DROP TABLE " + TABLE_NAME_FIELD);
        db.execSQL("DROP TABLE " + TABLE_NAME_BLOCK);

        MobileShopPrefs.remove(sContext.get(), MobileShopPrefKey.LAST_MANIFEST_SYNC);
    }

    private static void createTableTConnectServers(SQLiteDatabase db) {
        // Apart from _ID, the columns have no declared type, so SQLite stores values without
        // converting them. _ID is declared int, not INTEGER, so it is an ordinary primary key
        // rather than an alias of the rowid. UNIQUE(backend, server_id) allows one row per server
        // per backend.
        String CREATE_TABLE = new StringBuilder()
                .append("CREATE TABLE ")
                .append("tconnect_server (_ID int PRIMARY KEY, backend, server_id, ")
                .append("label, auth_uri, done_uri, request_code_param, request_error_param, ")
                .append("request_error_desc_param, logo_ident, UNIQUE (backend, server_id))")
                .toString();

        db.execSQL(CREATE_TABLE);
    }

    private static void createTableWidget(SQLiteDatabase db) {
        // All columns are untyped; widget_id is a plain primary key, so each id appears once.
        String CREATE_TABLE = new StringBuilder()
                .append("CREATE TABLE ")
                .append("appwidget (widget_id PRIMARY KEY, width, height, type)")
                .toString();

        db.execSQL(CREATE_TABLE);
    }

    private static void createTableAppWidgetItem(SQLiteDatabase db) {
        // _ID INTEGER PRIMARY KEY aliases the rowid; every other column, including position, is
        // untyped.
        String CREATE_TABLE = new StringBuilder()
                .append("CREATE TABLE ")
                .append("widgetitem (_ID INTEGER PRIMARY KEY, position, type, state, title, " +
                        "subtitle, object_identifier, price, locname, data)")
                .toString();

        db.execSQL(CREATE_TABLE);
    }

    private void upgradeTableTicketMetaColumnMastertype(SQLiteDatabase db) {
        // The column is added without a type, while fresh installs get it as TEXT from
        // createTableTicketMeta.
        List<String> ticketMetaColumns = getTableColumns(db, "ticket_meta");
        if (!ticketMetaColumns.contains(TicketMetaColumn.MASTER_TYPE.columnName)) {
            db.execSQL("ALTER TABLE ticket_meta ADD COLUMN " + TicketMetaColumn.MASTER_TYPE.columnName);
        }
    }

    private void upgradeTableTicketMetaColumnDeviceIdentifier(SQLiteDatabase db) {
        // Same pattern as the master type step: a guarded, untyped ADD COLUMN on ticket_meta.
        List<String> ticketMetaColumns = getTableColumns(db, "ticket_meta");
        if (!ticketMetaColumns.contains(TicketMetaColumn.DEVICE_IDENTIFIER.columnName)) {
            db.execSQL("ALTER TABLE ticket_meta ADD COLUMN " + TicketMetaColumn.DEVICE_IDENTIFIER.columnName);
        }
    }

    private void upgradeTConnectServerErrorParameters(SQLiteDatabase db) {
        // The presence of request_error_param alone decides whether both error columns are added
        // together.
        List<String> prefColumns = getTableColumns(db, "tconnect_server");
        if (!prefColumns.contains("request_error_param")) {
            db.execSQL("ALTER TABLE tconnect_server ADD COLUMN request_error_param");
            db.execSQL("ALTER TABLE tconnect_server ADD COLUMN request_error_desc_param");
        }
    }

    private void upgradeTableProductAddStartingPrice(SQLiteDatabase db) {
        // Only the starting price column is checked, and currency is added alongside it. Product
        // rows are kept.
        List<String> prefColumns = getTableColumns(db, "product");
        if (!prefColumns.contains(TicketProductColumn.STARTING_PRICE.columnName)) {
            db.execSQL("ALTER TABLE " + "product" + " ADD COLUMN " + TicketProductColumn.STARTING_PRICE.columnName);
            db.execSQL("ALTER TABLE " + "product" + " ADD COLUMN " + TicketProductColumn.CURRENCY.columnName);
        }
    }

    private static void upgradeTableLocationAddBackendColumn(SQLiteDatabase db) {
        // Right after the column is added, existing locations are assigned the current backend
        // key; nothing happens when the column already exists.
        List<String> prefColumns = getTableColumns(db, "location");
        if (!prefColumns.contains("backend")) {
            db.execSQL(new StringBuilder().append("ALTER TABLE ").append("location").append(" ADD COLUMN " + "backend TEXT;").toString());

            ContentValues values = new ContentValues();
            values.put("backend", BackendManager.getInstance().getKey());
            db.update("location", values, "backend ISNULL", null);
        }
    }

    private void upgradeTableTicketMetaPriceVatCurrency(SQLiteDatabase db) {
        // Price, VAT and currency are each checked and added on their own, without a declared
        // type.
        List<String> prefColumns = getTableColumns(db, "ticket_meta");
        if (!prefColumns.contains(TicketMetaColumn.PRICE.columnName)) {
            db.execSQL("ALTER TABLE " + "ticket_meta" +
                    " ADD COLUMN " + TicketMetaColumn.PRICE.columnName);
        }
        if (!prefColumns.contains(TicketMetaColumn.VAT.columnName)) {
            db.execSQL("ALTER TABLE " + "ticket_meta" +
                    " ADD COLUMN " + TicketMetaColumn.VAT.columnName);
        }
        if (!prefColumns.contains(TicketMetaColumn.CURRENCY.columnName)) {
            db.execSQL("ALTER TABLE " + "ticket_meta" +
                    " ADD COLUMN " + TicketMetaColumn.CURRENCY.columnName);
        }
    }

    private static void createTablePersonalTopSeller(SQLiteDatabase db) {

        // Keyed by PersonalTopSellerCache.idColumn as a rowid alias. The product identifier is NOT
        // NULL and the weight is stored as TEXT.
        String CREATE_TABLE_TOP_SELLER = new StringBuilder()
                .append("CREATE TABLE ").append("personal_top_seller")
                .append("( ").append(PersonalTopSellerCache.idColumn).append(" INTEGER PRIMARY KEY, ")
                .append(PersonalTopSellerColumn.BACKEND_KEY.columnName).append(" TEXT, ")
                .append(PersonalTopSellerColumn.CUSTOMER_CODE.columnName).append(" TEXT, ")
                .append(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_ORDER.columnName).append(" INTEGER, ")
                .append(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_NAME.columnName).append(" TEXT, ")
                .append(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_PRODUCT_IDENTIFIER.columnName).append(" TEXT NOT NULL, ")
                .append(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_TICKET_DESCRIPTION.columnName).append(" TEXT, ")
                .append(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_PARAMETERS.columnName).append(" TEXT, ")
                .append(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_PARAMETERS_HASH.columnName).append(" TEXT, ")
                .append(PersonalTopSellerColumn.PERSONAL_TOP_SELLER_WEIGHT.columnName).append(" TEXT ")
                .append(");")
                .toString();

        db.execSQL(CREATE_TABLE_TOP_SELLER);
    }

    private static void createTableMessage(SQLiteDatabase db) {
        // The from and to column names are wrapped in double quotes, which makes SQLite accept an
        // identifier even when it is a reserved word.
        final String CREATE_TABLE_MESSAGE = new StringBuilder()
                .append("CREATE TABLE ").append("message")
                .append(" (").append(MessageColumn.ID.columnName).append(" TEXT PRIMARY KEY, ")
                .append("\"").append(MessageColumn.FROM.columnName).append("\"").append(" INTEGER, ")
                .append("\"").append(MessageColumn.TO.columnName).append("\"").append(" INTEGER, ")
                .append(MessageColumn.TYPE.columnName).append(" TEXT, ")
                .append(MessageColumn.INTERVAL.columnName).append(" TEXT, ")
                .append(MessageColumn.TITLE.columnName ).append(" TEXT, ")
                .append(MessageColumn.CONTENT.columnName).append(" TEXT, ")
                .append(MessageColumn.ACTIONS.columnName).append(" TEXT);")
                .toString();

        db.execSQL(CREATE_TABLE_MESSAGE);
    }

    private static void createTableMessageHistory(SQLiteDatabase db) {
        // One history row per message id, holding the last shown and last cancel dates and session
        // ids plus a never-show-again integer.
        final String CREATE_TABLE_MESSAGE_HISTORY = new StringBuilder()
                .append("CREATE TABLE ").append("message_history")
                .append(" (").append(MessageHistoryColumn.ID.columnName).append(" TEXT PRIMARY KEY, ")
                .append(MessageHistoryColumn.LAST_SHOWN_DATE.columnName).append(" INTEGER, ")
                .append(MessageHistoryColumn.LAST_SHOWN_SESSION_ID.columnName).append(" TEXT, ")
                .append(MessageHistoryColumn.LAST_CANCEL_DATE.columnName).append(" INTEGER, ")
                .append(MessageHistoryColumn.LAST_CANCEL_SESSION_ID.columnName).append(" TEXT, ")
                .append(MessageHistoryColumn.NEVER_SHOW_AGAIN.columnName).append(" INTEGER);")
                .toString();

        db.execSQL(CREATE_TABLE_MESSAGE_HISTORY);
    }

    private static void addProductIdentifier(SQLiteDatabase db){
        // Every product row is discarded here, so both product sync preferences are removed too.
        // Each table is emptied, dropped and recreated. product gets its text product_identifier
        // key, and widgetitem, personal_top_seller and credit get their current layouts, all
        // empty.
        MobileShopPrefs.remove(sContext.get(), MobileShopPrefKey.LAST_MANIFEST_SYNC);
        MobileShopPrefs.remove(sContext.get(), MobileShopPrefKey.PRODUCT_HASH);

        db.delete("product", null, null);
        db.delete("widgetitem", null, null);
        db.delete("personal_top_seller", null, null);
        db.delete("credit", null, null);

        db.execSQL("DROP TABLE " + "product");
        db.execSQL("DROP TABLE " + "widgetitem");
        db.execSQL("DROP TABLE " + "personal_top_seller");
        db.execSQL("DROP TABLE " + "credit");

        createTableProduct(db);
        createTableAppWidgetItem(db);
        createTablePersonalTopSeller(db);
        createTableCredit(db);
    }

    /**
     * Rebuilds favorite and rewrites each row through Java objects instead of a single INSERT ...
     * SELECT, because the product identifier and the field values JSON both have to be converted.
     */
    private static void updateProductIdentifierInFavorites(SQLiteDatabase db) {
        db.execSQL("DROP TRIGGER IF EXISTS fk_insert_favorite_favorite_product_id");

        db.execSQL("ALTER TABLE " + "favorite" + " RENAME TO favorite_old");

        createTableFavorite(db);

        String sqlStatement = new StringBuilder()
                .append("SELECT ")
                .append(FavoriteColumn.FAVORITE_ID.columnName + ", ")
                .append(FavoriteColumn.BACKEND_KEY.columnName + ", ")
                .append(FavoriteColumn.FAVORITE_ORDER.columnName + ", ")
                .append(FavoriteColumn.FAVORITE_NAME.columnName + ", ")
                .append(FavoriteColumn.FAVORITE_PRODUCT_ID_OLD.columnName + ", ")
                .append(FavoriteColumn.PRODUCT_REF.columnName + ", ")
                .append(FavoriteColumn.PRODUCT_PATH.columnName + ", ")
                .append(FavoriteColumn.FAVORITE_FIELD_VALUES.columnName + ", ")
                .append(FavoriteColumn.FAVORITE_FIELD_SUMMARY.columnName + " ")
                .append("FROM favorite_old")
                .toString();

        Cursor crs = db.rawQuery(sqlStatement, null);
        ContentValues values = new ContentValues();
        int productId;
        while (crs.moveToNext()) {
            values.clear();

            // The old numeric id is read with getInt, and the new identifier is built from it with
            // a fixed prefix and alias. Its getIdentifier text is what gets stored.
            productId = crs.getInt(crs.getColumnIndex(FavoriteColumn.FAVORITE_PRODUCT_ID_OLD.columnName));
            ProductIdentifier productIdentifier = new ProductIdentifier(productId);
            productIdentifier.setPrefix("TICKeos");
            productIdentifier.setAlias("tickeos");

            String fieldValuesJson = crs.getString(crs.getColumnIndex(FavoriteColumn.FAVORITE_FIELD_VALUES.columnName));
            // The stored field values are a JSON CartProduct, and its own identifier is rebuilt
            // from its numeric product id.
            CartProduct cartProduct = GsonProvider.getGson().fromJson(String.valueOf(fieldValuesJson), CartProduct.class);
            cartProduct.setIdentifier(new ProductIdentifier(cartProduct.getProductId()));

            JsonObject fieldValuesJsonObject = cartProduct.getFieldValues();
            if (fieldValuesJsonObject != null) {
                // Each nested field value is parsed as a CartProduct too. When parsing yields one,
                // its identifier is rebuilt and the entry's value is replaced in place, so the
                // JsonObject set back below carries the updated nested products.
                for (Map.Entry<String, JsonElement> field : fieldValuesJsonObject.entrySet()) {
                    CartProduct sub = GsonProvider.getGson().fromJson(field.getValue(), CartProduct.class);
                    if (sub != null) {
                        sub.setIdentifier(new ProductIdentifier(sub.getProductId()));
                        field.setValue(GsonProvider.getGson().toJsonTree(sub, CartProduct.class));
                    }
                }
            }

            cartProduct.setFieldValues(fieldValuesJsonObject);

            // The id, backend key, order, name, ref, path and summary are copied unchanged; only
            // the product identifier and the field values JSON are new.
            values.put(FavoriteColumn.FAVORITE_ID.columnName, crs.getInt(crs.getColumnIndex(FavoriteColumn.FAVORITE_ID.columnName)));
            values.put(FavoriteColumn.BACKEND_KEY.columnName, crs.getString(crs.getColumnIndex(FavoriteColumn.BACKEND_KEY.columnName)));
            values.put(FavoriteColumn.FAVORITE_ORDER.columnName, crs.getString(crs.getColumnIndex(FavoriteColumn.FAVORITE_ORDER.columnName)));
            values.put(FavoriteColumn.FAVORITE_NAME.columnName, crs.getString(crs.getColumnIndex(FavoriteColumn.FAVORITE_NAME.columnName)));
            values.put(FavoriteColumn.FAVORITE_PRODUCT_IDENTIFIER.columnName, productIdentifier.getIdentifier());
            values.put(FavoriteColumn.PRODUCT_REF.columnName, crs.getString(crs.getColumnIndex(FavoriteColumn.PRODUCT_REF.columnName)));
            values.put(FavoriteColumn.PRODUCT_PATH.columnName, crs.getString(crs.getColumnIndex(FavoriteColumn.PRODUCT_PATH.columnName)));
            values.put(FavoriteColumn.FAVORITE_FIELD_VALUES.columnName, GsonProvider.getGson().toJson(cartProduct));
            values.put(FavoriteColumn.FAVORITE_FIELD_SUMMARY.columnName, crs.getString(crs.getColumnIndex(FavoriteColumn.FAVORITE_FIELD_SUMMARY.columnName)));

            db.insert("favorite", null, values);
        }

        crs.close();
        db.execSQL("DROP TABLE favorite_old");

    }

    private static void upgradeTableProductAddTicketDescriptionHtml(SQLiteDatabase db) {
        // Adding the HTML description column also clears products and both sync preferences. If
        // the column already exists, nothing changes.
        List<String> prefColumns = getTableColumns(db, "product");
        if (!prefColumns.contains(TicketProductColumn.TICKET_DESCRIPTION_HTML.columnName)) {
            String COLUMN_DEF = TicketProductColumn.TICKET_DESCRIPTION_HTML.columnName + " TEXT;";
            db.execSQL("ALTER TABLE " + "product" + " ADD COLUMN " + COLUMN_DEF);
            db.execSQL("DELETE FROM " + "product");
            MobileShopPrefs.remove(sContext.get(), MobileShopPrefKey.LAST_MANIFEST_SYNC);
            MobileShopPrefs.remove(sContext.get(), MobileShopPrefKey.PRODUCT_HASH);
        }
    }

}
