package com.sybenex.tictactoe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Torna al fil principal els missatges que envia onHandle: les dades ("action" i "value") passen
 * a refresh(Bundle) de l'activitat.
 */
public class AppHandler extends Handler {

    private AppActivity activity = null;

    public AppHandler(AppActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.refresh(msg.getData());
    }

}
