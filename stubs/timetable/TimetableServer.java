package stubs.timetable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the timetable JSON server (ServiceRequest and its subclasses): answers station
 * searches (pointVerification), departures (stationMonitor), trips (personalTimetable,
 * kmPersonalTimetable; the section of a provider with offers by its offer near the origin), points
 * around a position (surroundingPoints: stations and sharing or taxi offers) and report folders from
 * the stations, offers, lines, tickets and reports of stubs/timetable/timetable.json, and takes crash
 * reports.
 * Requests need the data file's API key and an HMAC-SHA1 signature of the body made with its signing
 * key (401/403 otherwise). Unknown stations and trips without a connection are answered with an
 * "exception". Runs on 127.0.0.1 with an ephemeral port; main starts it standalone.
 */
public final class TimetableServer {

    private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private static final int MAX_DEPARTURES = 8;
    private static final int MAX_TRIPS = 3;
    private static final int MINUTES_PER_DAY = 24 * 60;
    /** How far a sharing offer may lie from the origin (metres), and the walk there (metres a minute). */
    private static final double MAX_WALK = 500;
    private static final double WALK_PER_MINUTE = 80;

    private final JsonObject data;
    private final HttpServer server;
    private final List<JsonObject> crashReports = Collections.synchronizedList(new ArrayList<JsonObject>());

