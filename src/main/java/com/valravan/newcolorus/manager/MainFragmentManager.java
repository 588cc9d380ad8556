/*
 * Routes the main screen between its page fragments, using one reusable PageRequest that describes
 * the current and previous page. A caller gets that request from navigateTo, sets navigation bar,
 * animation and argument options on it through chained setters, then calls show with a container
 * id. show removes the previous page's fragment, then either adds a new fragment for the current
 * page or shows the one already under its tag, passing the request's arguments in both cases. The
 * remaining public methods find the current page's fragment by tag and forward an event to it as a
 * MainPageFragment.
 */
package com.valravan.newcolorus.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.dto.CanvasState;
import com.valravan.newcolorus.dto.GameSession;
import com.valravan.newcolorus.dto.ScoreSummary;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.dto.WorkDetail;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.fragment.CanvasFragment;
import com.valravan.newcolorus.fragment.LibraryFragment;
import com.valravan.newcolorus.fragment.MainPageFragment;
import com.valravan.newcolorus.fragment.PaintFragment;
import com.valravan.newcolorus.fragment.PublishFragment;
import com.valravan.newcolorus.fragment.ResultFragment;
import com.valravan.newcolorus.fragment.WallpaperFragment;
import com.valravan.newcolorus.fragment.mentalanalytics.MentalAnalyticsFragment;
import com.valravan.newcolorus.fragment.contest.ContestTabFragment;
import com.valravan.newcolorus.fragment.gallery.GalleryCategoryFragment;
import com.valravan.newcolorus.fragment.gallery.GalleryFragment;
import com.valravan.newcolorus.fragment.mywork.MyWorkFragment;
import com.valravan.newcolorus.fragment.shop.ShopFragment;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.widget.main.MainNaviView;

public class MainFragmentManager {

    public enum MainPage {
        LIBRARY, CONTEST, MY_WORK, GALLERY, GALLERY_CATEGORY, SHOP,
        CANVAS, PAINT, PUBLISH_TO_PAINT, PUBLISH, RESULT_TO_PAINT, RESULT,
        MENTAL_ANALYTICS, WALLPAPER
    }

    public enum MainPageAnim {
        NONE, ENTER, EXIT
    }

    /**
     * The single request shared by every navigation; navigateTo resets and returns this same
     * object, so a request kept from an earlier call changes with each new one.
     */
    private PageRequest pageState = new PageRequest();
    public MainPage getCurrentPage(){
        if(ObjectUtils.isNull(pageState)){
            return null;
        }
        return pageState.page;
    }

    private Fragment findPageFragment(FragmentActivity activity, MainPage page){
        if(ObjectUtils.isNull(activity) || ObjectUtils.isNull(page)){
            return null;
        }
        // Looks fragments up by the tag from getPageTag, the same tag addPageFragment registers
        // them under.
        return activity.getSupportFragmentManager().findFragmentByTag(getPageTag(page));
    }

    private String getPageTag(MainPage page){
        if(ObjectUtils.isNull(page)){
            return "";
        }
        switch (page){
            case LIBRARY: return "main_library";
            case CONTEST: return "main_contest";
            case MY_WORK: return "main_my_work";
            case GALLERY: return "main_gallery";
            case GALLERY_CATEGORY: return "main_gallery_category";
            case SHOP: return "main_shop";
            case CANVAS: return "main_canvas";
            // PAINT, PUBLISH_TO_PAINT and RESULT_TO_PAINT share one tag, so a fragment added for
            // any of them is found when looking up the other two.
            case PAINT:
            case PUBLISH_TO_PAINT:
            case RESULT_TO_PAINT: return "main_paint";
            case PUBLISH: return "main_publish";
            case RESULT: return "main_result";
            case MENTAL_ANALYTICS: return "main_mental_analytics";
            case WALLPAPER: return "wallpaper_tag";
        }
        return "";
    }

