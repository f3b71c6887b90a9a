/*
 * Shows the game rules screen; its play button records a click event and closes the screen,
 * without starting a game itself.
 */
package com.prirelio;

import android.os.Bundle;
import android.view.View;

public class RulesGameActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rules_game);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void playGame(View v) {
        trackEvent("Clicks", "Button", "play_game", 0L);
        finish();
    }
}
