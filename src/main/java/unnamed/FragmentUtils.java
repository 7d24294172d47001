/*
 * Replaces the fragment in a container view with a tagged fragment, printing and dropping any
 * exception.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    public static void replaceFragment(FragmentManager fragmentManager, int container, Fragment fragment, String tag) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(container, fragment, tag);
            // This commit is allowed after state has been saved, where commit would throw, but the
            // change can then be lost on restore.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