    public TimetableServer(File dataFile, int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on an ephemeral port with the data file beside this class. */
    public static TimetableServer start() throws IOException {
        return new TimetableServer(new File("stubs/timetable/timetable.json"), 0);
    }

    /** The address to set as the app's server URL, e.g. "http://127.0.0.1:41234". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<JsonObject> getCrashReports() {
        return crashReports;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        TimetableServer stub = new TimetableServer(new File("stubs/timetable/timetable.json"), port);
        System.out.println("timetable stub at " + stub.getUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        JsonObject answer;
        try {
            if (!data.get("apiKey").getAsString().equals(exchange.getRequestHeaders().getFirst("X-Api-Key"))) {
                code = 401;
                answer = failure(401, "unknown api key");
            } else if (!sign(body).equals(exchange.getRequestHeaders().getFirst("X-Signature"))) {
                code = 403;
                answer = failure(403, "bad signature");
            } else {
                JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                answer = dispatch(path, request);
                if (answer == null) {
                    code = 404;
                    answer = failure(404, "no service at " + path);
                }
            }
        } catch (RuntimeException e) {
            code = 400;
            answer = failure(400, "bad request: " + e);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private JsonObject dispatch(String path, JsonObject request) {
        JsonObject answer = new JsonObject();
        if (path.endsWith("/stationMonitor.json")) {
            JsonObject monitor = request.getAsJsonObject("stationMonitor");
            return stationMonitor(monitor, answer);
        } else if (path.endsWith("/personalTimetable.json") || path.endsWith("/kmPersonalTimetable.json")) {
            String key = path.endsWith("/personalTimetable.json") ? "personalTimetable" : "kmPersonalTimetable";
            return timetable(key, request.getAsJsonObject(key), answer);
        } else if (path.endsWith("/pointVerification.json")) {
            JsonObject verification = request.getAsJsonObject("pointVerification");
            JsonArray candidates = new JsonArray();
            for (JsonObject station : findStations(verification.getAsJsonObject("point"))) {
                candidates.add(location(station));
            }
            verification.add("candidates", candidates);
            answer.add("pointVerification", verification);
            return answer;
        } else if (path.endsWith("/surroundingPoints.json")) {
            JsonObject query = request.getAsJsonObject("surroundingPoints");
            answer.add("surroundingPoints", surrounding(query));
            return answer;
        } else if (path.endsWith("/reportFolder.json")) {
            JsonObject folder = request.has("reportFolder") ? request.getAsJsonObject("reportFolder") : new JsonObject();
            answer.add("reportFolder", reportFolder(folder.has("filter") ? folder.get("filter").getAsLong() : 0));
            return answer;
        } else if (path.endsWith("/newCrashReport.json")) {
            crashReports.add(request.getAsJsonObject("crashReport"));
            return answer;
        }
        return null;
    }

    // ----- stations -----

    private JsonObject station(String id) {
        for (JsonElement e : data.getAsJsonArray("stations")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * By "pointId" when the point has one, the nearest station to a position without a name, else every
     * station whose name contains the point's name.
     */
    private List<JsonObject> findStations(JsonObject point) {
        List<JsonObject> found = new ArrayList<>();
        if (point == null) {
            return found;
        }
        if (point.has("pointId") && !point.get("pointId").isJsonNull()) {
            JsonObject station = station(point.get("pointId").getAsString());
            if (station != null) {
                found.add(station);
            }
            return found;
        }
        if (!point.has("name") && point.has("geoPosition")) {
            // a position without a name (the device's, type 12): the nearest station
            JsonObject at = point.getAsJsonObject("geoPosition");
            double best = Double.MAX_VALUE;
            for (JsonElement e : data.getAsJsonArray("stations")) {
                JsonObject station = e.getAsJsonObject();
                double distance = distance(at.get("latitude").getAsDouble(), at.get("longitude").getAsDouble(),
                        station.get("lat").getAsDouble(), station.get("lon").getAsDouble());
                if (distance < best) {
                    best = distance;
                    found.clear();
                    found.add(station);
                }
            }
            return found;
        }
        String name = point.has("name") ? point.get("name").getAsString().toLowerCase(Locale.GERMAN) : "";
        for (JsonElement e : data.getAsJsonArray("stations")) {
            JsonObject station = e.getAsJsonObject();
            if (!name.isEmpty() && station.get("name").getAsString().toLowerCase(Locale.GERMAN).contains(name)) {
                found.add(station);
            }
        }
        return found;
    }

    /** A station as the app's PointAdapter reads it: type 1, or a stop (type 0) with its station maps. */
    private static JsonObject location(JsonObject station) {
        JsonObject point = new JsonObject();
        point.addProperty("type", station.has("stationMaps") ? 0 : 1);
        if (station.has("stationMaps")) {
            point.add("stationMaps", station.get("stationMaps"));
        }
        point.addProperty("pointId", station.get("id").getAsString());
        point.addProperty("name", station.get("name").getAsString());
        point.addProperty("region", station.get("region").getAsString());
        point.add("geoPosition", position(station));
        return point;
    }

    private static JsonObject position(JsonObject station) {
        JsonObject position = new JsonObject();
        position.addProperty("latitude", station.get("lat").getAsDouble());
        position.addProperty("longitude", station.get("lon").getAsDouble());
        return position;
    }

    // ----- lines and times -----

    /** One run of a line in one direction: its stops in order and minutes from its start. */
    private static final class Course {
        JsonObject line;
        List<String> stops = new ArrayList<>();
        List<Integer> minutes = new ArrayList<>();
    }

    private List<Course> courses() {
        List<Course> courses = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("lines")) {
            JsonObject line = e.getAsJsonObject();
            JsonArray stops = line.getAsJsonArray("stops");
            JsonArray minutes = line.getAsJsonArray("minutes");
            Course forward = new Course();
            Course backward = new Course();
            forward.line = line;
            backward.line = line;
            int end = minutes.get(minutes.size() - 1).getAsInt();
            for (int i = 0; i < stops.size(); i++) {
                forward.stops.add(stops.get(i).getAsString());
                forward.minutes.add(minutes.get(i).getAsInt());
                int j = stops.size() - 1 - i;
                backward.stops.add(stops.get(j).getAsString());
                backward.minutes.add(end - minutes.get(j).getAsInt());
            }
            courses.add(forward);
            courses.add(backward);
        }
        return courses;
    }

