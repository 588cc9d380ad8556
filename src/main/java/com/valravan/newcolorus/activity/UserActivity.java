/*
 * Shows a user's profile header above a grid of that user's works, built from intent extras and
 * filled by a GalleryListLoader. setupContent builds the User and the loader, and initActivity
 * binds the header, starts the first load and registers a broadcast receiver. Every load result
 * goes through refreshView, which rebuilds or updates the adapter and swaps between the grid and
 * an empty-state scroll view. Scrolling either view applies the same rule: past a scaled threshold
 * the header collapses and the bar title fades in, while the header slides up by the scroll amount
 * up to a cap.
 */
package com.valravan.newcolorus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.MyWorkListAdapter;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.basic.BasicScrollView;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadGridView;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.dto.user.User;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.manager.GalleryListLoader;
import com.valravan.newcolorus.manager.PermissionManager;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.EmptyView;
import com.valravan.newcolorus.widget.gallery.GalleryDetailDialog;
import com.valravan.newcolorus.widget.user.UserProfileView;

/**
 *  ========================================================================================
 *  <p/>
 *  [유저 프로필 화면]
 *  <p/>
 *  - Parameters :
 *      user_seq(int) - 유저 일련번호(필수)
 *      user_name(String) - 유저 이름
 *      profile_bg_path(String) - 유저 프로필 배경 이미지 경로
 *      profile_thumb(String) - 유저 썸네일 이미지 경로
 *      private_profile(boolean) - 유저가 비밀프로필인지 여부
 *  ========================================================================================
 */

public class UserActivity extends MoveTrackingActivity implements View.OnClickListener
{
    private BasicScrollView emptyScroll;
    private EmptyView emptyView;
    private FrameLayout naviPanel;
    private IconView closeButton;
    private IconView moreButton;
    private LoadGridView gridView;
    private ResizeTextView naviName;
    private UserProfileView profileView;

    /**
     * Set only through showUser; the receiver reads it to decide whether a profile broadcast
     * concerns the current user.
     */
    private User user;
    private MyWorkListAdapter workAdapter;
    /**
     * Holds both the user info and the loaded works; the adapter, the detail dialog and the
     * receiver all read from it.
     */
    private GalleryListLoader userLoader;

    // states data
    private boolean titleVisible;

