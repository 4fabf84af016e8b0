/*
 * Supplies the launcher icon and the launcher activity class to the alarm handling inherited from
 * CommonsAlarm.
 */
package com.jalbevio.wordsnack;

import com.jalbevio.commons.notifications.CommonsAlarm;
import com.jalbevio.wordsnack.de.R;

public class AlarmReceiver extends CommonsAlarm {

    @Override
    public int getIcon() {
        return R.drawable.ic_launcher;
    }

    @Override
    public Class<?> getLauncherClass() {
        return AndroidLauncher.class;
    }
}
