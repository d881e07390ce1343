/*
 * Implements what the story interpreter does for each kind of story event: each inner class
 * handles one command and reads its string arguments from the shared event field, parsing numbers
 * with Integer.valueOf or Float.valueOf. SetEM binds the event data and the running IMain. IMain
 * then calls Init once, and calls Update on each later frame until the event reports finished. If
 * Init returns true, IMain stops advancing for that frame. Flow-control classes work together
 * through IMain.IndentStack: ITextDif and ILoop push BranchInfo and LoopInfo records, and the
 * choice, end and break handlers pop them and move IMain.Pos with JumpToIndex.
 */
package game.story;

import meltera.rt.IAudio;
import meltera.rt.IColor;
import meltera.rt.IInput;
import meltera.rt.ISprite;

import game.data.DStory;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

//解释器各Code事件的实现
public class IEventMaker {
    /**
     * Shows a line of dialogue in the story message box using arguments 0, 2 and 5, with argument
     * 5 parsed as an int; in speed mode isDrawAll is also set.
     */
    public class IText extends IEventBase {
        @Override
        public boolean Init() {
            RV.StoryCanvas.message.talk(event.Argv[0],
                    event.Argv[2], Integer.valueOf(event.Argv[5]));
            if (main.main.speed) {
                RV.StoryCanvas.message.isDrawAll = true;
            }
            return false;
        }

        @Override
        public boolean Finish() {
            // Done at once in speed mode; otherwise only when the message box is no longer showing
            // and a touch has just been released, since && binds tighter than ||.
            return main.main.speed || !RV.StoryCanvas.message.isShowing() && IInput.OnTouchUp;
        }
    }

    public class IShowPic extends IEventBase {
        @Override
        public boolean Init() {
            // Argument 0 must be a valid index into StoryCanvas.pics; the slot's current bitmap is
            // disposed first unless it is missing or already recycled.
            ISprite sp = RV.StoryCanvas.pics[Integer.valueOf(event.Argv[0])];
            if (sp.getBitmap() != null && !sp.getBitmap().isRecycled()) {
                sp.disposeBitmap();
            }
            String path = "story/Graphics/" + event.Argv[1];
            sp.changeBitmap(RF.loadBitmap(path));
            sp.x = Integer.valueOf(event.Argv[3]);
            sp.y = Integer.valueOf(event.Argv[4]);
            // Zoom arguments are percentages and opacity is on a 0 to 255 scale, so 150 gives zoom
            // 1.5 and 128 gives opacity of about 0.5.
            sp.zoomX = Float.valueOf(event.Argv[5]) / 100f;
            sp.zoomY = Float.valueOf(event.Argv[6]) / 100f;
            sp.opacity = Float.valueOf(event.Argv[7]) / 255f;
            // Mirroring is on only for the exact string "1".
            sp.mirror = event.Argv[8].equals("1");
            sp.visible = true;

            return false;
        }
    }

    public class IFadeBGM extends IEventBase {

        @Override
        public boolean Init() {
            IAudio.BgmFade(Integer.valueOf(event.Argv[0]));
            return false;
        }

    }

    public class IStartBGM extends IEventBase {

        @Override
        public boolean Init() {

            String path = event.Argv[0];
            // Keeps only what follows the first slash before prefixing music/; with no slash,
            // indexOf gives -1, so the whole name is kept.
            path = path.substring(path.indexOf("/") + 1);
            // The event's volume is multiplied by the saved music setting, so a saved setting of 0
            // gives volume 0.
            IAudio.StartBGM("music/" + path, Integer.valueOf(event.Argv[1]) * RV.save.music);

            return false;
        }

    }

    public class IStartBGS extends IEventBase {

        @Override
        public boolean Init() {

            String path = event.Argv[0];
            // Unlike IStartBGM, the path is used as given, with nothing stripped.
            IAudio.StartBGS("music/" + path, Integer.valueOf(event.Argv[1]) * RV.save.music);

            return false;
        }

    }

