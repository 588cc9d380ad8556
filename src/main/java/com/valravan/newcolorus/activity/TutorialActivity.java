/*
 * Runs a fixed five-step onboarding flow, showing one fragment per step in a single panel and then
 * sliding into the main screen. Fragments report back through completeCurrentStep or onStepDone,
 * which advance currentStep in enum order. For each step, showStep removes the previous step's
 * fragment, reuses or creates the new one by its tag, hands it data and commits at once. Skipping,
 * goToMain and finishing the last step all end in transitionToMain, which the isExiting flag lets
 * run at most once. The back button is ignored, and sound playback follows the resume and pause
 * callbacks.
 */
package com.valravan.newcolorus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.widget.gradient.GradientView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerTextView;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.CanvasState;
import com.valravan.newcolorus.dto.GameSession;
import com.valravan.newcolorus.fragment.TutorialFragment;
import com.valravan.newcolorus.fragment.tutorial.PublishFragment;
import com.valravan.newcolorus.fragment.tutorial.TutorialFirstFragment;
import com.valravan.newcolorus.fragment.tutorial.TutorialFirstFragment2;
import com.valravan.newcolorus.fragment.tutorial.TutorialFourthFragment;
import com.valravan.newcolorus.fragment.tutorial.TutorialSecondFragment;
import com.valravan.newcolorus.manager.SoundManager;

public class TutorialActivity extends BasicActivity implements View.OnClickListener
{
    /**
     * Steps in display order; onStepDone moves to the next constant, and createFragment and
     * getStepTag map each one to a fragment class and a tag.
     */
    public enum TutorialStep
    {
        FIRST, SECOND, THIRD, FOURTH, FIFTH
    }

    private FrameLayout fragmentPanel;
    private GradientView bgGradient;
    private RoundedCornerTextView skipButton;

    /**
     * Read from the "user_name" extra in setupContent and handed to the first step as its data.
     */
    private String userName;

    // states data
    private TutorialStep currentStep;
    /**
     * Set once transitionToMain starts, so later skip taps or step completions cannot launch a
     * second exit animation or a second MainActivity.
     */
    private boolean isExiting;

