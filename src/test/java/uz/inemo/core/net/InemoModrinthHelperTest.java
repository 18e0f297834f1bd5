/*
 * Runs InemoModrinthHelper against ModrinthStandInServer, which serves the sample catalog named by
 * the standin.catalog system property. The server starts once for the class on a free port. Before
 * each test, inemo.modrinth.api and inemo.skins.url are pointed back at it, because some tests
 * redirect them to a wrong path or a closed port. The tests cover search, project download with
 * progress messages, and player skin download. Each failure case must give an empty list, false or
 * null and leave no file behind.
 */
package uz.inemo.core.net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.ModrinthStandInServer;

/**
 * The helper against the Modrinth/skin stand-in server and its sample catalog.
 */
class InemoModrinthHelperTest {
    static final Path CATALOG = Paths.get(System.getProperty("standin.catalog"));
    static HttpServer server;
    static String base;

    @TempDir
    Path folder;

    @BeforeAll
    static void startServer() throws Exception {
        server = ModrinthStandInServer.start(CATALOG, 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @BeforeEach
    void pointAtServer() {
        // The helper reads these properties on every call, which lets a test redirect them halfway
        // through and see the effect on the next call.
        System.setProperty("inemo.modrinth.api", base + "/v2");
        System.setProperty("inemo.skins.url", base + "/skins/");
    }

    @Test
    void searchListsTheMatchingProjectsOfOneType() {
        // The query is matched regardless of case ("SODIUM" finds sodium), and only projects of
        // the given type are returned.
        List<InemoModrinthHelper.ModItem> mods = InemoModrinthHelper.search("SODIUM", "mod", 8);

        assertEquals(1, mods.size());
        InemoModrinthHelper.ModItem sodium = mods.get(0);
        assertEquals("sodium", sodium.id);
        assertEquals("Sodium (stand-in)", sodium.title);
        assertEquals("standin", sodium.author);
        assertEquals(1200, sodium.downloads);
        assertTrue(sodium.description.startsWith("Sample rendering mod"));

        // An empty query lists every project of the type, and the last argument caps the count:
        // two mods with a limit of 8, one with a limit of 1.
        assertEquals(2, InemoModrinthHelper.search("", "mod", 8).size());
        assertEquals(1, InemoModrinthHelper.search("", "mod", 1).size());
        assertEquals("bare-bones", InemoModrinthHelper.search("", "resourcepack", 8).get(0).id);
    }

    @Test
    void searchFailuresGiveAnEmptyList() throws Exception {
        // Both a path that serves no search results and a port with nothing listening give an
        // empty list rather than an exception.
        System.setProperty("inemo.modrinth.api", base + "/skins");
        assertTrue(InemoModrinthHelper.search("sodium", "mod", 8).isEmpty());
        System.setProperty("inemo.modrinth.api", "http://127.0.0.1:" + closedPort() + "/v2");
        assertTrue(InemoModrinthHelper.search("sodium", "mod", 8).isEmpty());
    }

    @Test
    void downloadWritesTheNewestFileAndReportsProgress() throws Exception {
        List<String> progress = new ArrayList<>();

        // The chosen file is saved under its own name with the same bytes as in the catalog. The
        // callback gets a "downloading" line and then a success line with the size in KB, which
        // for this sample jar reads 0 KB.
        assertTrue(InemoModrinthHelper.downloadProjectFile("sodium", folder.toFile(), progress::add));
        Path jar = CATALOG.resolve("mod/sodium/sodium-standin-0.0.1.jar");
        assertArrayEquals(Files.readAllBytes(jar), Files.readAllBytes(folder.resolve("sodium-standin-0.0.1.jar")));
        assertEquals(List.of("Yuklab olinmoqda: sodium-standin-0.0.1.jar...", "sodium-standin-0.0.1.jar muvaffaqiyatli yuklab olindi (0 KB)."), progress);
    }

    @Test
    void downloadFailuresGiveFalseAndLeaveNoFile(@TempDir Path catalog) throws Exception {
        List<String> progress = new ArrayList<>();
        assertFalse(InemoModrinthHelper.downloadProjectFile("no-such-project", folder.toFile(), progress::add));

        Files.createDirectories(catalog.resolve("mod/empty"));
        Files.writeString(catalog.resolve("mod/empty/project.properties"), "title=Empty\n");
        HttpServer empty = ModrinthStandInServer.start(catalog, 0);
        try {
            System.setProperty("inemo.modrinth.api", "http://127.0.0.1:" + empty.getAddress().getPort() + "/v2");
            assertFalse(InemoModrinthHelper.downloadProjectFile("empty", folder.toFile(), progress::add));
        } finally {
            empty.stop(0);
        }
        System.setProperty("inemo.modrinth.api", "http://127.0.0.1:" + closedPort() + "/v2");
        assertFalse(InemoModrinthHelper.downloadProjectFile("sodium", folder.toFile(), progress::add));

        // None of the three failures leaves a file, partial or otherwise, in the target folder.
        assertEquals(0, folder.toFile().list().length);
        // An unknown project fails with an HTTP 404 message, and the empty project with a "no
        // downloadable file" message. The closed port's message is not checked.
        assertTrue(progress.get(0).startsWith("Yuklab olishda xatolik: HTTP 404"));
        assertEquals("Yuklab olinadigan fayl topilmadi: empty", progress.get(1));
    }

    @Test
    void aSkinIsSavedOnlyWhenThePlayerHasAPng() throws Exception {
        File skins = folder.resolve("skins").toFile();

        // The skins folder does not exist yet; the helper creates it and saves the skin as the
        // player name plus .png.
        File example = InemoModrinthHelper.downloadPlayerSkin("Example", skins);
        assertEquals(new File(skins, "Example.png"), example);
        assertArrayEquals(Files.readAllBytes(CATALOG.resolve("skins/Example.png")), Files.readAllBytes(example.toPath()));

        assertNull(InemoModrinthHelper.downloadPlayerSkin("Nobody", skins));
        // Here the URL leads to a jar that the server does return, and the result is still null.
        // So the helper checks what it received, not only the HTTP status.
        System.setProperty("inemo.skins.url", base + "/files/mod/sodium/");
        assertNull(InemoModrinthHelper.downloadPlayerSkin("sodium-standin-0.0.1.jar", skins));
        System.setProperty("inemo.skins.url", "http://127.0.0.1:" + closedPort() + "/skins/");
        assertNull(InemoModrinthHelper.downloadPlayerSkin("Example2", skins));
        // Only the first, successful download is left in the folder.
        assertArrayEquals(new String[] { "Example.png" }, skins.list());
    }

    /**
     * The port is freed again on return, so connecting to it is refused.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
