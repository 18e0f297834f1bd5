/*
 * Runs a background upkeep loop beside the renderer. startOptimizationLoop loads the turbo
 * engine's config from the working directory and schedules a heap check that forces garbage
 * collection under memory pressure. It also starts a daemon thread that turns a frame counter into
 * a per-second FPS figure, and raises the priorities of threads found by name. The render loop
 * must call markFrameRendered once per frame; that single call feeds both the FPS counter here and
 * the 60-frame timing average in InemoDynamicEngine. highPerformanceMode gates only the heap
 * check.
 */
package uz.inemo.core.optimizer;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import uz.inemo.core.render.InemoDynamicEngine;
import uz.inemo.core.render.InemoTurboEngine;

public class InemoOptimizer {
    private final ScheduledExecutorService scheduler;
    private final MemoryMXBean memoryMXBean;
    
    /**
     * Checked at the start of every scheduled heap check; when false the task still fires every 30
     * seconds but returns at once.
     */
    private volatile boolean highPerformanceMode;
    private volatile long lastOptimizationTime;
    /**
     * framesCount is raised by markFrameRendered on the render side and zeroed by the FPS tracker
     * each second; liveFps and lastFpsUpdate are written only by the tracker.
     */
    private final AtomicInteger framesCount = new AtomicInteger();
    private volatile int liveFps = 0;
    private volatile long lastFpsUpdate = System.currentTimeMillis();
    
    // Past ustuvorlikdagi daemon fon potoki va xotira monitori
    public InemoOptimizer() {
        // A single worker runs tasks one at a time, so with fixed-rate scheduling a slow heap
        // check delays the next run instead of overlapping it.
        this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "iNEMO-Optimizer-Worker");
            t.setDaemon(true);
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        });
        this.memoryMXBean = ManagementFactory.getMemoryMXBean();
        this.highPerformanceMode = true;
        this.lastOptimizationTime = 0;
    }

    public void startOptimizationLoop() {
        // Xususiy Turbo dvigatelini ishga tushirish
        try {
            // Passing the current working directory puts the config file at
            // ./config/inemo-render-options.json; a failure here is only logged and the rest of
            // the loop still starts.
            InemoTurboEngine.getInstance().init(new File("."));
        } catch (Throwable t) {
            System.err.println("[iNEMO Optimizer] Turbo Engine init xatolik: " + t.getMessage());
        }

        // Muntazam xotira tekshiruvini ishga tushirish (10 soniyadan keyin, har 30 soniyada)
        scheduler.scheduleAtFixedRate(this::performOptimizationCycle, 10L, 30L, TimeUnit.SECONDS);

        // Jonli FPS trekerini ishga tushirish
        Thread fpsTracker = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // Sleep can overrun, so the rate uses the measured elapsed time rather than
                    // assuming 1000 ms: 90 frames over 1005 ms gives 90 * 1000 / 1005 = 89 FPS.
                    Thread.sleep(1000);
                    long now = System.currentTimeMillis();
                    long delta = now - lastFpsUpdate;
                    // The counter is read and zeroed in one step, so no frame marked meanwhile
                    // is lost; the timestamp moves with it, and the next window starts there.
                    int frames = framesCount.getAndSet(0);
                    if (delta > 0) {
                        liveFps = (int) (frames * 1000L / delta);
                    }
                    lastFpsUpdate = now;
                } catch (InterruptedException e) {
                    break;
                }
            }
        }, "iNEMO-FPS-Tracker");
        // As a daemon it never holds the JVM open; otherwise it stops only when interrupted.
        fpsTracker.setDaemon(true);
        fpsTracker.start();

        // Thread prioritetlarini sozlash
        tuneThreadPriorities();
        
        System.out.println("[iNEMO Optimizer] iNEMO Turbo Render dvigateli faollashtirildi (Sodium o'rniga 0-dan yaratilgan)");
    }

    public void markFrameRendered() {
        framesCount.incrementAndGet();
        // Forwarding here drives InemoDynamicEngine's 60-frame average from the same per-frame
        // call that feeds the FPS counter.
        InemoDynamicEngine.onFrame();
    }

    public InemoTurboEngine getTurboEngine() {
        return InemoTurboEngine.getInstance();
    }

    public int getLiveFps() {
        return Math.max(0, liveFps);
    }

    public void tuneThreadPriorities() {
        try {
            // Only threads alive at this moment are touched, so threads started later keep their
            // own priority. Matching is a case-insensitive substring test, so any name containing
            // "main", even "domain", is raised to maximum, and this class's own
            // iNEMO-Optimizer-Worker thread matches the worker rule if it is alive. The catch
            // wraps the whole loop, so an exception on one thread skips all remaining ones.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                String name = t.getName().toLowerCase();
                
                // Asosiy render va main potoklariga eng yuqori ustuvorlik
                if (name.contains("render thread") || name.contains("main")) {
                    t.setPriority(Thread.MAX_PRIORITY);
                } 
                // Worker va pool potoklarga o'rtacha ustuvorlik
                else if (name.contains("worker") || name.contains("pool")) {
                    t.setPriority(Thread.NORM_PRIORITY);
                }
            }
        } catch (Exception ignored) {}
    }

    public void performOptimizationCycle() {
        if (!highPerformanceMode) return;

        try {
            MemoryUsage heapUsage = memoryMXBean.getHeapMemoryUsage();
            long usedMemory = heapUsage.getUsed();
            // getMax can be -1 when the heap has no defined limit, which is why the ratio test
            // also requires maxMemory > 0.
            long maxMemory = heapUsage.getMax();

            // Xotiradan 75% dan ko'p band bo'lsa, GCni undiramiz
            if (maxMemory > 0 && ((double) usedMemory / maxMemory) > 0.75) {
                // Example: 3,100 MB used of 4,096 MB is a ratio of about 0.757, above 0.75, so
                // this logs and requests a collection; 3,000 MB (0.73) does not.
                System.out.println("[iNEMO Optimizer] Xotira bosimi aniqlandi (" + 
                        (usedMemory / (1024 * 1024)) + " MB / " + (maxMemory / (1024 * 1024)) + " MB) -> Xotira tozalanmoqda...");
                // System.gc is only a request the JVM may ignore; the timestamp is recorded either
                // way.
                System.gc(); 
                lastOptimizationTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            System.err.println("[iNEMO Optimizer] Xatolik: " + e.getMessage());
        }
    }

    public long getUsedMemoryMB() {
        try {
            // Integer division truncates to whole megabytes, and any exception from the bean
            // yields 0.
            return memoryMXBean.getHeapMemoryUsage().getUsed() / (1024 * 1024);
        } catch (Exception e) {
            return 0;
        }
    }

    public long getMaxMemoryMB() {
        try {
            // An undefined maximum of -1 divides to 0 here, so 0 means either an error or no
            // limit.
            return memoryMXBean.getHeapMemoryUsage().getMax() / (1024 * 1024);
        } catch (Exception e) {
            return 0;
        }
    }

    public void setHighPerformanceMode(boolean highPerformanceMode) {
        this.highPerformanceMode = highPerformanceMode;
    }

    public boolean isHighPerformanceMode() {
        return highPerformanceMode;
    }
}
