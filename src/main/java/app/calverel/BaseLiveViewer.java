/*
 * Abstract BaseComponent subtype with no members, extended by LiveViewerController.
 */
package app.calverel;

import app.base.BaseComponent;

public abstract class BaseLiveViewer extends BaseComponent {
}
