/*
 * Stand-in for the app's server: the directions URL that GoogleMapManager asks for a route. It
 * computes a route from the given origin to the destination (first along the meridian, then along
 * the parallel) in the JSON shape that DirectionsJSONParser reads.
 */
package apistandin;

import static apistandin.ApiServer.o;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Directions {

    private static final double EARTH_M = 6371000;

    private Directions() {}

    static JsonObject route(Map<String, String> q) {
        // Only an origin and destination written as "lat,lng" are read; the Directions API also
        // takes addresses and place ids, which this stub answers with INVALID_REQUEST and no
        // routes.
        double[] from = latLng(q.get("origin")), to = latLng(q.get("destination"));
        if (from == null || to == null) return o("status", "INVALID_REQUEST", "routes", new ArrayList<>());
        // The mode only picks a fixed speed in metres per second for the durations, with unknown
        // or missing modes counted as walking at 1.4. Every mode gets the same two-leg path,
        // whereas the Directions API routes each mode differently.
        double speed = speed(q.getOrDefault("mode", "walking"));
        double[] corner = {to[0], from[1]};
        List<JsonObject> steps = new ArrayList<>();
        double metres = 0, seconds = 0;
        for (double[][] leg : new double[][][] {{from, corner}, {corner, to}}) {
            double m = distance(leg[0], leg[1]);
            if (m < 1) continue;
            String heading = leg[0][1] == leg[1][1] ? (leg[1][0] > leg[0][0] ? "north" : "south") : (leg[1][1] > leg[0][1] ? "east" : "west");
            steps.add(o("html_instructions", (steps.isEmpty() ? "Head <b>" : "Turn and continue <b>") + heading + "</b>",
                    "distance", o("text", distanceText(m), "value", Math.round(m)),
                    "duration", o("text", durationText(m / speed), "value", Math.round(m / speed)),
                    "start_location", o("lat", leg[0][0], "lng", leg[0][1]), "end_location", o("lat", leg[1][0], "lng", leg[1][1]),
                    "polyline", o("points", encode(leg[0], leg[1], 8))));
            metres += m;
            seconds += m / speed;
        }
        JsonObject leg = o("distance", o("text", distanceText(metres), "value", Math.round(metres)),
                "duration", o("text", durationText(seconds), "value", Math.round(seconds)), "steps", steps);
        return o("status", "OK", "routes", List.of(o("legs", List.of(leg), "overview_polyline", o("points", encode(from, to, 2)))));
    }

    private static double[] latLng(String s) {
        try {
            String[] p = s.split(",");
            return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double speed(String mode) {
        switch (mode) {
            case "driving": return 11;
            case "transit": return 8;
            case "bicycling": return 4.5;
            default: return 1.4;
        }
    }

    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_M * Math.asin(Math.sqrt(h));
    }

    private static String distanceText(double m) { return m < 1000 ? Math.round(m) + " m" : String.format("%.1f km", m / 1000); }

    private static String durationText(double s) { return Math.max(1, Math.round(s / 60)) + " mins"; }

    /** Encoded polyline (5 decimal places, zig-zag, 5-bit groups) of n+1 points from a to b. */
    private static String encode(double[] a, double[] b, int n) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (int i = 0; i <= n; i++) {
            long lat = Math.round((a[0] + (b[0] - a[0]) * i / n) * 1e5), lng = Math.round((a[1] + (b[1] - a[1]) * i / n) * 1e5);
            put(sb, lat - lastLat);
            put(sb, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void put(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
