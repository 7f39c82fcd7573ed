/*
 * Runs a drawing loop on its own thread: each pass locks the surface canvas, lets the sticker view
 * draw into it, and posts it. The SurfaceHolder is both the canvas source and the lock that pause,
 * resume and stop use to reach the loop. A pause takes effect only after the next frame has drawn;
 * the thread then blocks until onResume or onStop notifies it.
 */
package com.seltara.sections.journal.photo;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.seltara.sections.journal.photo.util.Log;

class StickerThread extends Thread {

    private static final String TAG = StickerThread.class.getName();
    /**
     * The holder is taken from the view once, in the constructor, and is the object every
     * synchronized block and wait/notify uses.
     */
    private StickerSurfaceView mStickerSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Only read and written inside blocks synchronized on the holder, so it needs no volatile.
     */
    private boolean isPaused;
    /**
     * Volatile because the outer loop tests it outside any lock.
     */
    private volatile boolean isFinished;

    public StickerThread(StickerSurfaceView panel) {
        mStickerSurfaceView = panel;
        mSurfaceHolder = mStickerSurfaceView.getHolder();
        isPaused = false;
        isFinished = false;
    }

    /**
     * Sets the flag only; the loop sees it after the frame it is drawing, then waits.
     */
    public void onPause() {
        Log.d(TAG, "onPause");
        synchronized (mSurfaceHolder) {
            isPaused = true;
        }
    }

    public void onResume() {
        Log.d(TAG, "onResume");
        synchronized (mSurfaceHolder) {
            isPaused = false;
            // Wakes the render thread if it is blocked in wait().
            mSurfaceHolder.notifyAll();
        }
    }

    public void onStop() {
        synchronized (mSurfaceHolder) {
            isFinished = true;
            // The notify lets a paused thread leave its inner wait loop, which also tests
            // isFinished.
            mSurfaceHolder.notifyAll();
        }
    }

    /**
     * Only clears the flag; it takes no lock and notifies no one.
     */
    public void onRestart() {
        isFinished = false;
    }

    /**
     * The suppression is for the lint check that flags direct calls to onDraw.
     */
    @SuppressLint("WrongCall")
    @Override
    public void run() {
        Canvas c;
        while (!isFinished) {
            c = null;
            try {
                // A null dirty rect locks the whole surface. The call can return null, which is
                // why the finally block checks before unlocking.
                c = mSurfaceHolder.lockCanvas(null);
                synchronized (mSurfaceHolder) {
                    mStickerSurfaceView.onDraw(c);
                    // The wait happens while this canvas is still locked, so the frame just drawn
                    // is posted only once the pause ends or the thread is stopped.
                    while (isPaused && !isFinished) {
                        try {
                            mSurfaceHolder.wait();
                            Log.d(TAG, "wait");
                        } catch (InterruptedException e) {
                            // An interrupt is only logged; the while condition is checked again,
                            // so interruption neither resumes nor stops the thread.
                            Log.d(TAG, e.toString());
                        }
                    }
                }
            } finally {
                // Unlocking in finally releases the canvas even when onDraw throws.
                if (c != null) {
                    mSurfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }
    }
}
