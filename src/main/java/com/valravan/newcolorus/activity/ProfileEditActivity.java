/*
 * Lets the signed-in user change the profile image, the profile background and the intro message.
 * Tapping a panel opens a three-item chooser. For gallery and camera, an external activity is
 * started; its result is decoded by Glide, written to an external file named by imageFileName, and
 * posted to the user update API. For delete, a clear flag is posted instead and clearType is set.
 * One response listener handles every request: it copies returned paths into MyUser, applies any
 * pending clear, stores the images in the local database, broadcasts the change and redraws the
 * screen through showProfile.
 */
package com.valravan.newcolorus.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.BitmapFiles;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.util.glide.GlideImageListener;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.dto.user.User;
import com.valravan.newcolorus.info.BroadcastSender;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.PermissionManager;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.slide.NameChangeDialog;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditActivity extends BasicActivity implements View.OnClickListener
{
	//layout
	private IconView closeButton;
	private LoadImageView profileImageView;
	private LoadImageView profileBgView;
	private ResizeTextView messageView, messageSizeView;

	/**
	 * Name of the external file that holds the picked or captured image. It is built in
	 * openGallery or openCamera and kept in the saved state, because the activity can be recreated
	 * while the gallery or camera app is in front. Both the result handler and uploadImage find
	 * the file by this name.
	 */
	private String imageFileName;
	/**
	 * Which image the pending request clears: 201 for the profile image, 202 for the background, 0
	 * for none. It is set just before a clear request and reset to 0 by both callbacks.
	 */
	private int clearType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null)
			imageFileName = savedInstanceState.getString("imageFileName");

		//setup layout
		setContentView(R.layout.activity_profile_edit);

		initActivity();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("imageFileName", imageFileName);
	}

	@Override
	public void initActivity()
	{
		super.initActivity();
		// If the base setup has already finished the activity, the views are left unfilled.
		// showProfile uses the views that setupData looks up, so those fields must be set before
		// it runs.
		if(isFinishing() == true)
			return;

		//profile
		showProfile(MyUser.getInstance());
	}

	@Override
	public void setupData()
	{
		super.setupData();

		closeButton = findViewById(R.id.profile_edit_iconview_close);
		profileImageView = findViewById(R.id.profile_edit_loadimageview_profile_image);
		profileBgView = findViewById(R.id.profile_edit_loadimageview_profile_bg);
		messageView = findViewById(R.id.profile_edit_resizetextview_profile_message);
		messageSizeView = findViewById(R.id.profile_edit_resizetextview_profile_message_size);
	}

	@Override
	public void setupListeners()
	{
		// Every size, padding and margin below is a fixed number that ScreenScaler scales to the
		// device. The three panel rows share the same height and left padding.
		super.setupListeners();

		//navi
		ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.profile_edit_framelayout_title_panel), -1, 118);

		//profile image panel
		ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.profile_edit_framelayout_profile_image_panel), -1, 134);
		ScreenScaler.getInstance().setViewPaddingScaled(findViewById(R.id.profile_edit_framelayout_profile_image_panel), 34, 0, 0, 0);

		//profile back panel
		ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.profile_edit_framelayout_profile_bg_panel), -1, 134);
		ScreenScaler.getInstance().setViewPaddingScaled(findViewById(R.id.profile_edit_framelayout_profile_bg_panel), 34, 0, 0, 0);

		//profile message panel
		ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.profile_edit_framelayout_profile_message_panel), -1, 248);
		ScreenScaler.getInstance().setViewPaddingScaled(findViewById(R.id.profile_edit_framelayout_profile_message_panel), 34, 0, 0, 0);

		//profile image button panel
		ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.profile_edit_linearlayout_profile_image_button), 0, 0, 19, 0);

		//profile bg button panel
		ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.profile_edit_linearlayout_profile_bg_button), 0, 0, 19, 0);

		//profile message title
		ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.profile_edit_resizetextview_profile_message_title), 0, 58, 0, 0);

		//close button
		ScreenScaler.getInstance().setViewMarginScaledWidth(closeButton, 34, 0, 0, 0);

		//divider
		ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.profile_edit_view_divider1), -1, 2);
		ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.profile_edit_view_divider2), -1, 2);
		ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.profile_edit_view_divider3), -1, 2);
		ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.profile_edit_view_divider4), -1, 2);

		//profile image
		ScreenScaler.getInstance().setViewSizeScaledHeight(profileImageView, 68, 68);
		ScreenScaler.getInstance().setViewMarginScaledWidth(profileImageView, 0, 0, 16, 0);

		//profile bg
		ScreenScaler.getInstance().setViewSizeScaledHeight(profileBgView, 68, 68);
		ScreenScaler.getInstance().setViewMarginScaledWidth(profileBgView, 0, 0, 16, 0);

		//message text
		ScreenScaler.getInstance().setViewMarginScaledWidth(messageView, 0, 134, 16, 0);

		//message size text
		ScreenScaler.getInstance().setViewMarginScaledWidth(messageSizeView, 0, 58, 30, 0);
	}

	@Override
	public void setupAppearance()
	{
		// The close button and the three panels all share this activity as their listener, and
		// onClick tells them apart by view id.
		super.setupAppearance();

		//navi
		closeButton.setOnClickListener(this);

		//profile image panel
		findViewById(R.id.profile_edit_framelayout_profile_image_panel).setOnClickListener(this);
		
		//profile bg panel
		findViewById(R.id.profile_edit_framelayout_profile_bg_panel).setOnClickListener(this);
		
		//profile message panel
		findViewById(R.id.profile_edit_framelayout_profile_message_panel).setOnClickListener(this);
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		//action
		switch(requestCode)
		{
			// Camera results, where 101 is the profile image and 103 the background. The camera
			// wrote its picture straight into the file from getProfileImageFile, so that file is
			// reloaded here.
			case 101:
			case 103:
			{
				// A cancelled pick or shot leaves the screen as it is, and no loading dialog is
				// shown.
				if(resultCode == RESULT_OK)
				{
					LoadingDialog.showLoading();
					try
					{
						File file = getProfileImageFile();
						// Glide decodes the file into a bitmap sized for a 500 by 500 target. That
						// bitmap is then written back under the same file name, so the upload
						// sends the resized image rather than the full camera output.
						ImageManager.loadImage(ImageInfo.LoadImageType.FILE, file.getAbsolutePath(), new GlideImageListener(this), new SimpleTarget<Bitmap>(500, 500)
						{
							@Override
							public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation)
							{
								try
								{
									BitmapFiles.saveToExternal(resource, imageFileName);
									// The camera code is mapped back to the upload type: 101 to
									// 201 (profile) and 103 to 202 (background).
									if(requestCode == 101)
										uploadImage(201);
									else if(requestCode == 103)
										uploadImage(202);
								}
								catch(Throwable e)
								{
									e.printStackTrace();
									// Every failure path goes through showErrorMessage, which also
									// hides the loading dialog shown above.
									showErrorMessage();
								}
							}

							@Override
							public void onLoadFailed(Exception e, Drawable errorDrawable)
							{
								showErrorMessage();
							}
						});
					}
					catch(Throwable e)
					{
						e.printStackTrace();
						showErrorMessage();
					}
				}
				break;
			}
			// Gallery results, where 102 is the profile image and 104 the background. The picked
			// content Uri comes in the result intent.
			case 102:
			case 104:
			{
				if(resultCode == RESULT_OK)
				{
					LoadingDialog.showLoading();
					try
					{
						Uri uri = data.getData();
						ImageManager.loadUri(uri, new GlideImageListener(GlobalApplication.getInstance()), new SimpleTarget<Bitmap>(500, 500)
						{
							@Override
							public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation)
							{
								try
								{
									// The gallery image is saved under imageFileName so that
									// uploadImage can find it through getProfileImageFile, the
									// same as with a camera shot.
									BitmapFiles.saveToExternal(resource, imageFileName);
									// Mapped the same way as the camera codes: 102 to 201 and 104
									// to 202.
									if(requestCode == 102)
										uploadImage(201);
									else if(requestCode == 104)
										uploadImage(202);
								}
								catch(Throwable e)
								{
									e.printStackTrace();
									showErrorMessage();
								}
							}

							@Override
							public void onLoadFailed(Exception e, Drawable errorDrawable)
							{
								showErrorMessage();
							}
						});
					}
					catch(Throwable e)
					{
						e.printStackTrace();
						showErrorMessage();
					}
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// The tap sound plays for every click, the close button included.
		SoundManager.getInstance().playButtonTap();

		//action
		switch(v.getId())
		{
			case R.id.profile_edit_iconview_close:
			{
				closeActivity();
				break;
			}
			case R.id.profile_edit_framelayout_profile_image_panel:
			{
				// 201 and 202 name the target image (profile or background) all the way through
				// the chooser, the request codes and uploadImage.
				showImageOptionsDialog(201);
				break;
			}
			case R.id.profile_edit_framelayout_profile_bg_panel:
			{
				showImageOptionsDialog(202);
				break;
			}
			case R.id.profile_edit_framelayout_profile_message_panel:
			{
				showProfileMessageDialog();
				break;
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////

	//open gallery
	private void openGallery(int requestType)
	{
		//image file name
		imageFileName = "profile" + MyUser.getInstance().getUserId() + System.currentTimeMillis() + ".jpg";
		// Each pick gets a fresh name made of the user id and the current time in milliseconds.
		// The picker itself does not use this name; it is only where the decoded result is saved.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("vnd.android.cursor.dir/image");
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 102 or 104 tells onActivityResult which image the pick was for; any other
		// requestType starts nothing.
		if(requestType == 201)
			startActivityForResult(intent, 102);
		else if(requestType == 202)
			startActivityForResult(intent, 104);
	}

	//open camera
	private void openCamera(final int requestType)
	{
		// The camera is only started from the permission result callback, and the file name and
		// intent are set up there.
		PermissionManager.getInstance().requestPermission(this, PermissionManager.PermissionType.CAMERA, new PermissionManager.PermissionResultListener()
		{
			@Override
			public void onPermissionResult(String permission)
			{
				// The permission is checked again inside the callback, so a denied request does
				// nothing.
				if(PermissionManager.getInstance().hasPermission(PermissionManager.PermissionType.CAMERA) == true)
				{
					//image file name
					imageFileName = "profile" + MyUser.getInstance().getUserId() + System.currentTimeMillis() + ".jpg";
					try
					{
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						Uri uri;
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
							uri = FileProvider.getUriForFile(GlobalApplication.getInstance(), "com.valravan.newcolorus.fileprovider", getProfileImageFile());
						else
							uri = Uri.fromFile(getProfileImageFile());
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						intent.putExtra("return-data", true);
						// 101 or 103 marks a camera result for the profile image or the
						// background.
						if(requestType == 201)
							startActivityForResult(intent, 101);
						else if(requestType == 202)
							startActivityForResult(intent, 103);
					}
					catch(Throwable e)
					{
						e.printStackTrace();
						showErrorMessage();
					}
				}
			}
		});
	}

	//file for the current image file name
	private File getProfileImageFile()
	{
		// Every step that touches the image file resolves it through this name, so imageFileName
		// must be set before any of them runs.
		return BitmapFiles.getExternalFile(imageFileName);
	}

	//upload image to server
	private void uploadImage(int requestType)
	{
		//check image
		File uploadFile = null;
		try
		{
			uploadFile = getProfileImageFile();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		// A lookup that throws is treated the same as a file that does not exist; in both cases
		// the error message is shown instead of uploading.
		if(ObjectUtils.isNull(uploadFile) == true || uploadFile.exists() == false)
		{
			showErrorMessage();
			return;
		}

		//upload image file
		if(requestType == 201)
		{
			// Both uploads send the login token to the same update API. They differ only in the
			// file field name: upload_file for the profile image and upload_bg_file for the
			// background.
			new Server().post(NetInfo.RequestAPI.USER_UPDATE_INFO)
					.setListener(requestCallback).putParam("login_token", MyUser.getInstance().getLoginToken())
					.putFile("upload_file", uploadFile.getAbsolutePath())
					.send();
		}
		else if(requestType == 202)
		{
			new Server().post(NetInfo.RequestAPI.USER_UPDATE_INFO)
					.setListener(requestCallback).putParam("login_token", MyUser.getInstance().getLoginToken())
					.putFile("upload_bg_file", uploadFile.getAbsolutePath())
					.send();
		}
	}

	//update user info callback
	Server.ResponseListener requestCallback = new Server.ResponseListener()
	{
		@Override
		public void onSuccess(NetInfo.RequestAPI api, Server.Response response)
		{
			// Each field is copied only when the response holds a non-null value for it, so a
			// background upload leaves the profile paths untouched. The two try blocks keep a
			// parse error in one group from skipping the other.
			JSONObject json = response.getJson();
			MyUser myUser = MyUser.getInstance();

			try
			{
				if(json.isNull("profile_path") == false)
					myUser.setProfilePath(json.getString("profile_path"));
				if(json.isNull("thumb_path") == false)
					myUser.setProfileThumb(json.getString("thumb_path"));
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			try
			{
				if(json.isNull("profile_bg_path") == false)
					myUser.setProfileBgPath(json.getString("profile_bg_path"));
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			// The pending clear is applied after the response paths are copied, so it overrides
			// any path the server returned for that image.
			if(clearType == 201)
			{
				myUser.setProfilePath(null);
				myUser.setProfileThumb(null);
			}
			if(clearType == 202)
			{
				myUser.setProfileBgPath(null);
			}
			clearType = 0;

			//update profile images in db
			try
			{
				// The two database writes are tried separately. A failure shows the error message,
				// but the broadcast and redraw below still run.
				GameDatabase.getInstance().updateUserProfileImages(myUser);
			}
			catch(Throwable e)
			{
				e.printStackTrace();
				showErrorMessage();
			}

			//update background images in db
			try
			{
				GameDatabase.getInstance().updateUserBackgroundImage(myUser);
			}
			catch(Throwable e)
			{
				e.printStackTrace();
				showErrorMessage();
			}

			//send broadcast
			BroadcastSender.sendUpdateProfileBroadcast();

			//show
			showProfile(myUser);

			//close
			LoadingDialog.hideLoading();
		}

		@Override
		public void onFailure(NetInfo.RequestAPI api, Server.Response response, ServerError error)
		{
			// showErrorMessage also hides the loading dialog. clearType is reset so a later upload
			// does not clear the paths.
			clearType = 0;
			showErrorMessage();
		}
	};
	
	//show image options dialog
	private void showImageOptionsDialog(final int requestType)
	{
		// List positions 0, 1 and 2 must stay in step with the cases in the click handler below:
		// gallery, camera, delete.
		List<String> menuList = new ArrayList<String>();
		menuList.add(0, getString(R.string.setting_profile_image_change_gallery));
		menuList.add(1, getString(R.string.setting_profile_image_change_camera));
		menuList.add(2, getString(R.string.sns_image_deelete));

		AlertDialog.Builder builder = new AlertDialog.Builder(ProfileEditActivity.this);
		builder.setTitle(getString(R.string.setting_profile_image_change));
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ProfileEditActivity.this, android.R.layout.select_dialog_item, menuList);
		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch(which)
				{
					case 0:
					{
						openGallery(requestType);
						break;
					}
					case 1:
					{
						openCamera(requestType);
						break;
					}
					case 2:
					{
						// Delete posts a clear flag instead of a file; any requestType other than
						// 201 or 202 does nothing.
						if(requestType == 201)
						{
							requestClearProfileImage();
						}
						else if(requestType == 202)
						{
							requestClearProfileBackground();
						}
						break;
					}
				}
			}
		});
		builder.setCancelable(true);
		builder.show();
	}

	//show error message
	private void showErrorMessage()
	{
		// Hides the loading dialog first, so every failure path ends with the dialog closed and
		// the message shown.
		LoadingDialog.hideLoading();
		MessageDialog.showMessage(AndroidUtils.getString(R.string.error_message));
	}
	
	//show profile
	private void showProfile(User user)
	{
		if(ObjectUtils.isNull(user) == true)
			return;

		//profile image
		String profileImagePath = user.getProfilePath();
		// A null or empty path falls back to the bundled default drawable; any other path is
		// loaded as a URL. The background below follows the same rule.
		if(profileImagePath == null || profileImagePath.equals("") == true)
			profileImageView.loadResource(R.drawable.default_profile_icon).apply();
		else
			profileImageView.loadFile(profileImagePath, ImageInfo.LoadImageType.URL).apply();

		//profile bg
		String profileBgPath = user.getProfileBgPath();
		if(profileBgPath == null || profileBgPath.equals("") == true)
			profileBgView.loadResource(R.drawable.user_profile_bg_default).apply();
		else
			profileBgView.loadFile(profileBgPath, ImageInfo.LoadImageType.URL).apply();

		//message
		String content = user.getUserIntro();
		// The counter shows the intro length out of 70. For example, a 12-character intro gives
		// (12/70), and no intro gives an empty message with (0/70).
		if(ObjectUtils.isNull(content) == false)
		{
			messageView.setText(content);
			String cutContent = "(" + content.length() +"/70)";
			messageSizeView.setText(cutContent);
		}
		else
		{
			messageView.setText("");
			String cuntContent = "(" + 0 + "/70)";
			messageSizeView.setText(cuntContent);
		}
	}
	
	//clear profile image
	private void requestClearProfileImage()
	{
		LoadingDialog.showLoading();

		// Set before sending so the shared listener knows on success which paths to null. The
		// server is told through clear_profile here, and through clear_profile_bg for the
		// background below.
		clearType = 201;
		new Server().post(NetInfo.RequestAPI.USER_UPDATE_INFO)
				.setListener(requestCallback).putParam("login_token", MyUser.getInstance().getLoginToken())
				.putParam("clear_profile", 1)
				.send();
	}

	//clear profile bg image
	private void requestClearProfileBackground()
	{
		LoadingDialog.showLoading();

		clearType = 202;
		new Server().post(NetInfo.RequestAPI.USER_UPDATE_INFO)
				.setListener(requestCallback).putParam("login_token", MyUser.getInstance().getLoginToken())
				.putParam("clear_profile_bg", 1)
				.send();
	}
	
	//close activity
	private void closeActivity()
	{
		finish();
	}

	//show profile message change dialog
	public void showProfileMessageDialog()
	{
		final FragmentManager fragmentManager = getSupportFragmentManager();
		// The edit is read back from MyUser when the dialog is dismissed, so the new intro and its
		// counter are redrawn. Nothing here saves the text itself.
		NameChangeDialog dialog = NameChangeDialog.newInstance(2);
		dialog.requestItems(new BaseDialogFragment.DismissListener()
		{
			@Override
			public void onDismissed()
			{
				AppLog.debug("UserNameChangeDialog onDismiss");
				showProfile(MyUser.getInstance());
			}
		});
		dialog.show(fragmentManager, "user_name_change");
	}
}