    public class IFadeBGS extends IEventBase {

        @Override
        public boolean Init() {
            IAudio.BgsFade(Integer.valueOf(event.Argv[0]));
            return false;
        }

    }

    public class IStartSE extends IEventBase {

        @Override
        public boolean Init() {
            String path = event.Argv[0];
            path = path.substring(path.indexOf("/") + 1);
            // Same path handling as IStartBGM, but the volume is scaled by the saved sound setting
            // instead of the music one.
            IAudio.PlayerSE("music/" + path, Integer.valueOf(event.Argv[1]) * RV.save.sound);
            return false;
        }

    }

    public class IStopSE extends IEventBase {

        @Override
        public boolean Init() {
            IAudio.StopSE();
            return false;
        }

    }

    public class IHeart extends IEventBase {

        @Override
        public boolean Init() {
            RV.StoryCanvas.showHeart(Integer.valueOf(event.Argv[0]), Integer.valueOf(event.Argv[1]));
            return false;
        }

        @Override
        public boolean Finish() {
            // The step blocks until StoryCanvas.waitHeart is zero or below.
            return RV.StoryCanvas.waitHeart <= 0;
        }

    }

    public class IJumStory extends IEventBase {

        @Override
        public boolean Init() {

            // Loading the new story resets Pos to -1 and clears the indent stack and the current
            // event.
            main.JumpStory(Integer.valueOf(event.Argv[0]));
            if (event.Argv[1].equals("1")) {
                RV.StoryCanvas.FadeOut();
            }

            // Returning true makes IMain.Update stop for this frame, so the first event of the new
            // story runs on the next Update.
            return true;
        }

    }

    public class IStartVoice extends IEventBase {

        @Override
        public boolean Init() {
            // The voice volume comes from argument 1 alone and is not scaled by any saved setting.
            IAudio.PlayerVoice("Audio/" + event.Argv[0], Integer.valueOf(event.Argv[1]));
            return false;
        }

    }

    public class IStopVoice extends IEventBase {

        @Override
        public boolean Init() {
            IAudio.StopVoice();
            return false;
        }

    }

    public class IDieposeText extends IEventBase {

        @Override
        public boolean Init() {

            return false;
        }

    }

    public class IFlash extends IEventBase {

        @Override
        public boolean Init() {
            // The duration argument is halved with integer division, so 31 becomes 15.
            RV.StoryCanvas.StartFlash(new IColor(event.Argv[0]), Integer.valueOf(event.Argv[1]) / 2);
            return false;
        }

    }

    public class IShake extends IEventBase {

        @Override
        public boolean Init() {
            int power = Integer.valueOf(event.Argv[0]);
            int speed = Integer.valueOf(event.Argv[1]);
            // Argument 3 is parsed even when argument 2 is "1", so it must hold a number either
            // way; in that case -1 is passed as the count instead.
            int times = Integer.valueOf(event.Argv[3]);
            String unlimits = event.Argv[2];
            RV.StoryCanvas.StartShake(power, speed, unlimits.equals("1") ? -1 : times);
            return false;
        }

    }

    public class IDisposePic extends IEventBase {

        @Override
        public boolean Init() {
            ISprite sp = RV.StoryCanvas.pics[Integer.valueOf(event.Argv[0])];
            if (sp.getBitmap() != null && !sp.getBitmap().isRecycled()) {
                sp.disposeBitmap();
            }
            sp.visible = false;
            return false;
        }

    }

    public class IAutoPlay extends IEventBase {

        @Override
        public boolean Init() {
            return false;
        }

    }

    public class IQuickPlay extends IEventBase {

        @Override
        public boolean Init() {
            return false;
        }

    }

    public class IOpenWeb extends IEventBase {

        @Override
        public boolean Init() {
            return false;
        }

    }

