package com.sybenex.tictactoe;

import android.os.Bundle;

/**
 * Activitat propietària d'un Board: rep el final de cada ronda i els esdeveniments que
 * AppHandler li torna al fil principal.
 */
public interface AppActivity {

    public void onGameOver(int winner);

    public void onHandle(String action, String value);

    public void refresh(Bundle data);

}
