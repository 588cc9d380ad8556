/*
 * Shows the user's gift mailbox, merging gifts from AvocadoServer with the regular mailbox, and
 * lets the user claim gifts or answer requests. Loading is chained: setupViews asks AvocadoServer
 * for gifts, and the mailbox request follows whether that call succeeds or fails, so Avocado
 * entries sit in gifts ahead of mailbox entries. Claim and reply requests carry the tapped Gift as
 * the adapter_item extra, which lets the response handlers remove that entry from gifts before
 * refreshing the list. A loading dialog is shown before each claim or reply, and the response,
 * failure and error handlers hide it.
 */
package com.valravan.newcolorus.fragment.c;

import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.GiftListAdapter;
import com.valravan.newcolorus.adapter.NotificationAdapter;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.util.Server.Response;
import com.valravan.newcolorus.common.util.Server.ResponseListener;
import com.valravan.newcolorus.common.util.ImageUrlBuilder;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.dto.Gift;
import com.valravan.newcolorus.dto.Gift.MailType;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.ItemInfo;
import com.valravan.newcolorus.info.ItemInfo.ItemType;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NetInfo.RequestAPI;
import com.valravan.newcolorus.info.NotiInfo;
import com.valravan.newcolorus.info.NotiInfo.NotiType;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.util.avocado.AvocadoServer;
import com.valravan.newcolorus.util.avocado.AvocadoUtil;
import com.valravan.newcolorus.widget.ProductGetDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftMailboxFragment extends NotiListFragment<Gift> implements ResponseListener, ServerResponses.ResponseListener
{
	@Override
	public void setupViews(View view)
	{
		super.setupViews(view);
		
		requestAvocadoGifts();
	}
	
	@Override
	public void initData()
	{
		super.initData();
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
	protected void requestMore(Gift lastItem)
	{
		requestMailbox(lastItem.getMailboxSeq());
	}
	
	@Override
	protected NotificationAdapter<Gift> getAdapter()
	{
		// The adapter is built once around gifts. Later calls pass the same list back through
		// setItems, which is how refreshAdapter shows gifts that were added or removed.
		if (ObjectUtils.isNull(this.giftAdapter))
		{
			this.giftAdapter = new GiftListAdapter(this.gifts);
			this.giftAdapter.setListener(new ItemClickListener<Gift>()
			{
				@Override
				public void onItemClick(final Gift item, int position)
				{
					// GIFT and AVOCADO_GIFT entries are claimed, REQUEST entries are answered, and
					// taps on any other mail type do nothing. A COLOR_PASS is claimed only after
					// the user confirms the auto-use prompt; answering no leaves it in the list.
					if (item.getMailType() == MailType.GIFT || item.getMailType() == MailType.AVOCADO_GIFT)
					{
						ItemInfo.ItemType type = item.getItemType();
						if (!ObjectUtils.isNull(type) && type == ItemType.COLOR_PASS)
							ChoiceDialog.showConfirm(AndroidUtils.getString(R.string.noti_gift_auto_use_message), new BoolCallback()
							{
								@Override
								public void onChanged(boolean yes)
								{
									if (yes)
										takeItem(item);
								}
							});
						else
							takeItem(item);
					}
					else if (item.getMailType() == MailType.REQUEST)
					{
						respondToRequest(item);
					}
				}
			});
		}
		else
			this.giftAdapter.setItems(this.gifts);
		
		return this.giftAdapter;
	}
	
	private void reloadMailbox()
	{
		requestMailbox(-1);
	}
	
	private void requestMailbox(int lastMailSeq)
	{
		new Server().get(RequestAPI.USER_GET_MAILBOX)
			.setListener(this)
			.putParam("user_seq", Integer.valueOf(MyUser.getInstance().getUserSeq()))
			.send();
	}
	
	@SuppressWarnings("static-access")
	private void takeItem(Gift item)
	{
		if (!ObjectUtils.isNull(item))
		{
			LoadingDialog.showLoading();
			// Avocado gifts are claimed from the Avocado endpoint by gid, using the same hashed
			// secret_key as when they were fetched. All other gifts are claimed by mailbox_seq.
			// Both responses go through handleGiftReceive and end in the HashMap branch of
			// onSuccess.
			if (item.getMailType() == MailType.AVOCADO_GIFT)
			{
				new Server().post(RequestAPI.OPER_AVOCADO_GIFT)
					.setListener(this)
					.putParam("login_token", MyUser.getInstance().getLoginToken())
					.putParam("id", MyUser.getInstance().getUserId())
					.putParam("secret_key", ImageUrlBuilder.hash(AndroidUtils.getString(R.string.avocadoak) + MyUser.getInstance().getUserId()))
					.putParam("gid_list", Integer.valueOf(item.getGid()))
					.putExtra("adapter_item", item)
					.send();
			}
			else
			{
				new Server().post(RequestAPI.USER_TAKE_MAILBOX_ITEM)
					.setListener(this)
					.putParam("login_token", MyUser.getInstance().getLoginToken())
					.putParam("mailbox_seq", Integer.valueOf(item.getMailboxSeq()))
					.putExtra("adapter_item", item)
					.send();
			}			
		}
	}
	
	private void respondToRequest(final Gift item)
	{
		if (!ObjectUtils.isNull(item))
		{
			LoadingDialog.showLoading();
			// The request entry is identified by its mailbox_seq, which is sent as request_seq.
			new Server().post(RequestAPI.USER_SEND_HEARTRESPONSE)
				.setListener(this)
				.putParam("login_token", MyUser.getInstance().getLoginToken())
				.putParam("request_seq", Integer.valueOf(item.getMailboxSeq()))
				.putExtra("adapter_item", item)
				.send();
		}
	}
	
	private void onMailboxLoaded(boolean last)
	{
		// The first entry's mailbox_seq is recorded for GIFT, or 0 when the list is empty.
		int topMailboxSeq = this.gifts.size() > 0 ? this.gifts.get(0).getMailboxSeq() : 0;
		NotiInfo.updateSeq(NotiType.GIFT, topMailboxSeq);
		
		refreshAdapter();
		finishLoading(last);
	}
	
	private void removeGift(Gift item)
	{
		if (!ObjectUtils.isNull(this.gifts))
		{
			// List.remove drops the first element equal to item, which is the Gift carried back in
			// adapter_item, and the adapter is then refreshed.
			this.gifts.remove(item);
			refreshAdapter();
		}
	}
	
	private void showReward(Reward reward)
	{
		DialogHelper.showDialog(ProductGetDialog.newInstance(reward), "get");
	}
	
	@Override
	public void onSuccess(RequestAPI request, Response response)
	{
		switch(request)
		{
		case USER_GET_MAILBOX:
			ServerResponses.handleMailList(response, this);
			break;
			
		case USER_TAKE_MAILBOX_ITEM:
		case OPER_AVOCADO_GIFT:
			ServerResponses.handleGiftReceive(response, this);
			break;
		
		case USER_SEND_HEARTRESPONSE:
			// The entry is removed only when the response still carries a Gift extra. The
			// confirmation names the sender and the plural name of the gift's money type.
			if (!ObjectUtils.isNull(response.getParam("adapter_item")) && response.getParam("adapter_item") instanceof Gift)
			{
				Gift item = (Gift) response.getParam("adapter_item");
				removeGift(item);
				
				ChoiceDialog.showMessage(String.format(AndroidUtils.getString(R.string.noti_request_end_popup_friend_message), item.getUserName(), MoneyInfo.getMultipleName(item.getMoneyType())));
				LoadingDialog.hideLoading();
			}
			break;
		}
	}
	
	@Override
	public void onFailure(RequestAPI request, Response response, ServerError errorInfo)
	{
		MessageDialog.showMessage(errorInfo);
		LoadingDialog.hideLoading();
	}
	
	@SuppressWarnings({"static-access", "unchecked"})
	@Override
	public void onSuccess(RequestAPI request, HashMap<String, Object> response)
	{
		switch (request)
		{
		case USER_GET_MAILBOX:
			if (!ObjectUtils.isNull(response.get("mail_list")))
				this.gifts.addAll((Collection<Gift>) response.get("mail_list"));
			
			// The mailbox is handled as a single page: passing true makes the base list call
			// markLast after each load.
			onMailboxLoaded(true);
			break;
			
		case USER_TAKE_MAILBOX_ITEM:
		case OPER_AVOCADO_GIFT:
			// reward is null when the response has none, and that null is passed to the dialog as
			// it is. The claimed gift is removed from the list in either case.
			Reward reward = !ObjectUtils.isNull(response.get("reward")) ? (Reward) response.get("reward") : null;
			Gift item = (Gift) response.get("adapter_item");
			removeGift(item);
			
			showReward(reward);
			break;
		}
		
		// This runs for every request handled in this overload, so it also closes the loading
		// dialog after a mailbox load.
		LoadingDialog.hideLoading();
	}
	
	@Override
	public void onError(RequestAPI request, ServerError errorInfo)
	{
		MessageDialog.showMessage(errorInfo);
		LoadingDialog.hideLoading();
	}
	
	private GiftListAdapter giftAdapter;
	
	private ArrayList<Gift> gifts = new ArrayList<Gift>();
	
	// Avocado gifts are fetched first; the mailbox is loaded afterwards either way
	private void requestAvocadoGifts()
	{
		new AvocadoServer().request(RequestAPI.AVOCADO_GIFT_REQUEST)
			.setListener(new ResponseListener()
			{
				@Override
				public void onSuccess(RequestAPI request, Response response)
				{
					try
					{
						JSONObject json = response.getJson();
						ArrayList<Gift> items = new ArrayList<Gift>();
						// Each entry in DATA becomes an AVOCADO_GIFT, and only entries with an
						// increase above 0 are kept. Items are collected first and added together,
						// so a parse failure partway through adds none of them.
						JSONArray array = json.getJSONArray("DATA");
						for (int i = 0; i < array.length(); i++)
						{
							Gift item = new Gift(array.getJSONObject(i), MailType.AVOCADO_GIFT);
							if (item.getIncrease() > 0)
								items.add(item);
						}
						
						gifts.addAll(items);
						
						// Stores the gid of the last kept item. For example, if gids 3 and 8 are
						// kept, 8 is stored; if none are kept, 0 is stored.
						AvocadoUtil.saveGiftCount(items.size() > 0 ? items.get(items.size() - 1).getGid() : 0);
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
					
					// This runs after the catch as well, so a bad Avocado response still loads the
					// mailbox.
					reloadMailbox();
				}
				
				@Override
				public void onFailure(RequestAPI request, Response response, ServerError error)
				{
					reloadMailbox();
				}
			})
			.putParam("user_id", MyUser.getInstance().getUserId())
			.putParam("secret_key", ImageUrlBuilder.hash(AndroidUtils.getString(R.string.avocadoak) + MyUser.getInstance().getUserId()))
			.send();
	}
}
