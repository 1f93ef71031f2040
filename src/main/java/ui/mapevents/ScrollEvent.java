package ui.mapevents;

import org.osmdroid.views.MapView;

/**
 * A small class describing a scroll event of a {@link MapView}.
 */
public class ScrollEvent {
    /** the source MapView where this event occurred. */
	protected MapView source;
    /** the x value of the scroll. */
	protected int scrollX;
    /** the y value of the scroll. */
	protected int scrollY;
    
    /**
     * Creates a new scroll event with the passed parameters.
     * 
     * @param source the source {@link MapView} of this event.
     * @param scrollX the x value
     * @param scrollY the y value
     */
    public ScrollEvent(MapView source, int scrollX, int scrollY) {
        // Nothing is checked: source may be null and either offset may be zero or negative. A null
        // source prints as "null" in toString.
        this.source = source;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    /**
     * Output looks like ScrollEvent [source=..., x=10, y=-4], with the source shown through its
     * own toString.
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append("ScrollEvent [source=")
                .append(source)
                .append(", x=")
                .append(scrollX)
                .append(", y=")
                .append(scrollY)
                .append("]")
                .toString();
    }
}
