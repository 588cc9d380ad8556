package com.valravan.banner;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import com.loopj.android.image.SmartImageView;
import com.valravan.banner2.NoticeDialog;
import com.valravan.sdk.BannerUiFlag;
import com.valravan.sdk.Logger;

public class BannerManager {

	/**
	 * 시작 배너: 배너 온오프 플래그를 새로 받고, 제휴 서버의 배너 목록을 NoticeDialog로 보여준다.
	 * @param context
	 */
	public static void showBanner(Context context) {
		BannerUiFlag.fetchUiFlag(context);
		new NoticeDialog(context).loadBanners();
	}

	/**
	 * 배너 목록에서 webview/browser가 아닌 배너를 누르면 IMAGE_URL 이미지를 크게 보여준다.
	 * 이미지를 누르면 TARGET2 주소로 이동한다.
	 * @param context
	 * @param imageUrl IMAGE_URL
	 * @param target TARGET
	 * @param target2 TARGET2 (이동할 주소)
	 * @param target3 TARGET3
	 */
	public static void showBanner(final Context context, String imageUrl, String target, final String target2, String target3) {
		Logger.log("showBanner : " + imageUrl + " / " + target + " / " + target2 + " / " + target3);

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A touch outside closes the banner without opening target2.
		dialog.setCanceledOnTouchOutside(true);

		SmartImageView image = new SmartImageView(context);
		image.setAdjustViewBounds(true);
		image.setImageUrl(imageUrl);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes on every click. With a null or empty target2 the click only
				// closes it.
				dialog.dismiss();
				if (target2 != null && !target2.isEmpty()) {
					// target2 is opened as a VIEW intent, and the system picks the handling app
					// from the address.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target2)));
				}
			}
		});

		dialog.setContentView(image);
		dialog.show();
	}
}
