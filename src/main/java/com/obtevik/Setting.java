/*
 * Holds one shared on/off flag and the listeners told when it changes. getInstance lazily builds
 * the single Setting. setEnabled stores the volatile flag and then calls each registered listener
 * synchronously, but only when the value differs.
 */
package com.obtevik;

import java.util.ArrayList;
import java.util.List;

public class Setting {

    private static Setting sInstance;

    public static synchronized Setting getInstance() {
        if (sInstance == null) {
            sInstance = new Setting();
        }
        return sInstance;
    }

    /**
     * Duplicates are not checked, so a listener added twice is called twice for each change.
     */
    public void regiesterListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void setEnabled(boolean enabled) {
        // Setting the current value again returns early, so listeners are never called without a
        // real change.
        if( enabled == mEnabled )return;
        mEnabled = enabled;

        for( Listener listener : mListeners ){
            listener.updateEnabled(enabled);
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }


    public interface Listener {
        public void updateEnabled(boolean enabled);
    }

    /**
     * Starts false, so calling setEnabled(false) on a new instance notifies nobody.
     */
    private volatile boolean mEnabled;

    List<Listener> mListeners = new ArrayList<Listener>();
}
