/*
 * Reads a raw resource's text through FileUtils and turns it into lists of ParkingZone or
 * CityParkingZone map items. Each public load method pairs the shared loadKML read with one
 * format-specific parser: KML or XML placemarks through Jsoup's XML parser, semicolon-separated
 * rows, or JSON arrays. The parking meter parsers produce hidden, centre-anchored MarkerOptions
 * with a colour. parseParkingZones also builds PolygonOptions and attaches validity data from a
 * second raw resource named after the city. The only state is the Context used for resource
 * access, so the loaders can be called in any order.
 */
package com.valnenia.strefaparkowania.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import com.valnenia.strefaparkowania.containers.CityParkingZone;
import com.valnenia.strefaparkowania.containers.ParkingZone;
import com.valnenia.strefaparkowania.containers.ZoneRangeInfo;
import com.valnenia.strefaparkowania.containers.ZoneValidInfo;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class KMLParser {

    /**
     * Used to read raw resources and, in parseParkingZones, to look up the city's info resource by
     * name.
     */
    private final Context context;

    public KMLParser(final Context context) {
        this.context = context;
    }

    /**
     * Reads the resource and turns every Point placemark into a meter marker coloured from its
     * styleUrl.
     */
    public List<ParkingZone> loadParkometers(@RawRes int resourceId, String cityName) {
        return parseParkometersForZones(loadKML(resourceId), cityName);
    }

    /**
     * Expects placemark elements with name, parkingmeter, address and coordinates children, the
     * last holding longitude and latitude.
     */
    public List<ParkingZone> loadParkometersXML(@RawRes int resourceId, String cityName) {
        return parseParkometersForZonesXml(loadKML(resourceId), cityName);
    }

    /**
     * Expects semicolon-separated rows with one meter per line after a header row.
     */
    public List<ParkingZone> loadParkometersCSV(@RawRes int resourceId, String cityName) {
        return parseParkometersForZonesCsv(loadKML(resourceId), cityName);
    }

    /**
     * Expects a JSON array of objects with the keys id_parkomatu, adres, Longitude and Latitude.
     */
    public List<ParkingZone> loadParkometersJson(@RawRes int resourceId, String cityName) {
        return parseParkometersForZonesJson(loadKML(resourceId), cityName);
    }

    /**
     * Reads a JSON array with the same keys and handling as loadParkometersJson.
     */
    public List<ParkingZone> loadParkometersJsonL(@RawRes int resourceId, String cityName) {
        return parseParkometersForZonesJsonL(loadKML(resourceId), cityName);
    }


    /**
     * Parses the polygon and point placemarks of a city's zone KML; cityName also selects the raw
     * resource named "<cityName lowercased>_info" that holds the zones' validity data.
     */
    public List<ParkingZone> loadParkingZones(@RawRes int resourceId, String cityName) {
        return parseParkingZones(loadKML(resourceId), cityName);
    }

    /**
     * The resource id is passed on and stored in each CityParkingZone as its city value.
     */
    public List<CityParkingZone> loadCityParkingZones(@RawRes int resourceId) {
        return parseCityParkingZones(loadKML(resourceId), resourceId);
    }

    /**
     * Every loader reads its input here, so each parser receives the resource's whole text at
     * once.
     */
    private String loadKML(@RawRes int resourceId) {
        return FileUtils.readRawTextFile(context, resourceId);
    }

    /**
     * Builds one hidden green marker zone per array element; empty text gives an empty list.
     */
    private List<ParkingZone> parseParkometersForZonesJson(@NonNull final String kml, String zoneName) {
        final List<ParkingZone> parkingZones = new ArrayList<>();
        if (!TextUtils.isEmpty(kml)) {

            JSONArray objects;
            try {
                objects = new JSONArray(kml);
            }catch (JSONException ex) {
                // Text that is not a JSON array yields an empty list instead of an exception.
                return parkingZones;
            }

            for(int i = 0; i<objects.length(); i++) {
                JSONObject objectInArray;
                try {
                    objectInArray = objects.getJSONObject(i);

                    // getInt, getString and getDouble throw JSONException for a missing or
                    // mistyped key; the catch below turns that into skipping only this element, so
                    // the rest of the array is still read.
                    String id = String.valueOf(objectInArray.getInt("id_parkomatu"));
                    String address = objectInArray.getString("adres");
                    String longitudeS = String.valueOf(objectInArray.getDouble("Longitude"));
                    String latitudeS = String.valueOf(objectInArray.getDouble("Latitude"));
                    // Example: id_parkomatu 15 with adres "X" gives the title "[15] X", while the
                    // description stays "X".
                    id = "[" + id + "] ";
                    MarkerOptions marker = new MarkerOptions();
                    // An anchor of (0.5, 0.5) centres the icon on the point instead of the default
                    // bottom-centre tip.
                    marker.anchor(0.5f, 0.5f);
                    // LatLng takes latitude first, the reverse of the order the fields were read
                    // in.
                    marker.position(new LatLng(
                            Double.parseDouble(latitudeS),
                            Double.parseDouble(longitudeS)
                    ));

                    // Markers start hidden, so nothing shows on the map until they are made
                    // visible.
                    marker.visible(false);
                    ZoneRangeInfo info = new ZoneRangeInfo(marker, Color.GREEN);

                    // Zone colour 0 and a null zone info: only the marker's own green colour is
                    // set.
                    parkingZones.add(new ParkingZone(id + address, address, 0, info, null));

                } catch (JSONException ignored) {
                }
            }
        }
        return parkingZones;
    }

    /**
     * Same handling as the JSON parser: an unparsable array gives an empty list and an element
     * with a missing or mistyped key is skipped.
     */
    private List<ParkingZone> parseParkometersForZonesJsonL(@NonNull final String kml, String zoneName) {
        final List<ParkingZone> parkingZones = new ArrayList<>();
        if (!TextUtils.isEmpty(kml)) {

            JSONArray objects;
            try {
                objects = new JSONArray(kml);
            }catch (JSONException ex) {
                return parkingZones;
            }

            for(int i = 0; i<objects.length(); i++) {
                JSONObject objectInArray;
                try {
                    objectInArray = objects.getJSONObject(i);

                    String id = String.valueOf(objectInArray.getInt("id_parkomatu"));
                    String address = objectInArray.getString("adres");
                    String longitudeS = String.valueOf(objectInArray.getDouble("Longitude"));
                    String latitudeS = String.valueOf(objectInArray.getDouble("Latitude"));
                    id = "[" + id + "] ";
                    MarkerOptions marker = new MarkerOptions();
                    marker.anchor(0.5f, 0.5f);
                    marker.position(new LatLng(
                            Double.parseDouble(latitudeS),
                            Double.parseDouble(longitudeS)
                    ));

                    marker.visible(false);
                    ZoneRangeInfo info = new ZoneRangeInfo(marker, Color.GREEN);

                    parkingZones.add(new ParkingZone(id + address, address, 0, info, null));

                } catch (JSONException ignored) {
                }
            }
        }
        return parkingZones;
    }

    private List<ParkingZone> parseParkometersForZonesCsv(@NonNull final String kml, String zoneName) {
        final List<ParkingZone> parkingZones = new ArrayList<>();
        if (!TextUtils.isEmpty(kml)) {
            // Splits on LF or CRLF, so Windows line endings do not leave a carriage return at the
            // end of the last column.
            String[] lines = kml.split("\\r?\\n");
            for (String line : lines) {
                // The header row starts with LP; the comment below gives the eight column names in
                // order.
                if (line.startsWith("LP")) {
                    /* LP;MIASTO;ULICA_RODZAJ;ULICA;X;Y;ADRES;PLATNY */
                    continue;
                }
                // Each line needs at least eight fields and numeric X and Y values; nothing here
                // catches a failure, so one such line ends the parse with an exception.
                String[] values = line.split(";");
                // Example: ULICA_RODZAJ "ul.", ULICA "Long" and ADRES "5" give the title "ul. -
                // Long, 5".
                String zoneTitle = values[2].trim() + " - " + values[3].trim() + ", " + values[6].trim();
                String zoneDescription = values[6].trim();
                // Column X is taken as longitude and Y as latitude.
                String longitudeS =  values[4].trim();
                String latitudeS =  values[5].trim();

                MarkerOptions marker = new MarkerOptions();
                marker.anchor(0.5f, 0.5f);
                marker.position(new LatLng(
                        Double.parseDouble(latitudeS),
                        Double.parseDouble(longitudeS)
                ));

                marker.visible(false);
                // PLATNY equal to exactly "1" gives green and any other value gives yellow; this
                // field is not trimmed, so "1 " is yellow.
                ZoneRangeInfo info = new ZoneRangeInfo(marker, "1".equals(values[7]) ? Color.GREEN : Color.YELLOW);

                parkingZones.add(new ParkingZone(zoneTitle, zoneDescription, 0, info, null));
            }
        }
        return parkingZones;
    }

    private List<ParkingZone> parseParkometersForZonesXml(@NonNull final String kml, String zoneName) {
        final List<ParkingZone> parkingZones = new ArrayList<>();
        if (!TextUtils.isEmpty(kml)) {
            Document parse = Jsoup.parse(kml, "", Parser.xmlParser());
            Elements placemarks = parse.select("placemark");
            if (placemarks != null) {
                for (Element placemark : placemarks) {
                    if (placemark == null) continue;
                    // text() on a selection joins the text of every matching descendant with
                    // spaces, so the title assumes one name and one parkingmeter per placemark.
                    String zoneTitle = placemark.select("name").text() + " - " + placemark.select("parkingmeter").text();
                    String zoneDescription = placemark.select("address").text();
                    // One marker zone is added for each coordinates child, and all of them share
                    // the placemark's title and description.
                    for (Element coordinates : placemark.select("coordinates")) {
                        MarkerOptions marker = new MarkerOptions();
                        marker.anchor(0.5f, 0.5f);
                        String longitudeS = coordinates.select("longitude").text();
                        String latitudeS = coordinates.select("latitude").text();
                        // A coordinates element without longitude or latitude gives an empty
                        // string, and parseDouble then throws NumberFormatException out of the
                        // method.
                        marker.position(new LatLng(
                                Double.parseDouble(latitudeS),
                                Double.parseDouble(longitudeS)
                        ));

                        marker.visible(false);
                        // Gray remains only if the fixed hex string below fails to parse; the
                        // colour does not depend on the placemark.
                        int color = Color.GRAY;
                        try {
                            String colorS = "#" + "DB4436".toLowerCase();
                            color = Color.parseColor(colorS);
                        } catch (Exception ignored) {
                        }
                        ZoneRangeInfo info = new ZoneRangeInfo(marker, color);

                        parkingZones.add(new ParkingZone(zoneTitle, zoneDescription, 0, info, null));
                    }
                }
            }
        }
        return parkingZones;
    }

    private List<ParkingZone> parseParkometersForZones(@NonNull final String kml, String zoneName) {
        final List<ParkingZone> parkingZones = new ArrayList<>();
        if (!TextUtils.isEmpty(kml)) {
            Document parse = Jsoup.parse(kml, "", Parser.xmlParser());
            Elements placemarks = parse.select("Placemark");
            if (placemarks != null) {
                for (Element placemark : placemarks) {
                    if (placemark == null) continue;
                    String zoneTitle = placemark.select("name").text();
                    String zoneDescription = placemark.select("description").text();
                    // styleUrl is treated as dash-separated parts, and its third part becomes the
                    // marker colour below.
                    String style = placemark.select("styleUrl").text();
                    // getAllElements covers the placemark itself and every descendant, so a Point
                    // at any depth yields its own zone.
                    for (Element elem : placemark.getAllElements()) {
                        if (elem.nodeName().equalsIgnoreCase("Point")){
                            String coordinates = elem.select("coordinates").text();
                            // text() trims and collapses whitespace, so splitting on a single
                            // space gives one longitude,latitude[,altitude] tuple per entry.
                            String[] originalPoints = coordinates.split(" ");
                            MarkerOptions marker = new MarkerOptions();
                            marker.anchor(0.5f, 0.5f);
                            // Each tuple overwrites the marker position, so when a Point lists
                            // several tuples the last one wins.
                            for (String coordinate : originalPoints) {
                                String[] coords = coordinate.split(",");
                                String longitudeS = coords[0];
                                String latitudeS = coords[1];
                                marker.position(new LatLng(
                                        Double.parseDouble(latitudeS),
                                        Double.parseDouble(longitudeS)
                                ));
                                marker.visible(false);
                            }
                            int color = Color.GRAY;
                            try {
                                // Example: a styleUrl "#icon-1-AABBCC" splits into "#icon", "1"
                                // and "AABBCC", giving "#aabbcc"; with fewer than three parts or
                                // an unparsable value the exception is swallowed and gray stays.
                                String colorS = "#" + style.split("-")[2].toLowerCase();
                                color = Color.parseColor(colorS);
                            } catch (Exception ignored) {
                            }
                            ZoneRangeInfo info = new ZoneRangeInfo(marker, color);

                            parkingZones.add(new ParkingZone(zoneTitle, zoneDescription, 0, info, null));
                        }
                    }

                }
            }
        }
        return parkingZones;
    }

    private List<ParkingZone> parseParkingZones(@NonNull final String kml, String zoneName) {
        final List<ParkingZone> parkingZones = new ArrayList<>();
        // The whole parse sits in one try, so any failure, such as a missing info resource, a null
        // validityInfo or a malformed coordinate, is logged and the zones gathered so far are
        // returned.
        try {
            ZoneValidInfo validityInfo;
            // Example: zoneName "Foo" looks up the raw resource foo_info; Locale.ROOT keeps the
            // lowercasing independent of the device language. getIdentifier returns 0 when no such
            // resource exists.
            int infoResourceId = context.getResources()
                    .getIdentifier(zoneName.toLowerCase(Locale.ROOT) + "_" + "info",
                            "raw", context.getPackageName());
            String json = FileUtils.readRawTextFile(context, infoResourceId);
            // Gson maps the JSON onto ZoneValidInfo, and init() runs only when a non-null object
            // comes back.
            validityInfo = new Gson().fromJson(json, ZoneValidInfo.class);
            if (validityInfo != null) {
                validityInfo.init();
            }
            Document parse = Jsoup.parse(kml, "", Parser.xmlParser());
            Elements placemarks = parse.select("Placemark");
            if (placemarks != null) {
                for (Element placemark : placemarks) {
                    if (placemark == null) continue;
                    String zoneTitle = placemark.select("name").text();
                    String zoneDescription = placemark.select("description").text();
                    String style = placemark.select("styleUrl").text();
                    for (Element elem : placemark.getAllElements()) {
                        if (elem.nodeName().equalsIgnoreCase("Polygon")){
                            String coordinates = elem.select("coordinates").text();
                            String[] originalPoints = coordinates.split(" ");
                            PolygonOptions polygon = new PolygonOptions();
                            // A zIndex of 100 draws zone polygons above overlays with a lower
                            // z-index.
                            polygon.zIndex(100);
                            // Unlike the Point case, every tuple is appended as a polygon vertex,
                            // in file order.
                            for (String coordinate : originalPoints) {
                                String[] coords = coordinate.split(",");
                                String longitudeS = coords[0];
                                String latitudeS = coords[1];
                                polygon.add(new LatLng(
                                        Double.parseDouble(latitudeS),
                                        Double.parseDouble(longitudeS)
                                ));
                            }
                            int color = 0;
                            try {
                                // Polygons take the second dash-separated styleUrl part as their
                                // colour, points take the third. Example: "#poly-AABBCC-x" gives
                                // "#aabbcc", and any parse failure gives gray.
                                String colorS = "#" + style.split("-")[1].toLowerCase();
                                color = Color.parseColor(colorS);
                            } catch (Exception ex) {
                                color = Color.GRAY;
                            }
                            ZoneRangeInfo info = new ZoneRangeInfo(polygon, color);
                            // Validity data is looked up by title first; if the description is
                            // non-blank and is itself a key, that entry wins and the title moves
                            // into the description slot. Example: title "A" with description "Z1",
                            // where "Z1" is a key, yields the info for "Z1" and the description
                            // "A".
                            ZoneValidInfo.ZoneInfo zoneInfo = validityInfo.getZones().get(zoneTitle);
                            String tempDescription = zoneDescription;
                            if (!StringUtil.isBlank(zoneDescription) && validityInfo.getZones().get(zoneDescription) != null) {
                                zoneInfo = validityInfo.getZones().get(zoneDescription);
                                tempDescription = zoneTitle;
                            }
                            // A polygon zone carries its colour both in ZoneRangeInfo and as the
                            // zone colour, while point zones pass 0.
                            parkingZones.add(new ParkingZone(zoneTitle, tempDescription, color, info, zoneInfo));
                        } else if (elem.nodeName().equalsIgnoreCase("Point")){
                            String coordinates = elem.select("coordinates").text();
                            String[] originalPoints = coordinates.split(" ");
                            MarkerOptions marker = new MarkerOptions();
                            marker.anchor(0.5f, 0.5f);
                            for (String coordinate : originalPoints) {
                                String[] coords = coordinate.split(",");
                                String longitudeS = coords[0];
                                String latitudeS = coords[1];
                                marker.position(new LatLng(
                                        Double.parseDouble(latitudeS),
                                        Double.parseDouble(longitudeS)
                                ));
                                marker.visible(false);
                            }
                            int color = Color.GRAY;
                            try {
                                String colorS = "#" + style.split("-")[2].toLowerCase();
                                color = Color.parseColor(colorS);
                            } catch (Exception ignored) {
                            }
                            ZoneRangeInfo info = new ZoneRangeInfo(marker, color);

                            // Point zones get their validity entry by title only.
                            parkingZones.add(new ParkingZone(zoneTitle, zoneDescription, 0, info,
                                    validityInfo.getZones().get(zoneTitle)));
                        }
                    }

                }
            }
        } catch (Exception ex) {
            // Logged at debug level together with the city name; the caller still receives every
            // zone added before the failure.
            Log.d("ParkingZones", zoneName + " : " + ex.getLocalizedMessage(), ex);
        }
        return parkingZones;
    }


    /**
     * Builds one CityParkingZone per placemark from its polygon coordinates. There is no try here,
     * so every placemark must contain a Polygon with well-formed coordinates, or the exception
     * propagates out of loadCityParkingZones.
     */
    private List<CityParkingZone> parseCityParkingZones(@NonNull final String kml, Integer city) {
        final List<CityParkingZone> parkingZones = new ArrayList<>();
        Document parse = Jsoup.parse(kml, "", Parser.xmlParser());
        Elements placemarks = parse.select("Placemark");
        for (Element placemark : placemarks) {
            String zoneTitle = placemark.select("name").text();
            String zoneDescription = placemark.select("description").text();
            // Selecting coordinates under every Polygon and joining them with text() merges all of
            // a placemark's polygons, including any inner rings, into one vertex list.
            String coordinates = placemark.select("Polygon").select("coordinates").text();
            String[] originalPoints = coordinates.split(" ");
            PolygonOptions polygon = new PolygonOptions();
            polygon.zIndex(100);
            for (String coordinate : originalPoints) {
                String[] coords = coordinate.split(",");
                String longitudeS = coords[0];
                String latitudeS = coords[1];
                polygon.add(new LatLng(
                        Double.parseDouble(latitudeS),
                        Double.parseDouble(longitudeS)
                ));
            }
            parkingZones.add(new CityParkingZone(zoneTitle, polygon, zoneDescription, city));
        }
        return parkingZones;
    }
}
