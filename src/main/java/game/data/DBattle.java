/*
 * Holds battle opponents read from a binary stream as a count followed by that many records. It
 * can also build battle stats from a player or from a level number. Each battleData keeps its
 * eight stats both as named fields and in array, in the order hp, mp, watk, fatk, wdef, fdef,
 * speed, luck. getPow weights that array into one power score.
 */
package game.data;

import meltera.rt.IRWFile;

import java.util.ArrayList;
import java.util.List;

public class DBattle {
	/**
	 * Only the file constructor creates this list, so findBattle needs an instance built from a
	 * file.
	 */
	List<battleData> list;
	public DBattle(){
		
	}
public DBattle(IRWFile file){
		this.list=new ArrayList<DBattle.battleData>();
		int len=file.readInt32();
		for(int i=0;i<len;i++){
			battleData b=new battleData(file);
			list.add(b);
		}
	}
public battleData findBattle(int id){
	for(battleData b:this.list){
		if(b.id==id){
			return b;
		}
	}
	return null;
}
	public class battleData{
		public int id;
		public String name;
		public String who;
		public int times;
		public int hp,mp,watk,fatk,wdef,fdef,speed,luck;
		public int face;
		public int bg;
		public int[] array;
		/**
		 * Copies the actor's computed stats from its getters, not the raw pow values.
		 */
		public battleData(DActor dactor){
			this.id=-1;
			this.name="";
			this.who=dactor.name;
			this.times=3;
			this.hp=dactor.getHp();
			this.mp=dactor.getAddHp();
			this.watk=dactor.getWAtk();
			this.fatk=dactor.getFAtk();
			this.wdef=dactor.getWDef();
			this.fdef=dactor.getFDef();
			this.speed=dactor.getSpeed();
			this.luck=dactor.getLuck();
			this.face=dactor.face;
			this.bg=1;
			this.array=new int[]{hp,mp,watk,fatk,wdef,fdef,speed,luck};
		}
		/**
		 * Stats grow linearly with p. For example, p=2 gives hp 398, mp 10, watk 104 and fatk 208.
		 */
		public battleData(int p,String dr){
			this.id=-1;
			this.name="";
			this.who=dr;
			this.times=3;
			this.hp=p*149+100;
			this.mp=p*4+2;
			this.watk=p*40+24;
			this.fatk=p*80+48;
			this.wdef=p*3+2;
			this.fdef=p*6+6;
			this.speed=p*10+10;
			this.luck=p*10+10;
			this.face=1;
			this.bg=1;
			this.array=new int[]{hp,mp,watk,fatk,wdef,fdef,speed,luck};
		}
		/**
		 * Reads must follow the stream layout: id, name, times, who, then the eight stats and bg.
		 * face is not read and stays 0.
		 */
		public battleData(IRWFile file){
			this.id=file.readInt32();
			this.name=file.readString();
			this.times=file.readInt32();
			this.who=file.readString();
			this.hp=file.readInt32();
			this.mp=file.readInt32();
			this.watk=file.readInt32();
			this.fatk=file.readInt32();
			this.wdef=file.readInt32();
			this.fdef=file.readInt32();
			this.speed=file.readInt32();
			this.luck=file.readInt32();
			this.bg=file.readInt32();
			this.array=new int[]{hp,mp,watk,fatk,wdef,fdef,speed,luck};
		}
		/**
		 * Each stat is multiplied by its weight, summed and truncated. For example, hp 100 alone
		 * contributes 60.
		 */
		public int getPow(){
			float[] f=new float[]{0.6f,2.4f,1.8f,0.7f,5f,3f,10f,8f};
			float mm=0;
			for(int i=0;i<f.length;i++){
				mm+=this.array[i]*f[i];
			}
			return(int)mm;
		}
	}
}
