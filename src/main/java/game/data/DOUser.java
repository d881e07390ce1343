/*
 * Holds only the platform account's uid, fixed at construction.
 */
package game.data;

/**
 * The account signed in through the platform SDK.
 */
public class DOUser {
	public String uid;

	public DOUser(String uid) {
		this.uid = uid;
	}
}
