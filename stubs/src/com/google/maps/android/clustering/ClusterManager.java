// Stand-in for the Maps utility library's ClusterManager (not served by any registry). Keeps the items;
// cluster() groups those that fall in one 80dp square of the map at the camera's zoom and hands the groups
// to its renderer, which puts them on the map as cluster or item markers. It regroups when a camera change
// alters the zoom, and a marker click calls the cluster or item click listener of that marker.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private static final float CELL_DP = 80;

    private final GoogleMap map;
    private final float density;
    private final List<T> items = new ArrayList<T>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;
    private float clusteredZoom = -1;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        density = context.getResources().getDisplayMetrics().density;
        renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer.render(new ArrayList<Cluster<T>>());
        this.renderer = renderer;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    /** Groups the items at the camera's zoom and renders the groups. */
    public void cluster() {
        // The grouping runs here on the calling thread and renders before it returns, where the
        // library clusters in a background task. Items fall into fixed squares of the Mercator
        // world at this zoom, so two items close together on either side of a square's edge stay
        // apart. The library's default groups by distance around each item instead. For example,
        // at zoom 0 the world is 256 / 80 = 3.2 squares across.
        clusteredZoom = map.getCameraPosition().zoom;
        double cellsPerWorld = 256 * Math.pow(2, clusteredZoom) / CELL_DP;
        Map<String, Group<T>> groups = new LinkedHashMap<String, Group<T>>();
        for (T item : items) {
            LatLng p = item.getPosition();
            double sin = Math.sin(Math.toRadians(p.latitude));
            long cellX = (long) Math.floor((p.longitude + 180) / 360 * cellsPerWorld);
            long cellY = (long) Math.floor((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * cellsPerWorld);
            String key = cellX + "," + cellY;
            Group<T> group = groups.get(key);
            if (group == null)
                groups.put(key, group = new Group<T>());
            group.items.add(item);
        }
        renderer.render(new ArrayList<Cluster<T>>(groups.values()));
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (position.zoom != clusteredZoom)
            cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null)
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        T item = renderer.getClusterItem(marker);
        if (item != null)
            return clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick(item);
        return false;
    }

    private static class Group<T extends ClusterItem> implements Cluster<T> {

        final List<T> items = new ArrayList<T>();

        @Override
        public LatLng getPosition() {
            double lat = 0, lng = 0;
            for (T item : items) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            return new LatLng(lat / items.size(), lng / items.size());
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
