/*
 * Each play call passes the file and IAudio.SeV, read at that moment, to IAudio.PlayerSE.
 */
package meltera.rt;

/**
 * A sound effect file under the assets, played through IAudio.
 */
public class ISound {
	public String file;

	public ISound(String file) {
		this.file = file;
	}

	public void play() {
		IAudio.PlayerSE(file, IAudio.SeV);
	}
}
