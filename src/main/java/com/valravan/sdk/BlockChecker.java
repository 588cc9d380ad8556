/*
 * Applies a server block status to local state. STAT_CODE 1 clears the block and 2 sets it; each
 * is stored as a "block" string in preferences named after the app's cp_id and mirrored in
 * SessionState.
 */
package com.valravan.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.valravan.block.BlockManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockChecker {

	private static SharedPreferences prefs;

	public static void applyBlockStatus(Context context, JSONObject blockObj) {
		prefs = context.getSharedPreferences("block_" + MetaDataReader.readMetaData(context, "com.valravan.cp_id"), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();

		try {
			// Any other STAT_CODE value changes nothing. A blocked status also opens
			// BlockManager's block screen.
			if (blockObj.getString("STAT_CODE").equals("1")) {
				edit.putString("block", "false");
				edit.commit();
				SessionState.setBlockFlag(false);
			} else if (blockObj.getString("STAT_CODE").equals("2")) {
				Logger.log("ABlock showBlockPopup yes");
				edit.putString("block", "true");
				edit.commit();
				SessionState.setBlockFlag(true);
				BlockManager.showBlock(context);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
