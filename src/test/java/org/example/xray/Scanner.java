/*
 * Test helper: a class whose name holds a banned pattern (".xray."), on the main thread's stack
 * while the sentinel watches.
 */
package org.example.xray;

import uz.inemo.core.sentinel.SentinelIntegrity;

public class Scanner {
    public static void main(String[] args) throws InterruptedException {
        new SentinelIntegrity().startWatchdog();
        Thread.sleep(20000);
    }
}
