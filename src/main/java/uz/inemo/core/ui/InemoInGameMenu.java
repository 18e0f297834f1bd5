/*
 * Builds an undecorated, always-on-top Swing dialog that floats over the running game and lets the
 * player switch HUD features, search and download mods and resource packs through
 * InemoModrinthHelper, apply skins through HDSkinManager, and switch renderer optimizations. One
 * shared instance is created lazily by toggle or open. Both first clear the AWT headless flag and
 * free the GLFW cursor so Swing can take mouse input. initUI lays out a header, a sidebar whose
 * buttons flip a CardLayout between five cards, and a footer status label that showToastMsg
 * rewrites for a few seconds. Network and disk work runs on named background threads, and every
 * result returns to the event dispatch thread through SwingUtilities.invokeLater before it touches
 * components.
 */
package uz.inemo.core.ui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import uz.inemo.core.InemoAgent;
import uz.inemo.core.hud.FastModsHUD;
import uz.inemo.core.net.InemoModrinthHelper;
import uz.inemo.core.optimizer.InemoOptimizer;
import uz.inemo.core.render.InemoDynamicEngine;
import uz.inemo.core.render.InemoFastMath;
import uz.inemo.core.render.InemoFrustumCuller;
import uz.inemo.core.render.InemoGLOptimizer;
import uz.inemo.core.skin.HDSkinManager;

/**
 * iNEMO Client In-Game Interactive Menu Suite
 * O'yinni to'xtatmasdan turib:
 * 1. Modlarni (Mods) yoqish/o'chirish
 * 2. Modrinth orqali yangi modlarni o'rnatish
 * 3. Resurs-paklarni jonli hot-reload qilish
 * 4. Jonli HD Skinlarni dinamik o'zgartirish
 * 5. Turbo optimizer sozlamalarini o'zgartirish
 */
public class InemoInGameMenu extends JDialog {

    /**
     * Shared dialog, created on the first toggle or open and reused after that. It is only read
     * and written inside invokeLater lambdas, so all access happens on the event dispatch thread.
     * Once it exists, the hud, skinManager and optimizer passed to later calls are ignored.
     */
    private static InemoInGameMenu instance = null;

    /**
     * Makes AWT treat the process as having a display so the JDialog can be built. It sets the
     * system property and also overwrites the static field in GraphicsEnvironment through
     * reflection, because changing the property does not affect a value already cached in that
     * field. Any failure, such as a missing field or denied module access, is swallowed and leaves
     * the headless state as it was.
     */
    private static void resetHeadlessState() {
        try {
            System.setProperty("java.awt.headless", "false");
            // The field is JDK-internal; if it is absent or not accessible on a runtime, the empty
            // catch below simply ends the method.
            Field f = GraphicsEnvironment.class.getDeclaredField("headless");
            f.setAccessible(true);
            f.set(null, Boolean.FALSE);
        } catch (Throwable t) {
        }
    }

