package csdk.gluiap.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A helper class used to manage the InAppPurchase database.
 */
public class InAppPurchaseOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "InAppPurchase.db";
    private static final int DATABASE_VERSION = 2;

    /**
     * Creates a new InAppPurchase database helper object.
     * 
     * @param context The context to retrieve the database.
     */
    public InAppPurchaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create the table for unconsumed purchases.
        String createUnconsumedTableQuery = "CREATE TABLE unconsumed (transactionId TEXT PRIMARY KEY UNIQUE, productId TEXT UNIQUE, validationRequestBody TEXT UNIQUE);";
        db.execSQL(createUnconsumedTableQuery);

        // Create the table for unconsumed GVs.
        String createUnconsumedGVTableQuery = "CREATE TABLE unconsumedgvs (transactionId TEXT PRIMARY KEY UNIQUE, productId TEXT UNIQUE, validationRequestBody TEXT UNIQUE);";
        db.execSQL(createUnconsumedGVTableQuery);

        // Create the table for consumed GVs.
        String createConsumedGVTableQuery = "CREATE TABLE consumedgvs (transactionId TEXT PRIMARY KEY UNIQUE, productId TEXT UNIQUE, validationRequestBody TEXT UNIQUE);";
        db.execSQL(createConsumedGVTableQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
