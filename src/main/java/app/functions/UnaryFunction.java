package app.functions;

import kotlin.Function;

/**
 * Kotlin function type that takes one argument and returns R.
 */
public interface UnaryFunction<P1, R> extends Function<R> {
    R invoke(P1 p1);
}
