/*
 * An abstract one-field text dialog. Subclasses supply the length limit, the hint, two toast
 * messages and what happens to the submitted text. This class finds the views, scales their sizes
 * and margins, and wires the cancel and confirm taps. During setup the field gets its limit and
 * hint, takes focus and opens the keyboard through a KeyboardHelper created in initData, so
 * initData must have run before setupViews. On confirm the text is trimmed, and blank input shows
 * the empty message instead of reaching submit.
 */
package com.valravan.newcolorus.widget.slide;

import android.text.InputFilter;
import android.view.View;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeEditText;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.Toaster;
import com.valravan.newcolorus.manager.KeyboardHelper;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.util.LengthLimitWatcher;

public abstract class InputDialog extends BaseDialogFragment implements View.OnClickListener {
    private ResizeEditText nameField;
    private ResizeTextView cancelButton;
    private ResizeTextView confirmButton;

    private KeyboardHelper inputManager;

    /**
     * Maximum number of characters; zero or a negative value leaves the field unlimited, as
     * setupInputField checks.
     */
    protected abstract int getMaxLength();

    protected abstract String getOverflowMessage();

    protected abstract String getEmptyMessage();

    protected abstract String getHintText();

    /**
     * Receives the trimmed, non-empty text from a confirm tap; nothing here dismisses the dialog
     * afterwards, so closing it is up to the subclass.
     */
    protected abstract void submit(String inputText);

    @Override
    public void setupViews(View view) {
        super.setupViews(view);
        // setupInputField calls showKeyboard on inputManager without a null check, so the helper
        // from initData must already exist at this point.
        setupInputField();
    }

    @Override
    public void initData() {
        super.initData();
        inputManager = new KeyboardHelper();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        nameField = (ResizeEditText) view.findViewById(R.id.user_name_change_resizeedittext);
        cancelButton = (ResizeTextView) view.findViewById(R.id.user_name_change_resizetextview_cancel);
        confirmButton = (ResizeTextView) view.findViewById(R.id.user_name_change_resizetextview_confirm);
    }

    @Override
    public void initListeners(View view) {
        super.initListeners(view);

        // Sizes are in ScreenScaler units, not pixels: the action panel is 72 units tall, the
        // field 82 and the content panel 556 wide. nameField and cancelButton come from initViews,
        // which must already have run.
        ScreenScaler.getInstance().setViewSizeScaledHeight(view.findViewById(R.id.user_name_change_linearlayout_action_panel)
                , LinearLayout.LayoutParams.MATCH_PARENT, 72);
        ScreenScaler.getInstance().setViewSizeScaledHeight(nameField, LinearLayout.LayoutParams.MATCH_PARENT, 82);
        ScreenScaler.getInstance().setViewSizeScaledHeight(view.findViewById(R.id.user_name_change_shadowlinearlayout_content_panel)
                , 556, LinearLayout.LayoutParams.WRAP_CONTENT);
        ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.user_name_change_linearlayout_action_panel)
                , 0, 30, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(cancelButton, 0, 0, 30, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.user_name_change_shadowlinearlayout_content_panel)
                , 30);

        ScreenScaler.getInstance().setViewPaddingScaled(nameField, 30, 0, 30, 0);
    }

    @Override
    public void initExtras(View view) {
        super.initExtras(view);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_input;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.InputFragmentDialog;
    }

    @Override
    public void clearCache() {
        // The null check covers a clearCache call that comes before initData has created the
        // helper.
        if (!ObjectUtils.isNull(inputManager))
            inputManager.hideKeyboard(nameField);
        super.clearCache();
    }

    @Override
    public void onClick(View v) {
        // The tap sound plays for every click routed here, including a confirm that is then
        // rejected as empty.
        SoundManager.getInstance().playButtonTap();
        switch (v.getId()) {
            case R.id.user_name_change_resizetextview_cancel:
                dismiss();
                break;
            case R.id.user_name_change_resizetextview_confirm:
                // Trimming makes input of only spaces count as empty: "   " becomes "" and shows
                // the empty message.
                String inputText = nameField.getText().toString().trim();
                if (inputText.length() <= 0) {
                    Toaster.showToast(getEmptyMessage());
                    return;
                }
                submit(inputText);
                break;
        }
    }

    private void setupInputField() {
        // A non-positive maximum length means the input is not limited
        if (getMaxLength() > 0) {
            // The watcher gets the same limit as the filter below; its onLimitReached callback is
            // what shows the overflow toast.
            LengthLimitWatcher lengthLimitWatcher = new LengthLimitWatcher.Builder(getMaxLength(), new LengthLimitWatcher.TextEditListener() {
                @Override
                public void onTextEdited(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void onLimitReached() {
                    Toaster.showToast(getOverflowMessage());
                }
            }).build();


            // setFilters replaces any filters already on the field, and InputFilter.LengthFilter
            // caps the text at getMaxLength() characters.
            nameField.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(getMaxLength())
            });
            nameField.addTextChangedListener(lengthLimitWatcher);
        }


        nameField.setHint(getHintText());

        // Focus is taken before the keyboard opens so typing goes straight into this field.
        nameField.requestFocus();
        inputManager.showKeyboard(nameField);
    }
}
