/*
 * Starts an InemoBridgeServer on a free local port over a fresh FastModsHUD, HDSkinManager and
 * InemoOptimizer, then sends it HTTP requests. HUD and skin files go to a temporary home, and the
 * turbo config goes to a temporary game folder. The helper call returns the status code and the
 * body parsed from JSON into a map, and ok also requires a 200. The tests cover status, HUD, skin
 * and turbo routes, plus the 404, 405 and 503 refusals. After each test the server is stopped and
 * the singleton turbo engine's master switch is turned back on.
 */
package uz.inemo.core.net;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.Gson;

import uz.inemo.core.hud.FastModsHUD;
import uz.inemo.core.optimizer.InemoOptimizer;
import uz.inemo.core.render.InemoTurboEngine;
import uz.inemo.core.skin.HDSkinManager;

class InemoBridgeServerTest {
    @TempDir
    Path home;
    @TempDir
    Path gameDir;
    InemoBridgeServer bridge;
    int port;
    FastModsHUD hud;

    @BeforeEach
    void start() throws Exception {
        // This must come before the HUD and skin manager are built so that their files land under
        // the temporary home.
        System.setProperty("user.home", home.toString());
        hud = new FastModsHUD();
        hud.loadDefaults();
        HDSkinManager skins = new HDSkinManager();
        skins.init();
        // InemoTurboEngine is a singleton shared by all tests. Initialising it with this game
        // folder is what makes /turbo write its config there.
        InemoTurboEngine.getInstance().init(gameDir.toFile());
        bridge = start(skins, hud, new InemoOptimizer());
    }

    private InemoBridgeServer start(HDSkinManager skins, FastModsHUD state, InemoOptimizer optimizer) throws Exception {
        // Binding port 0 makes the OS pick a free port; the socket is closed again so the bridge
        // can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        InemoBridgeServer server = new InemoBridgeServer(port, skins, state, optimizer);
        server.start();
        return server;
    }

    @AfterEach
    void stop() {
        // The master switch is reset because turboSwitchesReachTheEngineAndItsFile turns it off,
        // and the singleton outlives this test instance.
        bridge.stop();
        InemoTurboEngine.getInstance().setMasterEnabled(true);
    }

    /** Status code and JSON body of one request. */
    private Object[] call(String method, String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + pathAndQuery).openConnection();
        c.setRequestMethod(method);
        int status = c.getResponseCode();
        // HttpURLConnection throws from getInputStream on an error status, so error bodies have to
        // be read from getErrorStream.
        byte[] body = (status < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
        // Gson turns JSON numbers into Double when parsing into a raw Map, which is why the tests
        // compare against 0.0, 42.0 and 64.0.
        return new Object[] { status, new Gson().fromJson(new String(body, StandardCharsets.UTF_8), Map.class) };
    }

    private Map<?, ?> ok(String method, String pathAndQuery) throws Exception {
        Object[] answer = call(method, pathAndQuery);
        // The message is the parsed body, so a failure shows what the server answered.
        assertEquals(200, answer[0], String.valueOf(answer[1]));
        return (Map<?, ?>) answer[1];
    }

    private File png(String name, int width, int height) throws Exception {
        File file = home.resolve(name).toFile();
        // The image is blank; only its width and height matter to the skin rules.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "PNG", file);
        return file;
    }

    @Test
    void statusShowsVersionFpsMemoryTurboAndSkin() throws Exception {
        Map<?, ?> status = ok("GET", "/status");

        assertEquals("26.3.0", status.get("version"));
        assertEquals(0.0, status.get("liveFps"));
        assertTrue((Double) status.get("maxMemoryMB") > 0);
        assertTrue(((String) status.get("turbo")).startsWith("iNEMO Turbo: ACTIVE"));
        assertEquals(64.0, ((Map<?, ?>) status.get("skin")).get("width"));
    }

    @Test
    void hudFlagsAndPingAreReadAndChanged() throws Exception {
        // One POST can set several flags and the ping at once, and the answer is the new state.
        // The change is also saved to the HUD's properties file.
        Map<?, ?> changed = ok("POST", "/hud?fps=false&coords=false&pingMs=42");

        assertEquals(false, changed.get("fps"));
        assertFalse(hud.isCoords());
        assertTrue(hud.isKeystrokes());
        assertEquals(42.0, ok("GET", "/hud").get("pingMs"));
        assertTrue(Files.readString(home.resolve(".inemo/hud_settings.properties")).contains("coords=false"));
        // A ping that is not a number is refused with 400 rather than ignored.
        assertEquals(400, call("POST", "/hud?pingMs=many")[0]);
    }

    @Test
    void skinsAreAppliedIntoTheGameFolderAndCycled() throws Exception {
        // A 128x128 file is reported as HD and saved scaled to 64 wide. The test looks for
        // skin.png and the 21-entry resource pack in the working directory (user.dir), not in
        // gameDir.
        Map<?, ?> applied = ok("POST", "/skin?file=" + png("big_skin_hd.png", 128, 128));

        assertEquals(Boolean.TRUE, applied.get("applied"));
        assertEquals(Boolean.TRUE, applied.get("hd"));
        assertEquals(64, ImageIO.read(home.resolve(".inemo/skins/current_skin.png").toFile()).getWidth());
        File game = new File(System.getProperty("user.dir"));
        assertTrue(new File(game, "skin.png").isFile());
        try (ZipFile pack = new ZipFile(new File(game, "resourcepacks/inemo_skin_pack.zip"))) {
            assertEquals(21, pack.size());
        }
        // An unsupported shape still returns 200, with applied false, whereas a request with no
        // file parameter returns 400.
        assertEquals(Boolean.FALSE, ok("POST", "/skin?file=" + png("odd.png", 100, 60)).get("applied"));
        assertEquals(400, call("POST", "/skin")[0]);

        Files.copy(png("cool_skin.png", 64, 64).toPath(), home.resolve(".inemo/skins/cool_skin.png"));
        // /skin/next picks the PNG dropped into the skins folder and names it from the file name;
        // cool_skin.png, although it is 64x64, comes back as "Cool skin (HD)".
        assertEquals("Cool skin (HD)", ok("POST", "/skin/next").get("skin"));
    }

    @Test
    void turboSwitchesReachTheEngineAndItsFile() throws Exception {
        // Turning the master off changes the report to OFF and writes master_enabled false to
        // config/inemo-render-options.json in the game folder.
        Map<?, ?> answer = ok("POST", "/turbo?master=false&highPerformance=false");

        assertTrue(((String) answer.get("report")).startsWith("iNEMO Turbo: OFF"));
        assertEquals(Boolean.FALSE, answer.get("highPerformance"));
        assertTrue(Files.readString(gameDir.resolve("config/inemo-render-options.json")).contains("\"master_enabled\": false"));
    }

    @Test
    void unknownPathsWrongMethodsAndMissingComponentsAreRefused() throws Exception {
        assertEquals(404, call("GET", "/nope")[0]);
        // Each route accepts one method: POST on the read-only /status and GET on /turbo are both
        // answered with 405.
        assertEquals(405, call("POST", "/status")[0]);
        assertEquals(405, call("GET", "/turbo")[0]);

        bridge.stop();
        // A server built with every component null still starts, and routes that need a component
        // answer 503.
        bridge = start(null, null, null);
        assertEquals(503, call("GET", "/status")[0]);
        assertEquals(503, call("POST", "/hud?fps=true")[0]);
        assertEquals(503, call("POST", "/skin/next")[0]);
    }
}
