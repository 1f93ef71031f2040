/*
 * Holds one integer resource identifier as a compile-time constant.
 */
package app.resource;

public abstract class ResourceIds {
    public static final int resourceId = 2131230818;
}
