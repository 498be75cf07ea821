package com.elritix.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the shop's backend server (and its two upload endpoints), which can't be had.
 * A JDK HttpServer on 127.0.0.1 at a free port, started once (static). Every POST under /api/ is
 * answered with the envelope HttpManager parses, {"code":..,"msg":..,"data":..}: the answer a test
 * gave for its path (e.g. "community/sysApp/intoInit"), else the data held in
 * stubs/data/&lt;path&gt;.json, else code 0 with null data. Each request is recorded.
 */
public class BackendStub {
    private static final Pattern PART = Pattern.compile("Content-Disposition: form-data; name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");
    private static final Map<String, String> answers = new ConcurrentHashMap<>();
    private static final List<Request> requests = new CopyOnWriteArrayList<>();
    private static String url;

    /** One request as the app sent it; fields are the decoded form fields (multipart: name -> filename). */
    public static class Request {
        public String path, authorization, merId;
        public final Map<String, String> fields = new LinkedHashMap<>();
    }

    /** Starts the server on first call; returns its base URL, ending in "/api/". */
    public static synchronized String url() {
        if (url == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/api/", BackendStub::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "BackendStub");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return url;
    }

    /** Answers path with code 0 and this data (JSON text). */
    public static void answer(String path, String data) {
        answer(path, 0, "", data);
    }

    public static void answer(String path, int code, String msg, String data) {
        reply(path, "{\"code\":" + code + ",\"msg\":" + new Gson().toJson(msg) + ",\"data\":" + data + "}");
    }

    /** Answers path with this whole body (e.g. an upload's envelope with its "flag"). */
    public static void reply(String path, String body) {
        answers.put(path, body);
    }

    /** Forgets the answers given and the requests recorded. */
    public static void reset() {
        answers.clear();
        requests.clear();
    }

    /** The requests recorded so far, oldest first. */
    public static List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The last request to path, or null. */
    public static Request last(String path) {
        Request found = null;
        for (Request r : requests) if (r.path.equals(path)) found = r;
        return found;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.path = ex.getRequestURI().getPath().substring("/api/".length());
        r.authorization = ex.getRequestHeaders().getFirst("Authorization");
        r.merId = ex.getRequestHeaders().getFirst("merId");
        byte[] in = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            Matcher m = PART.matcher(new String(in, StandardCharsets.ISO_8859_1));
            while (m.find()) r.fields.put(m.group(1), m.group(2));
        } else {
            for (String kv : new String(in, StandardCharsets.UTF_8).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.fields.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        requests.add(r);
        String body = answers.get(r.path);
        if (body == null) {
            File file = new File("stubs/data/" + r.path + ".json");
            String data = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "null";
            body = "{\"code\":0,\"msg\":\"\",\"data\":" + data + "}";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
