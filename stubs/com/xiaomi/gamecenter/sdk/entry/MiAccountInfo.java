package com.xiaomi.gamecenter.sdk.entry;

/** Stand-in for the platform SDK's signed-in account. */
public class MiAccountInfo {
	private final long uid;

	public MiAccountInfo(long uid) {
		this.uid = uid;
	}

	public long getUid() {
		return uid;
	}
}
