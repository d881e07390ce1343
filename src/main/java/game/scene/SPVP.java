/*
 * Drives the PVP opponent screen. Build reads the mode from the first argument: mode 0 makes the
 * first update queue readList, and any other mode reuses the cached RV.pks list and draws it
 * during Init. Each update lets the touch handler, the message box and the rule panel consume the
 * frame in that order. It then queues purchase or list events through RV.rTask and handles button
 * clicks. A row's look button opens SEquip with an actor, and its challenge button checks the
 * remaining attempts and opens SBattle. Each event's SEvent stores a result in a field that its
 * EEvent then reads, so SEvent must run first.
 */
package game.scene;

import android.graphics.Bitmap;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DActor;
import game.data.DBattle;
import game.data.DPK;
import game.logic.LPvp;
import game.mini_other.MMessageBox;
import game.mini_other.MPvpRule;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.List;

public class SPVP extends SBase {

    ISprite back, drawBase;
    IButton close;

    IButton add;

    IButton rulesButton, rankButton;
    MPvpRule mPvpRule;

    ISprite[] lists;
    IButton[] look, pks;
    List<DPK> pk;

    // 0: 重新读取列表，其他: 使用已缓存的列表
    public int type = 0;
    boolean read;
    MMessageBox messageBox;

    public SPVP(Object... args) {
        super(args);
    }

    @Override
    public void Build(Object... args) {
        super.Build(args);
        // The first argument must be an Integer, or this cast throws.
        type = (int) args[0];
    }

    @Override
    public void Init() {
        // Volume is the saved music setting times 60; for example, a setting of 1 gives 60.
        IAudio.StartBGM("music/mainbgm.mp3",
                RV.save.music * 60);

        back = new ISprite(
                RF.loadBitmap("pk/pk_back.jpg"));
        close = new IButton(
                RF.loadBitmap("pk/back_0.png"),
                RF.loadBitmap("pk/back_1.png"));
        close.setZ(2);
        close.setX(5);
        close.setY(5);

        drawBase = new ISprite(IBitmap.CBitmap(160, 30));
        drawBase.x = 250;
        drawBase.y = 105;
        drawBase.setZ(3);
        updateDraw();

        rulesButton = new IButton(
                RF.loadBitmap("pk/rules_0.png"),
                RF.loadBitmap("pk/rules_1.png"));
        rulesButton.setZ(5);
        rulesButton.setX(30);
        rulesButton.setY(100);

        rankButton = new IButton(
                RF.loadBitmap("pk/paihang_0.png"),
                RF.loadBitmap("pk/paihang_1.png"));
        rankButton.setZ(5);
        rankButton.setX(125);
        rankButton.setY(100);

        add = new IButton(
                RF.loadBitmap("pk/add_0.png"),
                RF.loadBitmap("pk/add_1.png"));
        add.setZ(5);
        add.setX(420);
        add.setY(100);

        // With mode 0 the list is fetched on the first update, not here, so lists stays null until
        // readList has finished.
        if (type == 0) {
            read = true;
        } else {
            pk = RV.pks;
            drawItem();
        }

        messageBox = new MMessageBox();
        mPvpRule = new MPvpRule();
    }

    public void updateDraw() {
        drawBase.clearBitmap();

        drawBase.drawText(RF.getSColor2()
                        + "\\s[18]今日挑战次数："
                        + RV.User.pkTimes + " / 5",
                0, 0);

        drawBase.updateBitmap();
    }

    @Override
    public void update() {

        if (RF.updateTouch()) {
            return;
        }

        if (messageBox.update()) {
            return;
        }

        if (mPvpRule.update()) {
            return;
        }

        // Status 1 means the purchase prompt was confirmed. Setting it to -1 keeps the following
        // frames from queueing addEvent again.
        if (messageBox.status == 1) {
            messageBox.status = -1;// 防止再次确认
            RV.rTask.SetMainEvent(addEvent);
        }

        // The flag is cleared right after queueing, so the list is requested once per Init.
        if (read) {
            RV.rTask.SetMainEvent(readList);
            read = false;
        }

        close.update();
        if (close.isClick()) {
            dispose();
            IVal.scene = new SMain();
        } else {
            add.update();
            // Opening the prompt does not end the frame, so the rules button is still checked in
            // the same update.
            if (add.isClick()) {
                messageBox
                        .init("是否花费50钻石购买一次挑战次数？");
            }
            rulesButton.update();
            if (rulesButton.isClick()) {
                mPvpRule.init();
            } else {
                rankButton.update();
                if (rankButton.isClick()) {
                    // Returns right after dispose, so no disposed row button is updated.
                    RV.isRank = true;
                    dispose();
                    IVal.scene = new SMain();
                    return;
                }
                // lists is still null while the list request is pending or after it failed, and
                // then no row is handled.
                if (lists != null) {
                    for (int i = 0; i < lists.length; i++) {

                        look[i].update();
                        if (look[i].isClick()) {
                            DPK data = (DPK) look[i].tag;
                            DActor actor = null;
                            // Type 1 rows carry no actor, so one is built from the level. For
                            // example, lv = 10 gives pow values of 1720, 42, 424, 848, 32, 66, 110
                            // and 110.
                            if (data.type == 1) {
                                actor = new DActor();
                                actor.ability = data
                                        .getAB();
                                actor.name = data.name;
                                actor.level = data.lv;
                                actor.title = 1;

                                actor.pow = new int[]{
                                        data.lv * 162 + 100,
                                        data.lv * 4 + 2,
                                        data.lv * 40 + 24,
                                        data.lv * 80 + 48,
                                        data.lv * 3 + 2,
                                        data.lv * 6 + 6,
                                        data.lv * 10 + 10,
                                        data.lv * 10 + 10};
                                actor.powAdd = new int[8];
                                actor.powPercent = new int[8];
                            } else {
                                actor = data.actor;
                            }

                            // Dispose runs before the scene switch, and the break keeps the loop
                            // from touching disposed buttons.
                            dispose();

                            IVal.scene = new SEquip(1,
                                    actor);
                            break;
                        }

                        pks[i].update();
                        if (pks[i].isClick()) {
                            // The break ends the row loop for this frame, so rows after this one
                            // are not updated until the next frame.
                            if (RV.User.pkTimes <= 0) {
                                MainActivity.ShowToast("挑战次数不足");
                                break;
                            }

                            DPK data = (DPK) pks[i].tag;
                            DBattle.battleData bt = null;

                            // bt stays null for any type other than 0 or 1.
                            if (data.type == 1) {
                                bt = new DBattle().new battleData(
                                        data.lv, data.name);
                            } else if (data.type == 0) {
                                bt = new DBattle().new battleData(
                                        data.actor);
                            }

                            dispose();

                            // Passes the opponent's rank (mc) along with the battle data.
                            IVal.scene = new SBattle(2, bt,
                                    data.mc);
                            break;
                        }
                    }
                }
            }
        }

    }

