/*
 * The no-argument constructor leaves values null, so the frame loop skips Build. The varargs
 * constructor stores even an empty array, so Build then runs with no arguments.
 */
package weldavan.game.scene;

/**
 * A scene. It is built first and set going by the frame loop on its first frame: Build(values)
 * when it was built with values, then Init(); after that update() runs every frame.
 */
public abstract class SBase {
	/** What the scene was built with, or null. */
	public Object[] values;

	public SBase() {
	}

	public SBase(Object... values) {
		this.values = values;
	}

	public void Build(Object... values) {
	}

	public abstract void Init();

	public abstract void update();

	public abstract void dispose();
}
