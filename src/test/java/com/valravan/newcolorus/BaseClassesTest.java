/*
 * Builds app widgets, fragments and a dialog under Robolectric using subclasses whose overridden
 * hooks add a label to the shared static calls list and then delegate to super. Each test then
 * compares the recorded order with the expected template order. The list is static because the
 * hooks fire from the superclass constructor or from lifecycle callbacks. clear() empties the list
 * before every test, so labels never carry over from one test to the next. Layout checks compare
 * child margins and sizes with ScreenScaler.scaleHeight results, and the last test chains
 * IconView's builder and inspects its inner ImageView.
 */
package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.fragment.GetFragment;
import com.valravan.newcolorus.widget.money.GoldMoneyView;
import com.valravan.newcolorus.widget.paint.ZoomGuideDialog;
import com.valravan.newcolorus.widget.palette.ColorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The template methods the base classes call, in their order, seen through real subclasses of the
 * app; and IconView's builder as its callers chain it.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseClassesTest {
    /** Hooks run from the super constructor, before a subclass's own fields exist. */
    static final List<String> calls = new ArrayList<>();
    /**
     * The custom views are built straight on the application context, with no activity behind
     * them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Expected sizes are computed through the scaler rather than hard-coded, so they follow
     * whatever screen metrics the test environment reports.
     */
    private final ScreenScaler scaler = ScreenScaler.getInstance();

    @Before
    public void clear() {
        // Without this, labels left by an earlier test would come before the expected sequence and
        // every order assertion would fail.
        calls.clear();
    }

    private static int[] margins(View v) {
        // Gives left, top, right, bottom in that order; the cast throws ClassCastException if the
        // view's layout params carry no margins.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        return new int[]{p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin};
    }

    @Test
    public void customViewsInflateThenFindThenScaleTheirChildren() {
        // BaseFrameLayout.initAttributes: ColorView finds its children in initListeners, scales them in initData
        ColorView color = new ColorView(app) {
            @Override public void initStyle() { calls.add("style"); super.initStyle(); }
            @Override public void readAttributes(AttributeSet a) { calls.add("attributes"); super.readAttributes(a); }
            // A zero child count here would mean the find step ran before the layout was inflated,
            // which the expected list rejects by its different label.
            @Override public void initListeners() { calls.add(getChildCount() > 0 ? "find" : "find before inflating"); super.initListeners(); }
            @Override public void initData() { calls.add("data"); super.initData(); }
            @Override public void initViews() { calls.add("views"); super.initViews(); }
        };
        // The attributes hook is expected to run even though the view is built from code without
        // an attribute set.
        assertEquals(Arrays.asList("style", "attributes", "find", "data", "views"), calls);
        int m = scaler.scaleHeight(8);
        // All four margins should equal the scaled 8; comparing Arrays.toString strings makes a
        // failure print all four numbers.
        assertEquals(Arrays.toString(new int[]{m, m, m, m}), Arrays.toString(margins(color.findViewById(R.id.color_circleprogressview))));

        // BasicLinearLayout.initialize: MoneyView (GoldMoneyView) finds its children in setupViews, scales them in setupData
        calls.clear();
        // Same check on the other base class, whose hooks have other names and which ends with
        // listeners rather than views.
        GoldMoneyView money = new GoldMoneyView(app) {
            @Override public void setupAppearance() { calls.add("style"); super.setupAppearance(); }
            @Override public void readAttributes(AttributeSet a) { calls.add("attributes"); super.readAttributes(a); }
            @Override public void setupViews() { calls.add(getChildCount() > 0 ? "find" : "find before inflating"); super.setupViews(); }
            @Override public void setupData() { calls.add("data"); super.setupData(); }
            @Override public void setupListeners() { calls.add("listeners"); super.setupListeners(); }
        };
        assertEquals(Arrays.asList("style", "attributes", "find", "data", "listeners"), calls);
        // Index 0 is the left margin of the buy icon, expected at the scaled 10.
        assertEquals(scaler.scaleHeight(10), margins(money.findViewById(R.id.money_iconview_buy))[0]);
    }

    /**
     * Public, static and with an implicit no-argument constructor, as the support library needs
     * for fragments it may recreate; each hook logs, then runs the real GetFragment step.
     */
    public static class RecordingGetFragment extends GetFragment {
        @Override public void initData() { calls.add("data"); super.initData(); }
        @Override public void bindViews(View v) { calls.add("bind"); super.bindViews(v); }
        @Override public void initListeners(View v) { calls.add("listeners"); super.initListeners(v); }
        @Override public void initExtras(View v) { calls.add("extras"); super.initExtras(v); }
        @Override public void releaseCache() { calls.add("release"); super.releaseCache(); }
    }

    /**
     * Same recording pattern for ZoomGuideDialog, whose view hook is initViews and whose teardown
     * hook is clearCache.
     */
    public static class RecordingZoomGuide extends ZoomGuideDialog {
        @Override public void initData() { calls.add("data"); super.initData(); }
        @Override public void initViews(View v) { calls.add("views"); super.initViews(v); }
        @Override public void initListeners(View v) { calls.add("listeners"); super.initListeners(v); }
        @Override public void initExtras(View v) { calls.add("extras"); super.initExtras(v); }
        @Override public void clearCache() { calls.add("clear"); super.clearCache(); }
    }

    private FragmentManager host() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme must be set before setup(), because AppCompatActivity needs an AppCompat theme
        // when its content is created during create.
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get().getSupportFragmentManager();
    }

    @Test
    public void fragmentsSetUpOnCreateAndOnShowAndReleaseOnHideAndDestroy() {
        FragmentManager fm = host();
        RecordingGetFragment fragment = new RecordingGetFragment();
        // A one-element array lets the anonymous listener change a captured variable, which must
        // be effectively final.
        int[] completed = {0};
        fragment.setListener(new GetFragment.GetFragmentListener() {
            @Override public void onComplete() { completed[0]++; }
            @Override public void onReceive(Object object) { }
        });
        // commitNow runs the add synchronously, so all setup hooks have fired before the next
        // line.
        fm.beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(Arrays.asList("data", "bind", "listeners", "extras"), calls);
        assertEquals(1, completed[0]); // GetFragment with no reward is done once set up
        // The confirm button only has a click listener once initListeners has run against the
        // inflated view.
        assertTrue(fragment.getView().findViewById(R.id.get_roundedcornertextview_confirm).hasOnClickListeners());

        calls.clear();
        // Hiding logs release; showing again reruns data, bind, listeners and extras; removing
        // logs release once more, giving the six labels below.
        fm.beginTransaction().hide(fragment).commitNow();
        fm.beginTransaction().show(fragment).commitNow();
        fm.beginTransaction().remove(fragment).commitNow();
        assertEquals(Arrays.asList("release", "data", "bind", "listeners", "extras", "release"), calls);
    }

    @Test
    public void dialogsSetUpTheirViewAndTellTheirListenerWhenDismissed() {
        FragmentManager fm = host();
        RecordingZoomGuide dialog = new RecordingZoomGuide();
        int[] dismissed = {0};
        // requestItems receives the dismissal callback, here a lambda counting how often it runs.
        dialog.requestItems(() -> dismissed[0]++);
        dialog.show(fm, "zoom");
        // show() only schedules a transaction; executing it and idling the main looper lets view
        // creation and posted work finish before the checks.
        fm.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("data", "views", "listeners", "extras"), calls);
        assertEquals(R.style.HalfTransparentDialog, dialog.getTheme());
        // Index 3 is the bottom margin of the title image, expected at the scaled 80.
        assertEquals(scaler.scaleHeight(80), margins(dialog.getView().findViewById(R.id.zoom_guide_iconview_title_img))[3]);

        dialog.getView().findViewById(R.id.zoom_guide_parent).performClick(); // a tap anywhere closes it
        // The dismissal is flushed the same way before the callback count is read.
        fm.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dismissed[0]);
        // Only the presence of the clear label matters after dismissal, so no exact list is
        // compared.
        assertTrue(calls.contains("clear"));
    }

    @Test
    public void iconBuilderLoadsTheDrawableAtTheScaledSizeOrFillingTheIcon() {
        IconView icon = new IconView(app);
        // Adding the icon to a parent gives it layout params; child 0 is the ImageView that shows
        // the drawable.
        new FrameLayout(app).addView(icon);
        ImageView image = (ImageView) icon.getChildAt(0);

        // Builder calls chain and take effect on refresh(): 46 and 40 become scaleHeight(46) wide
        // and scaleHeight(40) high, both through the height scaler.
        icon.setDrawableResId(R.drawable.paint_undo_off).setScaledSize(46, 40).refresh();
        assertEquals(scaler.scaleHeight(46), image.getLayoutParams().width);
        assertEquals(scaler.scaleHeight(40), image.getLayoutParams().height);
        // Drawables are compared by constant state because each getDrawable call returns a new
        // object for the same resource.
        assertEquals(ContextCompat.getDrawable(app, R.drawable.paint_undo_off).getConstantState(), image.getDrawable().getConstantState());

        // a new drawable drops the old size
        icon.setDrawableResId(R.drawable.paint_undo_on).refresh();
        // No size was given after the new resource, so the width falls back to MATCH_PARENT and
        // the image fills the icon.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().width);
        assertEquals(ContextCompat.getDrawable(app, R.drawable.paint_undo_on).getConstantState(), image.getDrawable().getConstantState());
    }
}
