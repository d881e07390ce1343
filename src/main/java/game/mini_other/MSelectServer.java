/*
 * Server-selection panel for the login scene. init lays out one button per DServer in a two-column
 * list inside a scrolling viewport. A second viewport holds a close button and a button for the
 * saved server, and everything slides in over 20 frames. update lets a drag scroll the list, then
 * eases it back inside its bounds; clicks count only when neither is happening. Picking a server
 * calls main.updateB, and picking or closing starts a 20-frame slide-out, after which Dispose
 * releases everything.
 */
package game.mini_other;

import android.graphics.Bitmap;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DServer;
import game.root.MBase;
import game.root.RF;
import game.root.RV;
import game.scene.SLogin;

import java.util.List;

public class MSelectServer extends MBase {
	IButton[] buttons;
	IViewport viewport,viewport2;
	int endPos;
	boolean isMove;
	ISprite back,types[];
	int wait = 0;
	IButton lastLogin,close;
	SLogin main;

	public void Init(List<DServer> list,SLogin main) {
		this.main=main;
		back=new ISprite(RF.loadBitmap("server_list/choice_back.png"));
		back.setZ(100);
		back.y=800;
		back.slideTo(0, 0,20);
		
		
		viewport=new IViewport(40,290,400,300);
		viewport.setZ(105);
		Bitmap bitmap=RF.loadBitmap("server_list/choice_m.png");
		buttons=new IButton[list.size()];
		// One slot past the buttons holds the saved server's icon, shown in viewport2.
		types=new ISprite[list.size()+1];
		int index=0;
		// Both tables are indexed by the server's status and type fields, which must be 0 to 2.
		String[] status=new String[]{
			"server_list/text_3.png",
			"server_list/text_1.png",
			"server_list/text_2.png"
		};
		String[] type=new String[]{
			"server_list/icon_1.png",
			"server_list/icon_2.png",
			"server_list/null.png"
		};
		// Walking the list backwards puts the last server in the first slot: with five servers,
		// list[4] sits at row 0 left, list[3] at row 0 right, and list[2] at x 20, y 55.
		for (int i = buttons.length-1; i>=0; i--) {
			DServer dServer=list.get(i);
			buttons[i]=new IButton(bitmap,bitmap," ",viewport,true);
			buttons[i].drawTitle(dServer.name+"       ", IColor.White(), 14);
			buttons[i].getSprite().disposeBitmap();
			buttons[i].getSprite().setBitmap(RF.loadBitmap(status[dServer.status]));
			buttons[i].setY(index/2*55);
			buttons[i].setX(index%2*200+20);
			// The status image is offset 125 right and 20 down from the button.
			buttons[i].getSprite().x+=125;
			buttons[i].getSprite().y+=20;
			buttons[i].getSprite().zoomX=0.99f;
			buttons[i].getSprite().zoomY=0.99f;
			buttons[i].tag=dServer;
			
			types[i]=new ISprite(RF.loadBitmap(type[dServer.type]),viewport);
			types[i].y=index/2*55;
			types[i].x=index%2*200+10;
			index++;
		}
		
		// viewport2 starts below the 800-pixel layout height and slides up to y 115 alongside the
		// list.
		viewport2=new IViewport(200, 915, 200+bitmap.getWidth(), 100+bitmap.getWidth());
		viewport2.setZ(106);
		
		
		close=new IButton(RF.loadBitmap("break1.png"),RF.loadBitmap("break2.png"),"",viewport2,false);
		close.setZ(108);
		close.setX(180);
		close.setY(0);
		
		
		
		lastLogin=new IButton(bitmap,bitmap," ",viewport2,true);
		// The saved server is an id; as in SLogin.FindId, the last server when none matches.
		int last=list.size()-1;
		for (int i = 0; i < list.size(); i++)
			if(list.get(i).id==RV.save.server_index)
				last=i;
		lastLogin.drawTitle(list.get(last).name+"       ", IColor.White(), 14);
		lastLogin.getSprite().disposeBitmap();
		lastLogin.getSprite().setBitmap(RF.loadBitmap(status[list.get(last).status]));
		lastLogin.setZ(106);
		lastLogin.setY(60);
		lastLogin.setX(0);
		
		lastLogin.getSprite().x+=125;
		lastLogin.getSprite().y+=20;
		lastLogin.getSprite().zoomX=0.99f;
		lastLogin.getSprite().zoomY=0.99f;
		lastLogin.tag=list.get(last);
		types[types.length-1]=new ISprite(RF.loadBitmap(type[list.get(last).type]),viewport2);
		types[types.length-1].y=60;
		types[types.length-1].x=0;
		types[types.length-1].setZ(107);
		types[types.length-1].opacity=0;
		types[types.length-1].fadeTo(1f, 20);
		
		
		viewport2.slideTo(200, 115,20);
		viewport.y=1090;
		viewport.slideTo(40,290,20);
		// The scroll limit is the top of the last row plus one button height minus the viewport
		// height, never below 0: twelve servers with a 50-pixel button give 5*55+50-300=25.
		endPos=Math.max(0,(buttons.length-1)/2*55+bitmap.getHeight()-viewport.height);
		
		rund = true;
	}

	
	
