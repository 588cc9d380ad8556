/*
 * Shows a finished work before it is published, lets the user apply texture filters or a quadruple
 * view, and then saves it and moves on to the result page or back to where the user came from.
 * initData unpacks the incoming CanvasState into fields, and setupViews loads the work's image
 * into originalBitmap and a mutable editedBitmap. The action view's listener sends a filter pick
 * either to toggleQuadruple or to FilterTask. The Done button goes through PurchaseFilterWidget
 * when a filter or quadruple is in use, and both buttons end in PublishTask, which saves the
 * filtered image and then calls navigateAfterPublish. applyFilter, publish and showFilterPurchase
 * return early while isWorking() is true, and stats is set to WORKING while either task runs.
 */
package com.valravan.newcolorus.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.BitmapFiles;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.CanvasState;
import com.valravan.newcolorus.dto.Filter;
import com.valravan.newcolorus.dto.GameSession;
import com.valravan.newcolorus.dto.MyWork;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.dto.canvas.ContestCanvas;
import com.valravan.newcolorus.dto.canvas.PaidCanvas;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.BroadcastSender;
import com.valravan.newcolorus.info.FilterInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.manager.MainFragmentManager;
import com.valravan.newcolorus.manager.ScoreCalculator;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.util.BlendImageProcessor;
import com.valravan.newcolorus.widget.publish.CircleCloseIconView;
import com.valravan.newcolorus.widget.publish.PublishActionView;
import com.valravan.newcolorus.widget.publish.PublishLoadImageView;
import com.valravan.newcolorus.widget.publish.PurchaseFilterWidget;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.lang.reflect.Field;

public class PublishFragment extends MainPageFragment implements View.OnClickListener {
    /**
     * Incoming page arguments; initData copies their parts into the fields below and then clears
     * this field, so it is read at most once.
     */
    private CanvasState publishParams;
    private Library library;
    private Canvas2 contest;
    private GameSession workData;
    private MyWork work;
    private Filter filter;
    /**
     * Whether the quadruple view is on. It starts from the state's editing flag and is then
     * flipped by toggleQuadruple or overwritten by the purchase widget's result.
     */
    private boolean quadruple;
    /**
     * Taken from the state's saved flag or from the purchase widget's result, and passed on
     * unchanged to the result page's CanvasState.
     */
    private boolean purchased;

    /**
     * The decoded image of the work, kept untouched so that each filter starts from it;
     * editedBitmap holds what is shown and saved.
     */
    private Bitmap originalBitmap;
    private Bitmap editedBitmap;
    /**
     * Gates the reward icon in updateActionIcons. It is set to true in initData and set to the
     * editing argument whenever the action view asks for a share image.
     */
    private boolean visible;

