package unnamed;

/**
 * One entry of the weight log under "data_weight": weight in pounds, height in cm, date the day
 * start in milliseconds.
 */
public class WeightRecord {
    public double height;
    public double weight;
    public long date;

    public WeightRecord(double height, double weight, long date) {
        this.height = height;
        this.weight = weight;
        this.date = date;
    }
}
