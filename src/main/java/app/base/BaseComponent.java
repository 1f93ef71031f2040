package app.base;

/**
 * Root type of the app's controllers; it has no members of its own.
 */
public abstract class BaseComponent {
}
