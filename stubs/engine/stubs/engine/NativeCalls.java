// Stand-in for the game's native engine (JNI): the shadows in this folder answer the native methods of the Java
// side by recording each call here, with its arguments, and printing one line. It computes nothing.
package stubs.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeCalls {
    /** One received native call: the method's name and its arguments. */
    public static final class Call {
        public final String name;
        public final List<Object> args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = Arrays.asList(args);
        }

        @Override
        public String toString() {
            String list = Arrays.deepToString(args.toArray());
            return name + "(" + list.substring(1, list.length() - 1) + ")";
        }
    }

    private static final List<Call> CALLS = new ArrayList<>();

    private NativeCalls() {
    }

    public static synchronized void record(String name, Object... args) {
        Call call = new Call(name, args);
        CALLS.add(call);
        System.out.println("native: " + call);
    }

    public static synchronized List<Call> all() {
        return new ArrayList<>(CALLS);
    }

    /** The calls of the given name, oldest first. */
    public static synchronized List<Call> named(String name) {
        List<Call> result = new ArrayList<>();
        for (Call call : CALLS) {
            if (call.name.equals(name)) {
                result.add(call);
            }
        }
        return result;
    }

    public static synchronized void clear() {
        CALLS.clear();
    }
}
