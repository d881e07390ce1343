/*
 * Runs a story as an array of events. Pos indexes the current event, and PosAdd advances it,
 * builds an event object through IEventList and calls its Init; Update then calls the event's own
 * Update each frame until it reports finished. Flow-control events share IndentStack, a stack of
 * BranchInfo, LoopInfo and IFInfo records, and move Pos with JumpToIndex. A called sub-story runs
 * in a nested IMain that takes over Update until it ends. When the top-level story ends,
 * EndInterpreter routes to the main scene, a date or mission reward task, or the lose window.
 */
package game.story;

import meltera.rt.IAudio;
import meltera.rt.IVal;

import game.data.DGet;
import game.data.DStory;
import game.logic.LUser;
import game.root.RT;
import game.root.RV;
import game.scene.SMain;
import game.scene.SStory;

import java.util.ArrayList;
import java.util.List;

//解释器主体
public class IMain {
    private boolean IsEnd;
    private IEventBase Event;
    public DStory.DEvent[] Story;
    public int Pos;
    /**
     * The last element is the innermost open block.
     */
    public List<LogicInfo> IndentStack;
    /**
     * When true, reaching the end does not run EndInterpreter.
     */
    public boolean isCui;
    SStory main;
    public String StoryName;
    public IMain SubStory;

    /**
     * The record returned by the latest AuxFetch call, or null if that call found none.
     */
    public LogicInfo endLogic;

    public IMain(SStory main) {
        this.main = main;
        StoryName = "";
        IndentStack = new ArrayList<LogicInfo>();
        SubStory = null;
        Event = null;
        Story = null;
        // Starts ended: IsEnd stays true until a JumpStory call loads events.
        IsEnd = true;
        isCui = false;
        Pos = -1;
    }

    public void Dispose() {
        if (Story != null) {
            for (int i = 0; i < Story.length; i++) {
                for (int j = 0; j < Story[i].Argv.length; j++) {
                    Story[i].Argv[j] = null;
                }
                Story[i] = null;
            }
            Story = null;
        }
        if (SubStory != null) SubStory.Dispose();
    }

    //解释器跳转到指定故事
    public void JumpStory(int id) {
        Story = null;
        DStory.DMapInfo data = RV.Story.findMap(id);
        // Any running sub-story is dropped, so a jump inside the parent abandons it.
        SubStory = null;
        StoryName = data.Name;
        Story = data.Events;
        Pos = -1;
        //缩进记录集合
        IndentStack.clear();
        //上一个事件
        Event = null;
        IsEnd = false;
    }

    //解释器跳转到指定事件集合
    public void JumpStory(DStory.DEvent[] event) {
        Pos = -1;//事件集合位置复位到-1（因为第一步会直接执行 PosAdd
        // Unlike the id overload, StoryName and SubStory are left as they were.
        IndentStack.clear();
        Event = null;
        IsEnd = false;
        Story = event;
    }

    public boolean IsFinish() {
        return IsEnd;
    }

    RT.Event oEvent = new RT.Event() {

        DGet get;

        @Override
        public boolean SEvent() {
            try {
                // If the call throws or is refused, get stays null and EEvent opens the lose window.
                get = LUser.MissionComplete(main.data.findex, main.data.id, 0, RV.StoryCanvas.score / 100);
            }
            catch (Exception e) {
            }
            return false;
        }

        @Override
        public boolean EEvent() {
            if (get != null) {
                // score / 100 truncates, so a score of 250 passes 2.
                main.mWin.init(main, RV.StoryCanvas.score / 100, get);
            }
            else main.mLoseStory.init(main);
            return false;
        }

    };
    RT.Event dEvent = new RT.Event() {

        DGet get;

        @Override
        public boolean SEvent() {
            try {
                // If the call throws or is refused, get stays null and EEvent opens the lose window.
                get = LUser.dateComplete(main.data.findex, main.data.id, RV.StoryCanvas.score / 100);
            }
            catch (Exception e) {
            }
            return false;
        }

        @Override
        public boolean EEvent() {
            if (get != null) {
                main.mWin.init(main, RV.StoryCanvas.score / 100, get);
            }
            else main.mLoseStory.init(main);
            return false;
        }

    };

    //解释器结束时
    public void EndInterpreter() {
        // The mission flag is checked first, then the date flag. Only the remaining case looks at
        // the score, and a score under 100 opens the lose window without queuing a task.
        if (RV.isFMission) {
            IAudio.StartBGM("music/message.mp3", RV.save.music * 60);
            RV.isFMission = false;
            // The scene is disposed before a new SMain replaces it.
            main.dispose();

            IVal.scene = new SMain();
        }
        else if (RV.isDate) {
            RV.rTask.SetMainEvent(dEvent);
        }
        else {
            if (RV.StoryCanvas.score < 100) {
                main.mLoseStory.init(main);
            }
            else {
                RV.rTask.SetMainEvent(oEvent);
            }
        }

        // State is cleared after routing, whichever branch ran.
        SubStory = null;
        Event = null;
        Story = null;
        IsEnd = true;
        Pos = -1;
    }

