/*
 * Contract for activity panels: init builds the panel in the given viewport, update polls its
 * input, and dispose releases it.
 */
package game.activity;

import meltera.rt.IViewport;

import game.scene.SActivity;

public abstract class ABase{
	public abstract void init(SActivity scene,IViewport vm);
	public abstract void update();
	public abstract void dispose();

}