    public class ITextDif extends IEventBase {
        @Override
        public boolean Init() {
            // Scans forward from the choice event. Each code-108 event one level deeper records
            // the index after it, and the first code-102 event at the same level sets endJump to
            // the index after it. For example, at Pos 10 with indent 0, options at 11 and 14 and
            // the end at 17 give JumpIndex {12, 15} and endJump 18. If no end is found, endJump
            // stays 0.
            int endJump = 0;
            List<Integer> jumList = new ArrayList<Integer>();
            for (int i = main.Pos; i < main.Story.length; i++) {
                DStory.DEvent e = main.Story[i];
                if (e.Code == 108 && e.Indent == main.Story[main.Pos].Indent + 1) {
                    jumList.add(i + 1);
                }
                else if (e.Code == 102 && e.Indent == main.Story[main.Pos].Indent) {
                    endJump = i + 1;
                    break;
                }
            }
            int[] JumpIndex = new int[jumList.size()];
            for (int i = 0; i < jumList.size(); i++) {
                JumpIndex[i] = jumList.get(i);
            }
            // The record goes on top of IndentStack, where Finish and the later choice and end
            // events look for it.
            main.IndentStack.add(main.new BranchInfo(JumpIndex, endJump));
            RV.StoryCanvas.pChoice.SetupChoice(event.Argv);
            return false;
        }

        @Override
        public boolean Finish() {
            if (!RV.StoryCanvas.pChoice.IsFinish()) return false;
            // Jumps to the first event of the picked option, leaving the record on the stack for a
            // later AuxFetchBranchinfo to pop; the cast needs the top record to be the BranchInfo
            // pushed in Init.
            main.JumpToIndex(((IMain.BranchInfo) main.IndentStack.get(main.IndentStack.size() - 1)).GetJumpIndex(RV.StoryCanvas.pChoice.index));
            return true;
        }

    }

