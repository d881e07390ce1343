/*
 * Base for frame-polled popups; subclasses implement update and toggle rund.
 */
package game.root;

public abstract class MBase {
	
	public boolean rund = false;

	public abstract boolean update();
}
