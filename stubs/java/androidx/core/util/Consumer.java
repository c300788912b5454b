// Stand-in for androidx.core's Consumer (androidx.core is an AAR, not served as a jar).
package androidx.core.util;

public interface Consumer<T> {
    void accept(T t);
}