    /** The start times (minute from the day's start) of a line's runs today and tomorrow. */
    private static List<Integer> starts(JsonObject line) {
        List<Integer> starts = new ArrayList<>();
        int first = LocalTime.parse(line.get("first").getAsString()).toSecondOfDay() / 60;
        int last = LocalTime.parse(line.get("last").getAsString()).toSecondOfDay() / 60;
        for (int day = 0; day <= MINUTES_PER_DAY; day += MINUTES_PER_DAY) {
            for (int t = first; t <= last; t += line.get("every").getAsInt()) {
                starts.add(day + t);
            }
        }
        return starts;
    }

    private static boolean isCancelled(JsonObject line, int start) {
        if (!line.has("cancelled")) {
            return false;
        }
        for (JsonElement e : line.getAsJsonArray("cancelled")) {
            if (LocalTime.parse(e.getAsString()).toSecondOfDay() / 60 == start % MINUTES_PER_DAY) {
                return true;
            }
        }
        return false;
    }

    private static LocalDateTime requestTime(JsonObject holder) {
        if (holder != null && holder.has("time") && holder.getAsJsonObject("time").has("time")) {
            return LocalDateTime.parse(holder.getAsJsonObject("time").getAsJsonObject("time").get("datetime").getAsString(), DATETIME);
        }
        return LocalDateTime.now(ZoneId.systemDefault());
    }

    private static JsonObject datetime(LocalDate day, int minuteOfDay) {
        JsonObject time = new JsonObject();
        time.addProperty("datetime", LocalDateTime.of(day, LocalTime.MIDNIGHT).plusMinutes(minuteOfDay).format(DATETIME));
        return time;
    }

    private JsonObject stopEvent(JsonObject station, LocalDate day, int minuteOfDay) {
        return event(location(station), day, minuteOfDay);
    }

    private static JsonObject event(JsonObject point, LocalDate day, int minuteOfDay) {
        JsonObject travelInfo = new JsonObject();
        travelInfo.add("point", point);
        travelInfo.add("scheduledDatetime", datetime(day, minuteOfDay));
        JsonObject event = new JsonObject();
        event.add("travelInfo", travelInfo);
        return event;
    }

    private JsonObject journey(Course course, int from, int to) {
        JsonObject line = new JsonObject();
        line.addProperty("name", course.line.get("name").getAsString());
        line.addProperty("backgroundColor", course.line.get("backgroundColor").getAsString());
        line.addProperty("textColor", course.line.get("textColor").getAsString());
        line.add("destination", location(station(course.stops.get(course.stops.size() - 1))));
        JsonArray legs = new JsonArray();
        for (int i = from; i <= to; i++) {
            legs.add(position(station(course.stops.get(i))));
        }
        JsonObject legsObject = new JsonObject();
        legsObject.add("items", legs);
        JsonObject journey = new JsonObject();
        journey.addProperty("type", 0);
        journey.addProperty("transportType", course.line.get("transportType").getAsInt());
        journey.add("line", line);
        journey.add("legs", legsObject);
        return journey;
    }

    // ----- services -----

