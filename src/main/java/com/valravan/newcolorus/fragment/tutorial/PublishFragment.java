/*
 * Shows the tutorial's publish screen. It loads the current artwork's saved image into the
 * preview, plays two chat messages and then points a coach mark at the done button. Tapping
 * through the coach mark runs a background task that builds a CanvasState from the draft and hands
 * it to the hosting TutorialActivity as the finished step. The artwork comes from the GameSession
 * passed to setDraft and is read in initData. The shared stats field is set to WORKING while the
 * task runs, which blocks a second publish, and is set back to NONE when the task ends.
 */
package com.valravan.newcolorus.fragment.tutorial;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.activity.TutorialActivity;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.BitmapFiles;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.CanvasState;
import com.valravan.newcolorus.dto.GameSession;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.dto.canvas.PaidCanvas;
import com.valravan.newcolorus.info.BroadcastSender;
import com.valravan.newcolorus.info.CoachMarkInfo;
import com.valravan.newcolorus.manager.ScoreCalculator;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.coachmark.CoachMarkDialog;
import com.valravan.newcolorus.widget.publish.CircleCloseIconView;
import com.valravan.newcolorus.widget.publish.PublishActionView;
import com.valravan.newcolorus.widget.publish.PublishLoadImageView;
import com.valravan.newcolorus.widget.tutorial.TutorialChat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;

public class PublishFragment extends BaseFragment
{
    /**
     * Canvas whose stored bitmap is previewed and which goes into the CanvasState; it is filled
     * from draft.getFilter() in initData and stays null when no draft was set.
     */
    private Canvas2 artwork;
    private Library library;
    /**
     * Copied onto the draft's ScoreCalculator as the paid-filter-used flag when publishing.
     */
    private boolean replaceFlag;
    private GameSession draft;
    /**
     * Copied onto the draft's ScoreCalculator as the filter-used flag when publishing.
     */
    private boolean publicFlag;
    private FrameLayout parentLayout;
    private IconView changeActionIcon;
    private CircleCloseIconView closeIcon;
    private PublishActionView actionView;
    private PublishLoadImageView imageView;
    private ProgressWheel progressWheel;
    private ResizeTextView laterText;
    private ResizeTextView doneText;

    private TutorialChat chat;
    private IconView rewardIcon;

    /**
     * Parallel to messageIds: index i pairs icon i with message i, so both arrays must keep the
     * same length for showMessageRange.
     */
    private final int[] chatIcons = {
            R.drawable.tutorial_chat_hue_character_icon_04,
            R.drawable.tutorial_chat_hue_character_icon_03
    };

    private final int[] messageIds = {
            R.string.tutorial_message_17,
            R.string.tutorial_message_18
    };

    @Override
    public int getLayoutRes()
    {
        return R.layout.fragment_publish;
    }

