/*
 * Asset packs are read fully into memory at construction and served by array copy. File packs are
 * reopened on every getFile and read with seek and readFully. getFile is synchronized, so calls
 * from several threads run one at a time.
 */
package meltera.rt;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * One resource pack (*.r): the plain concatenation of its files, read by absolute byte range.
 */
public class IRes {
	/** The pack's id, from its file name; the bundled pack keeps 0. */
	public int id;
	String path;
	boolean isAssets;
	byte[] data;

	public IRes(String path, boolean isAssets) throws IOException {
		this.path = path;
		this.isAssets = isAssets;
		if (isAssets) {
			InputStream is = IVal.context.getAssets().open(path);
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[65536];
			int n;
			while ((n = is.read(buf)) > 0)
				out.write(buf, 0, n);
			is.close();
			data = out.toByteArray();
		}
	}

	public synchronized byte[] getFile(int point, int length) throws IOException {
		byte[] b = new byte[length];
		if (isAssets) {
			// A range outside the pack throws IndexOutOfBoundsException here, while a short file
			// read throws EOFException from readFully.
			System.arraycopy(data, point, b, 0, length);
			return b;
		}
		RandomAccessFile f = new RandomAccessFile(path, "r");
		try {
			f.seek(point);
			f.readFully(b);
		} finally {
			f.close();
		}
		return b;
	}
}
