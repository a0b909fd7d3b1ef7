package app.functions;

import kotlin.Function;

/**
 * Marker type for five-argument functions; it declares no invoke method.
 */
public interface ArityFunction5<P1, P2, P3, P4, P5, R> extends Function<R> {
}
