/*
 * Wraps one shared SQLite database and builds SQL text for tables whose first column is the
 * primary key. createTable records that key column in mMainKeys, and has, query and delete return
 * false or an empty list for tables this instance has not registered. mHasNewData marks tables
 * touched by createTable or add, so queryIfHasNew returns rows once and then null until the next
 * add. Failures are logged and reported as false or an empty list instead of being thrown.
 */
package csdk.gluiap.util;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import csdk.gluiap.util.log.YLogger;
import csdk.gluiap.util.log.YLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqlHelper {
    private SQLiteDatabase mDB;
    private Map<String, String> mMainKeys;
    private Map<String, Boolean> mHasNewData;

    private final YLogger mLog = YLoggerFactory.getLogger(this.getClass());
    
    /**
     * This is a lazily created helper for the whole process, built with double-checked locking on
     * the volatile field. The Context from the first call is kept, and later contexts are ignored.
     * onCreate and onUpgrade do nothing, and tables come only from createTable.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        // The singleton instance
        private static volatile DatabaseHelper mInstance;

        // Database Version
        private static final int DATABASE_VERSION = 2;

        // Database Name
        private static final String DATABASE_NAME = "InAppPurchase.db";

        private DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public static SQLiteDatabase getDatabase(Context context) {
            if (mInstance == null) {
                synchronized (DatabaseHelper.class) {
                    if (mInstance == null) {
                        mInstance = new DatabaseHelper(context);
                    }
                }
            }
            // SQLiteOpenHelper keeps the database it opened, so each call returns the same open
            // connection.
            return mInstance.getWritableDatabase();
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
        }

        // Upgrading database
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public SqlHelper(final Context context) {
        mDB = DatabaseHelper.getDatabase(context);
        mMainKeys = new HashMap<String, String>();
        mHasNewData = new HashMap<String, Boolean>();
    }

    /**
     * For example, ("t", {"id","n"}, {"TEXT","REAL"}) builds CREATE TABLE IF NOT EXISTS t ('id'
     * TEXT PRIMARY KEY UNIQUE, 'n' REAL). Column names are quote-escaped, and types are inserted
     * as given.
     */
    public boolean createTable(final String table, final String[] columns, final String[] types) {
        if (Common.isNullOrEmpty(table) || Common.isNullOrEmpty(columns) || Common.isNullOrEmpty(types) || columns.length != types.length) {
            return false;
        }

        StringBuilder query = new StringBuilder();
        query.append(String.format("CREATE TABLE IF NOT EXISTS %s (", table));

        for (int i = 0; i < columns.length; i++) {
            if(i != 0) {
                query.append(", ");
            }
            query.append(String.format("'%s' %s", validateString(columns[i]),types[i]));
            if(i == 0) {
                query.append(" PRIMARY KEY UNIQUE");
            }
        }
        query.append(")");

        // IF NOT EXISTS succeeds on an existing table too, so the key column is registered for
        // tables created earlier as well.
        if (run(query.toString())) {
            mMainKeys.put(table, columns[0]);
            mHasNewData.put(table, true);
            return true;
        }
        return false;
    }

    public boolean add(final String table, final Object[] objects) {
        if (Common.isNullOrEmpty(table) || Common.isNullOrEmpty(objects)) {
            return false;
        }

        StringBuilder query = new StringBuilder();
        // Values are positional and must match the table's column order and count. OR IGNORE skips
        // a row whose primary key already exists, and run still returns true in that case.
        query.append(String.format("INSERT OR IGNORE INTO %s VALUES (", table));

        for (int i = 0; i < objects.length; i++) {
            if(i != 0) {
                query.append(", ");
            }
            Object object = objects[i];
            // Only String, Double, Boolean and null are accepted; any other type, even Integer or
            // Long, returns false before the statement runs. For example, {"a", 1.5, true, null}
            // gives ('a', 1.5, 1, NULL).
            if(object instanceof String) {
                query.append(String.format("'%s'", validateString((String)object)));
            } else if(object instanceof Double) {
                query.append(object);
            } else if(object instanceof Boolean) {
                query.append((boolean)object ? 1 : 0);
            } else {
                if (object != null) {
                    return false;
                }
                query.append("NULL");
            }
        }
        query.append(")");

        synchronized(this) {
            // The flag is set even when the insert fails or is ignored, so the next queryIfHasNew
            // reads the table again. It shares a lock with queryIfHasNew.
            mHasNewData.put(table, true);
            return run(query.toString());
        }
    }

    public boolean has(final String table, final String main) {
        if (Common.isNullOrEmpty(table) || Common.isNullOrEmpty(mMainKeys.get(table))) {
            return false;
        }
        boolean result = false;
        Cursor cursor = null;
        try {
            // A null main checks whether the table has any row at all; otherwise it matches on the
            // registered key column. EXISTS gives 1 or 0.
            String query = String.format("SELECT EXISTS (SELECT * FROM %s%s)", table, (main != null)? String.format(" WHERE %s = '%s'", mMainKeys.get(table), validateString(main)):"");
            // Checking whether any matching row exists
            cursor = mDB.rawQuery(query, null);
            if (cursor.moveToNext()) {
                result = (cursor.getLong(0) == 1);
            }
        } catch (Exception e) {
            mLog.d("HAS", "Exception", e.getMessage());
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public List<Map<String, Object>> query(final String table, final String main) {
    	
    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    	
        if (Common.isNullOrEmpty(table) || Common.isNullOrEmpty(mMainKeys.get(table))) {
            return list;
        }

        Cursor cursor = null;
        try {
            String query = String.format("SELECT * FROM %s%s", table, (main != null)? String.format(" WHERE %s = '%s'", mMainKeys.get(table), validateString(main)):"");
            cursor = mDB.rawQuery(query, null);
            while (cursor.moveToNext()) {
                Map<String, Object> item = new HashMap<String, Object>();
                boolean valid = true;
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String key = cursor.getColumnName(i);
                    // Cursor.getType needs API 11. Older devices read the type straight from the
                    // SQLiteCursor's CursorWindow at the current row. In both paths a row holding
                    // a BLOB, or any other unhandled type, is dropped instead of failing the
                    // query.
                    if(Build.VERSION.SDK_INT >= 11) {
                        int type = cursor.getType(i);
                        if(type == Cursor.FIELD_TYPE_STRING) {
                            item.put(key, cursor.getString(i));
                        } else if(type == Cursor.FIELD_TYPE_INTEGER) {
                            item.put(key,  cursor.getLong(i));
                        } else if(type == Cursor.FIELD_TYPE_FLOAT) {
                            item.put(key, cursor.getDouble(i));
                        } else if(type == Cursor.FIELD_TYPE_NULL) {
                            item.put(key, null);
                        } else {
                            valid = false;
                            break;
                        }
                    } else {
                        if(cursor instanceof SQLiteCursor) {
                            CursorWindow w = ((SQLiteCursor)cursor).getWindow();
                            int p = cursor.getPosition();
                            if(w.isString(p,i)) {
                                item.put(key, w.getString(p, i));
                            } else if(w.isLong(p, i)) {
                                item.put(key, w.getLong(p,i));
                            } else if(w.isFloat(p, i)) {
                                item.put(key, w.getDouble(p, i));
                            } else if(w.isNull(p, i)) {
                                item.put(key, null);
                            } else {
                                valid = false;
                                break;
                            }
                        } else {
                            valid = false;
                            break;
                        }
                    }
                }
                if(valid) {
                    list.add(item);
                }
            }
        } catch (Exception e) {
            mLog.d("QUERY", "Exception", e.getMessage());
            // An exception part-way through throws away the rows already collected and returns an
            // empty list.
            list = new ArrayList<Map<String, Object>>();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    public List<Map<String, Object>> queryIfHasNew(final String table, final String main) {
        synchronized (this) {
            // The flag is cleared and the rows are read while holding the same lock add uses, so
            // an add waits until this read is done and then sets the flag again.
            if(mHasNewData.get(table)) {
                mHasNewData.put(table, false);
                return query(table, main);
            }
            return null;
        }
    }

    public boolean delete(final String table, final String main) {
        if (Common.isNullOrEmpty(table) || Common.isNullOrEmpty(main) || Common.isNullOrEmpty(mMainKeys.get(table))) {
            return false;
        }
        // This deletes by primary key only; a null or empty main returns false without touching
        // the table.
        return run(String.format("DELETE FROM %s WHERE %s = '%s'", table, mMainKeys.get(table), validateString(main)));
    }

    private boolean run(final String query) {
        try {
            // execSQL errors are logged and turned into a false return value.
            mDB.execSQL(query);
        } catch (Exception e) {
            mLog.d("RUN", "Exception", e.getMessage());
            return false;
        }
        return true;
    }

    private String validateString(final String str) {
        // Single quotes are doubled for use inside an SQL string literal, so O'Neil becomes
        // O''Neil.
        return str.replace("\'", "''");
    }
}
