/*
 * Mutable holder for one share destination: the app type, whether it is selected, the message and
 * link to send, and its sequence number. Every field keeps its Java default until a setter runs.
 */
package com.valravan.newcolorus.dto;

import com.valravan.newcolorus.info.ShareInfo.ShareAppType;

public class ShareTarget {
	private ShareAppType shareAppType;	// 공유 프로그램 유형
	private boolean checked;			// 선택됨 정보
	private String message;				// 전달할 메시지
	private int sequence;				// 순서
	private String link;				// 접속 링크
	
	
	public ShareAppType getShareAppType() {
		return shareAppType;
	}

	public void setShareAppType(ShareAppType shareAppType) {
		this.shareAppType = shareAppType;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
