/*
 * Lists the background music playlist and keeps the rows in step with playback. The fragment
 * registers itself with BackgroundMusicManager in initExtras and removes itself in releaseCache.
 * Playback state changes redraw the whole list, while progress values go to the adapter together
 * with the list view.
 */
package com.valravan.newcolorus.fragment;

import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.PlayerListAdapter;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.basic.BasicListView;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.KeyValueItem;
import com.valravan.newcolorus.info.MusicInfo;
import com.valravan.newcolorus.manager.BackgroundMusicManager;
import com.valravan.newcolorus.manager.BackgroundMusicManager.MusicPlaybackListener;

public class PlayerFragment extends BaseFragment implements MusicPlaybackListener {
    // 뷰
	private BasicListView listView;
	
	// 어댑터
    private PlayerListAdapter adapter;

	@Override
	public int getLayoutRes() {
		return R.layout.fragment_player;
	}
	
	@Override
	public void setupViews(View view) {
		super.setupViews(view);

        this.refreshList();
	}

	@Override
	public void bindViews(View view) {
		super.bindViews(view);
		
		this.listView = (BasicListView) view.findViewById(R.id.player_basiclistview);
	}

	@Override
	public void initListeners(View view) {
		super.initListeners(view);

	}

	@Override
	public void initExtras(View view) {
		super.initExtras(view);
		
		this.registerListener();
	}

	@Override
	public void releaseCache() {
		// Unregistering before the base release means no playback events arrive after this point.
		this.unregisterListener();
		
		super.releaseCache();
	}

    // 음악 이벤트
    @Override
    public void onTrackStart(KeyValueItem track) {
        // These callbacks use adapter directly, so refreshList must have created it before any
        // playback event arrives.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onTrackStop(KeyValueItem track) {
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onPaused() {
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onStopped() {
        this.adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onPlayingChanged(boolean isPlaying) {
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayerEvent(String action, int currentPosition, int duration, int percent) {
        // Only progress is passed on; the action string is not used here.
        this.adapter.updateProgress(this.listView, currentPosition, duration, percent);
    }

    private void registerListener() {
        BackgroundMusicManager.getInstance().addListener(this);
    }

    private void unregisterListener() {
        BackgroundMusicManager.getInstance().removeListener(this);
    }
    
    private void refreshList() {
    	// The first call creates the adapter. Later calls replace the playlist items and attach
    	// the adapter to the current list view.
    	if (ObjectUtils.isNull(this.adapter)) {
    		this.adapter = new PlayerListAdapter(MusicInfo.getInstance().getPlaylist());
    		this.listView.setAdapter(this.adapter);
    	} else {
    		this.adapter.setItems(MusicInfo.getInstance().getPlaylist());
    		this.listView.setAdapter(this.adapter);
    	}
    	
    	// 현재 선택된 아이템 선택.
    	this.listView.setSelection(MusicInfo.getInstance().getCurrentIndex());
    }
}
