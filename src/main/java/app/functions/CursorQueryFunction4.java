package app.functions;

import android.database.sqlite.SQLiteCursor;

import kotlin.Function;

/**
 * Four-argument query hook that returns a cursor rather than R and takes untyped Object
 * parameters.
 */
public interface CursorQueryFunction4<P1, P2, P3, P4, R> extends Function<R> {
    SQLiteCursor query(Object obj, Object obj2, Object obj3, Object obj4);
}
