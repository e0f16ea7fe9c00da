// Stand-in for the afinal library's FinalDb: opens the named SQLite database through an SQLiteOpenHelper.
package net.tsz.afinal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FinalDb {

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    /**
     * isDebug is ignored here, while afinal logs its SQL when it is true, and the FinalDb returned
     * has none of afinal's save or find methods.
     */
    public static FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
                                 final DbUpdateListener dbUpdateListener) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                dbUpdateListener.onUpgrade(db, oldVersion, newVersion);
            }
        };
        helper.getWritableDatabase();
        return new FinalDb();
    }
}
