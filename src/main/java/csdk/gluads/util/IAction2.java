/*
 * A callback that takes two arguments and returns nothing.
 */
package csdk.gluads.util;

public interface IAction2<T1, T2> {
    void apply(T1 arg1, T2 arg2);
}
