package ui.mapevents;

import org.osmdroid.views.MapView;

/**
 * A small class describing a zoom event of a {@link MapView}.
 */
public class ZoomEvent {
    /** the source MapView where this event occurred. */
	protected MapView source;
    /** the new zoomLevel. */
	protected double zoomLevel;
    
    /**
     * Creates a new zoom event with the passed parameters.
     * 
     * @param source the source MapView of this event
     * @param zoomLevel the new zoomLevel
     */
    public ZoomEvent(MapView source, double zoomLevel) {
        // The level is stored as given, with no range check, and a null source is accepted.
        this.source = source;
        this.zoomLevel = zoomLevel;
    }

    /**
     * Output looks like ZoomEvent [source=..., zoomLevel=12.5]; a null source prints as "null".
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append("ZoomEvent [source=")
                .append(source)
                .append(", zoomLevel=")
                .append(zoomLevel)
                .append("]")
                .toString();
    }   
}
