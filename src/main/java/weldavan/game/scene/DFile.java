/*
 * One entry of a packed-file table. from selects the resource, and point and length locate the
 * bytes; it is read as three 32-bit ints, then a name whose backslashes become slashes.
 */
package weldavan.game.scene;

import meltera.rt.IRWFile;

public class DFile {
	public int from,point,length;
	public String name;
	public DFile() {
		from=0;
		point=0;
		length=0;
		name="";
	}
    public DFile(IRWFile rf){
    	from=rf.readInt32();
    	point=rf.readInt32();
    	length=rf.readInt32();
    	name=rf.readString();
    	name=name.replace('\\','/');
    }

}
