/*
 * Plays the first tutorial scene as a chain of callbacks. The castle slides up to screen centre, a
 * dim character pops in and speaks, particles and a gray jewel play, the dim character leaves and
 * a hue character speaks five lines. Then a dialog asks for the user's name, and once it is saved
 * five more lines play, the hue character leaves, and a circle coach mark at screen centre makes
 * the TutorialActivity complete the step. Each step starts the next from its finish listener and
 * returns early when isContextInvalid() is true. The completed flag, set once the name saves,
 * controls both canLeave and whether the name dialog can open again.
 */
package com.valravan.newcolorus.fragment.tutorial;

import android.graphics.Rect;
import android.os.Build;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.activity.TutorialActivity;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.fragment.TutorialFragment;
import com.valravan.newcolorus.info.CoachMarkInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.coachmark.CoachMarkDialog;
import com.valravan.newcolorus.widget.tutorial.TutorialCastle;
import com.valravan.newcolorus.widget.tutorial.TutorialChat;
import com.valravan.newcolorus.widget.tutorial.TutorialSmallCharacter;
import com.valravan.newcolorus.widget.tutorial.UserNameCreateDialog;
import com.plattysoft.leonids.ParticleSystem;

public class TutorialFirstFragment2 extends TutorialFragment {

    /**
     * Parallel to messageIds with 11 entries: index 0 is the dim character's line, 1 to 5 play
     * before the name dialog and 6 to 10 after the name is saved.
     */
    private final int[] chatIcons = {
            R.drawable.tutorial_chat_dim_character_icon,
            R.drawable.tutorial_chat_hue_character_icon_01,
            R.drawable.tutorial_chat_hue_character_icon_02,
            R.drawable.tutorial_chat_hue_character_icon_01,
            R.drawable.tutorial_chat_hue_character_icon_03,
            R.drawable.tutorial_chat_hue_character_icon_03,
            R.drawable.tutorial_chat_hue_character_icon_04,
            R.drawable.tutorial_chat_hue_character_icon_02,
            R.drawable.tutorial_chat_hue_character_icon_01,
            R.drawable.tutorial_chat_hue_character_icon_03,
            R.drawable.tutorial_chat_hue_character_icon_04
    };

    private final int[] messageIds = {
            R.string.tutorial_message_01,
            R.string.tutorial_message_02,
            R.string.tutorial_message_03,
            R.string.tutorial_message_04,
            R.string.tutorial_message_05,
            R.string.tutorial_message_06,
            R.string.tutorial_message_07,
            R.string.tutorial_message_08,
            R.string.tutorial_message_09,
            R.string.tutorial_message_10,
            R.string.tutorial_message_11
    };

    private TutorialCastle castle;
    private TutorialSmallCharacter dimCharacter;
    private TutorialSmallCharacter hueCharacter;
    private TutorialChat chat;
    private View particleView;

    /**
     * Preset name handed to the name dialog, which shows it as its starting value.
     */
    private String userName;
    /**
     * False until the name dialog reports a successful save; canLeave returns it directly.
     */
    private boolean completed;

    /**
     * Screen centre, computed once in initData; the castle is centred on it and the final coach
     * mark circles it.
     */
    private float centerX;
    private float centerY;

    @Override public void initData() {
        super.initData();

        centerX = ScreenScaler.getInstance().getScreenWidth() / 2f;
        centerY = ScreenScaler.getInstance().getScreenHeight() / 2f;
    }

    @Override public void setupViews(View root) {
        super.setupViews(root);

        dimCharacter.showDimCharacter();
        hueCharacter.showHueCharacter();

        animateCastleIn();
    }

    @Override public void bindViews(View root) {
        super.bindViews(root);

        castle = (TutorialCastle) root.findViewById(R.id.tutorial_tutorialcastle);
        dimCharacter = (TutorialSmallCharacter) root.findViewById(R.id.tutorial_tutorialsmallcharacter_dim);
        hueCharacter = (TutorialSmallCharacter) root.findViewById(R.id.tutorial_tutorialsmallcharacter_hue);
        chat = (TutorialChat) root.findViewById(R.id.tutorial_tutorialchat);
        particleView = root.findViewById(R.id.tutorial_view_particle);
    }

    @Override public void initListeners(View root) {
        super.initListeners(root);
    }

    @Override public void initExtras(View root) {
        super.initExtras(root);
    }

    @Override public void releaseCache() {
        super.releaseCache();
    }

