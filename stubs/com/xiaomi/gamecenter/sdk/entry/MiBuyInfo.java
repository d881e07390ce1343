package com.xiaomi.gamecenter.sdk.entry;

import android.os.Bundle;

/** Stand-in for the platform SDK's order description. */
public class MiBuyInfo {
	private String cpOrderId, cpUserInfo;
	private int amount;
	private Bundle extra;

	public void setCpOrderId(String id) {
		cpOrderId = id;
	}

	public void setCpUserInfo(String info) {
		cpUserInfo = info;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setExtraInfo(Bundle extra) {
		this.extra = extra;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	/** "sid|uid|goodsId" as the game fills it. */
	public String getCpUserInfo() {
		return cpUserInfo;
	}

	public int getAmount() {
		return amount;
	}
}
