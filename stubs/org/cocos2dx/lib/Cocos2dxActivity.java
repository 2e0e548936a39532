/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here): it loads no
 * native library and shows a plain view where the game would draw.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class Cocos2dxActivity extends Activity {
    protected static final String TAG = Cocos2dxActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadNativeLibraries();
        TextView gameView = new TextView(this);
        gameView.setGravity(Gravity.CENTER);
        gameView.setText("Game");
        setContentView(gameView);
    }

    protected void onLoadNativeLibraries() {
    }
}
