/*
 * Extends osmdroid's basic info window so the bubble shows the opened marker's image and remembers
 * which marker is open. onOpen stores the marker and fills the image slot, onClose drops it, so
 * getMarker returns null once the window is closed.
 */
package app.map.marker;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.BasicInfoWindow;

import org.osmdroid.views.MapView;

public class MarkerInfoWindow extends BasicInfoWindow {

    protected Marker marker;

    public MarkerInfoWindow(int layoutResId, MapView mapView) {
        super(layoutResId, mapView);
    }

    @Override
    public void onClose() {
        super.onClose();
        this.marker = null;
    }

    @Override
    public void onOpen(Object item) {
        super.onOpen(item);

        // The item must be a Marker or this cast throws. It is stored before the view check, so
        // getMarker works even when the view is missing.
        this.marker = (Marker) item;
        View view = this.mView;
        if (view == null) {
            Log.w("OsmDroid", "Error trapped, MarkerInfoWindow.open, mView is null!");
            return;
        }
        ImageView imageView = view.findViewById(org.osmdroid.library.R.id.bubble_image);
        Drawable drawableC = this.marker.getImage();
        if (drawableC != null) {
            imageView.setImageDrawable(drawableC);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setVisibility(View.VISIBLE);
            return;
        }
        // With no image the view is set to GONE, so the bubble keeps no space for it.
        imageView.setVisibility(View.GONE);
    }

    public Marker getMarker() {
        return this.marker;
    }
}
