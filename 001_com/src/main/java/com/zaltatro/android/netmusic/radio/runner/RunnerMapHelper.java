package com.zaltatro.android.netmusic.radio.runner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.zaltatro.framework.service.entity.KGMaplocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Map drawing for a run: converts track fixes to map points, places the start/end markers,
 * draws the track line and computes the box that fits the whole track.
 */
public final class RunnerMapHelper {

    private RunnerMapHelper() {
    }

    /** A track fix as a map point, or null for no fix. */
    public static LatLng toLatLng(KGMaplocation location) {
        if (location == null) {
            return null;
        }
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /** A located fix (AMapLocation is a Location) as a map point, or null for no fix. */
    public static LatLng toLatLng(Location location) {
        if (location == null) {
            return null;
        }
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static LatLng locationToLatLng(Location location) {
        return toLatLng(location);
    }

    /** Adds a marker with the given drawable at the point; nothing is added for no point. */
    public static Marker addMarker(AMap map, LatLng point, int iconRes) {
        if (map == null || point == null) {
            return null;
        }
        MarkerOptions options = new MarkerOptions().position(point)
                .icon(BitmapDescriptorFactory.fromResource(iconRes));
        return map.addMarker(options);
    }

    /** Draws the whole track with the line style of the options. */
    public static Polyline drawPolyline(AMap map, PolylineOptions options, List<KGMaplocation> points) {
        if (map == null || options == null) {
            return null;
        }
        if (points != null) {
            for (KGMaplocation point : points) {
                LatLng latLng = toLatLng(point);
                if (latLng != null) {
                    options.add(latLng);
                }
            }
        }
        return map.addPolyline(options);
    }

    public static Polyline drawRoute(AMap map, PolylineOptions options, List<KGMaplocation> points) {
        return drawPolyline(map, options, points);
    }

    /** Draws the points with the run's track style (12 px, orange, over the dimming overlay). */
    public static Polyline drawRoute(AMap map, ArrayList<LatLng> points) {
        if (map == null) {
            return null;
        }
        PolylineOptions options = new PolylineOptions();
        options.width(12);
        options.zIndex(10);
        options.color(Color.parseColor("#ff7626"));
        if (points != null) {
            options.addAll(points);
        }
        return map.addPolyline(options);
    }

    /** Extends the track line by one point and redraws it. */
    public static Polyline addPolylinePoint(AMap map, PolylineOptions options, LatLng point) {
        if (map == null || options == null || point == null) {
            return null;
        }
        options.add(point);
        return map.addPolyline(options);
    }

    public static Polyline addRoutePoint(AMap map, PolylineOptions options, LatLng point) {
        return addPolylinePoint(map, options, point);
    }

    /** The box around the track fixes; null when there are fewer than two. */
    public static LatLngBounds getBounds(List<KGMaplocation> points) {
        if (points == null) {
            return null;
        }
        ArrayList<LatLng> latLngs = new ArrayList<LatLng>(points.size());
        for (KGMaplocation point : points) {
            LatLng latLng = toLatLng(point);
            if (latLng != null) {
                latLngs.add(latLng);
            }
        }
        return getBounds(latLngs);
    }

    /** The box around the points; null when there are fewer than two. */
    public static LatLngBounds getBounds(ArrayList<LatLng> points) {
        if (points == null || points.size() < 2) {
            return null;
        }
        double south = Double.MAX_VALUE;
        double west = Double.MAX_VALUE;
        double north = -Double.MAX_VALUE;
        double east = -Double.MAX_VALUE;
        for (LatLng point : points) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
        }
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }

    /**
     * Asks the map for a picture of what it shows now; the listener gets it (status 1 on
     * success). mapView is the view the map is drawn in; with no map nothing is asked.
     */
    public static void takeScreenShot(AMap map, android.view.View mapView, AMap.OnMapScreenShotListener listener) {
        if (map == null || mapView == null) {
            return;
        }
        map.getMapScreenShot(listener);
    }

    /**
     * Stores the map picture of the run as the route image (RunningConstants.IMAGE_PATH), the file
     * the result page shares by default. The file is written off the UI thread.
     */
    public static void saveScreenShot(android.app.Activity activity, final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                java.io.File file = new java.io.File(RunningConstants.IMAGE_PATH);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }, "RunnerScreenShot").start();
    }
}
