/*
 * Supplies the speech texts the TTS library loads, through one lazily created shared instance.
 * Each load first passes the saved language index (default -1) to LayoutUtils.getLocale. It then
 * fetches voices from ThirtyDayManager and sets the session's test-result tip, and refreshes TTS
 * state last.
 */
package loseweight.weightloss.absworkout.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.zj.lib.tts.callbacks.TtsVoiceLoader;
import com.zj.lib.tts.SpeechText;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.data.UserSession;
import com.cylalor.thirtydaylib.util.LayoutUtils;
import com.cylalor.thirtydaylib.util.SpUtil;
import com.cylalor.thirtydaylib.util.TtsUtils;

import java.util.ArrayList;

import loseweight.weightloss.absworkout.R;

public class VoiceTextProvider implements TtsVoiceLoader {
    private static VoiceTextProvider instance = null;

    /**
     * Creates the instance on the first call and returns that same object after that.
     */
    public static VoiceTextProvider getInstance() {
        if (instance == null) {
            instance = new VoiceTextProvider();
        }

        return instance;
    }

    @Override
    public ArrayList<SpeechText> loadVoices(Context context, boolean defaultText, Resources resources) {
        LayoutUtils.getLocale(context, SpUtil.getInt(context, "langage_index", -1));
        ArrayList<SpeechText> list = new ArrayList<>();
        Log.e("-defaultText-", "+"+defaultText);
        // In default mode, fetch failures are caught and logged, so an empty or partial list is
        // still returned; the other branch lets exceptions propagate to the caller.
        if (defaultText) {
            try {
                list.addAll(ThirtyDayManager.getInstance(context.getApplicationContext()).getTtsVoices(defaultText));
                UserSession.getInstance().testResultTip = "Did you hear the test voice?";
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            list.addAll(ThirtyDayManager.getInstance(context.getApplicationContext()).getTtsVoices(defaultText));
            // Non-default mode takes the tip from the localized string resource instead of the
            // fixed English text.
            UserSession.getInstance().testResultTip = resources.getString(R.string.test_result_tip);
        }
        // Runs in both branches after the list is filled, even when default-mode fetching failed.
        TtsUtils.refresh(context);
        return list;
    }
}
