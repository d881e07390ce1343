/*
 * Builds a notice screen with six location buttons in a two-column, three-row grid, a text strip
 * showing how many notices can still be taken and how many are running, a close button and a
 * marker sprite per button. Init creates every field, so it must run before updateDraw, update or
 * dispose. Each update first lets the touch handler and the open MNoticeDetail consume the frame.
 * Then it relights markers from the user's task list and routes clicks: close disposes and
 * switches to SMain, and a location button opens the detail panel for its index or shows a toast
 * naming the required level.
 */
package game.scene;

import android.graphics.Bitmap;

import cedong.time.games.mbf2.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DNotice;
import game.data.DTask;
import game.mini_other.MNoticeDetail;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class SNotice extends SBase {
    ISprite back, draw;
    List<IButton> button;
    List<ISprite> point;

    IButton close;
    MNoticeDetail mNoticeDetail;

    @Override
    public void Init() {
        back = new ISprite(RF.loadBitmap("work/work_back.jpg"));

        draw = new ISprite(IBitmap.CBitmap(460, 44));
        draw.x = 10;
        draw.y = 67;
        updateDraw();

        close = new IButton(RF.loadBitmap("back_0.png"),
                RF.loadBitmap("back_1.png"), "", null, false);
        close.setZ(3);
        close.setX(5);
        close.setY(5);

        button = new ArrayList<IButton>();
        point = new ArrayList<ISprite>();

        Bitmap p = RF.loadBitmap("work/point.png");

        for (int i = 0; i < 6; i++) {
            IButton button_ = new IButton(RF.loadBitmap("work/work" + (i + 1) + "_0.png"),
                    RF.loadBitmap("work/work" + (i + 1) + "_1.png"), "", null, true);
            // Two columns 230 px apart and rows 210 px apart; for example i = 3 gives x = 1 * 230
            // + 40 = 270 and y = 1 * 210 + 140 = 350.
            button_.setX(i % 2 * 230 + 40);
            button_.setY(i / 2 * 210 + 140);

            // Only draws the lock overlay; the same level test is repeated in update to decide
            // whether a click opens the detail panel.
            if (RV.User.level < RV.noticeB[i]) {
                button_.getSprite().drawBitmap(
                        RF.loadBitmap("work/lock.png"), 0, 0, false);
            }

            // Any exception here, such as a group holding fewer than six entries, is swallowed and
            // leaves the tag unset.
            try {
                button_.tag = RV.dateFrame.list.get(0).list.get(i);// 取第一组列表中的第 i 项
            } catch (Exception e) {
            }

            ISprite sprite = new ISprite(p);
            sprite.setZ(i);
            // Places the marker at a fixed offset inside its button, and point keeps the same
            // index order as button.
            sprite.x = button_.getX() + 145;
            sprite.y = button_.getY() + 120;
            sprite.visible = false;
            point.add(sprite);

            button.add(button_);
        }

        mNoticeDetail = new MNoticeDetail();
    }

    public void updateDraw() {
        draw.clearBitmap();

        // Free slots are the VIP level's task capacity minus the tasks already held; a capacity of
        // 5 with 2 tasks shows 3.
        int AcceptTask = RV.vips.get(RV.User.vipLevel).task - RV.User.task.size();

        draw.drawText(RF.getSColor2() + "\\s[20]可接通告：\\c[0,255,0]"
                + AcceptTask, 20, 10);
        draw.drawText(RF.getSColor2() + "\\s[20]正在执行通告：\\c[0,255,0]"
                + RV.User.task.size(), 280, 10);
        draw.updateBitmap();
    }

    public void updatePoint() {
        for (ISprite sprite : point) {
            sprite.visible = false;
        }
        for (DTask task : RV.User.task) {
            int t = task.time;
            DNotice n = RF.FindNotice(task.id);
            // A marker lights when more time has passed since the task's start than the notice's
            // own time; it is picked by n.type, so the type must be a valid index into the six
            // markers.
            if ((RV.time - t) > n.time) {
                point.get(n.type).visible = true;
            }
        }
    }

    @Override
    public void update() {

        if (RF.updateTouch()) {
            return;
        }

        if (mNoticeDetail.update()) {
            return;
        }

        updatePoint();

        close.update();
        if (close.isClick()) {
            // Disposes before replacing the scene, so nothing from this screen is used after the
            // switch.
            dispose();

            IVal.scene = new SMain();
        } else {
            // Location buttons are updated only in frames where close was not clicked.
            for (int i = 0; i < 6; i++) {
                button.get(i).update();

                if (button.get(i).isClick()) {
                    if (RV.User.level >= RV.noticeB[i]) {
                        mNoticeDetail.init(this, i);
                    } else {
                        MainActivity.ShowToast(RV.noticeB[i] + "级开放此地点");
                    }

                }
            }
        }
    }

    @Override
    public void dispose() {
        // Releases the sprites and buttons created in Init, then empties both lists.
        back.dispose();
        close.dispose();
        draw.dispose();

        for (IButton b : button) {
            b.dispose();
        }
        for (ISprite b : point) {
            b.dispose();
        }
        button.clear();
        point.clear();

    }

}
