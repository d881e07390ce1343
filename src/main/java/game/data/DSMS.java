/*
 * Loads map records from a binary stream: a skipped header string, then maps, each holding events,
 * and each event holding condition entries. Every list is preceded by its count, so the nested
 * constructors must read in exactly this order. findMap looks a map up by id.
 */
package game.data;

import meltera.rt.IRWFile;

import java.util.ArrayList;
import java.util.List;

public class DSMS {
	
	public class DIf
	{
		public String msg;
		public int add;
		public int level;
		
		public DIf(IRWFile iFile)
		{
			msg = iFile.readString();
			add = iFile.readInt32();
			level = iFile.readInt32();
		}
	}
	
	public class DEvent
	{
		public int type;
		public String msg;
		public int wait;
		public List<DIf> dif;
		
		public DEvent(IRWFile iFile)
		{
			type = iFile.readInt32();
			msg = iFile.readString();
			wait = iFile.readInt32();
			
			int tempLength = iFile.readInt32();
			dif =new ArrayList<DIf>();
			for (int i = 0; i < tempLength; i++) {
				dif.add(new DIf(iFile));
			}
		}
	}
	
	public class DMapInfo
	{
		/**
		 * The stream constructor never sets this field, so it stays 0.
		 */
		public int fId;
		public String name;
		public int id;
		public int pId;
		public int order;
		public String who;
		
		public List<DEvent> list;
		
		public DMapInfo(IRWFile iFile)
		{
			name = iFile.readString();
			id = iFile.readInt32();
			pId = iFile.readInt32();
			order = iFile.readInt32();
			// The event count is read after who, so moving this read would misalign every
			// following map.
			who = iFile.readString();
			list = new ArrayList<DEvent>();
			int tempLength = iFile.readInt32();
			for (int i = 0; i < tempLength; i++) {
				list.add(new DEvent(iFile));
			}
		}
	}
	
	public List<DMapInfo> list;
	
	public DSMS(IRWFile iFile)
	{
		// Read only to advance past the leading string.
		iFile.readString();
		
		int tempLength = iFile.readInt32();
		list = new ArrayList<DSMS.DMapInfo>();
		
		for (int i = 0; i < tempLength; i++) {
			list.add(new DMapInfo(iFile));
		}
	}
	
	/**
	 * Returns the first map with this id, or null.
	 */
	public DMapInfo findMap(int id)
	{
		for (DMapInfo d : list) {
			if(d.id == id){
				return d;
			}
		}
		return null;
	}
}