    private JsonObject stationMonitor(JsonObject monitor, JsonObject answer) {
        List<JsonObject> stations = findStations(monitor.getAsJsonObject("station"));
        if (stations.isEmpty()) {
            answer.add("exception", exception(1, "unknown station"));
            return answer;
        }
        if (stations.size() > 1) {
            JsonArray candidates = new JsonArray();
            for (JsonObject station : stations) {
                candidates.add(location(station));
            }
            monitor.add("candidates", candidates);
            answer.add("stationMonitor", monitor);
            return answer;
        }
        JsonObject station = stations.get(0);
        String id = station.get("id").getAsString();
        LocalDateTime time = requestTime(monitor);
        int now = time.toLocalTime().toSecondOfDay() / 60;
        List<int[]> found = new ArrayList<>();
        List<Course> courses = courses();
        for (int c = 0; c < courses.size(); c++) {
            Course course = courses.get(c);
            int index = course.stops.indexOf(id);
            if (index < 0 || index == course.stops.size() - 1) {
                continue;
            }
            for (int start : starts(course.line)) {
                int departure = start + course.minutes.get(index);
                if (departure >= now) {
                    found.add(new int[]{departure, c, start});
                }
            }
        }
        found.sort((a, b) -> Integer.compare(a[0], b[0]));
        JsonArray departures = new JsonArray();
        for (int[] d : found.subList(0, Math.min(MAX_DEPARTURES, found.size()))) {
            Course course = courses.get(d[1]);
            int index = course.stops.indexOf(id);
            JsonObject departure = new JsonObject();
            departure.add("stopEvent", stopEvent(station, time.toLocalDate(), d[0]));
            departure.add("journey", journey(course, index, course.stops.size() - 1));
            departure.addProperty("cancelled", isCancelled(course.line, d[2]));
            departures.add(departure);
        }
        monitor.add("station", location(station));
        monitor.add("departures", departures);
        answer.add("stationMonitor", monitor);
        return answer;
    }

    private JsonObject timetable(String key, JsonObject timetable, JsonObject answer) {
        JsonObject query = timetable.getAsJsonObject("query");
        List<JsonObject> origins = findStations(query.getAsJsonObject("origin"));
        List<JsonObject> destinations = findStations(query.getAsJsonObject("destination"));
        List<JsonObject> vias = query.has("via") ? findStations(query.getAsJsonObject("via")) : null;
        if (origins.size() != 1 || destinations.size() != 1 || (vias != null && vias.size() != 1)) {
            answer.add("exception", exception(1, "unknown station"));
            answer.add(key, timetable);
            return answer;
        }
        JsonArray sections = query.getAsJsonArray("sections");
        if (sections != null && sections.size() == 1) {
            String provider = sections.get(0).getAsJsonObject().get("provider").getAsString();
            for (JsonElement e : data.getAsJsonArray("offers")) {
                if (provider.equals(e.getAsJsonObject().get("provider").getAsString())) {
                    return sharing(key, timetable, provider, origins.get(0), destinations.get(0), requestTime(query), answer);
                }
            }
        }
        String from = origins.get(0).get("id").getAsString();
        String to = destinations.get(0).get("id").getAsString();
        String via = vias == null ? null : vias.get(0).get("id").getAsString();
        LocalDateTime time = requestTime(query);
        int now = time.toLocalTime().toSecondOfDay() / 60;
        List<int[]> found = new ArrayList<>();
        List<Course> courses = courses();
        for (int c = 0; c < courses.size(); c++) {
            Course course = courses.get(c);
            int i = course.stops.indexOf(from);
            int j = course.stops.indexOf(to);
            int v = via == null ? i + 1 : course.stops.indexOf(via);
            if (i < 0 || j <= i || (via != null && (v <= i || v >= j))) {
                continue;
            }
            for (int start : starts(course.line)) {
                if (start + course.minutes.get(i) >= now && !isCancelled(course.line, start)) {
                    found.add(new int[]{start + course.minutes.get(i), c, start, i, j});
                }
            }
        }
        if (found.isEmpty()) {
            answer.add("exception", exception(2, "no connection found"));
            answer.add(key, timetable);
            return answer;
        }
        found.sort((a, b) -> Integer.compare(a[0], b[0]));
        JsonArray trips = new JsonArray();
        int id = 1;
        for (int[] t : found.subList(0, Math.min(MAX_TRIPS, found.size()))) {
            Course course = courses.get(t[1]);
            JsonObject connection = new JsonObject();
            connection.add("origin", stopEvent(origins.get(0), time.toLocalDate(), t[0]));
            connection.add("destination", stopEvent(destinations.get(0), time.toLocalDate(), t[2] + course.minutes.get(t[4])));
            connection.add("journey", journey(course, t[3], t[4]));
            JsonArray connections = new JsonArray();
            connections.add(connection);
            trips.add(trip(id++, connections, tickets(t[4] - t[3])));
        }
        return withTrips(key, timetable, trips, 0, answer);
    }

