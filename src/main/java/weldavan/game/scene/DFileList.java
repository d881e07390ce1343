/*
 * Reads a file table tagged "CDLIST": a version and a count, followed by that many DFile entries.
 * It then builds the resource list from each asset under "update" plus pack/resdata.r. get returns
 * the bytes of the first entry with the given name, read from the resource whose id equals that
 * entry's from. Any other tag leaves list and res null.
 */
package weldavan.game.scene;

import meltera.rt.IRWFile;
import meltera.rt.IRes;
import meltera.rt.IVal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DFileList {
	public int var,size;
    public List<DFile> list;
    private List<IRes> res;
    public DFileList(IRWFile rf) throws IOException {
    String ms=rf.readMs();
	if(ms.equals("CDLIST")){
		var=rf.readInt32();
		size=rf.readInt32();
		list=new ArrayList<DFile>();
		int i=0;
		for(i=0;i<size;i++){
			DFile f=new DFile(rf);
			list.add(f);
		}
		res=new ArrayList<IRes>();
		String[] strs=IVal.context.getAssets().list("update");
		for(i=0;i<strs.length;i++){
			// For example, "abc_12.r" becomes "12" and gives id 12. A name without that shape
			// stays whole, and Integer.valueOf then throws NumberFormatException.
			String m= strs[i].replaceAll("[a-z]+_(\\d+).r","$1");
			strs[i]="update/"+ strs[i];
			int temp=Integer.valueOf(m);
			IRes r=new IRes(strs[i],true);
			r.id=temp;
			res.add(r);
		}
		
		res.add(new IRes("pack/resdata.r",true));

	}
    }
    /**
     * Returns null when no entry has this name.
     */
    public byte[] get(String name) throws IOException{
    	byte[] data=null;
    	for(DFile file:list){
    		if(file.name.equals(name)){
    			data=findRes(file.from).getFile(file.point,file.length);
    			return data;
    		}
    	}
    	return data;
    }
	private IRes findRes(int id) {
		Iterator<IRes> it=res.iterator();
		while(it.hasNext()){
			IRes r=it.next();
			if(r.id==id){
				return r;
			}
		}
		// fall back to the resource with id 0
		it=res.iterator();
		while(it.hasNext()){
			IRes r=it.next();
			if(r.id==0){
				return r;
			}
		}
		return null;
	}
}
