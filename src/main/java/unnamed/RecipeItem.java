/*
 * Plain holder for one recipe entry: name, image path, selection flag and two listener references.
 */
package unnamed;

import com.cylalor.sevendays.recipe.SevenDaysRecipeManager;

public class RecipeItem {
    public SevenDaysRecipeManager.RecipeDataListener category;

    public SevenDaysRecipeManager.RecipeStateListener recipeDetail;
    public String name;
    public String imagePath;
    public boolean selected;    //是否被选中
}