    private IconView changeActionIcon;
    private CircleCloseIconView closeIcon;
    private PublishActionView actionView;
    private ResizeTextView laterButton;
    private ResizeTextView doneButton;
    private PublishLoadImageView imageView;
    private ProgressWheel progressWheel;
    private IconView rewardIcon;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_publish;
    }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);

        // Without a work there is no image file to load, so the error dialog is shown and no view
        // setup happens.
        if (ObjectUtils.isNull(work)) {
            showErrorDialog();
            return;
        }

        try {
            File canvasFile = BitmapFiles.getInternalFile(work.getImageFile());
            // Integer.MIN_VALUE for both sizes is Glide's original-size value, so the bitmap is
            // decoded at full resolution. The load finishes asynchronously, so originalBitmap and
            // editedBitmap stay null until onResourceReady runs, and FilterTask cancels itself in
            // that window.
            ImageManager.loadFile(getContext(), canvasFile, new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                    originalBitmap = bitmap;
                    // A mutable ARGB_8888 copy is shown and later replaced, so originalBitmap
                    // itself never carries a filter.
                    editedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

                    imageView.loadBitmap(editedBitmap).apply();
                }
            });

            // contest canvases exclude the quadruple filter
            if (contest instanceof ContestCanvas) {
                actionView.setExceptFilters(FilterInfo.FilterType.QUADRUPLE);
                actionView.applyExceptFilters();

                imageView.resetState();
            }

            // The page opens in filter mode, which sets the change-action icon and the reward icon
            // to match.
            updateActionIcons(PublishActionView.PublishActionType.FILTER);

        } catch (Throwable e) {
            e.printStackTrace();

            showErrorDialog();
        }
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);

        changeActionIcon = (IconView) rootView.findViewById(R.id.publish_iconview_change_action);
        closeIcon = (CircleCloseIconView) rootView.findViewById(R.id.publish_circlecloseiconview_close);
        actionView = (PublishActionView) rootView.findViewById(R.id.publish_publishactionview);
        laterButton = (ResizeTextView) rootView.findViewById(R.id.publish_resizetextview_later);
        doneButton = (ResizeTextView) rootView.findViewById(R.id.publish_resizetextview_done);
        imageView = (PublishLoadImageView) rootView.findViewById(R.id.publish_publishloadimageview_publish_img);
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.publish_progresswheel);
        rewardIcon = (IconView) rootView.findViewById(R.id.publish_iconview_action_reward);
    }

    @Override
    public void initData() {
        super.initData();

        // The state is cleared after unpacking, so if initData runs again the fields keep their
        // current values instead of being reset from it.
        if (! ObjectUtils.isNull(publishParams)) {
            library = publishParams.getCanvas();
            contest = publishParams.getCanvasSet();
            workData = publishParams.getWork();
            filter = publishParams.getFilter();
            quadruple = publishParams.isEditing();
            purchased = publishParams.isSaved();

            publishParams = null;
        }

        // work always comes from workData, whether workData was set through the state or through
        // setWorkData.
        if (! ObjectUtils.isNull(workData)) {
            work = workData.getWork();
        }

        visible = true;
    }

    @Override
    public void initListeners(View rootView) {
        super.initListeners(rootView);

        // Margins are given in scaled-width units through ScreenScaler, so spacing follows the
        // screen width; only the content panel uses a dp margin.
        ScreenScaler.getInstance().setViewMarginScaledWidth(closeIcon, 22, 22, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(actionView, 38, 34, 38, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(rootView.findViewById(R.id.publish_framelayout_img_panel), 0, 40, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(rootView.findViewById(R.id.publish_framelayout_bottom_menu_panel), 0, 30, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(rootView.findViewById(R.id.publish_resizetextview_title), 0, 20, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(rootView.findViewById(R.id.publish_resizetextview_description), 0, 12, 0, 0);
        ScreenScaler.getInstance().setViewMarginDp(rootView.findViewById(R.id.publish_twolinelinearlayout_content_panel), 34);

        ScreenScaler.getInstance().setViewPaddingScaled(laterButton, 50, 0, 50, 0);
        ScreenScaler.getInstance().setViewPaddingScaled(doneButton, 50, 0, 50, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(rewardIcon, 24, 0, 0, 10);
        ScreenScaler.getInstance().setViewMarginScaledWidth(laterButton, 0, 5, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(doneButton, 0, 5, 0, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(changeActionIcon, 0, 10, 0, 0);
    }

    @Override
    public void initExtras(View rootView) {
        super.initExtras(rootView);

        changeActionIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        laterButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        actionView.setOnPublishActionListener(new PublishActionView.PublishActionListener() {
            @Override
            public void onActionChanged(PublishActionView.PublishActionType actionType) {
                updateActionIcons(actionType);
            }

            @Override
            public void onFilterSelected(Filter filter) {
                // QUADRUPLE is handled as a view toggle instead of a blend, so it never reaches
                // FilterTask; every other type, NONE included, goes through applyFilter.
                if (filter.getFilterType() == FilterInfo.FilterType.QUADRUPLE) {
                    toggleQuadruple();
                } else {
                    applyFilter(filter);
                }
            }

            @Override
            public Bitmap createShareImage(boolean editing) {
                // The editing argument is stored in visible, which updateActionIcons later reads
                // for the reward icon; the image shared is the current editedBitmap, filtered or
                // not.
                visible = editing;

                return editedBitmap;
            }

            @Override
            public String getShareText() {
                // With no contest, the share text is null.
                return ObjectUtils.isNull(contest) ? null : contest.getDisplayTitle();
            }
        });

        // Tapping the image also toggles quadruple, the same as picking the QUADRUPLE filter.
        imageView.setOnSimpleListener(new ItemClickListener() {
            @Override
            public void onClick() {
                toggleQuadruple();
            }
        });
    }

    @Override
    public void releaseCache() {
        // Leaving a page for a PaidCanvas sends the today-canvas broadcast before the base class
        // releases its cache.
        if (! ObjectUtils.isNull(contest) && contest instanceof PaidCanvas) {
            BroadcastSender.sendTodayCanvasBroadcast();
        }

        super.releaseCache();
    }

    @Override
    public void onBack() {
        try {
            // Back returns to the paint page with the same library, contest and workData. A
            // failure to open that page is only printed, which leaves the user on this page.
            openPage(MainFragmentManager.MainPage.PUBLISH_TO_PAINT,
                    new PageTransactionBuilder().withArgs(library, contest, workData));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The tap sound plays for every click, before the switch.
        SoundManager.getInstance().playButtonTap();
        switch (v.getId()) {
            case R.id.publish_iconview_change_action:
                actionView.showNextAction();
                break;
            case R.id.publish_circlecloseiconview_close:
                try {
                    openPage(MainFragmentManager.MainPage.PUBLISH_TO_PAINT,
                            new PageTransactionBuilder().withArgs(library, contest, workData));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case R.id.publish_resizetextview_later:
                // Later saves without going to the result page; publish asks for a confirmation
                // first on contest canvases.
                publish(false);
                break;
            case R.id.publish_resizetextview_done:
                // A non-NONE filter or quadruple needs the purchase flow first. For example, with
                // filter WOOD or quadruple true the widget opens, and only with no filter and
                // quadruple false does publishing start at once.
                if (isFilterApplied() || quadruple) {
                    showFilterPurchase();

                } else {
                    publish(true);
                }
                break;
        }
    }

    /**
     * The publish page takes no action on these page events.
     */
    @Override
    public void onHidden() {

    }

    @Override
    public void onShown() {

    }

    @Override
    public void onSubTabSelected(int position) {

    }

    @Override
    public void onScrollStateChanged(int scrollX, int scrollY, boolean scrollState) {

    }

    @Override
    public void onScreenEvent(UserRank userRank) {

    }

    @Override
    public void onMoneyClicked(MoneyInfo.MoneyType moneyType) {

    }

    /**
     * These setters fill the same fields that initData fills from the state, for callers that pass
     * the parts one by one.
     */
    public void setLibrary(Library library) {
        this.library = library;
    }

    public void setContest(Canvas2 contest) {
        this.contest = contest;
    }

    public void setWorkData(GameSession workData) {
        this.workData = workData;
    }

    private void updateActionIcons(PublishActionView.PublishActionType actionType) {
        // In each mode, the change-action icon shows the drawable of the other mode.
        switch (actionType) {
            case FILTER:
                changeActionIcon.setDrawableResId(R.drawable.publish_share_icon)
                        .setScaledSize(125, 97)
                        .refresh();

                // The reward icon shows only in filter mode, while visible is true and the user
                // lacks enough points: visible true with hasEnoughPoints false gives VISIBLE, and
                // any other combination gives GONE.
                rewardIcon.setVisibility(visible && ! MyUser.getInstance().hasEnoughPoints()? View.VISIBLE : View.GONE);
                break;
            case SHARE:
                changeActionIcon.setDrawableResId(R.drawable.publish_filter_icon)
                        .setScaledSize(125, 97)
                        .refresh();

                rewardIcon.setVisibility(View.GONE);
                break;
        }
    }

    private void applyFilter(Filter filter) {
        // Ignored while a task is running. stats is set to WORKING before the task starts, and
        // FilterTask sets it back to NONE when it finishes or cancels.
        if (isWorking()) return;

        stats = ViewStats.Stats.WORKING;

        new FilterTask(filter).execute();
    }

    private void showProgress(){
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.spin();
    }

    /**
     * The reflection below depends on the private field names of ProgressWheel. If a name is
     * missing, the exception is only printed and the fields after it in the block are skipped.
     */
    private void hideProgress(){
        progressWheel.setVisibility(View.GONE);
        progressWheel.stopSpinning();

        // reset the wheel's private animation state so the next spin starts from the beginning
        try {
            Field barExtraLength = ProgressWheel.class.getDeclaredField("barExtraLength");
            barExtraLength.setAccessible(true);
            barExtraLength.set(progressWheel, 0f);

            Field lastTimeAnimated = ProgressWheel.class.getDeclaredField("lastTimeAnimated");
            lastTimeAnimated.setAccessible(true);
            lastTimeAnimated.set(progressWheel, 0);

            Field pausedTimeWithoutGrowing = ProgressWheel.class.getDeclaredField("pausedTimeWithoutGrowing");
            pausedTimeWithoutGrowing.setAccessible(true);
            pausedTimeWithoutGrowing.set(progressWheel, 0);

            Field timeStartGrowing = ProgressWheel.class.getDeclaredField("timeStartGrowing");
            timeStartGrowing.setAccessible(true);
            timeStartGrowing.set(progressWheel, 0);

            Field barGrowingFromFront = ProgressWheel.class.getDeclaredField("barGrowingFromFront");
            barGrowingFromFront.setAccessible(true);
            barGrowingFromFront.set(progressWheel, true);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // This runs whether or not the reflection succeeded.
        actionView.resetFilterState();
    }


    private void toggleQuadruple() {
        // imageView and actionView are both updated so that the preview and the filter list agree
        // on the new value; no task starts and stats is not touched.
        quadruple = !quadruple;

        imageView.setQuadruple(quadruple);
        actionView.setQuadruple(quadruple);
    }

    public boolean isFilterApplied() {
        // Returns false for a null filter and for NONE. FilterTask sets filter to null when its
        // result is null, so a NONE pick also ends here as false.
        return ! ObjectUtils.isNull(filter) && filter.getFilterType() != FilterInfo.FilterType.NONE;
    }

    private void publish(final boolean publishing){
        // Ignored while a task is running.
        if (isWorking()) return;

        // A Later tap on a ContestCanvas needs confirmation. Confirming still runs PublishTask
        // with publishing false, so it saves and leaves through the non-result path, while
        // declining leaves stats untouched and runs nothing. In every other case the task starts
        // at once.
        if (!publishing && contest instanceof ContestCanvas) {
            ChoiceDialog.showConfirm(AndroidUtils.getString2(R.string.contest_please_publish_message), new BoolCallback() {
                @Override
                public void onChanged(boolean publish) {
                    if (publish) {
                        stats = ViewStats.Stats.WORKING;
                        new PublishTask(publishing).execute();
                    }
                }
            });
        } else {
            stats = ViewStats.Stats.WORKING;
            new PublishTask(publishing).execute();
        }
    }

    /**
     * Builds a filtered copy of originalBitmap off the main thread and installs it as
     * editedBitmap. Its filter field shadows the fragment's own filter, which is replaced only
     * once the result is known.
     */
    private class FilterTask extends AsyncTask<Void, Void, Bitmap> {

        private Filter filter;

        public FilterTask(Filter filter) {
            this.filter = filter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // If the filter or either bitmap is missing, for example before the Glide load has
            // finished, the task cancels. AsyncTask then skips onPostExecute, so stats is reset
            // here and the progress wheel is never shown.
            if (ObjectUtils.isNull(filter) || ObjectUtils.isNull(originalBitmap) || ObjectUtils.isNull(editedBitmap)) {
                cancel(true);
                stats = ViewStats.Stats.NONE;
                return;
            }

            showProgress();

            // For NONE, the original image is restored on screen right away, and doInBackground
            // then returns null through its default case.
            if (filter.getFilterType() == FilterInfo.FilterType.NONE) {
                editedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                imageView.loadBitmap(editedBitmap).apply();
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (isCancelled()) return null;

            BlendImageProcessor.BlendMode firstBlendMode;
            BlendImageProcessor.BlendMode secondBlendMode;

            // Each texture is blended twice with the same filter image: MULTIPLY first, then
            // SOFT_LIGHT for BRUSH, WATER and PAPER, or COLOR_BURN for the others. Any type not
            // listed, such as NONE, returns null.
            switch (filter.getFilterType()) {
                case BRUSH:
                    firstBlendMode = BlendImageProcessor.BlendMode.MULTIPLY;
                    secondBlendMode = BlendImageProcessor.BlendMode.SOFT_LIGHT;
                    break;
                case LINEN:
                    firstBlendMode = BlendImageProcessor.BlendMode.MULTIPLY;
                    secondBlendMode = BlendImageProcessor.BlendMode.COLOR_BURN;
                    break;
                case JEANS:
                    firstBlendMode = BlendImageProcessor.BlendMode.MULTIPLY;
                    secondBlendMode = BlendImageProcessor.BlendMode.COLOR_BURN;
                    break;
                case LEATHER:
                    firstBlendMode = BlendImageProcessor.BlendMode.MULTIPLY;
                    secondBlendMode = BlendImageProcessor.BlendMode.COLOR_BURN;
                    break;
                case WOOD:
                    firstBlendMode = BlendImageProcessor.BlendMode.MULTIPLY;
                    secondBlendMode = BlendImageProcessor.BlendMode.COLOR_BURN;
                    break;
                case WATER:
                    firstBlendMode = BlendImageProcessor.BlendMode.MULTIPLY;
                    secondBlendMode = BlendImageProcessor.BlendMode.SOFT_LIGHT;
                    break;
                case STEEL:
                    firstBlendMode = BlendImageProcessor.BlendMode.MULTIPLY;
                    secondBlendMode = BlendImageProcessor.BlendMode.COLOR_BURN;
                    break;
                case PAPER:
                    firstBlendMode = BlendImageProcessor.BlendMode.MULTIPLY;
                    secondBlendMode = BlendImageProcessor.BlendMode.SOFT_LIGHT;
                    break;
                case VINTAGE:
                    firstBlendMode = BlendImageProcessor.BlendMode.MULTIPLY;
                    secondBlendMode = BlendImageProcessor.BlendMode.COLOR_BURN;
                    break;
                default:
                    return null;
            }

            try {
                // Starting from a fresh copy of originalBitmap keeps filters from stacking:
                // picking LINEN and then WOOD gives WOOD over the original image, not over the
                // LINEN result.
                editedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

                Bitmap filterBitmap = ImageManager.loadSampledAssetBitmap(getContext(), FilterInfo.getFilterImagePath(filter), -1, -1);

                BlendImageProcessor processor = new BlendImageProcessor();
                Bitmap merged = processor.applyBlend(getContext(), editedBitmap, filterBitmap, firstBlendMode);
                // The second blend takes the first blend's output as its base, so the texture is
                // applied in two passes.
                merged = processor.applyBlend(getContext(), merged, filterBitmap, secondBlendMode);

                // The filter image is recycled only after both passes, because each pass reads it.
                if (filterBitmap != null) filterBitmap.recycle();

                return merged;

            } catch (Throwable e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onFilterApplied(bitmap);
        }

        protected void onFilterApplied(Bitmap bitmap) {
            if (isCancelled()) {
                stats = ViewStats.Stats.NONE;
                return;
            }

            // A null result clears the fragment's filter, so isFilterApplied becomes false and
            // Done publishes without the purchase step; the previous editedBitmap stays on screen.
            PublishFragment.this.filter = !ObjectUtils.isNull(bitmap)? filter : null;

            if (! ObjectUtils.isNull(bitmap)) {
                editedBitmap = bitmap;

                imageView.loadBitmap(editedBitmap).apply();
            }

            // The wheel is hidden and the action view's filter state is reset on both the success
            // path and the null path.
            hideProgress();

            stats = ViewStats.Stats.NONE;
        }
    }

    /**
     * Saves the filtered image to the work's file in the background and then moves on to the next
     * page. The loading dialog opens when the task is constructed, and every path through
     * onPublished closes it.
     */
    private class PublishTask extends AsyncTask<Void, Void, Boolean>{

        boolean publishing;

        public PublishTask(boolean publishing) {
            LoadingDialog.showLoading();

            this.publishing = publishing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (isCancelled()) {
                return false;
            }

            // Nothing is saved without a work or an edited image.
            if (ObjectUtils.isNull(work) || ObjectUtils.isNull(editedBitmap)) {
                return false;
            }

            try {

                // Only a filtered image is written back to the work's image file; without a
                // filter, the stored image stays as it was and the result is false.
                if (isFilterApplied()) {
                    BitmapFiles.saveToInternal(editedBitmap, work.getImageFile(), 90);
                    return true;
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }


            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onPublished(aBoolean);
        }

        protected void onPublished(Boolean complete) {
            super.onPostExecute(complete);

            if (isCancelled()) {
                LoadingDialog.hideLoading();
                stats = ViewStats.Stats.NONE;
                return;
            }

            try {
                // Later goes straight to navigation with no result state; Done packs every field
                // into a CanvasState for the result page.
                if (!publishing) {
                    navigateAfterPublish(null, false);
                } else {
                    CanvasState result = new CanvasState();
                    result.setCanvasSet(contest);
                    result.setCanvas(library);
                    result.setWork(workData);
                    result.setEditing(quadruple);
                    result.setSaved(purchased);
                    result.setFilter(filter);

                    // The work's score calculator is flagged with whether quadruple and a filter
                    // were used, and is then attached to the result.
                    ScoreCalculator calculatorMetric = workData.getBrush();
                    calculatorMetric.setPaidFilterUsed(quadruple);
                    calculatorMetric.setFilterUsed(result.hasFilter());
                    result.setManager(calculatorMetric);

                    navigateAfterPublish(result, true);
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

            LoadingDialog.hideLoading();
            stats = ViewStats.Stats.NONE;
        }
    }

    private void navigateAfterPublish(CanvasState state, boolean done) {
        try {
            // With done, the result page receives the state. Otherwise the checks run in order: a
            // ContestCanvas contest goes to the contest page even when a library is set, then a
            // non-null library opens its canvas page, and only when both are absent does the
            // library page open, with a null library in its arguments.
            if (done) {
                openPage(MainFragmentManager.MainPage.RESULT,
                        new PageTransactionBuilder().withArgs(state));

            } else if (! ObjectUtils.isNull(contest) && contest instanceof ContestCanvas)   {
                openPage(MainFragmentManager.MainPage.CONTEST,
                        new PageTransactionBuilder().withMoney().useBackStack());

            } else if (!ObjectUtils.isNull(library)) {
                openPage(MainFragmentManager.MainPage.CANVAS, new PageTransactionBuilder()
                        .withTitle(library.getGradationColor())
                        .withArgs(library)
                        .withMoney().withClose());

            } else {
                openPage(MainFragmentManager.MainPage.LIBRARY,
                        new PageTransactionBuilder().withMoney().useBackStack().withArgs(library));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showFilterPurchase() {
        // The widget's callback clears filter on failure, replaces quadruple and purchased with
        // its own values, and then publishes as Done, so publish(true) never asks for the contest
        // confirmation.
        if (isWorking()) return;

        PurchaseFilterWidget widget = new PurchaseFilterWidget();
        widget.setPurchaseFilter(filter);
        widget.setPurchasedOnly(quadruple);
        widget.requestItems(new PurchaseFilterWidget.FilterChangeListener() {
            @Override
            public void onResult(boolean success, boolean quadruple, boolean purchased) {
                if (! success) {
                    filter = null;
                }

                PublishFragment.this.quadruple = quadruple;
                PublishFragment.this.purchased = purchased;
                publish(true);
            }
        });

        // commitAllowingStateLoss lets the widget be added even after the fragment's state has
        // been saved, instead of throwing.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(widget, "filter_purchase");
        ft.commitAllowingStateLoss();
    }

    private void showErrorDialog() {
        // Pressing the dialog button opens the canvas page for library; an exception while opening
        // it is only printed.
        MessageDialog.showMessage(AndroidUtils.getString2(R.string.error_message), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    openPage(MainFragmentManager.MainPage.CANVAS, new PageTransactionBuilder()
                            .withTitle(library.getGradationColor())
                            .withArgs(library)
                            .withMoney().withClose());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