    /**
     * Looks up the game's native window handle and, if one is found, calls GLFW's input-mode
     * function through reflection, so this class needs no compile-time LWJGL dependency. A handle
     * of zero or less means no window was found, and nothing is done. Any reflection or native
     * error is ignored.
     */
    private static void releaseGlfwCursor() {
        // Minecraft oynasi handle'ini aniqlash
        long handle = InemoAgent.findMinecraftWindowHandle();
        if (handle > 0) {
            try {
                // Class.forName resolves LWJGL through the class loader that loaded this class; if
                // GLFW is not visible there, the ClassNotFoundException is caught below.
                Class<?> glfwClass = Class.forName("org.lwjgl.glfw.GLFW");
                // The parameter types must be the primitive long and int, matching the static
                // binding's signature; boxed types would make getMethod fail.
                java.lang.reflect.Method glfwSetInputMode = glfwClass.getMethod("glfwSetInputMode", long.class, int.class, int.class);
                // GLFW_CURSOR = 208897, GLFW_CURSOR_NORMAL = 212993 - sichqonchani ochadi
                glfwSetInputMode.invoke(null, handle, 208897, 212993);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Shows the menu if it is hidden and hides it if it is visible. The synchronized keyword only
     * guards the scheduling; the check-and-create runs later on the event dispatch thread. Two
     * quick calls therefore queue two lambdas that run in order and flip visibility twice.
     */
    public static synchronized void toggle(FastModsHUD hud, HDSkinManager skinManager, InemoOptimizer optimizer) {
        // Called before any dialog is constructed in the queued lambda, so the Swing window is
        // created after the headless flag has been cleared.
        resetHeadlessState();
        SwingUtilities.invokeLater(() -> {
            try {
                // Lazy creation on the event dispatch thread; the constructor builds every card,
                // and two of them schedule their first network search.
                if (instance == null) {
                    instance = new InemoInGameMenu(hud, skinManager, optimizer);
                }
                if (instance.isVisible()) {
                    instance.setVisible(false);
                } else {
                    // The cursor is freed only on the show path; hiding the menu leaves the cursor
                    // state to the game.
                    releaseGlfwCursor();
                    // pack recomputes the size from the preferred sizes (920x580 set in the
                    // constructor) before centering, so setLocationRelativeTo(null) centers the
                    // final size on the screen.
                    instance.pack();
                    instance.setLocationRelativeTo(null);
                    // Focusable state, toFront and requestFocus together try to pull keyboard
                    // focus from the game window, so the text fields in the cards receive typing.
                    instance.setFocusableWindowState(true);
                    instance.revalidate();
                    instance.repaint();
                    instance.setVisible(true);
                    instance.toFront();
                    instance.requestFocus();
                }
            } catch (Throwable t) {
                // Any failure, including a HeadlessException when the flag reset did not work, is
                // only printed to stderr, and the menu does not appear.
                System.err.println("[iNEMO Menu] Menyu ochishda ogohlantirish: " + t);
            }
        });
    }

    /**
     * Same as the show branch of toggle, but it never hides. Calling it while the menu is visible
     * re-packs, re-centers and raises the menu again.
     */
    public static synchronized void open(FastModsHUD hud, HDSkinManager skinManager, InemoOptimizer optimizer) {
        resetHeadlessState();
        SwingUtilities.invokeLater(() -> {
            try {
                if (instance == null) {
                    instance = new InemoInGameMenu(hud, skinManager, optimizer);
                }
                // Run on every open, even when the menu is already showing, so the cursor is
                // released again if the game captured it in between.
                releaseGlfwCursor();
                instance.pack();
                instance.setLocationRelativeTo(null);
                instance.setFocusableWindowState(true);
                instance.revalidate();
                instance.repaint();
                instance.setVisible(true);
                instance.toFront();
                instance.requestFocus();
            } catch (Throwable t) {
                System.err.println("[iNEMO Menu] Menyu ochishda ogohlantirish: " + t);
            }
        });
    }

    /**
     * Supplied once at construction. The hud feeds the initial states and setters of the first
     * card's toggles.
     */
    private final FastModsHUD hud;
    /**
     * Receives skin files from the username fetch, the presets and the file chooser.
     */
    private final HDSkinManager skinManager;
    /**
     * Only used by the memory sweep button, which runs one optimization cycle before requesting a
     * GC.
     */
    private final InemoOptimizer optimizer;

    /**
     * Holds the five cards under the string keys used in initUI. The keys passed to
     * cardLayout.show must match the names given to contentCards.add exactly; CardLayout does
     * nothing for an unknown name.
     */
    private final JPanel contentCards;
    private final CardLayout cardLayout = new CardLayout();

    /**
     * Mouse position inside the header at the last press, used to move the undecorated window
     * while dragging. It stays null until the first press, and the drag handler skips any event
     * that arrives before then.
     */
    private Point dragOffset = null;
    /**
     * Assigned near the end of initUI, after the cards are built. showToastMsg checks it for null
     * so that any message raised before it exists is dropped instead of failing.
     */
    private JLabel statusLabel;

    public InemoInGameMenu(FastModsHUD hud, HDSkinManager skinManager, InemoOptimizer optimizer) {
        // A null owner with modal set to false gives a free-standing window that blocks no other
        // window, so the game keeps running and rendering behind it.
        super((Frame) null, "iNEMO Client In-Game Suite", false); // Asosiy Minecraft bilan birga ishlaydigan erkin ramka
        this.hud = hud;
        this.skinManager = skinManager;
        this.optimizer = optimizer;
        this.contentCards = new JPanel(cardLayout);

        // Must be called before the dialog becomes displayable through pack or setVisible, or
        // Swing throws IllegalComponentStateException. That is why it comes before initUI and
        // pack.
        setUndecorated(true); // Professional Premium dizayn uchun
        // Both the preferred size and the current size are set; pack later uses the preferred
        // size, so 920x580 is kept unless the children ask for more.
        setPreferredSize(new Dimension(920, 580));
        setSize(920, 580);
        // Errors from setting the window background are ignored; the outer panel paints the same
        // color over the whole content area anyway.
        try {
            setBackground(new Color(16, 20, 28));
        } catch (Throwable t) {}

        // Keeps the menu above the game window even when the game regains focus.
        setAlwaysOnTop(true);

        // initUI installs the content pane, so the pack that follows sizes the dialog from the
        // real component tree.
        initUI();
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Builds the whole component tree once. Each card builder creates its own components and
     * closures, and the mod and resource-pack builders also schedule an initial search on the
     * event dispatch thread.
     */
    private void initUI() {
        JPanel outerPanel = new JPanel(new BorderLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                // Paints on a copy of the graphics context and disposes it at the end, so the
                // antialias hint and the 2px stroke do not carry over into how the child
                // components are painted.
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // Asosiy fon
                g2.setColor(new Color(16, 20, 28));
                g2.fillRect(0, 0, getWidth(), getHeight());

                // Neon-Emerald Hologramma hoshiyasi
                g2.setColor(new Color(60, 133, 39));
                g2.setStroke(new BasicStroke(2f));
                // Inset by 1 and shrunk by 2 so the 2px stroke, which is centered on its path,
                // stays inside the panel. At 920x580 the rectangle spans (1,1) to (919,579).
                g2.drawRect(1, 1, getWidth() - 2, getHeight() - 2);
                g2.dispose();
            }
        };
        // Opaque, with a matching background color, so Swing does not paint anything behind it.
        // The custom paintComponent fills the whole area itself.
        outerPanel.setOpaque(true);
        outerPanel.setBackground(new Color(16, 20, 28));
        // The inner padding keeps the header, body and footer clear of the painted border line.
        outerPanel.setBorder(new EmptyBorder(12, 14, 12, 14));

        // ── 1. SARLAVHA VA BOSHQARUV PANELI ──
        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setOpaque(false);
        headerPanel.setBorder(new EmptyBorder(0, 4, 10, 4));
        
        // The press records the grab point relative to the header. Example: pressed at (50,10) and
        // dragged to (80,15) moves the window by (+30,+5).
        headerPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                dragOffset = e.getPoint();
            }
        });
        headerPanel.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                if (dragOffset != null) {
                    Point p = getLocation();
                    // Event coordinates are relative to headerPanel, which moves with the window.
                    // After each move the pointer sits back near the grab point, so every drag
                    // event adds only the new movement, not the total.
                    setLocation(p.x + e.getX() - dragOffset.x, p.y + e.getY() - dragOffset.y);
                }
            }
        });

        JPanel titleContainer = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
        titleContainer.setOpaque(false);
        
        JLabel titleLabel = new JLabel("iNEMO CLIENT IN-GAME SUITE");
        titleLabel.setFont(new Font("SansSerif", Font.BOLD, 15));
        titleLabel.setForeground(new Color(94, 194, 71)); // Emerald Yashil
        titleContainer.add(titleLabel);
        
        // Fixed HTML text; nothing in this class measures latency or updates this label.
        JLabel pingServerLabel = new JLabel("<html><span style='color:#38bdf8;font-size:10px;font-family:monospace;'>ExampleSMP: play.example:25565 (24 ms)</span></html>");
        pingServerLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 0, 0));
        titleContainer.add(pingServerLabel);
        
        headerPanel.add(titleContainer, BorderLayout.WEST);

        JPanel controlsContainer = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        controlsContainer.setOpaque(false);
        
        // Display-only hint; the keys it names are not bound anywhere in this class.
        JLabel hintLeft = new JLabel("Right-Shift | F12");
        hintLeft.setFont(new Font("Monospaced", Font.BOLD, 10));
        hintLeft.setForeground(new Color(147, 197, 253));
        hintLeft.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(59, 130, 246, 120), 1),
                BorderFactory.createEmptyBorder(3, 7, 3, 7)
        ));
        controlsContainer.add(hintLeft);
        
        JButton exitBtn = new JButton("✕");
        exitBtn.setFont(new Font("SansSerif", Font.BOLD, 14));
        exitBtn.setForeground(new Color(203, 213, 225));
        exitBtn.setBackground(new Color(30, 36, 48));
        exitBtn.setBorder(BorderFactory.createLineBorder(new Color(51, 65, 85), 1));
        exitBtn.setPreferredSize(new Dimension(32, 28));
        exitBtn.setFocusPainted(false);
        exitBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Hides the dialog instead of disposing it, so the shared instance and all card state
        // survive until toggle or open shows it again.
        exitBtn.addActionListener(e -> setVisible(false));
        controlsContainer.add(exitBtn);
        headerPanel.add(controlsContainer, BorderLayout.EAST);
        outerPanel.add(headerPanel, BorderLayout.NORTH);

        // ── 2. ASOSIY BODY (SIDEBAR CHAP QANOT + KONTENT KARTALARI) ──
        JPanel bodyPanel = new JPanel(new BorderLayout(14, 0));
        bodyPanel.setOpaque(false);

        // Sidebar Chap Qanot Menyu
        JPanel sidebar = new JPanel(new GridLayout(5, 1, 0, 6));
        sidebar.setOpaque(false);
        // The width of 200 is what counts here; BorderLayout.WEST ignores the preferred height and
        // stretches the sidebar vertically.
        sidebar.setPreferredSize(new Dimension(200, 0));

        // Only the first tab starts highlighted, which matches CardLayout showing the first added
        // card, mods_hud, at first.
        JButton tabMods = createNavButton("⚡ Tezkor Modlar (HUD)", true);
        JButton tabModrinth = createNavButton("📦 Modlar Qidiruvi (Modrinth)", false);
        JButton tabPacks = createNavButton("🎨 Resurs-paklar (Hot-Reload)", false);
        JButton tabSkins = createNavButton("👕 Jonli HD Skinlar", false);
        JButton tabOptimizer = createNavButton("🚀 Turbo Dvigatel", false);

        // Each handler shows its card and then restyles the sidebar: the clicked button as active
        // and the other four as inactive.
        tabMods.addActionListener(e -> {
            cardLayout.show(contentCards, "mods_hud");
            selectNav(tabMods, tabModrinth, tabPacks, tabSkins, tabOptimizer);
        });
        tabModrinth.addActionListener(e -> {
            cardLayout.show(contentCards, "mods_search");
            selectNav(tabModrinth, tabMods, tabPacks, tabSkins, tabOptimizer);
        });
        tabPacks.addActionListener(e -> {
            cardLayout.show(contentCards, "resourcepacks");
            selectNav(tabPacks, tabMods, tabModrinth, tabSkins, tabOptimizer);
        });
        tabSkins.addActionListener(e -> {
            cardLayout.show(contentCards, "skins");
            selectNav(tabSkins, tabMods, tabModrinth, tabPacks, tabOptimizer);
        });
        tabOptimizer.addActionListener(e -> {
            cardLayout.show(contentCards, "optimizer");
            selectNav(tabOptimizer, tabMods, tabModrinth, tabPacks, tabSkins);
        });

        // The add order fixes the top-to-bottom order in the grid.
        sidebar.add(tabMods);
        sidebar.add(tabModrinth);
        sidebar.add(tabPacks);
        sidebar.add(tabSkins);
        sidebar.add(tabOptimizer);
        bodyPanel.add(sidebar, BorderLayout.WEST);

        // ── 3. KONTENT KARTALARI ──
        contentCards.setOpaque(false);
        
        // Card 1: Tezkor Modlar (HUD boshqaruvi)
        contentCards.add(buildModsHudCard(), "mods_hud");
        
        // Card 2: Modrinth Qidiruv va O'rnatish
        contentCards.add(buildModsSearchCard(), "mods_search");
        
        // Card 3: Resurs-paklar Hot-Reload
        contentCards.add(buildResourcePacksCard(), "resourcepacks");
        
        // Card 4: Jonli HD Skinlar
        contentCards.add(buildSkinsCard(), "skins");
        
        // Card 5: Dvigatel optimizatsiyasi
        contentCards.add(buildOptimizerCard(), "optimizer");
        
        // CENTER takes the space left over after the 200px sidebar and the 14px horizontal gap.
        bodyPanel.add(contentCards, BorderLayout.CENTER);
        outerPanel.add(bodyPanel, BorderLayout.CENTER);

        // ── 4. FOOTER QATLAMI ──
        JPanel footer = new JPanel(new BorderLayout());
        footer.setOpaque(false);
        footer.setBorder(new EmptyBorder(8, 4, 0, 4));
        
        // Default footer text. showToastMsg writes this same string back when its timer fires, so
        // both copies must be edited together.
        statusLabel = new JLabel("● Sentinel Himoyasi: Faol  |  O'yindan chiqmay modlar, resurs-paklar va skinlarni boshqaring");
        statusLabel.setFont(new Font("SansSerif", Font.PLAIN, 11));
        statusLabel.setForeground(new Color(52, 211, 153));
        footer.add(statusLabel, BorderLayout.WEST);
        
        JLabel tail = new JLabel("iNEMO v26.3 Suite");
        tail.setFont(new Font("Monospaced", Font.BOLD, 10));
        tail.setForeground(new Color(100, 116, 139));
        footer.add(tail, BorderLayout.EAST);
        outerPanel.add(footer, BorderLayout.SOUTH);

        // The outer panel becomes the content pane and provides the painted background and border
        // for the whole window.
        setContentPane(outerPanel);
    }

    // ── TAB CARD BUILDERS ──

    private JPanel buildModsHudCard() {
        // Six equal rows, one per HUD feature. The initial button states come from the hud getters
        // at build time only, so changes made elsewhere later are not shown here.
        JPanel wrapper = createCardPanel();
        wrapper.setLayout(new GridLayout(6, 1, 0, 8));
        
        // Each row passes the matching setter as a Consumer<Boolean>, so a click writes the new
        // value straight into FastModsHUD.
        wrapper.add(createToggleRow("CPS Hisoblagich (Clicks Per Second)", hud.isCps(), hud::setCps));
        wrapper.add(createToggleRow("Keystrokes (WASD, Bo'shliq, Shift)", hud.isKeystrokes(), hud::setKeystrokes));
        wrapper.add(createToggleRow("Zirh & Qurollar Chidamliligi (Armor HUD)", hud.isArmor(), hud::setArmor));
        wrapper.add(createToggleRow("Tungi Ko'rish (Fullbright / Gamma 1500%)", hud.isFullbright(), hud::setFullbright));
        wrapper.add(createToggleRow("FPS & Server Ping Ko'rsatkichi", hud.isFps(), hud::setFps));
        wrapper.add(createToggleRow("Tezkor Zoom (C tugmasi)", hud.isZoom(), hud::setZoom));
        
        return wrapper;
    }

    /**
     * Search flow: the text field or the button runs searchAction on the event dispatch thread. It
     * clears the results, shows a status message, and starts a thread that asks Modrinth for up to
     * 8 "mod" projects, then posts one row per result back to the event dispatch thread.
     */
    private JPanel buildModsSearchCard() {
        JPanel wrapper = createCardPanel();
        wrapper.setLayout(new BorderLayout(0, 10));

        // Qidiruv maydoni va tugma paneli
        JPanel searchHeader = new JPanel(new BorderLayout(8, 0));
        searchHeader.setOpaque(false);

        // The prefilled query is also what the automatic search at the end of this method uses.
        JTextField searchInput = new JTextField("Sodium");
        searchInput.setFont(new Font("SansSerif", Font.PLAIN, 12));
        searchInput.setBackground(new Color(15, 20, 28));
        searchInput.setForeground(Color.WHITE);
        searchInput.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(51, 65, 85), 1),
                BorderFactory.createEmptyBorder(6, 10, 6, 10)
        ));
        searchHeader.add(searchInput, BorderLayout.CENTER);

        JButton btnSearch = createStyledButton("🔍 Qidirish", new Color(16, 185, 129), Color.BLACK);
        searchHeader.add(btnSearch, BorderLayout.EAST);
        wrapper.add(searchHeader, BorderLayout.NORTH);

        // Natijalar ro'yxati paneli
        JPanel resultsWrapper = new JPanel();
        // A vertical BoxLayout stacks the result rows, and the scroll pane grows its view as rows
        // are added.
        resultsWrapper.setLayout(new BoxLayout(resultsWrapper, BoxLayout.Y_AXIS));
        resultsWrapper.setOpaque(false);
        
        JScrollPane resultsScroll = new JScrollPane(resultsWrapper);
        // Both the scroll pane and its viewport are non-opaque so the card's rounded translucent
        // background shows through the list.
        resultsScroll.setOpaque(false);
        resultsScroll.getViewport().setOpaque(false);
        resultsScroll.setBorder(BorderFactory.createLineBorder(new Color(30, 41, 59), 1));
        wrapper.add(resultsScroll, BorderLayout.CENTER);

        // Qidiruv funksiyasi
        Runnable searchAction = () -> {
            // The text is only trimmed; an empty query is still sent to the search.
            String q = searchInput.getText().trim();
            // Old rows are cleared at once, before the request, so during a slow search the list
            // is empty and the footer shows the query.
            resultsWrapper.removeAll();
            resultsWrapper.revalidate();
            resultsWrapper.repaint();
            showToastMsg("Modrinth qidirilmoqda: " + q + "...");
            // Marks this run as the latest; a run that an earlier search started is dropped.
            Object latest = new Object();
            resultsWrapper.putClientProperty("search", latest);

            // Each run starts its own thread, and its results are added when its own query
            // returns, unless a newer search has started since.
            new Thread(() -> {
                // The code relies on search returning a non-null list; an empty list produces the
                // not-found label.
                List<InemoModrinthHelper.ModItem> items = InemoModrinthHelper.search(q, "mod", 8);
                // Component changes are posted back to the event dispatch thread because Swing
                // components must only be changed there.
                SwingUtilities.invokeLater(() -> {
                    if (resultsWrapper.getClientProperty("search") != latest) return;
                    if (items.isEmpty()) {
                        JLabel emptyLabel = new JLabel("Hech qanday mod topilmadi.");
                        emptyLabel.setForeground(Color.GRAY);
                        emptyLabel.setBorder(new EmptyBorder(10, 10, 10, 10));
                        resultsWrapper.add(emptyLabel);
                    } else {
                        for (InemoModrinthHelper.ModItem item : items) {
                            resultsWrapper.add(createModResultRow(item));
                            // A 6px rigid spacer follows each row, so eight results add eight rows
                            // and eight spacers.
                            resultsWrapper.add(Box.createRigidArea(new Dimension(0, 6)));
                        }
                    }
                    resultsWrapper.revalidate();
                    resultsWrapper.repaint();
                    showToastMsg("Qidiruv yakunlandi: " + items.size() + " ta mod topildi.");
                });
            }, "iNEMO-ModSearch").start();
        };

        // The button and the Enter key in the field run the same action.
        btnSearch.addActionListener(e -> searchAction.run());
        searchInput.addActionListener(e -> searchAction.run());

        // Boshida standart so'rov bo'yicha qidiramiz
        SwingUtilities.invokeLater(searchAction);

        return wrapper;
    }

    /**
     * Builds one result row: the title with the author, a shortened description, the download
     * count, and an install button that downloads into the game's mods folder.
     */
    private JPanel createModResultRow(InemoModrinthHelper.ModItem item) {
        JPanel row = new JPanel(new BorderLayout(10, 0));
        row.setOpaque(false);
        row.setBackground(new Color(20, 26, 38));
        row.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(40, 50, 70), 1),
                BorderFactory.createEmptyBorder(8, 10, 8, 10)
        ));

        JPanel textSide = new JPanel();
        textSide.setLayout(new BoxLayout(textSide, BoxLayout.Y_AXIS));
        textSide.setOpaque(false);

        // item.description must be non-null, because its length is read just below to shorten it.
        JLabel title = new JLabel(item.title + " (by " + item.author + ")");
        title.setFont(new Font("SansSerif", Font.BOLD, 12));
        title.setForeground(Color.WHITE);
        textSide.add(title);

        // Tavsifni 70 belgigacha qisqartirish
        String desc = item.description.length() > 70 ? item.description.substring(0, 70) + "..." : item.description;
        // A 100-character description becomes its first 70 characters plus "..." (73 characters);
        // one of exactly 70 characters is shown as is.
        JLabel descLabel = new JLabel(desc);
        descLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
        descLabel.setForeground(new Color(156, 163, 175));
        textSide.add(descLabel);

        JLabel dlLabel = new JLabel("↓ " + item.downloads + " yuklab olishlar");
        dlLabel.setFont(new Font("Monospaced", Font.PLAIN, 9));
        dlLabel.setForeground(new Color(52, 211, 153));
        textSide.add(dlLabel);
        row.add(textSide, BorderLayout.CENTER);

        JButton btnInstall = createStyledButton("⬇ O'rnatish (.jar)", new Color(20, 45, 34), new Color(52, 211, 153));
        btnInstall.setPreferredSize(new Dimension(140, 32));
        
        // Disabling the button blocks repeat clicks during the download. It is enabled again only
        // on failure, so after a successful install it stays disabled with the installed label.
        btnInstall.addActionListener(e -> {
            btnInstall.setEnabled(false);
            btnInstall.setText("Yuklanmoqda...");
            new Thread(() -> {
                // Resolved against the process working directory (see getGameDirectory) and
                // created if missing, on the download thread rather than the event dispatch
                // thread.
                File modsFolder = getGameDirectory("mods");
                // Progress messages from the helper arrive on the download thread and are
                // forwarded to the event dispatch thread before they change the status label.
                boolean success = InemoModrinthHelper.downloadProjectFile(item.id, modsFolder, msg -> {
                    SwingUtilities.invokeLater(() -> showToastMsg(msg));
                });
                SwingUtilities.invokeLater(() -> {
                    if (success) {
                        btnInstall.setText("✓ O'rnatildi");
                        btnInstall.setBackground(new Color(16, 185, 129));
                        btnInstall.setForeground(Color.BLACK);
                        showToastMsg(item.title + " o'yinga muvaffaqiyatli o'rnatildi!");
                    } else {
                        btnInstall.setText("Qayta urinish");
                        btnInstall.setEnabled(true);
                    }
                });
            }, "iNEMO-ModDownload").start();
        });
        row.add(btnInstall, BorderLayout.EAST);

        return row;
    }

    /**
     * Follows the same search pattern as the mod card, but with project type "resourcepack" and an
     * extra Hot-Reload button in the header.
     */
    private JPanel buildResourcePacksCard() {
        JPanel wrapper = createCardPanel();
        wrapper.setLayout(new BorderLayout(0, 10));

        JPanel searchHeader = new JPanel(new BorderLayout(8, 0));
        searchHeader.setOpaque(false);

        JTextField searchInput = new JTextField("Bare Bones");
        searchInput.setFont(new Font("SansSerif", Font.PLAIN, 12));
        searchInput.setBackground(new Color(15, 20, 28));
        searchInput.setForeground(Color.WHITE);
        searchInput.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(51, 65, 85), 1),
                BorderFactory.createEmptyBorder(6, 10, 6, 10)
        ));
        searchHeader.add(searchInput, BorderLayout.CENTER);

        JPanel actionsRow = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        actionsRow.setOpaque(false);
        
        JButton btnSearch = createStyledButton("🔍 Qidirish", new Color(16, 185, 129), Color.BLACK);
        JButton btnHotReload = createStyledButton("🔄 Hot-Reload (Qayta yuklash)", new Color(30, 58, 138), new Color(147, 197, 253));

        // The reload call runs directly on the event dispatch thread. Both outcomes show a status
        // message that differs only in wording, so a false return is not presented as an error.
        btnHotReload.addActionListener(e -> {
            boolean ok = InemoModrinthHelper.triggerResourcePackReload();
            showToastMsg(ok ? "Resurs-paklar muvaffaqiyatli qayta yuklandi!" : "Resurs-pak qayta yuklash yuborildi!");
        });

        actionsRow.add(btnSearch);
        actionsRow.add(btnHotReload);
        searchHeader.add(actionsRow, BorderLayout.EAST);

        wrapper.add(searchHeader, BorderLayout.NORTH);

        // Results wrapper
        JPanel resultsWrapper = new JPanel();
        resultsWrapper.setLayout(new BoxLayout(resultsWrapper, BoxLayout.Y_AXIS));
        resultsWrapper.setOpaque(false);
        
        JScrollPane resultsScroll = new JScrollPane(resultsWrapper);
        resultsScroll.setOpaque(false);
        resultsScroll.getViewport().setOpaque(false);
        resultsScroll.setBorder(BorderFactory.createLineBorder(new Color(30, 41, 59), 1));
        wrapper.add(resultsScroll, BorderLayout.CENTER);

        Runnable searchAction = () -> {
            String q = searchInput.getText().trim();
            resultsWrapper.removeAll();
            resultsWrapper.revalidate();
            resultsWrapper.repaint();
            showToastMsg("Resurs-paklar qidirilmoqda: " + q + "...");
            Object latest = new Object();
            resultsWrapper.putClientProperty("search", latest);

            new Thread(() -> {
                // Same limit of 8 as the mod search; only the project type differs.
                List<InemoModrinthHelper.ModItem> items = InemoModrinthHelper.search(q, "resourcepack", 8);
                SwingUtilities.invokeLater(() -> {
                    if (resultsWrapper.getClientProperty("search") != latest) return;
                    if (items.isEmpty()) {
                        JLabel emptyLabel = new JLabel("Resurs-pak topilmadi.");
                        emptyLabel.setForeground(Color.GRAY);
                        emptyLabel.setBorder(new EmptyBorder(10, 10, 10, 10));
                        resultsWrapper.add(emptyLabel);
                    } else {
                        for (InemoModrinthHelper.ModItem item : items) {
                            resultsWrapper.add(createResourcePackResultRow(item));
                            resultsWrapper.add(Box.createRigidArea(new Dimension(0, 6)));
                        }
                    }
                    resultsWrapper.revalidate();
                    resultsWrapper.repaint();
                    showToastMsg(items.size() + " ta resurs-pak topildi.");
                });
            }, "iNEMO-RPSearch").start();
        };

        btnSearch.addActionListener(e -> searchAction.run());
        searchInput.addActionListener(e -> searchAction.run());
        SwingUtilities.invokeLater(searchAction);

        return wrapper;
    }

    /**
     * Unlike a mod row, this shows the description in full, with no author or download count, and
     * downloads into resourcepacks.
     */
    private JPanel createResourcePackResultRow(InemoModrinthHelper.ModItem item) {
        JPanel row = new JPanel(new BorderLayout(10, 0));
        row.setOpaque(false);
        row.setBackground(new Color(20, 26, 38));
        row.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(40, 50, 70), 1),
                BorderFactory.createEmptyBorder(8, 10, 8, 10)
        ));

        JPanel textSide = new JPanel();
        textSide.setLayout(new BoxLayout(textSide, BoxLayout.Y_AXIS));
        textSide.setOpaque(false);

        JLabel title = new JLabel(item.title);
        title.setFont(new Font("SansSerif", Font.BOLD, 12));
        title.setForeground(Color.WHITE);
        textSide.add(title);

        JLabel descLabel = new JLabel(item.description);
        descLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
        descLabel.setForeground(new Color(156, 163, 175));
        textSide.add(descLabel);
        row.add(textSide, BorderLayout.CENTER);

        JButton btnDownload = createStyledButton("⬇ Yuklab olish (.zip)", new Color(20, 45, 34), new Color(52, 211, 153));
        btnDownload.setPreferredSize(new Dimension(150, 32));
        
        // Files go to the resourcepacks folder under the working directory. Downloading alone does
        // not reload the packs, so the success message points the user to Hot-Reload.
        btnDownload.addActionListener(e -> {
            btnDownload.setEnabled(false);
            btnDownload.setText("Yuklanmoqda...");
            new Thread(() -> {
                File packsFolder = getGameDirectory("resourcepacks");
                boolean success = InemoModrinthHelper.downloadProjectFile(item.id, packsFolder, msg -> {
                    SwingUtilities.invokeLater(() -> showToastMsg(msg));
                });
                SwingUtilities.invokeLater(() -> {
                    if (success) {
                        btnDownload.setText("✓ O'rnatildi");
                        btnDownload.setBackground(new Color(16, 185, 129));
                        btnDownload.setForeground(Color.BLACK);
                        showToastMsg(item.title + " yuklandi! Hot-Reload tugmasini bosing.");
                    } else {
                        btnDownload.setText("Qayta urinish");
                        btnDownload.setEnabled(true);
                    }
                });
            }, "iNEMO-RPDownload").start();
        });
        row.add(btnDownload, BorderLayout.EAST);

        return row;
    }

    /**
     * Skins card: a username fetch in the header, four preset buttons in a grid, and a file
     * chooser for a custom PNG at the bottom.
     */
    private JPanel buildSkinsCard() {
        JPanel wrapper = createCardPanel();
        wrapper.setLayout(new BorderLayout(0, 10));

        JPanel searchHeader = new JPanel(new BorderLayout(8, 0));
        searchHeader.setOpaque(false);

        JTextField skinSearchInput = new JTextField("Example");
        skinSearchInput.setFont(new Font("SansSerif", Font.PLAIN, 12));
        skinSearchInput.setBackground(new Color(15, 20, 28));
        skinSearchInput.setForeground(Color.WHITE);
        skinSearchInput.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(51, 65, 85), 1),
                BorderFactory.createEmptyBorder(6, 10, 6, 10)
        ));
        searchHeader.add(skinSearchInput, BorderLayout.CENTER);

        JButton btnFetchSkin = createStyledButton("⚡ Nikdan Skin Yuklash", new Color(16, 185, 129), Color.BLACK);
        searchHeader.add(btnFetchSkin, BorderLayout.EAST);

        wrapper.add(searchHeader, BorderLayout.NORTH);

        // A blank username returns before any state changes, so the button is never left disabled.
        btnFetchSkin.addActionListener(e -> {
            String username = skinSearchInput.getText().trim();
            if (username.isEmpty()) return;
            btnFetchSkin.setEnabled(false);
            btnFetchSkin.setText("Qidirilmoqda...");
            showToastMsg("Skin qidirilmoqda: " + username + "...");

            new Thread(() -> {
                // Falls back to "." when user.home is unset. Downloaded skins go under
                // .inemo/skins, the same folder the preset buttons read from.
                String home = System.getProperty("user.home", ".");
                File skinsFolder = new File(home, ".inemo/skins");
                // A null result or a file that does not exist is treated as not found.
                File downloaded = InemoModrinthHelper.downloadPlayerSkin(username, skinsFolder);
                SwingUtilities.invokeLater(() -> {
                    // The button is restored in both outcomes, unlike the mod and pack download
                    // buttons.
                    btnFetchSkin.setEnabled(true);
                    btnFetchSkin.setText("⚡ Nikdan Skin Yuklash");
                    if (downloaded != null && downloaded.exists()) {
                        skinManager.applySkin(downloaded);
                        showToastMsg(username + " skini o'yinga jonli tatbiq etildi!");
                    } else {
                        showToastMsg("Skin topilmadi: " + username);
                    }
                });
            }, "iNEMO-SkinFetch").start();
        });

        // Skin presets
        JPanel presetsPanel = new JPanel(new GridLayout(2, 2, 8, 8));
        presetsPanel.setOpaque(false);

        // Presets only apply files that are already in the skins folder; nothing here downloads
        // them.
        presetsPanel.add(createSkinPresetBtn("🥷 Example Cyber Ninja HD", "example_ninja_hd.png", "128x128"));
        presetsPanel.add(createSkinPresetBtn("🛡️ Obsidian Knight HD", "obsidian_knight_hd.png", "128x128"));
        presetsPanel.add(createSkinPresetBtn("⚔️ Emerald Warrior HD", "emerald_warrior_hd.png", "128x128"));
        presetsPanel.add(createSkinPresetBtn("🤖 Cyber Steve HD", "cyber_steve_hd.png", "128x128"));
        wrapper.add(presetsPanel, BorderLayout.CENTER);

        JPanel uploadRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
        uploadRow.setOpaque(false);
        
        JButton btnUploadCustom = createStyledButton("📂 Shaxsiy Skin Tanlash (.png)", new Color(20, 32, 45), new Color(56, 189, 248));
        btnUploadCustom.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("Minecraft HD Skin Tanlang (.png)");
            // A modal chooser owned by this dialog blocks the menu until it closes. No file filter
            // is set, so any file can be chosen, and the boolean from applySkin decides which
            // message appears.
            int ret = chooser.showOpenDialog(this);
            if (ret == JFileChooser.APPROVE_OPTION) {
                File f = chooser.getSelectedFile();
                boolean ok = skinManager.applySkin(f);
                showToastMsg(ok ? "Shaxsiy skin muvaffaqiyatli tatbiq etildi: " + f.getName() : "Skin yuklashda xatolik yuz berdi!");
            }
        });
        uploadRow.add(btnUploadCustom);
        wrapper.add(uploadRow, BorderLayout.SOUTH);

        return wrapper;
    }

    /**
     * Four toggles wired to the static enable flags of the render classes, plus a manual memory
     * sweep row; five equal grid rows in all.
     */
    private JPanel buildOptimizerCard() {
        JPanel wrapper = createCardPanel();
        wrapper.setLayout(new GridLayout(5, 1, 0, 8));

        // Each row reads the class's current static flag once at build time and passes the static
        // setter as the callback.
        wrapper.add(createToggleRow("3D Frustum Culling (Kamera tashqarisidagi bloklarni o'chirish)", 
                InemoFrustumCuller.isEnabled(), InemoFrustumCuller::setEnabled));
        
        wrapper.add(createToggleRow("OpenGL Display List & Buffer Cache", 
                InemoGLOptimizer.isEnabled(), InemoGLOptimizer::setEnabled));
        
        wrapper.add(createToggleRow("Fast Trigonometry LUT (Sin/Cos/Sqrt hisoblash)", 
                InemoFastMath.isEnabled(), InemoFastMath::setEnabled));
        
        wrapper.add(createToggleRow("Dinamik FPS Balanslagich (Ekran tebranishini yumshatish)", 
                InemoDynamicEngine.isEnabled(), InemoDynamicEngine::setEnabled));

        JPanel gcRow = new JPanel(new BorderLayout());
        gcRow.setOpaque(false);
        JLabel gcLbl = new JLabel("RAM Xotira Tozalagich (Garbage Collector Sweep)");
        gcLbl.setFont(new Font("SansSerif", Font.PLAIN, 12));
        gcLbl.setForeground(new Color(229, 231, 235));
        gcRow.add(gcLbl, BorderLayout.WEST);

        JButton btnGcRun = createStyledButton("🧹 Hozir Tozalash", new Color(30, 41, 59), new Color(52, 211, 153));
        btnGcRun.addActionListener(e -> {
            // Used heap in whole megabytes, by integer division that rounds down: 536,870,912
            // bytes used gives 512.
            long usedBefore = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024);
            // The optimizer cycle runs first, so anything it releases can be collected by the same
            // System.gc request.
            optimizer.performOptimizationCycle();
            // System.gc is only a request that the JVM may ignore or delay, so the "after" figure
            // can equal or even exceed the "before" figure.
            System.gc();
            long usedAfter = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024);
            showToastMsg("RAM tozalandi: " + usedBefore + " MB -> " + usedAfter + " MB!");
        });
        gcRow.add(btnGcRun, BorderLayout.EAST);
        wrapper.add(gcRow);

        return wrapper;
    }

    /**
     * Resolves a subfolder of the process working directory, which is treated as the game folder,
     * and creates it with its parents on first use. The File is returned whether or not mkdirs
     * succeeded.
     */
    private File getGameDirectory(String subDir) {
        File subDirFile = new File(System.getProperty("user.dir", "."), subDir);
        if (!subDirFile.exists()) {
            subDirFile.mkdirs();
        }
        return subDirFile;
    }

    // ── UI Komponentlari (Helpers) ──

    private JPanel createCardPanel() {
        // A translucent rounded background with a fill at alpha 220, an outline at alpha 200 and a
        // corner arc of 12. The card stays non-opaque so Swing paints what lies behind it first
        // and the rounded corners show that.
        JPanel card = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(new Color(18, 24, 38, 220));
                g2.fillRoundRect(0, 0, getWidth(), getHeight(), 12, 12);
                g2.setColor(new Color(30, 41, 59, 200));
                // The outline uses width-1 and height-1 so the 1px line falls inside the
                // component's bounds.
                g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);
                g2.dispose();
            }
        };
        card.setOpaque(false);
        // The padding keeps the rows clear of the rounded corners.
        card.setBorder(new EmptyBorder(14, 16, 14, 16));
        return card;
    }

    /**
     * Builds a label and a toggle button. The state lives in a one-element array because a lambda
     * can only capture effectively final locals, and it must flip its value on each click.
     */
    private JPanel createToggleRow(String title, boolean active, Consumer<Boolean> onToggle) {
        JPanel row = new JPanel(new BorderLayout());
        row.setOpaque(false);
        JLabel lbl = new JLabel(title);
        lbl.setFont(new Font("SansSerif", Font.PLAIN, 12));
        lbl.setForeground(new Color(229, 231, 235));
        row.add(lbl, BorderLayout.WEST);

        final boolean[] state = {active};
        JButton toggleBtn = createToggleButton(state[0]);
        toggleBtn.addActionListener(e -> {
            state[0] = !state[0];
            // The callback runs before the visual update, on the event dispatch thread; the change
            // then shows in the button and the footer message.
            onToggle.accept(state[0]);
            updateToggleVisual(toggleBtn, state[0]);
            showToastMsg(title + " -> " + (state[0] ? "YOQILDI" : "O'CHIRILDI"));
        });
        row.add(toggleBtn, BorderLayout.EAST);

        return row;
    }

    /**
     * updateToggleVisual sets the text again, so the constructor text here is just overwritten
     * with the same value.
     */
    private JButton createToggleButton(boolean active) {
        JButton btn = new JButton(active ? "YOQILGAN" : "O'CHIRILGAN");
        btn.setFont(new Font("SansSerif", Font.BOLD, 10));
        btn.setPreferredSize(new Dimension(100, 26));
        btn.setFocusPainted(false);
        updateToggleVisual(btn, active);
        return btn;
    }

    /**
     * The one place that maps the boolean to text, colors and border. Initial rendering and every
     * click go through it, so the two never differ.
     */
    private void updateToggleVisual(JButton btn, boolean active) {
        btn.setText(active ? "YOQILGAN" : "O'CHIRILGAN");
        btn.setBackground(active ? new Color(16, 185, 129) : new Color(31, 41, 55));
        btn.setForeground(active ? Color.BLACK : new Color(156, 163, 175));
        btn.setBorder(BorderFactory.createLineBorder(active ? new Color(52, 211, 153) : new Color(55, 65, 81), 1));
    }

    /**
     * The file is resolved at click time under user.home/.inemo/skins, so a preset file added
     * after the menu was built is picked up. The resolution only appears in the HTML label.
     */
    private JButton createSkinPresetBtn(String label, String filename, String resolution) {
        JButton btn = new JButton("<html><div style='text-align:left;'><b>" + label + "</b><br/><span style='color:#34d399;font-size:9px;'>" + resolution + " HD Preseti</span></div></html>");
        btn.setFont(new Font("SansSerif", Font.PLAIN, 11));
        btn.setBackground(new Color(20, 28, 40));
        btn.setForeground(Color.WHITE);
        btn.setFocusPainted(false);
        btn.setBorder(BorderFactory.createLineBorder(new Color(16, 185, 129, 140), 1));
        btn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btn.addActionListener(e -> {
            File f = Paths.get(System.getProperty("user.home", "."), ".inemo", "skins", filename).toFile();
            if (f.exists()) {
                boolean ok = skinManager.applySkin(f);
                // A false result from applySkin shows no message at all.
                if (ok) showToastMsg(label + " o'yinga muvaffaqiyatli tatbiq etildi!");
            } else {
                showToastMsg("Preset fayli topilmadi: " + filename);
            }
        });
        return btn;
    }

    /**
     * Used by all five tabs; only the first is built active, and selectNav restyles them
     * afterwards.
     */
    private JButton createNavButton(String label, boolean active) {
        JButton btn = new JButton(label);
        btn.setFont(new Font("SansSerif", Font.BOLD, 11));
        btn.setHorizontalAlignment(SwingConstants.LEFT);
        btn.setFocusPainted(false);
        btn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        setNavStyle(btn, active);
        return btn;
    }

    private void setNavStyle(JButton btn, boolean active) {
        // The active color has alpha 220 so it blends slightly with the dark panel behind it.
        btn.setBackground(active ? new Color(16, 185, 129, 220) : new Color(18, 24, 34));
        btn.setForeground(active ? Color.BLACK : new Color(209, 213, 219));
        btn.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
    }

    /**
     * Works with any number of other buttons; the callers always pass the four tabs that were not
     * clicked.
     */
    private void selectNav(JButton selected, JButton... others) {
        setNavStyle(selected, true);
        for (JButton b : others) setNavStyle(b, false);
    }

    /**
     * Shared look for the action buttons. The callers supply the colors and, where needed,
     * override the preferred size.
     */
    private JButton createStyledButton(String text, Color bg, Color fg) {
        JButton btn = new JButton(text);
        btn.setFont(new Font("SansSerif", Font.BOLD, 11));
        btn.setBackground(bg);
        btn.setForeground(fg);
        btn.setFocusPainted(false);
        btn.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        btn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        return btn;
    }

    /**
     * Shows the message with a check mark and schedules the default text to come back after 4000
     * ms. Each call starts its own timer and earlier timers still fire, so a message shown 3 s
     * after another one is reset after about 1 s.
     */
    private void showToastMsg(String msg) {
        if (statusLabel != null) {
            statusLabel.setText("✓ " + msg);
            // A Swing Timer fires its action on the event dispatch thread, so the label can be
            // changed directly in the callback.
            Timer t = new Timer(4000, e -> {
                statusLabel.setText("● Sentinel Himoyasi: Faol  |  O'yindan chiqmay modlar, resurs-paklar va skinlarni boshqaring");
            });
            // A one-shot timer; without this it would reset the label every 4 seconds forever.
            t.setRepeats(false);
            t.start();
        }
    }
}
