/*
 * Stand-in for Modrinth's public API v2 and for a skin-by-player-name service, not their code: a
 * small HTTP server on 127.0.0.1 that answers from a catalog folder.
 *   <catalog>/<project_type>/<id>/project.properties   title, author, description, downloads
 *   <catalog>/<project_type>/<id>/<files>              one version per file, newest by file time
 *   <catalog>/skins/<name>.png                         a player's skin
 * Routes: GET /v2/search?query=&facets=[["project_type:<type>"]]&limit=, GET /v2/project/<id>/version,
 * GET /files/<type>/<id>/<file>, GET /skins/<name>; anything else is 404.
 * Usage: ModrinthStandInServer <catalog folder> [port, 0 for a free one]; it prints the port.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers HTTP requests on the loopback address from a catalog folder: start binds the server and
 * sends every request through handle, which dispatches by path to search, versions or a plain file
 * read, and turns any runtime exception into a 500 carrying the exception text.
 */
public final class ModrinthStandInServer {
    private static final Pattern PROJECT_TYPE = Pattern.compile("project_type:([a-z_]+)");
    private static final Gson GSON = new Gson();

    private final Path catalog;

    private ModrinthStandInServer(Path catalog) {
        this.catalog = catalog;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Modrinth stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts serving the catalog; stop it with stop(0). */
    public static HttpServer start(Path catalog, int port) throws IOException {
        ModrinthStandInServer standIn = new ModrinthStandInServer(catalog);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                standIn.handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring(1).split("/");
        if (path.equals("/v2/search")) {
            json(exchange, search(query(exchange.getRequestURI().getRawQuery())));
        } else if (parts.length == 4 && parts[0].equals("v2") && parts[1].equals("project") && parts[3].equals("version")) {
            Path project = findProject(parts[2]);
            if (project == null) send(exchange, 404, "application/json", "{\"error\":\"not_found\"}".getBytes(StandardCharsets.UTF_8));
            else json(exchange, versions(exchange, project));
        } else if (parts.length == 4 && parts[0].equals("files") && !parts[3].equals("project.properties")) {
            file(exchange, catalog.resolve(parts[1]).resolve(parts[2]).resolve(parts[3]), "application/octet-stream");
        } else if (parts.length == 2 && parts[0].equals("skins")) {
            file(exchange, catalog.resolve("skins").resolve(parts[1] + ".png"), "image/png");
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> search(Map<String, String> params) throws IOException {
        String query = params.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        int limit = Integer.parseInt(params.getOrDefault("limit", "10"));
        // Only the first project_type facet is read and every other facet is ignored, while
        // Modrinth applies all the facets it is given.
        Matcher facet = PROJECT_TYPE.matcher(params.getOrDefault("facets", ""));
        String wantedType = facet.find() ? facet.group(1) : null;
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Path project : projects()) {
            String projectType = project.getParent().getFileName().toString();
            if (wantedType != null && !wantedType.equals(projectType)) continue;
            Properties props = properties(project);
            String title = props.getProperty("title", "");
            String description = props.getProperty("description", "");
            // This is a plain substring test on title and description, unlike Modrinth's ranked
            // full-text search.
            if (!title.toLowerCase(Locale.ROOT).contains(query) && !description.toLowerCase(Locale.ROOT).contains(query)) continue;
            Map<String, Object> hit = new HashMap<>();
            hit.put("project_id", project.getFileName().toString());
            hit.put("project_type", projectType);
            hit.put("title", title);
            hit.put("author", props.getProperty("author", ""));
            hit.put("description", description);
            hit.put("downloads", Long.parseLong(props.getProperty("downloads", "0")));
            hits.add(hit);
        }
        int total = hits.size();
        hits = hits.subList(0, Math.min(limit, total));
        // Offset is always 0 and any offset parameter is ignored, unlike Modrinth, which pages
        // results by it.
        return Map.of("hits", hits, "offset", 0, "limit", limit, "total_hits", total);
    }

    private List<Map<String, Object>> versions(HttpExchange exchange, Path project) throws IOException {
        String base = "http://" + exchange.getLocalAddress().getAddress().getHostAddress() + ":" + exchange.getLocalAddress().getPort();
        String type = project.getParent().getFileName().toString();
        String id = project.getFileName().toString();
        List<Map<String, Object>> versions = new ArrayList<>();
        try (Stream<Path> files = Files.list(project)) {
            for (Path file : files.filter(f -> !f.getFileName().toString().equals("project.properties")).collect(Collectors.toList())) {
                String name = file.getFileName().toString();
                // File entries carry no hashes, which Modrinth's version files include.
                Map<String, Object> entry = Map.of("url", base + "/files/" + type + "/" + id + "/" + name,
                        "filename", name, "primary", true, "size", Files.size(file));
                Map<String, Object> version = new HashMap<>();
                version.put("id", id + "-" + name);
                version.put("project_id", id);
                version.put("version_number", name);
                version.put("date_published", Instant.ofEpochMilli(Files.getLastModifiedTime(file).toMillis()).toString());
                version.put("files", List.of(entry));
                versions.add(version);
            }
        }
        return versions;
    }

    private List<Path> projects() throws IOException {
        List<Path> projects = new ArrayList<>();
        try (Stream<Path> types = Files.list(catalog)) {
            for (Path type : types.sorted().collect(Collectors.toList())) {
                if (!Files.isDirectory(type) || type.getFileName().toString().equals("skins")) continue;
                try (Stream<Path> ids = Files.list(type)) {
                    ids.filter(p -> Files.exists(p.resolve("project.properties"))).sorted().forEach(projects::add);
                }
            }
        }
        return projects;
    }

    private Path findProject(String id) throws IOException {
        for (Path project : projects()) {
            // Matches the folder name only, while Modrinth also accepts a project's slug here.
            if (project.getFileName().toString().equals(id)) return project;
        }
        return null;
    }

    private static Properties properties(Path project) {
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(project.resolve("project.properties"))) {
            props.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return props;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void file(HttpExchange exchange, Path file, String type) throws IOException {
        if (!Files.isRegularFile(file)) send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static void json(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
