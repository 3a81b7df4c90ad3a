// Stand-in for the recipe API and image hosts (README), reached as the JVM's HTTP proxy.
package com.mob.apicloud;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.util.*;

import org.json.JSONObject;

/**
 * Serves on a loopback port one placeholder image for every GET, whatever its path, unlike real
 * image hosts, which serve the image the URL names. It answers form POSTs with JSON built from
 * stubs/recipes.txt: either one recipe by id or a page of name matches.
 */
public class RecipeServer {
    /** Returns the loopback port it listens on. */
    public static int start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            if (exchange.getRequestMethod().equals("GET")) {
                body = Files.readAllBytes(Path.of("stubs/placeholder.png"));
            } else {
                Map<String, String> form = new HashMap<>();
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(kv[0], URLDecoder.decode(kv[1], UTF_8));
                }
                body = answer(exchange.getRequestURI().getPath(), form).getBytes(UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server.getAddress().getPort();
    }

    private static String answer(String path, Map<String, String> form) throws IOException {
        boolean query = path.equals("/cook/menu/query");
        String q = form.getOrDefault("q", "");
        List<Map<String, String>> found = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of("stubs/recipes.txt"))) {
            String[] f = line.split("\\|", -1); // menuId|name|thumbnail|ingredients|method
            if (query && f[0].equals(form.get("id"))) {
                Map<String, String> recipe = Map.of("ingredients", f[3], "method", f[4]);
                return success(Map.of("menuId", f[0], "name", f[1], "recipe", recipe));
            }
            if (!q.isEmpty() && f[1].contains(q)) {
                Map<String, String> entry = new HashMap<>(Map.of("menuId", f[0], "name", f[1], "thumbnail", f[2]));
                entry.values().removeIf(String::isEmpty); // empty fields are left out
                found.add(entry);
            }
        }
        if (query || q.isEmpty()) {
            return new JSONObject(Map.of("msg", query ? "no such menuId" : "q is empty")).toString();
        }
        int size = Integer.parseInt(form.get("s"));
        long skip = (Integer.parseInt(form.get("p")) - 1L) * size;
        return success(Map.of("list", found.stream().skip(skip).limit(size).toList()));
    }

    private static String success(Map<String, ?> result) {
        return new JSONObject(Map.of("msg", "success", "result", result)).toString();
    }
}
