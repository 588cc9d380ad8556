/*
 * Fetches the user's gift list from the stat server, keeps the id of the newest positive gift for
 * new-gift checks, and sends negative gifts back through a reclaim request. requestGifts splits
 * the list, sets giftCount and calls reclaimGifts. hasNewGifts compares giftCount with the last
 * viewed id in AppPreferences, which saveGiftCount moves forward. Both requestGifts and
 * saveGiftCount send the notification broadcast.
 */
package com.valravan.newcolorus.util.avocado;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.util.ImageUrlBuilder;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.dto.Gift;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.info.BroadcastSender;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvocadoUtil {
	
	// latest received gift id.
	private static int giftCount = 0;
	
	public static void resetGiftCount() {
		giftCount = 0;
	}
	
	public static void saveGiftCount(int gid) {
		// Stores the larger of the given id and giftCount; for example, gid 5 with giftCount 9
		// stores 9, which makes hasNewGifts false until a later fetch raises giftCount.
		AppPreferences.setLatestViewGiftSeq(Math.max(gid, giftCount));
		BroadcastSender.sendNotiBroadcast();
	}
	
	public static boolean hasNewGifts() {
		int latestViewed = AppPreferences.getLatestViewGiftSeq();
		return giftCount > latestViewed;
	}
	
	public static void requestGifts() {
		new AvocadoStatServer().post(NetInfo.RequestAPI.AVOCADO_GIFT_REQUEST).setListener(new Server.ResponseListener() {
			
			@Override
			public void onSuccess(NetInfo.RequestAPI requestAPI, Server.Response response) {
				
				try {
					
					JSONObject json = response.getJson();
					
					if(!json.isNull("DATA")) {
						
						ArrayList<Gift> points = new ArrayList<Gift>();
						ArrayList<Gift> reclaim = new ArrayList<Gift>();
						JSONArray array = json.getJSONArray("DATA");
						for(int i=0; i<array.length(); i++) {
							Gift gift = new Gift(array.getJSONObject(i), Gift.MailType.AVOCADO_GIFT);
							// A negative increase marks a gift to reclaim, while zero and positive
							// ones are kept.
							if(gift.getIncrease() < 0) {
								reclaim.add(gift);  //negative gift means reclaim gift.
							} else {
								points.add(gift);
							}
						}
						
						// view gift seq..
						if(points.size() > 0) {
							// The gid of the last kept gift in response order becomes giftCount,
							// and when no gifts are kept it resets to 0.
							giftCount = points.get(points.size() - 1).getGid();
						} else {
							giftCount = 0;
						}
						
						// reclaim negative gifts..
						reclaimGifts(reclaim);
						
					}

				} catch (Throwable tr) {
					
					tr.printStackTrace();
					
				}
			    // The broadcast is sent after any successful reply, even one without DATA or one
			    // that failed to parse; a failed request sends none.
			    BroadcastSender.sendNotiBroadcast();
			}
			
			@Override
			public void onFailure(NetInfo.RequestAPI requestAPI, Server.Response response, ServerError serverError) {}
		})
		.putParam("user_id", MyUser.getInstance().getUserId())
		.putParam("secret_key", ImageUrlBuilder.encryptKey(AndroidUtils.getString2(R.string.avocadoak) + MyUser.getInstance().getUserId()))
		.send();
	}
	
	
	/////////////////////////////////////////
	
	private static void reclaimGifts(ArrayList<Gift> reclaims) {
		
		// No request is sent when there is nothing to reclaim.
		if(reclaims.size() == 0) return;
		
		// Built on the base Server, not on AvocadoStatServer as in requestGifts.
		Server.Request request = new Server().post(NetInfo.RequestAPI.OPER_AVOCADO_GIFT).setListener(new Server.ResponseListener() {
			
			@Override
			public void onSuccess(NetInfo.RequestAPI requestAPI, Server.Response response) {
				
				try {
		            
	                // The snapshot is taken before the reward is applied, so the AVOCADO_RECLAIM
	                // record compares balances before and after it.
	                AvocadoLogManager.AvocadoLogEntry beforeEntry = new AvocadoLogManager.AvocadoLogEntry();
	                    
					JSONObject jo = response.getJson();
					
					if(!jo.isNull("reward")) {
						Reward reward = new Reward(jo.getJSONObject("reward"));
						MoneyInfo.applyReward(reward);
					}
					
                    AvocadoLogManager.logInDeTypeChange(AvocadoLogManager.AvocadoLogManagerInDeType.AVOCADO_RECLAIM, beforeEntry);
					
				} catch (Throwable tr) {
					tr.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(NetInfo.RequestAPI requestAPI, Server.Response response, ServerError serverError) {
			}
		});
		
		//common params
		request.putParam("login_token", MyUser.getInstance().getLoginToken());
		request.putParam("id", MyUser.getInstance().getUserId());
		// The key parameter is built the same way as in requestGifts, from a string resource and
		// the user id.
		request.putParam("secret_key", ImageUrlBuilder.encryptKey(AndroidUtils.getString2(R.string.avocadoak) + MyUser.getInstance().getUserId()));
		
			
		for(int i=0; i<reclaims.size(); i++) {
			
			// Each gid goes into gid_list at its list index.
			request.putParamWithIndex("gid_list", reclaims.get(i).getGid(), i);				
			
		}
		
		request.send();
	}
	
}