    /**
     * Captures the old page before reset, because reset sets previousPage back to LIBRARY and
     * removePreviousFragment would otherwise look for the library tag. Example: on LIBRARY,
     * navigateTo(SHOP) gives page SHOP, previousPage LIBRARY, and every option back at its
     * default.
     */
    public PageRequest navigateTo(MainPage page){
        if(ObjectUtils.isNull(pageState)){
            return null;
        }
        MainPage previousPage = pageState.page;
        pageState.reset();
        pageState.previousPage = previousPage;
        pageState.page = page;
        return pageState;
    }

    public void selectTab(FragmentActivity activity, int subTabId){
        // The fragment under the current page's tag is cast to MainPageFragment, so every page
        // fragment is expected to extend it; when none is found nothing happens.
        MainPageFragment findFragment = (MainPageFragment) findPageFragment(activity, pageState.page);
        if(!ObjectUtils.isNull(findFragment)) {
            findFragment.onSubTabSelected(subTabId);
        }
    }

    /**
     * Calls onBack on the current page fragment, using the same lookup as selectTab.
     */
    public void pauseCurrentPage(FragmentActivity activity){
        MainPageFragment findFragment = (MainPageFragment) findPageFragment(activity, pageState.page);
        if(!ObjectUtils.isNull(findFragment)) {
            findFragment.onBack();
        }
    }

    /**
     * Calls onHidden on the current page fragment.
     */
    public void resumeCurrentPage(FragmentActivity activity){
        MainPageFragment findFragment = (MainPageFragment) findPageFragment(activity, pageState.page);
        if(!ObjectUtils.isNull(findFragment)) {
            findFragment.onHidden();
        }
    }

    /**
     * Calls onShown on the current page fragment.
     */
    public void destroyCurrentPage(FragmentActivity activity){
        MainPageFragment findFragment = (MainPageFragment) findPageFragment(activity, pageState.page);
        if(!ObjectUtils.isNull(findFragment)) {
            findFragment.onShown();
        }
    }

    /**
     * Passes moneyType to the current page fragment's onMoneyClicked.
     */
    public void updateMoney(FragmentActivity activity, MoneyInfo.MoneyType moneyType){
        MainPageFragment findFragment = (MainPageFragment) findPageFragment(activity, pageState.page);
        if(!ObjectUtils.isNull(findFragment)) {
            findFragment.onMoneyClicked(moneyType);
        }
    }

    /**
     * Hands the scroll offsets and navigation bar visibility to the current page fragment
     * unchanged.
     */
    public void updatePageState(FragmentActivity activity, int appBarDy, int scrollY, boolean isNaviHidden){
        MainPageFragment findFragment = (MainPageFragment) findPageFragment(activity, pageState.page);
        if(!ObjectUtils.isNull(findFragment)) {
            findFragment.onScrollStateChanged(appBarDy, scrollY, isNaviHidden);
        }
    }

    /**
     * Passes the UserRank to the current page fragment's onScreenEvent.
     */
    public void setPageInfo(FragmentActivity activity, UserRank level){
        MainPageFragment findFragment = (MainPageFragment) findPageFragment(activity, pageState.page);
        if(!ObjectUtils.isNull(findFragment)) {
            findFragment.onScreenEvent(level);
        }
    }

