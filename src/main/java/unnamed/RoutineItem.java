package unnamed;

/**
 * One routine row of the Routines page: cover and icon, title, number of workouts and total time
 * in milliseconds. id is the routine's day position (-2 morning, -3 sleep).
 */
public class RoutineItem {
    public int id;
    public int coverRes;
    public int iconRes;
    public String title;
    public int workoutCount;
    public long totalTime;
    public int flag;

    public RoutineItem(int id, int coverRes, int iconRes, String title, int workoutCount, long totalTime, int flag) {
        this.id = id;
        this.coverRes = coverRes;
        this.iconRes = iconRes;
        this.title = title;
        this.workoutCount = workoutCount;
        this.totalTime = totalTime;
        this.flag = flag;
    }
}
