/*
 * Declares an empty package-private marker interface.
 */
package com.dorrabex.lamborghinieye.media;

interface RenderMarker {
}