    private static JsonObject trip(int id, JsonArray connections, JsonArray items) {
        JsonObject trip = new JsonObject();
        trip.addProperty("id", id);
        trip.add("connections", connections);
        trip.add("items", items);
        return trip;
    }

    /** The answer with the timetable's one result: the trips found in the domain (0 public transport, 2 sharing). */
    private static JsonObject withTrips(String key, JsonObject timetable, JsonArray trips, int domain, JsonObject answer) {
        JsonObject result = new JsonObject();
        result.add("trips", trips);
        result.addProperty("domain", domain);
        JsonArray results = new JsonArray();
        results.add(result);
        timetable.add("results", results);
        answer.add(key, timetable);
        return answer;
    }

    /**
     * The trip of a sharing provider: on foot to its nearest offer within MAX_WALK of the origin, then
     * with its vehicle straight to the destination at the offer's speed; none without such an offer.
     */
    private JsonObject sharing(String key, JsonObject timetable, String provider, JsonObject origin,
                               JsonObject destination, LocalDateTime time, JsonObject answer) {
        JsonObject offer = null;
        double walk = MAX_WALK;
        for (JsonElement e : data.getAsJsonArray("offers")) {
            JsonObject candidate = e.getAsJsonObject();
            double distance = distance(origin.get("lat").getAsDouble(), origin.get("lon").getAsDouble(),
                    candidate.get("lat").getAsDouble(), candidate.get("lon").getAsDouble());
            if (provider.equals(candidate.get("provider").getAsString()) && distance <= walk) {
                offer = candidate;
                walk = distance;
            }
        }
        if (offer == null) {
            answer.add("exception", exception(2, "no connection found"));
            answer.add(key, timetable);
            return answer;
        }
        double ride = distance(offer.get("lat").getAsDouble(), offer.get("lon").getAsDouble(),
                destination.get("lat").getAsDouble(), destination.get("lon").getAsDouble());
        LocalDate day = time.toLocalDate();
        int start = time.toLocalTime().toSecondOfDay() / 60;
        int pickUp = start + (int) Math.ceil(walk / WALK_PER_MINUTE);
        int arrival = pickUp + (int) Math.ceil(ride / (offer.get("kmh").getAsDouble() * 1000 / 60));

        JsonArray connections = new JsonArray();
        connections.add(leg(stopEvent(origin, day, start), event(offerPoint(offer), day, pickUp), 1, null,
                position(origin), position(offer)));
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("name", offer.get("name").getAsString());
        connections.add(leg(event(offerPoint(offer), day, pickUp), stopEvent(destination, day, arrival), 0, vehicle,
                position(offer), position(destination)));
        JsonArray trips = new JsonArray();
        trips.add(trip(1, connections, new JsonArray()));
        return withTrips(key, timetable, trips, 2, answer);
    }

    /** A connection of one journey (type 0 with a line, 1 on foot) between two events. */
    private static JsonObject leg(JsonObject from, JsonObject to, int type, JsonObject line, JsonObject... positions) {
        JsonArray legs = new JsonArray();
        for (JsonObject position : positions) {
            legs.add(position);
        }
        JsonObject legsObject = new JsonObject();
        legsObject.add("items", legs);
        JsonObject journey = new JsonObject();
        journey.addProperty("type", type);
        if (line != null) {
            journey.add("line", line);
        }
        journey.add("legs", legsObject);
        JsonObject connection = new JsonObject();
        connection.add("origin", from);
        connection.add("destination", to);
        connection.add("journey", journey);
        return connection;
    }