    /**
     *  =======================================================================================
     *  LifeCycle (BasicActivity)
     *  =======================================================================================
     */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        initActivity();
    }

    /**
     *  =======================================================================================
     *  Override methods (BasicActivity)
     *  =======================================================================================
     */

    @Override
    public void setupContent()
    {
        super.setupContent();

        // get variables from intent
        userName = getIntent().getStringExtra("user_name");
    }

    @Override
    public void initActivity()
    {
        super.initActivity();
        GA.trackScreen(GA.GAScreen.SCREEN_TUTORIAL);
        GA.trackEvent(GA.GACategory.TUTORIAL, GA.GAAction.START);

        // setup background gradient
        try
        {
            // The gradient runs from the tutorial end colour to the first gradation colour from
            // GameDatabase. Any failure here, including one from the database, is caught and
            // printed so the tutorial still starts. bgGradient must already be bound by setupData.
            bgGradient.setColors(ContextCompat.getColor(this, R.color.tutorial_end_bg), GameDatabase.getInstance().getFirstGradationColor());
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        // Starts the flow with userName as the FIRST step's data, so if the extra is missing
        // nothing is passed to that fragment.
        showStep(TutorialStep.FIRST, userName);
    }

    @Override
    public void setupData()
    {
        super.setupData();

        // get views
        fragmentPanel = (FrameLayout) findViewById(R.id.tutorial_framelayout_fragment_panel);
        bgGradient = (GradientView) findViewById(R.id.tutorial_gradientview_bg);
        skipButton = (RoundedCornerTextView) findViewById(R.id.tutorial_roundedcornertextview_skip);
    }

    @Override
    public void setupListeners()
    {
        super.setupListeners();

        // set layout params
        ScreenScaler.getInstance().setViewMarginScaledWidth(skipButton, 20);
        ScreenScaler.getInstance().setViewMarginDp(skipButton, 34);
    }

    @Override
    public void setupAppearance()
    {
        super.setupAppearance();

        // set on click listeners
        skipButton.setOnClickListener(this);
    }

    @Override
    public void releaseMemory()
    {
        // release sound manager
        SoundManager.getInstance().stopBgm();

        super.releaseMemory();
    }

    /**
     *  =======================================================================================
     *  Override methods (BasicActivity - LifeCycle)
     *  =======================================================================================
     */

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resuming plays the epiphany sound; onPause below pauses the background music before the
        // base pause runs.
        SoundManager.getInstance().playEpiphany();
    }

    @Override
    protected void onPause()
    {
        SoundManager.getInstance().pauseBgm();
        super.onPause();
    }

    /**
     *  =======================================================================================
     *  Override methods (View.OnClickListener)
     *  =======================================================================================
     */

    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();

        if (viewId == R.id.tutorial_roundedcornertextview_skip)
        {
            boolean canExit = true;

            // The current step's fragment can veto the skip: a TutorialFragment returns false from
            // skipTutorial to keep the user in the tutorial. Any other fragment, or an empty
            // panel, lets the skip go straight through.
            if (getCurrentStepFragment() instanceof TutorialFragment)
                canExit = ((TutorialFragment) getCurrentStepFragment()).skipTutorial();

            if (canExit)
                transitionToMain();
        }
    }

    /**
     *  =======================================================================================
     *  Override methods
     *  =======================================================================================
     */

    @Override
    public void onBackPressed()
    {
        // disable back button
    }

    /**
     * Get the top fragment of current activity page.
     */

    public Fragment getCurrentStepFragment()
    {
        // Looks up by container id, so it returns the fragment showStep last added to the panel,
        // or null once removeCurrentFragment has cleared it.
        return getSupportFragmentManager().findFragmentById(R.id.tutorial_framelayout_fragment_panel);
    }

    /**
     *  =======================================================================================
     *  Callback methods (Fragment)
     *  =======================================================================================
     */

    public void completeCurrentStep()
    {
        // Advances with no data; passDataToFragment returns early on null, so the next fragment
        // receives nothing.
        onStepDone(null);
    }

    public void onStepDone(Object object)
    {
        // Each step leads to the next one in enum order, carrying the caller's object along, and
        // finishing FIFTH leaves for the main screen. For example, a GameSession passed while on
        // SECOND becomes the PublishFragment's draft on THIRD.
        switch (currentStep)
        {
        case FIRST:
            showStep(TutorialStep.SECOND, object);
            break;
        case SECOND:
            showStep(TutorialStep.THIRD, object);
            break;
        case THIRD:
            showStep(TutorialStep.FOURTH, object);
            break;
        case FOURTH:
            showStep(TutorialStep.FIFTH, object);
            break;
        case FIFTH:
            transitionToMain();
            break;
        }
    }

    public void goToMain()
    {
        transitionToMain();
    }

    public void showSkipButton()
    {
        skipButton.setVisibility(View.VISIBLE);
    }

    public void hideSkipButton()
    {
        skipButton.setVisibility(View.GONE);
    }

    /**
     *  =======================================================================================
     *  Inner methods
     *  =======================================================================================
     */

    private void showStep(TutorialStep step, Object object)
    { // Replace the current fragment
        // Must run before currentStep is reassigned, because removeCurrentFragment finds the
        // outgoing fragment through the current step's tag.
        removeCurrentFragment();
        currentStep = step;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A fragment still registered under this step's tag is reused instead of being created
        // again.
        Fragment fragment = findFragment(getStepTag(step));

        if (ObjectUtils.isNull(fragment))
            fragment = createFragment(step);

        // Data is applied before the add is committed, so the fragment holds it before its own
        // lifecycle starts.
        passDataToFragment(step, fragment, object);
        fragmentTransaction.add(R.id.tutorial_framelayout_fragment_panel, fragment, getStepTag(step))
                           .commitAllowingStateLoss();
        // Executing immediately makes getCurrentStepFragment return the new fragment as soon as this
        // method returns.
        fragmentManager.executePendingTransactions();
    }

    private void removeCurrentFragment()
    {
        // There is nothing to remove before the first showStep, while currentStep is still unset.
        if (ObjectUtils.isNull(currentStep))
            return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment fragment = findFragment(getStepTag(currentStep));

        if (!ObjectUtils.isNull(fragment))
        {
            fragmentTransaction.remove(fragment)
                               .commitAllowingStateLoss();
            // Runs the removal at once so the panel is empty before showStep adds the next
            // fragment.
            fragmentManager.executePendingTransactions();
        }
    }

    private Fragment createFragment(TutorialStep step)
    {
        if (ObjectUtils.isNull(step))
            return null;

        switch (step)
        {
        case FIRST:
            // Each step's class is fixed here, and these classes must match the casts in
            // passDataToFragment; FIRST uses TutorialFirstFragment2 while FIFTH uses
            // TutorialFirstFragment.
            return new TutorialFirstFragment2();
        case SECOND:
            return new TutorialSecondFragment();
        case THIRD:
            return new PublishFragment();
        case FOURTH:
            return new TutorialFourthFragment();
        case FIFTH:
            return new TutorialFirstFragment();
        }

        return null;
    }

    private void passDataToFragment(TutorialStep step, Fragment fragment, Object object)
    {
        // With null data the fragment keeps whatever it already had. Only FIRST, THIRD and FOURTH
        // take data; SECOND and FIFTH ignore it.
        if (ObjectUtils.isNull(object))
            return;

        switch (step)
        {
        case FIRST:
            ((TutorialFirstFragment2) fragment).setUserName(userName);
            break;
        case THIRD:
            ((PublishFragment) fragment).setDraft((GameSession) object);
            break;
        case FOURTH:
            ((TutorialFourthFragment) fragment).setResultData((CanvasState) object);
            break;
        }
    }

    private Fragment findFragment(String tag)
    {
        if (ObjectUtils.isNull(tag))
            return null;

        return getSupportFragmentManager()
                .findFragmentByTag(tag);
    }

    private String getStepTag(TutorialStep teloStep)
    {
        // Tags must differ per step, since findFragment reuses whatever fragment holds a tag.
        switch (teloStep)
        {
        case FIRST:
            return "tutorial_first";
        case SECOND:
            return "tutorial_second";
        case THIRD:
            return "tutorial_third";
        case FOURTH:
            return "tutorial_fourth";
        case FIFTH:
            return "tutorial_fifth";
        }

        return "";
    }

    private void transitionToMain()
    {
        if (isExiting)
            return;

        isExiting = true;

        // bgGradient starts one screen height below its place and is then made visible.
        final int screenHeight = ScreenScaler.getInstance().getScreenHeight();
        com.nineoldandroids.view.ViewHelper.setTranslationY(bgGradient, screenHeight);
        bgGradient.setVisibility(View.VISIBLE);

        // slide the fragment panel up while the background slides in from below
        com.nineoldandroids.animation.ValueAnimator animator = com.nineoldandroids.animation.ValueAnimator.ofInt(new int[]{ 0, screenHeight });
        // Each frame moves the panel up by the animated value and the gradient up by the same
        // amount. On a 1920-pixel screen at the halfway point the value is 960, so the panel sits
        // at −960 and the gradient at 960; at the end the gradient rests at 0 and covers the
        // screen.
        animator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation)
            {
                int value = (Integer) animation.getAnimatedValue();

                com.nineoldandroids.view.ViewHelper.setTranslationY(fragmentPanel, -value);
                com.nineoldandroids.view.ViewHelper.setTranslationY(bgGradient, screenHeight - value);
            }
        });
        animator.addListener(new SimpleAnimatorListener()
        {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation)
            {
                // After the slide, the panel and its fragment are dropped before MainActivity
                // starts.
                fragmentPanel.setVisibility(View.GONE);

                removeCurrentFragment();

                Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
                // MainActivity is told it comes from the tutorial. The attendance flag and the
                // rank, notice, event and vote lists from this activity's own intent are forwarded
                // unchanged.
                intent.putExtra("is_tutorial_progress", true);

                intent.putExtra("is_attendance", getIntent().getBooleanExtra("is_attendance", false));

                intent.putParcelableArrayListExtra("rank_change_info", getIntent().getParcelableArrayListExtra("rank_change_info"));
                intent.putParcelableArrayListExtra("notice_list", getIntent().getParcelableArrayListExtra("notice_list"));
                intent.putParcelableArrayListExtra("event_list", getIntent().getParcelableArrayListExtra("event_list"));
                intent.putParcelableArrayListExtra("vote_list", getIntent().getParcelableArrayListExtra("vote_list"));

                startActivity(intent);
                finish();

                // Zero animations suppress the default activity transition, so the slide just
                // played is the only one.
                overridePendingTransition(0, 0);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        // Runs for 500 ms at a constant rate, from 0 to the screen height.
        animator.setDuration(500).start();
    }
}
