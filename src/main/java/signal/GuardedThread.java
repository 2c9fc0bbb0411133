/*
 * Thread whose static running flag lets only one start() through until run() ends; run does
 * nothing else.
 */
package signal;

/**
 * 带执行状态的线程<br>
 * 避免多次执行同一个任务
 */
public class GuardedThread extends Thread {

    public static boolean running;

    @Override
    public void run() {
        running = false;
    }

    @Override
    public synchronized void start() {
        if (!running) {
            running = true;
            super.start();
        }
    }
}
