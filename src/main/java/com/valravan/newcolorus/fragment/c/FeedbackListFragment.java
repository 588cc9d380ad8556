/*
 * Shows the current user's feed of feedback entries in the shared notification list, one page at a
 * time. setupViews requests the first page, and each load-more from the base list requests the
 * page after the last shown item's feed_seq. Each response is parsed by ServerResponses, which
 * gets this fragment as its listener. The parsed entries are appended to feedbacks, the first
 * entry's sequence is recorded in NotiInfo, and then the base list is refreshed and either
 * finished or marked last. Tapping a LIKE or FOLLOW entry opens that sender's profile.
 */
package com.valravan.newcolorus.fragment.c;

import android.content.Intent;
import android.view.View;

import com.valravan.newcolorus.adapter.FeedbackAdapter;
import com.valravan.newcolorus.adapter.NotificationAdapter;
import com.valravan.newcolorus.activity.UserActivity;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.util.Server.Response;
import com.valravan.newcolorus.common.util.Server.ResponseListener;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.dto.Feedback;
import com.valravan.newcolorus.dto.Feedback.FeedbackType;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.NetInfo.RequestAPI;
import com.valravan.newcolorus.info.NotiInfo;
import com.valravan.newcolorus.info.NotiInfo.NotiType;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.ServerResponses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class FeedbackListFragment extends NotiListFragment<Feedback> implements ResponseListener, ServerResponses.ResponseListener
{
	@Override
	protected NotificationAdapter getAdapter()
	{
		// Both adapter accessors return the same lazily built FeedbackAdapter, so the base class's
		// refreshAdapter and load-more use the list this fragment fills.
		return getFeedbackAdapter();
	}
	
	@Override
	public void setupViews(View view)
	{
		super.setupViews(view);
		
		refreshFeed();
	}
	
	@Override
	public void bindViews(View view)
	{
		super.bindViews(view);
	}
	
	@Override
	public void initListeners(View view)
	{
		super.initListeners(view);
	}
	
	@Override
	public void initExtras(View view)
	{
		super.initExtras(view);
	}
	
	@Override
	public void releaseCache()
	{
		super.releaseCache();
	}
	
	@Override
	protected void requestMore(Feedback lastItem)
	{
		requestFeed(lastItem.getFeedSeq());
	}
	
	protected FeedbackAdapter getFeedbackAdapter()
	{
		// The adapter is created once around feedbacks. Later calls pass the same list back
		// through setItems, which is how refreshAdapter shows newly appended entries.
		if (ObjectUtils.isNull(this.feedbackAdapter))
		{
			this.feedbackAdapter = new FeedbackAdapter(this.feedbacks);
			this.feedbackAdapter.setListener(new ItemClickListener<Feedback>()
			{
				@Override
				public void onItemClick(Feedback feedback, int position)
				{
					// Taps on other feedback types do nothing. Passing 0, 0 to
					// overridePendingTransition opens the profile screen without a transition
					// animation.
					if (feedback.getType() == FeedbackType.LIKE || feedback.getType() == FeedbackType.FOLLOW)
					{
						Intent intent = new Intent(getActivity(), UserActivity.class);
						intent.putExtra("user_seq", feedback.getFromSeq());
						intent.putExtra("user_name", feedback.getDisplayName());
						intent.putExtra("profile_thumb", feedback.getProfileThumb());
						intent.putExtra("private_profile", true);
						
						startActivity(intent);
						getActivity().overridePendingTransition(0, 0);
					}
				}
			});
		}
		else
			this.feedbackAdapter.setItems(this.feedbacks);
		
		return this.feedbackAdapter;
	}
	
	private void refreshFeed()
	{
		requestFeed(-1);
	}
	
	// -1 requests the first page, so no feed_seq is sent
	private void requestFeed(int lastFeedSeq)
	{
		// feed_seq is sent only when paging. For example, requestMore with an item whose feed_seq
		// is 120 sends feed_seq=120 along with user_seq and app_version, while refreshFeed's -1
		// leaves it out.
		new Server().get(RequestAPI.USER_GET_FEED)
			.setListener(this)
			.putParam("user_seq", Integer.valueOf(MyUser.getInstance().getUserSeq()))
			.putParamIf("feed_seq", Integer.valueOf(lastFeedSeq), lastFeedSeq != -1)
			.putParam("app_version", AndroidUtils.getVersionName())
			.send();
	}
	
	private void onFeedLoaded(boolean last)
	{
		// The first entry's feed_seq is recorded for FEEDBACK, or 0 when the list is empty.
		int topFeedSeq = this.feedbacks.size() > 0 ? this.feedbacks.get(0).getFeedSeq() : 0;
		NotiInfo.updateSeq(NotiType.FEEDBACK, topFeedSeq);
		
		refreshAdapter();
		finishLoading(last);
	}
	
	@Override
	public void onSuccess(RequestAPI request, Response response)
	{
		// Parsing is delegated, and this fragment is passed as the ServerResponses listener, so
		// the parsed map comes back through the HashMap overload of onSuccess.
		ServerResponses.handleFeedList(response, this);
	}
	
	@Override
	public void onFailure(RequestAPI request, Response response, ServerError errorInfo)
	{
		MessageDialog.showMessage(errorInfo);
	}
	
	@SuppressWarnings("static-access")
	@Override
	public void onSuccess(RequestAPI request, HashMap<String, Object> response)
	{
		switch (request)
		{
		case USER_GET_FEED:
			// A missing feed_list adds nothing but still finishes the load.
			if (!ObjectUtils.isNull(response.get("feed_list")))
				this.feedbacks.addAll((Collection<Feedback>) response.get("feed_list"));
			
			// list_is_last must be present, because a null Boolean fails on unboxing. When it is
			// true, the base list calls markLast instead of finishLoading.
			onFeedLoaded(((Boolean) response.get("list_is_last")).booleanValue());
			break;
		}
	}
	
	@Override
	public void onError(RequestAPI request, ServerError errorInfo)
	{
		MessageDialog.showMessage(errorInfo);
	}
	
	private FeedbackAdapter feedbackAdapter;
	
	private ArrayList<Feedback> feedbacks = new ArrayList<Feedback>();
}
