// Stand-in for the Google Maps SDK's GoogleMap (not served by any registry). Not a map renderer: it keeps
// the markers, polylines and camera that the code sets, and shows them on a plain view (markers as their
// icons, lines as lines, placed by the Web Mercator projection of the camera). A tap on a marker calls the
// marker-click listener and then, unless that consumed it, shows the marker's info window from the
// InfoWindowAdapter; a tap on that window calls the info-window listener; a tap elsewhere the map-click
// listener. Camera moves call the camera listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private final Surface surface;

    GoogleMap(Context context) {
        surface = new Surface(context);
    }

    View getView() {
        return surface;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, surface.changed);
        markers.add(marker);
        surface.rebuildLater();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, surface.changed);
        polylines.add(polyline);
        surface.invalidate();
        return polyline;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
        surface.rebuildLater();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        surface.requestLayout();
        surface.invalidate();
        if (cameraChangeListener != null)
            cameraChangeListener.onCameraChange(camera);
    }

    /** Moves at once: the stand-in has no animation. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null)
            callback.onFinish();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The stand-in has one look only. */
    public void setMapType(int type) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The stand-in's markers are not dragged, so no drag is reported. */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
        surface.rebuildLater();
    }

    private void onMarkerTapped(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
            marker.showInfoWindow();
    }

    private View makeInfoWindow(final Marker marker) {
        View window = null;
        // The view from the adapter is added to the surface as a live child, so its own click
        // handlers and later changes take effect, unlike the Maps SDK, which draws the returned
        // view once as an image.
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    FrameLayout frame = new FrameLayout(surface.getContext());
                    frame.setBackgroundColor(Color.WHITE);
                    frame.addView(detach(contents));
                    window = frame;
                }
            }
        }
        if (window == null && marker.getTitle() != null) {
            TextView text = new TextView(surface.getContext());
            text.setBackgroundColor(Color.WHITE);
            text.setTextColor(Color.BLACK);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        if (window != null) {
            detach(window).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoWindowClickListener != null)
                        infoWindowClickListener.onInfoWindowClick(marker);
                }
            });
        }
        return window;
    }

    /** Adapters may hand back the same view each time. */
    private static View detach(View view) {
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    /** The plain view: markers and info windows are child views, lines are drawn. */
    private class Surface extends FrameLayout {

        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;
        private boolean rebuildPending;
        private float downX, downY;

        final Runnable changed = new Runnable() {
            @Override
            public void run() {
                rebuildLater();
            }
        };

        private final Runnable rebuild = new Runnable() {
            @Override
            public void run() {
                rebuildPending = false;
                removeAllViews();
                for (final Marker marker : new ArrayList<Marker>(markers)) {
                    ImageView icon = new ImageView(getContext());
                    if (marker.getIconBitmap() != null) {
                        icon.setImageBitmap(marker.getIconBitmap());
                    } else {
                        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
                        dot.getPaint().setColor(Color.RED);
                        dot.setIntrinsicWidth((int) (16 * density));
                        dot.setIntrinsicHeight((int) (16 * density));
                        icon.setImageDrawable(dot);
                    }
                    icon.setTag(marker);
                    icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onMarkerTapped(marker);
                        }
                    });
                    addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                }
                for (Marker marker : markers) {
                    if (marker.isInfoWindowShown()) {
                        View window = makeInfoWindow(marker);
                        if (window != null)
                            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    }
                }
                invalidate();
            }
        };

        Surface(Context context) {
            super(context);
            density = context.getResources().getDisplayMetrics().density;
            setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
            setWillNotDraw(false);
            linePaint.setStyle(Paint.Style.STROKE);
        }

        void rebuildLater() {
            if (!rebuildPending) {
                rebuildPending = true;
                post(rebuild);
            }
        }

        private float worldSize() {
            return (float) (256 * Math.pow(2, camera.zoom)) * density;
        }

        private float screenX(LatLng point) {
            return (float) ((point.longitude - camera.target.longitude) / 360 * worldSize()) + getWidth() / 2f;
        }

        private float screenY(LatLng point) {
            return (float) ((mercatorY(camera.target) - mercatorY(point)) * worldSize()) + getHeight() / 2f;
        }

        private double mercatorY(LatLng point) {
            double sin = Math.sin(Math.toRadians(point.latitude));
            return Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        }

        private LatLng toLatLng(float x, float y) {
            double lng = camera.target.longitude + (x - getWidth() / 2f) / worldSize() * 360;
            double my = mercatorY(camera.target) - (y - getHeight() / 2f) / worldSize();
            return new LatLng(Math.toDegrees(Math.atan(Math.sinh(2 * Math.PI * my))), lng);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            View lastIcon = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Object tag = child.getTag();
                Marker marker = tag instanceof Marker ? (Marker) tag : null;
                if (marker != null && marker.getPosition() != null) {
                    int x = (int) screenX(marker.getPosition()) - child.getMeasuredWidth() / 2;
                    int y = (int) screenY(marker.getPosition()) - child.getMeasuredHeight();
                    child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                    if (marker.isInfoWindowShown())
                        lastIcon = child;
                } else if (lastIcon != null) {
                    // the info window sits above its marker
                    int x = (lastIcon.getLeft() + lastIcon.getRight()) / 2 - child.getMeasuredWidth() / 2;
                    int y = lastIcon.getTop() - child.getMeasuredHeight();
                    child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (Polyline line : polylines) {
                Path path = new Path();
                for (LatLng point : line.getPoints()) {
                    if (path.isEmpty())
                        path.moveTo(screenX(point), screenY(point));
                    else
                        path.lineTo(screenX(point), screenY(point));
                }
                linePaint.setColor(line.getColor());
                linePaint.setStrokeWidth(line.getWidth());
                canvas.drawPath(path, linePaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) < 10 * density
                    && Math.abs(event.getY() - downY) < 10 * density && mapClickListener != null) {
                mapClickListener.onMapClick(toLatLng(event.getX(), event.getY()));
            }
            return true;
        }
    }
}
