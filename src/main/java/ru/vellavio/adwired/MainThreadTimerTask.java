package ru.vellavio.adwired;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * A timer task whose work runs on the main thread, where views may be touched.
 */
public abstract class MainThreadTimerTask extends TimerTask {

    private final Handler m_Handler = new Handler(Looper.getMainLooper());

    public abstract void executeInMainThread();

    @Override
    public void run() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                executeInMainThread();
            }
        });
    }
}