    public class ITextChoice extends IEventBase {
        @Override
        public boolean Init() {
            try {
                // Pops the nearest BranchInfo and skips to the index after that choice block's
                // end; if no record is found, the null result throws, the trace is printed and Pos
                // is left unchanged.
                main.JumpToIndex(main.AuxFetchBranchinfo().FinishJumpIndex);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public class ITextEnd extends IEventBase {
        @Override
        public boolean Init() {
            // Pops the branch record without jumping, so execution continues with the next event.
            main.AuxFetchBranchinfo();
            return false;
        }
    }

    public class IButtonDifChoose extends IEventBase {
        @Override
        public boolean Init() {
            // Same as ITextChoice but without the catch, so a missing branch record throws out of
            // Init.
            main.JumpToIndex(main.AuxFetchBranchinfo().FinishJumpIndex);
            return false;
        }
    }

    public class IIfChoice extends IEventBase {
        @Override
        public boolean Init() {
            // Pops the nearest IFInfo and skips to the index it recorded.
            main.JumpToIndex(main.AuxFetchIfinfo().FinishJumpIndex);
            return false;
        }
    }

    public class IIfEnd extends IEventBase {
        @Override
        public boolean Init() {
            // Pops the IFInfo only, letting execution fall through to the next event.
            main.AuxFetchIfinfo();
            return false;
        }
    }

    public class IWait extends IEventBase {
        /**
         * Frames left to wait: Update lowers it by one per call, and Finish reports done at zero
         * or below.
         */
        int time = 0;

        @Override
        public boolean Init() {
            time = Integer.valueOf(event.Argv[0]);
            // Waits of 30 or more fade the message box. This check runs before the speed check, so
            // a long wait still fades it in speed mode, where the wait is then cut to a single
            // Update.
            if (time >= 30) {
                RV.StoryCanvas.message.fadeOut();
            }
            if (main.main.speed) {
                time = 1;
            }
            return false;
        }

        @Override
        public void Update() {
            time--;
        }

        @Override
        public boolean Finish() {
            return time <= 0;
        }
    }

    public class IWeather extends IEventBase {

        @Override
        public boolean Init() {
            int type = Integer.valueOf(event.Argv[0]);

            RV.StoryCanvas.StartWeather(type);
            return false;
        }

    }

    public class ICallSubStory extends IEventBase {
        @Override
        public boolean Init() {
            // A fresh interpreter for the same scene runs the called story. Returning true ends
            // this frame, and from then on IMain.Update hands each frame to the sub-story until it
            // finishes, after which it resumes here.
            main.SubStory = new IMain(main.main);
            main.SubStory.JumpStory(Integer.valueOf(event.Argv[0]));
            return true;
        }
    }

    public class IMovePic extends IEventBase {
        @Override
        public boolean Init() {
            ISprite sp = RV.StoryCanvas.pics[Integer.valueOf(event.Argv[0])];
            // Argument 9 is the duration: above 0 it is passed to fadeTo, slideTo and scaleTo,
            // otherwise the values are set at once, using the same scales as IShowPic.
            int time = Integer.valueOf(event.Argv[9]);
            int x = Integer.valueOf(event.Argv[3]);
            int y = Integer.valueOf(event.Argv[4]);

            // Mirroring is applied immediately in both cases.
            sp.mirror = event.Argv[8].equals("1");

            if (time > 0) {
                sp.fadeTo(Float.valueOf(event.Argv[7]) / 255f, time);
                sp.slideTo(x, y, time);
                sp.scaleTo(Float.valueOf(event.Argv[5]) / 100f, Float.valueOf(event.Argv[6]) / 100f, time);
            }
            else {
                sp.opacity = Float.valueOf(event.Argv[7]) / 255f;
                sp.x = x;
                sp.y = y;
                sp.zoomX = Float.valueOf(event.Argv[5]) / 100f;
                sp.zoomY = Float.valueOf(event.Argv[6]) / 100f;
            }
            return false;
        }
    }

    public class ILoop extends IEventBase {
        @Override
        public boolean Init() {
            // Finds the first code-203 event at this loop's indent and records the first body
            // index and the index after that event, so a loop at 5 ending at 9 gives LoopInfo(6,
            // 10); if none is found, nothing is pushed.
            for (int i = main.Pos; i < main.Story.length; i++) {
                DStory.DEvent e = main.Story[i];
                if (e.Code == 203 && e.Indent == main.Story[main.Pos].Indent) {
                    main.IndentStack.add(main.new LoopInfo(main.Pos + 1, i + 1));
                    break;
                }
            }
            return false;
        }
    }

    public class ILoopAboveStart extends IEventBase {
        @Override
        public boolean Init() {
            if (main.IndentStack.size() == 0) {
                return false;
            }
            // Jumps back to the first body event of the innermost record, which the cast requires
            // to be a LoopInfo.
            main.JumpToIndex(((IMain.LoopInfo) main.IndentStack.get(main.IndentStack.size() - 1)).LoopIndex);
            return false;
        }
    }

    public class ILoopBreaK extends IEventBase {
        @Override
        public boolean Init() {
            IMain.LoopInfo loopInfo = null;
            // Argument 0 is how many loops to leave: each pass pops the nearest LoopInfo,
            // discarding any branch or if records above it, and the jump goes to the last popped
            // loop's BreakIndex. With 2, the inner loop and then the enclosing one are popped, and
            // execution resumes after the enclosing loop's end.
            for (int i = 0; i < Integer.valueOf(event.Argv[0]); i++) {
                loopInfo = main.AuxFetchLoopinfo();
            }
            main.JumpToIndex(loopInfo.BreakIndex);
            return false;
        }
    }

    /**
     * The event being run and its interpreter; the inner classes read these from their enclosing
     * IEventMaker, so SetEM must run before Init.
     */
    DStory.DEvent event;
    IMain main;

    public void SetEM(DStory.DEvent e, IMain main) {
        event = e;
        this.main = main;
    }

}
