/*
 * A text-message mission scene: the contact's messages appear one by one after timed delays, the
 * player opens a reply panel and picks an answer, and each answer adds points to a satisfaction
 * score shown as a heart bar and a percentage. update runs once per frame as a chain of gates that
 * each return early, so only one stage moves forward per frame. When no gate holds, the next event
 * is read from data.list through nextPos. makeTalk draws every speech bubble, for incoming
 * messages, the player's replies and the reply buttons alike. When the events run out, a score
 * under 100 opens the lose screen; otherwise endMission runs through RV.rTask.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cedong.time.games.mbf2.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DGet;
import game.data.DMFrame;
import game.data.DSMS;
import game.logic.LUser;
import game.mini_other.MLoseStory;
import game.mini_other.MMessageBox;
import game.mini_other.MWin;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class SSMS extends SBase {
	/**
	 * talkBmp1 holds the nine tiles of the contact's left-side bubble and talkBmp2 those of the
	 * player's right-side bubble. talkBar[0] is shown while a reply is pending and talkBar[1]
	 * otherwise.
	 */
	Bitmap[] talkBmp1,talkBmp2,talkBar;
	ISprite back,draw,drawScore,arrow,skip,talkBars,score;
	IViewport viewport;
	/**
	 * Characters per bubble line; makeTalk splits text by character count, not by pixel width.
	 */
	int wrap=16;
	List<ISprite> talks;
	Select select;
	DSMS.DMapInfo data;
	DMFrame.data frame;
	heart heartBar;
	/**
	 * pos is the index of the last event read (-1 before the first). wait counts frames until an
	 * incoming bubble appears, and the title switches at waitIndex. waitEnd counts down to the
	 * outcome. Any positive selectScore halts update. talkY is the next bubble's y inside
	 * viewport. waitScore times the score badge animation. scoreNum accumulates points, with 300
	 * filling the heart.
	 */
	int pos=-1,wait=0,waitEnd=0,waitIndex=0,selectScore=-1,talkY=10,waitScore=0,scoreNum=0;
	/**
	 * reSpeed1 marks a pull past the top and becomes reSpeed2 on release, so speed toggles once
	 * per pull. tempSpeed lets the toggle work during the tutorial whatever the VIP level.
	 */
	boolean speed=false,reSpeed1=false,reSpeed2=false,tempSpeed;
	String talkmsg,voice;
	IButton goBack;
	MLoseStory mlose;
	MMessageBox messageBox;
	MWin mWin;
	public SSMS(Object...Objects){
		super(Objects);
	}
	public void Build(Object...Objects){
		super.Build(Objects);
		// Init reads data.who, so Build must supply both objects first.
		data=(DSMS.DMapInfo)Objects[0];
		frame=(DMFrame.data) Objects[1];
	}
	public void Init(){
		IAudio.StartBGM("music/message.mp3", RV.save.music*60);
		back=new ISprite(RF.loadBitmap("mission/message/mission.jpg"));
		back.setZ(5010);
		//标题部分
		draw=new ISprite(IBitmap.CBitmap(480, 800));
		draw.setZ(5020);
		// Centres the title: x = (480 - text width) / 2.
		int x=(480-IFont.GetWidth(data.who, draw.paint))/2;
		draw.drawText("\\c[255,255,255]\\s[20]"+data.who, x, 30);
		draw.updateBitmap();
		//分数部分
		drawScore=new ISprite(IBitmap.CBitmap(200, 100));
		drawScore.setZ(5080);
		drawScore.x=418;
		drawScore.y=27;
		drawScore.drawText("\\s[16]"+"0%");
		//短信部分
		talks=new ArrayList<ISprite>();
		talkBmp1=new Bitmap[9];
		talkBmp2=new Bitmap[9];
		for(int i=0;i<9;i++){
			talkBmp1[i]=RF.loadBitmap("mission/message/talk/talk1_"+(i+1)+".png");
			talkBmp2[i]=RF.loadBitmap("mission/message/talk/talk2_"+(i+1)+".png");			
		}
		talkBar=new Bitmap[2];
		talkBar[0]=RF.loadBitmap("mission/message/talking_bar1.png");
		talkBar[1]=RF.loadBitmap("mission/message/talking_bar2.png");
		//返回关卡选择按钮
		goBack=new IButton(
				RF.loadBitmap("mission/message/m_goback_0.png"),
				RF.loadBitmap("mission/message/m_goback_1.png"),"",null,false);
		goBack.setZ(5050);
		goBack.setX(10);
		goBack.setY(25);
		//短信下拉界面部分
		talkBars=new ISprite(talkBar[1]);
		talkBars.y=800-talkBars.height;
		talkBars.setZ(5030);
		//爱心进度条
		heartBar=new heart(390,3,5060);
		heartBar.setValue(0);
		//主面板
		viewport=new IViewport(0,87,480,640);
		viewport.setZ(5025);
		//分数
		score=new ISprite(RF.loadBitmap("mission/message/score_0.png"));
		score.x=190;
		score.y=356;
		score.setZ(5990);
		score.opacity=0;
		score.visible=false;
		//提示部分
		arrow=new ISprite(RF.loadBitmap("mission/message/arrow.png"),viewport);
		arrow.x=80;
		arrow.y=-106;
		skip=new ISprite(IBitmap.CBitmap(480,80),viewport);
		skip.drawText("\\s[20]\\c[0,0,0]下拉开启或关闭短信加速", 180, 5);
		skip.updateBitmap();
		skip.y=-90;
		//select
		select=new Select();		
		//选择初始化为无
		selectScore=-1;
		//mlose界面初始化
		mlose=new MLoseStory();
		messageBox=new MMessageBox();
		mWin=new MWin();
		//教学期间临时允许短信加速
		if(RV.save.teachIndex<73&&RV.save.teachIndex!=0)tempSpeed=true;
	}
	/**
	 * Returns a bubble bitmap and, as a side effect, sets voice for the caller to read. A leading
	 * \face[...] replaces the speaker and a leading \voice[...] sets the voice file; each is
	 * checked only at index 0, so face must come before voice.
	 */
	private Bitmap makeTalk(String txt,Bitmap[] bmp,boolean haveFace){
		String who=data.who;
		voice=null;
		//解析face
		if(txt.indexOf("\\face[")==0){
			// 6 is the length of the "\face[" prefix, as 7 is for "\voice[".
			who=txt.substring(6, txt.indexOf("]"));
			txt=txt.substring(txt.indexOf("]")+1, txt.length());
		}
		//解析voice
		if(txt.indexOf("\\voice[")==0){
			voice=txt.substring(7, txt.indexOf("]"));
			txt=txt.substring(txt.indexOf("]")+1);
			// The two added spaces count toward the line count below.
			txt+="  ";
		}
		// quoteReplacement keeps any $ or \ in the user name literal.
		txt=txt.replaceAll("\\\\name", Matcher.quoteReplacement(RV.User.name));
		// Lines of text at wrap (16) characters each, e.g. 40 characters -> 2.5 -> 3 lines.
		float temp=txt.length()*1.0f/(wrap*1.0f);
		int line=(int)Math.ceil(temp);
		int width,height;
		Paint paint=new Paint();		
		paint.setTextSize(16);
		paint.setAntiAlias(true);
		// Multi-line bubbles are a fixed 7 tiles wide, with height = ceil(lines*25/32) tiles, e.g.
		// 3 lines -> 75/32 = 2.34 -> 3 tiles. A single line is text pixel width / 32 tiles wide,
		// at least 2.
		if(line>1){
			width=7;
			height=(int)Math.ceil(line*25/32f);
		}
		else{
			width=IFont.GetWidth(txt, paint)/32;
			if(width<=1)width=2;
			height=1;
		}
		//每格32像素
		//带头像时最小高度为72
		int n,m;
		// Parsed as (extra + height*32 < 72 && haveFace) ? 72 : height*32 + extra. A one-line
		// bubble is 32 + 10 = 42 high, raised to 72 with a face; 3 tiles is 96.
		m=(line==1?10:0)+height*32<72&&haveFace?72:height*32+(line==1?10:0);
		n=haveFace?90:0;
		// Two extra tiles hold the left and right edges, plus 90 px for a face, e.g. 7 tiles with
		// a face: 9*32 + 90 = 378.
		Bitmap ret=IBitmap.CBitmap((width+2)*32+n,m);
		Canvas g=new Canvas(ret);
		Bitmap face=null;
		Bitmap pos;
		int i,j,xLoc=0;
		// Reference comparison picks the side: the left bubble draws the face at x 0 and shifts
		// the tiles by xLoc = 90; the right one draws the face at the right edge.
		if(bmp==talkBmp1){
			pos=RF.loadBitmap("mission/message/talk/talk_pos1.png");
			//左对话框，绘制头像
			if(haveFace){
				face=RF.loadBitmap("face/"+RF.getFace(who, 1));
				xLoc=90;
				g.drawBitmap(face, 0, 0, paint);
			}
		}
		else{
			if(haveFace){
				face=RF.userFace(1);
				g.drawBitmap(face, (width+2)*32+n-72, 0, paint);
			}
			pos=RF.loadBitmap("mission/message/talk/talk_pos2.png");
		}
		if(face!=null)face.recycle();
		// Each column j draws a middle tile at xLoc+32+j*32. Column 0 also draws a left tile at
		// xLoc and the last column a right tile at xLoc+64+j*32. A one-row bubble stacks its top
		// row at y 0 and its bottom row at y 10, giving 42 px.
		for(i=0;i<height;i++){
			for(j=0;j<width;j++){
				if(i==0&&j==0&&height==1){
					g.drawBitmap(bmp[0], xLoc, 0, paint);//左上角
					g.drawBitmap(bmp[1], xLoc+32+j*32, 0, paint);//中间
					g.drawBitmap(bmp[5], xLoc, 10, paint);//左下角
					g.drawBitmap(bmp[6], xLoc+32+j*32, 10, paint);//中间
				}
				else if(i==0&&j==width-1&&height==1){
					g.drawBitmap(bmp[2], xLoc+64+j*32, 0, paint);//右上角
					g.drawBitmap(bmp[1], xLoc+32+j*32, 0, paint);//中间
					g.drawBitmap(bmp[7], xLoc+64+j*32, 10, paint);//右下角
					g.drawBitmap(bmp[6], xLoc+32+j*32, 10, paint);//中间
				}
				else if(i==0&&height==1){
					g.drawBitmap(bmp[1], xLoc+32+j*32, 0, paint);//中间
					g.drawBitmap(bmp[6], xLoc+32+j*32, 10, paint);//中间
				}
				else if(i==0&&j==0){
					g.drawBitmap(bmp[0], xLoc, 0, paint);//上上左
					g.drawBitmap(bmp[1], xLoc+32+j*32, 0, paint);//上中间
				}
				else if(i==0&&j==width-1){
					g.drawBitmap(bmp[2], xLoc+64+j*32, 0, paint);//上上右
					g.drawBitmap(bmp[1], xLoc+32+j*32, 0, paint);//上中间
				}
				else if(i==0){
					g.drawBitmap(bmp[1], xLoc+32+j*32, 0, paint);//上中间
				}
				else if(i==height-1&&j==0){
					g.drawBitmap(bmp[5], xLoc, i*32, paint);//下左
					g.drawBitmap(bmp[6], xLoc+32+j*32, i*32, paint);//下中间
				}
				else if(i==height-1&&j==width-1){
					g.drawBitmap(bmp[7], xLoc+64+j*32, i*32, paint);//右下角
					g.drawBitmap(bmp[6], xLoc+32+j*32, i*32, paint);//下中间
				}
				else if(i==height-1){
					g.drawBitmap(bmp[6], xLoc+32+j*32, i*32, paint);//下中间
				}
				else if(j==0){
					g.drawBitmap(bmp[3], xLoc, i*32, paint);//左侧
					g.drawBitmap(bmp[8], xLoc+32+j*32, i*32, paint);//中间
				}
				else if(j==width-1){
					g.drawBitmap(bmp[4], xLoc+64+j*32, i*32, paint);//右侧
					g.drawBitmap(bmp[8], xLoc+32+j*32, i*32, paint);//中间
				}
				else g.drawBitmap(bmp[8], xLoc+32+j*32, i*32, paint);				
			}		
		}
		// Text colour; the tail bitmap below is drawn with the same opaque paint.
		paint.setARGB(255, 27, 27, 27);
		if(haveFace){
			//绘制小三角
			if(bmp==talkBmp1)g.drawBitmap(pos, 78, 10, paint);		
			else g.drawBitmap(pos, (width+2)*32+n-91, 10, paint);
		}
		pos.recycle();
		//绘制文字
		for(i=0;i<line;i++){
			// The last line takes whatever is left; every earlier line takes exactly wrap
			// characters.
			if(i==line-1)g.drawText(txt.substring(wrap*i, txt.length() ), xLoc+16, i*20+25, paint);
			else g.drawText(txt.substring(wrap*i, wrap+wrap*i), xLoc+16, i*20+25, paint);
		}
		//绘制voice
		if(voice!=null){
			Bitmap vo=RF.loadBitmap("mission/voice.png");
			g.drawBitmap(vo, 110, 8, null);
			vo.recycle();
		}
		return ret;

	}
	/**
	 * Touch handling, then the lose, message and win overlays, each consume the frame when their
	 * update returns true.
	 */
	public void update(){
		if(RF.updateTouch())return;
		if(mlose.update())return;
		if(messageBox.update())return;
		if(mWin.update())return;
		//箭头部分
		if(viewport.oy>0&&!arrow.isAnim()&&arrow.angle<180){
			reSpeed1=true;
			arrow.rotate(0, 180, 15);
		}
		else if(viewport.oy<=0){
			if(reSpeed1){
				reSpeed1=false;
				reSpeed2=true;
			}
			arrow.angle=0;
		
		}		
		if(reSpeed2){
			//VIP等级控制
			if(RV.User.vipLevel<1&&!tempSpeed){
				messageBox.init("提示", "VIP达到1级即可解锁短信加速功能", "确定", "");
				// mark 0 is a plain notice; mark 11 is the back confirmation checked further down.
				messageBox.mark=0;
			}
			else{
				speed=!speed;
				MainActivity.ShowToast(speed?"已开启短信加速":"已关闭短信加速");
			}
			reSpeed2=false;
			reSpeed1=false;
		}
		goBack.update();
		if(goBack.isClick()){
			// Tutorial steps 1 to 8 block going back.
			if(RV.save.teachIndex<=8&&RV.save.teachIndex>0){
				MainActivity.ShowToast("返回功能2级开启");
			}
			else{
				messageBox.init("提示", "是否返回关卡选择列表\\n（不扣除体力）", "确定", "取消");
				messageBox.mark=11;
			}
			return;
		}
		// Tapping a bubble that carries a voice file replays it and pulses it to 1.1x and back.
		for(ISprite tk:talks){
			if(!tk.isSelected()||!IInput.OnTouchUp||tk.tag==null)continue;
			IAudio.PlayerVoice("music/"+tk.tag.toString(), 100);
			tk.addAction(IPlane.action.zoom, 1.1f, 1.1f, 10f);
			tk.addAction(IPlane.action.wait, 10f);
			tk.addAction(IPlane.action.zoom, 1f, 1f, 10f);
		}
		// The back confirmation reporting status 1 disposes this scene and switches to mission
		// selection.
		if(messageBox.mark==11&&messageBox.status==1){
			dispose();
			IVal.scene=new SMisSelect();
			return;
		}
		// Setting waitEnd to -1 at zero fires the outcome once.
		if(waitEnd>0){
			waitEnd--;
			if(waitEnd==0){
				waitEnd=-1;
				//满意度不足，mlose界面
				if(scoreNum<100)mlose.init(this);
				else RV.rTask.SetMainEvent(endMission);
			}
			return;
		}
		// A badge runs 80 frames. At 20 left it shrinks and flies toward the heart; at 0 the heart
		// and percentage update, e.g. scoreNum 150 -> 0.5 -> 50%. At 300 or more the text clamps
		// to 100% and shifts left to fit.
		if(waitScore>0){
			waitScore--;
			if(waitScore==20){
				score.scaleTo(0.1f,0.1f, 20);
				score.slideTo(450, 10, 20);
				score.fadeTo(0, 30);
			}
			if(waitScore==0){
				float v=scoreNum*1.0f/300f;
				heartBar.setValue(v);
				int temp=(int)(v*100);
				if(temp>=100){
					temp=100;
					drawScore.x=408;
				}
				drawScore.clearBitmap();
				drawScore.drawText("\\s[16]"+temp+"%", 0, 0, 2, IColor.Black());
				drawScore.updateBitmap();
			}
			if(RV.save.teachIndex==7){
				RV.teach.addTask(RV.User.name, "满意度评定分为三个等级大红心、蓝心、以及叉，满意度高才能通关游戏，努力让满意度达到最大吧！");
			}
			return;
		}	
		if(selectScore>0)return;
		// The countdown waits until move_bar and auto_bar both return false, i.e. the chat has
		// stopped scrolling. Speed mode zeroes it at once.
		if(wait>0){
			if(!RF.move_bar(viewport, talkY-viewport.height))
				if(!RF.auto_bar(viewport, talkY-viewport.height)){
					wait--;
					if(speed)wait=0;
					//标题变换
					if(wait==waitIndex){
						draw.clearBitmap();
						int x=(480-IFont.GetWidth("对方正在输入中", draw.paint))/2;
						draw.drawText("\\c[255,255,255]\\s[20]对方正在输入中", x, 30);
						draw.updateBitmap();
					}
					if(wait==0){
						Bitmap bmp=makeTalk(talkmsg,talkBmp1,true);
						ISprite sp=new ISprite(bmp, viewport);
						//声音控制
						if(voice!=null)sp.tag=new String(voice);
						sp.x=10;
						sp.setZ(5050);
						sp.y=talkY;
						// Each bubble adds its height plus a 30 px gap. Past 640 the chat shifts
						// to oy = -(talkY - 640), so the newest bubble stays visible.
						talkY+=bmp.getHeight()+30;
						if(talkY>=viewport.height)viewport.ShiftingTo(0, -1*(talkY-viewport.height), 10);
						talks.add(sp);
						draw.clearBitmap();
						int x=(480-IFont.GetWidth(data.who, draw.paint))/2;
						draw.drawText("\\c[255,255,255]\\s[20]"+data.who, x, 30);
						draw.updateBitmap();
					}
			}
			return;
		}		
		// select.type: 0 idle, 1 reply pending, 2 panel open.
		if(select.type==1){
			if(!RF.move_bar(viewport, talkY-viewport.height))
				if(!RF.auto_bar(viewport, talkY-viewport.height)){
					if(RV.save.teachIndex==5){
						RV.teach.addTask(RV.User.name, "好像是好朋友秋天发来的短信啊，回复她一下吧~");
						RV.teach.addTask(RV.User.name, "点击下方的文字输入栏。", talkBars);
					}
					if(RV.save.teachIndex==43)
						RV.teach.addTask(RV.User.name, "等待回复的时间太长了……试试手指下滑开启\\c[255,0,0]短信加速\\c[255,202,127]~",
								   true);
					if(IInput.OnTouchClick()){
						// Only a tap below y 720, scaled by SZoom, on the input bar opens the
						// panel.
						if(IInput.TouchY>720*IVal.SZoom){
							select.ShowDif();
							select.type=2;
						}
					}
				}
			return;
		}
		if(select.type==2){
			if(select.isMove())return;
			if(RV.save.teachIndex==6)
				RV.teach.addTask(RV.User.name, "在出现的短信选择中，可以选择最让自己满意的回答。你不同的回答，会不同程度的影响右上方的回答满意度。", select.viewport);
			// A release above the panel closes it. Clearing OnTouchUp keeps the same release from
			// reaching later checks.
			if(IInput.OnTouchUp&&IInput.TouchY<select.endY*IVal.SZoom){
				select.HideDIf();
				select.type=1;
				IInput.OnTouchUp=false;
				return;
			}
			// Picking a choice posts it as a right-aligned bubble, adds d.add to scoreNum, and
			// animates the score_<level> badge for 80 frames.
			for(int i=0;i<select.list.size();i++){
				select.list.get(i).update();
				if(select.list.get(i).isClick()){
					talkBars.setBitmap(talkBar[1]);
					DSMS.DIf d=(DSMS.DIf) select.list.get(i).tag;
					Bitmap bmp=makeTalk(d.msg,talkBmp2,true);
					ISprite sp=new ISprite(bmp, viewport);
					sp.x=470-bmp.getWidth();
					sp.setZ(5050);
					sp.y=talkY;
					talkY+=bmp.getHeight()+30;
					if(talkY>=viewport.height)viewport.ShiftingTo(0, -1*(talkY-viewport.height), 10);
					scoreNum+=d.add;
					score.disposeBitmap();
					score.setBitmap(RF.loadBitmap("mission/message/score_"+d.level+".png"));
					score.zoomX=0.1f;
					score.zoomY=0.1f;
					score.x=235;
					score.y=395;
					score.fadeTo(1, 20);
					score.scaleTo(1, 1, 20);
					score.slideTo(190, 365, 20);
					score.visible=true;
					waitScore=80;
					talks.add(sp);
					select.ClickDIf();
					select.type=0;
					return;
				}
			}
			return;
		}
		//读取下一个事件
		DSMS.DEvent e=nextPos();
		if(e==null){
			waitEnd=IVal.FPS*2;
			return;
		}
		if(e.type==0){
			// e.wait seconds become frames, at least 1 so the wait branch runs. The typing notice
			// shows 30 frames in, e.g. 3 s at 60 FPS -> 180, notice at 150.
			wait+=speed?0:e.wait*IVal.FPS;
			if(wait==0)wait=1;
			waitIndex=wait-30;
			talkmsg=e.msg;
			return;
		}
		if(e.type==1){
			// A type 1 event loads the choices and waits for the player to tap the bar.
			talkBars.setBitmap(talkBar[0]);
			select.setText(e.dif);
			select.type=1;
			IAudio.PlayerSE("music/sms_se.mp3", RV.save.sound*80);
			return;
		}
	}
	/**
	 * Resets progress for a retry; pos -1 makes the events replay from the first.
	 */
	public void restart(){
		pos=-1;
		waitEnd=0;
		scoreNum=0;
		talkY=10;
		drawScore.x=418;
		heartBar.setValue(0);
		drawScore.clearBitmap();
		drawScore.drawText("\\s[16]"+"0%", 0, 0, 2, IColor.Black());
		drawScore.updateBitmap();
		for(int i=0;i<talks.size();i++){
			talks.get(i).dispose();
		}
		talks.clear();
		viewport.oy=0;
	}
	private DSMS.DEvent nextPos(){
		// pos advances before the bounds check, so it keeps growing on each call past the end,
		// which returns null.
		pos++;
		return pos>data.list.size()-1?null:data.list.get(pos);
	}	
	public void dispose(){
		back.dispose();
		draw.dispose();
		for(int i=0;i<talks.size();i++){
			talks.get(i).dispose();			
		}
		drawScore.dispose();
		score.dispose();
		talks.clear();
		//关于这个select，看dispose部分
		viewport.dispose();
		
		// Select.dispose releases the remaining tiles, bars, button and heart.
		select.dispose();
	}
	/**
	 * The reply panel lives in its own viewport at z 5100. It is hidden with oy = 800 and shown by
	 * shifting oy to endY.
	 */
	private class Select{
		List<IButton> list;
		public int endY;
		IViewport viewport;
		ISprite back;
		int height;
		public int type=0;
		public Select(){
			list=new ArrayList<IButton>();
			viewport=new IViewport(-10, 0, 500, 800);
			viewport.setZ(5100);
			Bitmap bmp=IBitmap.CBitmap(500,800);
			Canvas g=new Canvas(bmp);
			g.drawColor(Color.argb(255, 24, 20, 35));
			back=new ISprite(bmp,viewport);
			back.setZ(60);
			type=0;
			viewport.oy=800;
		}
		/**
		 * Stacks one button per choice from y 10 with 10 px gaps. endY = 800 - total, so the list
		 * hugs the bottom, e.g. two 42 px buttons: 10+52+52 = 114 -> endY 686.
		 */
		public void setText(List<DSMS.DIf> data){
			int i;
			for(i=0;i<list.size();i++){
				list.get(i).dispose();
			}
			list.clear();
			int height=10;
			for(i=0;i<data.size();i++){
				Bitmap bmp=makeTalk(data.get(i).msg,talkBmp2,false);
				IButton button=new IButton(bmp,bmp,"",viewport,false);
				button.setX(460-bmp.getWidth());
				button.setY(height);
				height+=bmp.getHeight()+10;
				button.setZ(70);
				button.tag=data.get(i);
				list.add(button);
			}
			this.height=height;
			endY=800-height;
			viewport.oy=800;
		}
		/**
		 * A scrolled chat (oy < 0) is shifted by a further 808 - endY so the last bubbles stay
		 * above the panel, and the bar rises by the panel height.
		 */
		public void ShowDif(){
			if(SSMS.this.viewport.oy<0)
				SSMS.this.viewport.ShiftingTo(0, SSMS.this.viewport.oy-(808-endY), 20);
			talkBars.slideTo(0, 800-talkBars.height-height, 20);
			viewport.ShiftingTo(0, endY, 20);
		}
		public void HideDIf(){
			if(SSMS.this.viewport.oy<0)
				SSMS.this.viewport.ShiftingTo(0, SSMS.this.viewport.oy+(808-endY), 20);
			talkBars.slideTo(0, 800-talkBars.height, 20);
			viewport.ShiftingTo(0, 800, 20);
		}
		/**
		 * Like HideDIf, but the chat viewport is left where it is.
		 */
		public void ClickDIf(){			
			talkBars.slideTo(0, 800-talkBars.height, 20);
			viewport.ShiftingTo(0, 800, 20);
		}
		public boolean isMove(){
			return viewport.isShifting();
		}
		public void dispose(){
			back.dispose();
			for(int i=0;i<list.size();i++){
				list.get(i).dispose();
			}
			list.clear();
			viewport.dispose();
			
			score.dispose();
			drawScore.dispose();
		
			for(int i=0;i<talkBmp1.length;i++){
				talkBmp1[i].recycle();
				talkBmp1[i]=null;
			}
			talkBmp1=null;
			for(int i=0;i<talkBmp2.length;i++){
				talkBmp2[i].recycle();
				talkBmp2[i]=null;
			}
			talkBmp2=null;
			talkBar[0].recycle();
			talkBar[1].recycle();
			skip.dispose();
			arrow.dispose();
			talkBars.dispose();
			talkBar=null;			
			goBack.dispose();
			heartBar.dispose();	
		}
	}
	/**
	 * The heart fills by moving a clipping viewport.
	 */
	public class heart{
		ISprite back,top1,top2;
		IViewport viewport;	
		int baseY;
		public heart(int x,int y,int z){
			back=new ISprite(RF.loadBitmap("mission/message/heart_bar_0.png"));
			viewport=new IViewport(x, y, back.width+20, back.height+20);
			top1=new ISprite(RF.loadBitmap("mission/message/heart_bar_1.png"),viewport);
			top2=new ISprite(RF.loadBitmap("mission/message/heart_bar_2.png"),viewport);
			back.x=x;
			back.y=baseY=y;
			back.setZ(z);
			viewport.setZ(z+1);
			top1.setZ(1);
			top2.setZ(2);
		}
		public void setValue(float v){
			// With back height h, the viewport top sits at baseY + h - h*v and the overlays shift
			// the opposite way, e.g. h 40, v 0.5: viewport.y = baseY + 20, overlays at y -20. top2
			// fades in with v.
			viewport.y=(int) (baseY+back.height-(back.height*v));
			top1.y=baseY-viewport.y;
			top2.y=baseY-viewport.y;
			top2.opacity=v;
		}
		public void dispose(){
			back.dispose();
			top1.dispose();
			top2.dispose();
			viewport.dispose();
		}
	}
	/**
	 * Runs as the main event: SEvent calls LUser.MissionComplete with a star count of
	 * scoreNum/100, and EEvent opens the win screen with the result, or the lose screen when it is
	 * null.
	 */
	RT.Event endMission=new RT.Event() {
		private DGet get;
		@Override
		public boolean SEvent() {
			try {
				// scoreNum is divided as an integer, e.g. 250 -> 2. Any exception leaves get null,
				// which shows the lose screen.
				get = LUser.MissionComplete(frame.findex,frame.id,0, scoreNum/100);
			} catch (Exception e) {}
			return false;
		}
		@Override
		public boolean EEvent() {
			if (get != null)
				mWin.init(SSMS.this,scoreNum/100,get);
			else
				mlose.init(SSMS.this);
			return false;
		}
	};
}
