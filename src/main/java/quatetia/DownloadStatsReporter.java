/*
 * Turns download progress reports into DownloadRecord objects and hands them to EventReporter
 * instances on a dedicated background thread. report() lazily builds the singleton, whose
 * constructor starts a HandlerThread. Each report is posted as a ReportTask, so reports are
 * processed one at a time in posting order. The task stamps a record with the current time and
 * enqueues it on the EventReporter stored under the record's name_version key in the shared
 * records map. reportError takes a separate path and starts a cdnError request directly on the
 * calling thread.
 */
package quatetia;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadStatsReporter
{
    /**
     * Maps each name_version key to its current EventReporter; ReportTask locks on this map while
     * reading and replacing entries.
     */
    private Map<String, EventReporter> records = new HashMap();
    private Handler handler;
    private static DownloadStatsReporter instance;

    public class DownloadRecord
            implements JsonSerializable
    {
        private String name;
        private String version;
        private long size;
        private long current;
        private float speed;
        private long startTime;

        public DownloadRecord(String name, String version, long size, long current, float speed, long startTime)
        {
            this.name = name;
            this.version = version;
            this.size = size;
            this.current = current;
            this.speed = speed;
            this.startTime = startTime;
        }

        public String getKey()
        {
            // For example, name "core" and version "2" give the key "core_2".
            return name + "_" + version;
        }

        @Override
        public JSONObject toJson()
        {
            JSONObject json = new JSONObject();
            // Elapsed time runs up to the moment of serialization, not up to the moment of the
            // report.
            long now = System.currentTimeMillis();
            try
            {
                json.put("name", "" + name);
                json.put("version", "" + version);
                json.put("size", "" + size);
                json.put("current", "" + current);
                json.put("speed", "" + speed);
                // Integer division truncates to whole seconds: a start time of 1000 ms and a now
                // of 4500 ms give 3.
                json.put("downloadTime", "" + (now - startTime) / 1000L);
            }
            catch (JSONException e)
            {
                // On failure the partly filled object is still returned.
                e.printStackTrace();
            }
            return json;
        }
    }


    class ReportTask
            implements Runnable
    {
        String name;
        String version;
        long size;
        long current;
        float speed;

        public ReportTask(String name, String version, long size, long current, float speed)
        {
            this.name = name;
            this.version = version;
            this.size = size;
            this.current = current;
            this.speed = speed;
        }

        @Override
        public void run()
        {
            synchronized (records)
            {
                // The start time is the moment the task runs on the handler thread, which is later
                // than the report() call.
                DownloadRecord record = new DownloadRecord(name, version, size, current, speed, System.currentTimeMillis());

                // a new reporter is started when none exists for this key or the existing one is already running
                EventReporter reporter = records.get(record.getKey());
                if ((reporter == null) || (reporter.isRunning()))
                {
                    reporter = EventReporter.create();
                    records.put(record.getKey(), reporter);
                }
                reporter.enqueue(record);
            }
        }
    }

    private DownloadStatsReporter()
    {
        HandlerThread thread = new HandlerThread("count_time_handler_thread");
        thread.start();
        // Every ReportTask posted through this handler runs on the looper of that single thread.
        handler = new Handler(thread.getLooper());
    }

    private void postRecord(String name, String version, long size, long current, float speed)
    {
        handler.post(new ReportTask(name, version, size, current, speed));
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and one background
     * thread.
     */
    private static synchronized DownloadStatsReporter getInstance()
    {
        if (instance == null)
        {
            instance = new DownloadStatsReporter();
        }
        return instance;
    }

    public static void report(String name, String version, long size, long current, float speed)
    {
        getInstance().postRecord(name, version, size, current, speed);
    }

    public static void reportError(String error)
    {
        Hashtable<String, Object> pairs = new Hashtable();
        pairs.put("er", error);
        ApiUrls.createRequest("cdnError", pairs).start();
    }
}
