package app.functions;

import kotlin.Function;

/**
 * Marker type for eleven-argument functions; it declares no invoke method.
 */
public interface ArityFunction11<P1, P2, P3, P4, P5, P6, P7, P8, P9, P10, P11, R> extends Function<R> {
}
