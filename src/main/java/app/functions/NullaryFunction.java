package app.functions;

import kotlin.Function;

/**
 * Kotlin function type that takes no arguments and returns R.
 */
public interface NullaryFunction<R> extends Function<R> {
    R invoke();
}
