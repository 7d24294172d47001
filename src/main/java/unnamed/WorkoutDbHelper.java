/*
 * Opens the thirtydayfit.db SQLite database at version 1 and creates its single workout table on
 * first use. Each row has an auto-increment id, a uid that defaults to 0, integer date, during,
 * category, level and day columns, and spare columns temp1 to temp6.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WorkoutDbHelper extends SQLiteOpenHelper {
    private final String createTableSql = "CREATE TABLE workout (_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,uid INTEGER DEFAULT 0,date INTEGER,during INTEGER,category INTEGER,level INTEGER,day INTEGER,temp1 TEXT,temp2 TEXT,temp3 TEXT,temp4 INTEGER,temp5 INTEGER,temp6 INTEGER)";

    public WorkoutDbHelper(Context context) {
        super(context, "thirtydayfit.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(this.createTableSql);
    }

    /**
     * Empty upgrade, so raising the version number would leave the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }
}
