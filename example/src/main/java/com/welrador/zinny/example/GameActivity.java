package com.welrador.zinny.example;

import android.app.Activity;

/**
 * The game's launcher activity, as the game's manifest names it.
 */
public class GameActivity extends Activity {
}
