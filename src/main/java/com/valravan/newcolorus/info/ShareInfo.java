/*
 * Builds the list of share destinations, one ShareTarget per ShareAppType, each filled with a
 * drawable id, an Android package name, a short key and whether that destination can be used right
 * now. Availability comes from checking whether the package is installed, except for ETC, which is
 * always offered.
 */
package com.valravan.newcolorus.info;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.dto.ShareTarget;

import java.util.ArrayList;

public class ShareInfo {

	public enum ShareAppType {
		KAKAOTALK,
		KAKAOSTORY,
		INSTAGRAM,
		FACEBOOK,
		TWITTER,
		FACEBOOK_MESSENGER,
		ETC;
	}

	public static ArrayList<ShareTarget> getShareAppInfos() {
		ArrayList<ShareTarget> share_target_list = new ArrayList<>();

		// Iterates enum values in declaration order, so the list always holds seven entries from
		// KAKAOTALK to ETC.
		for (int i = 0; i < ShareAppType.values().length; i++) {
			ShareAppType type = ShareAppType.values()[i];

			ShareTarget share_target = new ShareTarget();
			// The icon resource id goes into the sequence field, the package name into message,
			// the key into link and availability into checked; readers of ShareTarget must use the
			// same fields.
			share_target.setShareAppType(type);
			share_target.setSequence(getShareIcon(type));
			share_target.setMessage(getSharePackage(type));
			share_target.setLink(getShareKey(type));
			share_target.setChecked(isShareAvailable(type));

			share_target_list.add(share_target);
		}

		return share_target_list;
	}

	private static int getShareIcon(ShareAppType type) {
		int icon_resid = 0;

		switch (type) {
			case KAKAOTALK:
				icon_resid = R.drawable.share_kakaotalk_icon;
				break;
			case KAKAOSTORY:
				icon_resid = R.drawable.share_kakaostory_icon;
				break;
			case INSTAGRAM:
				icon_resid = R.drawable.share_instagram_icon;
				break;
			case FACEBOOK:
				icon_resid = R.drawable.share_facebook_icon;
				break;
			case TWITTER:
				icon_resid = R.drawable.share_twitter_icon;
				break;
			case FACEBOOK_MESSENGER:
				icon_resid = R.drawable.share_facebook_messenger_icon;
				break;
			case ETC:
				icon_resid = R.drawable.share_etc_icon;
				break;
		}

		return icon_resid;
	}

	private static String getSharePackage(ShareAppType type) {
		// ETC has no case here and keeps the empty package name.
		String package_name = "";

		switch (type) {
			case KAKAOTALK:
				package_name = "com.kakao.talk";
				break;
			case KAKAOSTORY:
				package_name = "com.kakao.story";
				break;
			case INSTAGRAM:
				package_name = "com.instagram.android";
				break;
			case FACEBOOK:
				package_name = "com.facebook.katana";
				break;
			case TWITTER:
				package_name = "com.twitter.android";
				break;
			case FACEBOOK_MESSENGER:
				package_name = "com.facebook.orca";
				break;
		}

		return package_name;
	}

	private static String getShareKey(ShareAppType type) {
		String key = "";

		switch (type) {
			case KAKAOTALK:
				key = "katalk";
				break;
			case KAKAOSTORY:
				key = "kastory";
				break;
			case INSTAGRAM:
				key = "insta";
				break;
			case FACEBOOK:
				key = "fb";
				break;
			case TWITTER:
				key = "tw";
				break;
			case FACEBOOK_MESSENGER:
				key = "fb-messanger";
				break;
			case ETC:
				key = "etc";
				break;
		}

		return key;
	}

	private static boolean isShareAvailable(ShareAppType type) {
		// ETC is not checked against installed apps because it has no package name.
		if (type == ShareAppType.ETC) {
			return true;
		}

		// For example KAKAOTALK is available only if com.kakao.talk is installed on the device.
		return AndroidUtils.isAppInstalled(getSharePackage(type));
	}
}
