package unnamed;

/**
 * One row of the "workout" table: date is the start, temp4 the end time, during the time spent;
 * temp5 is the number of actions done, temp6 the day's action count, temp1 the exercise count.
 */
public class WorkoutRecord {
    private int id = -1;
    private int uid;
    private long date;
    private long temp4;
    private long during;
    private int category;
    private int level;
    private int day;
    private int temp5;
    private int temp6;
    private String temp1 = "";
    private String temp2 = "";
    private String temp3 = "";

    public WorkoutRecord() {
    }

    public WorkoutRecord(long date, long temp4, long during, int category, int level, int day,
                         int temp5, int temp6, String temp1) {
        this.date = date;
        this.temp4 = temp4;
        this.during = during;
        this.category = category;
        this.level = level;
        this.day = day;
        this.temp5 = temp5;
        this.temp6 = temp6;
        this.temp1 = temp1;
    }

    public WorkoutRecord(int id, int uid, long date, long temp4, long during, int category, int level,
                         int day, int temp5, int temp6, String temp1) {
        this(date, temp4, during, category, level, day, temp5, temp6, temp1);
        this.id = id;
        this.uid = uid;
    }

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public long getDate() {
        return date;
    }

    public long getTemp4() {
        return temp4;
    }

    public long getDuring() {
        return during;
    }

    public int getCategory() {
        return category;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getDay() {
        return day;
    }

    public int getTemp5() {
        return temp5;
    }

    public int getTemp6() {
        return temp6;
    }

    public String getTemp1() {
        return temp1;
    }

    public String getTemp2() {
        return temp2;
    }

    public String getTemp3() {
        return temp3;
    }

    public int getCompletedCount() {
        return temp5;
    }

    public int getTotalCount() {
        return temp6;
    }

    /** temp1 as a number: the exercise count the calories are reckoned from; 0 if unset. */
    public int getExerciseCount() {
        try {
            return Integer.parseInt(temp1);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
