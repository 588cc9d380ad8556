/*
 * Plays the first tutorial step: after layout the castle is centered on the screen and shown, it
 * plays its jewel animation, and then it slides upward before the hosting TutorialActivity is told
 * the step is done. The layout callback reads the screen center stored by initData, and it needs
 * castle already bound by bindViews. Each stage checks isContextInvalid() first, so an invalid
 * fragment stops the chain at the next stage.
 */
package com.valravan.newcolorus.fragment.tutorial;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.activity.TutorialActivity;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.tutorial.TutorialCastle;
import com.valravan.newcolorus.widget.tutorial.TutorialChat;
import com.valravan.newcolorus.widget.tutorial.TutorialSmallCharacter;

public class TutorialFirstFragment extends BaseFragment {

    private TutorialCastle castle;
    private TutorialSmallCharacter dimCharacter;
    private TutorialSmallCharacter hueCharacter;
    private TutorialChat chat;

    /**
     * Half the screen size, e.g. 540 and 960 on a 1080x1920 screen, used as the target for the
     * castle's center.
     */
    private float centerX;
    private float centerY;

    @Override
    public void initData() {
        super.initData();

        centerX = ScreenScaler.getInstance().getScreenWidth() / 2f;
        centerY = ScreenScaler.getInstance().getScreenHeight() / 2f;
    }

    @Override
    public void setupViews(View savedInstanceState) {
        super.setupViews(savedInstanceState);

        SoundManager.getInstance().playTutorialEnterMain();

        centerCastle();
    }

    @Override
    public void bindViews(View contentView) {
        super.bindViews(contentView);

        castle = (TutorialCastle) contentView.findViewById(R.id.tutorial_tutorialcastle);
        dimCharacter = (TutorialSmallCharacter) contentView.findViewById(R.id.tutorial_tutorialsmallcharacter_dim);
        hueCharacter = (TutorialSmallCharacter) contentView.findViewById(R.id.tutorial_tutorialsmallcharacter_hue);
        chat = (TutorialChat) contentView.findViewById(R.id.tutorial_tutorialchat);
    }

    @Override
    public void initListeners(View contentView) {
        super.initListeners(contentView);


    }

    @Override
    public void initExtras(View contentView) {
        super.initExtras(contentView);
    }

    @Override
    public void releaseCache()
    {
        super.releaseCache();


    }

    private void centerCastle() {
        if(isContextInvalid()) return;

        // Width and height are zero until the first layout pass, so centering waits for a global
        // layout callback.
        castle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout fires on every layout pass, so the listener removes itself to
                // center and animate only once. The non-deprecated remove method exists only from
                // API 16.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    castle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    castle.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int width = castle.getWidth();
                int height = castle.getHeight();

                // A 400x300 castle gives x = 540 - 200 = 340 and y = 960 - 150 = 810. These are
                // translations, so they place its top-left there only when the castle is laid out
                // at its parent's origin.
                float x = centerX - width / 2f;
                float y = centerY - height / 2f;

                com.nineoldandroids.view.ViewHelper.setTranslationX(castle, x);
                com.nineoldandroids.view.ViewHelper.setTranslationY(castle, y);
                castle.setVisibility(View.VISIBLE);

                startCastleAnimation();
            }
        });
    }

    private void startCastleAnimation() {
        if(isContextInvalid()) return;

        castle.showJewel(new TutorialCastle.FinishListener() {
            @Override
            public void onFinished() {
                slideCastleOut();
            }
        });
    }

    private void slideCastleOut() {
        if(isContextInvalid()) return;

        // Animates translationY from the centered value to minus the castle's height, e.g. from
        // 810 to -300 for a 300-pixel castle, after a 1000 ms pause and over 400 ms.
        com.nineoldandroids.animation.ObjectAnimator slideHandle = com.nineoldandroids.animation.ObjectAnimator.ofFloat(castle, "translationY", new float[]{0 - castle.getHeight()});
        slideHandle.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                // The fragment may be detached during the delay and animation, so completion is
                // reported only while an activity is attached.
                if (getActivity() == null) return;
                ((TutorialActivity)getActivity()).completeCurrentStep();

            }
        });
        slideHandle.setStartDelay(1000L);
        slideHandle.setDuration(400L).start();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_tutorial_first;
    }
}
