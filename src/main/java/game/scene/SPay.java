/*
 * Builds and runs the recharge screen: Init creates the header (VIP badge, progress bar, daily
 * purse), one purchase button per entry in RV.payGoods inside a scrolling viewport, and a VIP
 * detail panel parked off-screen at y = -800. update runs once per frame and returns early on the
 * first input it handles. A payment flag refreshes the header, and the purse and order-query
 * buttons hand work to RV.rTask through two RT.Event objects. The VIP toggle slides the panel in
 * while pushing the purchase buttons down. Swipes on the panel cycle index through the VIP levels,
 * and drawVip redraws the panel and rebuilds its item sprites for that index.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.mbf2.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DGet;
import game.data.DPayGoods;
import game.data.DVip;
import game.logic.LActive;
import game.logic.LItem;
import game.logic.LPay;
import game.logic.LUser;
import game.logic.LVip;
import game.mini_other.MGet;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class SPay extends SBase {
	IButton close , getPay ;
	IButton[] pays ;
	ISprite back , dayGet, draw , pointT , vipback , vipdraw;
	IScrollbar scrollbar;
	Bitmap[] dayGetB ;
	Bitmap[]  vipB ,paysB , vipPoint;
	LVip vip ;
	LPay lpay ;
	/**
	 * Item sprites shown in the VIP panel; drawVip disposes and rebuilds both lists whenever index
	 * changes.
	 */
	List<LItem> dayItems , shopItems ;
	IButton vipMsg;
	/**
	 * True while the VIP panel is shown; it picks the target y (0 or -800) for every panel slide,
	 * including items created in drawVip.
	 */
	boolean isShowVip ;
	/**
	 * VIP level currently shown in the panel; starts at the user's level and wraps within 0 to
	 * point.length-1 on swipes.
	 */
	int index ;
	ISprite[] point ;
	/**
	 * Text markup prefix reused by every line drawVip writes, so the panel's text color is set in
	 * one place.
	 */
	String colorTag ;
	IViewport viewport ;
	MGet mGet ;
	
	@Override
	public void Init() {
		dayItems = new ArrayList<LItem>();
		shopItems = new ArrayList<LItem>(); 
		isShowVip =  false ;
		
		colorTag ="\\c[255,186,0]" ;
		
		back = new ISprite(RF.loadBitmap("pay/pay_back.jpg"));
		
		close = new IButton( RF.loadBitmap("pay/back_0.png") , RF.loadBitmap("pay/back_1.png") );
		close.setZ(2);
		close.setX(5);
		close.setY(8);
		getPay = new IButton( RF.loadBitmap("pay/f5_0.png") , RF.loadBitmap("pay/f5_1.png") );
		getPay.setZ(2);
		getPay.setX(433);
		getPay.setY(8);
		
		dayGetB = new Bitmap[]{ RF.loadBitmap("pay/purse_close.png") ,RF.loadBitmap("pay/purse_open.png") } ;
		// The purse opens and wobbles only when vipItemTimes is 1, the same condition update
		// checks before scheduling dayP.
		if( RV.User.vipItemTimes == 1 ) {
			dayGet = new ISprite( dayGetB[1] );
			dayGet.actionLoop = true ;
			dayGet.addAction(IPlane.action.rotate , 15 , 7);
			dayGet.addAction(IPlane.action.wait ,  10);
			dayGet.addAction(IPlane.action.rotate , -15, 7);
			dayGet.addAction(IPlane.action.wait ,  10);
		} else {
			dayGet = new ISprite( dayGetB[0]  );
		}
		dayGet.setZ(3);
		
		dayGet.x = 240 ;
		dayGet.y = 85 ;
		
		vipB = new Bitmap[]{RF.loadBitmap("pay/pay_0.png") , RF.loadBitmap("pay/pay_1.png"), 
				RF.loadBitmap("pay/vsp_0.png"), RF.loadBitmap("pay/vsp_1.png")};
		vipMsg =new IButton( vipB[2] , vipB[3] );
		
		vipMsg.setZ( 4 );
		vipMsg.setX( 325 );
		vipMsg.setY( 80 );
		
		scrollbar = new IScrollbar(RF.loadBitmap("pay/pay_bar0.png"),
				RF.loadBitmap("pay/pay_bar1.png"), 0, 100);
		scrollbar.setZ(5);
		scrollbar.setX(27);
		scrollbar.setY(128);
		
		draw = new ISprite( IBitmap.CBitmap(440,100));
		
		draw.setZ(10);
		draw.x = 20 ;
		draw.y = 70 ;
		
		// updateDraw reads scrollbar, draw and dayGet, so it must run after all three exist; vip
		// is still null on this first call.
		updateDraw();
				
		viewport = new IViewport( 20 , 170 ,440 ,660);
		viewport.setZ(10);

		pays = new IButton[ RV.payGoods.size() ];
		
		paysB = new Bitmap[]{ 
				RF.loadBitmap("pay/diamond_bar0.png") , 
				RF.loadBitmap("pay/diamond_bar1.png") };
		DPayGoods pay ;
		
		IFont font = new IFont( RF.loadBitmap("pay/num.png") );
		
		// Buttons sit in two columns 230 apart and start 800 below their row, then slide up with a
		// staggered delay; for i = 3 that is column 1 (x = 230), start y = 908, slide target y =
		// 118, last slide argument 32.
		for( int i = 0;i< RV.payGoods.size();i++) {
			pay = RV.payGoods.get(i) ;
			IButton button = new IButton(paysB[0], paysB[1]
					, "", viewport ,true );
			button.setZ(i);
			button.setX( i%2*230);
			button.setY( i/2*108 + 800 );
			button.setSlide( i%2*230 , i/2*118 , i*4+20);
			
			button.getSprite().drawBitmap(RF.loadBitmap("pay/"+pay.pic) , 45 , 10 , true );
			
			// A featured entry gets the special badge; otherwise the double badge depends on the
			// user's goodf entry at i-2.
			if( pay.groom == 1) {
				button.getSprite().drawBitmap( RF.loadBitmap("pay/pay_sp.png") , -5 ,0,true);
			} else if( RV.User.goodf[i-2] == 0) {
				button.getSprite().drawBitmap( RF.loadBitmap("pay/pay_double.png") , -5 ,0,true);
			}
			
			
			Paint pp = new Paint();
			pp.setTextSize(20);
			// Width is measured at size 20 to match the \s[20] markup, so the name ends at x =
			// 200.
			int ww = IFont.GetWidth( pay.name , pp);
			
			button.getSprite().drawText("\\s[20]\\c[255,162,0]"+pay.name,200-ww,10 ,1 , IColor.Black() );
			
			// Price is right-aligned assuming 20 pixels per digit; a two-digit price starts at 173
			// - 40 = 133.
			button.getSprite().drawNum( font , pay.price , 
					173-(""+pay.price).length()*20 , 40 );
			
			button.getSprite().drawBitmap( RF.loadBitmap("pay/yuan.png") , 175 , 40,true);
			
			
			// Splits on a literal backslash followed by n. Lines are bottom-aligned: the last sits
			// at y = 84 and each earlier one 18 higher, so three lines land at 48, 66, 84.
			String[] str = pay.msg.split( "\\\\n");
			for(int j= 0 ;j<str.length;j++) {
				pp.setTextSize(15);
				ww = IFont.GetWidth( str[j] , pp);
				button.getSprite().drawText("\\s[15]\\c[254,241,196]"+str[j] , 
						200-ww  ,
						84-( str.length-1-j )*18 );
			}
			
			// The tag carries the goods record back to the click handler in update.
			button.tag = pay ;
			pays[i] = button ;
		}
		
		// The digit font is only needed while drawing into the button bitmaps above.
		font.dispose();
		
		index = RV.User.vipLevel ;
		vipback = new ISprite( RF.loadBitmap("pay/vsp_back.png"),viewport);
		// -800 parks the panel above the viewport; the vipMsg toggle slides it to 0.
		vipback.y = -800 ;
		
		vipdraw = new ISprite( IBitmap.CBitmap(vipback.width,vipback.height),viewport );
		vipdraw.y = -800 ;
		
		drawVip();
		
		// One dot per VIP level, 15 apart from x = 130; pointT overlays the dot for index.
		point = new ISprite[ RV.vips.size() ];
		int j = 0 ;
		for(j= 0 ;j<point.length;j++) {
			point[j] = new ISprite( RF.loadBitmap("pay/dian_0.png") , viewport);
			point[j].y = -800 ;
			point[j].x = j*15+130 ;		}
		
		pointT = new ISprite( RF.loadBitmap("pay/dian_1.png"), viewport );
		pointT.y = -800 ;
		pointT.x = index*15+130 ;
		
		lpay = new LPay( RV.activity );
		mGet = new MGet();
	}
	
	/**
	 * SEvent fetches the daily VIP reward and keeps it in get. EEvent, if a reward came back,
	 * shows it in mGet and closes the purse, stopping its loop and rotating it back to 0.
	 */
	RT.Event dayP = new RT.Event() {
		
		DGet get ;
		
		@Override
		public boolean SEvent() {
			get= LActive.payDay();
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if( get != null ) {
				mGet.init( get , "每日VIP礼包领取成功");
				dayGet.setBitmap( dayGetB[0] );
				dayGet.actionLoop = false ;
				dayGet.addAction(IPlane.action.rotate , 0 , 10);
			}
			return false;
		}
	};
	
	/**
	 * SEvent queries pending orders. On success EEvent clears the saved findPay flag, saves, and
	 * sets RV.isPay so the next update refreshes the header.
	 */
	RT.Event findPay = new RT.Event() {
		
		boolean orderFound ;
		
		@Override
		public boolean SEvent() {
			orderFound = LUser.findPay();
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if( orderFound ) {
				MainActivity.ShowToast("订单查询成功，充值内容已到账");
				RV.save.findPay = false ;
				RV.isPay = true ;
				RV.save.Save();
			}
			return false;
		}
	};

	/**
	 * Rebuilds the header: the old LVip badge is disposed before a new one is made for the current
	 * level, then the text and progress bar are redrawn into draw.
	 */
	public void updateDraw() {		
		if( vip != null ) {
			vip.dispose();
			vip = null ;
		}
		
		vip = new LVip( RV.User.vipLevel , 165 , 90 , 1  ) ;

		draw.clearBitmap();		
		draw.drawText("\\s[13]"+"\\c[254,241,196]"+"客服QQ："+RV.serverCof.qq, 305 , 58 );	
		String msg ;
		int lv = RV.User.vipLevel ;
		int costGap = 0 ;
		// Below the top level, the gap to the next level's cost is shown with a 0 appended; next
		// cost 100 and user cost 64 give a gap of 36, shown as 360. At the top level the bar is
		// set full.
		if( lv < RV.vips.size()-1 ) {
			costGap= RV.vips.get(lv+1).cost - RV.User.cost ;
			msg = "再充值"+costGap+"0钻石即可到VIP"+(lv+1);
			scrollbar.setValue( RV.User.cost , RV.vips.get(lv+1).cost );
		} else {
			msg = "您已是顶级VIP";
			scrollbar.setValue( 100 , 100 );
		}
		

		Paint p = new Paint();
		p.setTextSize(13);
		int w = IFont.GetWidth( msg , p );

		// Centers the message over the scrollbar's width, shifted 7 pixels.
		draw.drawText("\\s[13]"+"\\c[254,241,196]"+msg , 
				(scrollbar.width() - w )/2+7 , 59 );
		
		draw.updateBitmap();
		
		// Keeps the purse bitmap in step with vipItemTimes after a refresh.
		if( RV.User.vipItemTimes == 1 ) {
			dayGet.setBitmap( dayGetB[1] );
		} else {
			 dayGet.setBitmap( dayGetB[0] );
			 dayGet.actionLoop = false;
			 dayGet.addAction(IPlane.action.rotate , 0 ,10);
		}
	}
	
	@Override
	public void update() {
		// Nothing else runs on a frame where touch handling or the reward popup returns true.
		if( RF.updateTouch() || mGet.update() ) return ;
		
		// One-shot flag, cleared here so the header is redrawn once per payment notice.
		if( RV.isPay ) {
			RV.isPay = false ;
			
			updateDraw() ;
		}
		
		// A release on the purse ends the frame even when no gift is claimable, so no other
		// control reacts to that release.
		if( dayGet.isSelected() && IInput.OnTouchUp ) {
			if( RV.User.vipItemTimes == 1 ) {
				RV.rTask.SetMainEvent( dayP );
			}
			return ;
		}
		
		// 查询充值订单
		getPay.update();
		if( getPay.isClick() ) {
			RV.rTask.SetMainEvent( findPay );
			return ;
		}
		
		close.update();
		if( close.isClick() ) {
			dispose();
			IVal.scene = new SMain();
			return ;
		}
				
		
		scrollbar.update();// 绘制进度条
		
		vipMsg.update() ;
		
		if( vipMsg.isClick() ) {// 点击VIP信息
			isShowVip = !isShowVip ;
			
			vipMsg.setBitmap(vipB[isShowVip ? 0 : 2] , vipB[isShowVip ? 1 : 3], false );
			
			vipback.slideTo(0,isShowVip ? 0 : -800, 20);
			vipdraw.slideTo(0,isShowVip ? 0 : -800, 20);
						
			pointT.slideTo( 130+index*15 , isShowVip ? 560 : -800 , 20 );
			for(int j= 0 ;j<point.length;j++) {
				point[j].slideTo(
						130+j*15 , isShowVip ? 560 : -800  ,20 );
			}
			int i =0;
			
			for(IButton but : pays ) {
				// Java evaluates arguments left to right, so all three use the same i before i++
				// increments it; showing the panel pushes each button 800 down.
				but.setSlide( i%2*230 , i/2*118 + ( isShowVip ? 800 : 0 ) , i++*4 + 20 );
			}
			
			i = 0 ;
			for( LItem lt: dayItems ) {
				lt.sprite.slideTo( 75+i*80, isShowVip ? 175 : -800  , 20 );
				i++;
			}
			
			i = 0 ;
			for( LItem lt: shopItems ) {
				lt.sprite.slideTo( 75+i*80, isShowVip ? 465 : -800  , 20 );
				i++;
			}
		}
		
		for(IButton but : pays ) { // 绘制钻石
			but.update();
			if( but.isClick() ) {
				DPayGoods dp =(DPayGoods) but.tag;
				// Cards 1 and 2 cannot be bought again while the stored card time is later than
				// RV.time minus 30 days (2,592,000 seconds).
				if( dp.id == 1 && RV.User.mCard -(int)(RV.time-30*24*60*60 ) > 0 ) {
					MainActivity.ShowToast("已购买璀璨卡");
				} else
				if( dp.id == 2 && RV.User.mCardMin -(int)(RV.time-30*24*60*60 ) > 0 ) {
					MainActivity.ShowToast("已购买星光卡");
				}
				else {
					
					lpay.pay( dp );
				}
			}	
		}
		
		if( isShowVip ) {
			// The drag adds the movement since the last frame, and items follow at their panel
			// offsets. TouchDX is then reset to TouchX so the next frame adds only new movement.
			if( IInput.OnTouchMove ) {
				vipdraw.x += (int) (IInput.TouchX - IInput.TouchDX);
				
				int i=0;
				for( LItem lt: dayItems ) {
					lt.sprite.x = vipdraw.x +  75+i*80;
					i++;
				}
				
				i=0;
				for( LItem lt: shopItems ) {
					lt.sprite.x = vipdraw.x +  75+i*80;
					i++;
				}
				
				IInput.TouchDX = IInput.TouchX;
			}
			
			if( IInput.OnTouchUp ) {
				// A release within 200 pixels of the origin snaps back. A drag to the right steps
				// to the previous level and one to the left to the next, with the panel sliding
				// 480 out and back in.
				if ( vipdraw.x > -200 &&  vipdraw.x < 200 ) {
					vipdraw.slideTo(0,0,20);
					
					int i=0;
					for( LItem lt: dayItems ) {
						lt.sprite.slideTo( 75+i*80, 175  , 20 );
						i++;
					}
					
					i=0;
					for( LItem lt: shopItems ) {
						lt.sprite.slideTo( 75+i*80, 465  , 20 );
						i++;
					}
				}else {
					if( vipdraw.x > 0) {
						index--;
						
						vipdraw.addAction( IPlane.action.move ,480
								,0, 10 );
						vipdraw.addAction( IPlane.action.wait, 5);
						vipdraw.addAction( IPlane.action.move ,-480,0
								,0,0,20 );
						int i=0;
						for( LItem lt: dayItems ) {
							lt.sprite.addAction( IPlane.action.move , 75+i*80+480 
									, 175 , 10 );
							i++;
						}
						i = 0;
						for( LItem lt: shopItems ) {
							lt.sprite.addAction( IPlane.action.move , 75+i*80+480 
									, 465 , 10 );
							i++;
						}
						
						
					} else {
						index++;
						
						vipdraw.addAction( IPlane.action.move ,-480
								,0, 10 );
						vipdraw.addAction( IPlane.action.wait, 5);
						vipdraw.addAction( IPlane.action.move ,480,0
								,0,0,20 );
						int i=0;
						for( LItem lt: dayItems ) {
							lt.sprite.addAction(IPlane.action.move , -480
									, 175 , 75+i*80,175,175,20 );
							i++;
						}
						i = 0;
						for( LItem lt: shopItems ) {
							lt.sprite.addAction(IPlane.action.move , -480
									, 465 , 75+i*80,465,465,20 );
							i++;
						}
						
					}
					
					// Wraps around the levels: swiping right at index 0 gives -1, which becomes
					// the last level.
					if( index < 0 ) {
						index = point.length - 1 ;
					} else if( index >= point.length ) {
						index = 0 ;
					} 
					drawVip();
				}
				pointT.x = 130 + index*15;
			}
		}
		
		// Item sprites need their own update every frame for the fade-in actions added in drawVip
		// to run.
		int i = 0;
		for( i = 0 ;i< dayItems.size();i++  ) {
			dayItems.get(i).update();
		}
		for(i = 0 ;i< shopItems.size();i++  ) {
			shopItems.get(i).update();
		}			
		
			
	}

	/**
	 * dayGet and vipMsg get disposeMin, and the bitmaps from dayGetB and vipB are recycled here
	 * one by one.
	 */
	@Override
	public void dispose() {
		close.dispose();
		vip.dispose();
		back.dispose();
		getPay.dispose();
		dayGet.disposeMin();
		dayGetB[0].recycle();
		dayGetB[1].recycle();
		dayGetB = null ;
		vipMsg.disposeMin();
		vipB[0].recycle();
		vipB[1].recycle(); 
		vipB[2].recycle();
		vipB[3].recycle();
		vipB = null ;
		
		scrollbar.dispose();
		draw.dispose();
		pointT.dispose();
		vipback.dispose();
		vipdraw.dispose();
		
		int j=0;
		for( j=0;j<point.length;j++ ) {
			point[j].dispose();
		}
		
		for( IButton pay: pays ) {
			pay.dispose();
		}
		
		for(j = 0 ;j< dayItems.size();j++  ) {
			dayItems.get(j).dispose();
		}
		for(j = 0 ;j< shopItems.size();j++  ) {
			shopItems.get(j).dispose();
		}	
		
		dayItems.clear();
		shopItems.clear();
		
		viewport.dispose();
	}
	
	/**
	 * The local vip (a DVip for index) shadows the LVip field of the same name. Each centered line
	 * uses the panel width 442; for example a 200-pixel line starts at x = 121.
	 */
	public void drawVip() {
		DVip vip = RV.vips.get( index );
		
		vipdraw.clearBitmap();
		vipdraw.drawBitmap(RF.loadBitmap("pay/vsp_text.png"), 0, 0 , true);
		
		vipdraw.drawBitmap( RF.loadBitmap("vip/vip"+vip.level+".png")  , 191 ,15,true );
		
		String s1 = "充值"+vip.cost+"0钻石获得VIP"+vip.level ;
		Paint p = new Paint();
		p.setTextSize( 14 );
		int w = IFont.GetWidth( s1 , p );		
		vipdraw.drawText( colorTag +"\\s[14]" + s1 , (442 - w )/2  , 40 );
		
		
		p.setTextSize( 16 );
		w = IFont.GetWidth( vip.msg , p );
		vipdraw.drawText( colorTag +"\\s[16]" + vip.msg , (442 - w )/2  , 110 );
		
		vipdraw.drawText( colorTag +"\\s[15]"  + "可兑换体力\\c[40,221,31]"+vip.energy+colorTag+"次"  , 70  , 290 );
		vipdraw.drawText( colorTag +"\\s[15]"  + "可兑换金币\\c[40,221,31]"+ vip.money+colorTag+"次", 250 , 290 );
		
		vipdraw.drawText( colorTag +"\\s[15]"  + "可购买衣夹\\c[40,221,31]"+ vip.equip+colorTag+"次", 70 , 320 );
		vipdraw.drawText( colorTag +"\\s[15]"  + "练习室经验加成\\c[40,221,31]"+ vip.test+colorTag+"%", 250 , 320 );
		vipdraw.drawText( colorTag +"\\s[15]"  + "可同时接受通告\\c[40,221,31]"+ vip.task+colorTag+"则" , 70 , 350  );
		vipdraw.drawText( colorTag +"\\s[15]"  + "每天可约会\\c[40,221,31]"+ vip.date+colorTag+"次"  , 250 , 350  );
		vipdraw.drawText( colorTag +"\\s[15]"  + "每\\c[40,221,31]"+ vip.tl+colorTag+"分钟恢复一点体力" , 70 , 380  );
		// The stored mission value is multiplied by 5 for display.
		vipdraw.drawText( colorTag +"\\s[15]"  + "每天购买通关卷\\c[40,221,31]"+ vip.mission*5+colorTag+"张"  , 250 , 380  );
		
		vipdraw.updateBitmap();
		
		// Old item sprites are disposed before the lists are cleared so their resources are
		// released.
		int i;
		for(i=0;i<dayItems.size();i++) {
			dayItems.get(i).dispose() ;
		}
		dayItems.clear();
		for(i=0;i<shopItems.size();i++) {
			shopItems.get(i).dispose() ;
		}
		shopItems.clear();
		
		i = 0 ;
		// Items sit 80 apart from x = 75, at y 175 (daily) or 465 (shop), shifted -800 while the
		// panel is hidden. Each starts transparent and fades in after a 20-frame wait.
		for( DGet.item it : vip.day.list ) {
			LItem li = new LItem(it.id , it.type , 75+ i*80, (isShowVip ? 0 : -800) + 175 , 2+i , viewport );
			if( it.num > 0 ) {
				li.drawNum( it.num );
			}
			li.sprite.opacity = 0 ;
			li.sprite.addAction(IPlane.action.wait,  20);
			li.sprite.addAction(IPlane.action.fade,  0,1,  20);
			dayItems.add(li);
			i++ ;
		}
		
		i = 0 ;
		for( DGet.item it : vip.shop.list ) {
			LItem li = new LItem(it.id , it.type , 75+ i*80, (isShowVip ? 0 : -800)+465 , 2+i , viewport );
			if( it.num > 0 ) {
				li.drawNum( it.num );
			}
			li.sprite.opacity = 0 ;
			li.sprite.addAction(IPlane.action.wait,  20);
			li.sprite.addAction(IPlane.action.fade,  0,1,  20);
			shopItems.add(li);
			i++ ;
		}
		
	}
}
