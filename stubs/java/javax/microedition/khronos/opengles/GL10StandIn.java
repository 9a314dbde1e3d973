// Stand-in GL10 for the start and for tests that act as the GL thread: there is no GPU or EGL
// context here, so a java.lang.reflect.Proxy implements the GL10 interface. It hands out fresh
// names from glGenTextures and answers 0, false or null otherwise (for glGetError: GL_NO_ERROR).
package javax.microedition.khronos.opengles;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class GL10StandIn implements InvocationHandler {
    private int mNextName = 1;

    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                new GL10StandIn());
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                default: return "GL10StandIn";
            }
        }
        // The IntBuffer overload of glGenTextures writes nothing here, unlike real OpenGL ES,
        // which stores n new names in the buffer.
        if (method.getName().equals("glGenTextures") && args[1] instanceof int[]) {
            int[] names = (int[]) args[1];
            int offset = args.length > 2 ? (Integer) args[2] : 0;
            for (int i = 0; i < (Integer) args[0]; i++) names[offset + i] = mNextName++;
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        return null;
    }
}
