/*
 * Callback taking one argument, returning nothing.
 */
package csdk.gluads.util;

public interface IAction1<T> {
	public void apply(T t);
}
