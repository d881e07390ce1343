package game.data;

import meltera.rt.IRWFile;
import meltera.rt.IRes;

import game.root.RV;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DFileList {
	public int ver;
	public int size;
	public List<DFile> list;
	private List<IRes> res;
	public DFileList(IRWFile file) throws IOException{
		// With a wrong header the object is left with list and res null.
		if(!file.readMs().equals("CDLIST")){
			return;
		}
		this.ver=file.readInt32();
		this.size=file.readInt32();
		this.list=new ArrayList<DFile>();
		for(int i=0;i<this.size;i++){
			DFile f=new DFile(file);
			
			this.list.add(f);
		}
		res=new ArrayList<IRes>();
		{
		String path=RV.SDPath+"update/";
		 
		// File.list returns null when the directory is missing: then there is no update pack.
		String[] strs=new File(path).list();
		for(int i=0;strs!=null&&i<strs.length;i++){
			// update packs are named like "name_<id>.r"; other files are not packs and are skipped
			if(!strs[i].matches("[a-z]+_(\\d+).r"))
				continue;
			String m=strs[i].replaceAll("[a-z]+_(\\d+).r", "$1");
			int temp=Integer.valueOf(m);
			IRes r=new IRes(path+strs[i],false);
			r.id=temp;
			res.add(r);
		}
		}
		// The bundled pack is added after the update packs, so an update pack with the same id is
		// found first.
		res.add(new IRes("pack/resdata.r",true));
	}
	/**
	 * Returns null when the name is not listed. A missing resource makes rs null.
	 */
	public byte[] get(String name) throws IOException{
		for(DFile f:this.list){
			if(f.name.equals(name)){
				IRes rs=this.findRes(f.from);
				return rs.getFile(f.point,f.length);
			}
		}
		return null;
	}
	// falls back to the resource with id 0
	private IRes findRes(int id){
		for(IRes r:this.res){
			if(r.id==id){
				return r;
			}
		}
		for(IRes r:this.res){
			if(r.id==0){
				return r;
			}
		}
		// Null when neither the id nor id 0 is present.
		return null;
	}
}
