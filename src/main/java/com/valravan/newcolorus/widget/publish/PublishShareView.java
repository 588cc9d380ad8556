/*
 * Shows a horizontal list of share apps and shares the finished image to the one the user taps. A
 * tap either shares straight away or first asks the server for an SNS share reward. A reward
 * request runs requestReward, then the raw onSuccess, which clears showReward and passes the
 * response to ServerResponses. The parsed onSuccess then shares to the same target, refreshes the
 * list and shows the reward dialog. The requesting flag blocks overlapping reward requests.
 * shareTo composes a 720-pixel square JPEG and sends it through a chooser, the Facebook share
 * dialog or an intent aimed at one package.
 */
package com.valravan.newcolorus.widget.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.ShareAdapter;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.basic.BasicRecyclerView;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.BitmapFiles;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.SpacingItemDecoration;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.ShareTarget;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.info.ShareInfo;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.widget.ProductGetDialog;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 완성한 이미지 공유
 */

public class PublishShareView extends BasicRecyclerView implements Server.ResponseListener, ServerResponses.ResponseListener {
    /**
     * Reloaded from ShareInfo.getShareAppInfos in setupViews and in each refreshTargets call.
     */
    private ArrayList<ShareTarget> shareTargets;
    private ShareAdapter adapter;
    private PublishShareListener listener;

    /**
     * Set when a reward request is sent. Cleared on failure, on error or when the parsed reward
     * response has been handled. While it is set, further reward taps are ignored.
     */
    private boolean requesting;
    /**
     * True from setupViews and false after the first successful raw reward response. It goes to
     * the adapter and, through createShareImage, to the host.
     */
    private boolean showReward;

    public interface PublishShareListener {
        Bitmap createShareImage(boolean useReward);

        String getShareText();
    }

    public void setOnShareListener(PublishShareListener listener) {
        this.listener = listener;
    }

    public PublishShareView(Context context) {
        this(context, null);
    }

