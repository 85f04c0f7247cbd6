// Stand-in for the game SDK com.noahgame.gamesdk that SplashActivity starts. Its public names are
// not known here, so the stand-in keeps the name the code calls (c.a(Activity)); starting it does
// nothing, as no game service is reached.
package com.noahgame.gamesdk;

import android.app.Activity;

public class c {

    public static void a(Activity activity) {
    }
}
