/*
 * Configures the large-title dialog as the quest screen: a QuestFragment as content, the quest
 * title and help text, full width, no close button, dividers or fragment padding, and the quest
 * title image and background color.
 */
package com.valravan.newcolorus.widget.quest;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.fragment.QuestFragment;
import com.valravan.newcolorus.widget.LargeTitleDialog;

public class QuestPage extends LargeTitleDialog {

	@Override
	protected String getTitle() {
		return getString(R.string.quest_title);
	}

	@Override
	protected BaseFragment createContentFragment() {
		return new QuestFragment();
	}

    @Override
    protected int getTopDividerMargin() {
        // Uses the base dialog's divider margin reduced by 20.
        return super.getTopDividerMargin() - 20;
    }

    @Override
	protected boolean isFragmentPanelPadded() {
		return false;
	}

	@Override
	protected boolean hasCloseButton() {
		return false;
	}

	@Override
	protected boolean hasDividers() {
		return false;
	}

	@Override
	protected void onContentReady() {

	}
	
	@Override
	protected String getHelpTitle() {
		return AndroidUtils.getString2(R.string.quest_title);
	}

	@Override
	protected String getHelpDescription() {
		return AndroidUtils.getString2(R.string.quest_help_description);
	}

	@Override
	protected boolean hasHelpIcon() {
		return true;
	}

	@Override
	protected boolean isFullWidth() {
		return true;
	}
	
	@Override	
	protected int getTitleImageColorRes() {
		return R.drawable.quest_title_img;
	}

	@Override
	protected int getTitleColorRes() {
		return R.color.quest_title_bg;
	}

	@Override
	protected int getCloseButtonColorRes() {
		return R.color.transparent;
	}
}
