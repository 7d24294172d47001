package unnamed;

import java.io.Serializable;

/**
 * One level of a category: its name, whether it was finished, and its short names.
 */
public class CategoryItem implements Serializable {
    public String name;
    public boolean isFinished;
    public String shortName;
    public String shortNamePlan;

    public CategoryItem(String name, boolean isFinished) {
        this.name = name;
        this.isFinished = isFinished;
    }
}
