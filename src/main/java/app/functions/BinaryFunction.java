package app.functions;

import kotlin.jvm.functions.Function2;

/**
 * Two-argument function type; the coroutine bodies here use it as (scope, continuation).
 */
public interface BinaryFunction<P1, P2, R> extends Function2<P1, P2, R> {
    R invoke(P1 p1, P2 p2);
}
