package unnamed;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Stand-in for the phone's GPU (OpenGL ES 1.1 with the draw-texture extension): it answers glGetString
 * and glGenTextures (ids 1, 2, 3, ...) and draws nothing, but keeps in drawn what the frame since the last
 * glClear drew with glDrawTexfOES: {bound texture id, crop u, v, w, h}. Every other call does nothing and
 * returns 0.
 */
public final class GpuStandIn {
	public static GL10 create(List<int[]> drawn) {
		int[] nextId = {1};
		int[] draw = new int[5];
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class, GL11.class, GL11Ext.class}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "glGetString":
					return (Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES-CM 1.1" : "Stand-in";
				case "glGenTextures":
					int n = (Integer) args[0];
					for (int i = 0; i < n; i++) {
						// Ids only grow, even after glDeleteTextures; a real driver may hand a
						// freed id out again.
						if (args[1] instanceof int[]) ((int[]) args[1])[(Integer) args[2] + i] = nextId[0]++;
						else ((IntBuffer) args[1]).put(nextId[0]++);
					}
					return null;
				case "glClear":
					drawn.clear();
					return null;
				case "glBindTexture":
					draw[0] = (Integer) args[1];
					return null;
				case "glTexParameteriv":
					if ((Integer) args[1] == GL11Ext.GL_TEXTURE_CROP_RECT_OES && args[2] instanceof int[]) System.arraycopy(args[2], (Integer) args[3], draw, 1, 4);
					return null;
				case "glDrawTexfOES":
					drawn.add(draw.clone());
					return null;
				case "hashCode":
					return System.identityHashCode(proxy);
				case "equals":
					return proxy == args[0];
				case "toString":
					return "GpuStandIn";
			}
			Class<?> type = method.getReturnType();
			return type == boolean.class ? Boolean.FALSE : type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : null;
		});
	}
}
