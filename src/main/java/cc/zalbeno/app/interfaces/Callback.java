/*
 * Single-method callback taking any arguments; Loader passes it a local file path.
 */
package cc.zalbeno.app.interfaces;

public interface Callback {
    void call(Object... args);
}
