package csdk.gluapptracking.util;

/**
 * Three-argument callback with no result.
 */
public interface IAction3<T1, T2, T3> {
	public void apply(T1 t1, T2 t2, T3 t3);
}
