/*
 * Holds the result of one HTTP exchange: a status code, the body bytes, a cache flag, the elapsed
 * time and the headers. Headers are kept in two forms, a name-to-value map and an unmodifiable
 * list of HttpHeader. Every constructor chains into the six-argument private one, and the missing
 * form is derived on the way. toHeaderList builds the list from a map, and toHeaderMap builds a
 * case-insensitive map from a list. A static helper, unrelated to the response data, lists the
 * device's sensors through the application context held in AppContextHolder.
 */
package com.ishumei.net;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.ishumei.net.HttpHeader;
import com.ishumei.storage.AppContextHolder;
import com.rentarel.strings.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Response{
    private int statusCode;
    private Map<String, String> headers;
    private List<HttpHeader> headerList;
    public byte[] body;
    private boolean fromCache;
    private long elapsedMillis;

    public Response() {
    }

    private Response(byte[] body) {
        // Defaults to status 200, not cached, 0 ms and an empty header list, so the public
        // constructor turns that list into an empty header map.
        this(200, body, false, 0L, Collections.emptyList());
    }

    @Deprecated
    private Response(byte[] body, Map<String, String> headers) {
        this(200, body, headers, false, 0L);
    }

    @Deprecated
    private Response(int statusCode, byte[] body, Map<String, String> headers, boolean fromCache, long elapsedMillis) {
        // Derives the list form from the map, so both header views are filled.
        this(statusCode, body, headers, toHeaderList(headers), fromCache, elapsedMillis);
    }

    @Deprecated
    private Response(int statusCode, byte[] body, Map<String, String> headers, boolean fromCache) {
        this(statusCode, body, headers, fromCache, 0L);
    }

    public Response(int statusCode, byte[] body, boolean fromCache, long elapsedMillis, List<HttpHeader> headers) {
        this(statusCode, body, toHeaderMap(headers), headers, fromCache, elapsedMillis);
    }

    private Response(int statusCode, byte[] body, Map<String, String> headers, List<HttpHeader> headerList, boolean fromCache, long elapsedMillis) {
        this.statusCode = statusCode;
        this.body = body;
        this.headers = headers;
        // A null list stays null rather than becoming empty, in line with both converters, which
        // map null to null.
        this.headerList = headerList == null ? null : Collections.unmodifiableList(headerList);
        this.fromCache = fromCache;
        this.elapsedMillis = elapsedMillis;
    }

    public byte[] getBody() {
        return body;
    }

    private static List<HttpHeader> toHeaderList(Map<String, String> headers) {
        // A null map gives null, an empty map gives the shared empty list, and otherwise there is
        // one HttpHeader per entry, in the map's iteration order.
        if (headers == null) {
            return null;
        } else if (headers.isEmpty()) {
            return Collections.emptyList();
        } else {
            List<HttpHeader> headerList = new ArrayList(headers.size());
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                headerList.add(new HttpHeader(entry.getKey(), entry.getValue()));
            }

            return headerList;
        }
    }

    // Header names are looked up case-insensitively.
    private static Map<String, String> toHeaderMap(List<HttpHeader> headers) {
        if (headers == null) {
            return null;
        } else if (headers.isEmpty()) {
            return Collections.emptyMap();
        } else {
            // Names that differ only in case share one key, and put keeps the first spelling but
            // takes the later value. For example, "Set-Cookie: a" followed by "set-cookie: b"
            // leaves a single entry, Set-Cookie = b.
            Map<String, String> headerMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);

            HttpHeader header;
            // The put sits in the update clause, so it runs after the body assigns header, once
            // per element.
            for (Iterator<HttpHeader> iterator = headers.iterator(); iterator.hasNext(); headerMap.put(header.getName(), header.getValue())) {
                header = iterator.next();
            }

            return headerMap;
        }
    }

    // Lists every sensor of the device as its type and vendor joined by a separator.
    public static List<String> listSensors() {
        List sensors = new ArrayList();

        try {
            if (AppContextHolder.context != null) {
                // If the decoded name does not yield a SensorManager, the cast or the call on null
                // throws, and the catch below swallows it.
                SensorManager sm = (SensorManager) AppContextHolder.context.getSystemService(StringDecoder.decode("", ""));
                List<Sensor> sensorList = sm.getSensorList(Sensor.TYPE_ALL);
                Iterator<Sensor> iterator = sensorList.iterator();

                while (iterator.hasNext()) {
                    Sensor sensor = iterator.next();
                    // Each entry is the numeric sensor type, then a decoded separator, then the
                    // vendor string.
                    sensors.add(sensor.getType() + StringDecoder.decode("", "") + sensor.getVendor());
                }
            }
        } catch (Exception e) {
        }

        // Empty when no context is held, and partial if an exception stops the loop partway.
        return sensors;
    }
}
