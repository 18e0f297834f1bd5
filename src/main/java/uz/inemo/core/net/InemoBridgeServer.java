/*
 * The running client's local bridge for a launcher: an HTTP server on 127.0.0.1 whose JSON routes
 * read and change the HUD settings, the skin and the optimizer. Inputs are query parameters.
 *   GET  /status      version, live FPS, memory, high-performance mode, turbo report, skin
 *   GET  /hud         FastModsHUD.toMap()
 *   POST /hud         ?<flag>=true|false...&pingMs=<n>: flags to updateFromMap, pingMs to setPingMs
 *   POST /skin        ?file=<png>: applySkin into the skins folder and the game folder (user.dir)
 *   POST /skin/next   the next skin of the skins folder
 *   POST /turbo       ?master=&frustum=&fastMath=&gl=&dynamic=&highPerformance=: render switches
 * A route whose component is missing answers 503, an unknown path 404, a wrong method 405, a bad
 * parameter 400. Requests are handled one at a time on the server's dispatcher thread, which is
 * a daemon because a daemon thread starts it.
 */
package uz.inemo.core.net;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import uz.inemo.core.InemoAgent;
import uz.inemo.core.hud.FastModsHUD;
import uz.inemo.core.optimizer.InemoOptimizer;
import uz.inemo.core.render.InemoTurboEngine;
import uz.inemo.core.skin.HDSkinManager;

public class InemoBridgeServer {
    private final int port;
    private final HDSkinManager skinManager;
    private final FastModsHUD fastModsHUD;
    private final InemoOptimizer optimizer;
    private final Gson gson = new Gson();
    private HttpServer server;

    public InemoBridgeServer(int port, HDSkinManager skinManager, FastModsHUD fastModsHUD, InemoOptimizer optimizer) {
        this.port = port;
        this.skinManager = skinManager;
        this.fastModsHUD = fastModsHUD;
        this.optimizer = optimizer;
    }

    /**
     * Binds the port (a port in use throws to the caller) and starts serving.
     */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        Thread starter = new Thread(server::start, "iNEMO-Bridge-Server");
        starter.setDaemon(true);
        starter.start();
        System.out.println("[iNEMO Bridge] Launcher ko'prigi ishga tushdi: 127.0.0.1:" + port);
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            switch (exchange.getRequestURI().getPath()) {
                case "/status":
                    if (allowed(exchange, method.equals("GET")) && available(exchange, optimizer, skinManager)) reply(exchange, 200, status());
                    break;
                case "/hud":
                    if (allowed(exchange, method.equals("GET") || method.equals("POST")) && available(exchange, fastModsHUD)) {
                        if (method.equals("POST")) updateHud(params);
                        reply(exchange, 200, fastModsHUD.toMap());
                    }
                    break;
                case "/skin":
                    if (allowed(exchange, method.equals("POST")) && available(exchange, skinManager)) {
                        String file = params.get("file");
                        if (file == null) {
                            reply(exchange, 400, Map.of("error", "file parametri kerak"));
                            break;
                        }
                        boolean applied = skinManager.applySkin(new File(file), new File(System.getProperty("user.dir", ".")));
                        reply(exchange, 200, Map.of("applied", applied, "width", skinManager.getCurrentWidth(),
                                "height", skinManager.getCurrentHeight(), "hd", skinManager.isHD()));
                    }
                    break;
                case "/skin/next":
                    if (allowed(exchange, method.equals("POST")) && available(exchange, skinManager)) {
                        reply(exchange, 200, Map.of("skin", skinManager.cycleNextSkin()));
                    }
                    break;
                case "/turbo":
                    if (allowed(exchange, method.equals("POST")) && available(exchange, optimizer)) reply(exchange, 200, turbo(params));
                    break;
                default:
                    reply(exchange, 404, Map.of("error", "topilmadi: " + exchange.getRequestURI().getPath()));
            }
        } catch (NumberFormatException e) {
            reply(exchange, 400, Map.of("error", "noto'g'ri son: " + e.getMessage()));
        } catch (Throwable t) {
            System.err.println("[iNEMO Bridge] So'rovda xatolik: " + t);
            reply(exchange, 500, Map.of("error", String.valueOf(t)));
        }
    }

    private Map<String, Object> status() {
        Map<String, Object> skin = new LinkedHashMap<>();
        skin.put("width", skinManager.getCurrentWidth());
        skin.put("height", skinManager.getCurrentHeight());
        skin.put("hd", skinManager.isHD());
        skin.put("lastModified", skinManager.getLastModifiedTime());
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("version", InemoAgent.VERSION);
        status.put("liveFps", optimizer.getLiveFps());
        status.put("usedMemoryMB", optimizer.getUsedMemoryMB());
        status.put("maxMemoryMB", optimizer.getMaxMemoryMB());
        status.put("highPerformance", optimizer.isHighPerformanceMode());
        status.put("turbo", optimizer.getTurboEngine().getDiagnosticReport());
        status.put("skin", skin);
        return status;
    }

    private void updateHud(Map<String, String> params) {
        Map<String, Object> flags = new HashMap<>(params);
        Object pingMs = flags.remove("pingMs");
        if (pingMs != null) fastModsHUD.setPingMs(Integer.parseInt((String) pingMs));
        if (!flags.isEmpty()) fastModsHUD.updateFromMap(flags);
    }

    private Map<String, Object> turbo(Map<String, String> params) {
        // The master switch comes first, because it overwrites every module's own switch.
        InemoTurboEngine turbo = optimizer.getTurboEngine();
        if (params.containsKey("master")) turbo.setMasterEnabled(Boolean.parseBoolean(params.get("master")));
        if (params.containsKey("frustum")) turbo.setFrustumCulling(Boolean.parseBoolean(params.get("frustum")));
        if (params.containsKey("fastMath")) turbo.setFastMath(Boolean.parseBoolean(params.get("fastMath")));
        if (params.containsKey("gl")) turbo.setGLOptimizer(Boolean.parseBoolean(params.get("gl")));
        if (params.containsKey("dynamic")) turbo.setDynamicBalance(Boolean.parseBoolean(params.get("dynamic")));
        if (params.containsKey("highPerformance")) optimizer.setHighPerformanceMode(Boolean.parseBoolean(params.get("highPerformance")));
        return Map.of("report", turbo.getDiagnosticReport(), "highPerformance", optimizer.isHighPerformanceMode());
    }

    private boolean allowed(HttpExchange exchange, boolean methodAllowed) throws IOException {
        if (!methodAllowed) reply(exchange, 405, Map.of("error", "bu usulga ruxsat yo'q: " + exchange.getRequestMethod()));
        return methodAllowed;
    }

    private boolean available(HttpExchange exchange, Object... components) throws IOException {
        for (Object component : components) {
            if (component == null) {
                reply(exchange, 503, Map.of("error", "komponent ishga tushmagan"));
                return false;
            }
        }
        return true;
    }

    private void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }
}
