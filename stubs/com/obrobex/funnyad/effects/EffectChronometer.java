// Stand-in for the funny-ad effects library's com.obrobex.funnyad.effects.EffectChronometer: the
// shared clock the app's effect factories are built with. Here each EffectAnimation keeps its own time, so it holds nothing more.
package com.obrobex.funnyad.effects;

import android.content.Context;

public class EffectChronometer {

    public EffectChronometer(Context context) {
    }
}
