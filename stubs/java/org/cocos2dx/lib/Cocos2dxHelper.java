// Stand-in for the cocos2d-x engine's Cocos2dxHelper: keeps the engine's state (contexts, the
// cloud config getter) and the engine queue, a Handler on the main looper that runs "GL thread"
// work in posting order. Hooks for the game's stand-in and tests: getCloudConfigGetter(), reset().
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    // All engine state lives here.
    static Context sGameContext;
    static Cocos2dxGLSurfaceView sGLView;
    private static Context sAppContext;
    private static ICloudConfigGetter sCloudConfigGetter;
    private static Handler sEngineHandler;

    /** Accepts any activity or null; keeps its application context for the engine. */
    public static synchronized void init(Activity activity) {
        if (activity != null) {
            sAppContext = activity.getApplicationContext();
        }
    }

    /** Lets the engine work without an activity (service and web processes). */
    public static synchronized void initByService(Context context) {
        if (context != null) {
            sAppContext = context.getApplicationContext();
        }
    }

    public static void registerExceptionHandler() {
    }

    public static String getSharedPreferenceName() {
        return PREFS_NAME;
    }

    public static void setSharedPreferenceImpl(SharedPreferences prefs) {
    }

    public static synchronized void setCloudConfigGetter(ICloudConfigGetter getter) {
        sCloudConfigGetter = getter;
    }

    /** Puts the work on the engine queue; it runs on the main looper after the work posted before it. */
    public static synchronized void runOnGLThread(Runnable runnable) {
        if (sEngineHandler == null) {
            sEngineHandler = new Handler(Looper.getMainLooper());
        }
        sEngineHandler.post(runnable);
    }

    /** Hook: the getter the engine reads cloud config through. */
    public static synchronized ICloudConfigGetter getCloudConfigGetter() {
        return sCloudConfigGetter;
    }

    /** Hook: forgets all engine state (Robolectric keeps statics between tests). */
    public static synchronized void reset() {
        sGameContext = null;
        sGLView = null;
        sAppContext = null;
        sCloudConfigGetter = null;
        if (sEngineHandler != null) {
            sEngineHandler.removeCallbacksAndMessages(null);
        }
        sEngineHandler = null;
        Cocos2dxGLSurfaceView.mPositionX = 0;
        Cocos2dxGLSurfaceView.mPositionY = 0;
    }
}
