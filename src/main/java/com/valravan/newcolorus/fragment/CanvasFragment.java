/*
 * Lists the canvas sets of one library in a scrolling list with a sticky section header, and sends
 * taps to the painting, purchase or wallpaper flows. setLibrary must be called before the views
 * are set up, because setupViews reads the library for the quest check, the top view and the
 * database query that builds the rows. The quest check runs before the list loads, so while a
 * tutorial is shown the adapter has no click listener until the tutorial is confirmed. Purchase
 * dialogs are added as child fragments and, on their callbacks, reload the list or open the paint
 * or wallpaper page. releaseCache saves the scroll position that the next first load restores.
 */
package com.valravan.newcolorus.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AbsListView;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.activity.MakeSingleWallpaperActivity;
import com.valravan.newcolorus.adapter.CanvasAdapter;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.dto.CanvasWrapper;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.Quest;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.info.ItemInfo.ItemType;
import com.valravan.newcolorus.info.MoneyInfo.MoneyType;
import com.valravan.newcolorus.info.QuestInfo;
import com.valravan.newcolorus.info.ScrollInfo;
import com.valravan.newcolorus.info.ScrollInfo.ScrollType;
import com.valravan.newcolorus.manager.MainFragmentManager.MainPage;
import com.valravan.newcolorus.manager.QuestManager;
import com.valravan.newcolorus.manager.QuestTutorialHelper;
import com.valravan.newcolorus.widget.canvas.CanvasListView;
import com.valravan.newcolorus.widget.canvas.CanvasPurchaseDialog;
import com.valravan.newcolorus.widget.canvas.CanvasSectionView;
import com.valravan.newcolorus.widget.canvas.CanvasTopView;
import com.valravan.newcolorus.widget.purchase.PurchaseDialog;

import java.util.HashMap;

public class CanvasFragment extends MainPageFragment implements CanvasAdapter.CanvasActionListener
{
	// layout
	private CanvasTopView topView;
	/**
	 * Sticky header drawn over the list; the scroll listener sets its content, visibility and
	 * vertical offset on every scroll.
	 */
	private CanvasSectionView sectionView;
	private CanvasListView listView;
	// value
	private Library library;
	/**
	 * Holds the row wrappers built from the library's canvas sets, some of them of type SECTION;
	 * it is created in initData and set to null in releaseCache.
	 */
	private CanvasWrapper canvasWrapper;
	private CanvasAdapter adapter;
	/**
	 * True while a quest tutorial is showing; loadCanvasList then leaves the new adapter without a
	 * click listener, and the tutorial's confirm callback attaches it.
	 */
	private boolean questShown;

