package device;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL ES renderer: it draws nothing and hands out texture ids.
 */
public class GL {
	public static GL10 create() {
		final int[] next = { 1 };
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, m, args) -> {
					if (m.getName().equals("glGenTextures")) {
						int[] ids = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++)
							ids[(Integer) args[2] + i] = next[0]++;
					}
					Class<?> r = m.getReturnType();
					if (r == int.class)
						return 0;
					if (r == boolean.class)
						return false;
					// glGetString gives null here, unlike a real GL10, which returns text.
					return null;
				});
	}
}
