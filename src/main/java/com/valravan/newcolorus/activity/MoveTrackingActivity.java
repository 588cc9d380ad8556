package com.valravan.newcolorus.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.manager.BackgroundMusicManager;

/**
 * Keeps background music playing while moving between activities of this kind. Music pauses when
 * the app leaves, or when the target activity is flagged "is_other_activity".
 */
public abstract class MoveTrackingActivity extends BasicActivity
{
    // state data
    private boolean isActivityMoving;
    private boolean isOtherActivityMoving;

    /**
     *  =======================================================================================
     *  Override methods (BasicActivity - Life Cycle)
     *  =======================================================================================
     */

    @Override
    protected void onResume()
    {
        super.onResume();

        // start playback
        BackgroundMusicManager.getInstance().startPlayback();

        // check that there are activity movement
        isActivityMoving = false;
        // Both flags are reset on every resume, so each pause judges only the most recent start.
        isOtherActivityMoving = false;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options)
    {
        // set that there are activity movement
        isActivityMoving = true;
        // startActivity also routes through startActivityForResult, so both paths set these flags.
        isOtherActivityMoving = intent.getBooleanExtra("is_other_activity", false);

        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onPause()
    {
        AppLog.error("isActivityMove : " + isActivityMoving);
        AppLog.error("isOtherActivityMove : " + isOtherActivityMoving);

        // Playback continues only when a move to a non-flagged activity started since the last
        // resume.
        if (isOtherActivityMoving || !isActivityMoving)
        { // pause playback only if the activity is not moving or is moving to an activity flagged as other
            BackgroundMusicManager.getInstance().pausePlayback();
        }

        super.onPause();
    }

    @Override
    public void releaseMemory()
    {
        super.releaseMemory();
    }
}
