/*
 * Creates an MLevelUp with eight values of 10 and passes each frame to it, switching to SMain once
 * its update returns false and its rund flag is clear.
 */
package game.scene;

import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.mini_other.MLevelUp;

public class SNull extends SBase {
    MLevelUp win;

    @Override
    public void Init() {
        win = new MLevelUp();
        win.init(new int[]{10, 10, 10, 10, 10, 10, 10, 10});
    }

    @Override
    public void update() {
        if (win.update()) {
            return;
        }

        if (!win.rund) {
            IVal.scene = new SMain();
        }

    }

    @Override
    public void dispose() {
    }

}
