/*
 * Wraps Google Play Games sign-in and leaderboards behind one lazily created shared instance. The
 * signed-in account is cached in signInAccount. loginSilent, loginInteractive, isLogin and
 * loginOut write this field, and submitScore and showLeaderBoard act only when it is non-null, so
 * a successful login, or isLogin returning true, has to come first. Interactive sign-in runs
 * through a headless SignInFragment that is added to the activity. The fragment launches the
 * sign-in intent when it is attached, reports the outcome through a listener and is then removed.
 */
package com.daldarel.game;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.daldarel.util.Logger;

public class GameCenter {
    public static final String TAG = "Game";
    /**
     * RC_LEADERBOARD_UI is passed to the host activity's startActivityForResult. RC_LOGIN and
     * RC_LOGIN_RESOLUTION are the codes that SignInFragment.onActivityResult checks for.
     */
    public static final int RC_LEADERBOARD_UI = 10000;
    public static final int RC_LOGIN_RESOLUTION = 10001;
    public static final int RC_LOGIN = 20000;
    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * built object to other threads.
     */
    private static volatile GameCenter INSTANCE;
    /**
     * This account is shared across all callers and written from asynchronous task callbacks; null
     * means no account is known to this class.
     */
    private GoogleSignInAccount signInAccount;

    public static GameCenter getInstance(boolean fromSplash) {
        // The outer check skips locking once the instance exists; the inner check, under the lock,
        // stops two racing threads from each creating one.
        if (INSTANCE == null) {
            synchronized (GameCenter.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GameCenter();
                }
            }
        }
        return INSTANCE;
    }

    public void loginSilent(final Activity activity, final LoginCallback callback) {
        GoogleSignInClient signInClient =
                GoogleSignIn.getClient(activity,
                        GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        // If an account is already signed in, success is reported at once with no silentSignIn
        // call; otherwise the result arrives later in the task callback.
        signInAccount = GoogleSignIn.getLastSignedInAccount(activity);
        if (signInAccount == null) {
            signInClient.silentSignIn()
                    .addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                signInAccount = task.getResult();
                                if (callback != null) {
                                    callback.loginSuccess();
                                }
                                Logger.log(8, TAG, "silently login success");
                            } else {
                                // The failure is cast to ApiException only to read its status code
                                // and readable status string for the log.
                                ApiException apiException = (ApiException) task.getException();
                                Logger.log(8, TAG,
                                        "silently login fail. exception status code: " + apiException.getStatusCode()
                                                + ",status code string: " + CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()));
                                if (callback != null) {
                                    callback.loginFail();
                                }
                            }

                        }
                    });
        } else {
            if (callback != null) {
                callback.loginSuccess();
            }
        }
    }

    public void loginInteractive(final Activity activity, final LoginCallback callback) {
        // A new fragment is made on each call, and its listener is set before the fragment is
        // added, because attaching it starts sign-in at once.
        final SignInFragment fragment = new SignInFragment();
        final FragmentManager fragmentManager = activity.getFragmentManager();
        fragment.setResultListener(new SignInFragment.SignInResultListener() {
            @Override
            public void onSignInSucceeded(GoogleSignInAccount account) {
                signInAccount = account;
                if (callback != null) {
                    callback.loginSuccess();
                }
                // On both success and failure the fragment removes itself after reporting, so it
                // does not stay attached to the activity.
                fragmentManager.beginTransaction().remove(fragment).commit();
            }

            @Override
            public void onSignInFailed() {
                if (callback != null) {
                    callback.loginFail();
                }
                fragmentManager.beginTransaction().remove(fragment).commit();
            }
        });
        fragmentManager
                .beginTransaction()
                .add(fragment, "TAG")
                .commit();
    }

    public void loginOut(final Activity context) {
        // The cached account is cleared only when sign-out succeeds. The listener is tied to the
        // activity, so the callback is dropped if that activity stops first.
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .signOut()
                .addOnCompleteListener(context, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Logger.log(8, TAG, "login out " + (task.isSuccessful() ? "success" : "fail"));
                        if (task.isSuccessful()) {
                            signInAccount = null;
                        }
                    }
                });

    }

    public boolean isLogin(Context context) {
        // Besides answering, this refreshes the cached account, so a true result here also enables
        // submitScore and showLeaderBoard.
        signInAccount = GoogleSignIn.getLastSignedInAccount(context);
        return signInAccount != null;
    }

    public void submitScore(Context context, String leaderboardId, long score) {
        if (signInAccount != null) {
            // The submission is not awaited; its outcome is never observed here.
            Games.getLeaderboardsClient(context, signInAccount)
                    .submitScore(leaderboardId, score);
            Logger.log(8, TAG, "submit score success with score " + score);
        } else {
            // Without a cached account the score is dropped and only logged.
            Logger.log(8, TAG, "you have not login,can not submit score");
        }
    }

    public void showLeaderBoard(final Activity activity, String leaderboardId, final ShowLeaderBoardCallback callback) {
        if (signInAccount != null) {
            // The leaderboard intent is fetched asynchronously. On success it is started under
            // RC_LEADERBOARD_UI and showSuccess follows; if fetching fails, showFail is called.
            // With no account the callback is never called.
            Games.getLeaderboardsClient(activity, signInAccount)
                    .getLeaderboardIntent(leaderboardId)
                    .addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            // The listener is raw-typed, so its Object result is cast to Intent
                            // and passed to the typed overload below.
                            onSuccess((Intent) o);
                        }

                        public void onSuccess(Intent intent) {
                            activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                            if (callback != null) {
                                callback.showSuccess();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if (callback != null) {
                                callback.showFail();
                            }
                        }
                    });
        } else {
            Logger.log(8, TAG, "Please login in first");
        }
    }

    public interface ShowLeaderBoardCallback {
        void showSuccess();

        void showFail();
    }

    public interface LoginCallback {
        void loginSuccess();

        void loginFail();
    }

    /**
     * Headless fragment that starts the interactive sign-in flow on attach and reports its result.
     */
    public static class SignInFragment extends Fragment {
        SignInResultListener resultListener;

        public void setResultListener(SignInResultListener listener) {
            resultListener = listener;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The intent is started from the fragment, so its result comes back to this fragment's
            // onActivityResult under RC_LOGIN.
            GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
            GoogleSignInClient signInClient = GoogleSignIn.getClient(getActivity(), signInOptions);
            Intent intent = signInClient.getSignInIntent();
            startActivityForResult(intent, RC_LOGIN);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == RC_LOGIN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // Both a null result and an unsuccessful one take the failure branch.
                if (result != null && result.isSuccess()) {
                    GoogleSignInAccount signInAccount = result.getSignInAccount();
                    if (resultListener != null) {
                        resultListener.onSignInSucceeded(signInAccount);
                    }
                    Logger.log(8, TAG, "interactive login success");
                } else {
                    if (result != null) {
                        Logger.log(8, TAG,
                                "interactive login fail. exception status code: " + result.getStatus().getStatusCode()
                                        + ",status code string: " + result.getStatus().getStatusMessage());
                        // A resolution is launched when the status offers one, but onSignInFailed
                        // still fires right after it. The RC_LOGIN_RESOLUTION branch below only
                        // logs and reports nothing to the listener.
                        if (result.getStatus().hasResolution()) {
                            try {
                                result.getStatus().startResolutionForResult(getActivity(), RC_LOGIN_RESOLUTION);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (resultListener != null) {
                        resultListener.onSignInFailed();
                    }
                }
            } else if (requestCode == RC_LOGIN_RESOLUTION) {
                Logger.log(8, TAG, "login resolution result");
            }
        }

        interface SignInResultListener {
            void onSignInSucceeded(GoogleSignInAccount signInAccount);

            void onSignInFailed();
        }
    }
}