    @Override
    public void dispose() {
        back.dispose();
        close.dispose();

        drawBase.dispose();

        rulesButton.dispose();
        rankButton.dispose();
        add.dispose();

        // Row sprites and buttons exist only after drawItem has run.
        if (lists != null) {

            for (int i = 0; i < lists.length; i++) {
                lists[i].dispose();
                look[i].dispose();
                pks[i].dispose();
            }

        }

    }

    /**
     * SEvent stores the purchase result in succeeded. EEvent redraws the attempts counter only
     * when that result was true.
     */
    RT.Event addEvent = new RT.Event() {
        boolean succeeded;

        @Override
        public boolean SEvent() {
            // The boolean result from LPvp.getAdd is kept for EEvent to read.
            succeeded = LPvp.getAdd();

            return false;
        }

        @Override
        public boolean EEvent() {
            if (succeeded) {
                updateDraw();
            }
            return false;
        }
    };

    RT.Event readList = new RT.Event() {

        @Override
        public boolean SEvent() {
            // The fetched list replaces pk, and a null result is treated as a failure in EEvent.
            pk = LPvp.getList();

            return false;
        }

        @Override
        public boolean EEvent() {
            if (pk != null) {
                // Caching the list lets a later SPVP built with a nonzero mode show it without
                // fetching again.
                RV.pks = pk;
                drawItem();
            } else {
                MainActivity.ShowToast("获取列表失败_(:з」∠)_");
            }
            return false;
        }
    };

    public void drawItem() {
        // The three arrays share one index, so lists[i], look[i] and pks[i] always belong to
        // pk.get(i).
        lists = new ISprite[pk.size()];

        look = new IButton[lists.length];
        pks = new IButton[lists.length];

        // The look and challenge images are loaded once and shared by every row's buttons.
        Bitmap[] b = new Bitmap[4];

        b[0] = RF.loadBitmap("pk/look_0.png");
        b[1] = RF.loadBitmap("pk/look_1.png");

        b[2] = RF.loadBitmap("pk/pk_0.png");
        b[3] = RF.loadBitmap("pk/pk_1.png");

        for (int i = 0; i < lists.length; i++) {
            DPK data = pk.get(i);
            lists[i] = new ISprite(IBitmap.CBitmap(428, 74));

            if (data.type == 2) {
                lists[i].drawBitmap(
                        RF.loadBitmap("pk/pk_bar2.png"), 0, 0, true);
            } else {
                lists[i].drawBitmap(
                        RF.loadBitmap("pk/pk_bar1.png"), 0, 0, true);
            }

            lists[i].drawBitmap(
                    RF.loadBitmap("vip/vip" + data.vipLv
                            + ".png"), 10, 12, true);

            lists[i].drawText(RF.getSColor2()
                            + "\\s[20]" + data.name, 80, 10);

            lists[i].drawText(RF.getSColor2()
                    + "\\s[16]排名:\\c[0,255,0]" + data.mc, 10, 43);
            lists[i].drawText(RF.getSColor2()
                            + "\\s[16]星实力:\\c[255,0,0]" + data.getAB(),
                    100, 43);

            // Rows sit at depth i + 10 and their buttons at i + 20, so each button draws above its
            // row. Rows are 82 px apart; for example, row 2 is at y = 349 and its buttons at y =
            // 369.
            lists[i].setZ(i + 10);
            lists[i].x = 30;
            lists[i].y = i * 82 + 185;

            look[i] = new IButton(b[0], b[1]);
            look[i].setZ(i + 20);
            look[i].setX(280);
            look[i].setY(i * 82 + 205);

            pks[i] = new IButton(b[2], b[3]);
            pks[i].setZ(i + 20);
            pks[i].setX(370);
            pks[i].setY(i * 82 + 205);

            // 类型 2 的条目不显示查看与挑战按钮
            if (data.type == 2) {
                look[i].setVisible(false);
                pks[i].setVisible(false);
            }

            // The tags carry each row's DPK back to the click handlers in update.
            look[i].tag = data;
            pks[i].tag = data;
        }

    }

}
