package app.sheet2;

/**
 * Declares no members of its own and only ties subclasses to SheetCallback.
 */
public abstract class AbstractSheetCallback implements SheetCallback {
}
