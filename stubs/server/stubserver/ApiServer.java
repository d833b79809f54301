/*
 * Stand-in for the app's REST API server, which can't be had here: a small working replacement on
 * localhost. It reads the routes from the app's own route file, keeps its state in memory, seeded
 * from stubs/server/seed.txt, and computes every answer from that state and the request; each answer
 * that is no error carries Last-Modified, the time that state last changed. It also
 * answers the Facebook stand-in's Graph paths (/graph/...) and serves every picture url it hands
 * out as a plain solid image.
 *
 * Run: java -cp target/test-classes stubserver.ApiServer [route file] [seed file]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ApiServer {

	static final class User {
		String uid, token, name, age, city, hash, pushId;
		int gender, autoReply, radius = 25;
		boolean male, female, showMyEvents = true;
		Set<String> favorites = new HashSet<String>();
		List<String> friends = new ArrayList<String>(), interests = new ArrayList<String>();
		List<Map<String, Object>> pictures = new ArrayList<Map<String, Object>>();
		long seenConversationsAt;
	}

	static final class Event {
		String id, name, place, address, description;
		double latitude, longitude;
		int radius;
		long start, end;
		List<String> attendees = new ArrayList<String>();
	}

	static final class Message {
		int id;
		String from, to, text;
		long time;
		boolean read;
	}

	private final String host;
	private final int port;
	private final List<String[]> routes = new ArrayList<String[]>();
	private HttpServer server;

	private final Map<String, String[]> countries = new LinkedHashMap<String, String[]>();
	private final Map<String, String[]> cities = new LinkedHashMap<String, String[]>();
	private final Map<String, String[]> places = new LinkedHashMap<String, String[]>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Event> events = new LinkedHashMap<String, Event>();
	private final List<String[]> promotions = new ArrayList<String[]>();
	private final List<String[]> albums = new ArrayList<String[]>();
	/** liker uid -> liked uid -> event id */
	private final Map<String, Map<String, String>> likes = new HashMap<String, Map<String, String>>();
	/** "uid>uid" of skips, and "uid>uid" of blocks */
	private final Set<String> skips = new HashSet<String>(), blocks = new HashSet<String>();
	/** "uid>event id" -> answer */
	private final Map<String, Integer> rsvps = new HashMap<String, Integer>();
	private final Set<String> checkins = new HashSet<String>(), notified = new HashSet<String>();
	private final List<Message> messages = new ArrayList<Message>();
	private final List<String[]> reports = new ArrayList<String[]>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int nextId = 1000;
	/** When the server's data last changed: its start from the seed, then each request that writes. */
	private volatile long changedAt = System.currentTimeMillis();

	/** Reads the routes and the server's host and port from the app's route file, the state from the seed file. */
	public ApiServer(String routeFile, String seedFile) throws IOException {
		Properties settings = new Properties();
		InputStream in = new FileInputStream(routeFile);
		settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		in.close();
		host = settings.getProperty("serverHost");
		port = Integer.parseInt(settings.getProperty("serverPort"));
		for (String key : settings.stringPropertyNames()) {
			String[] route = settings.getProperty(key).split(" ");
			if (key.contains("Path") && route.length == 3) {
				routes.add(new String[] { key, route[0], route[1] });
			}
		}
		seed(Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws IOException {
		ApiServer server = new ApiServer(args.length > 0 ? args[0] : "src/main/assets/routes.properties",
				args.length > 1 ? args[1] : "stubs/server/seed.txt");
		server.start();
		System.out.println("API server on " + server.baseUrl());
	}

	public String baseUrl() {
		return "http://" + host + ":" + port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	// ---------------------------------------------------------------- seed

	private void seed(List<String> lines) {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		long midnight = today.getTimeInMillis() / 1000;
		for (String line : lines) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "country":
				countries.put(f[1], f);
				break;
			case "city":
				cities.put(f[1], f);
				break;
			case "place":
				places.put(f[1], f);
				break;
			case "user":
				User user = new User();
				user.uid = f[1];
				user.token = f[2];
				user.name = f[3];
				user.age = f[4];
				user.gender = Integer.parseInt(f[5]);
				user.male = Boolean.parseBoolean(f[6]);
				user.female = Boolean.parseBoolean(f[7]);
				user.city = f[8];
				user.favorites.addAll(list(f[9]));
				user.friends.addAll(list(f[10]));
				user.interests.addAll(list(f[11]));
				for (int order = 1; order <= Integer.parseInt(f[12]); order++) {
					user.pictures.add(picture(String.valueOf(nextId++), order, url("user-" + user.uid + "-" + order + ".png")));
				}
				users.put(user.uid, user);
				break;
			case "event":
				Event event = new Event();
				event.id = f[1];
				event.name = f[2];
				event.place = f[3];
				event.address = f[4];
				event.latitude = Double.parseDouble(f[5]);
				event.longitude = Double.parseDouble(f[6]);
				event.radius = Integer.parseInt(f[7]);
				event.start = midnight + Integer.parseInt(f[8]) * 86400L + Integer.parseInt(f[9]) * 3600L;
				event.end = event.start + 6 * 3600L;
				event.description = f[10];
				event.attendees.addAll(list(f[11]));
				events.put(event.id, event);
				break;
			case "promotion":
				promotions.add(f);
				break;
			case "album":
				albums.add(f);
				break;
			case "like":
				like(f[1], f[2], f[3]);
				break;
			case "rsvp":
				rsvps.put(f[1] + ">" + f[2], Integer.parseInt(f[3]));
				break;
			case "checkin":
				checkins.add(f[1] + ">" + f[2]);
				break;
			case "block":
				blocks.add(f[1] + ">" + f[2]);
				break;
			case "message":
				Message message = new Message();
				message.id = nextId++;
				message.from = f[1];
				message.to = f[2];
				message.text = f[3];
				message.time = System.currentTimeMillis() / 1000 - Integer.parseInt(f[4]) * 60L;
				messages.add(message);
				break;
			default:
				throw new IllegalArgumentException("unknown seed record: " + line);
			}
		}
	}

	private static List<String> list(String commaSeparated) {
		return commaSeparated.isEmpty() ? new ArrayList<String>() : Arrays.asList(commaSeparated.split(","));
	}

	private String url(String picture) {
		return baseUrl() + "/pictures/" + picture;
	}

	private static Map<String, Object> picture(String id, int order, String url) {
		return Json.obj("id", id, "order", String.valueOf(order), "url", url);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		try {
			long modified = changedAt;
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			parseQuery(exchange.getRequestURI().getRawQuery(), params);
			byte[] body = exchange.getRequestBody().readAllBytes();
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				parseMultipart(body, contentType.replaceAll(".*boundary=\"?([^\";]*).*", "$1"), params, files);
			} else {
				parseQuery(new String(body, StandardCharsets.UTF_8), params);
			}
			if (path.startsWith("/pictures/")) {
				String name = path.substring("/pictures/".length());
				send(exchange, uploads.containsKey(name) ? "image/jpeg" : "image/png",
						uploads.containsKey(name) ? uploads.get(name) : solidImage(name));
				return;
			}
			if (path.startsWith("/promo/")) {
				send(exchange, "text/html", ("<html><body><h1>" + path.substring(7) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object answer;
			if (path.startsWith("/graph/")) {
				answer = graph(path.substring("/graph/".length()), params.get("access_token"));
			} else {
				answer = route(exchange.getRequestMethod(), path, exchange.getRequestHeaders().getFirst("Token"), params, files);
			}
			if (answer == null) {
				send(exchange, "text/plain", new byte[0], 404);
			} else {
				Object error = answer instanceof Map ? ((Map<?, ?>) answer).get("error") : null;
				if (error == null || error.equals(0) || error.equals(false)) {
					exchange.getResponseHeaders().set("Last-Modified",
							DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(modified).atZone(ZoneOffset.UTC)));
				}
				send(exchange, "application/json", Json.write(answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), 500);
		}
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		send(exchange, type, body, 200);
	}

	private static void send(HttpExchange exchange, String type, byte[] body, int status) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void parseQuery(String query, Map<String, String> params) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			int nameStart = part.indexOf("name=\"");
			if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
				continue;
			}
			String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
			String content = part.substring(headerEnd + 4);
			content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
			if (part.substring(0, headerEnd).contains("filename=")) {
				files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	/** A solid square whose colour comes from the picture's name. */
	private static byte[] solidImage(String name) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Finds the route of the request in the app's route file; a route's ":name" takes any one path segment. */
	private Object route(String method, String path, String token, Map<String, String> params, Map<String, byte[]> files) {
		String[] segments = path.split("/");
		String found = null;
		Map<String, String> foundCaptures = null;
		int bestLiterals = -1;
		for (String[] route : routes) {
			String[] pattern = route[2].split("/");
			if (!route[1].equals(method) || pattern.length != segments.length) {
				continue;
			}
			int literals = 0;
			boolean matches = true;
			Map<String, String> captures = new HashMap<String, String>();
			for (int i = 0; i < pattern.length && matches; i++) {
				if (pattern[i].startsWith(":")) {
					captures.put(pattern[i].substring(1), URLDecoder.decode(segments[i], StandardCharsets.UTF_8));
				} else if (pattern[i].equals(segments[i])) {
					literals++;
				} else {
					matches = false;
				}
			}
			if (matches && literals > bestLiterals) {
				found = route[0];
				foundCaptures = captures;
				bestLiterals = literals;
			}
		}
		if (found == null) {
			return null;
		}
		for (Map.Entry<String, String> capture : foundCaptures.entrySet()) {
			params.putIfAbsent(capture.getKey(), capture.getValue());
		}
		if (found.equals("UserAuthenticationPath")) {
			return authenticate(params.get("accessToken"));
		}
		User me = signedIn(token);
		if (me == null) {
			return Json.obj("error", 2);
		}
		Object answer = answer(found, me, params, files);
		if (!method.equals("GET")) {
			changedAt = System.currentTimeMillis();
		}
		return answer;
	}

	private User signedIn(String token) {
		if (token == null || token.indexOf(':') < 0) {
			return null;
		}
		User user = users.get(token.substring(0, token.indexOf(':')));
		return user != null && user.hash != null && token.endsWith(":" + user.hash) ? user : null;
	}

	// ---------------------------------------------------------------- answers

	private synchronized Object answer(String route, User me, Map<String, String> p, Map<String, byte[]> files) {
		switch (route) {
		case "RetrieveUserEventsPath":
			return userEvents(me, p);
		case "RetrieveEventInfoPath":
		case "RetrieveEventInfoPartyPath":
			return eventInfo(events.get(p.get("event_id")));
		case "RetrieveEventAttendeesPath":
			if ("true".equals(p.get("reset")) || "1".equals(p.get("reset"))) {
				Event event = events.get(p.get("event_id"));
				for (String uid : event == null ? new ArrayList<String>() : event.attendees) {
					skips.remove(me.uid + ">" + uid);
				}
			}
			// task 2: the user is to answer the event's RSVP before liking its attendees
			return Json.obj("task", rsvps.containsKey(me.uid + ">" + p.get("event_id")) ? 0 : 2,
					"attendees", attendees(me, p.get("event_id"), number(p, "from"), number(p, "limit")));
		case "LikeUserPath":
			return likeUser(me, p);
		case "UnlikeUserPath":
			likesOf(me.uid).remove(p.get("user_id"));
			return Json.obj();
		case "SkipUserPath":
		case "SkipUserPathDiscover":
			skips.add(me.uid + ">" + p.get("user_id"));
			return nextAttendees(me, p, Json.obj());
		case "RetrievePeopleYouLikePath":
			return peopleYouLike(me, p);
		case "RetrievePeopleDiscoveryPath":
			return discovery(me, p);
		case "UserDetailsPath":
			return userDetails(me, users.get(p.get("user_id")));
		case "MutualFriendsPath":
			return mutual(me, p.get("user_id"), true);
		case "MutualInterestsPath":
			return mutual(me, p.get("user_id"), false);
		case "RetrieveUserNextPartyPath":
			return nextParties(p);
		case "ReportUserPath":
			reports.add(new String[] { me.uid, p.get("user_id"), p.get("message") });
			return Json.obj();
		case "RetrievePromotionsPath":
			return promotions(p.get("event_id"));
		case "CheckinPath":
			checkins.add(me.uid + ">" + p.get("event_id"));
			return Json.obj("checkinCount", checkedIn(p.get("event_id")).size());
		case "GetCheckinsPath":
			return checkinList(me, p);
		case "ReplyToEventPath":
			rsvps.put(me.uid + ">" + p.get("event_id"), number(p, "rsvp"));
			if ("1".equals(p.get("remember"))) {
				me.autoReply = number(p, "rsvp");
			}
			return Json.obj("error", 0);
		case "RetrieveSubscribedPath":
			return subscribed(me);
		case "NotifyUserToCheckinPath":
			notified.add(me.uid + ">" + p.get("event_id"));
			return Json.obj();
		case "ConversationsPath":
			return conversations(me, p);
		case "SeenConversationsPath":
			me.seenConversationsAt = nextTick();
			return Json.obj();
		case "ConversationPath":
			return conversation(me, p);
		case "SendMessagePath":
			return sendMessage(me, p);
		case "ReadMessagesPath":
			for (Message message : messages) {
				if (message.from.equals(p.get("user_id")) && message.to.equals(me.uid) && message.id <= number(p, "last")) {
					message.read = true;
				}
			}
			return Json.obj();
		case "BlockConversationPath":
			blocks.add(me.uid + ">" + p.get("user_id"));
			return Json.obj();
		case "UnblockConversationPath":
			blocks.remove(me.uid + ">" + p.get("user_id"));
			return Json.obj();
		case "CheckNewNotificationPath":
			return Json.obj("notification", notifications(me));
		case "MyDetailsPath":
			return Json.obj("name", me.name, "age", me.age, "gender", String.valueOf(me.gender), "orientation", orientation(me),
					"autoReply", me.autoReply, "showMyEvents", me.showMyEvents, "dontAskFriends", false, "pictures", me.pictures);
		case "SettingPath":
			setting(me, p.get("key"), number(p, "value"));
			return Json.obj();
		case "UploadPicturePath":
			return upload(me, number(p, "order"), files.get("file"));
		case "DeletePicturePath":
			me.pictures.removeIf(picture -> picture.get("id").equals(p.get("id")));
			for (int order = 1; order <= me.pictures.size(); order++) {
				me.pictures.get(order - 1).put("order", String.valueOf(order));
			}
			return Json.obj();
		case "DeactivatePath":
		case "LogoutPath":
			me.hash = null;
			return Json.obj();
		case "UserSavePushIdPath":
			me.pushId = p.get("id");
			return Json.obj();
		case "RadiusPath":
			List<Object> radius = new ArrayList<Object>();
			for (int km : new int[] { 10, 25, 50, 100 }) {
				radius.add(Json.obj("id", String.valueOf(km), "name", km + " km", "selected", km == me.radius));
			}
			return Json.obj("radius", radius);
		case "RetrieveCountryListPath":
			List<Object> countryList = new ArrayList<Object>();
			for (String[] country : countries.values()) {
				countryList.add(Json.obj("iso", country[1], "name", country[2], "selected", country[1].equals(cities.get(me.city)[2])));
			}
			return Json.obj("countries", countryList);
		case "RetrieveCityListPath":
			List<Object> cityList = new ArrayList<Object>();
			for (String[] city : cities.values()) {
				if (city[2].equals(p.get("country")) && (p.get("query") == null || contains(city[3], p.get("query")))) {
					cityList.add(Json.obj("id", city[1], "name", city[3]));
				}
			}
			return Json.obj("cities", cityList);
		case "UpdateLocationPath":
			me.city = p.get("city");
			if (p.containsKey("radius")) {
				me.radius = number(p, "radius");
			}
			return Json.obj();
		case "RetrievePlacesPath":
			return placeList(me);
		case "FavoritePlacesPath":
			me.favorites.addAll(list(p.get("places")));
			return Json.obj();
		case "UnfavoritePlacesPath":
			me.favorites.removeAll(list(p.get("places")));
			return Json.obj();
		default:
			return null;
		}
	}

	private static int number(Map<String, String> params, String name) {
		String value = params.get(name);
		return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
	}

	private static boolean contains(String text, String part) {
		return text.toLowerCase().contains(part.toLowerCase());
	}

	/** Seconds, and never the same twice, so "seen" and "after" compare in the order things happened. */
	private long tick;

	private long nextTick() {
		tick = Math.max(tick + 1, System.currentTimeMillis() / 1000);
		return tick;
	}

	private Map<String, Object> authenticate(String accessToken) {
		for (User user : users.values()) {
			if (user.token.equals(accessToken)) {
				synchronized (this) {
					// a user is new while he has no favourite places
					boolean isNew = user.favorites.isEmpty();
					// one session a user until it logs out, so that signing in elsewhere keeps this one
					user.hash = user.hash != null ? user.hash : UUID.randomUUID().toString().replace("-", "");
					return Json.obj("new", isNew, "hash", user.hash, "uid", user.uid, "accessToken", accessToken,
							"name", user.name, "age", user.age, "gender", String.valueOf(user.gender),
							"city", cities.get(user.city)[3], "autoReply", String.valueOf(user.autoReply),
							"dontAskFriends", false, "showMyEvents", user.showMyEvents,
							"orientation", orientation(user), "pictures", user.pictures);
				}
			}
		}
		return Json.obj("error", true);
	}

	private static Map<String, Object> orientation(User user) {
		return Json.obj("male", String.valueOf(user.male), "female", String.valueOf(user.female));
	}

	private Map<String, String> likesOf(String uid) {
		Map<String, String> liked = likes.get(uid);
		if (liked == null) {
			liked = new HashMap<String, String>();
			likes.put(uid, liked);
		}
		return liked;
	}

	private void like(String from, String to, String eventId) {
		likesOf(from).put(to, eventId);
	}

	private boolean liked(String from, String to) {
		return likesOf(from).containsKey(to);
	}

	private boolean matched(String a, String b) {
		return liked(a, b) && liked(b, a);
	}

	private String firstPicture(User user) {
		return user.pictures.isEmpty() ? url("user-" + user.uid + "-0.png") : (String) user.pictures.get(0).get("url");
	}

	private int mutualCount(User me, User other, boolean friends) {
		List<String> common = new ArrayList<String>(friends ? me.friends : me.interests);
		common.retainAll(friends ? other.friends : other.interests);
		return common.size();
	}

	/** The fields every list of people carries. */
	private Map<String, Object> person(User me, User other) {
		return Json.obj("uid", other.uid, "name", other.name, "age", other.age, "belmerelUser", true,
				"mutualFriend", mutualCount(me, other, true), "mutualInterest", mutualCount(me, other, false),
				"pictures", other.pictures);
	}

	private Object userEvents(User me, Map<String, String> p) {
		List<Event> found = new ArrayList<Event>();
		for (Event event : events.values()) {
			boolean inCity = places.get(event.place)[2].equals(me.city);
			if (inCity && (p.get("query") == null || contains(event.name, p.get("query")))) {
				found.add(event);
			}
		}
		Collections.sort(found, (a, b) -> Long.compare(a.start, b.start));
		int from = number(p, "from"), limit = number(p, "limit");
		List<Object> page = new ArrayList<Object>();
		for (Event event : found.subList(Math.min(from, found.size()), Math.min(from + limit, found.size()))) {
			List<String> attendeePictures = new ArrayList<String>();
			int liked = 0, likedMe = 0, match = 0;
			for (String uid : event.attendees) {
				if (!uid.equals(me.uid)) {
					attendeePictures.add(firstPicture(users.get(uid)));
					liked += event.id.equals(likesOf(me.uid).get(uid)) ? 1 : 0;
					likedMe += event.id.equals(likesOf(uid).get(me.uid)) ? 1 : 0;
					match += event.id.equals(likesOf(me.uid).get(uid)) && matched(me.uid, uid) ? 1 : 0;
				}
			}
			page.add(Json.obj("id", event.id, "eventName", event.name, "name", places.get(event.place)[3],
					"cover", url("cover-" + event.id + ".png"), "logo", url("place-" + event.place + ".png"), "start", event.start,
					"attendeeCount", event.attendees.size(), "attendees", attendeePictures, "liked", liked, "likedMe", likedMe,
					"match", match, "newLikedMe", 0, "newMatch", 0, "highlighted", me.favorites.contains(event.place)));
		}
		return Json.obj("events", page, "more", from + limit < found.size());
	}

	private Object eventInfo(Event event) {
		if (event == null) {
			return Json.obj("error", 1);
		}
		return Json.obj("id", event.id, "eventName", event.name, "title", event.name, "description", event.description,
				"cover", url("cover-" + event.id + ".png"), "logo", url("place-" + event.place + ".png"),
				"start", event.start, "end", event.end,
				"place", Json.obj("name", places.get(event.place)[3], "location", event.address));
	}

	/** The event's attendees but the user and those the user liked or skipped. */
	private List<Object> attendees(User me, String eventId, int from, int limit) {
		List<Object> found = new ArrayList<Object>();
		Event event = events.get(eventId);
		for (String uid : event == null ? new ArrayList<String>() : event.attendees) {
			if (!uid.equals(me.uid) && !liked(me.uid, uid) && !skips.contains(me.uid + ">" + uid)) {
				Map<String, Object> attendee = person(me, users.get(uid));
				attendee.put("checkedIn", checkins.contains(uid + ">" + eventId));
				found.add(attendee);
			}
		}
		return new ArrayList<Object>(found.subList(Math.min(from, found.size()), (int) Math.min((long) from + limit, found.size())));
	}

	/**
	 * From the attendees' cards (attendee=1) the answer carries the attendee the cards take next.
	 * The cards hold the first four of those left, so it is the fifth, one not sent yet. An empty
	 * list, with error 1, says nobody new is left.
	 */
	private Map<String, Object> nextAttendees(User me, Map<String, String> p, Map<String, Object> answer) {
		if ("1".equals(p.get("attendee"))) {
			List<Object> left = attendees(me, p.get("eid"), 0, Integer.MAX_VALUE);
			answer.put("attendees", left.size() > 4 ? left.subList(4, 5) : new ArrayList<Object>());
			answer.put("error", left.size() > 4 ? 0 : 1);
		}
		return answer;
	}

	private Object likeUser(User me, Map<String, String> p) {
		String to = p.get("user_id");
		if ("1".equals(p.get("attendee")) && !rsvps.containsKey(me.uid + ">" + p.get("eid"))) {
			return Json.obj("error", 101);
		}
		like(me.uid, to, p.get("eid"));
		User other = users.get(to);
		boolean match = matched(me.uid, to);
		Map<String, Object> answer = Json.obj("match", match);
		if (match) {
			answer.put("popup", Json.obj("type", "match", "text", "You and " + other.name + " like each other!",
					"user", Json.obj("uid", other.uid, "name", other.name, "status", "2", "block", block(me.uid, other.uid)),
					"user1", firstPicture(other), "user2", firstPicture(me)));
		}
		return nextAttendees(me, p, answer);
	}

	/** 1 when the user blocked the other, 2 when the other blocked the user, else 0. */
	private int block(String me, String other) {
		return blocks.contains(me + ">" + other) ? 1 : blocks.contains(other + ">" + me) ? 2 : 0;
	}

	private Object peopleYouLike(User me, Map<String, String> p) {
		List<Object> found = new ArrayList<Object>();
		for (Map.Entry<String, String> like : likesOf(me.uid).entrySet()) {
			if (like.getValue().equals(p.get("event_id"))) {
				Map<String, Object> person = person(me, users.get(like.getKey()));
				person.put("checkedIn", checkins.contains(like.getKey() + ">" + like.getValue()));
				person.put("status", matched(me.uid, like.getKey()) ? 2 : 1);
				found.add(person);
			}
		}
		int from = number(p, "from"), limit = number(p, "limit");
		return Json.obj("likes", found.subList(Math.min(from, found.size()), Math.min(from + limit, found.size())),
				"more", from + limit < found.size());
	}

	private Object discovery(User me, Map<String, String> p) {
		List<Object> found = new ArrayList<Object>();
		for (User other : users.values()) {
			boolean likedGender = other.gender == 1 ? me.male : other.gender == 2 && me.female;
			if (!other.uid.equals(me.uid) && other.city.equals(me.city) && likedGender && block(me.uid, other.uid) == 0
					&& !liked(me.uid, other.uid) && !skips.contains(me.uid + ">" + other.uid)) {
				// a birthday tomorrow, in the year that gives the age today
				LocalDate born = LocalDate.now().plusDays(1).minusYears(Integer.parseInt(other.age) + 1);
				found.add(Json.obj("facebook", other.uid, "firstname", other.name, "dob", born.toString(),
						"mutualFriend", mutualCount(me, other, true), "mutualInterest", mutualCount(me, other, false),
						"pictures", other.pictures));
			}
		}
		int offset = number(p, "offset"), limit = number(p, "limit");
		return Json.obj("task", 0, "users", found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size())));
	}

	private Object userDetails(User me, User other) {
		if (other == null) {
			return Json.obj("error", true);
		}
		return Json.obj("name", other.name, "age", other.age, "match", matched(me.uid, other.uid), "belmerelUser", true,
				"block", block(me.uid, other.uid), "pictures", other.pictures);
	}

	private Object mutual(User me, String uid, boolean friends) {
		User other = users.get(uid);
		List<String> common = new ArrayList<String>(friends ? me.friends : me.interests);
		common.retainAll(other == null ? new ArrayList<String>() : friends ? other.friends : other.interests);
		List<String> pictures = new ArrayList<String>();
		for (String item : common) {
			pictures.add(friends ? firstPicture(users.get(item)) : url("interest-" + item + ".png"));
		}
		return Json.obj(friends ? "friends" : "interests", pictures);
	}

	private Object nextParties(Map<String, String> p) {
		List<Event> found = new ArrayList<Event>();
		long now = System.currentTimeMillis() / 1000;
		for (Event event : events.values()) {
			if (event.attendees.contains(p.get("id")) && event.end > now) {
				found.add(event);
			}
		}
		Collections.sort(found, (a, b) -> Long.compare(a.start, b.start));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int offset = number(p, "offset"), limit = number(p, "limit");
		List<Object> page = new ArrayList<Object>();
		for (Event event : found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()))) {
			page.add(Json.obj("eid", event.id, "name", event.name, "location", places.get(event.place)[3],
					"logo", url("place-" + event.place + ".png"), "start_time", format.format(event.start * 1000)));
		}
		return Json.obj("events", page);
	}

	private Object promotions(String eventId) {
		List<Object> found = new ArrayList<Object>();
		for (String[] promotion : promotions) {
			if (promotion[2].equals(eventId)) {
				found.add(Json.obj("id", promotion[1], "title", promotion[3], "subtitle", promotion[4],
						"picture", url("promotion-" + promotion[1] + ".png"), "url", baseUrl() + "/promo/" + promotion[1]));
			}
		}
		return Json.obj("promotions", found);
	}

	private List<String> checkedIn(String eventId) {
		List<String> found = new ArrayList<String>();
		for (String uid : users.keySet()) {
			if (checkins.contains(uid + ">" + eventId)) {
				found.add(uid);
			}
		}
		return found;
	}

	/** Who checked in, for a user who checked in too: error 101 otherwise. */
	private Object checkinList(User me, Map<String, String> p) {
		String eventId = p.get("event_id");
		if (!checkins.contains(me.uid + ">" + eventId)) {
			return Json.obj("error", 101, "checkins", new ArrayList<Object>());
		}
		List<Object> found = new ArrayList<Object>();
		for (String uid : checkedIn(eventId)) {
			if (!uid.equals(me.uid)) {
				Map<String, Object> person = person(me, users.get(uid));
				person.put("checkedIn", true);
				person.put("status", matched(me.uid, uid) ? 2 : liked(me.uid, uid) ? 1 : 0);
				person.put("url", firstPicture(users.get(uid)));
				found.add(person);
			}
		}
		int from = number(p, "from"), limit = number(p, "limit");
		return Json.obj("task", 0, "checkins", found.subList(Math.min(from, found.size()), Math.min(from + limit, found.size())),
				"more", from + limit < found.size());
	}

	private Object subscribed(User me) {
		List<Object> found = new ArrayList<Object>();
		for (Event event : events.values()) {
			Integer answer = rsvps.get(me.uid + ">" + event.id);
			if (answer != null && answer == 2) {
				found.add(Json.obj("id", event.id, "eventName", event.name, "cover", url("cover-" + event.id + ".png"),
						"logo", url("place-" + event.place + ".png"), "start", event.start, "end", event.end,
						"latitude", event.latitude, "longitude", event.longitude, "radius", event.radius));
			}
		}
		return Json.obj("subscribes", found);
	}

	private List<Message> thread(String a, String b) {
		List<Message> found = new ArrayList<Message>();
		for (Message message : messages) {
			if ((message.from.equals(a) && message.to.equals(b)) || (message.from.equals(b) && message.to.equals(a))) {
				found.add(message);
			}
		}
		return found;
	}

	/** Text as the app reads it: every character past ASCII as a \\uXXXX escape. */
	private static String escaped(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return out.toString();
	}

	/** The user's matches and message threads, newest first. */
	private Object conversations(User me, Map<String, String> p) {
		List<Object[]> found = new ArrayList<Object[]>();
		for (User other : users.values()) {
			List<Message> thread = thread(me.uid, other.uid);
			if (!matched(me.uid, other.uid) && thread.isEmpty()) {
				continue;
			}
			Message last = thread.isEmpty() ? null : thread.get(thread.size() - 1);
			long time = last == null ? 0 : last.time;
			boolean unread = last != null && last.to.equals(me.uid) && !last.read && last.time > me.seenConversationsAt;
			boolean isNew = unread || (last == null && me.seenConversationsAt == 0);
			found.add(new Object[] { time, Json.obj("user", Json.obj("uid", other.uid, "pictures", other.pictures, "block", block(me.uid, other.uid)),
					"name", other.name, "subtitle", last == null ? "It's a match!" : escaped(last.text),
					"type", last == null ? "match" : "message", "new", isNew) });
		}
		Collections.sort(found, (a, b) -> Long.compare((Long) b[0], (Long) a[0]));
		int from = number(p, "from"), limit = number(p, "limit") == 0 ? found.size() : number(p, "limit");
		List<Object> page = new ArrayList<Object>();
		for (Object[] conversation : found.subList(Math.min(from, found.size()), Math.min(from + limit, found.size()))) {
			page.add(conversation[1]);
		}
		return Json.obj("conversations", page, "more", from + limit < found.size());
	}

	/** Messages after or before a message id, the newest "limit" of them, oldest first. */
	private Object conversation(User me, Map<String, String> p) {
		List<Message> thread = thread(me.uid, p.get("user_id"));
		List<Message> found = new ArrayList<Message>();
		for (Message message : thread) {
			if ((!p.containsKey("after") || message.id > number(p, "after")) && (!p.containsKey("before") || message.id < number(p, "before"))) {
				found.add(message);
			}
		}
		int limit = number(p, "limit") == 0 ? found.size() : number(p, "limit");
		boolean more = found.size() > limit;
		List<Object> page = new ArrayList<Object>();
		for (Message message : found.subList(Math.max(0, found.size() - limit), found.size())) {
			page.add(Json.obj("id", String.valueOf(message.id), "timestamp", message.time, "message", escaped(message.text),
					"role", message.from.equals(me.uid) ? "sender" : "receiver",
					"sender", Json.obj("picture", firstPicture(users.get(message.from)))));
		}
		return Json.obj("messages", page, "more", more);
	}

	private Object sendMessage(User me, Map<String, String> p) {
		if (block(me.uid, p.get("user_id")) != 0 || p.get("message") == null || p.get("message").trim().isEmpty()) {
			return Json.obj("error", 1);
		}
		Message message = new Message();
		message.id = nextId++;
		message.from = me.uid;
		message.to = p.get("user_id");
		message.text = p.get("message");
		message.time = nextTick();
		messages.add(message);
		return Json.obj("id", String.valueOf(message.id));
	}

	/** Unread messages to the user and matches that the user has not seen. */
	private int notifications(User me) {
		int count = 0;
		for (Message message : messages) {
			count += message.to.equals(me.uid) && !message.read && message.time > me.seenConversationsAt ? 1 : 0;
		}
		for (User other : users.values()) {
			count += matched(me.uid, other.uid) && thread(me.uid, other.uid).isEmpty() && me.seenConversationsAt == 0 ? 1 : 0;
		}
		return count;
	}

	private static void setting(User me, String key, int value) {
		switch (key) {
		case "gender":
			me.gender = value;
			break;
		case "male":
			me.male = value == 1;
			break;
		case "female":
			me.female = value == 1;
			break;
		case "showMyEvents":
			me.showMyEvents = value == 1;
			break;
		case "autoReply":
			me.autoReply = value;
			break;
		default:
			throw new IllegalArgumentException("unknown setting " + key);
		}
	}

	private Object upload(User me, int order, byte[] file) {
		if (file == null || order < 1) {
			return Json.obj("error", 1);
		}
		String id = String.valueOf(nextId++);
		uploads.put("upload-" + id + ".jpg", file);
		me.pictures.removeIf(picture -> picture.get("order").equals(String.valueOf(order)));
		me.pictures.add(picture(id, order, url("upload-" + id + ".jpg")));
		me.pictures.sort((a, b) -> Integer.compare(Integer.parseInt((String) a.get("order")), Integer.parseInt((String) b.get("order"))));
		return Json.obj("pictures", me.pictures);
	}

	private Object placeList(User me) {
		Set<String> withEvents = new HashSet<String>();
		for (Event event : events.values()) {
			withEvents.add(event.place);
		}
		List<Object> found = new ArrayList<Object>();
		for (String[] place : places.values()) {
			if (place[2].equals(me.city)) {
				found.add(Json.obj("id", place[1], "name", place[3], "picture", url("place-" + place[1] + ".png"),
						"favorite", me.favorites.contains(place[1]), "highlighted", withEvents.contains(place[1])));
			}
		}
		return Json.obj("places", found);
	}

	/** The Facebook stand-in's Graph paths: the signed-in user's albums, and an album's photos. */
	private synchronized Object graph(String path, String accessToken) {
		User owner = null;
		for (User user : users.values()) {
			owner = user.token.equals(accessToken) ? user : owner;
		}
		if (owner == null) {
			// An access token that matches no seeded user gives an empty 404 answer in this stub,
			// unlike Facebook's Graph API, which answers an invalid token with a JSON error
			// object.
			return null;
		}
		List<Object> data = new ArrayList<Object>();
		for (String[] album : albums) {
			if (path.equals("me/albums") && album[2].equals(owner.uid)) {
				data.add(Json.obj("id", album[1], "name", album[3]));
			}
			if (path.equals(album[1] + "/photos") && album[2].equals(owner.uid)) {
				for (int i = 1; i <= Integer.parseInt(album[4]); i++) {
					data.add(Json.obj("id", album[1] + "-" + i, "source", url("album-" + album[1] + "-" + i + ".png")));
				}
			}
		}
		// All albums or photos come back in one data list with no paging field, whereas Graph API
		// edge lists are paged and carry a paging object.
		return Json.obj("data", data);
	}
}
