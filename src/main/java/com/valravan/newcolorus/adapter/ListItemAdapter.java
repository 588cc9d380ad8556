/*
 * Binds Canvas2 works into the row holders inherited from MyWorkAdapter, where each row's canvas
 * shows its work. A tap plays the button sound and then passes the item and its position to the
 * listener, if one is set.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;

import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.manager.SoundManager;

import java.util.ArrayList;

public class ListItemAdapter extends MyWorkAdapter<Canvas2> {
	
	/** Constructor */
	public ListItemAdapter(ArrayList<Canvas2> list) {
		super(list);
	}

	/**
	 * {@inheritDoc}
	 * 뷰에 데이터 바인딩.
	 */
	@Override
	public void bindItem(final Context context, Object holder, View itemView, final int position) {
		
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			    SoundManager.getInstance().playButtonTap();
				if (!ObjectUtils.isNull(listener)) {
				    // The item is read again at tap time, so the listener gets whatever sits at
				    // that position when the click happens.
				    listener.onItemClick(getItem(position), position);
				}
			}
		});
		
		MyWorkHolder _holder = (MyWorkHolder)holder;
		
		Canvas2 work = getItem(position);
		
		// A null item is passed straight to showWork.
		_holder.canvas.showWork(work);
	}
}