    public PublishShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);
        setClipToPadding(false);
        // Each target is spaced by a scaled 28.
        addItemDecoration(new SpacingItemDecoration(
                ScreenScaler.getInstance().scaleHeight(28)
        ));
        setLayoutManager(new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void setupViews() {
        super.setupViews();
        shareTargets = ShareInfo.getShareAppInfos();
        showReward = true;
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void setupData() {
        super.setupData();
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        // The scaled 26 side padding works with setClipToPadding(false), so items stay drawn while
        // they scroll through the padded edges.
        setPadding(
                ScreenScaler.getInstance().scaleHeight(26), 0,
                ScreenScaler.getInstance().scaleHeight(26), 0
        );
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
    }

    @Override
    public void onLayoutSize(int width, int height) {
        super.onLayoutSize(width, height);
    }

    @Override
    public void drawForeground(Canvas canvas, int width, int height) {
        super.drawForeground(canvas, width, height);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    /* 해당유저의 sns공유 혜택상태를 변경한다. */
    @Override
    public void onSuccess(NetInfo.RequestAPI req, Server.Response res) {
        // Cleared before handing off, so the share that follows and all later taps use the
        // non-reward path and image.
        showReward = false;
        ServerResponses.handleSnsShare(res, this);
    }

    @Override
    public void onFailure(NetInfo.RequestAPI req, Server.Response res, ServerError error) {
        // Clearing the flag lets the user tap again to retry the request.
        MessageDialog.showMessage(error);
        requesting = false;
    }

    @Override
    public void onSuccess(NetInfo.RequestAPI req, HashMap<String, Object> data) {
        // Only the share-reward request is handled; other request types are ignored.
        switch (req) {
            case USER_GET_SNSSHARE_REWARD:
                Reward reward = null;
                // Both map entries are optional. adapter_item uses the same key as the parameter
                // put in requestReward, so the share goes to the target that was tapped.
                if (!ObjectUtils.isNull(data.get("reward"))) {
                    reward = (Reward) data.get("reward");
                }

                if (!ObjectUtils.isNull(data.get("adapter_item"))) {
                    ShareTarget target = (ShareTarget) data.get("adapter_item");
                    shareTo(target);
                }

                // Refreshing pushes the now-false showReward to the adapter before the reward
                // dialog appears.
                refreshTargets();
                showRewardDialog(reward);
                requesting = false;
                break;
        }
    }

    @Override
    public void onError(NetInfo.RequestAPI req, ServerError error) {
        MessageDialog.showMessage(error);
        requesting = false;
    }

    /**
     * Called each time the share action is shown, so the list reflects the current share apps.
     */
    public void refreshTargets() {
        shareTargets = ShareInfo.getShareAppInfos();
        setupAdapter();
    }

    private void setupAdapter() {
        // The adapter and its click listener are built once; later calls pass the new list and
        // reward flag through updateList.
        if (ObjectUtils.isNull(adapter)) {
            /** Make Adapter */
            adapter = new ShareAdapter(shareTargets, showReward);
            adapter.setListener(new ItemClickListener<ShareTarget>() {
                @Override
                public void onItemClick(ShareTarget item, int position) {
                    // The reward request is made only while showReward is true, the user lacks
                    // enough points and the target is not ETC. For example, a Facebook tap under
                    // those conditions requests the reward first, while an ETC tap always shares
                    // directly.
                    if (showReward && !MyUser.getInstance().hasEnoughPoints() && item.getShareAppType() != ShareInfo.ShareAppType.ETC) {
                        requestReward(item);
                    } else {
                        shareTo(item);
                    }
                }
            });
            setAdapter(adapter);

        } else {
            adapter.updateList(shareTargets, showReward);
        }
    }

    private void requestReward(ShareTarget target) {
        // Drops taps while an earlier reward request is still open.
        if (requesting) {
            return;
        }
        requesting = true;

        // The target is sent as a parameter and comes back in the response data, which is how the
        // handler knows where to share.
        new Server().post(NetInfo.RequestAPI.USER_GET_SNSSHARE_REWARD).setListener(this).
                putParam("login_token", MyUser.getInstance().getLoginToken()).
                putParam("adapter_item", target).
                send();
    }

    private void shareTo(ShareTarget item) {
        // Without a listener there is no image to share, so nothing happens.
        if (ObjectUtils.isNull(listener)) {
            return;
        }


        File file = makeShareImage(
                listener.createShareImage(showReward)
        );
        // A null image from the host, or a failed save, ends the share here.
        if (ObjectUtils.isNull(file)) {
            return;
        }

        String shareText = listener.getShareText();
        // Falls back to the app name when the host gives no text.
        if (ObjectUtils.isNull(shareText)) {
            shareText = AndroidUtils.getString2(R.string.app_name);
        }

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                    getContext(),
                    "com.valravan.newcolorus.fileprovider",
                    file
            );
        } else {
            uri = Uri.fromFile(file);
        }

        if (ObjectUtils.isNull(uri)) {
            return;
        }

        // The event is tracked only once a URI exists, before any share screen opens.
        GA.trackEventArgs(GA.GACategory.PUBLISH, GA.GAAction.SHARE_TO, item.getLink());

        /** Default Sharing menu */
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        /** Divide the method by shareApp type */
        if (item.getShareAppType() == ShareInfo.ShareAppType.ETC) {
            // ETC targets go through the system chooser, wrapping the plain send intent.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, AndroidUtils.getString2(R.string.publish_action_share));
            chooserIntent.putExtra("is_other_activity", true);
            getContext().startActivity(chooserIntent);
        } else if (item.getShareAppType() == ShareInfo.ShareAppType.FACEBOOK) {
            /** 페이스북 */
            SharePhoto photo = new SharePhoto.Builder().setImageUrl(uri).setUserGenerated(true).build();

            // The shared text becomes the object's title. The preview property "game" must match
            // the key used in putObject below.
            ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                    .putString("og:type", "game")
                    .putString("og:title", shareText)
                    .putString("og:description", AndroidUtils.getString2(R.string.kakaostory_share_content))
                    .build();

            ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                    .setActionType("games.saves")
                    .putObject("game", object)
                    .putPhoto("image", photo)
                    .build();

            ShareOpenGraphContent content = new ShareOpenGraphContent.Builder().setPreviewPropertyName("game").setAction(action).build();

            // The view's context must be an Activity, or this cast throws.
            ShareDialog.show((Activity) getContext(), content);

        } else {
            /** 인텐트 활용 */
            intent.putExtra("is_other_activity", true);
            // Aims the send intent at the package name that the target's getMessage returns.
            intent.setPackage(item.getMessage());
            getContext().startActivity(intent);
        }
    }

    /**
     * Returns null when given a null bitmap. Otherwise it draws a 720x720 white canvas with a
     * 1-pixel border and the original inside a 40-pixel margin. It adds the watermark at the
     * bottom right and the account name at the bottom left, then saves the result as share.jpg.
     */
    private File makeShareImage(Bitmap original) {
        if (ObjectUtils.isNull(original)) {
            return null;
        }

        /** 고품질 */
        int photoDimen = 720;

        /** 빈 캔버스 */
        Bitmap bitmap = Bitmap.createBitmap(photoDimen, photoDimen, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(AndroidUtils.getColor(R.color.white));

        /** 캔버스 테두리 */
        float strokeWidth = 1;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(AndroidUtils.getColor(R.color.canvas_stroke));
        // The four 1-pixel strips draw the left, top, right and bottom edges.
        canvas.drawRect(0, 0, strokeWidth, photoDimen, paint);
        canvas.drawRect(0, 0, photoDimen, strokeWidth, paint);
        canvas.drawRect(photoDimen - strokeWidth, 0, photoDimen, photoDimen, paint);
        canvas.drawRect(0, photoDimen - strokeWidth, photoDimen, photoDimen, paint);

        /** 원본 이미지 */
        /** Padding:40 */
        int maxPadding = 40;
        // 720 - 2*40 = 640. The original is stretched to 640x640 whatever its aspect ratio, and
        // drawn at (40, 40).
        int canvasDimen = photoDimen - maxPadding * 2;
        Bitmap resizedOriginal = Bitmap.createScaledBitmap(original, canvasDimen, canvasDimen, true);
        canvas.drawBitmap(resizedOriginal, maxPadding, maxPadding, null);
        resizedOriginal.recycle();

        /** 워터 마크: 하단 여백의 세로 가운데 */
        Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.share_watermark);
        Bitmap resizedWatermark = Bitmap.createScaledBitmap(watermark, 103, 18, true);
        // The watermark's right edge lines up with the image at 680, since x = 720 - 40 - 103 =
        // 577. Its y = 680 + (40 - 18) / 2 = 691, which centres it in the bottom 40-pixel band.
        canvas.drawBitmap(resizedWatermark, photoDimen - maxPadding - resizedWatermark.getWidth(), photoDimen - maxPadding + (maxPadding - resizedWatermark.getHeight()) / 2, null);
        resizedWatermark.recycle();

        /** Text: My Account ID or Blank */
        String accountId = MyUser.getInstance().getGameId();
        if (!ObjectUtils.isNull(accountId)) {
            /** Text타이틀을 좌측하단에 배치 */
            int startX = maxPadding;
            int offsetY = maxPadding;
            int endY = photoDimen - maxPadding;

            String accountText = "@" + accountId;
            int accountTextSize = 18;

            /** Configuring Text style */
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, accountTextSize, getResources().getDisplayMetrics()));
            paint.setColor(AndroidUtils.getColor(R.color.publish_action_share_user_name));
            Rect textBounds = new Rect();
            paint.getTextBounds(accountText, 0, accountText.length(), textBounds);

            // Sets the baseline so the text bounds are centred in the bottom band. With bounds
            // height 14 and top -13, posY = 680 + 13 + 13 = 706. Subtracting textBounds.left puts
            // the first glyph's left edge exactly at x = 40.
            int posY = endY + (offsetY - textBounds.height()) / 2 - textBounds.top;
            canvas.drawText(accountText, -textBounds.left + startX, posY, paint);
        }

        File result = null;
        try {
            // Saved as JPEG at quality 90. If saving throws, null is returned and shareTo stops.
            result = BitmapFiles.saveToExternalWithQuality(bitmap, "share.jpg", 90);
            bitmap.recycle();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return result;
    }

    private void showRewardDialog(Reward reward) {
        // The reward dialog is shown with the tag "get".
        ProductGetDialog dialog = ProductGetDialog.newInstance(reward);
        DialogHelper.showDialog(dialog, "get");
    }
}
