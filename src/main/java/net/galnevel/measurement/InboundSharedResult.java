/*
 * Callback for InboundShared: per-item result or error, then optional completion.
 */
package net.galnevel.measurement;

public interface InboundSharedResult {
    void responseResult(Object result);

    void responseError(String error);

    default void responseComplete() {
    }
}
