/*
 * Collects the workout records of one week between an inclusive start and end timestamp, and
 * reports how many it holds and the sum of their durations. addRecord does not test the date, so
 * the caller decides which records belong here, for example with isInWeek.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The workouts of one Sunday-to-Saturday week; start and end are the day starts of that Sunday
 * and Saturday.
 */
public class WorkoutWeek {
    private final long startMillis;
    private final long endMillis;
    private final List<WorkoutRecord> workouts = new ArrayList<>();

    public WorkoutWeek(long startMillis, long endMillis) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    public boolean isInWeek(long date) {
        // Both ends are inclusive, but end is the start of the last day, so a timestamp later that
        // same day fails unless dates are stored as day starts.
        return date >= startMillis && date <= endMillis;
    }

    public void addRecord(WorkoutRecord record) {
        workouts.add(record);
    }

    public long getStartMillis() {
        return startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public int getWorkoutCount() {
        return workouts.size();
    }

    public long getTotalDuration() {
        long total = 0;
        for (WorkoutRecord record : workouts) {
            total += record.getDuring();
        }
        return total;
    }

    public List<WorkoutRecord> getWorkouts() {
        // Returns the live list, so a caller's changes alter the count and the total.
        return workouts;
    }
}
