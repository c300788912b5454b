/*
 * Stores rows in tables of a single SQLite database file, shared by every instance through a
 * lazily created DatabaseHelper singleton. createTable records each table's first column as its
 * key, and has, query and delete depend on that record, so they return false or empty for tables
 * not created through the same instance. Statements are built as SQL text with single quotes
 * doubled by validateString, then run through run(), which logs and reports false on failure.
 * mHasNewData marks tables written since the last queryIfHasNew call, so callers can poll for
 * changes.
 */
package csdk.gluapptracking.util;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import csdk.gluapptracking.util.log.YLogger;
import csdk.gluapptracking.util.log.YLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqlHelper {

    private final YLogger mLog = YLoggerFactory.getLogger(getClass());

    private SQLiteDatabase mDB;
    /**
     * Table name to the name of its first column, filled only by a successful createTable.
     */
    private Map<String, String> mMainKeys;
    /**
     * True after createTable or add on a table, set back to false by queryIfHasNew.
     */
    private Map<String, Boolean> mHasNewData;

    public SqlHelper(Context context) {
        // Opens the writable database as soon as the helper is built.
        mDB = DatabaseHelper.getDatabase(context);
        mMainKeys = new HashMap<>();
        mHasNewData = new HashMap<>();
    }

    /**
     * Column i gets type i, and the first column becomes the primary key. Example: ("ev",
     * {"id","n"}, {"TEXT","REAL"}) gives CREATE TABLE IF NOT EXISTS ev ('id' TEXT PRIMARY KEY
     * UNIQUE, 'n' REAL). An existing table keeps its columns, but it is still registered with the
     * new first column name.
     */
    public boolean createTable(String tableName, String[] columnNames, String[] columnTypes){

        if(!Common.isNullOrEmpty(tableName) && !Common.isNullOrEmpty(columnNames)
                && !Common.isNullOrEmpty(columnTypes)
                && columnNames.length == columnTypes.length){

            StringBuilder sb =  new StringBuilder();
            sb.append(String.format("CREATE TABLE IF NOT EXISTS %s (", tableName));

            for (int i = 0; i < columnNames.length; ++i){
                if(i != 0){
                    sb.append(", ");
                }

                sb.append(String.format("'%s' %s", validateString(columnNames[i]), columnTypes[i]));

                if(i == 0){
                    sb.append(" PRIMARY KEY UNIQUE");
                }
            }
            sb.append(")");

            if(run(sb.toString())){
                // The table is registered only after the statement has run without error.
                mMainKeys.put(tableName, columnNames[0]);
                mHasNewData.put(tableName, true);
                return true;
            }
        }

        return false;
    }

    /**
     * Values are positional, in column order. Only String, Double, Boolean (written as 1 or 0) and
     * null are accepted; any other type, Integer or Long included, returns false before any SQL
     * runs. Example: {"it's", 2.5, true} gives VALUES ('it''s', 2.5, 1).
     */
    public boolean add(String tableName, Object[] values){

        if(!Common.isNullOrEmpty(tableName) && !Common.isNullOrEmpty(values)){

            StringBuilder sb = new StringBuilder();

            // OR IGNORE skips a row whose key already exists without an error, so add still
            // returns true.
            sb.append(String.format("INSERT OR IGNORE INTO %s VALUES (", tableName));

            for (int i = 0; i < values.length; ++i) {
                if(i != 0){
                    sb.append(", ");
                }

                Object value = values[i];
                if(value instanceof String){
                    sb.append(String.format("'%s'", validateString((String) value)));
                } else if(value instanceof Double){
                    sb.append(value.toString());
                } else if(value instanceof Boolean){
                    sb.append(((boolean)value) ? 1 : 0);
                } else if(value == null){
                    sb.append("NULL");
                } else {
                    return false;
                }
            }

            sb.append(")");

            // The flag is set before the insert runs, whether or not it succeeds. Locking on this
            // keeps the flag update and the insert from interleaving with the read and reset in
            // queryIfHasNew.
            synchronized (this) {
                mHasNewData.put(tableName, true);
                return run(sb.toString());
            }
        }
        return false;
    }

    /**
     * With a null mainKey the question becomes whether the table has any row at all.
     */
    public boolean has(String tableName, String mainKey){

        boolean result = false;

        if (!Common.isNullOrEmpty(tableName)
                && !Common.isNullOrEmpty(mMainKeys.get(tableName))) {

            Cursor cursor = null;

            try {

                String where = "";

                if (mainKey != null) {
                    where = String.format(" WHERE %s = '%s'",
                            mMainKeys.get(tableName),
                            validateString(mainKey));
                }

                String query = String.format("SELECT EXISTS (SELECT * FROM %s%s)", tableName, where);
                cursor = mDB.rawQuery(query, null);

                // EXISTS yields a single row holding 1 or 0.
                while (cursor.moveToNext()) {

                    long exists = cursor.getLong(0);
                    result = (exists == 1);
                }

            } catch (Exception e) {

                // A failed query is logged and reported as false.
                mLog.d("HAS", "Exception", e.getMessage());

                if (cursor != null) {
                    cursor.close();
                }

                return false;

            } finally {

                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Returns each matching row as a column-to-value map, or every row when mainKey is null.
     */
    public List<Map<String, Object>> query(String tableName, String mainKey){

        List<Map<String, Object>> entrys = new ArrayList<>();

        if (!Common.isNullOrEmpty(tableName) && !Common.isNullOrEmpty(mMainKeys.get(tableName))){

            Cursor cursor = null;

            try {

                String where = "";

                if(mainKey != null){
                    where = String.format(" WHERE %s = '%s'", mMainKeys.get(tableName), validateString(mainKey));
                }

                String query = String.format("SELECT * FROM %s%s", tableName, where);

                cursor = mDB.rawQuery(query, null);

                while (cursor.moveToNext()) {

                    Map<String, Object> entry = new HashMap<>();

                    for (int i = 0; i < cursor.getColumnCount(); ++i) {

                        String columnName = cursor.getColumnName(i);

                        // getType gives the storage class of the column. A BLOB column hits the
                        // else branch and drops the whole row instead of adding a partial map.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                            int type = cursor.getType(i);
                            if(type == Cursor.FIELD_TYPE_STRING){
                                entry.put(columnName, cursor.getString(i));
                            } else if(type == Cursor.FIELD_TYPE_INTEGER){
                                entry.put(columnName, cursor.getLong(i));
                            } else if(type == Cursor.FIELD_TYPE_FLOAT){
                                entry.put(columnName, cursor.getDouble(i));
                            } else if(type == Cursor.FIELD_TYPE_NULL){
                                entry.put(columnName, null);
                            } else {
                                entry = null;
                                break;
                            }
                        } else {
                            // Before Honeycomb the cursor has no getType, so the type is read from
                            // the SQLiteCursor's window at the current row.
                            if(cursor instanceof SQLiteCursor){
                                CursorWindow window = ((SQLiteCursor)cursor).getWindow();
                                int pos = cursor.getPosition();
                                if(window.isString(pos, i)){
                                    entry.put(columnName, window.getString(pos, i));
                                } else if(window.isLong(pos, i)){
                                    entry.put(columnName, window.getLong(pos, i));
                                } else if(window.isFloat(pos, i)){
                                    entry.put(columnName, window.getDouble(pos, i));
                                } else if(window.isNull(pos, i)){
                                    entry.put(columnName, null);
                                } else {
                                    entry = null;
                                    break;
                                }
                            } else {
                                // Column types cannot be read from other cursor kinds; skip the row
                                entry = null;
                                break;
                            }
                        }
                    }

                    if(entry != null){
                        entrys.add(entry);
                    }
                }

            } catch (Exception e) {

                // On failure the caller gets an empty list, never the rows read so far.
                mLog.d("QUERY", "Exception", e.getMessage());

                if (cursor != null) {
                    cursor.close();
                }

                return new ArrayList<>();

            } finally {

                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return entrys;
    }

    /**
     * Returns null when nothing was written since the last call, otherwise the rows, which may be
     * an empty list. The table must already have been flagged by createTable or add, because the
     * Boolean is unboxed.
     */
    public List<Map<String, Object>> queryIfHasNew(String tableName, String mainKey){
        List<Map<String, Object>> result = null;
        synchronized (this) {
            if (mHasNewData.get(tableName)) {
                // The flag is cleared before querying, so an add arriving after this point sets it
                // again and is seen by the next call.
                mHasNewData.put(tableName, false);
                result = query(tableName, mainKey);
            }
        }
        return result;
    }

    /**
     * A key is required here, unlike in has and query. The result is true whenever the statement
     * runs, even if no row matched.
     */
    public boolean delete(String tableName, String mainKey){

        if (!Common.isNullOrEmpty(tableName) &&
                !Common.isNullOrEmpty(mainKey) &&
                !Common.isNullOrEmpty(mMainKeys.get(tableName))) {

            String query = String.format("DELETE FROM %s WHERE %s = '%s'", tableName,
                    mMainKeys.get(tableName), validateString(mainKey));
            return run(query);
        }
        return false;
    }

    private boolean run(String query) {
        try {
            mDB.execSQL(query);
        } catch (Exception e) {
            mLog.d("RUN", "Exception", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Doubles single quotes so that a value stays inside a quoted SQL literal; for example, it's
     * becomes it''s.
     */
    private String validateString(String value){
        return value.replace("'", "''");
    }

    /**
     * onCreate and onUpgrade do nothing because tables are created on demand by createTable.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "AppTracking.db";
        private static final int DATABASE_VERSION = 1;

        private static volatile DatabaseHelper mInstance;

        private DatabaseHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Double-checked locking on the volatile field builds one helper per process. The first
         * context passed wins, and later contexts are ignored.
         */
        public static SQLiteDatabase getDatabase(Context context){
            if(mInstance == null){
                synchronized (DatabaseHelper.class){
                    if(mInstance == null) {
                        mInstance = new DatabaseHelper(context);
                    }
                }
            }
            return mInstance.getWritableDatabase();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {}

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    }
}
