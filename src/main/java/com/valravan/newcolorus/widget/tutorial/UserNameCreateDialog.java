/*
 * A non-cancelable dialog that collects a user name of up to ten characters and sends it to the
 * server's user-update API. Setup fills the field with any name given through setUserName, focuses
 * it and shows the keyboard. A confirm tap trims the text and warns if it is empty; otherwise
 * submitUserName shows a loading overlay and posts the login token and name. On success the name
 * returned by the server is stored on MyUser and in GameDatabase, and the listener is told. Both
 * response paths then dismiss the dialog, hide the loading overlay and reset stats.
 */
package com.valravan.newcolorus.widget.tutorial;

import android.text.InputFilter;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.ResizeEditText;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.Toaster;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.KeyboardHelper;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.util.LengthLimitWatcher;

public class UserNameCreateDialog extends BaseDialogFragment implements View.OnClickListener {

    private ResizeEditText nameEditText;
    private ResizeTextView confirmButton;

    private KeyboardHelper keyboardManager;
    private NameSaveListener listener;
    private String userName;

    @Override
    public void setupViews(View v) {
        super.setupViews(v);
        // Back press and outside taps cannot close the dialog, so it closes through the dismiss()
        // calls after a server reply.
        setCancelable(false);
        setupNameInput();
    }

    @Override
    public void initData() {
        super.initData();
        // setupNameInput calls showKeyboard on this helper without a null check, so initData must
        // run before setupViews or that call throws NullPointerException.
        this.keyboardManager = new KeyboardHelper();
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        nameEditText = (ResizeEditText) v.findViewById(R.id.tutorial_user_name_create_resizeedittext_name);
        confirmButton = (ResizeTextView) v.findViewById(R.id.tutorial_user_name_create_resizetextview_confirm);
    }

    @Override
    public void initListeners(View v) {
        super.initListeners(v);
        // virtualize layout
        ScreenScaler.getInstance().setViewMarginScaledWidth(nameEditText, 0, 26, 0, 0);
        ScreenScaler.getInstance()
                .setViewPaddingScaled(v.findViewById(R.id.tutorial_user_name_create_linearlayout_content_panel), 34, 200, 34, 34);
    }

    @Override
    public void initExtras(View v) {
        super.initExtras(v);
        // Confirm taps are routed to onClick below.
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void clearCache() {
        // The null check covers teardown before initData has created the helper; the keyboard is
        // hidden before the base class releases the views.
        if (!ObjectUtils.isNull(keyboardManager)) {
            keyboardManager.hideKeyboard(nameEditText);
        }
        super.clearCache();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_tutorial_user_name_create;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.InputFragmentDialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tutorial_user_name_create_resizetextview_confirm: {
                SoundManager.getInstance().playButtonTap();
                // Trimming makes whitespace-only input count as empty, e.g. "   " becomes "" and
                // only the toast is shown.
                final String userName = nameEditText.getText().toString().trim();
                if (userName.length() <= 0) {
                    Toaster.showToast(getString(R.string.user_name_input_message));
                } else {
                    submitUserName(userName);
                }
            } break;
        }
    }

    /**
     * Only stores the callback that is told how the submission ended; if it is never set, both
     * outcomes go unreported because every call is null-checked.
     */
    public void requestItems(NameSaveListener listener) {
        this.listener = listener;
    }

    /**
     * setupNameInput reads this once, so it must be set before setupViews for the field to be
     * prefilled.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    private void setupNameInput() {
        // With a limit of 10, the watcher shows a toast when the limit is reached.
        LengthLimitWatcher lengthWatcher = new LengthLimitWatcher.Builder(10, new LengthLimitWatcher.TextEditListener() {
            @Override
            public void onTextEdited(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onLimitReached() {
                Toaster.showToast(getString(R.string.error_can_not_user_name_more_input_message));
            }
        }).build();
        // max input set
        nameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        nameEditText.addTextChangedListener(lengthWatcher);
        // init text
        if (!ObjectUtils.isNull(userName)) {
            nameEditText.setText(userName);
            // Places the caret after the prefilled text, e.g. index 5 for a five-character name.
            nameEditText.setSelection(userName.length());
        }
        nameEditText.requestFocus();
        keyboardManager.showKeyboard(nameEditText);
    }

    private void submitUserName(final String userName) {
        // Ignores repeat taps while the base class reports work in progress; stats is set to
        // WORKING here and back to NONE in both callbacks.
        if (isWorking()) {
            return;
        }
        stats = ViewStats.Stats.WORKING;
        LoadingDialog.showLoading();
        Server server = new Server();
        server.post(NetInfo.RequestAPI.USER_UPDATE_INFO)
                .setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI api, Server.Response res) {
                        // change user name
                        try {
                            // Stores the name the server sends back, not the typed text. A failed
                            // cast or database error is caught below and reported as
                            // onFailure(null).
                            String changedName = (String) res.getParam("user_name");
                            MyUser user = MyUser.getInstance();
                            user.setUserName(changedName);
                            GameDatabase.getInstance().updateUser(user);
                            // callback receive
                            if (!ObjectUtils.isNull(listener)) {
                                listener.onSuccess();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            // A null error tells the listener that the failure was local rather
                            // than a ServerError from the request.
                            if (!ObjectUtils.isNull(listener)) {
                                listener.onFailure(null);
                            }
                        }
                        try {
                            // Wrapped so that a failing dismiss cannot skip hiding the overlay and
                            // resetting stats.
                            dismiss();
                        } catch (Throwable e) { e.printStackTrace(); }
                        LoadingDialog.hideLoading();
                        // Clearing stats lets a later tap submit again.
                        stats = ViewStats.Stats.NONE;
                    }

                    @Override
                    public void onFailure(NetInfo.RequestAPI api, Server.Response err, ServerError error) {
                        if (!ObjectUtils.isNull(listener)) {
                            // Passes the server's error straight to the listener.
                            listener.onFailure(error);
                        }
                        try {
                            dismiss();
                        } catch (Throwable e) { e.printStackTrace(); }
                        LoadingDialog.hideLoading();
                        stats = ViewStats.Stats.NONE;
                    }
                })
                .putParam("login_token", MyUser.getInstance().getLoginToken()) // login token
                .putParam("user_name", userName) // user name
                .send();
    }

    /**
     * onSuccess follows a stored and saved name; onFailure carries the request's ServerError, or
     * null for a local failure after a successful reply.
     */
    public interface NameSaveListener {
        void onSuccess();
        void onFailure(ServerError error);
    }

}
