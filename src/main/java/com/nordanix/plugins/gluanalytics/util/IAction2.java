/*
 * Callback taking two arguments of independent types, returning nothing.
 */
package com.nordanix.plugins.gluanalytics.util;

public interface IAction2<T1, T2> {
	public void apply(T1 t1, T2 t2);
}
