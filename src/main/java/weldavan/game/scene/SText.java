/*
 * Every lifecycle method is empty, so the scene reacts to nothing.
 */
package weldavan.game.scene;

/**
 * An empty scene that SCene switches to.
 */
public class SText extends SBase {
	@Override
	public void Init() {
	}

	@Override
	public void update() {
	}

	@Override
	public void dispose() {
	}
}
