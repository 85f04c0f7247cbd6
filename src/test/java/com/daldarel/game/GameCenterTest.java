/*
 * Tests GameCenter's sign-in and leaderboard calls against a Robolectric activity. Each test first
 * signs out. signInInteractive then lets the sign-in intent be started, checks it, and feeds back
 * a result code and data as the answer to that intent. The events log records callback names in
 * order, so exact matches also rule out extra or missing calls.
 */
package com.daldarel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
    private Activity activity;
    private final StringBuilder events = new StringBuilder();

    /**
     * Shared by every test; it only appends to events.
     */
    private final GameCenter.LoginCallback loginCallback = new GameCenter.LoginCallback() {
        @Override
        public void loginSuccess() {
            events.append("login ok;");
        }

        @Override
        public void loginFail() {
            events.append("login fail;");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Signing out here lets every test begin with no account signed in.
        GameCenter.getInstance(false).loginOut(activity);
    }

    /** Starts the interactive sign-in and answers the sign-in screen with the given result. */
    private void signInInteractive(int resultCode, Intent data) {
        GameCenter.getInstance(false).loginInteractive(activity, loginCallback);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        // Takes the intent that was started for a result; if nothing was started this is null, and
        // this line fails with a NullPointerException.
        Intent signIn = shadow.getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        shadow.receiveResult(signIn, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedInPlayerSubmitsScoreAndOpensLeaderboard() {
        signInInteractive(Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT, "player@example.com"));
        assertEquals("login ok;", events.toString());
        assertTrue(GameCenter.getInstance(false).isLogin(activity));

        // The score submit is not checked directly; only the leaderboard call after it is.
        GameCenter.getInstance(false).submitScore(activity, "board", 120);
        GameCenter.getInstance(false).showLeaderBoard(activity, "board", new GameCenter.ShowLeaderBoardCallback() {
            @Override
            public void showSuccess() {
                events.append("board shown;");
            }

            @Override
            public void showFail() {
                events.append("board fail;");
            }
        });

        // There is no looper idle after showLeaderBoard, so showSuccess must have run inside that
        // call.
        assertEquals("login ok;board shown;", events.toString());
        ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GameCenter.RC_LEADERBOARD_UI, board.requestCode);
        assertEquals("board", board.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
    }

    @Test
    public void cancelledSignInFailsAndLeaderboardStaysShut() {
        signInInteractive(Activity.RESULT_CANCELED, null);
        assertEquals("login fail;", events.toString());
        assertFalse(GameCenter.getInstance(false).isLogin(activity));

        // A null callback is passed while signed out; the test expects no exception and no started
        // screen.
        GameCenter.getInstance(false).showLeaderBoard(activity, "board", null);
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void silentSignInWithoutEarlierSignInFails() {
        // Asserted without idling, so the failure is reported inside loginSilent itself.
        GameCenter.getInstance(false).loginSilent(activity, loginCallback);
        assertEquals("login fail;", events.toString());
    }
}
