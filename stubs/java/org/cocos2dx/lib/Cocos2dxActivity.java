// Stand-in for the cocos2d-x engine's Cocos2dxActivity: the activity hosting the game's surface. It
// keeps the running game activity as the engine context and shows the view from onCreateView().
// There is no GL, so nothing here touches a renderer.
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxActivity extends FragmentActivity {

    /** The running game activity (the engine context). */
    public static Context getContext() {
        return Cocos2dxHelper.sGameContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.sGameContext = this;
        Cocos2dxHelper.init(this);
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /** Called by the engine with the GL context once it is up; the stand-in has none, a test may call it. */
    public void ReportGL(GL10 gl) {
    }
}
