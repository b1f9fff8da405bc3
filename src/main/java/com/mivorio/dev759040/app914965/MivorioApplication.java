/*
 * Stores itself in a static field during onCreate so code without a Context can reach it.
 */
package com.mivorio.dev759040.app914965;

import android.app.Application;

public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The running application.
     */
    public static MivorioApplication getInstance() {
        // Null until onCreate has run.
        return instance;
    }
}
