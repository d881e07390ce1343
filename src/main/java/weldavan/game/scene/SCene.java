/*
 * Builds 50 sprites from logo.jpg. The first touch-down disposes them, installs a new SText as
 * IVal.scene and calls its Init.
 */
package weldavan.game.scene;

import meltera.rt.IBitmap;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;

public class SCene extends SBase {
    ISprite[] back;
	
	@Override
	public void Init() {
        back=new ISprite[50];
        for(int i=0;i<back.length;i++){
        	back[i] = new ISprite(IBitmap.ABitmap("logo.jpg"));
        }

	}
	
	@Override
	public void update() {
		if(IInput.OnTouchDown){
			// This scene's sprites are freed before the new scene is built.
			dispose();
			IVal.scene=new SText();
			IVal.scene.Init();
		}

	}
	
	@Override
	public void dispose() {
        for(int i=0;i<back.length;i++){
        	back[i].dispose();
        }

	}
	

}
