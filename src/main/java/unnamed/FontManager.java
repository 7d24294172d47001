/*
 * Lazily created singleton that builds each of its two typefaces on first request and keeps it. If
 * creating one throws, Typeface.DEFAULT is cached in its place and returned from then on.
 */
package unnamed;

import android.graphics.Typeface;

public class FontManager {

    private static FontManager instance;
    private Typeface condensedTypeface;
    private Typeface robotoTypeface;

    private FontManager(){}

    /**
     * Only getInstance is synchronized; the typeface getters are not.
     */
    public synchronized static FontManager getInstance(){
        if (instance == null){
            instance = new FontManager();
        }
        return instance;
    }

    public Typeface getCondensedTypeface(){
        if (condensedTypeface == null) {
            try {
                condensedTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
                condensedTypeface = Typeface.DEFAULT;
            }
        }
        return condensedTypeface;
    }

    public Typeface getRobotoTypeface(){
        if (robotoTypeface == null) {
            try {
                // Loads the font by file path from the system fonts directory rather than by
                // family name.
                robotoTypeface = Typeface.createFromFile("/system/fonts/Roboto-Regular.ttf");
            } catch (Exception e) {
                e.printStackTrace();
                robotoTypeface = Typeface.DEFAULT;
            }
        }
        return robotoTypeface;
    }
}
