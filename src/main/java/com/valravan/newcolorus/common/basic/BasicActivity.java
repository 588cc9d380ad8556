/*
 * Base activity that runs a fixed setup sequence, watches the soft keyboard and ties each activity
 * into the app's shared managers. onCreate does not call initActivity, so subclasses must call it
 * themselves. initActivity registers the activity globally, runs the four setup hooks and then
 * attaches this class as a global-layout listener. onGlobalLayout turns each layout pass into
 * keyboard shown and hidden hooks. Resume and pause start and end the IgawCommon session and
 * ADManager ads, and finish unregisters everything and clears the Glide cache. onActivityResult
 * lets billing consume a result before the fragments see it.
 */
package com.valravan.newcolorus.common.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.activity.AvocadoSplash;
import com.valravan.newcolorus.common.impl.MessageCallback;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ActivityStack;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.WeakHandler;
import com.valravan.newcolorus.common.util.glide.CacheClearTask;
import com.valravan.newcolorus.common.util.inapp.InAppBilling;
import com.valravan.newcolorus.manager.ADManager;
import com.valravan.newcolorus.util.AudioContextWrapper;
import com.igaworks.IgawCommon;

import java.util.List;

public abstract class BasicActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener, ViewStats, MessageCallback {

    /**
     * ViewStats lifecycle state, NONE until a subclass changes it.
     */
    protected Stats state;
    /**
     * Set by finish so that isFinishing reports true at once.
     */
    protected boolean finishing;
    /**
     * Handler bound to this activity as its MessageCallback; finish detaches it.
     */
    protected WeakHandler helper;
    protected boolean keyboardVisible;

    /**
     * Last keypad height above 100 px; it keeps its value after the keyboard hides.
     */
    protected int keyboardHeight;
    /**
     * Keypad height from the previous layout pass, used to detect a drop.
     */
    protected int lastKeyboardHeight;


    public BasicActivity() {
        this.state = Stats.NONE;
        this.helper = new WeakHandler(this);
    }

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        // Passing null instead of the saved bundle means the framework restores no fragment or
        // view state from an earlier instance.
        super.onCreate(null);
    }

    /**
     * Subclasses must call this themselves once they are ready to build their content.
     */
    public void initActivity() {
        GlobalApplication.setCurrentActivity(this);
        ActivityStack.getInstance().addActivity(this);
        setupContent();
        setupData();
        setupListeners();
        setupAppearance();
        // Runs last so the content view built by the hooks exists; with no content view no
        // listener is added and the keyboard hooks never fire.
        addLayoutListener();
    }

    public void releaseMemory() {
        // This is only a request, and the runtime may ignore it.
        System.gc();
    }

    @Override
    public boolean isFinishing() {
        // Also true when ActivityStack marks this activity invalid, even if the framework is not
        // finishing it.
        return (this.finishing || ActivityStack.getInstance().isActivityInvalid(this));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AudioContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalApplication.setCurrentActivity(this);

        boolean isMemoryDump = GlobalApplication.isMemoryDump(this);
        AppLog.error("GlobalApplication isMemoryDump : " + isMemoryDump);
        // On a reported memory dump, every stacked activity is finished and the splash screen
        // starts with no animation; the session and ad calls below still run.
        if (isMemoryDump) {
            ActivityStack.getInstance().finishAll();
            Intent intent = new Intent(this, AvocadoSplash.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

        IgawCommon.startSession(this);

        ADManager.resumeAd();
    }

    @Override
    protected void onPause() {
        checkCurrentActivity();
        IgawCommon.endSession();

        ADManager.pauseAd();
        super.onPause();
    }

    @Override
    public void finish() {

        InAppBilling.start();
        ADManager.clearAdListeners();

        helper.detach();
        ActivityStack.getInstance().removeActivity(this);

        // 글라이드 캐시를 지운다.
        CacheClearTask mClearGlidCache = new CacheClearTask(getApplicationContext(), true, false);
        mClearGlidCache.execute();

        // Removes the keyboard listener that initActivity added.
        removeLayoutListener();
        checkCurrentActivity();
        // Set just before super.finish so isFinishing is true from here on.
        finishing = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        releaseMemory();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent pIntent) {
        super.onNewIntent(pIntent);
        setIntent(pIntent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing sees the result first; when billing handles it, neither the superclass nor any
        // fragment receives it.
        if (InAppBilling.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result to each listed fragment as well as the superclass; an exception ends
        // the loop and is printed, not rethrown.
        try {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Empty hooks, which initActivity runs in the order content, data, listeners, appearance.
     */
    public void setupData() {

    }

    public void setupListeners() {

    }

    public void setupAppearance() {

    }

    public void setupContent() {

    }

    @Override
    public void onMessage(Message pMessage) {

    }

    private View getContentView() {
        // First child of the window's content frame, which is the root of the activity's own
        // layout; it is null before any content is set.
        return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    public void onGlobalLayout() {
        // With no content view, the keyboard is treated as hidden and the history is reset.
        if (ObjectUtils.isNull(getContentView()) == true) {
            this.lastKeyboardHeight = 0;
            this.keyboardVisible = false;
            return;
        }
        Rect r = new Rect();
        getContentView().getWindowVisibleDisplayFrame(r);

        // 화면 높이와 보이는 영역의 차이로 키보드 높이를 계산한다.
        int screenHeight = getContentView().getRootView().getHeight();
        int keypadHeight = screenHeight - r.bottom;

        // A drop of more than 50 px from the previous pass counts as hiding; 720 followed by 0
        // fires onKeyboardHidden.
        if (this.lastKeyboardHeight - keypadHeight > 50) {
            onKeyboardHidden();
        }
        this.lastKeyboardHeight = keypadHeight;

        // Above 100 px the keyboard counts as visible; onKeyboardShown fires on every layout pass
        // while it stays open, not just once.
        if (keypadHeight > 100) {
            this.keyboardVisible = true;
            this.keyboardHeight = keypadHeight;
            onKeyboardShown();
        } else {
            this.keyboardVisible = false;
        }
    }

    protected void onKeyboardShown() {

    }

    protected void onKeyboardHidden() {

    }

    private void checkCurrentActivity() {
        Activity currentActivity = GlobalApplication.getCurrentActivity();
        if (currentActivity != null) {
            currentActivity.equals(this);
        }
    }

    private void addLayoutListener() {
        if (ObjectUtils.isNull(getContentView()) == false) {
            getContentView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    private void removeLayoutListener() {
        if (ObjectUtils.isNull(getContentView()) == false) {
            // API 16 renamed the removal method; older releases only have
            // removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= 16) {
                getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                getContentView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }
}