    @Override public void setupViews(View root)
    {
        super.setupViews(root);

        try
        {
            // If artwork is null, this dereference throws and the catch below shows the error
            // dialog instead of a preview.
            File file = BitmapFiles.getInternalFile(artwork.getCanvasName());
            // Integer.MIN_VALUE for both sizes is Glide's original-size value, so the bitmap is
            // delivered at its stored size rather than fitted to a view.
            ImageManager.loadFile(getContext(), file, new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                @Override public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition){
                    // Runs later, when Glide delivers the bitmap; imageView was already bound in
                    // bindViews by then.
                    imageView.loadBitmap(bitmap).apply();
                }
            });
        }
        catch (Throwable t)
        {
            // The intro messages below sit outside the try, so they still play after a load
            // failure.
            t.printStackTrace();
            showErrorDialog();
        }

        showIntroMessages();
    }

    @Override public void initData() {
        super.initData();
        // Without a draft, artwork keeps whatever value it had.
        if(!ObjectUtils.isNull(draft))
            artwork = draft.getFilter();
    }

    @Override public void bindViews(View root)
    {
        super.bindViews(root);

        /** bind views **/
        parentLayout = (FrameLayout) root.findViewById(R.id.publish_parent);
        changeActionIcon = (IconView) root.findViewById(R.id.publish_iconview_change_action);
        closeIcon = (CircleCloseIconView) root.findViewById(R.id.publish_circlecloseiconview_close);
        actionView = (PublishActionView) root.findViewById(R.id.publish_publishactionview);
        actionView.setLock(true);
        laterText = (ResizeTextView) root.findViewById(R.id.publish_resizetextview_later);
        doneText = (ResizeTextView) root.findViewById(R.id.publish_resizetextview_done);
        imageView = (PublishLoadImageView) root.findViewById(R.id.publish_publishloadimageview_publish_img);
        progressWheel = (ProgressWheel) root.findViewById(R.id.publish_progresswheel);

        // Created in code rather than taken from the layout. It starts invisible and is added last
        // to the FrameLayout, so it draws above the layout's other children.
        chat = new TutorialChat(getContext());
        chat.setVisibility(View.INVISIBLE);
        parentLayout.addView(chat);

        rewardIcon = (IconView) root.findViewById(R.id.publish_iconview_action_reward);
    }

    @Override public void initListeners(View root)
    {
        super.initListeners(root);

        /* render scale */
        ScreenScaler.getInstance().setViewMarginScaledWidth(closeIcon, 22, 22, 0, 0);
        // Margins are given in design units and scaled to the screen width by ScreenScaler.
        ScreenScaler.getInstance().setViewMarginScaledWidth(actionView, 38, 34, 38, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(root.findViewById(R.id.publish_framelayout_img_panel), 0, 40, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(root.findViewById(R.id.publish_framelayout_bottom_menu_panel), 0, 30, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(root.findViewById(R.id.publish_resizetextview_title), 0, 20, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(root.findViewById(R.id.publish_resizetextview_description), 0, 12, 0, 0);
        ScreenScaler.getInstance().setViewMarginDp(root.findViewById(R.id.publish_twolinelinearlayout_content_panel), 34);
        ScreenScaler.getInstance().setViewPaddingScaled(laterText, 50, 0, 50, 0);
        ScreenScaler.getInstance().setViewPaddingScaled(doneText, 50, 0, 50, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(rewardIcon, 24, 0, 0, 10);
        ScreenScaler.getInstance().setViewMarginScaledWidth(laterText, 0, 5, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(doneText, 0, 5, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(changeActionIcon, 0, 10, 0, 0);
    }

    @Override public void initExtras(View root) {
        super.initExtras(root);
    }

    @Override public void releaseCache() {
        // Only a PaidCanvas artwork triggers the today-canvas broadcast. It is sent before the
        // base class releases its cache.
        if(!ObjectUtils.isNull(artwork) && artwork instanceof PaidCanvas)
            BroadcastSender.sendTodayCanvasBroadcast();

        super.releaseCache();
    }

    public void setDraft(GameSession draft)
    {
        this.draft = draft;
    }

    /**
     * start the publish task
     */
    private void startPublish(final boolean isPublish)
    {
        // Ignores repeat taps while a task is already running; stats is reset to NONE only at the
        // end of handleResult.
        if ( isWorking() ) return;
        stats = ViewStats.Stats.WORKING;

        // The constructor runs on this thread, so the loading dialog is already showing before the
        // background work starts.
        new PublishTask(isPublish).execute();
    }

    /**
     * publish task
     */
    private class PublishTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Chooses between handing on a built CanvasState and handing on null.
         */
        boolean shouldPublish;

        public PublishTask(boolean isPublish)
        {
            LoadingDialog.showLoading();
            shouldPublish = isPublish;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // The background step only checks for cancellation; all the real work happens on the
            // main thread in handleResult.
            return validate(params);
        }

        @Override
        protected void onPostExecute(Boolean resultData)
        {
            handleResult(resultData);
        }

        protected Boolean validate(Void... params)
        {
            if ( isCancelled() ) return false;
            return true;
        }

        protected void handleResult(Boolean saved)
        {
            super.onPostExecute(saved);

            // exception - user cancelled
            if ( isCancelled() )
            {
                LoadingDialog.hideLoading();
                stats = ViewStats.Stats.NONE;
                return;
            }

            try {
                // When not publishing, the step ends with a null state.
                if ( !shouldPublish )
                    navigateToResult(null, false);
                else
                {
                    CanvasState canvasState = new CanvasState();

                    // The draft's ScoreCalculator is changed in place, so the two flags stay on
                    // the draft's own object as well as in the CanvasState.
                    ScoreCalculator manager = draft.getBrush();
                    manager.setPaidFilterUsed(replaceFlag);
                    manager.setFilterUsed(publicFlag);
                    canvasState.setManager(manager);
                    canvasState.setCanvasSet(artwork);
                    canvasState.setWork(draft);
                    canvasState.setCanvas(library);

                    navigateToResult(canvasState, true);
                }
            } catch(Throwable t){ t.printStackTrace(); }

            LoadingDialog.hideLoading();
            stats = ViewStats.Stats.NONE;
        }
    }

    /**
     * navigate result
     */
    private void navigateToResult(CanvasState canvasState, boolean succeeded)
    {
        ((TutorialActivity) getActivity()).onStepDone(canvasState);
    }

    /**
     * Shows the generic error text; its click handler takes no action of its own.
     */
    private void showErrorDialog() {
        MessageDialog.showMessage(
            AndroidUtils.getString2(R.string.error_message),
            new DialogInterface.OnClickListener(){
                @Override public void onClick(DialogInterface dialog, int id) { }
            }
        );
    }

    private void showIntroMessages() {
        // Each step of the intro chain checks isContextInvalid() first, so a delayed callback
        // stops the chain instead of touching views of a detached fragment.
        if (isContextInvalid()) return;

        // After 400 ms, plays messages 0 through 1 and then shows the coach mark.
        chat.postDelayed(new Runnable() {
            @Override public void run() {
                showMessageRange(0, 1, new TutorialChat.OnFinishListener() {
                    @Override public void onFinish() {
                        showPublishCoachMark();
                    }
                });
            }
        }, 400);
    }

    /**
     * Shows one message per call and recurses from the finish callback. For example, (0, 1, l)
     * shows index 0, then calls (1, 1, l), which shows index 1 and then calls l. The value to is
     * inclusive and must be a valid array index.
     */
    private void showMessageRange(final int from, final int to, final TutorialChat.OnFinishListener listener) {
        if (isContextInvalid()) return;

        chat.showWithHueName(chatIcons[from], getString(messageIds[from]), new TutorialChat.OnFinishListener() {
            @Override public void onFinish() {
                if (from == to)
                    listener.onFinish();
                else
                    showMessageRange(from + 1, to, listener);
            }
        });
    }

    private void showPublishCoachMark() {
        if (isContextInvalid()) return;

        Rect target = new Rect();
        // The done button's on-screen bounds are measured only when the coach mark is due, after
        // both messages have played.
        doneText.getGlobalVisibleRect(target);

        CoachMarkDialog dialog = new CoachMarkDialog();

        dialog.showRoundRect(CoachMarkInfo.CoachMarkHand.LEFT, target, ScreenScaler.getInstance().scaleHeight(10), true);
        dialog.setCompletionListener(new CoachMarkDialog.CompletionListener() {
            @Override public void onCompleted() {
                SoundManager.getInstance().playButtonTap();
                // Always publishes with the flag set to true, so the CanvasState path in
                // handleResult is the one taken from here.
                startPublish(true);
            }
        });
        // The child fragment manager ties the dialog to this fragment's lifecycle.
        dialog.show(getChildFragmentManager(), "tutorial_publish");
    }

}
