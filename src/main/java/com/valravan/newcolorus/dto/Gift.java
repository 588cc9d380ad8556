/*
 * Turns one mailbox JSON object into a Gift, with the MailType passed in choosing which keys are
 * read. GIFT reads snake_case mailbox fields, REQUEST reads a request record and fixes the amount,
 * and AVOCADO_GIFT reads capitalized keys. Every key is read only when it is present and not JSON
 * null. Fields the chosen branch does not set stay 0 or null, and the getters return them as they
 * are. getDisplayUserName adds a fallback for a missing name.
 */
package com.valravan.newcolorus.dto;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.info.ItemInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NotiInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Gift {

    /**
     * Selects the parsing branch in the JSON constructor and is kept in mailType for callers.
     */
    public enum MailType {
        GIFT,
        REQUEST,
        AVOCADO_GIFT,
    }

    private NotiInfo.GiftType giftType;
    private int gid;
    private int userSeq;
    private int itemSeq;
    private int increase;
    private ItemInfo.ItemType itemType;
    private MoneyInfo.MoneyType moneyType;
    private int mailboxSeq;
    private int targetSeq;
    private String title;
    private String content;
    private String profileThumb;
    private String userName;
    private String regDate;
    private String expiredDate;
    private boolean read;
    private MailType mailType;

    public Gift() {
    }

    public Gift(JSONObject item, MailType type) throws JSONException {
        mailType = type;
        if (mailType == MailType.GIFT){
            // Starts at the first GiftType so that a missing or too-large mail_kind still leaves a
            // non-null type. For example, if GiftType had three constants, mail_kind 2 would
            // select values()[2], while 5 would keep values()[0].
            giftType = NotiInfo.GiftType.values()[0];
            if (!item.isNull("mail_kind")){
                int mailKind = item.getInt("mail_kind");
                if (mailKind < NotiInfo.GiftType.values().length) {
                    giftType = NotiInfo.GiftType.values()[mailKind];
                }
            }
            if (!item.isNull("read")){
                // 1 means read; any other number means unread.
                read = item.getInt("read") == 1 ? true : false;
            }
            if (!item.isNull("mailbox_seq")) {
                mailboxSeq = item.getInt("mailbox_seq");
            }
            if (!item.isNull("user_seq")){
                userSeq = item.getInt("user_seq");
            }
            if (!item.isNull("target_seq")) {
                targetSeq = item.getInt("target_seq");
            }
            if (!item.isNull("item_type")) {
                // item_type is matched against each ItemType's getValue, not its ordinal. A number
                // that no constant carries leaves itemType null.
                int itemTypeInt = item.getInt("item_type");
                ItemInfo.ItemType[] types = ItemInfo.ItemType.values();
                for (int i = 0; i < types.length; i++) {
                    if (types[i].getValue() == itemTypeInt) {
                        this.itemType = types[i];
                        break;
                    }
                }
            }
            if (!item.isNull("item_seq")) {
                this.itemSeq = item.getInt("item_seq");
            }
            if (!item.isNull("increase")){
                increase = item.getInt("increase");
            }
            if (!item.isNull("title")) {
                title = item.getString("title");
            }
            if (!item.isNull("content")){
                content = item.getString("content");
            }
            if (!item.isNull("profile_thumb")){
                // For PURCHASE_MONEY gifts the thumbnail is cleared even when the server sends
                // one.
                if(giftType == NotiInfo.GiftType.PURCHASE_MONEY){
                    profileThumb = null;
                }else{
                    profileThumb = item.getString("profile_thumb");
                }
            }
            if (!item.isNull("user_name")) {
                userName = item.getString("user_name");
            }
            if (!item.isNull("reg_date")){
                regDate = item.getString("reg_date");
            }
            if (!item.isNull("expired_date")) {
                expiredDate = item.getString("expired_date");
            }
            if (!item.isNull("money_type")){
                // money_type is used directly as an ordinal index into MoneyType.
                moneyType = MoneyInfo.MoneyType.values()[item.getInt("money_type")];
            }
        }else if(mailType == MailType.REQUEST){
            if (!item.isNull("request_seq")){
                // A request's request_seq is stored in mailboxSeq, so getMailboxSeq returns the
                // request id for REQUEST mail.
                mailboxSeq = item.getInt("request_seq");
            }
            if (!item.isNull("user_seq")){
                userSeq = item.getInt("user_seq");
            }
            if (!item.isNull("target_seq")){
                targetSeq = item.getInt("target_seq");
            }
            // Requests carry no amount or currency in the JSON, so each one is fixed at one HEART.
            increase = 1;
            moneyType = MoneyInfo.MoneyType.HEART;
            if (!item.isNull("profile_thumb")){
                profileThumb = item.getString("profile_thumb");
            }
            if (!item.isNull("user_name")){
                userName = item.getString("user_name");
            }
            if (!item.isNull("reg_date")){
                regDate = item.getString("reg_date");
            }
        }else if(mailType == MailType.AVOCADO_GIFT){
            if (!item.isNull("GID")){
                gid = item.getInt("GID");
            }
            if (!item.isNull("Type")){
                // Type arrives as a string and is parsed with Integer.valueOf, so a non-numeric
                // value throws NumberFormatException. The parsed index is used only when it is
                // below the MoneyType count.
                int moneyIndex = Integer.valueOf(item.getString("Type"));
                if(moneyIndex < MoneyInfo.MoneyType.values().length){
                    moneyType = MoneyInfo.MoneyType.values()[moneyIndex];
                }
            }
            if (!item.isNull("Amount")){
                increase = item.getInt("Amount");
            }
            if (!item.isNull("Title")){
                title = item.getString("Title");
            }
            if (!item.isNull("Msg")){
                content = item.getString("Msg");
            }
        }
    }
    public String getContent() {
        return content;
    }

    public int getIncrease() {
        return increase;
    }

    public MoneyInfo.MoneyType getMoneyType() {
        return moneyType;
    }

    public int getMailboxSeq() {
        return mailboxSeq;
    }

    public String getProfileThumb() {
        return profileThumb;
    }

    public String getTitle() {
        return title;
    }

    public String getUserName() {
        return userName;
    }

    public String getRegDate() {
        return regDate;
    }

    public String getExpiredDate() {
        return expiredDate;
    }


    public NotiInfo.GiftType getGiftType() {
        return giftType;
    }

    public ItemInfo.ItemType getItemType() {
        return itemType;
    }

    public MailType getMailType() {
        return mailType;
    }
    public int getGid() {
        return gid;
    }

    /**
     * Returns userName only when it is non-null and not empty; otherwise falls back to the
     * unknown_user_name string resource.
     */
    public String getDisplayUserName() {
        if (!ObjectUtils.isNull(userName) && !userName.equals("")) {
            return userName;
        }
        return AndroidUtils.getString(R.string.unknown_user_name);
    }

}
