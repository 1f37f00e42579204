/*
 * Base for typed preference stores. Subclasses supply the file name and mode, and the final
 * accessors pass these, the key's name() and the commit flag set at construction to
 * PreferenceHelper.
 */
package com.dradenix.mjweather.tool;

import android.content.Context;

public abstract class BaseProcessSafePreference {
    private Context context;
    private boolean commit;
    /**
     * The two-argument form sets commit to false.
     */
    protected BaseProcessSafePreference(Context context, boolean multiProcess) {
        this(context, multiProcess, false);
    }

    /**
     * The commit flag is passed to every save call; PreferenceHelper decides what it means.
     */
    protected BaseProcessSafePreference(Context context, boolean multiProcess, boolean commit) {
        this.context = context;
        this.commit = commit;
    }

    public abstract String getPreferFileName();
    public abstract int getPreferMode();

    public final String getString(IPreferKey key, String defaultVal) {
        return PreferenceHelper.getValue(context, getPreferFileName(), getPreferMode(),
                key.name(), defaultVal);
    }
    public final void setString(IPreferKey key, String value) {
        PreferenceHelper.saveValue(context, getPreferFileName(), getPreferMode(),
                key.name(), value, commit);
    }
    public final void setLong(IPreferKey key, long value) {
        PreferenceHelper.saveLongValue(context, getPreferFileName(), getPreferMode(),
                key.name(), value, commit);
    }

}
