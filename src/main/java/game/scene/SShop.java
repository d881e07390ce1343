/*
 * Runs the store screen: it builds a background, a close button, a top-up button, a currency strip
 * and four tab checks, and hands one shared scrolling viewport to a single tab logic object at a
 * time. Each frame, update() lets touch handling and the reward popup (mGet) claim the frame
 * first. Then it runs the active tab logic, and then checks the pay, close and tab controls.
 * Switching tabs disposes the old logic, resets the viewport and creates and inits a new one.
 * Draws and purchases go through two-phase RT.Event objects posted to RV.rTask: SEvent calls
 * LShop, and EEvent refreshes the currency strip and the affected row.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DEquipCof;
import game.data.DGShop;
import game.data.DGet;
import game.data.DItemCof;
import game.data.DPShop;
import game.data.DVip;
import game.logic.LItem;
import game.logic.LShop;
import game.mini_other.MGet;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class SShop extends SBase {
	
	ISprite back;
	
	IButton close;
	
	IButton pay;
	
	ISprite money;
	
	/**
	 * The four tab checks, each handed this same list through setOtherCheck so they act as one
	 * group.
	 */
	List<ICheck> checks;
	
	IViewport viewport;
	
	/**
	 * The active tab logic; only one exists at a time, and it is replaced whenever a different tab
	 * is touched.
	 */
	FBase doLogic;
	
	/**
	 * Position of the active tab. It starts at 0 to match the LCard created in Init and the first
	 * check, which is created selected.
	 */
	int index;
	
	MGet mGet;
	
	@Override
	public void Init() {
		back = new ISprite(RF.loadBitmap("store/store_back.jpg"));
		close = new IButton(RF.loadBitmap("store/back_0.png"),RF.loadBitmap("store/back_1.png"));
		close.setZ(2);
		close.setX(5);
		close.setY(5);
		
		pay = new IButton(
				RF.loadBitmap("store/chongzhi_0.png"),
				RF.loadBitmap("store/chongzhi_1.png"));
		pay.setZ(3);
		pay.setX(375);
		pay.setY(80);
		
		checks = new ArrayList<ICheck>();
		String[] name = new String[]{"fudai","xiangou","gouwu","viplibao"};
		// Only i==0 passes true as the last constructor argument, so the first tab starts
		// selected; the tabs sit 112 px apart at x 16, 128, 240 and 352.
		for(int i=0; i<4; ++i){
			ICheck c = new ICheck(RF.loadBitmap("store/"+name[i]+"_1.png"),
					RF.loadBitmap("store/"+name[i]+"_0.png"), "", null,
					i==0);
			c.setZ(i+5);
			c.setX(16 + i*112);
			c.setY(134);
			c.setOtherCheck(checks);
			checks.add(c);
		}
		// A 325x30 strip that updateMoney fills with gems at x 5, money at x 120 and goodwill at x
		// 235.
		money = new ISprite(IBitmap.CBitmap(325, 30));
		money.setZ(10);
		money.x = 55;
		money.y = 89;
		updateMoney();
		
		// The card tab uses y 170 and height 598; the other tabs use y 190 and height 578, so
		// every layout ends at 768.
		viewport = new IViewport(16, 170, 446, 598);
		doLogic = new LCard(viewport);
		doLogic.init();
		mGet = new MGet();
		index = 0;

		if(RV.save.teachIndex == 54)
			RV.teach.addTask("秋天", "点击\\c[255,0,0]限购特惠\\c[255,202,127]", 128, 130, 0.22f, 0.12f);
	}
	
	/**
	 * Rebuilds the currency strip from RV.User. Tab events call it after a successful draw or
	 * purchase, so it clears the bitmap before drawing again.
	 */
	public void updateMoney(){
		money.clearBitmap();
		money.drawText(RF.getSColor2()+"\\s[18]"+RV.User.gem, 5, 0);
		money.drawText(RF.getSColor2()+"\\s[18]"+RF.makerMoney(RV.User.money), 120, 0);
		money.drawText(RF.getSColor2()+"\\s[18]"+RV.User.goodwill, 235, 0);
		money.updateBitmap();
	}
	
	@Override
	public void update() {
		//mGet当前运行任务
		if (RF.updateTouch() || mGet.update()) return;
		//运行逻辑任务
		if (doLogic != null) doLogic.update();
		
		if(RV.save.teachIndex == 16)
			RV.teach.addTask("秋天", "这个比刚才那个厉害多了！我们赶快回去换上吧~点击按钮"
					+ "回到大地图~", close);
		if(RV.save.teachIndex == 57)
			RV.teach.addTask("秋天", "我们赶快回去拆开礼包看看都有些什么吧？点击按钮"
					+ "回到大地图~", close);
		pay.update();
		// Pay differs from close only in setting RV.isShowPay before returning to SMain; both
		// dispose this scene before IVal.scene is swapped.
		if(pay.isClick()){
			dispose();
			RV.isShowPay = true;
			IVal.scene = new SMain();
			return ;
		}
		
		close.update();
		if (close.isClick()) {
			dispose();
			IVal.scene = new SMain();
			return;
		}
		
		// The first tab reporting mouseOn decides the frame. Touching the tab that is already
		// active returns without rebuilding anything, which also skips any tabs after it.
		for(int i=0; i<4; ++i){
			ICheck c = checks.get(i);
			c.update();
			if (c.mouseOn){
				if (i==index) return;
				index = i;
				if (doLogic != null) doLogic.dispose();
				// Resets the scroll offset so the new list starts at its top rather than at the
				// old tab's scroll position.
				viewport.oy = 0;
				if(i==0){
					viewport.y = 170;
					viewport.height = 598;
					doLogic = new LCard(viewport);
					doLogic.init();
				} else if(i==1){
					viewport.y = 190;
					viewport.height = 578;
					doLogic = new LPshop(viewport);
					doLogic.init();
				} else if(i==2){
					viewport.y = 190;
					viewport.height = 578;
					doLogic = new LGshop(viewport);
					doLogic.init();
				} else if(i==3){
					viewport.y = 190;
					viewport.height = 578;
					doLogic = new LVshop(viewport);
					doLogic.init();
				}
				return;
			}
		}
	}

	/**
	 * Tab logic sprites live inside the viewport, so doLogic is disposed before the viewport.
	 */
	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		for(int i=0; i<4; ++i){
			checks.get(i).dispose();
		}
		checks.clear();
		doLogic.dispose();
		viewport.dispose();
		money.dispose();
		pay.dispose();
	}
	
	
	/**
	 * Contract for tab logic: init once after construction, update every frame while active, and
	 * dispose once when the tab is replaced or the scene closes.
	 */
	abstract class FBase{
		abstract void init();
		abstract void update();
		abstract void dispose();
	}
	
	/**
	 * Gold and gem card draw tab, with one free gold draw and one free gem draw each limited by a
	 * cooldown.
	 */
	class LCard extends FBase{
		ISprite card1;
		ISprite card2;
		ISprite draw1;
		ISprite draw2;
		IButton gb1;
		IButton gb2; //9w 金币 10连抽
		IButton db1;
		IButton db2;

		ISprite line;

		IViewport viewport;
		
		public LCard(IViewport vp){
			viewport = vp;
		}
		
		/**
		 * Pairs of normal and pressed images: free, paid gold single and paid gem single. After a
		 * free draw, the paid pair is swapped onto gb1 or db1.
		 */
		Bitmap[] bt;
		@Override
		void init() {
			card1 = new ISprite(RF.loadBitmap("store/jinbi_back.png"), viewport);
			card1.x = 60; card1.y = 20;card1.setZ(50);
			card2 = new ISprite(RF.loadBitmap("store/zuanshi_back.png"), viewport);
			card2.x = 60; card2.y = 320;card2.setZ(51);

			line = new ISprite(RF.loadBitmap("store/line.png"), viewport);
			line.x=2;line.y=299;line.setZ(50);

			bt=new Bitmap[]{
					RF.loadBitmap("store/free_0.png"),
					RF.loadBitmap("store/free_1.png"),
					RF.loadBitmap("store/jinbichou1_0.png"),
					RF.loadBitmap("store/jinbichou1_1.png"),
					RF.loadBitmap("store/zuanchou1_0.png"),
					RF.loadBitmap("store/zuanchou1_1.png")
			};
			// The free gold image is shown when RV.time-600 is at least moneyCard[1] and
			// moneyCard[0] is above zero. For example, moneyCard[1]=1000 and RV.time=1700 give
			// 1100 >= 1000, so the free image is shown.
			boolean f = true;
			if (RV.time-600 >= RV.User.moneyCard[1] && RV.User.moneyCard[0] > 0)
				f = false;
			gb1 = new IButton(f?bt[2]:bt[0], f?bt[3]:bt[1], "", viewport, false);
			gb1.setX(70);gb1.setY(225);gb1.setZ(50);

			gb2 = new IButton(
					RF.loadBitmap("store/jinbichou10_0.png"),
					RF.loadBitmap("store/jinbichou10_1.png"),
					"", viewport, false);
			gb2.setX(250);gb2.setY(225);gb2.setZ(50);


			// The free gem image is shown once RV.time-144000 has reached gemCard; before that the
			// paid gem image is used.
			f = false;
			if (RV.time-144000 < RV.User.gemCard)
				f = true;
			db1 = new IButton(f?bt[4]:bt[0], f?bt[5]:bt[1], "", viewport, false);
			db1.setX(70);db1.setY(525);db1.setZ(50);

			db2 = new IButton(
					RF.loadBitmap("store/zuanchou10_0.png"),
					RF.loadBitmap("store/zuanchou10_1.png"),
					"", viewport, false);
			db2.setX(250);db2.setY(525);db2.setZ(50);

			
			// Text strips under the single-draw buttons, filled by updateDraw with the remaining
			// time until the next free draw.
			draw1 = new ISprite(IBitmap.CBitmap(130, 30), viewport);
			draw1.x=72;draw1.y=270;draw1.setZ(50);
			draw1.drawText(""); draw1.updateBitmap();

			draw2 = new ISprite(IBitmap.CBitmap(130, 30), viewport);
			draw2.x=72;draw2.y=570;draw2.setZ(50);
			draw2.drawText(""); draw2.updateBitmap();

		}
		
		/**
		 * Gold line: if moneyCard[0] is 0 or less it says the daily free draws are used up; if the
		 * cooldown is still running it shows moneyCard[1]-(RV.time-600); otherwise it is left
		 * blank. For example, moneyCard[1]=1000 and RV.time=1300 give t=700, so 300 remains.
		 */
		public void updateDraw(){
			draw1.clearBitmap();
			long t = RV.time-600;

			if (RV.User.moneyCard[0]<=0){
				draw1.drawText("\\s[14]今日免费次数已用完", 0, 0);
			}
			else if (t < RV.User.moneyCard[1]) {
				t = RV.User.moneyCard[1] - t;
				String ts = RF.makerTimeAll((int)t) + RF.getSColor2() + " 后免费";
				draw1.drawText("\\s[16]\\c[0,255,0]" + ts, 0, 0);
			}
			draw1.updateBitmap();

			draw2.clearBitmap();
			// Gem line uses the same rule with a cooldown of 144000 and no daily count.
			t = RV.time-144000;
			if (t <= RV.User.gemCard) {
				t = RV.User.gemCard - t;
				String ts = RF.makerTimeAll((int)t) + RF.getSColor2() + " 后免费";
				draw2.drawText("\\s[16]\\c[0,255,0]" + ts, 0, 0);
			}
			draw2.updateBitmap();
		}

		@Override
		void dispose() {
			card1.dispose();
			card2.dispose();
			gb1.dispose();
			gb2.dispose();
			db1.dispose();
			db2.dispose();

			line.dispose();

			draw1.dispose();
			draw2.dispose();
		}
		
		/**
		 * Frame counter that redraws the countdowns on the first frame and then once every 61
		 * frames: the sequence 60, 59 … 0 is followed by a reset to 60.
		 */
		int time=0;
		/**
		 * update also sets 5 for a free gold draw and 6 for a free gem draw; EEvent uses these
		 * values to swap the button images.
		 */
		int type=0; // 1:金币一次 2:金币十连 3:钻石一次  4:钻石十连抽
		@Override
		void update() {
			if (time<=0) time = 60;
			else  --time;

			if (time==60) updateDraw();

			if (RV.save.teachIndex == 12)
				RV.teach.addTask("秋天", "太好啦，正赶上福袋商店免费抽取的时间，点击按钮看"
						+ "看我们能抽到什么？", 80, 390, 0.3f, 0.1f);
			if (RV.save.teachIndex == 14){
				RV.teach.addTask("秋天", "你好棒啊~等会儿我们可以穿戴在身上了~");
				RV.teach.addTask("秋天", "不过这个好像还不够好，再试试用钻石抽取吧，点击按钮抽取。", 80, 690, 0.3f, 0.1f);

			}

			gb1.update();
			// A free gold draw needs the cooldown passed and moneyCard[0] above zero; otherwise a
			// paid single draw needs 10000 money. Returning on a failed check skips the other
			// buttons this frame.
			if (gb1.isClick()){
				long t = RV.time-600;
				if (t > RV.User.moneyCard[1] && RV.User.moneyCard[0] > 0) {
					type = 5;
				} else {
					if (RV.User.money < 10000) {
						MainActivity.ShowToast("金币不足");
						return;
					}
					type = 1;
				}
				RV.rTask.SetMainEvent(draw);
			}
			gb2.update();
			if (gb2.isClick()){
				// Ten gold draws need 90000, which is nine times the single price.
				if (RV.User.money < 90000) {
					MainActivity.ShowToast("金币不足");
					return;
				}
				type = 2;
				RV.rTask.SetMainEvent(draw);
			}

			db1.update();
			// A free gem draw needs only the cooldown passed; otherwise a paid single draw needs
			// 280 gems, and ten draws need 2520, which is nine times 280.
			if (db1.isClick()){
				long t = RV.time-144000;
				if (t > RV.User.gemCard){
					type=6;
				}else {
					if (RV.User.gem < 280) {
						MainActivity.ShowToast("钻石不足");
						return;
					}
					type = 3;
				}
				RV.rTask.SetMainEvent(draw);
			}
			db2.update();
			if (db2.isClick()){
				if (RV.User.gem < 2520) {
					MainActivity.ShowToast("钻石不足");
					return;
				}
				type = 4;
				RV.rTask.SetMainEvent(draw);
			}
		}
		
		/**
		 * SEvent performs the draw for the current type. EEvent shows the result through mGet only
		 * when drawCard returned a result; after a free draw it switches the button to its paid
		 * images, then refreshes the currency and countdowns.
		 */
		RT.Event draw = new RT.Event() {
			DGet get;
			@Override
			public boolean SEvent() {
				get = LShop.drawCard(type);
				return false;
			}
			
			@Override
			public boolean EEvent() {
				if (get != null) {
					mGet.init(get, "");
					if (type==5)
						gb1.setBitmap(bt[2], bt[3], false);
					else if (type==6)
						db1.setBitmap(bt[4],bt[5],false);
					updateMoney();
					updateDraw();
				}
				return false;
			}
		};

	}
	
	/**
	 * Limited offers from RV.pShops. Each offer shows an original and a current price and can be
	 * bought once.
	 */
	class LPshop extends FBase{
		IViewport viewport;
		ISprite[] list;
		IButton[] buttons;
		int endPos;
		/**
		 * Buy normal, buy pressed, and the already-bought image, which is used for both states of
		 * a bought row.
		 */
		Bitmap[] bt;

		public LPshop(IViewport vp){
			viewport = vp;
		}
		
		@Override
		void init() {
			list = new ISprite[RV.pShops.size()];
			buttons = new IButton[RV.pShops.size()];
			Bitmap[] back={
					RF.loadBitmap("store/sale_bar1.png"),
					RF.loadBitmap("store/pay_sp.png") };

			bt = new Bitmap[]{
					RF.loadBitmap("store/buy_0.png"),
					RF.loadBitmap("store/buy_1.png"),
					RF.loadBitmap("store/abuy_0.png")
			};

			for(int i=0; i<list.length; ++i){
				DPShop shop = RV.pShops.get(i);
				ISprite sp = new ISprite(IBitmap.CBitmap(428, 96), viewport);
				sp.drawBitmap(back[0], 0, 0, false);
				DItemCof item = (DItemCof) LItem.drawFor(sp, shop.eid, 0, 40, 20, 0);
				sp.drawText(RF.getSColor2() + "\\s[20]" + item.name, 110, 15);

				String msg = new String(item.msg);
				// A description longer than 12 characters gets a single line-break escape after
				// its 12th character. For example, 20 characters become 12, then a break, then 8;
				// longer text is not broken again.
				if(msg.length() > 12){
					StringBuffer sb = new StringBuffer(msg);
					sb.insert(12, "\\n");
					msg = sb.toString();
				}
				sp.drawText(RF.getSColor2() + "\\s[16]" + msg, 110, 45);

				Paint p = new Paint();
				p.setTextSize(14.0f);
				String str = "原价:"+shop.yprice;
				// The width of the price text at size 14 puts the currency icon just after it at
				// w+332. The icon is picked from hb by shop.type.
				int w = IFont.GetWidth(str, p);
				sp.drawText(RF.getSColor2() + "\\s[14]原价:"+shop.yprice, 330, 48);
				String[] hb = new String[]{"store/zuanshi.png", "store/jinbi.png", "store/haogandu.png"};
				sp.drawBitmap(RF.loadBitmap(hb[shop.type]), w+332, 50, true);
				sp.drawBitmap(RF.loadBitmap("store/redline.png"), 320, 54, true);
				str = "现价:"+shop.price;
				w = IFont.GetWidth(str, p);
				sp.drawText(RF.getSColor2() + "\\s[14]现价:"+shop.price, 330, 70);
				sp.drawBitmap(RF.loadBitmap(hb[shop.type]), w+332, 72, true);

				sp.drawBitmap(back[1], -3, 0, false);
				sp.updateBitmap();
				// Rows are 96 px high and placed 109 px apart, so row 2 sits at y 223.
				sp.x = 10; sp.y = i*109 + 5;
				sp.setZ(i);
				list[i] = sp;
				
				// goodItems maps a shop tag to a purchase count; any count above 0 marks the offer
				// as bought.
				int t = 0;
				Object time = RV.User.goodItems.get(shop.tag);
				if(time!=null)t=(Integer) time;
				IButton bu = new IButton(t > 0 ? bt[2] : bt[0], t > 0 ? bt[2] : bt[1], "", viewport, false);
				bu.setX(345); bu.setY(i*109 + 15);
				bu.setZ(i+2);
				bu .tag = shop;
				buttons[i] = bu;
			}
			// Largest scroll offset. For example, 8 rows give 8*109-578 = 294.
			endPos = list.length * 109 - viewport.height;
			// These two bitmaps are used only to compose the rows here, so they are recycled once
			// every row is drawn.
			back[0].recycle();back[1].recycle();
		}
		
		int index=0;
		@Override
		void update() {
			// While the list is being dragged or is still scrolling, clicks are ignored.
			if (RF.move_bar(viewport, endPos) || RF.auto_bar(viewport, endPos)) return;

			if (RV.save.teachIndex == 55)
				RV.teach.addTask("秋天", "点击购买\\c[255,0,0]强化组合礼包\\c[255,202,127]。"
						, 348, 420, 0.2f, 0.09f);

			for(int i=0; i<buttons.length; ++i){
				buttons[i].update();
				if (buttons[i].isClick()){
					shop = (DPShop) buttons[i].tag;
					int t = 0;
					Object time = RV.User.goodItems.get(shop.tag);
					if(time!=null)t=(Integer) time;
					// Tutorial step 56 advances on any click, before the bought and progress
					// checks.
					if(RV.save.teachIndex == 56) ++RV.save.teachIndex;
					if(t>0){
						MainActivity.ShowToast("已购买");
						return ;
					}
					else if (RV.save.teachIndex != 0 && RV.save.teachIndex < 50) {
						MainActivity.ShowToast("通关第八关后可以购买");
						return ;
					}
					RV.rTask.SetMainEvent(buy);
					index=i;
				}
			}
		}


		/**
		 * Posts a purchase for the clicked offer. On success, EEvent marks the row with the bought
		 * image and refreshes the currency strip.
		 */
		RT.Event buy = new RT.Event() {
			boolean succeeded;
			@Override
			public boolean SEvent() {
				succeeded = LShop.buyGoods(2, shop.id, 1);
				return false;
			}

			@Override
			public boolean EEvent() {
				if (succeeded){
					MainActivity.ShowToast("购买成功");
					buttons[index].setBitmap(bt[2], bt[2], false);
					updateMoney();
				}
				return false;
			}
		};
		
		DPShop shop;
		
		@Override
		void dispose() {
			// The buttons use disposeMin, and the shared bt bitmaps are recycled once afterwards.
			for(int i=0; i<list.length; ++i){
				list[i].dispose();
				buttons[i].disposeMin();
			}
			bt[0].recycle();
			bt[1].recycle();
			bt[2].recycle();
			bt=null;
			buttons=null;
			list=null;
		}
		
	}
	
	/**
	 * Regular store from RV.gShops. Purchases repeat, each adds to a per-tag count, and the price
	 * rises with that count.
	 */
	class LGshop extends FBase{
		IViewport viewport;
		ISprite[] list;
		IButton[] buttons;
		int endPos;
		/**
		 * Kept as a field because updateItem redraws a row after each purchase; the bitmaps are
		 * recycled in dispose.
		 */
		Bitmap[] back;
		
		public LGshop(IViewport vp){
			viewport = vp;
		}
		
		@Override
		void init() {
			list = new ISprite[RV.gShops.size()];
			buttons = new IButton[RV.gShops.size()];

			back = new Bitmap[]{
					RF.loadBitmap("store/sale_bar1.png"),
					RF.loadBitmap("store/pay_sp.png") };

			Bitmap[] bt={RF.loadBitmap("store/buy_0.png"),
					RF.loadBitmap("store/buy_1.png")};

			for(int i=0; i<list.length; ++i){
				DGShop shop = RV.gShops.get(i);
				ISprite sp = new ISprite(IBitmap.CBitmap(428, 96), viewport);
				updateItem(sp, shop);
				sp.updateBitmap();
				sp.x = 10; sp.y = i*109 + 5;
				sp.setZ(i);
				list[i] = sp;
				
				IButton bu = new IButton(bt[0], bt[1], "", viewport, false);
				bu.setX(345); bu.setY(i*109 + 25);
				bu.setZ(i+2);
				bu.tag = shop;
				buttons[i] = bu;
			}
			endPos = list.length * 109 - viewport.height;
		}
		
		/**
		 * Redraws one row in place. etype 0 reads the config as an item and etype 1 as equipment;
		 * the "mission" tag draws a count of 5 and appends ×5 to the name.
		 */
		void updateItem(ISprite sp, DGShop shop){
			sp.clearBitmap();
			sp.drawBitmap(back[0], 0, 0, false);
			Object cof = LItem.drawFor(sp, shop.eid, shop.etype, 10, 17, shop.tag.equals("mission") ? 5 : 0);
			String name = null;
			String msg = null;
			if (shop.etype == 0){
				DItemCof ic = (DItemCof) cof;
				name = ic.name; if(shop.tag.equals("mission")) name += " ×5";
				msg = new String(ic.msg);
			}else if(shop.etype==1){
				DEquipCof ic = (DEquipCof) cof;
				name = ic.name;
				msg = new String(ic.msg);
			}
			Paint p = new Paint();
			p.setTextSize(20.0f);
			int w = IFont.GetWidth(name, p);
			sp.drawText(RF.getSColor2() + "\\s[20]"+name, 80, 15);

			int t=0;
			Object time;
			// For any tag except "a", the row shows the purchase count against a limit read from
			// the VIP entry for the user's level, chosen by tag.
			if(!shop.tag.equals("a")){
				time = RV.User.goodItems.get(shop.tag);
				if(time!=null)t=(Integer) time;
				DVip vip = RV.vips.get(RV.User.vipLevel);
				int en = 0;
				if(shop.tag.equals("missiong")) en=10;
				if(shop.tag.equals("mission")) en=vip.mission;
				if(shop.tag.equals("energy")) en=vip.energy;
				if(shop.tag.equals("money")) en=vip.money;
				if(shop.tag.equals("equip")) en=vip.equip;
				sp.drawText(RF.getSColor2() + "\\s[13](已购买次数"+t+" / "+en+")", 90 + w, 20);
			}
			if (msg.length() > 14){
				StringBuffer sb = new StringBuffer(msg);
				sb.insert(14, "\\n");
				msg = sb.toString();
			}
			sp.drawText(RF.getSColor2() + "\\s[16]" + msg, 80, 45);
			p.setTextSize(14.0f);
			// Each earlier purchase adds 2 to the price. For example, a base of 50 with 3
			// purchases gives 56.
			int price = shop.price + t*2;
			String str = "售价:"+price;
			w = IFont.GetWidth(str, p);

			String[] hb = new String[]{"store/zuanshi.png", "store/jinbi.png", "store/haogandu.png"};
			// Centres the price text and a 16 px icon in a 76 px column at x 335. For example,
			// w=44 gives text at (76-60)/2+335 = 343 and the icon at 387.
			sp.drawText(RF.getSColor2() + "\\s[14]售价:"+price, (76-(w+16))/2+335, 60);
			sp.drawBitmap(RF.loadBitmap(hb[shop.type]), (76-(w+16))/2+335+w, 62, true);
			sp.updateBitmap();
		}
		
		int index=0;
		@Override
		void update() {
			if (RF.move_bar(viewport, endPos) || RF.auto_bar(viewport, endPos)) return;
			for(int i=0; i<buttons.length; ++i){
				buttons[i].update();
				if (buttons[i].isClick()){
					// The same tutorial range blocks buying; returning after one click means at
					// most one purchase is posted per frame.
					if(RV.save.teachIndex != 0&&RV.save.teachIndex < 50){
						MainActivity.ShowToast("通关第八关后可以购买");
						return;
					}
					shop=(DGShop) buttons[i].tag;
					RV.rTask.SetMainEvent(buy);
					index = i;
					return;
				}
			}
		}
				

		/**
		 * On success, EEvent redraws the bought row so its count and raised price are current.
		 */
		RT.Event buy = new RT.Event() {
			boolean succeeded;
			@Override
			public boolean SEvent() {
				succeeded = LShop.buyGoods(1, shop.id, 1);
				return false;
			}

			@Override
			public boolean EEvent() {
				if (succeeded){
					MainActivity.ShowToast("购买成功");
					updateMoney();
					updateItem(list[index], shop);
				}
				return false;
			}
		};

		DGShop shop;
		
		@Override
		void dispose() {
			for(int i=0; i<list.length; ++i){
				list[i].dispose();
				buttons[i].dispose();
			}
			back[0].recycle();
			back[1].recycle();
			back=null;
			buttons=null;
			list=null;
		}
		
	}
	
	/**
	 * VIP packs, one row per RV.vips entry. Each pack costs gems and needs at least its VIP level.
	 */
	class LVshop extends FBase{
		IViewport viewport;
		ISprite[] list;
		IButton[] buttons;
		int endPos;
		/**
		 * VIP id of the last clicked row, read by the buy event.
		 */
		int id;

		Bitmap[] bt;
		Bitmap back;
		
		public LVshop(IViewport vp){
			viewport = vp;
		}
		
		@Override
		void init() {
			list = new ISprite[RV.vips.size()];
			buttons = new IButton[RV.vips.size()];

			back = RF.loadBitmap("store/sale_bar2.png");

			bt = new Bitmap[]{RF.loadBitmap("store/buy_0.png"),
					RF.loadBitmap("store/buy_1.png"),
					RF.loadBitmap("store/abuy_0.png")};
			for(int i=0; i<list.length; ++i){
				DGet sd = RV.vips.get(i).shop;
				ISprite sp = new ISprite(IBitmap.CBitmap(428, 106), viewport);
				updateItem(sp, sd, RV.vips.get(i).level);
				sp.updateBitmap();
				sp .x = 10; sp.y = i*113 + 5;
				sp.setZ(i);
				list[i] = sp;
				// vipShop[i]==1 marks the pack as bought and shows the bought image for both
				// button states.
				IButton bu = new IButton(RV.User.vipShop[i]==1?bt[2]:bt[0],
						RV.User.vipShop[i]==1?bt[2]:bt[1], "", viewport, false);
				bu.setX(345); bu.setY(i*113 + 30);
				bu.setZ(i+2);
				bu .tag = RV.vips.get(i);
				buttons[i] = bu;			
			}
			endPos = list.length * 113 - viewport.height;
		}
		
		/**
		 * Draws the pack contents 72 px apart from x 10, then the price 80+lv*70 with a gem icon.
		 * For example, level 3 costs 290.
		 */
		void updateItem(ISprite sp, DGet get, int lv){
			sp.clearBitmap();
			sp.drawBitmap(back, 0, 0, false);
			sp.drawText(RF.getSColor2() + "\\s[16]" + "仅VIP"+ lv+"可购买", 10, 7);
			for (int i = 0; i < get.list.size(); ++i){
				DGet.item it = get.list.get(i);
				LItem.drawFor(sp, it.id, it.type, i*72 + 10, 30, it.num);
			}
			Paint p = new Paint();
			p.setTextSize(14.0f);
			int price = 80+lv*70;
			String str = "售价:"+price;
			int w = IFont.GetWidth(str, p);

			String[] hb = new String[]{"store/zuanshi.png", "store/jinbi.png", "store/haogandu.png"};
			sp.drawText(RF.getSColor2() + "\\s[14]售价:"+price, (76-(w+16))/2+335, 70);
			sp.drawBitmap(RF.loadBitmap(hb[0]), (76-(w+16))/2+335+w, 72, true);
			sp.updateBitmap();
		}
		
		int index=0;
		@Override
		void update() {
			if (RF.move_bar(viewport, endPos) 
					|| RF.auto_bar(viewport, endPos)) return;
			for(int i=0; i<buttons.length; ++i){
				buttons[i].update();
				if (buttons[i].isClick()){
					DVip vip=(DVip) buttons[i].tag;
					id = vip.id;

					// Gems are checked before the VIP level, so a user short on both sees only the
					// gem message; index is stored even when the purchase is refused.
					int price = 80+vip.level*70;
					if (RV.User.gem < price){
						MainActivity.ShowToast("钻石不足");
					}
					else if (RV.User.vipLevel < vip.level){
						MainActivity.ShowToast("充值至" + vip.level + "即可购买");
					}
					else RV.rTask.SetMainEvent(buy);
					index=i;
				}
			}
		}

		/**
		 * On success, EEvent refreshes the currency strip and shows the bought image on the
		 * clicked row.
		 */
		RT.Event buy = new RT.Event() {
			boolean succeeded;
			@Override
			public boolean SEvent() {
				succeeded = LShop.buyGoods(3, id, 1);
				return false;
			}

			@Override
			public boolean EEvent() {
				if (succeeded){
					MainActivity.ShowToast("购买成功");
					updateMoney();
					buttons[index].setBitmap(bt[2], bt[2], false);
				}
				return false;
			}
		};
		
		@Override
		void dispose() {
			// Row sprites and buttons are disposed first, then the shared button and background
			// bitmaps are recycled and the arrays cleared.
			for(int i=0; i<list.length; ++i){
				list[i].dispose();
				buttons[i].dispose();
			}
			bt[0].recycle();
			bt[1].recycle();
			bt[2].recycle();
			bt = null;
			back.recycle();
			back = null;
			buttons = null;
			list = null;
		}
		
	}
	
}