    /** The cheapest ticket that covers the number of stops. */
    private JsonArray tickets(int stops) {
        JsonArray items = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("tickets")) {
            JsonObject ticket = e.getAsJsonObject();
            if (stops <= ticket.get("maxStops").getAsInt()) {
                JsonObject item = new JsonObject();
                item.addProperty("id", ticket.get("id").getAsString());
                item.addProperty("productCode", ticket.get("productCode").getAsString());
                item.add("price", ticket.get("price"));
                item.add("tariffPrice", ticket.get("price"));
                item.addProperty("priceMode", true);
                item.add("tariffZoneIds", ticket.get("zones"));
                items.add(item);
                break;
            }
        }
        return items;
    }

    private JsonObject surrounding(JsonObject query) {
        double lat = query.get("latitude").getAsDouble();
        double lon = query.get("longitude").getAsDouble();
        int radius = query.get("radius").getAsInt();
        List<double[]> near = new ArrayList<>();
        JsonArray stations = data.getAsJsonArray("stations");
        for (int i = 0; i < stations.size(); i++) {
            JsonObject station = stations.get(i).getAsJsonObject();
            double distance = distance(lat, lon, station.get("lat").getAsDouble(), station.get("lon").getAsDouble());
            if (distance <= radius) {
                near.add(new double[]{distance, i});
            }
        }
        JsonArray offers = data.getAsJsonArray("offers");
        for (int i = 0; i < offers.size(); i++) {
            JsonObject offer = offers.get(i).getAsJsonObject();
            double distance = distance(lat, lon, offer.get("lat").getAsDouble(), offer.get("lon").getAsDouble());
            if (distance <= radius) {
                near.add(new double[]{distance, stations.size() + i});
            }
        }
        near.sort((a, b) -> Double.compare(a[0], b[0]));
        JsonArray points = new JsonArray();
        for (double[] n : near) {
            int i = (int) n[1];
            if (i < stations.size()) {
                points.add(location(stations.get(i).getAsJsonObject()));
            } else {
                points.add(offerPoint(offers.get(i - stations.size()).getAsJsonObject()));
            }
        }
        query.add("points", points);
        return query;
    }

    /** A sharing or taxi offer as the app reads it (types 8, 10, 11). */
    private static JsonObject offerPoint(JsonObject offer) {
        JsonObject point = offer.deepCopy();
        point.remove("lat");
        point.remove("lon");
        point.remove("provider");
        point.remove("kmh");
        point.add("geoPosition", position(offer));
        return point;
    }

    /** Metres between two positions (haversine). */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The reports dated after filter (milliseconds), by kind, with the string tables. */
    private JsonObject reportFolder(long filter) {
        JsonObject folder = new JsonObject();
        folder.addProperty("filter", filter);
        JsonArray items = new JsonArray();
        JsonArray lines = new JsonArray();
        JsonArray notices = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("reports")) {
            JsonObject report = e.getAsJsonObject().deepCopy();
            long date = LocalDateTime.parse(report.get("date").getAsString(), DATETIME)
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            if (date <= filter) {
                continue;
            }
            report.addProperty("date", date);
            String kind = report.remove("kind").getAsString();
            ("line".equals(kind) ? lines : "notice".equals(kind) ? notices : items).add(report);
        }
        folder.add("items", items);
        folder.add("lines", lines);
        folder.add("notices", notices);
        folder.add("names", data.get("names"));
        folder.add("descriptions", data.get("descriptions"));
        folder.add("codes", data.get("codes"));
        return folder;
    }

    /** An answer holding only its "exception". */
    private static JsonObject failure(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.add("exception", exception(code, message));
        return answer;
    }

    private static JsonObject exception(int code, String message) {
        JsonObject exception = new JsonObject();
        exception.addProperty("code", code);
        exception.addProperty("message", message);
        return exception;
    }

    private String sign(byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(data.get("signingKey").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(body)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

}
