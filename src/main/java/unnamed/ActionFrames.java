package unnamed;

import java.io.Serializable;

/**
 * One frame of an exercise animation: the asset path of its picture and how long it shows (ms).
 */
public class ActionFrames implements Serializable {

    private final String path;
    private final int duration;

    public ActionFrames(String path, int duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }
}