	@Override public int getLayoutRes(){ return R.layout.fragment_canvas; }
	// initialize
	@Override public void initData(){
		super.initData();
		canvasWrapper = new CanvasWrapper();
	}
	@Override public void setupViews(View view) {
		super.setupViews(view);
		if(!ObjectUtils.isNull(library)){
			GA.trackEventArgs(GA.GACategory.CANVAS, GA.GAAction.ENTER_LIBRARY_SEQ, library.getSeq());
		}

		// Order matters: checkQuest must set questShown before loadCanvasList decides whether to
		// attach the click listener.
		checkQuest();
		updateTopView();
		loadCanvasList();
	}
	@Override public void bindViews(View view){
		super.bindViews(view);
		topView = (CanvasTopView) view.findViewById(R.id.canvas_canvastopview);
		sectionView = (CanvasSectionView) view.findViewById(R.id.canvas_canvassectionview);
		listView = (CanvasListView) view.findViewById(R.id.canvas_canvaslistview);
	}
	@Override public void initListeners(View view){
		super.initListeners(view);

		listView.setHeaderDividersEnabled(false);

		// The top view is 560 scaled units tall and the content panel starts 116 below the top;
		// the blank list header added in loadCanvasList takes the remaining 444 (560 - 116).
		ScreenScaler.getInstance().setViewSizeScaledHeight(topView, -1, 560);
		ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.canvas_framelayout_content_panel), 0, 116 ,0, 0);
	}
	@Override public void initExtras(View view){
		super.initExtras(view);

		listView.setOnSimpleListener(new ItemClickListener() {
			@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// section view: keeps the sticky section header aligned with the next section row
				if(!ObjectUtils.isNull(adapter) && adapter.getDataSize() > 0){
					boolean sectionExists = false;
					boolean firstSectionExists = true;
					// sectionIndex defaults to 1, so when no SECTION row is visible the header
					// check below behaves as if the section were the second child.
					int sectionIndex = 1;
					for(int i = 0; i < visibleItemCount; i ++){
						CanvasWrapper.CanvasWrap wrap = (CanvasWrapper.CanvasWrap) adapter.getItem(firstVisibleItem + i);
						if(!ObjectUtils.isNull(wrap) && wrap.getType() == CanvasWrapper.CanvasWrap.CanvasWrapType.SECTION) {
							sectionExists = true;
							sectionIndex = i;
							break;
						}
					}
					// firstSectionExists stays true only when the first visible position is 0 and
					// the section index is 1: the first section row sits right under the blank
					// header, or no section row is visible at all. In that state the sticky copy
					// is hidden.
					if(!(adapter.hasHeader() && firstVisibleItem == 0 && sectionIndex == 1)){
						firstSectionExists = false;
					}
					if(sectionExists){
						// dy is how far the visible section row overlaps the sticky header; height
						// and sh read the same view height. Example: a height of 100 and a row top
						// of 40 give dy 60, so the header is moved up by 60 as the incoming row
						// pushes it out.
						int height = sectionView.getHeight();
						int top = listView.getChildAt(sectionIndex).getTop();
						int dy = height - top;

						int sh = sectionView.getHeight();
						// scrolling means the section row's top is above the header's bottom.
						// Because sh equals height, dy < sh holds exactly when top > 0.
						boolean scrolling = top < height;
						if(scrolling){
							if(firstSectionExists && dy < sh){
								com.nineoldandroids.view.ViewHelper.setTranslationY(sectionView, 0.0F);
								sectionView.setVisibility(View.INVISIBLE);
							}else if(dy < sh){
								com.nineoldandroids.view.ViewHelper.setTranslationY(sectionView, -dy);
								sectionView.setVisibility(View.VISIBLE);
							}else{
								com.nineoldandroids.view.ViewHelper.setTranslationY(sectionView, 0.0F);
								sectionView.setVisibility(View.VISIBLE);
								// Once the section row has reached or passed the top of the list
								// (top <= 0), the header is reset to its place and
								// firstVisibleItem is advanced by one, so the row after the first
								// visible one is bound below.
								firstVisibleItem ++;
							}
						}else{
							com.nineoldandroids.view.ViewHelper.setTranslationY(sectionView, 0.0F);
							if(firstSectionExists){
								sectionView.setVisibility(View.INVISIBLE);
							}else {
								sectionView.setVisibility(View.VISIBLE);
							}
						}
					}else{
						com.nineoldandroids.view.ViewHelper.setTranslationY(sectionView, 0.0F);
						if(firstSectionExists){
							sectionView.setVisibility(View.INVISIBLE);
						}else {
							sectionView.setVisibility(View.VISIBLE);
						}
					}

					// Binds the sticky header to the row at firstVisibleItem, which may have been
					// advanced by one above.
					CanvasWrapper.CanvasWrap wrap = (CanvasWrapper.CanvasWrap) adapter.getItem(firstVisibleItem);
					updateSection(wrap);
				}else{
					// With no adapter or no rows, the sticky header is taken out of layout.
					sectionView.setVisibility(View.GONE);
				}
			}
		});
	}
	// clean up
	@Override public void releaseCache(){
		// The scroll position is saved before the adapter is detached; loadCanvasList restores it
		// the next time it creates an adapter.
		if(!ObjectUtils.isNull(listView)){
			try{
				ScrollInfo.saveScroll(ScrollType.CANVAS, listView);
			}catch (Throwable e){
				e.printStackTrace();
			}
			listView.setAdapter(null);
		}
		if(!ObjectUtils.isNull(adapter)){
			// Clearing the listener drops the adapter's reference to this fragment before the
			// fragment lets go of the adapter.
			adapter.setListener((CanvasAdapter.CanvasActionListener) null);
			adapter = null;
		}

		canvasWrapper = null;
		super.releaseCache();
	}
	// on back
	@Override public void onBack(){
		// Back opens the library page again with the current library as argument; onHidden does
		// the same.
		try{
			openPage(MainPage.LIBRARY,
					new PageTransactionBuilder().withMoney().useBackStack().withArgs(library));
		}catch (Throwable e){
			e.printStackTrace();
		}
	}
	@Override public void onHidden(){
		onBack();
	}
	@Override public void onMoneyClicked(MoneyType moneyType) {
		try{
			openPage(MainPage.SHOP,
					new PageTransactionBuilder().withMoney().useBackStack().withArgs(moneyType));
		}catch (Throwable e){
			e.printStackTrace();
		}
	}
	@Override public void onResume(){
		super.onResume();
		GA.trackScreen(GA.GAScreen.SCREEN_CANVAS);
	}
	// canvas
	@Override public void onCanvasClick(CanvasSet canvasSet, Canvas2 canvas) {
		handleCanvasClick(canvasSet, canvas);
	}
	@Override public void onDownloadClick(CanvasSet canvasSet) {
		showWallpaperPurchase(canvasSet);
	}
	// setter
	public void setLibrary(Library library){ this.library = library; }
	private void updateTopView(){
		topView.setLibrary(library);
	}
	private void updateSection(CanvasWrapper.CanvasWrap wrap){
		sectionView.bindCanvas(wrap);
	}
	// canvas
	private void loadCanvasList(){
		try{
			// Rows are rebuilt from the database on every call, so this method also serves as the
			// refresh after a set purchase or a cancelled wallpaper dialog.
			canvasWrapper.buildWraps(library, GameDatabase.getInstance().getCanvasSets(library.getSeq(), library.getTitle()));

			if(ObjectUtils.isNull(adapter)){
				// On the first load a blank header view, 444 scaled units tall, goes above the
				// rows, and the saved scroll (position, top offset) is restored.
				adapter = new CanvasAdapter(canvasWrapper.getCanvasWraps());
				// While a quest tutorial is showing, no listener is set here; the tutorial's
				// confirm callback attaches it later.
				if(!questShown) {
					adapter.setListener(this);
				}
				View header = new View(getContext());
				header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenScaler.getInstance().scaleHeight(444)));
				adapter.setHeaderView(header);
				listView.setAdapter(adapter);

				int[] scroll = ScrollInfo.getScroll(ScrollType.CANVAS);
				listView.setSelectionFromTop(scroll[0], scroll[1]);
			}else{
				adapter.setItems(canvasWrapper.getCanvasWraps());
			}
		}catch (Throwable e){
			e.printStackTrace();
		}
	}
	/**
	 * An owned set with a blank canvas opens the paint page directly. An owned set with a
	 * non-blank canvas first goes through CanvasPurchaseDialog, which opens painting on purchase.
	 * An unowned set opens the set purchase dialog.
	 */
	private void handleCanvasClick(final CanvasSet canvasSet, final Canvas2 canvas){
		if(canvasSet.isOwned()){
			if(canvas.isBlank()){
				try{
					openPage(MainPage.PAINT,
							new PageTransactionBuilder().withArgs(library, canvas));
				}catch (Throwable e){
					e.printStackTrace();
				}
			}else{
				CanvasPurchaseDialog dialog = new CanvasPurchaseDialog();
				dialog.requestItems(canvas);
				dialog.setListener(new CanvasPurchaseDialog.OnCanvasPurchaseListener(){
					@Override public void onPurchased(Canvas2 canvas) {
						try{
							openPage(MainPage.PAINT,
									new PageTransactionBuilder().withArgs(library, canvas));
						}catch (Throwable e){
							e.printStackTrace();
						}
					}
				});
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				ft.add(dialog, "canvas");
				// commitAllowingStateLoss lets the dialog be added even after the activity has
				// saved its state, where a plain commit would throw.
				ft.commitAllowingStateLoss();
			}
		}else{
			AppLog.debug("PurchaseDialog open");
			PurchaseDialog<CanvasSet> dialog = new PurchaseDialog<>();
			dialog.setItem(ItemType.CANVAS_SET, canvasSet, false);
			HashMap<String, Object> extras = new HashMap<>();
			// The tapped canvas travels in the extras so that, once the set is bought, onConfirm
			// can open that canvas for painting.
			extras.put("canvas", canvas);
			dialog.setPurchaseExtras(extras);
			dialog.setCallback(extras, new PurchaseDialog.Callback<CanvasSet>() {
				@Override public void onConfirm(CanvasSet item, HashMap<String, Object> extras) {
					try{
						// The list is reloaded before opening the paint page so the rows reflect
						// the purchase.
						loadCanvasList();
						if(!ObjectUtils.isNull(extras.get("canvas"))){
							openPage(MainPage.PAINT,
									new PageTransactionBuilder().withArgs(library, extras.get("canvas")));
						}
					}catch (Throwable e){
						e.printStackTrace();
					}
				}
				@Override public void onMoneyTypeSelected(MoneyType moneyType) { }
				@Override public void onRetry() { }
				@Override public void onCancel() { }
			});
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.add(dialog, "canvas_set_purchase");
			ft.commitAllowingStateLoss();
		}
	}
	private void showWallpaperPurchase(CanvasSet canvasSet){
		PurchaseDialog<CanvasSet> dialog = new PurchaseDialog<>();
		dialog.setItem(ItemType.WALLPAPER, canvasSet, false);
		// extras starts empty and is the same map given to the dialog and later read in onConfirm.
		// The dialog must put an int under "wallpaper_type" before confirming, since the cast
		// unboxes it: 1 opens the single-wallpaper maker activity, and any other value opens the
		// wallpaper page.
		final HashMap<String, Object> extras = new HashMap<>();
		dialog.setPurchaseExtras(extras);
		dialog.setCallback(extras, new PurchaseDialog.Callback<CanvasSet>() {
			@Override public void onConfirm(CanvasSet item, HashMap<String, Object> _extras) {
				if((int) extras.get("wallpaper_type") == 1){
					openWallpaperMaker(item);
				}else{
					try{
						openPage(MainPage.WALLPAPER,
								new PageTransactionBuilder().withArgs(library, item));
					}catch (Throwable e){
						e.printStackTrace();
					}
				}
			}
			@Override public void onMoneyTypeSelected(MoneyType moneyType) { }
			@Override public void onRetry() { }
			// Cancelling reloads the list from the database.
			@Override public void onCancel() { loadCanvasList(); }
		});
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(dialog, "wallpaper_purchase");
		ft.commitAllowingStateLoss();
	}
	// check quest
	private void checkQuest() {
		// Quest 2 is checked only when quest 1 is absent. Quest 1 applies while the stored count
		// is below 1 and the library seq is 1; quest 2 applies while the count is below 3 and the
		// seq is 2. Tier 1 stores count 1 and shows chat 1, tier 2 stores count 3 and shows chat
		// 3, and any other tier leaves questShown false. Example: quest 1 present, count 0,
		// library 1, tier 1 stores count 1, so the next visit skips the tutorial.
		questShown = false;
		Quest quest = null;
		int questCount = QuestInfo.getQuestCount();
		if(!ObjectUtils.isNull(QuestManager.getInstance().getQuest(1))){
			if(questCount < 1){
				if(library.getSeq() == 1) {
					quest = QuestManager.getInstance().getQuest(1);
				}
			}
		}else if(!ObjectUtils.isNull(QuestManager.getInstance().getQuest(2))){
			if(questCount < 3){
				if(library.getSeq() == 2) {
					quest = QuestManager.getInstance().getQuest(2);
				}
			}
		}
		if(ObjectUtils.isNull(quest)){
			return;
		}
		if(quest.getFixTier() == 1){
			questShown = true;
			int questNum = 1;
			QuestInfo.setQuestCount(questNum);
			QuestTutorialHelper.showTutorialChat(questNum, new QuestTutorialHelper.TutorialCallback() {
				@Override public void onConfirm() {
					// Like the one for quest 2, this callback checks adapter for null.
					if(!ObjectUtils.isNull(adapter)){
						adapter.setListener(CanvasFragment.this);
					}
				}
			});
		}else if(quest.getFixTier() == 2){
			questShown = true;
			int questNum = 3;
			QuestInfo.setQuestCount(questNum);
			QuestTutorialHelper.showTutorialChat(questNum, new QuestTutorialHelper.TutorialCallback() {
				@Override public void onConfirm() {
					if(!ObjectUtils.isNull(adapter)){
						adapter.setListener(CanvasFragment.this);
					}
				}
			});
		}
	}
	// open make single
	private void openWallpaperMaker(CanvasSet canvasSet){
		try{
			// Any loading dialog is hidden before the activity starts; the activity receives the
			// set under "canvas_set".
			LoadingDialog.hideLoading();
			Intent intent = new Intent(getContext(), MakeSingleWallpaperActivity.class);
			intent.putExtra("canvas_set", canvasSet);
			getContext().startActivity(intent);
		}catch (Throwable e){
			e.printStackTrace();
		}
	}
	// no-op callbacks
	@Override public void onShown() { }
	@Override public void onSubTabSelected(int subTabType) { }
	@Override public void onScreenEvent(UserRank userRank) { }
	@Override public void onTitleClick(CanvasSet canvasSet) { }
	@Override public void onScrollStateChanged(int scrollFirst, int scrollEnd, boolean scrollEndVisible) { }
}
