/*
 * Collects JSON-serializable events in a queue and has one background thread send them in batches.
 * create() starts that worker; each pass drains the queue into a JSONArray and sends it as the
 * "data" parameter through ApiUrls. The queue is created on the first enqueue, and enqueue does
 * not restart the worker once it has stopped.
 */
package quatetia;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;

public class EventReporter {
    private LinkedBlockingQueue<JsonSerializable> queue;
    private boolean running = false;
    /**
     * Built when the object is created but started only by create(); the private constructor makes
     * create() the only way to get an instance.
     */
    private Thread worker = createWorker();

    private EventReporter() {}

    // Every 30 seconds sends all queued events in one batch; stops once the queue is empty
    public Thread createWorker() {
        return new Thread() {
            @Override
            public void run() {
                running = true;
                while (running) {
                    try {
                        // An interrupt only cuts the wait short; the loop goes on with the queue
                        // check.
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {

                    }
                    // If nothing has been enqueued when a pass wakes, the queue is still null and
                    // the worker ends.
                    if (queue == null) {
                        running = false;
                        continue;
                    }
                    synchronized (queue) {

                        if (queue == null || queue.size() <= 0) {
                            running = false;
                            continue;
                        }
                        JSONArray array = new JSONArray();
                        JsonSerializable serializable;
                        // poll() empties the queue while its lock is held, so events added by
                        // enqueue during the drain wait for the next batch.
                        while ((serializable = queue.poll()) != null){
                            array.put(serializable.toJson());
                        }
                        Map<String, Object> params = new HashMap<>();
                        params.put("data",array.toString());
                        ApiUrls.send("cdn",params).start();

                    }
                }

            }
        };
    }

    public boolean isRunning() {
        return !running;
    }

    public static EventReporter create() {
        EventReporter reporter = new EventReporter();
        reporter.worker.start();
        return reporter;
    }

    public void enqueue(JsonSerializable data) {
        // The queue is created lazily here, and the worker reads it each time it wakes.
        if (queue == null) {
            queue = new LinkedBlockingQueue<>();
        }
        synchronized (queue) {
            queue.offer(data);
        }
    }

}
