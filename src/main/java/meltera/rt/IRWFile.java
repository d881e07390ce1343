/*
 * Reads a little-endian binary record format from a byte buffer loaded from a file path, a stream
 * or an array, and writes the same format by appending bytes to a List<Byte> that writeFile then
 * saves. A single cursor, m_rpos, walks the buffer, and each reader consumes bytes at that cursor,
 * so fields must be read in the order they were written. Static helpers also split path strings,
 * format byte counts and copy an asset folder tree to storage, renaming entries through two lookup
 * maps.
 */
package meltera.rt;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class IRWFile {
    /**
     * Whole input held in memory; it stays null if the path constructor cannot open the file, and
     * closeRead sets it back to null.
     */
    byte[] readData;
    /**
     * Read cursor into readData; a successful read advances it by the bytes taken, and a read that
     * would pass the end leaves it unchanged.
     */
    public int m_rpos = 0;

    /**
     * Sizes the buffer from available(), which for a local file is its remaining length, and fills
     * it with one read call; on an IOException the buffer may stay null, and no exception reaches
     * the caller.
     */
    public IRWFile(String filePath) {
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(filePath);
            readData = new byte[fi.available()];
            fi.read(readData);
            m_rpos = 0;
        } catch (IOException e) {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes ownership of the stream: it is closed in the finally block whether or not reading
     * succeeds, so callers must not use it afterwards.
     */
    public IRWFile(InputStream fi) {
        try {
            // available() may be less than what is left (a compressed asset), so the stream is read
            // to its end.
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = fi.read(buf)) > 0)
                all.write(buf, 0, n);
            readData = all.toByteArray();
            m_rpos = 0;
        } catch (IOException e) {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e1) {
                }
            }
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * Returns a copy, so callers can change it without touching this reader's data; returns null
     * when readData is null, because the NullPointerException from its length is caught.
     */
    public byte[] GetDataAll() {
    	byte[] temp = null;
    	try {
	    	temp = new byte[readData.length];
	    	System.arraycopy(readData, 0, temp, 0, readData.length);
    	} catch (Exception e) {
    		temp = null;
		}
    	return temp;
    }

    /**
     * Wraps the array without copying, so later changes to data are seen by the reads.
     */
    public IRWFile(byte[] data) {
        readData = data;
        m_rpos = 0;
    }

    public IRWFile() {

    }
    public void closeRead(){
        readData = null;
    }
    /**
     * Four bytes, least significant first; see bytesToInt.
     */
    public int readInt32() {
        return bytesToInt(read(4));

    }

    /**
     * Layout is a 4-byte length followed by that many bytes, as writeString produces; the bytes
     * are decoded with the platform default charset, which on Android is UTF-8.
     */
    public String readString() {
        int len = readInt32();
        return new String(read(len));
    }
    
    /**
     * Reads exactly two bytes as UTF-16 little-endian without a byte-order mark, so the result is
     * one UTF-16 code unit; the empty string remains only if the charset is unsupported.
     */
    public String readUstring(){
    	String temp="";
    	try {
			temp = new String(read(2),"UnicodeLittleUnmarked");
		} catch (UnsupportedEncodingException e) {
		}
    	return temp;
    }
    /**
     * Consumes four bytes; any nonzero value counts as true, matching the 1 or 0 that writeBool
     * writes.
     */
    public Boolean readBool(){
        return (readInt32()!= 0)?true:false;
    }

    /**
     * Requests above 20 MiB return a one-byte array and consume nothing. A request running past
     * the end returns size zero bytes without moving m_rpos; for example, with 6 bytes left,
     * read(8) gives eight zeros and a following read(6) still gets the real bytes.
     */
    public byte[] read(int size) {
    	byte[] temp;
    	if(size>20*1024*1024){
    		temp=new byte[1];
    	}else{
	        temp = new byte[size];
	        try {
	            if ((m_rpos + size) > readData.length) {
	                for (int a = 0; a < temp.length; a++) {
	                    temp[a] = 0;
	                }
	            } else {
	                System.arraycopy(readData, m_rpos, temp, 0, size);
	                m_rpos += size;
	            }
	        } catch (Exception e) {
	        	 e.printStackTrace();
	        }
    	}
        return temp;
    }

    /**
     * Little-endian: byte i lands at bit 8*i, masked with 0xff first so a negative byte does not
     * spread sign bits. {0x01, 0x02, 0x00, 0x00} gives 1 + 2*256 = 513; a top byte of 0x80 or more
     * yields a negative int. Needs at least four bytes.
     */
    public static int bytesToInt(byte[] bytes) {
        int addr = 0;
        for (int i = 0; i < 4; i++) {
            addr += ((int) bytes[i] & 0xff) << (8 * i);
        }
        return addr;
    }

    /**
     * Fixed 6-byte field with no length prefix; writeMs writes no length either, so the written
     * string must encode to exactly 6 bytes for later fields to stay aligned.
     */
    public String  readMs() {
        return new String(read(6));
    }

    /**
     * Cuts the next size bytes into an independent reader whose cursor starts at zero, for reading
     * a nested record. There is no end check here, so running past readData throws
     * IndexOutOfBoundsException from arraycopy.
     */
    public IRWFile readObj(int size) {
        byte[] temp = new byte[size];
        System.arraycopy(readData, m_rpos, temp, 0, size);
        m_rpos += size;
        return new IRWFile(temp);
    }

    /**
     * Appends num least significant byte first, the inverse of bytesToInt. Each left shift moves
     * the wanted byte to the top, and the arithmetic right shift by 24 brings it down; the byte
     * cast keeps only the low 8 bits, so the sign fill does not matter. 513 is appended as 01 02
     * 00 00.
     */
    public static void writeInt(int num, List<Byte> imgData) {
        byte[] buf = new byte[4];
        buf[3] = (byte) (num >> 24);
        buf[2] = (byte) (num << 8 >> 24);
        buf[1] = (byte) (num << 16 >> 24);
        buf[0] = (byte) (num << 24 >> 24);
        imgData.add(buf[0]);
        imgData.add(buf[1]);
        imgData.add(buf[2]);
        imgData.add(buf[3]);
    }
    /**
     * Same 4-byte little-endian layout as writeInt, holding 1 for true and 0 for false.
     */
    public static void writeBool(boolean b, List<Byte> imgData) {
        int v=0;
        if(b)
        	v=1;
        byte[] buf = new byte[4];
        buf[3] = (byte) (v >> 24);
        buf[2] = (byte) (v << 8 >> 24);
        buf[1] = (byte) (v << 16 >> 24);
        buf[0] = (byte) (v << 24 >> 24);
        imgData.add(buf[0]);
        imgData.add(buf[1]);
        imgData.add(buf[2]);
        imgData.add(buf[3]);
    }
    /**
     * Appends the raw UTF-8 bytes with no length, the counterpart of readMs.
     */
    public static void writeMs(String str, List<Byte> imgData) {
    	try {
			byte[] b = str.getBytes("UTF-8");
			for (int a = 0; a < b.length; a++) {
				imgData.add(b[a]);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }
    /**
     * The length written is the UTF-8 byte count, not the character count: "é" is written as
     * length 2 followed by two bytes.
     */
    public static void writeString(String str, List<Byte> imgData) {
        try {
			byte[] b = str.getBytes("UTF-8");
			writeInt(b.length, imgData);
			for (int a = 0; a < b.length; a++) {
			    imgData.add(b[a]);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }

    /** True when the file was written. */
    public static boolean writeFile(String dir, List<Byte> imgData) {
        // The result of createNewFile is ignored; opening the FileOutputStream creates or
        // truncates the file anyway, and a failure there makes the method return false.
        File file = new File(dir);
        try {
            file.createNewFile();
        } catch (IOException e) {
        }
        FileOutputStream fop;
        try {
            fop = new FileOutputStream(file);
            DataOutputStream data = new DataOutputStream(fop);
            // Unboxes the list into one array so the whole record goes out in a single write.
            byte[] tempByte = new byte[imgData.size()];
            for (int a = 0; a < imgData.size(); a++) {
                tempByte[a] = imgData.get(a);
            }
            try {
                data.write(tempByte);
                return true;
            } finally {
                fop.close();
                data.close();
            }
        } catch (IOException e) {
        }
        return false;
    }
    /** True when the file was written. */
    public static boolean writeFile(String dir, byte[] dataAll) {
    	// Strips every ':' and '?' from the path first; replaceAll takes a regex, so '?' must be
    	// escaped. "save:1?.dat" becomes "save1.dat".
    	dir=dir.replaceAll(":", "").replaceAll("\\?", "");
        File file = new File(dir);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        FileOutputStream fop;
        try {
            fop = new FileOutputStream(file);
            DataOutputStream data = new DataOutputStream(fop);
            try {
                data.write(dataAll);
                return true;
            } finally {
                fop.close();
                data.close();
            }
        } catch (IOException e) {
        }
        return false;
    }
    /**
     * Keeps the last '/' in the result: "/sd/a.png" gives "/a.png". A null path or one with no '/'
     * gives "".
     */
    public static String GetFileName(String dir) {
        return dir == null ? "" : (dir.lastIndexOf("/") < 0 ? "" : dir
                .substring(dir.lastIndexOf("/"), dir.length()));
    }

    /**
     * Keeps the dot: "a.tar.gz" gives ".gz"; a null path or one with no dot gives "".
     */
    public static String GetFileEnd(String dir) {
        return dir == null ? "" : (dir.lastIndexOf(".") < 0 ? "" : dir
                .substring(dir.lastIndexOf("."), dir.length()));
    }

    /**
     * Everything before the last '/': "/sd/a.png" gives "/sd"; a path without '/' gives "".
     */
    public static String GetFilePath(String dir) {
        return dir == null ? "" : (dir.lastIndexOf("/") < 0 ? "" : dir
                .substring(0, dir.lastIndexOf("/")));
    }
    /**
     * Each unit applies only strictly above its threshold, so 1024 prints "1024B" and 1536 prints
     * "1.50KB". String.format uses the default locale, so the decimal separator can be a comma.
     */
    public static String FileSize(int size){
    	String temp;
    	if(size>1024*1024*1024){
    		float t=size/(1024.0f)/(1024.0f)/(1024.0f); 
    		temp=String.format("%.2f", t)+"GB";
    	}else if(size>1024*1024){
    		float t=size/(1024.0f)/(1024.0f);
    		temp=String.format("%.2f", t)+"MB";
    	}else if(size>1024){
    		float t=size/(1024.0f);
    		temp=String.format("%.2f", t)+"KB";
    	}else{
    		temp=size+"B";
    	}
    	return temp;
    }
    /**
     * Recursively copies the asset folder assetDir into dir. hash maps an asset file name to an
     * output name, which gets "0" appended; hashdir maps the last folder name of dir to a
     * replacement path, with backslashes turned into '/', placed under that folder's parent. If
     * listing fails the method returns silently; an I/O error on one entry is printed, and the
     * loop goes on with the next.
     */
    public static void CopyAssets(String assetDir, String dir,Context context,HashMap<String,String> hash,HashMap<String,String> hashdir) {  
        String[] files;  
        try {  
            files = context.getResources().getAssets().list(assetDir);  
        } catch (IOException e1) {  
            return;  
        }  
        
        Log.d("原路径", dir);
        // dir must contain '/' and end with it. For example, "/sd/game/Audio/" gives dirPath
        // "/sd/game/Audio" and dirName "Audio".
        String dirPath= dir.substring(0, dir.lastIndexOf("/"));
        String dirName=dirPath.substring(dirPath.lastIndexOf("/")+1, dirPath.length());
        String rworkpath;
        if(hashdir.get(dirName)!=null){
        	 // For "/sd/game/Audio/" with hashdir mapping Audio to \Snd, rworkpath becomes
        	 // "/sd/game" + "/Snd".
        	 rworkpath=dirPath.substring(0,dirPath.lastIndexOf("/"))+hashdir.get(dirName).replace('\\', '/');
        }else{
           rworkpath=dir;
        }
        
        Log.d("分离路径", dirName);
        Log.d("新路径", rworkpath);
        
        File mWorkingPath = new File(rworkpath);  
        // if this directory does not exists, make one.  
        if (!mWorkingPath.exists()) {  
            mWorkingPath.mkdirs();  
        }  
   
        for (int i = 0; i < files.length; i++) {  
            try {  
                String fileName = files[i];  
                // a name containing '.' is treated as a file, otherwise as a folder.  
                
                if (fileName.contains(".")) {  
                	String rFile;
                	// For example, a hash entry mapping a.ogg to b makes the file be written as
                	// "b0".
                	if(hash.get(fileName)!=null){
                		rFile=hash.get(fileName)+"0";
                	}else{
                		rFile=fileName;
                	}
                	
                    File outFile = new File(mWorkingPath, rFile);  
                    // Any existing copy is removed first, then the asset bytes are streamed over
                    // in 1 KB chunks.
                    if(outFile.exists()){
                    	outFile.delete();
                    }
                    InputStream in;  
                    if (assetDir.length() != 0) {  
                        in = context.getAssets().open(assetDir + "/" + fileName);  
                    } else {  
                        in = context.getAssets().open(fileName);  
                    }  
                    OutputStream out = new FileOutputStream(outFile);  
   
                    // Transfer bytes from in to out  
                    byte[] buf = new byte[1024];  
                    int len;  
                    while ((len = in.read(buf)) > 0) {  
                        out.write(buf, 0, len);  
                    }  
                    in.close();  
                    out.close();  
                } else{
                    // At the top level the child asset path is just the name, and deeper levels
                    // join with '/'. The output dir gets the name plus a trailing '/', which the
                    // path split above relies on.
                    if (assetDir.length() == 0) {  
                        CopyAssets(fileName, dir + fileName + "/",context,hash,hashdir);  
                    } else {  
                        CopyAssets(assetDir + "/" + fileName,  
                                dir + "/" + fileName + "/",context,hash,hashdir);  
                    }  
                }  
            } catch (FileNotFoundException e) {  
                    e.printStackTrace();  
            } catch (IOException e) {  
                    e.printStackTrace();  
            }  
        }  
    }  
 };