    //解释器的运行中
    public void Update() {
        // An ended interpreter calls EndInterpreter again on every Update unless isCui is set.
        if (IsEnd) {
            if (!isCui) EndInterpreter();
            return;
        }
        // A finished sub-story is dropped before its next Update, so its EndInterpreter never runs
        // and only the top-level interpreter routes the result.
        if (SubStory != null && SubStory.IsFinish()) SubStory = null;
        if (SubStory != null && !SubStory.IsFinish()) {
            SubStory.Update();
            return;
        }
        //推进事件，直到遇到未结束的事件为止
        do {
            // Each pass advances when there is no current event or it has finished, so instant
            // events chain within one frame. The loop stops when Init returns true or the story
            // ends. A null result from MakeEvent leaves Event null, so the next event is tried.
            if (Event == null && IsEnd || (Event == null || Event.IsFinish()) && PosAdd()) {
                return;
            }
        } while (Event == null || Event.IsFinish());
        // Only an event still running gets its Update, once per frame.
        Event.Update();
    }

    public boolean PosAdd() {
        // Increments before reading, so from -1 the first call runs Story[0]; past the end it
        // marks the story ended and returns false.
        Pos++;
        if (Pos >= Story.length) {
            IsEnd = true;
            Event = null;
        }
        else return MakerEvent(Story[Pos]);
        return false;
    }

    public boolean MakerEvent(DStory.DEvent e) {
        // A new IEventList is made for each event; a null result skips Init and returns false.
        Event = new IEventList().MakeEvent(e, this);
        if (Event == null) return false;
        return Event.Init();

    }

    ///<summary>
    ///直接跳转到某个事件
    ///</summary>
    public void JumpToIndex(int index) {
        Event = null;
        // Set one before the target because the next PosAdd increments first: JumpToIndex(18)
        // gives Pos 17, and Story[18] runs next. Clearing Event makes Update advance without
        // waiting on the old event.
        Pos = index - 1;
        if (Pos >= Story.length) {
            IsEnd = true;
            Event = null;
        }
    }

    ///<summary>
    ///取得分歧记录
    ///</summary>
    public BranchInfo AuxFetchBranchinfo() {
        // Pops records from the top until a BranchInfo or a null entry is found, discarding loop
        // or if records above it. If the stack empties without a match, or the scan stops at null,
        // both the result and endLogic are null.
        Object info = null;
        while (IndentStack.size() > 0) {
            info = IndentStack.get(IndentStack.size() - 1);
            IndentStack.remove(IndentStack.size() - 1);
            if (info == null || info instanceof BranchInfo) break;
        }
        if (!(info instanceof BranchInfo)) info = null;
        endLogic = (BranchInfo) info;

        return (BranchInfo) info;
    }

    ///<summary>
    ///取得分循环存记录
    ///</summary>
    public LoopInfo AuxFetchLoopinfo() {
        // Same popping rule as AuxFetchBranchinfo, searching for a LoopInfo.
        Object info = null;
        while (IndentStack.size() > 0) {
            info = IndentStack.get(IndentStack.size() - 1);
            IndentStack.remove(IndentStack.size() - 1);
            if (info == null || info instanceof LoopInfo) break;
        }
        if (!(info instanceof LoopInfo)) info = null;
        endLogic = (LoopInfo) info;
        return (LoopInfo) info;
    }

    ///<summary>
    ///取得分分支记录
    ///</summary>
    public IFInfo AuxFetchIfinfo() {
        // Same popping rule, searching for an IFInfo.
        Object info = null;
        while (IndentStack.size() > 0) {
            info = IndentStack.get(IndentStack.size() - 1);
            IndentStack.remove(IndentStack.size() - 1);
            if (info == null || info instanceof IFInfo) break;
        }
        if (!(info instanceof IFInfo)) info = null;
        endLogic = (IFInfo) info;

        return (IFInfo) info;
    }

    public abstract class LogicInfo {

    }

    ///<summary>
    ///分歧处理事件
    ///</summary>
    public class BranchInfo extends LogicInfo {
        public BranchInfo(int[] Cindex, int FIndex) {
            ChoiceJumpIndex = Cindex;
            FinishJumpIndex = FIndex;
        }

        /**
         * Entry i is the index just after the i-th option marker.
         */
        private int[] ChoiceJumpIndex;
        /**
         * Index just after the block's end event.
         */
        public int FinishJumpIndex;

        public int GetJumpIndex(int selectIndex) {
            // No range check: a selectIndex outside the array throws
            // ArrayIndexOutOfBoundsException.
            return ChoiceJumpIndex[selectIndex];
        }
    }

    ///<summary>
    ///循环记录
    ///</summary>
    public class LoopInfo extends LogicInfo {
        public LoopInfo(int l, int b) {
            LoopIndex = l;
            BreakIndex = b;
        }

        /**
         * First event of the loop body, and the index just after the loop's end event, as ILoop
         * fills them.
         */
        public int LoopIndex;
        public int BreakIndex;
    }

    ///<summary>
    ///IF记录
    ///</summary>
    public class IFInfo extends LogicInfo {
        public IFInfo(int FIndex) {
            FinishJumpIndex = FIndex;
        }

        public int FinishJumpIndex;
    }

}
