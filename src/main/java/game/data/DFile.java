/*
 * Describes one packed file: the id of the resource holding it, its offset, its length and its
 * name, read from a binary stream in that order.
 */
package game.data;

import meltera.rt.IRWFile;

public class DFile {
public int from;	
public int point;
public int length;
public String name;
public DFile(){
	this.from=0;
	this.point=0;
	this.length=0;
	this.name="";
}
public DFile(IRWFile file){
	 this.from=file.readInt32();
	 this.point=file.readInt32();
	 this.length=file.readInt32();
	 this.name=file.readString();
	 // Backslashes become forward slashes, so name lookups must use '/' separators.
	 name=name.replace('\\', '/');
}
}
