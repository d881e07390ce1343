/*
 * Loads a three-level tree from a binary stream: a named frame holds sheels, each sheel holds
 * chapters, and each chapter holds data entries. Every count is read just before its items, so the
 * read order must match the stream exactly. Chapters get a running index from the frame's shared
 * count, and each data entry stores its chapter's index. findChap and findData then search the
 * whole tree linearly.
 */
package game.data;

import meltera.rt.IRWFile;

import java.util.ArrayList;
import java.util.List;

public class DMFrame {
	public String name;
	public List<Sheel> list;
	/**
	 * Shared by every Sheel of this frame and never reset, so chapter indexes keep rising across
	 * sheels in file order.
	 */
	public int count;
	
	public class Sheel
	{
		public String name;
		public List<Chap> list;
		
		public Sheel(IRWFile iFile)
		{
			name = iFile.readString();
			
			int tempLength = iFile.readInt32();
			
			list = new ArrayList<Chap>();
			for (int i = 0; i < tempLength; i++) {
				// Numbering continues across sheels: with sheels of 2 and 3 chapters, the indexes
				// run 0-1 and then 2-4.
				list.add(new Chap(iFile,count));
				count++;
			}
		}
		
		public Sheel()
		{
			name = "";
			list = new ArrayList<Chap>();
		}
	}
	
	public class Chap
	{
		public String name;
		public boolean isRew;
		public int index;
		public List<data> list;
		
		public Chap(IRWFile iFile,int index)
		{
			this.index = index;
			name = iFile.readString();
			int tempLength = iFile.readInt32();
			list = new ArrayList<data>();
			for (int i = 0; i < tempLength; i++) {
				// Each entry keeps its chapter's index as findex, which findChap can map back to
				// the chapter.
				list.add(new data(iFile,index));
			}
			isRew = false;
		}
		
		public Chap()
		{
			name = "";
			isRew = false;
			index = -1;
			list = new ArrayList<data>();
		}
	}
	
	public class data
	{
		public int id;
		public String name;
		public int type;
		public int typeId;
		public int times;
		public int tl;
		public String item;
		public String who;
		public int timesNow;
		public int score;
		
		public int findex;
		
		/**
		 * Fields come in fixed stream order (id, name, type, typeId, times, tl, item, who);
		 * reordering shifts every later read. timesNow starts equal to times.
		 */
		public data(IRWFile iFile,int findex)
		{
			id = iFile.readInt32();
			name = iFile.readString();
			type = iFile.readInt32();
			typeId = iFile.readInt32();
			times = iFile.readInt32();
			tl = iFile.readInt32();
			item = iFile.readString();
			who = iFile.readString();
			timesNow = times;
			score = 0;
			
			this.findex = findex;
		}
		
		public data()
		{
			
		}
	}
	
	public DMFrame()
	{
		list = new ArrayList<Sheel>();
		name = "";
	}
	
	public DMFrame(IRWFile iFile)
	{
		name = iFile.readString();
		int tempLength = iFile.readInt32();
		list = new ArrayList<Sheel>();
		for (int i = 0; i < tempLength; i++) {
			list.add(new Sheel(iFile));
		}
	}
	
	/**
	 * Scans every sheel and chapter and returns the first chapter whose index matches, or null
	 * when none does.
	 */
	public Chap findChap(int index)
	{
		for (Sheel s : list) {
			for (Chap c : s.list) {
				if(c.index == index){
					return c;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first entry with this id in any chapter, or null; ids are not checked for
	 * uniqueness on load.
	 */
	public data findData(int id)
	{
		for (Sheel s : list) {
			for (Chap c : s.list) {
				for (data d : c.list) {
					if(d.id == id){
						return d;
					}
				}
			}
		}
		
		return null;
	}
}