    /**
     * Leaving is refused until the name has been saved; asking to leave early opens the name
     * dialog instead, unless it is already showing.
     */
    @Override public boolean canLeave() {
        if (!completed)
            showNameDialog();

        return completed;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    private void animateCastleIn() {
        // Every step in the chain returns early when isContextInvalid() is true, so a callback that arrives
        // late stops the sequence rather than touching the views.
        if (isContextInvalid()) return;

        // The castle has no size until it has been laid out, so positioning waits for the first
        // layout pass. The listener then removes itself so it runs only once;
        // removeGlobalOnLayoutListener is the pre-Jelly Bean name of the same call.
        castle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    castle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    castle.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int width = castle.getWidth();
                int height = castle.getHeight();

                // Centres the castle on screen. For example, on a 1080 x 1920 screen with a 600 x
                // 800 castle, tx = 540 - 300 = 240 and ty = 960 - 400 = 560.
                final float tx = centerX - width / 2f;
                final float ty = centerY - height / 2f;

                ViewHelper.setTranslationX(castle, tx);
                // Starts one full screen height down, below the visible area, and becomes visible
                // only after it is placed there.
                ViewHelper.setTranslationY(castle, ScreenScaler.getInstance().getScreenHeight());
                castle.setVisibility(View.VISIBLE);

                // With a single value, the animator runs from the current off-screen translation
                // to ty, sliding the castle up over 400 ms.
                ObjectAnimator handle = ObjectAnimator.ofFloat(castle, "translationY", new float[]{ty});
                handle.addListener(new SimpleAnimatorListener() {
                    @Override public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                        castle.startJewelSpin();

                        positionSmallCharacters();
                        showFirstMessage();
                    }
                });
                handle.setDuration(400).start();
            }
        });
    }

    private void positionSmallCharacters() {
        if (isContextInvalid()) return;

        // Places the dim character with its right edge on the castle's left edge and its bottom
        // 300 scaled units below the castle's top. The hue character below gets the same bottom
        // with its left edge on the castle's right edge.
        float tx = ViewHelper.getTranslationX(castle) - dimCharacter.getWidth();
        float ty = ViewHelper.getTranslationY(castle) + ScreenScaler.getInstance().scaleHeight(300) - dimCharacter.getHeight();

        ViewHelper.setTranslationX(dimCharacter, tx);
        ViewHelper.setTranslationY(dimCharacter, ty);

        tx = ViewHelper.getTranslationX(castle) + castle.getWidth();
        ty = ViewHelper.getTranslationY(castle) + ScreenScaler.getInstance().scaleHeight(300) - hueCharacter.getHeight();

        ViewHelper.setTranslationX(hueCharacter, tx);
        ViewHelper.setTranslationY(hueCharacter, ty);
    }

    private void showFirstMessage() {
        if (isContextInvalid()) return;

        // Pops the character in over 1000 ms; the first line (index 0) plays only after the pop-in
        // finishes.
        dimCharacter.popIn(1000, new TutorialSmallCharacter.OnFinishListener() {
            @Override public void onFinish() {
                handleBack();

                chat.showWithIconName(chatIcons[0], getString(messageIds[0]), new TutorialChat.OnFinishListener() {
                    @Override public void onFinish() {
                        startMessageSequence();
                    }
                });
            }
        });
    }

    private void startMessageSequence() {
        if (isContextInvalid()) return;

        dimCharacter.startIdleAnimation(600);

        // Three particle bursts, about one second apart, play alongside the gray jewel.
        spawnParticles(3);

        castle.showGrayJewel(new TutorialCastle.FinishListener() {
            @Override public void onFinished() {
                fadeDimCharacter();
            }
        });
    }

    private void fadeDimCharacter() {
        if (isContextInvalid()) return;

        dimCharacter.popOutDelayed(1000, new TutorialSmallCharacter.OnFinishListener() {
            @Override public void onFinish() {
                showHueCharacter();
            }
        });
    }

    private void showHueCharacter() {
        if (isContextInvalid()) return;

        hueCharacter.popIn(1000, new TutorialSmallCharacter.OnFinishListener() {
            @Override public void onFinish() {
                showMessageRange(1, 5, new TutorialChat.OnFinishListener() {
                    @Override public void onFinish() {
                        showNameDialog();
                    }
                });
            }
        });
    }

    private void showNameDialog() {
        if (isContextInvalid()) return;
        // One name dialog at a time, and none once the name is saved.
        if (completed || !ObjectUtils.isNull(getChildFragmentManager().findFragmentByTag("tutorial_user_name_create"))) return;

        finishTutorial();

        UserNameCreateDialog dialog = new UserNameCreateDialog();
        dialog.setUserName(userName);
        dialog.requestItems(new UserNameCreateDialog.NameSaveListener() {
            @Override public void onSuccess() {
                // Set first, so canLeave allows leaving and showNameDialog refuses to open again
                // from here on.
                completed = true;

                if (handleBack())
                    showMessageRange(6, 10, new TutorialChat.OnFinishListener() {
                        @Override public void onFinish() {
                            showHueFinish();
                        }
                    });
            }

            // Both branches end by reopening the name dialog, so the user is asked again after
            // every failed save until one succeeds.
            @Override public void onFailure(ServerError error) {
                // only error 661 carries a message that is shown to the user as is
                if (ObjectUtils.isNull(error) || error.getErrorCode() != 661)
                    chat.showWithIconName(R.drawable.tutorial_chat_hue_character_icon_01,
                            getString(R.string.error_tutorial_user_name_input_message),
                            new TutorialChat.OnFinishListener() {
                                @Override public void onFinish() {
                                    showNameDialog();
                                }
                            });
                else
                    chat.showMessage(error.getErrorMessage(), new TutorialChat.OnFinishListener() {
                        @Override public void onFinish() {
                            showNameDialog();
                        }
                    });
            }
        });
        dialog.show(getChildFragmentManager(), "tutorial_user_name_create");
    }

    private void showMessageRange(final int from, final int to, final TutorialChat.OnFinishListener listener) {
        if (isContextInvalid()) return;

        CharSequence message = null;

        try {
            message = from == 6 ? TextUtil.formatHtml(AndroidUtils.getString2(
                    messageIds[6]), new String[]{MyUser.getInstance().getUserName()}) : from == 7 ? TextUtil.fromHtml(AndroidUtils.getString2(
                    messageIds[7])) : from == 9 ? TextUtil.formatHtml(AndroidUtils.getString2(
                    messageIds[9]), new String[]{MyUser.getInstance().getUserName()}) : new SpannableString(getString(messageIds[from]));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        chat.showWithHue(chatIcons[from], message, new TutorialChat.OnFinishListener() {
            @Override public void onFinish() {
                if (from == to)
                    listener.onFinish();
                else
                    showMessageRange(from + 1, to, listener);
            }
        });
    }

    private void showHueFinish() {
        if (isContextInvalid()) return;

        hueCharacter.popOut(new TutorialSmallCharacter.OnFinishListener() {
            @Override public void onFinish() {
                // Waits 400 ms after the character leaves before showing the coach mark.
                hueCharacter.postDelayed(new Runnable() {
                    @Override public void run() {
                        showPaintCoachMark();
                    }
                }, 400);
            }
        });
    }

    private void showPaintCoachMark() {
        if (isContextInvalid()) return;

        CoachMarkDialog dialog = new CoachMarkDialog();

        // Draws a circle around the screen centre with a radius of 180 scaled units.
        dialog.showCircle(CoachMarkInfo.CoachMarkHand.RIGHT, centerX, centerY, ScreenScaler.getInstance().scaleHeight(180), false);
        dialog.setCompletionListener(new CoachMarkDialog.CompletionListener() {
            // Plays the tap and enter-game sounds, then tells the host activity, which must be a
            // TutorialActivity for the cast to succeed, to complete the current step.
            @Override public void onCompleted() {
                SoundManager.getInstance().playButtonTap();
                SoundManager.getInstance().playTutorialEnterGame();

                ((TutorialActivity) getActivity()).completeCurrentStep();
            }
        });
        dialog.show(getChildFragmentManager(), "tutorial_paint_enter");
    }

    private void spawnParticles(final int times) {
        if (isContextInvalid()) return;

        // Below Honeycomb the method returns before scheduling anything, so no bursts play at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            return;

        // Runs one second later, so the context and activity are checked again inside the runnable
        // before any view is touched.
        particleView.postDelayed(new Runnable() {
            @Override public void run() {
                if (isContextInvalid() || ObjectUtils.isNull(getActivity()))
                    return;

                Rect dimRect = new Rect();
                dimCharacter.getGlobalVisibleRect(dimRect);

                // Moves the emitter view onto the dim character's centre, taken from its visible
                // rect plus half its size.
                ViewHelper.setTranslationX(particleView, dimRect.left + dimCharacter.getWidth() / 2);
                ViewHelper.setTranslationY(particleView, dimRect.top + dimCharacter.getHeight() / 2);

                // Leonids system of up to 20 big stars, each living 500 ms, emitted at 20 per
                // second for 500 ms from the emitter view.
                ParticleSystem starsBig = new ParticleSystem(getActivity(), 20, R.drawable.particle_01, 500);
                starsBig.setParentViewGroup((ViewGroup) getView());
                starsBig.setScaleRange(0.8f, 1.4f);
                starsBig.setSpeedRange(0.1f, 0.25f);
                starsBig.setFadeOut(400, new AccelerateInterpolator());
                starsBig.emit(particleView, 20, 500);

                // One small-star system is built for each drawable in this array, which currently
                // holds one drawable.
                final int[] particle_ids = {R.drawable.particle_02};
                for (int particle_id : particle_ids) {
                    ParticleSystem starsSmall = new ParticleSystem(getActivity(), 10, particle_id, 600);
                    starsSmall.setParentViewGroup((ViewGroup) getView());
                    starsSmall.setScaleRange(0.8f, 1.4f);
                    starsSmall.setSpeedRange(0.1f, 0.25f);
                    starsSmall.setRotationSpeedRange(90, 180);
                    starsSmall.setFadeOut(500, new AccelerateInterpolator());
                    starsSmall.emit(particleView, 10, 500);
                }

                // Counts down to one: spawnParticles(3) plays bursts at about 1, 2 and 3 seconds
                // after the first call, each scheduling the next.
                if (times > 1)
                    spawnParticles(times - 1);
            }
        }, 1000);
    }

    @Override public int getLayoutRes() {
        return R.layout.fragment_tutorial_first;
    }

}
