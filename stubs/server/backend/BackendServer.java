// Stand-in for the panorama backend: the /aw-panorama/ HTTP API that the app's Retrofit services
// call (login, applications, buildings, scene uploads). The real server can't be had here. This
// one keeps its data in memory, starts from seed.json, binds 127.0.0.1 only, prints SMS codes on
// stdout in place of the SMS gateway and serves generated placeholder images for seeded scenes.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {
    private static final String ROOT = "/aw-panorama/";
    private static final String[] STATUS = {"审核失败", "审核中", "审核通过", "上传失败"};
    private static final Pattern PART_NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

    private final Gson gson = new Gson();
    // Writes the envelopes: keeps the refused envelope's "data":null (payload trees hold no nulls).
    private final Gson envelopeGson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final Seed data;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Agent> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private long nextId = 1000;
    private String fileBase;
    private HttpServer server;
    private ExecutorService executor;
    /** A path (such as "rest/scene/uploadImg") that a test makes refuse every request, or null. */
    public volatile String refused;

    public BackendServer(Path seedFile) {
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Binds 127.0.0.1 on the port (0 = any free one) and returns the bound port. */
    public synchronized int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        int bound = server.getAddress().getPort();
        fileBase = "http://127.0.0.1:" + bound + ROOT + "files/";
        for (Apply apply : data.applications) {
            apply.applyId = newId();
            Linker linker = linker(apply.linkerId);
            apply.linkerName = linker.linkerName;
            apply.linkerAddress = linker.linkerAddress;
            status(apply, apply.applyStatus);
            for (Scene scene : scenes(apply)) {
                scene.sceneId = newId();
                if ("1".equals(scene.sceneStatus)) {
                    scene.sceneUrl = store(scene.sceneId + ".jpg", placeholder(apply.linkerName + scene.sceneName));
                    scene.thumbnailUrl = scene.sceneUrl;
                }
            }
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext(ROOT, this::handle);
        server.start();
        return bound;
    }

    public synchronized void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code issued to the mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/backend/seed.json");
        int bound = new BackendServer(seed).start(port);
        System.out.println("backend stand-in at http://127.0.0.1:" + bound + ROOT);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(ROOT.length());
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("files/")) {
                byte[] file = files.get(path.substring(6));
                if (file == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    send(exchange, "image/jpeg", file);
                }
                return;
            }
            Object reply;
            try {
                synchronized (this) {
                    reply = route(path, exchange, body);
                }
            } catch (Refused e) {
                reply = e.envelope();
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Refused("参数错误", false).envelope();
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                send(exchange, "application/json; charset=utf-8", envelopeGson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private Object route(String path, HttpExchange exchange, byte[] body) {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path.equals("sns/sendMsg")) {
            return ok(sendMsg(query.get("mobile")));
        } else if (path.equals("agentUser/login")) {
            return ok(login(query.get("mobile"), query.get("code")));
        }
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : "";
        Agent agent = tokens.get(token);
        if (agent == null) {
            throw new Refused("登录已失效", true);
        }
        if (query.containsKey("agentId")) {
            mine(agent, query.get("agentId"));
        }
        if (path.equals(refused)) {
            throw new Refused("服务器繁忙", false);
        }
        switch (path) {
            case "agentUser/logOut":
                tokens.remove(token);
                return ok(new JsonObject());
            case "rest/apply/list":
                return ok(list(agent, query));
            case "rest/linker/linkers/apply":
                return ok(searchLinkers(agent, query.get("linkerName")));
            case "rest/linker/getCity":
                return ok(data.cities);
            case "rest/linker/getLinkerList":
                return ok(cityLinkers(query.get("city"), query.get("linkerName")));
            case "rest/apply/addApply":
                return ok(addApply(agent, gson.fromJson(utf8(body), Apply.class)));
            case "rest/scene/uploadImg":
                return ok(upload(agent, parts(body, exchange.getRequestHeaders().getFirst("Content-Type"))));
            case "rest/apply/info/base":
                return ok(own(agent, query.get("applyId")));
            case "rest/apply/info/house":
                return ok(house(own(agent, query.get("applyId"))));
            case "rest/apply/edit":
                return ok(edit(agent, gson.fromJson(utf8(body), Apply.class)));
            case "rest/scene/delete":
                return ok(deleteScene(agent, query.get("sceneId")));
            case "rest/apply/remark":
                own(agent, form(utf8(body)).get("applyId")).remark = "本地图片已删除，请重新拍摄";
                return ok(new JsonObject());
            default:
                return null;
        }
    }

    private JsonObject sendMsg(String mobile) {
        agentByMobile(mobile);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("[backend SMS] code for " + mobile + ": " + code);
        JsonObject msg = new JsonObject();
        msg.addProperty("code", 0);
        msg.addProperty("msg", "验证码已发送");
        return msg;
    }

    private JsonObject login(String mobile, String code) {
        Agent agent = agentByMobile(mobile);
        if (code == null || !code.equals(codes.get(mobile))) {
            throw new Refused("验证码错误", false);
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), agent);
        JsonObject bean = gson.toJsonTree(agent).getAsJsonObject();
        bean.addProperty("userToken", token.toString());
        return bean;
    }

    private JsonObject list(Agent agent, Map<String, String> query) {
        int current = query.containsKey("current") ? Integer.parseInt(query.get("current")) : 1;
        int size = query.containsKey("size") ? Integer.parseInt(query.get("size")) : 10;
        String name = query.get("linkerName");
        List<Apply> mine = new ArrayList<>();
        for (Apply apply : data.applications) {
            if (apply.agentId.equals(agent.agentId) && (name == null || apply.linkerName.contains(name))) {
                mine.add(apply);
            }
        }
        // Newest first: by upload time, then by the later id.
        mine.sort((a, b) -> {
            int byTime = b.uploadTime.compareTo(a.uploadTime);
            return byTime != 0 ? byTime : Long.compare(Long.parseLong(b.applyId), Long.parseLong(a.applyId));
        });
        List<JsonObject> records = new ArrayList<>();
        for (int i = (current - 1) * size; i >= 0 && i < Math.min(mine.size(), current * size); i++) {
            JsonObject record = gson.toJsonTree(mine.get(i)).getAsJsonObject();
            record.remove("groups");
            record.add("scenes", gson.toJsonTree(scenes(mine.get(i))));
            records.add(record);
        }
        JsonObject page = new JsonObject();
        page.addProperty("pages", (mine.size() + size - 1) / size);
        page.addProperty("current", current);
        page.add("records", gson.toJsonTree(records));
        return page;
    }

    private List<JsonObject> searchLinkers(Agent agent, String text) {
        String name = text == null ? "" : text.trim();
        Map<String, JsonObject> found = new LinkedHashMap<>();
        for (Apply apply : data.applications) {
            if (apply.agentId.equals(agent.agentId) && apply.linkerName.contains(name)) {
                found.put(apply.linkerId, building(apply.linkerId, apply.linkerName));
            }
        }
        return new ArrayList<>(found.values());
    }

    private List<JsonObject> cityLinkers(String city, String name) {
        List<JsonObject> found = new ArrayList<>();
        for (Linker linker : data.linkers) {
            if (linker.city.equals(city) && (name == null || linker.linkerName.contains(name))) {
                found.add(building(linker.linkerId, linker.linkerName));
            }
        }
        return found;
    }

    private Apply addApply(Agent agent, Apply apply) {
        mine(agent, apply.agentId);
        Linker linker = linker(apply.linkerId);
        if (linker == null) {
            throw new Refused("楼盘不存在", false);
        }
        apply.applyId = newId();
        apply.agentId = agent.agentId;
        if (apply.linkerName == null || apply.linkerName.isEmpty()) {
            apply.linkerName = linker.linkerName;
        }
        apply.linkerAddress = linker.linkerAddress;
        apply.uploadTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        apply.remark = null;
        apply.groups = regroup(apply.groups, new HashMap<>());
        settle(apply);
        data.applications.add(apply);
        return apply;
    }

    private Apply edit(Agent agent, Apply body) {
        mine(agent, body.agentId);
        Apply apply = own(agent, body.applyId);
        Map<String, Scene> kept = new HashMap<>();
        for (Scene scene : scenes(apply)) {
            kept.put(scene.sceneId, scene);
        }
        apply.groups = regroup(body.groups, kept);
        apply.remark = null;
        settle(apply);
        return apply;
    }

    /**
     * The groups as sent, once per groupId: scenes whose id is in known stay as stored, scenes
     * without an id are new and wait for their image; everything else is dropped.
     */
    private List<Group> regroup(List<Group> sent, Map<String, Scene> known) {
        Map<String, Group> groups = new LinkedHashMap<>();
        for (Group group : sent != null ? sent : new ArrayList<Group>()) {
            if (groups.containsKey(group.groupId)) {
                continue;
            }
            List<Scene> scenes = new ArrayList<>();
            for (Scene scene : group.scenes != null ? group.scenes : new ArrayList<Scene>()) {
                if (scene.sceneId == null || scene.sceneId.isEmpty()) {
                    scene.sceneId = newId();
                    scene.sceneStatus = "0";
                    scene.sceneUrl = null;
                    scene.thumbnailUrl = scene.thumbnail != null ? store(scene.sceneId + "t.jpg", scene.thumbnail) : null;
                    scene.thumbnail = null;
                } else if (known.containsKey(scene.sceneId)) {
                    scene = known.get(scene.sceneId);
                } else {
                    continue;
                }
                scenes.add(scene);
            }
            group.scenes = scenes;
            groups.put(group.groupId, group);
        }
        return new ArrayList<>(groups.values());
    }

    private JsonObject upload(Agent agent, Map<String, byte[]> parts) {
        if (!parts.containsKey("applyId") || !parts.containsKey("sceneId") || !parts.containsKey("uploadfile")) {
            throw new Refused("参数错误", false);
        }
        Apply apply = own(agent, utf8(parts.get("applyId")));
        Scene scene = scene(apply, utf8(parts.get("sceneId")));
        if (scene == null) {
            throw new Refused("场景不存在", false);
        }
        scene.sceneUrl = store(scene.sceneId + ".jpg", parts.get("uploadfile"));
        if (scene.thumbnailUrl == null) {
            scene.thumbnailUrl = scene.sceneUrl;
        }
        scene.sceneStatus = "1";
        settle(apply);
        return new JsonObject();
    }

    private JsonObject deleteScene(Agent agent, String sceneId) {
        for (Apply apply : data.applications) {
            Scene scene = apply.agentId.equals(agent.agentId) ? scene(apply, sceneId) : null;
            if (scene != null) {
                for (Group group : apply.groups) {
                    group.scenes.remove(scene);
                }
                return new JsonObject();
            }
        }
        throw new Refused("场景不存在", false);
    }

    /** info/house: the base groups (type 10) ordered by groupSort, the show rooms (type 20) apart. */
    private JsonObject house(Apply apply) {
        List<Group> base = new ArrayList<>();
        List<Group> rooms = new ArrayList<>();
        for (Group group : apply.groups) {
            ("10".equals(group.groupType) ? base : rooms).add(group);
        }
        base.sort((a, b) -> Integer.compare(a.groupSort, b.groupSort));
        JsonObject detail = gson.toJsonTree(apply).getAsJsonObject();
        detail.remove("groups");
        detail.add("baseGroups", gson.toJsonTree(base));
        detail.add("exampleRoomGroups", gson.toJsonTree(rooms));
        return detail;
    }

    /** A scene still waiting for its image makes the application 上传失败, else it is 审核中. */
    private static void settle(Apply apply) {
        status(apply, scenes(apply).stream().anyMatch(scene -> "0".equals(scene.sceneStatus)) ? 3 : 1);
    }

    /** Sets the status and its message, the one place statusMessage is derived. */
    private static void status(Apply apply, int status) {
        apply.applyStatus = status;
        apply.statusMessage = STATUS[status];
    }

    private Agent agentByMobile(String mobile) {
        for (Agent agent : data.agents) {
            if (agent.mobile.equals(mobile)) {
                return agent;
            }
        }
        throw new Refused("用户不存在", false);
    }

    private void mine(Agent agent, String agentId) {
        if (agentId != null && !agentId.equals(agent.agentId)) {
            throw new Refused("无权操作", false);
        }
    }

    private Apply own(Agent agent, String applyId) {
        for (Apply apply : data.applications) {
            if (apply.applyId.equals(applyId) && apply.agentId.equals(agent.agentId)) {
                return apply;
            }
        }
        throw new Refused("申请不存在", false);
    }

    private Linker linker(String linkerId) {
        for (Linker linker : data.linkers) {
            if (linker.linkerId.equals(linkerId)) {
                return linker;
            }
        }
        return null;
    }

    private static Scene scene(Apply apply, String sceneId) {
        for (Scene scene : scenes(apply)) {
            if (scene.sceneId.equals(sceneId)) {
                return scene;
            }
        }
        return null;
    }

    /** Every scene of the application, group by group. */
    private static List<Scene> scenes(Apply apply) {
        List<Scene> scenes = new ArrayList<>();
        for (Group group : apply.groups) {
            scenes.addAll(group.scenes);
        }
        return scenes;
    }

    private static JsonObject building(String linkerId, String linkerName) {
        JsonObject building = new JsonObject();
        building.addProperty("linkerId", linkerId);
        building.addProperty("linkerName", linkerName);
        return building;
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private String store(String name, byte[] bytes) {
        files.put(name, bytes);
        return fileBase + name;
    }

    /** A plain 2:1 JPEG in one colour picked from the text. */
    private static byte[] placeholder(String text) {
        BufferedImage image = new BufferedImage(512, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((text.hashCode() & 0xff) / 255f, 0.45f, 0.8f));
        g.fillRect(0, 0, 512, 256);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private JsonObject ok(Object payload) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("result", true);
        envelope.add("data", gson.toJsonTree(payload));
        envelope.addProperty("errorMessage", "");
        return envelope;
    }

    /** multipart/form-data parts by trimmed name; every part, text or file, as bytes. */
    private static Map<String, byte[]> parts(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                Matcher name = PART_NAME.matcher(line);
                if (line.toLowerCase().startsWith("content-disposition:") && name.find()) {
                    byte[] content = new byte[Math.max(0, next - 2 - (headersEnd + 4))];
                    System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                    parts.put(name.group(1), content);
                }
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return values;
    }

    private static String utf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A refused request: the 603 envelope, or the 700 one (no data key) when logout is true. */
    private static class Refused extends RuntimeException {
        final boolean logout;

        Refused(String message, boolean logout) {
            super(message);
            this.logout = logout;
        }

        JsonObject envelope() {
            JsonObject envelope = new JsonObject();
            envelope.addProperty("result", false);
            if (logout) {
                envelope.addProperty("errorCode", 700);
            } else {
                envelope.add("data", JsonNull.INSTANCE);
            }
            envelope.addProperty("errorMessage", getMessage());
            return envelope;
        }
    }

    private static class Seed {
        List<Agent> agents;
        List<CityGroup> cities;
        List<Linker> linkers;
        List<Apply> applications;
    }

    private static class Agent {
        String agentId;
        String mobile;
        String name;
        String avatarUrlTwo;
        String position;
    }

    private static class CityGroup {
        String letter;
        List<String> city;
    }

    private static class Linker {
        String linkerId;
        String linkerName;
        String linkerAddress;
        String city;
    }

    private static class Apply {
        String applyId;
        String agentId;
        String linkerId;
        String linkerName;
        String linkerAddress;
        int applyStatus;
        String statusMessage;
        String uploadTime;
        String remark;
        List<Group> groups;
    }

    private static class Group {
        String groupId;
        String groupName;
        String groupType;
        int groupSort;
        String introduction;
        List<Scene> scenes;
    }

    private static class Scene {
        String sceneId;
        String sceneName;
        String sceneStatus;
        String localPath;
        String thumbnailUrl;
        String sceneUrl;
        byte[] thumbnail;
    }
}
