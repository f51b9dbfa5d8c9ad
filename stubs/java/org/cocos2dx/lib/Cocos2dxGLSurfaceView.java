// Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView: the game's surface. There is no renderer
// thread: every GLSurfaceView method that would reach it is overridden, and queueEvent puts work on
// the engine queue (Cocos2dxHelper.runOnGLThread). Touches record the last position.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    /** The last touch position. */
    public static float mPositionX;
    public static float mPositionY;

    private int renderMode = RENDERMODE_CONTINUOUSLY;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        Cocos2dxHelper.sGLView = this;
    }

    /** The last view created. */
    public static Cocos2dxGLSurfaceView getInstance() {
        return Cocos2dxHelper.sGLView;
    }

    @Override
    public void queueEvent(Runnable r) {
        Cocos2dxHelper.runOnGLThread(r);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mPositionX = event.getX();
        mPositionY = event.getY();
        return true;
    }

    /** No renderer is kept: there is no GL. */
    @Override
    public void setRenderer(Renderer renderer) {
    }

    @Override
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @Override
    public int getRenderMode() {
        return renderMode;
    }

    @Override
    public void requestRender() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
