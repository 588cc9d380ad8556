/*
 * Shows a music player row with play/pause, repeat and playlist buttons, the track title, elapsed
 * time and a progress bar, all kept in step with BackgroundMusicManager. The view adds itself as a
 * manager listener in setupListeners and removes itself in releaseResources. Between those calls,
 * the manager's callbacks swap the play/pause and repeat drawables and push time and progress.
 * Clicks play a tap sound first. List and play/pause act only when their scale animation ends,
 * while repeat acts at once. Initial state is the play icon, the repeat icon from preferences, the
 * current track title and 0:00.
 */
package com.valravan.newcolorus.widget.slide;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.stroke.StrokeLinearLayout;
import com.valravan.newcolorus.dto.KeyValueItem;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.info.MusicInfo;
import com.valravan.newcolorus.manager.BackgroundMusicManager;
import com.valravan.newcolorus.manager.SoundManager;

public class SlidePlayerView extends StrokeLinearLayout implements
        View.OnClickListener, BackgroundMusicManager.MusicPlaybackListener {

    private IconView playPauseIcon;
    private IconView repeatIcon;
    private IconView listIcon;

    private ProgressBar progressBar;

    private ResizeTextView titleText;
    private ResizeTextView timeText;

    /**
     * Scale animation for taps. List and play/pause run their action in its onEnd, and do nothing
     * beyond the tap sound if it is null.
     */
    private ScaleTouchListener popupMenu;

    public SlidePlayerView(Context context) {
        this(context, null);
    }

    public SlidePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);

        setOrientation(VERTICAL);
        // Draws a divider stroke in the slide_divider color, 2 units thick with a 30-unit inset,
        // both scaled by screen height.
        setStrokeWithInset(
                ContextCompat.getColor(
                        getContext(),
                        R.color.slide_divider
                ),
                ScreenScaler.getInstance().scaleHeight(2),
                ScreenScaler.getInstance().scaleHeight(30),
                2
        );

        //player
        playPauseIcon
                .setDrawableResId(R.drawable.slide_player_play_icon)
                .setScaledSize(60, 60)
                .refresh();

        // Starts from the stored repeat preference. The same on/off drawable choice is made again
        // after a repeat tap and in onPlayingChanged.
        repeatIcon
                .setDrawableResId(AppPreferences.isRepeatHealingMusic()
                        ? R.drawable.slide_player_repeat_on
                        : R.drawable.slide_player_repeat_off)
                .setScaledSize(33, 28)
                .refresh();

        // Title starts from the track MusicInfo reports as current, and time starts from 0:00.
        // Later track starts and player events overwrite both.
        KeyValueItem track = MusicInfo.getInstance().getCurrentTrack();

        titleText.setText(track.getKey());
        timeText.setText("0:00");
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();

        popupMenu = new ScaleTouchListener.Builder().build();
    }

    @Override
    public void setupViews() {
        super.setupViews();

        playPauseIcon = (IconView)
                findViewById(R.id.slide_player_iconview_play_puase);

        repeatIcon = (IconView)
                findViewById(R.id.slide_player_iconview_repeat);

        listIcon = (IconView)
                findViewById(R.id.slide_player_iconview_list);

        progressBar = (ProgressBar)
                findViewById(R.id.slide_player_progressbar);

        titleText = (ResizeTextView)
                findViewById(R.id.slide_player_resizetextview_title);

        timeText = (ResizeTextView)
                findViewById(R.id.slide_player_resizetextview_time);
    }

    @Override
    public void setupData() {
        super.setupData();

        // Values are design units converted by ScreenScaler: a 6-unit-high progress bar across the
        // full width, plus paddings around the three icons and the content panel.
        ScreenScaler.getInstance().setViewSizeScaledHeight(
                progressBar, ViewGroup.LayoutParams.MATCH_PARENT, 6);

        ScreenScaler.getInstance().setViewMarginScaledWidth(
                timeText, 0, 6, 0, 0);

        ScreenScaler.getInstance().setViewPaddingScaled(
                playPauseIcon, 22, 24, 22, 24);

        ScreenScaler.getInstance().setViewPaddingScaled(
                repeatIcon, 12, 0, 12, 0);

        ScreenScaler.getInstance().setViewPaddingScaled(
                listIcon, 12, 0, 12, 0);

        ScreenScaler.getInstance().setViewPaddingScaled(
                findViewById(R.id.slide_player_linearlayout_content_panel),
                12, 0, 22, 0);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();

        //player
        registerPlayerListener();

        // All three buttons share this view's onClick, which dispatches on the view id.
        playPauseIcon.setOnClickListener(this);
        repeatIcon.setOnClickListener(this);
        listIcon.setOnClickListener(this);
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_slide_player;
    }

    @Override
    public void onLayoutSize(int width, int height) {
        super.onLayoutSize(width, height);
    }

    @Override
    public void drawForeground(Canvas canvas, int layoutWidth, int layoutHeight) {
        super.drawForeground(canvas, layoutWidth, layoutHeight);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();

        // Removes the listener added in setupListeners, so manager events stop reaching these
        // child views after release.
        unregisterPlayerListener();
    }

    @Override
    public void onClick(View v) {

        // The tap sound plays for every click, before the id is checked.
        SoundManager.getInstance().playButtonTap();

        switch (v.getId()) {
            case R.id.slide_player_iconview_list:
                if (!ObjectUtils.isNull(popupMenu)) {
                    popupMenu.animateClick(v, new ScaleTouchListener.AnimationListener() {

                        @Override
                        public void onEnd(View view) {
                            // Needs the hosting context to be a BasicActivity. The cast throws
                            // ClassCastException otherwise.
                            FragmentManager manager = (( BasicActivity) getContext())
                                    .getSupportFragmentManager();

                            PlaylistSlideItem playlist = new PlaylistSlideItem();

                            // Shows the playlist fragment through the support fragment manager
                            // under the tag player.
                            playlist.show(manager, "player");
                        }
                    });
                }
                break;
            case R.id.slide_player_iconview_play_puase:
                if (!ObjectUtils.isNull(popupMenu)) {
                    popupMenu.animateClick(v, new ScaleTouchListener.AnimationListener() {

                        @Override
                        public void onEnd(View view) {
                            // Play and pause share one button. The icon is not changed here but by
                            // the manager's onTrackStart, onPaused and onStopped callbacks.
                            BackgroundMusicManager.getInstance().restartPlayer();
                        }
                    });
                }
                break;
            case R.id.slide_player_iconview_repeat:
                // Unlike the other buttons, this acts at once with no animation. The icon is then
                // redrawn from the preference as it stands after reloadTrack returns.
                BackgroundMusicManager.getInstance().reloadTrack();

                repeatIcon
                        .setDrawableResId(AppPreferences.isRepeatHealingMusic()
                                ? R.drawable.slide_player_repeat_on
                                : R.drawable.slide_player_repeat_off)
                        .setScaledSize(33, 28)
                        .refresh();
                break;
        }
    }

    @Override
    public void onTrackStart(KeyValueItem track) {

        // Shows the pause drawable while a track plays, along with the new track's title.
        playPauseIcon
                .setDrawableResId(R.drawable.slide_player_puase_icon)
                .setScaledSize(60, 60)
                .refresh();
        titleText.setText(track.getKey());
    }

    @Override
    public void onTrackStop(KeyValueItem track) {

    }

    @Override
    public void onPaused() {

        // Paused and stopped both return the button to the play drawable at the same 60 by 60
        // scaled size.
        playPauseIcon
                .setDrawableResId(R.drawable.slide_player_play_icon)
                .setScaledSize(60, 60)
                .refresh();
    }

    @Override
    public void onStopped() {

        playPauseIcon
                .setDrawableResId(R.drawable.slide_player_play_icon)
                .setScaledSize(60, 60)
                .refresh();
    }

    @Override
    public void onPlayingChanged(boolean playingEnabled) {

        // Here the repeat icon follows the manager's flag rather than reading the preference.
        repeatIcon
                .setDrawableResId(playingEnabled
                        ? R.drawable.slide_player_repeat_on
                        : R.drawable.slide_player_repeat_off)
                .setScaledSize(33, 28)
                .refresh();
    }

    @Override
    public void onPlayerEvent(String timeDisplay, int progress, int maxTime, int percentage) {

        // The maximum is set before the progress because ProgressBar clamps progress to its
        // current max. With an old max of 100 and a new one of 240, setting progress 150 first
        // would show 100.
        progressBar.setMax(maxTime);
        progressBar.setProgress(progress);
        timeText.setText(timeDisplay);
    }

    /**
     * Called from setupListeners and undone by unregisterPlayerListener in releaseResources.
     */
    private void registerPlayerListener() {

        BackgroundMusicManager.getInstance().addListener(this);
    }

    private void unregisterPlayerListener() {

        BackgroundMusicManager.getInstance().removeListener(this);
    }
}
