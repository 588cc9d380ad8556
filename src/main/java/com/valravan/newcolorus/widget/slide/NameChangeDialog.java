/*
 * Edits either the user name (mode 1: at most 10 characters, must not be blank) or the profile
 * intro (mode 2: at most 70 characters, may be blank) in one input dialog. Setup fills the field
 * from MyUser and opens the keyboard. A confirm tap posts the trimmed text with the login token to
 * the user-info API. The sent value is kept in pendingValue. On success it is written into MyUser,
 * saved to GameDatabase and announced by a profile-update broadcast, and then the dialog closes.
 * The shared stats field blocks a second request while one is in flight, and both callbacks reset
 * it.
 */
package com.valravan.newcolorus.widget.slide;

import android.text.InputFilter;
import android.view.View;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeEditText;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.Toaster;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.BroadcastSender;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.KeyboardHelper;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.util.LengthLimitWatcher;

public class NameChangeDialog extends BaseDialogFragment implements View.OnClickListener {
    private ResizeEditText inputField;
    private ResizeTextView cancelButton;
    private ResizeTextView confirmButton;
    private KeyboardHelper inputManager;

    // 1 edits the user name, 2 edits the profile intro
    private int mode;
    /**
     * Holds the text of the request in flight, so the success callback stores exactly what was
     * sent rather than what the field holds when the reply arrives.
     */
    private String pendingValue;

