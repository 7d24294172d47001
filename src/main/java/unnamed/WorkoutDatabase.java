/*
 * Stores and reads rows of the workout table through WorkoutDbHelper, builds WorkoutRecord objects
 * from each row, and groups them by day or by GMT calendar week. Every method opens its own helper
 * and database and closes the cursor, database and helper in finally, so calls never share an open
 * connection. Failures are caught and logged through AnalyticsUtils with a tag. They then become
 * an empty or partial list or a false result, not a thrown exception. Reads sort or filter by
 * temp4, while day grouping keys on date.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylalor.thirtydaylib.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class WorkoutDatabase {

    /**
     * Writes every field back to rows that already exist. An exception stops the loop, so rows
     * updated before it stay changed while later records are not written.
     */
    public static void saveWorkouts(Context context, List<WorkoutRecord> records) {
        WorkoutDbHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new WorkoutDbHelper(context);
            db = helper.getWritableDatabase();
            for (WorkoutRecord record : records) {
                ContentValues values = new ContentValues();
                // Unlike saveWorkout, _id and uid are included, so the update also rewrites those
                // columns with the record's values.
                values.put("_id", record.getId());
                values.put("uid", record.getUid());
                values.put("date", record.getDate());
                values.put("during", record.getDuring());
                values.put("category", record.getCategory());
                values.put("level", record.getLevel());
                values.put("day", record.getDay());
                values.put("temp4", record.getTemp4());
                values.put("temp5", record.getTemp5());
                values.put("temp6", record.getTemp6());
                values.put("temp1", record.getTemp1());
                values.put("temp2", record.getTemp2());
                values.put("temp3", record.getTemp3());
                // Only records that already have a row are updated; new ones are skipped.
                if (record.getId() != -1) {
                    // The row is matched by the record's id, so a record whose row no longer
                    // exists updates nothing.
                    db.update("workout", values, "_id=" + record.getId(), null);
                }
            }
        } catch (Exception e) {
            AnalyticsUtils.logException(context, "DataBaseUtils-1", e, false);
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
    }

    /**
     * Updates the row when the record has an id and inserts a new row otherwise; it leaves _id to
     * the database and does not write uid. Returns false when an exception is thrown or insert
     * reports -1.
     */
    public static boolean saveWorkout(Context context, WorkoutRecord record) {
        long id = -1;
        WorkoutDbHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new WorkoutDbHelper(context);
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("date", record.getDate());
            values.put("during", record.getDuring());
            values.put("category", record.getCategory());
            values.put("level", record.getLevel());
            values.put("day", record.getDay());
            values.put("temp4", record.getTemp4());
            values.put("temp5", record.getTemp5());
            values.put("temp6", record.getTemp6());
            values.put("temp1", record.getTemp1());
            values.put("temp2", record.getTemp2());
            values.put("temp3", record.getTemp3());
            if (record.getId() != -1) {
                id = db.update("workout", values, "_id=" + record.getId(), null);
            } else {
                id = db.insert("workout", null, values);
            }
        } catch (Exception e) {
            AnalyticsUtils.logException(context, "DataBaseUtils-1", e, false);
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }

        // On the update path id holds the affected-row count, so even 0 rows yields true; only the
        // insert failure value -1 or an exception gives false.
        return id != -1 ? true : false;
    }

    /**
     * Returns one page of records, highest temp4 first; for example, offset 20 and size 10 give
     * the 21st through 30th rows of that order.
     */
    public static List<WorkoutRecord> loadWorkoutPage(Context context, int offset, int size) {
        List<WorkoutRecord> result = new ArrayList<>();
        WorkoutDbHelper helper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            helper = new WorkoutDbHelper(context);
            db = helper.getReadableDatabase();
            // The limit and offset clauses ride on the orderBy string, so size and offset go
            // straight into the SQL text.
            cursor = db.query("workout", null, null, null, null, null, "temp4 desc limit " + size + " offset " + offset);
            if (cursor != null) {
                // Only the columns passed to the WorkoutRecord constructor are read; temp2 and
                // temp3 are written by the save methods but not loaded here or by the other
                // loaders.
                while (cursor.moveToNext()) {
                    int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                    int uid = cursor.getInt(cursor.getColumnIndex("uid"));
                    long during = cursor.getLong(cursor.getColumnIndex("during"));
                    long date = cursor.getLong(cursor.getColumnIndex("date"));
                    long temp4 = cursor.getLong(cursor.getColumnIndex("temp4"));
                    int category = cursor.getInt(cursor.getColumnIndex("category"));
                    int level = cursor.getInt(cursor.getColumnIndex("level"));
                    int day = cursor.getInt(cursor.getColumnIndex("day"));
                    int temp5 = cursor.getInt(cursor.getColumnIndex("temp5"));
                    int temp6 = cursor.getInt(cursor.getColumnIndex("temp6"));
                    String temp1 = cursor.getString(cursor.getColumnIndex("temp1"));
                    WorkoutRecord workoutRecord = new WorkoutRecord(_id, uid, date, temp4, during, category, level, day, temp5, temp6, temp1);
                    result.add(workoutRecord);
                }
            }
        } catch (Exception e) {
            // The page, full and week loads share the tag DataBaseUtils-3, so the logged tag alone
            // does not tell them apart.
            AnalyticsUtils.logException(context, "DataBaseUtils-3", e, false);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
        return result;
    }

    /**
     * Loads every row, ordered by temp4 ascending when increase is true and descending otherwise;
     * rows are mapped the same way as in loadWorkoutPage.
     */
    public static List<WorkoutRecord> loadWorkouts(Context context, boolean increase) {
        List<WorkoutRecord> result = new ArrayList<>();
        WorkoutDbHelper helper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            helper = new WorkoutDbHelper(context);
            db = helper.getReadableDatabase();
            cursor = db.query("workout", null, null, null, null, null, increase ? "temp4 asc" : "temp4 desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                    int uid = cursor.getInt(cursor.getColumnIndex("uid"));
                    long during = cursor.getLong(cursor.getColumnIndex("during"));
                    long date = cursor.getLong(cursor.getColumnIndex("date"));
                    long temp4 = cursor.getLong(cursor.getColumnIndex("temp4"));
                    int category = cursor.getInt(cursor.getColumnIndex("category"));
                    int level = cursor.getInt(cursor.getColumnIndex("level"));
                    int day = cursor.getInt(cursor.getColumnIndex("day"));
                    int temp5 = cursor.getInt(cursor.getColumnIndex("temp5"));
                    int temp6 = cursor.getInt(cursor.getColumnIndex("temp6"));
                    String temp1 = cursor.getString(cursor.getColumnIndex("temp1"));
                    WorkoutRecord workoutRecord = new WorkoutRecord(_id, uid, date, temp4, during, category, level, day, temp5, temp6, temp1);
                    result.add(workoutRecord);
                }
            }
        } catch (Exception e) {
            AnalyticsUtils.logException(context, "DataBaseUtils-3", e, false);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
        return result;
    }

    /**
     * Returns the record with the highest temp4, reading the whole table to take one row. With no
     * rows it returns a new WorkoutRecord, never null.
     */
    public static WorkoutRecord loadLatestWorkout(Context context) {
        List<WorkoutRecord> records = loadWorkouts(context, false);
        if (records != null && records.size() > 0) {
            return records.get(0);
        } else {
            // An empty table, or a load that failed before reading any row, yields a WorkoutRecord
            // from the no-argument constructor.
            return new WorkoutRecord();
        }
    }

    /**
     * Returns rows whose temp4 lies in the inclusive range from start to end, sorted by date
     * newest first, so the filter and the order use different columns.
     */
    public static List<WorkoutRecord> loadWorkoutsBetween(Context context, long start, long end) {
        List<WorkoutRecord> result = new ArrayList<>();
        WorkoutDbHelper helper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            helper = new WorkoutDbHelper(context);
            db = helper.getReadableDatabase();
            cursor = db.query("workout", null, "temp4 >= " + start + " and temp4 <= " + end, null, null, null, "date desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                    int uid = cursor.getInt(cursor.getColumnIndex("uid"));
                    long during = cursor.getLong(cursor.getColumnIndex("during"));
                    long date = cursor.getLong(cursor.getColumnIndex("date"));
                    long temp4 = cursor.getLong(cursor.getColumnIndex("temp4"));
                    int category = cursor.getInt(cursor.getColumnIndex("category"));
                    int level = cursor.getInt(cursor.getColumnIndex("level"));
                    int day = cursor.getInt(cursor.getColumnIndex("day"));
                    int temp5 = cursor.getInt(cursor.getColumnIndex("temp5"));
                    int temp6 = cursor.getInt(cursor.getColumnIndex("temp6"));
                    String temp1 = cursor.getString(cursor.getColumnIndex("temp1"));
                    WorkoutRecord workoutRecord = new WorkoutRecord(_id, uid, date, temp4, during, category, level, day, temp5, temp6, temp1);
                    result.add(workoutRecord);
                }
            }
        } catch (Exception e) {
            AnalyticsUtils.logException(context, "DataBaseUtils-4", e, false);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
        return result;
    }

    /**
     * Buckets the records from loadWorkoutsBetween by toDayIndex of their date, so the map key
     * comes from date even though the range was chosen on temp4. Each list keeps the query's
     * date-descending order, and days with no records have no key.
     */
    public static HashMap<Integer, ArrayList<WorkoutRecord>> groupWorkoutsByDay(Context context, long start, long end) {
        HashMap<Integer, ArrayList<WorkoutRecord>> maps = new HashMap<>();
        List<WorkoutRecord> records = loadWorkoutsBetween(context, start, end);
        for (WorkoutRecord record : records) {
            int dayIndex = toDayIndex(record.getDate());
            ArrayList<WorkoutRecord> arr = maps.get(dayIndex);
            if (arr == null) {
                // A fresh list is created for a day seen for the first time; the put below stores
                // it, and putting an existing list again leaves the map unchanged.
                arr = new ArrayList<>();
            }
            arr.add(record);
            maps.put(dayIndex, arr);
        }
        return maps;
    }

    // Days since the epoch, rounded up to the next whole day.
    public static int toDayIndex(long date) {
        // Exact multiples of a day map to their own index and anything past one moves up: 86400000
        // gives 1, 86400001 and 90000000 give 2, and 0 gives 0.
        if (date % 86400000 == 0) {
            return (int) (date / 86400000);
        } else {
            return (int) (date / 86400000) + 1;
        }
    }

    /**
     * Reads every row, highest temp4 first, and builds WorkoutWeek groups in that order, starting
     * a new group whenever isInWeek rejects a row's date. Only consecutive rows can share a group.
     * If a row from another week separates rows of one week, that week appears twice in the
     * result.
     */
    public static List<WorkoutWeek> groupWorkoutsByWeek(Context context) {
        List<WorkoutWeek> result = new ArrayList<>();
        WorkoutDbHelper helper = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            helper = new WorkoutDbHelper(context);
            db = helper.getReadableDatabase();
            cursor = db.query("workout", null, null, null, null, null, "temp4 desc");
            if (cursor != null) {
                WorkoutWeek currentWeek = null;
                while (cursor.moveToNext()) {
                    int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                    int uid = cursor.getInt(cursor.getColumnIndex("uid"));
                    long during = cursor.getLong(cursor.getColumnIndex("during"));
                    long date = cursor.getLong(cursor.getColumnIndex("date"));
                    long temp4 = cursor.getLong(cursor.getColumnIndex("temp4"));
                    int category = cursor.getInt(cursor.getColumnIndex("category"));
                    int level = cursor.getInt(cursor.getColumnIndex("level"));
                    int day = cursor.getInt(cursor.getColumnIndex("day"));
                    int temp5 = cursor.getInt(cursor.getColumnIndex("temp5"));
                    int temp6 = cursor.getInt(cursor.getColumnIndex("temp6"));
                    String temp1 = cursor.getString(cursor.getColumnIndex("temp1"));
                    WorkoutRecord workoutRecord = new WorkoutRecord(_id, uid, date, temp4, during, category, level, day, temp5, temp6, temp1);
                    // First and last day (in GMT) of the week containing this record's date.
                    Calendar calendar = Calendar.getInstance();
                    // Fixing the zone to GMT makes the week boundaries independent of the device's
                    // time zone.
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                    calendar.setTimeInMillis(date);
                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so adding 1 minus it
                    // steps back to Sunday; a Wednesday (4) moves back 3 days. The time of day is
                    // kept, not reset to midnight.
                    calendar.add(Calendar.DAY_OF_MONTH, (1 - calendar.get(Calendar.DAY_OF_WEEK)));
                    long startWeekTime = calendar.getTimeInMillis();
                    // After the first step DAY_OF_WEEK is 1, so this adds 6 days and lands on
                    // Saturday at the same clock time.
                    calendar.add(Calendar.DAY_OF_MONTH, (7 - calendar.get(Calendar.DAY_OF_WEEK)));
                    long endWeekTime = calendar.getTimeInMillis();
                    // The boundaries computed above are used only when a new group starts; for
                    // later rows in the same group they are recomputed and then dropped.
                    if (currentWeek == null || !currentWeek.isInWeek(date)) {
                        currentWeek = new WorkoutWeek(startWeekTime, endWeekTime);
                        result.add(currentWeek);
                    }
                    // Records join the group in cursor order, highest temp4 first.
                    currentWeek.addRecord(workoutRecord);
                }
            }
        } catch (Exception e) {
            AnalyticsUtils.logException(context, "DataBaseUtils-3", e, false);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
        return result;
    }

}
