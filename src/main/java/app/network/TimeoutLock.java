/*
 * await blocks the calling thread, while other threads call pause, resume and signal, each
 * changing the flags under the monitor and waking the waiter to re-check them.
 */
package app.network;

/**
 * One-shot wait with a timeout that can be paused and resumed; each instance has its own
 * monitor.
 */
public class TimeoutLock {
    private final Object monitor = new Object();

    private volatile boolean running = true;
    private volatile boolean locked;
    private volatile boolean signalled = false;
    private volatile long startTime = -1;
    private volatile long timeoutMillis;

    public TimeoutLock(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void await() throws InterruptedException {
        if (locked) {
            throw new IllegalStateException("lock() can be called only once.");
        }
        startTime = System.currentTimeMillis();
        synchronized (monitor) {
            // while running, wait for the remaining timeout; while paused, wait until resumed or signalled
            while(!signalled){
                if(running){
                    // Set before each timed wait, so a wait ending by timeout or signal exits the
                    // loop; pause and resume clear it and notify, sending the waiter round again.
                    signalled = true;
                    // At least 1, because wait(0) waits forever and a negative value throws, which
                    // pauses that use up the budget could otherwise cause.
                    monitor.wait(Math.max(1, timeoutMillis));
                } else {
                    monitor.wait();
                }
            }
        }
        running = false;
    }

    public void signal() {
        synchronized(monitor) {
            signalled = true;
            running = false;
            monitor.notifyAll();
        }
    }

    public void pause() {
        synchronized(monitor) {
            if(running) {
                running = false;
                signalled = false;
                long now = System.currentTimeMillis();
                // A 1000 ms lock paused after 400 ms keeps 600 ms; startTime is -1 before await,
                // so nothing is subtracted then.
                if(startTime > 0) timeoutMillis -= now - startTime;
                startTime = now;
                monitor.notifyAll();
            }
        }
    }

    public void resume() {
        synchronized(monitor) {
            if(!running) {
                startTime = System.currentTimeMillis();
                running = true;
                signalled = false;
                monitor.notifyAll();
            }
        }
    }
}
