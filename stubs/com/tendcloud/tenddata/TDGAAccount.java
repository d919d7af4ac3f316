/* Stand-in for TalkingData's account: see TalkingDataGA. */
package com.tendcloud.tenddata;

public class TDGAAccount {
	static TDGAAccount current;
	final String accountId;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		current = new TDGAAccount(accountId);
		TalkingDataGA.log("setAccount");
		return current;
	}

	public void setLevel(int level) {
		TalkingDataGA.log("setLevel " + level);
	}
}
