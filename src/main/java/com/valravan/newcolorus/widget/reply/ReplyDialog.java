/*
 * Shows the replies on one gallery item in a dialog and lets the user write, delete or report
 * them. newInstance sets the item; setupViews then caps the input at 20 characters, writes the
 * title from the item's reply count and loads the first page. Two lists are kept: replies holds
 * every fetched reply and supplies the paging cursor, while newReplies backs the adapter, leaving
 * out blocked replies and putting locally written ones first. Each successful write, delete or
 * report changes the item's reply count, the title and newReplies, refreshes the adapter and
 * broadcasts the changed item.
 */
package com.valravan.newcolorus.widget.reply;

import android.text.InputFilter;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.ReplyListAdapter;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadListView;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.ResizeEditText;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.Toaster;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.Reply;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.dto.user.User;
import com.valravan.newcolorus.info.BroadcastSender;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.info.TimerInfo;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.util.LengthLimitWatcher;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyDialog extends BaseDialogFragment implements View.OnClickListener {
    private IconView closeIcon;
    private LoadListView listView;
    private ProgressWheel progressWheel;
    private ResizeTextView titleText;
    private ResizeEditText inputField;
    private ResizeTextView sendButton;

    /**
     * The gallery item whose replies are shown; without it setupViews does nothing further.
     */
    private GalleryItem news;
    /**
     * Every reply fetched from the server, blocked ones included, in fetch order; its last element
     * is the cursor for the next page. Local writes, deletes and reports never touch it.
     */
    private ArrayList<Reply> replies;
    /**
     * Backing list of the adapter: unblocked fetched replies, plus replies written here at index
     * 0, minus replies deleted or reported here.
     */
    private ArrayList<Reply> newReplies;

    /**
     * Created once by setupAdapter over newReplies; later calls hand it the list again.
     */
    private ReplyListAdapter adapter;

    /**
     * Use this factory so news is already set when the dialog is set up.
     */
    public static ReplyDialog newInstance(GalleryItem news) {
        ReplyDialog replyDialog = new ReplyDialog();
        replyDialog.setNews(news);
        return replyDialog;
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);
        // Without an item nothing is loaded, the title is not written and the input keeps no
        // length limit.
        if (ObjectUtils.isNull(news)) return;

        setupInput();
        updateTitle();
        loadReplies();
    }

    @Override
    public void initData() {
        super.initData();
        // Both lists are created here and then filled only by server results and local edits.
        replies = new ArrayList<>();
        newReplies = new ArrayList<>();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        closeIcon = (IconView) view.findViewById(R.id.dialog_reply_iconview_close);
        titleText = (ResizeTextView) view.findViewById(R.id.dialog_reply_resizetextview_title);
        inputField = (ResizeEditText) view.findViewById(R.id.dialog_reply_resizeedittext_wirte);
        sendButton = (ResizeTextView) view.findViewById(R.id.dialog_reply_resizetextview_send);
        listView = (LoadListView) view.findViewById(R.id.dialog_reply_loadlistview);
        progressWheel = (ProgressWheel) view.findViewById(R.id.dialog_reply_progresswheel);
    }

    @Override
    public void initListeners(View view) {
        super.initListeners(view);
        ScreenScaler
                .getInstance()
                .setViewSizeScaledHeight(view.findViewById(R.id.dialog_reply_strokerelativelayout_navi_panel), -1, 116);

        ScreenScaler.getInstance().setViewSizeScaledHeight(closeIcon, 116, -1);
        ScreenScaler.getInstance().setViewPaddingScaled(titleText, 116, 0, 116, 0);
        ScreenScaler.getInstance().setViewPaddingScaled(inputField, 34, 34, 0, 34);
        ScreenScaler.getInstance().setViewMarginScaledWidth(sendButton, 34);
    }

    @Override
    public void initExtras(View view) {
        super.initExtras(view);
        closeIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Paging takes the seq of the last reply in replies, not in newReplies, so blocked replies
        // still move the cursor and locally written ones never do.
        listView.setOnSimpleListener(new ItemClickListener() {
            @Override
            public void onLoadMore() {
                Reply last = replies.get(replies.size() - 1);
                fetchReplies(last.getReplySeq());
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_reply;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.InputFragmentDialog;
    }

    @Override
    public void clearCache() {
        super.clearCache();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_reply_iconview_close:
                dismiss();
                break;
            case R.id.dialog_reply_resizetextview_send:
                // Input is trimmed; blank or whitespace-only text sends nothing.
                String input = inputField.getText().toString().trim();

                if (input.length() > 0)
                    writeReply(input);
                break;
        }
    }

    public void setNews(GalleryItem news) {
        this.news = news;
    }

    private void setupInput() {
        // The watcher is built with the same limit of 20 as the filter below; its only action is a
        // toast when the limit is reached.
        LengthLimitWatcher watcher = new LengthLimitWatcher.Builder(20, new LengthLimitWatcher.TextEditListener() {
            @Override
            public void onTextEdited(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onLimitReached() {
                Toaster.showToast(AndroidUtils.getString2(R.string.error_can_not_user_name_more_input_message));
            }
        }).build();

        int reflectedMaxLength = 20;
        // The length filter stops typing or pasting past 20 characters.
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(reflectedMaxLength)});
        inputField.addTextChangedListener(watcher);
    }

    private void updateTitle() {
        if (!ObjectUtils.isNull(news)) {
            // The count is formatted with commas by TextUtil and placed into the title string,
            // with Locale.KOREA fixed for the format call.
            titleText.setText(String.format(Locale.KOREA, AndroidUtils.getString2(R.string.reply_title_format), TextUtil.formatWithCommas(news.getReplyCount())));
        }
    }

    private void setupAdapter() {
        // The first call builds the adapter and the per-reply option menu; later calls pass
        // newReplies again so the list redraws after a change.
        if (ObjectUtils.isNull(adapter)) {
            adapter = new ReplyListAdapter(newReplies);
            adapter.setListener(new ItemClickListener<Reply>() {
                @Override
                public void onItemClick(final Reply reply, int position) {
                    // Ownership is decided by comparing user seqs with the logged-in user, for the
                    // item and for the reply's writer.
                    final boolean newsOwner = (news.getUserSeq() == MyUser.getInstance().getUserSeq());
                    final boolean replyOwner = (reply.getWriter().getUserSeq() == MyUser.getInstance().getUserSeq());

                    String[] options;

                    // The item's owner on someone else's reply gets Report at 0 and Delete at 1;
                    // the reply's writer gets Delete only; anyone else gets Report only.
                    if (newsOwner && !replyOwner) {
                        options = new String[]{
                                AndroidUtils.getString2(R.string.reply_report),
                                AndroidUtils.getString2(R.string.reply_delete)
                        };
                    } else if (replyOwner) {
                        options = new String[]{
                                AndroidUtils.getString2(R.string.reply_delete)
                        };
                    } else {
                        options = new String[]{
                                AndroidUtils.getString2(R.string.reply_report)
                        };
                    }

                    DialogHelper.showDialogSafely(getChildFragmentManager(), ReplyOptionDialog.newInstance(options, new ReplyOptionDialog.OptionSelectListener() {
                        @Override
                        public void onOptionSelected(final ReplyOptionDialog dialog, int index) {
                            // The chosen index is mapped back with the same two flags captured
                            // when the menu was built, so the item owner picking index 1 means
                            // delete, while index 0 means delete for the writer and report for
                            // anyone else.
                            if (newsOwner && !replyOwner) {
                                switch (index) {
                                    case 0:
                                        ChoiceDialog.showConfirm(AndroidUtils.getString2(R.string.reply_report_alert_message), new BoolCallback() {
                                            @Override
                                            public void onChanged(boolean ok) {
                                                if (ok) {
                                                    // The option dialog closes only once the user
                                                    // confirms; cancelling the confirm leaves it open
                                                    // for another choice.
                                                    dialog.dismiss();
                                                    reportReply(reply);
                                                }
                                            }
                                        });
                                        break;
                                    case 1:
                                        ChoiceDialog.showConfirm(AndroidUtils.getString2(R.string.reply_delete_alert_message), new BoolCallback() {
                                            @Override
                                            public void onChanged(boolean ok) {
                                                if (ok) {
                                                    dialog.dismiss();
                                                    deleteReply(reply);
                                                }
                                            }
                                        });
                                        break;
                                }
                            } else {
                                if (replyOwner) {
                                    if (index == 0) {
                                        ChoiceDialog.showConfirm(AndroidUtils.getString2(R.string.reply_delete_alert_message), new BoolCallback() {
                                            @Override
                                            public void onChanged(boolean ok) {
                                                if (ok) {
                                                    dialog.dismiss();
                                                    deleteReply(reply);
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    if (index == 0) {
                                        ChoiceDialog.showConfirm(AndroidUtils.getString2(R.string.reply_report_alert_message), new BoolCallback() {
                                            @Override
                                            public void onChanged(boolean ok) {
                                                if (ok) {
                                                    dialog.dismiss();
                                                    reportReply(reply);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }), "reply_option");
                }
            });

            listView.setAdapter(adapter);
        } else {
            // Passes newReplies again after it changed, so additions and removals show up.
            adapter.setItems(newReplies);
        }
    }

    /**
     * true marks the list as fully loaded; false ends the current load so the list view can ask
     * for more.
     */
    protected void setLoading(boolean finish) {
        if (finish) {
            listView.markLast();
        } else {
            listView.finishLoading();
        }
    }

    private void loadReplies() {
        // Only the first page shows the loading dialog; later pages rely on the list view's own
        // loading state.
        LoadingDialog.showLoading();
        // -1 is the cursor for the first page; later pages pass the seq of a fetched reply.
        fetchReplies(-1);
    }

    /**
     * Sends file_seq, the login token and the reply_seq cursor; pages are appended, never
     * replaced, so calling it twice for the same cursor would add the same replies twice.
     */
    private void fetchReplies(int replySeq) {
        new Server()
                .get(NetInfo.RequestAPI.OPER_GET_REPLYLIST)
                .setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI rest, Server.Response response) {
                        ServerResponses.handleReplyList(response, new ServerResponses.ResponseListener() {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void onSuccess(NetInfo.RequestAPI rest, HashMap<String, Object> response) {
                                // A page without reply_list still refreshes the adapter and the
                                // loading state.
                                if (!ObjectUtils.isNull(response.get("reply_list"))) {
                                    ArrayList<Reply> array = (ArrayList<Reply>) response.get("reply_list");
                                    // Every fetched reply goes to replies for paging, and only
                                    // unblocked ones go to newReplies for display.
                                    replies.addAll(array);

                                    for (Reply reply : array) {
                                        if (!reply.isBlocked()) {
                                            newReplies.add(reply);
                                        }
                                    }
                                }

                                setupAdapter();
                                // list_is_last decides whether the list view stops asking for more
                                // pages.
                                setLoading((boolean) response.get("list_is_last"));
                            }

                            // A parse error leaves both lists and the list view as they were.
                            @Override
                            public void onError(NetInfo.RequestAPI rest, ServerError error) {
                                // Nothing
                            }
                        });

                        // The progress wheel and loading dialog are hidden after the server
                        // answers, on success and on failure alike.
                        progressWheel.setVisibility(View.GONE);
                        LoadingDialog.hideLoading();
                    }

                    @Override
                    public void onFailure(NetInfo.RequestAPI rest, Server.Response response, ServerError error) {
                        progressWheel.setVisibility(View.GONE);
                        LoadingDialog.hideLoading();
                    }
                })
                .putParam("file_seq", news.getFileSeq())
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParamIf("reply_seq", replySeq, !ObjectUtils.isNull(replySeq))
                .send();
    }

    private void writeReply(String input) {
        LoadingDialog.showLoading();

        new Server()
                .post(NetInfo.RequestAPI.OPER_WRITE_REPLY)
                .setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI rest, Server.Response response) {
                        JSONObject json = response.getJson();
                        // The seq stays 0 when reply_seq is missing or unreadable.
                        int replySeq = 0;

                        try {
                            if (!json.isNull("reply_seq")) {
                                replySeq = json.getInt("reply_seq");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The input is cleared only after the server accepted the reply; on
                        // failure the text stays for another try.
                        inputField.setText(null);

                        // The count and title are updated locally instead of refetching the list,
                        // and the changed item is broadcast further down.
                        news.setReplyCount(news.getReplyCount() + 1);
                        updateTitle();

                        // The new reply is built on the device from the current user and the
                        // content read back under the "content" key it was sent with. It goes to
                        // newReplies only, at index 0, so it shows on top and leaves the paging
                        // cursor in replies alone.
                        Reply newReply = new Reply();
                        newReply.setWriter(new User(MyUser.getInstance()));
                        newReply.setContent((String) response.getParam("content"));
                        newReply.setRegDate(TimerInfo.getElapsedTime());
                        newReply.setReplySeq(replySeq);
                        newReply.setFileSeq(news.getFileSeq());
                        newReplies.add(0, newReply);

                        setupAdapter();
                        BroadcastSender.sendUpdateWorkBroadcast(news);
                        LoadingDialog.hideLoading();
                    }

                    @Override
                    public void onFailure(NetInfo.RequestAPI rest, Server.Response response, ServerError error) {
                        // Failure only hides loading; no message is shown.
                        LoadingDialog.hideLoading();
                    }
                })
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("file_seq", news.getFileSeq())
                .putParam("content", input)
                .send();
    }

    private void deleteReply(final Reply reply) {
        LoadingDialog.showLoading();
        new Server()
                .post(NetInfo.RequestAPI.OPER_DELETE_REPLY)
                .setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI rest, Server.Response response) {
                        // On success the count drops by one and the reply leaves the shown list,
                        // while replies keeps it so paging is unaffected.
                        news.setReplyCount(news.getReplyCount() - 1);
                        updateTitle();

                        newReplies.remove(reply);
                        setupAdapter();

                        BroadcastSender.sendUpdateWorkBroadcast(news);
                        LoadingDialog.hideLoading();
                    }

                    @Override
                    public void onFailure(NetInfo.RequestAPI rest, Server.Response response, ServerError error) {
                        LoadingDialog.hideLoading();
                    }
                })
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("reply_seq", reply.getReplySeq())
                .send();
    }

    private void reportReply(final Reply reply) {
        LoadingDialog.showLoading();
        new Server()
                .post(NetInfo.RequestAPI.OPER_REPORT_REPLY)
                .setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI rest, Server.Response response) {
                        // A successful report is handled exactly like a delete: the count drops by
                        // one and the reply disappears from newReplies.
                        news.setReplyCount(news.getReplyCount() - 1);
                        updateTitle();

                        newReplies.remove(reply);
                        setupAdapter();

                        BroadcastSender.sendUpdateWorkBroadcast(news);
                        LoadingDialog.hideLoading();
                    }

                    @Override
                    public void onFailure(NetInfo.RequestAPI rest, Server.Response response, ServerError error) {
                        // As with the other writes, failure only hides loading and changes nothing
                        // else.
                        LoadingDialog.hideLoading();
                    }
                })
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("reply_seq", reply.getReplySeq())
                .send();
    }
}