	@Override
	public boolean update() {
		if (!rund)
			return false;
		// A drag takes the frame first, then easing back runs until the list is inside its bounds;
		// clicks are read only after both.
		if (move_bar())
			return true;
		if(isMove){
			auto_bar();
			return true;
		}
		// counts down the closing slide, then releases everything; the list takes no input meanwhile
		if(wait>0){
			wait--;
			if(wait==0){
				Dispose();
			}
			return true;
		}
		for (IButton button : buttons) {
			button.update();
			if(button.isClick()){
				main.updateB((DServer) button.tag);
				wait=20;
				main.mask.fadeTo(0, 20);
				back.slideTo(0, 800, 20);
				viewport.slideTo(90,1090, 20);
				// viewport2 does not slide away, so its button, the close button and the icon are
				// hidden at once while the panel and list slide off.
				lastLogin.setOpacity(0);
				close.setOpacity(0);
				types[types.length-1].opacity=0;
				return true;
			}
		}
		
		lastLogin.update();
		if(lastLogin.isClick()){
			main.updateB((DServer) lastLogin.tag);
			wait=20;
			main.mask.fadeTo(0, 20);
			back.slideTo(0, 800, 20);
			viewport.slideTo(90,1090, 20);
			lastLogin.setOpacity(0);
			close.setOpacity(0);
			types[types.length-1].opacity=0;
			return true;
		}
		
		close.update();
		if(close.isClick()){
			wait=20;
			main.mask.fadeTo(0, 20);
			back.slideTo(0, 800, 20);
			viewport.slideTo(90,1090, 20);
			lastLogin.setOpacity(0);
			close.setOpacity(0);
			types[types.length-1].opacity=0;
			return true;
		}
		
		
		
		
		return true;
	}

	public void Dispose() {
		back.dispose();
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].dispose();
		}
		for (int i = 0; i < types.length; i++) {
			types[i].dispose();
		}
		lastLogin.dispose();
		close.dispose();
		viewport.dispose();
		viewport2.dispose();
		rund=false;
	}
	
	public boolean move_bar() {

		if (IInput.OnTouchMove) {
			if (viewport.IsIn()) {
				// The new offset comes from the finger's movement since the last frame, scaled by
				// SZoomF: offset -100 with TouchDY 500 and TouchY 460 gives -140.
				int t = (int) (viewport.oy - (IInput.TouchDY - IInput.TouchY)
						* IVal.SZoomF);
				// An offset within 50 of zero is not taken as a scroll, so a short drag at the top
				// does nothing.
				if (Math.abs(t) < 50)
					return false;

				// More than 300 past either end, the drag is swallowed without moving the list.
				if (t > 300 || t < -endPos-300) {
					return true;
				}

				viewport.oy = t;
				// Resetting TouchDY makes the next frame measure only new movement.
				IInput.TouchDY = IInput.TouchY;
				isMove=true;
				return true;
			}
		}
		return false;
	}
	
	
	// eases the list back inside its scroll bounds after a drag
	public void auto_bar() {
		// The list moves 30 per frame toward the nearest bound: offset 75 goes to 45, then 15,
		// then snaps to 0 and clears isMove.
		int speed = 30;
		if (viewport.oy > 0) {

			if (viewport.oy - speed <= 0) {
				viewport.oy = 0;
				isMove=false;
				return;
			}
			viewport.oy -= speed;
			return;
		}

		if (viewport.oy < -endPos) {
			if (viewport.oy + speed >= -endPos) {
				viewport.oy = -endPos;
				isMove=false;
				return;
			}
			viewport.oy += speed;
			return;
		}
		
		// Already inside the bounds, so easing ends and clicks are read again.
		isMove=false;
	}

}