    // receiver data
    private BroadcastReceiver updateReceiver = new BroadcastReceiver()
    {
        // Broadcasts may arrive at any point while the receiver is registered; a null intent is
        // ignored.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (ObjectUtils.isNull(intent))
                return;

            // get variables from intent
            final String action = intent.getAction();

            // Both actions are registered by registerUpdateReceiver. Any other action is ignored.
            switch (action)
            {
            case "BROADCAST_UPDATE_PROFILE":
                if (!ObjectUtils.isNull(user))
                { // Only if user is me
                    // Rebinds from MyUser without recolouring, so the header picks up the current
                    // user's own profile changes.
                    if (user.getUserSeq() == MyUser.getInstance().getUserSeq())
                        showUser(MyUser.getInstance(), false);
                }
                break;
            case "BROADCAST_UPDATE_WORK":
                // The work extra is read as a UserRank and handed to the loader as a GalleryItem;
                // if the extra is missing or the loader isn't set, the update is skipped.
                UserRank work = intent.getParcelableExtra("work");

                if (!ObjectUtils.isNull(userLoader) && !ObjectUtils.isNull(work))
                { // Update and refresh work list
                    userLoader.replaceItem((GalleryItem) work);
                    // After a load the adapter already exists, so this just pushes the loader's
                    // items into it; before any load it creates the adapter.
                    setupWorkList();
                }
                break;
            }
        }
    };

    /**
     *  =======================================================================================
     *  LifeCycle (BasicActivity)
     *  =======================================================================================
     */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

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
        Intent intent = getIntent();
        // Missing extras fall back to -1 for the sequence and to a private profile. The local User
        // only seeds the loader, and the field user is filled later by showUser.
        int userSeq = intent.getIntExtra("user_seq", -1);
        String userName = intent.getStringExtra("user_name");
        String profileThumb = intent.getStringExtra("profile_thumb");
        String profileBgPath = intent.getStringExtra("profile_bg_path");
        boolean isPrivate = intent.getBooleanExtra("private_profile", true);

        User user = new User();
        user.setUserSeq(userSeq);
        user.setUserName(userName);
        user.setProfileThumb(profileThumb);
        user.setProfileBgPath(profileBgPath);
        user.setPrivateProfile(isPrivate);

        // The loader requests the user's profile endpoint and keeps both the returned user info
        // and the work list.
        userLoader = new GalleryListLoader(user, NetInfo.RequestAPI.USER_GET_USERINFO_PROFILE);
    }

    @Override
    public void initActivity()
    {
        super.initActivity();
        GA.trackScreen(GA.GAScreen.SCREEN_USERPAGE);

        // set variables from user data
        if (!ObjectUtils.isNull(userLoader)
                && !ObjectUtils.isNull(userLoader.getUserInfo().getUserSeq())
                && userLoader.getUserInfo().getUserSeq() != 0)
        {
            // Reached only when the loader holds a nonzero user sequence; a sequence of 0 goes to
            // showErrorDialog instead. The bar title starts fully transparent, matching
            // titleVisible being false, so showNaviTitle fades it in the first time a scroll
            // passes the threshold.
            com.nineoldandroids.view.ViewHelper.setAlpha(naviName, 0.0F);
            // Binds with colouring on this first display; later rebinds pass false.
            showUser(userLoader.getUserInfo(), true);

            // set empty view content
            emptyView.setContent(R.drawable.common_empty_img, getString(R.string.user_page_me_empty_message));

            // load work list of the user from server
            userLoader.loadFirst(new GalleryListLoader.LoadListener()
            {
                @Override
                public void onLoaded(boolean end)
                {
                    refreshView(end);
                }

                @Override
                public void onEmpty()
                {
                    // An empty result is treated as a removed account: the message is shown and
                    // the activity closes whatever the choice.
                    ChoiceDialog.showMessage(AndroidUtils.getString2(R.string.error_already_account_remove_message), new BoolCallback()
                    {
                        @Override
                        public void onChanged(boolean isValue)
                        {
                            finish();
                        }
                    });
                }

                // Load errors are ignored, leaving the grid as it was.
                @Override
                public void onError()
                {
                }
            });

            // register update receiver
            registerUpdateReceiver();
        }
        else
        { // Show error dialog
            // showErrorDialog finishes the activity when dismissed, and the receiver is not
            // registered on this path.
            showErrorDialog();
        }
    }

    @Override
    public void releaseMemory()
    {
        super.releaseMemory();

        try
        { // Remove update receiver
            // unregisterReceiver throws when the receiver was never registered, as on the error
            // path; the catch absorbs that.
            unregisterReceiver(updateReceiver);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setupData()
    {
        super.setupData();

        // get views
        emptyScroll = (BasicScrollView) findViewById(R.id.user_basicscrollview_empty);
        emptyView = (EmptyView) findViewById(R.id.user_emptyview);
        naviPanel = (FrameLayout) findViewById(R.id.user_framelayout_navi_panel);
        closeButton = (IconView) findViewById(R.id.user_iconview_close);
        moreButton = (IconView) findViewById(R.id.user_iconview_more);
        gridView = (LoadGridView) findViewById(R.id.user_loadgridview);
        naviName = (ResizeTextView) findViewById(R.id.user_resizetextview_navi_name);
        profileView = (UserProfileView) findViewById(R.id.user_userprofileview);
    }

    @Override
    public void setupListeners()
    {
        super.setupListeners();

        // set layout params
        ScreenScaler.getInstance().setViewSizeScaledHeight(naviPanel, -1, 116);
        // The header is 630 scaled units tall and the bar 116; both numbers return in the scroll
        // handlers below.
        ScreenScaler.getInstance().setViewSizeScaledHeight(profileView, -1, 630);
        ScreenScaler.getInstance().setViewPaddingScaled(gridView, 34, 664, 34, 34);
        ScreenScaler.getInstance().setViewPaddingScaled(closeButton, 34, 0, 34, 0);
        ScreenScaler.getInstance().setViewPaddingScaled(moreButton, 34, 0, 34, 0);

        // set listeners
        emptyView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        // The listener removes itself on the first layout so the padding is
                        // computed only once, using the API 16 method name where available.
                        if (Build.VERSION.SDK_INT >= 16)
                            emptyView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        else
                            emptyView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        int bottomOffset = ScreenScaler.getInstance().scaleHeight(790) + emptyView.getHeight();
                        int s = ScreenScaler.getInstance().scaleHeight(384);
                        int deviceH = ScreenScaler.getInstance().getScreenHeight();

                        int p = ScreenScaler.getInstance().scaleHeight(710);
                        // Unless clamped, this makes the scroll content exactly deviceH plus
                        // scaled 384 tall. The total is 710 top padding, plus the view height,
                        // plus deviceH + 384 − 790 − height + 80, and 710 − 790 + 80 = 0. With a
                        // 1920 screen, unit scale and a 400 height, the bottom padding is 1920 +
                        // 384 − 1190 + 80 = 1194. A very tall empty view clamps the first part to
                        // 0, leaving 80.
                        int bottomPadding = Math.max((deviceH + s - bottomOffset), 0) + ScreenScaler.getInstance().scaleHeight(80);
                        ScreenScaler.getInstance().setViewPadding(emptyView, 0, p, 0, bottomPadding);
                    }
                }
        );

        gridView.setVerticalSpacing(ScreenScaler.getInstance().scaleHeight(32));
        gridView.setHorizontalSpacing(ScreenScaler.getInstance().scaleHeight(32));
    }

    @Override
    public void setupAppearance()
    {
        super.setupAppearance();

        emptyScroll.setOnSimpleListener(new ItemClickListener()
        {
            @Override
            public void onScrollChanged(int position)
            {
                // s is the farthest the header slides: its height less the scaled 130 and the 116
                // bar. A 630-tall header at unit scale gives s = 384, the same extra height the
                // empty view's padding provides.
                int s = profileView.getHeight() - ScreenScaler.getInstance().scaleHeight(130) - ScreenScaler.getInstance().scaleHeight(116);

                // Past 180 scaled units the header collapses and the bar title fades in; at or
                // below that the header expands and the title fades out. show and hide return
                // early when already in that state, so calling them on every scroll event is
                // cheap.
                if (position > ScreenScaler.getInstance().scaleHeight(180))
                {
                    profileView.collapse();
                    showNaviTitle();
                }
                else
                {
                    profileView.expand();
                    hideNaviTitle();
                }

                // The header follows the scroll up until it reaches −s: with s = 384, position 200
                // moves it to −200 and position 500 stops it at −384.
                if (position > s)
                    com.nineoldandroids.view.ViewHelper.setTranslationY(profileView, -s);
                else
                    com.nineoldandroids.view.ViewHelper.setTranslationY(profileView, -position);
            }
        });
        closeButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        gridView.setOnSimpleListener(new ItemClickListener()
        {
            @Override
            public void onLoadMore()
            {
                // Works like the first load: results refresh the view, an empty result closes the
                // screen after a message, and errors are ignored.
                userLoader.loadMore(new GalleryListLoader.LoadListener()
                {
                    @Override
                    public void onLoaded(boolean end)
                    {
                        refreshView(end);
                    }

                    @Override
                    public void onEmpty()
                    {
                        ChoiceDialog.showMessage(AndroidUtils.getString2(R.string.error_already_account_remove_message), new BoolCallback()
                        {
                            @Override
                            public void onChanged(boolean isValue)
                            {
                                // exit the activity
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError()
                    {
                    }
                });
            }

            @Override
            public void onScroll(AbsListView absListView, int firstIndex, int indexCount, int itemCount)
            {
                // Without items there is no child 0 to measure.
                if (itemCount <= 0)
                    return;

                int s = profileView.getHeight() - ScreenScaler.getInstance().scaleHeight(130) - ScreenScaler.getInstance().scaleHeight(116);
                int top = gridView.getChildAt(0).getTop();
                // Scroll distance is the grid's top padding minus the top edge of its first
                // visible child, then run through the same threshold and cap as the empty view.
                int scroll = gridView.getPaddingTop() - top;

                if (scroll > ScreenScaler.getInstance().scaleHeight(180))
                {
                    profileView.collapse();
                    showNaviTitle();
                }
                else
                {
                    profileView.expand();
                    hideNaviTitle();
                }

                if (scroll > s)
                    com.nineoldandroids.view.ViewHelper.setTranslationY(profileView, -s);
                else
                    com.nineoldandroids.view.ViewHelper.setTranslationY(profileView, -scroll);
            }
        });
    }

    /**
     *  =======================================================================================
     *  Callback methods (View.OnClickListener)
     *  =======================================================================================
     */

    @Override
    public void onClick(View v)
    {
        // The tap sound plays on every click before the switch; the close and more buttons both
        // finish the activity.
        SoundManager.getInstance().playButtonTap();

        switch (v.getId())
        {
        case R.id.user_iconview_close:
            finish();
            break;
        case R.id.user_iconview_more:
            finish();
            break;
        }
    }

    /**
     *  =======================================================================================
     *  Callback methods (Activity)
     *  =======================================================================================
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
        // Only request code 5 is passed to PermissionManager; other codes are dropped.
        case 5:
            PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
    }

    /**
     *  =======================================================================================
     *  Callback methods
     *  =======================================================================================
     */

    private void showNaviTitle()
    {
        // The titleVisible flag keeps repeated scroll callbacks from restarting the fade.
        if (titleVisible)
            return;

        titleVisible = true;

        // The 200 ms fade starts from the current alpha, so a reversal mid-fade carries on from
        // where it is.
        com.nineoldandroids.animation.ObjectAnimator animatorBuilder = com.nineoldandroids.animation.ObjectAnimator.ofFloat(naviName, "alpha", new float[]{ com.nineoldandroids.view.ViewHelper.getAlpha(naviName), 1 });
        animatorBuilder.setDuration(200).start();
    }

    private void hideNaviTitle()
    {
        // This mirrors showNaviTitle and fades out only when the title is visible.
        if (!titleVisible)
            return;

        titleVisible = false;

        com.nineoldandroids.animation.ObjectAnimator animatorBuilder = com.nineoldandroids.animation.ObjectAnimator.ofFloat(naviName, "alpha", new float[]{ com.nineoldandroids.view.ViewHelper.getAlpha(naviName), 0 });
        animatorBuilder.setDuration(200).start();
    }

    /**
     *  =======================================================================================
     *  Inner methods
     *  =======================================================================================
     */

    private void showUser(User user, boolean coloring)
    {
        // A null user leaves the current header and field unchanged.
        if (ObjectUtils.isNull(user))
            return;

        this.user = user;
        profileView.bindUser(user, coloring);
        naviName.setText(user.getUserName());
    }

    private void setupWorkList()
    {
        // The adapter is created on the first call, with item clicks sent to openWorkDetail; after
        // that only its item list is replaced and the grid keeps the same adapter instance.
        if (ObjectUtils.isNull(workAdapter))
        { // Setup work list
            workAdapter = new MyWorkListAdapter(userLoader.getItems(), false);
            workAdapter.setListener(new ItemClickListener<GalleryItem>()
            {
                @Override
                public void onItemClick(GalleryItem data, int id)
                {
                    openWorkDetail(data);
                }
            });
            gridView.setAdapter(workAdapter);
        }
        else
        { // Update work list
            workAdapter.setItems(userLoader.getItems());
        }
    }

    private void refreshView(boolean isLast)
    {
        // With no loader the list counts as empty and only the empty view is shown.
        boolean isListEmpty = true;

        if (!ObjectUtils.isNull(userLoader))
        {
            showUser(userLoader.getUserInfo(), false);
            // Also rebinds the header from the loader's latest user info after every load.
            isListEmpty = ObjectUtils.isNull(userLoader.getItems()) || userLoader.getItems().size() <= 0;
        }

        setupWorkList();

        // markLast tells the grid there are no more pages; otherwise finishLoading ends the
        // current load.
        if (isLast)
            gridView.markLast();
        else
            gridView.finishLoading();

        // hide/show empty view
        emptyScroll.setVisibility(isListEmpty ? View.VISIBLE : View.GONE);
        gridView.setVisibility(isListEmpty ? View.GONE : View.VISIBLE);
    }

    private void registerUpdateReceiver()
    {
        // Only these two actions reach the receiver, matching its switch cases.
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_UPDATE_PROFILE");
        filter.addAction("BROADCAST_UPDATE_WORK");
        registerReceiver(updateReceiver, filter);
    }

    private void openWorkDetail(GalleryItem selectedItem)
    { // Show gallery detail dialog
        GalleryDetailDialog dialog = new GalleryDetailDialog();
        // The dialog receives the same loader the grid's items come from, along with the tapped
        // item, and shows its actions.
        dialog.setGalleryManager(userLoader);
        dialog.setSelectedItem(selectedItem);
        dialog.setShowActions(true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(dialog, "gallery_detail");
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showErrorDialog()
    { // Show error dialog
        // Any button on the message closes the activity.
        MessageDialog.showMessage(AndroidUtils.getString2(R.string.error_message), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface v, int which)
            {
                finish();
            }
        });
    }
}