    /**
     * The mode is assigned only here; a value other than 1 or 2 leaves the field unfilled and
     * makes confirm send nothing.
     */
    public static NameChangeDialog newInstance(int mode) {
        NameChangeDialog changeDialog = new NameChangeDialog();
        changeDialog.mode = mode;
        return changeDialog;
    }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);
        // Both fill methods call showKeyboard on inputManager, so initData must already have
        // created it.
        if (mode == 1)
            fillNameField();
        else if (mode == 2)
            fillIntroField();
    }

    @Override
    public void initData() {
        super.initData();
        inputManager = new KeyboardHelper();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        inputField = (ResizeEditText) rootView.findViewById(R.id.user_name_change_resizeedittext);
        cancelButton = (ResizeTextView) rootView.findViewById(R.id.user_name_change_resizetextview_cancel);
        confirmButton = (ResizeTextView) rootView.findViewById(R.id.user_name_change_resizetextview_confirm);
    }

    @Override
    public void initListeners(View rootView) {
        super.initListeners(rootView);

        // Uses the same scaled layout as InputDialog: a 72-unit action panel, an 82-unit field, a
        // 556-unit-wide content panel, and 30-unit margins and side padding.
        ScreenScaler.getInstance().setViewSizeScaledHeight(rootView.findViewById(R.id.user_name_change_linearlayout_action_panel)
                , LinearLayout.LayoutParams.MATCH_PARENT, 72);
        ScreenScaler.getInstance().setViewSizeScaledHeight(inputField, LinearLayout.LayoutParams.MATCH_PARENT, 82);
        ScreenScaler.getInstance().setViewSizeScaledHeight(rootView.findViewById(R.id.user_name_change_shadowlinearlayout_content_panel)
                , 556, LinearLayout.LayoutParams.WRAP_CONTENT);
        ScreenScaler.getInstance().setViewMarginScaledWidth(rootView.findViewById(R.id.user_name_change_linearlayout_action_panel)
                , 0, 30, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(cancelButton, 0, 0, 30, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(rootView.findViewById(R.id.user_name_change_shadowlinearlayout_content_panel)
                , 30);

        ScreenScaler.getInstance().setViewPaddingScaled(inputField, 30, 0, 30, 0);
    }

    @Override
    public void initExtras(View rootView) {
        super.initExtras(rootView);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void clearCache() {
        // The null check covers a clearCache call that comes before initData has created the
        // helper.
        if (!ObjectUtils.isNull(inputManager))
            inputManager.hideKeyboard(inputField);
        super.clearCache();
    }

    @Override
    public void onClick(View v) {
        SoundManager.getInstance().playButtonTap();

        switch (v.getId()) {
            case R.id.user_name_change_resizetextview_cancel:
                dismiss();
                break;
            case R.id.user_name_change_resizetextview_confirm:
                String inputText = inputField.getText().toString().trim();
                // Only the name is required. In mode 1 a blank trimmed value shows the input
                // prompt; in mode 2 an empty string is still sent to the server.
                if (mode == 1) {
                    if (inputText.length() > 0)
                        sendUpdate(inputText);
                    else
                        Toaster.showToast(getString(R.string.user_name_input_message));
                } else if (mode == 2)
                    sendUpdate(inputText);
                break;
        }
    }

    private void fillNameField() {
        // The LengthFilter caps the name at 10 characters, and the watcher with the same limit
        // shows the too-long toast.
        LengthLimitWatcher lengthLimitWatcher = new LengthLimitWatcher.Builder(10, new LengthLimitWatcher.TextEditListener() {
            @Override
            public void onTextEdited(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onLimitReached() {
                Toaster.showToast(getString(R.string.error_can_not_user_name_more_input_message));
            }
        }).build();

        inputField.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(10)
        });
        inputField.addTextChangedListener(lengthLimitWatcher);
        inputField.setHint(getString(R.string.user_name_input_message));

        String existingName = MyUser.getInstance().getUserName();
        // A null stored name leaves the field empty, so the hint shows; otherwise the cursor is
        // placed after the last character so typing continues the existing name.
        if (!ObjectUtils.isNull(existingName)) {
            inputField.setText(existingName);
            inputField.setSelection(existingName.length());
        }

        inputField.requestFocus();
        inputManager.showKeyboard(inputField);
    }

    private void fillIntroField() {
        // Same flow as fillNameField, but with a 70-character cap, the profile hint and the
        // current intro as the prefill.
        LengthLimitWatcher lengthLimitWatcher = new LengthLimitWatcher.Builder(70, new LengthLimitWatcher.TextEditListener() {
            @Override
            public void onTextEdited(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onLimitReached() {
                Toaster.showToast(getString(R.string.error_can_not_user_name_more_input_message));
            }
        }).build();

        inputField.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(70)
        });
        inputField.addTextChangedListener(lengthLimitWatcher);
        inputField.setHint(getString(R.string.sns_profile_text));

        String existingName = MyUser.getInstance().getUserIntro();
        if (!ObjectUtils.isNull(existingName)) {
            inputField.setText(existingName);
            inputField.setSelection(existingName.length());
        }

        inputField.requestFocus();
        inputManager.showKeyboard(inputField);
    }

    private void sendUpdate(String value) {
        // Guards against a second request: stats is set to WORKING right after this check and set
        // back to NONE in both callbacks of serverCallback.
        if (isWorking())
            return;
        stats = ViewStats.Stats.WORKING;
        pendingValue = value;

        LoadingDialog.showLoading();

        // Both branches call the same endpoint and differ only in the parameter name, user_name or
        // user_intro.
        if (mode == 1)
            new Server()
                    .post(NetInfo.RequestAPI.USER_UPDATE_INFO)
                    .setListener(serverCallback)
                    .putParam("login_token", MyUser.getInstance().getLoginToken())
                    .putParam("user_name", value)
                    .send();
        else if (mode == 2)
            new Server()
                    .post(NetInfo.RequestAPI.USER_UPDATE_INFO)
                    .setListener(serverCallback)
                    .putParam("login_token", MyUser.getInstance().getLoginToken())
                    .putParam("user_intro", value)
                    .send();
    }

    /**
     * mode and pendingValue are read when a reply arrives, so the callback applies the value
     * stored by the latest sendUpdate.
     */
    Server.ResponseListener serverCallback = new Server.ResponseListener() {
        @Override
        public void onSuccess(NetInfo.RequestAPI requestAPI, Server.Response response) {
            GA.trackEvent(GA.GACategory.SETTING, GA.GAAction.CHANGE_NAME);

            MyUser myUser = MyUser.getInstance();

            // The database write is wrapped so a failure there is only printed; MyUser is already
            // updated in memory, and the broadcast, dismiss and state reset below still run.
            if (mode == 1) {
                myUser.setUserName(pendingValue);
                try {
                    GameDatabase.getInstance().updateUser(myUser);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            if (mode == 2) {
                myUser.setUserIntro(pendingValue);
                try {
                    GameDatabase.getInstance().updateUser(myUser);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            // The broadcast is sent after MyUser has been updated, so anything reading MyUser when
            // it arrives sees the new value.
            BroadcastSender.sendUpdateProfileBroadcast();

            NameChangeDialog.this.dismiss();
            LoadingDialog.hideLoading();
            // Resetting stats lets a later confirm send again.
            stats = ViewStats.Stats.NONE;
        }

        @Override
        public void onFailure(NetInfo.RequestAPI requestAPI, Server.Response response, ServerError error) {
            // On failure the dialog stays open with the typed text, and because stats is reset the
            // user can press confirm again.
            MessageDialog.showMessage(error);
            LoadingDialog.hideLoading();
            stats = ViewStats.Stats.NONE;
        }
    };

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_user_name_change;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.InputFragmentDialog;
    }
}
