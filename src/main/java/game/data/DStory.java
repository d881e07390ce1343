/*
 * Loads story maps from a binary stream; each map holds a list of coded events with string
 * arguments. An unused int comes before the header, before each map and before each event, and is
 * read only to keep the stream aligned. Event arguments are normalised by code as they load.
 * findMap looks a map up by Id.
 */
package game.data;

import meltera.rt.IRWFile;

import java.util.ArrayList;
import java.util.List;

public class DStory {
	public class DEvent
	{
		public int Code;
		public int Indent;
		public int Argc;
		public String[] Argv;
		
		public DEvent(IRWFile iFile)
		{
			Code = iFile.readInt32();
			Indent = iFile.readInt32();
			Argc = iFile.readInt32();
			Argv = new String[Argc];
			for (int i = 0; i < Argc; i++) {
				Argv[i] = iFile.readString();
				// Except for codes 100, 215 and 107, backslashes become forward slashes, so a\b
				// becomes a/b.
				if(!(Code == 100||Code == 215||Code == 107)){
					Argv[i] = Argv[i].replace('\\', '/');
				}
				if(Code == 100){
					// Code 100 skips the slash step, so its backslash-n pairs are still present
					// and are removed here: a\nb becomes ab.
					Argv[i] = Argv[i].replaceAll("\\\\n", "");
				}
			}
		}
		
		public DEvent(int code, int indent, int argc, String[] argv) {
			super();
			Code = code;
			Indent = indent;
			Argc = argc;
			Argv = argv;
		}
	}
	
	public class DMapInfo
	{
		public String Name;
		public int Id;
		public DEvent[] Events;
		
		public DMapInfo(IRWFile iFile)
		{
			Name = iFile.readString();
			Id = iFile.readInt32();
			int event_num = iFile.readInt32();
			Events = new DEvent[event_num];
			for (int i = 0; i < event_num; i++) {
				// Skipped int before each event.
				iFile.readInt32();
				Events[i] = new DEvent(iFile);
			}
		}
	}
	
	public String pName;
	public List<DMapInfo> maps;
	
	public DStory()
	{
		
	}
	
	public DStory(IRWFile iFile)
	{
		// Leading int, read only to advance the stream.
		iFile.readInt32();
		pName = iFile.readString();
		int tempInt = iFile.readInt32();
		maps = new ArrayList<DStory.DMapInfo>();
		for (int i = 0; i < tempInt; i++) {
			iFile.readInt32();
			maps.add(new DMapInfo(iFile));
		}
	}
	
	/**
	 * Returns the first map with this Id, or null. maps is set only by the stream constructor.
	 */
	public DMapInfo findMap(int id)
	{
		for (DMapInfo m1 : maps) {
			if(m1.Id == id){
				return m1;
			}
		}
		return null;
	}
}
