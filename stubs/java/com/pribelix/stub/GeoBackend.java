// Stand-in for the geo part of the PribeLix backend (see BackendStub): geofence regions and geo
// content, answered from what a test or run put into the store:
//   "geo:regions:<appKey>"                        JSONArray of regions (id, name, segworks_id,
//                                                 latitude, longitude, radius)
//   "geo:content:<appKey>:<segmentId>:<status>"   JSONObject, the message for an enter/exit
package com.pribelix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class GeoBackend {

    static {
        // GET /<appKey>/<tag>/geo/regions?latitude=..&longitude=..&max=..: the nearest regions.
        BackendStub.register("/geoconfig", (stub, req) -> {
            String[] segments = req.segments();
            if (!"GET".equals(req.method) || segments.length != 4 || !"regions".equals(segments[3])) {
                return BackendStub.Reply.status(404);
            }
            final double latitude = Double.parseDouble(req.query.get("latitude"));
            final double longitude = Double.parseDouble(req.query.get("longitude"));
            int max = Integer.parseInt(req.query.get("max"));
            JSONArray stored = (JSONArray) stub.store.get("geo:regions:" + segments[0]);
            List<JSONObject> regions = new ArrayList<>();
            for (int i = 0; stored != null && i < stored.length(); i++) {
                regions.add(stored.getJSONObject(i));
            }
            Collections.sort(regions, Comparator.comparingDouble(
                    r -> distance(latitude, longitude, r.optDouble("latitude"), r.optDouble("longitude"))));
            JSONArray nearest = new JSONArray();
            for (int i = 0; i < regions.size() && i < max; i++) {
                nearest.put(regions.get(i));
            }
            return BackendStub.Reply.ok(new JSONObject().put("geo_regions", nearest));
        });
        // POST /<appKey>/<tag>/geo {"geoRegion":{"segmentId":..,"status":"enter"|"exit"}}.
        BackendStub.register("/geo-content", (stub, req) -> {
            JSONObject region = req.json().getJSONObject("geoRegion");
            Object message = stub.store.get("geo:content:" + req.segments()[0] + ":"
                    + region.getString("segmentId") + ":" + region.getString("status"));
            JSONObject reply = new JSONObject();
            if (message != null) {
                reply.put("message", message);
            }
            return BackendStub.Reply.ok(reply);
        });
    }

    /** Great-circle distance in meters. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private GeoBackend() {
    }
}
