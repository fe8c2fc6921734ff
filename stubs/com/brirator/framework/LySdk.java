/*
 * Stand-in for the framework host (com.brirator.framework), which loads the plug-ins and is not
 * in this repository: only the members the plug-ins call, plus the host's own calls (attach,
 * exitGame, checkJumpMarket, jumpMarket) through which the example reaches what they register.
 */
package com.brirator.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class LySdk {
    private static LySdk sInstance;

    private Application mApplication;
    private Activity mActivity;
    private Runnable mOpenExitGame;
    private JumpMarketHandleInterface mJumpMarket;
    private boolean mExitConfirmed;

    public static LySdk getInstance() {
        if (sInstance == null) {
            sInstance = new LySdk();
        }
        return sInstance;
    }

    /** Host call: the game's application, and its current activity once there is one. */
    public void attach(Application application, Activity activity) {
        mApplication = application;
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Application getApplication() {
        return mApplication;
    }

    public void setOpenExitGame(Runnable openExitGame) {
        mOpenExitGame = openExitGame;
    }

    /** Host call: the game asks to exit; a plug-in's exit handler takes it over when registered. */
    public void exitGame() {
        if (mOpenExitGame != null) {
            mOpenExitGame.run();
        } else {
            openDefaultExitGame();
        }
    }

    /** The framework's own exit: asks the player; Exit confirms and finishes the activity. */
    public void openDefaultExitGame() {
        new AlertDialog.Builder(mActivity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirmExitGame(true);
                        mActivity.finish();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void onConfirmExitGame(boolean confirmed) {
        mExitConfirmed = confirmed;
    }

    public boolean isExitConfirmed() {
        return mExitConfirmed;
    }

    public void setJumpMarket(JumpMarketHandleInterface jumpMarket) {
        mJumpMarket = jumpMarket;
    }

    /** Host call: can the game jump to a store of this type? */
    public boolean checkJumpMarket(int jumpType) {
        return mJumpMarket != null && mJumpMarket.checkJumpMarket(jumpType);
    }

    /** Host call: jump to a store; callback hears when the player comes back. */
    public boolean jumpMarket(Activity activity, JumpMarketCallback callback, int jumpType, String appId, boolean openDetail) {
        return mJumpMarket != null && mJumpMarket.executeJumpMarket(activity, callback, jumpType, appId, openDetail);
    }

    public boolean checkAppInstalled(String packageName) {
        try {
            mApplication.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void showToast(String text) {
        Toast.makeText(mApplication, text, Toast.LENGTH_SHORT).show();
    }

    public interface JumpMarketCallback {
        void onJumpReturn();
    }

    public interface JumpMarketHandleInterface {
        boolean checkJumpMarket(int jumpType);

        boolean executeJumpMarket(Activity activity, JumpMarketCallback jumpMarketCallback, int jumpType, String appId, boolean openDetail);
    }
}