    /**
     * Removes the current page's fragment without touching pageState, so a later show with the
     * same request finds no fragment and adds a new one.
     */
    public void removeCurrentFragment(FragmentActivity activity){
        if(ObjectUtils.isNull(activity)){
            return;
        }

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment findFragment = findPageFragment(activity, pageState.page);

        if(!ObjectUtils.isNull(findFragment)){
            // commitAllowingStateLoss lets this run after the activity has saved its state, and
            // executePendingTransactions applies the removal at once so the next tag lookup no
            // longer finds the fragment.
            transaction.remove(findFragment).commitAllowingStateLoss();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
    }

    private void showCurrentPage(FragmentActivity activity){
        // Removal comes before lookup. When the previous and current page share a tag, as with
        // PAINT then RESULT_TO_PAINT, or LIBRARY then LIBRARY, the old fragment is removed first,
        // the lookup finds nothing, and a new fragment is added.
        removePreviousFragment(activity, pageState);
        Fragment showFragment = findPageFragment(activity, pageState.page);
        if(ObjectUtils.isNull(showFragment)){
            addPageFragment(activity, pageState);
        }else{
            showExistingFragment(activity, showFragment, pageState);
        }
    }

    private void addPageFragment(FragmentActivity activity, PageRequest pageRequest){
        if(ObjectUtils.isNull(activity)){
            return;
        }

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // A null page yields no fragment, and nothing is committed.
        Fragment showFragment = createPageFragment(pageRequest.page);

        if(!ObjectUtils.isNull(showFragment)){
            passPageArgs(showFragment, pageRequest.page, pageRequest.args);
            applyEnterAnim(transaction, pageRequest.anim);
            // Added into the container id that show just set, under the page's tag so later
            // lookups find it.
            transaction.add(pageRequest.containerId, showFragment, getPageTag(pageRequest.page)).commitAllowingStateLoss();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
    }

    private void showExistingFragment(FragmentActivity activity, Fragment findFragment, PageRequest pageRequest){
        if(ObjectUtils.isNull(activity) || ObjectUtils.isNull(findFragment)){
            return;
        }

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Arguments are passed again to a fragment that already exists, so its setters may run on
        // it more than once.
        passPageArgs(findFragment, pageRequest.page, pageRequest.args);
        applyEnterAnim(transaction, pageRequest.anim);
        transaction.show(findFragment).commitAllowingStateLoss();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    private void applyEnterAnim(FragmentTransaction transaction, MainPageAnim anim){
        if(ObjectUtils.isNull(transaction) || ObjectUtils.isNull(anim)){
            return;
        }
        // ENTER slides the incoming page in from the right and EXIT from the left, while NONE sets
        // no custom animation. The exit slot is 0 because only the entering fragment is in this
        // transaction.
        if(anim == MainPageAnim.ENTER) {
            transaction.setCustomAnimations(R.anim.slide_in_right, 0);
        }else if(anim == MainPageAnim.EXIT) {
            transaction.setCustomAnimations(R.anim.slide_in_left, 0);
        }
    }

    private void removePreviousFragment(FragmentActivity activity, PageRequest pageRequest){
        if(ObjectUtils.isNull(activity)){
            return;
        }

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Uses previousPage, which navigateTo set from the page shown before; on the first
        // navigation this is LIBRARY, the initial value.
        Fragment findFragment = findPageFragment(activity, pageRequest.previousPage);
        if(!ObjectUtils.isNull(findFragment)){
            applyExitAnim(transaction, pageRequest.anim);
            transaction.remove(findFragment).commitAllowingStateLoss();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
    }

    private void applyExitAnim(FragmentTransaction transaction, MainPageAnim anim){
        if(ObjectUtils.isNull(transaction) || ObjectUtils.isNull(anim)){
            return;
        }
        // Mirrors applyEnterAnim: ENTER slides the old page out to the left and EXIT to the right,
        // setting only the exit slot.
        if(anim == MainPageAnim.ENTER) {
            transaction.setCustomAnimations(0, R.anim.slide_out_left);
        }else if(anim == MainPageAnim.EXIT) {
            transaction.setCustomAnimations(0, R.anim.slide_out_right);
        }
    }

    private Fragment createPageFragment(MainPage page){
        if(ObjectUtils.isNull(page)){
            return null;
        }
        switch (page){
            case LIBRARY: return new LibraryFragment();
            case CONTEST: return new ContestTabFragment();
            case MY_WORK: return new MyWorkFragment();
            case GALLERY: return new GalleryFragment();
            case GALLERY_CATEGORY: return new GalleryCategoryFragment();
            case SHOP: return new ShopFragment();
            case CANVAS: return new CanvasFragment();
            case PAINT:
            case PUBLISH_TO_PAINT:
            case RESULT_TO_PAINT: return new PaintFragment();
            case PUBLISH: return new PublishFragment();
            case RESULT: return new ResultFragment();
            case MENTAL_ANALYTICS: return new MentalAnalyticsFragment();
            case WALLPAPER: return new WallpaperFragment();
        }
        return null;
    }

    /**
     * args is the array given to setArgs; each page reads fixed positions, skips null entries, and
     * pages not listed here ignore args. The array must be at least as long as the highest index a
     * page reads. Example: setArgs(library, canvas) for PAINT calls setLibrary and then
     * setCanvasInfo, while setArgs(library) for PAINT reads args[1] beyond the array's end.
     */
    private void passPageArgs(Fragment fragment, MainPage page, Object[] args){
        if(ObjectUtils.isNull(fragment) || ObjectUtils.isNull(page) || ObjectUtils.isNull(args)){
            return;
        }
        switch (page){
            case LIBRARY:{
                if(!ObjectUtils.isNull(args[0]))((LibraryFragment)fragment).setLibrary((Library)args[0]);
                break;
            }
            case SHOP:{
                if(!ObjectUtils.isNull(args[0]))((ShopFragment)fragment).setMoneyType((MoneyInfo.MoneyType) args[0]);
                break;
            }
            case CANVAS:{
                if(!ObjectUtils.isNull(args[0]))((CanvasFragment)fragment).setLibrary((Library)args[0]);
                break;
            }
            case WALLPAPER:{
                if(!ObjectUtils.isNull(args[0]))((WallpaperFragment)fragment).setLibrary((Library)args[0]);
                if(!ObjectUtils.isNull(args[1]))((WallpaperFragment)fragment).setCanvas((CanvasSet)args[1]);
                break;
            }
            case MENTAL_ANALYTICS:{
                if(!ObjectUtils.isNull(args[0]))((MentalAnalyticsFragment)fragment).setAnalytics((ScoreSummary)args[0]);
                if(!ObjectUtils.isNull(args[1]))((MentalAnalyticsFragment)fragment).setImage((WorkDetail)args[1]);
                if(!ObjectUtils.isNull(args[2]))((MentalAnalyticsFragment)fragment).setLibrary((Library)args[2]);
                // args[3] is unboxed from a Boolean, so when not null it must be a Boolean.
                if(!ObjectUtils.isNull(args[3]))((MentalAnalyticsFragment)fragment).setCanvasClearEnabled((boolean)args[3]);
                break;
            }
            case RESULT:{
                if(!ObjectUtils.isNull(args[0]))((ResultFragment)fragment).setResultData((CanvasState)args[0]);
                break;
            }
            case PAINT:{
                if(!ObjectUtils.isNull(args[0]))((PaintFragment)fragment).setLibrary((Library)args[0]);
                if(!ObjectUtils.isNull(args[1]))((PaintFragment)fragment).setCanvasInfo((Canvas2)args[1]);
                break;
            }
            // PUBLISH_TO_PAINT and RESULT_TO_PAINT fill the PaintFragment the same way: library at
            // index 0, canvas at 1, and session data at 2.
            case PUBLISH_TO_PAINT:{
                if(!ObjectUtils.isNull(args[0]))((PaintFragment)fragment).setLibrary((Library)args[0]);
                if(!ObjectUtils.isNull(args[1]))((PaintFragment)fragment).setCanvasInfo((Canvas2)args[1]);
                if(!ObjectUtils.isNull(args[2]))((PaintFragment)fragment).setPublishData((GameSession)args[2]);
                break;
            }
            case RESULT_TO_PAINT:{
                if(!ObjectUtils.isNull(args[0]))((PaintFragment)fragment).setLibrary((Library)args[0]);
                if(!ObjectUtils.isNull(args[1]))((PaintFragment)fragment).setCanvasInfo((Canvas2)args[1]);
                if(!ObjectUtils.isNull(args[2]))((PaintFragment)fragment).setPublishData((GameSession)args[2]);
                break;
            }
            case PUBLISH:{
                if(!ObjectUtils.isNull(args[0]))((PublishFragment)fragment).setLibrary((Library)args[0]);
                // For PUBLISH, index 1 is a Canvas2 that goes to setContest and index 2 a
                // GameSession that goes to setWorkData.
                if(!ObjectUtils.isNull(args[1]))((PublishFragment)fragment).setContest((Canvas2)args[1]);
                if(!ObjectUtils.isNull(args[2]))((PublishFragment)fragment).setWorkData((GameSession)args[2]);
                break;
            }
        }
    }

    /**
     * An inner class, not static, so show can call the manager's showCurrentPage. That method
     * reads the manager's pageState, which is this object whenever it came from navigateTo. Each
     * setter returns this for chaining.
     */
    public class PageRequest{
        public MainPage page = MainPage.LIBRARY;
        public MainPage previousPage = MainPage.LIBRARY;
        public MainPageAnim anim = MainPageAnim.NONE;
        /**
         * Set only by show, right before the page fragment is added or shown.
         */
        public int containerId;
        public MainNaviView.MainNaviLeftType leftNaviType = MainNaviView.MainNaviLeftType.SLIDE;
        public MainNaviView.MainNaviRightType rightNaviType = MainNaviView.MainNaviRightType.NONE;
        public MainNaviView.MainNaviType naviType = MainNaviView.MainNaviType.NONE;
        public String title = "";
        public Object[] args;
        public int requestCode = 0;
        public boolean fullScreen;

        public PageRequest setLeftNaviClose(){
            leftNaviType = MainNaviView.MainNaviLeftType.CLOSE;
            return this;
        }

        public PageRequest setMoneyNavi(){
            naviType = MainNaviView.MainNaviType.MONEY;
            return this;
        }

        /**
         * Setting a title also switches the navigation bar to the TITLE type, replacing a MONEY
         * type set earlier; setMoneyNavi likewise overwrites TITLE but leaves title unchanged.
         */
        public PageRequest setTitle(String title){
            naviType = MainNaviView.MainNaviType.TITLE;
            this.title = title;
            return this;
        }

        public PageRequest setFilterNavi(){
            rightNaviType = MainNaviView.MainNaviRightType.FILTER;
            return this;
        }

        public PageRequest setFullScreen(){
            fullScreen = true;
            return this;
        }

        public PageRequest setAnim(MainPageAnim anim){
            this.anim = anim;
            return this;
        }

        public PageRequest setRequestCode(int code){
            this.requestCode = code;
            return this;
        }

        /**
         * Keeps the given array itself, whose positions must match what passPageArgs reads for the
         * page.
         */
        public PageRequest setArgs(Object... args){
            this.args = args;
            return this;
        }

        /**
         * Must follow navigateTo and the setters; it stores the container, then runs the remove
         * step followed by the add or show step.
         */
        public void show(FragmentActivity activity, int containerId){
            this.containerId = containerId;
            showCurrentPage(activity);
        }

        /**
         * Restores every field to its default except containerId, which show overwrites, and args,
         * which keeps its array reference after ObjectUtils.clearAll until setArgs replaces it.
         */
        private void reset(){
            fullScreen = false;
            title = "";
            requestCode = 0;
            page = MainPage.LIBRARY;
            previousPage = MainPage.LIBRARY;
            anim = MainPageAnim.NONE;
            leftNaviType = MainNaviView.MainNaviLeftType.SLIDE;
            rightNaviType = MainNaviView.MainNaviRightType.NONE;
            naviType = MainNaviView.MainNaviType.NONE;
            ObjectUtils.clearAll(args);
        }
    }
}
