package com.quatalin.g01;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

/**
 * File downloads from an HTTP server on this machine: md5 check, unzip, progress and result
 * callbacks, and three tries before a failure is reported.
 */
public class DownloadTest extends AppTest {

    @Test
    public void filesAreDownloadedCheckedAndUnzipped() throws Exception {
        byte[] data = new byte[300 * 1024];
        new Random(7).nextBytes(data);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("res/level1.txt"));
            zip.write("map".getBytes(StandardCharsets.UTF_8));
        }
        final List<String> asked = Collections.synchronizedList(new ArrayList<>());
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.add(path);
            byte[] body = path.equals("/data.bin") ? data : path.equals("/pack.zip") ? zipped.toByteArray() : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            File dir = Files.createTempDirectory("dl").toFile();
            DownloadManager.AddDownloadFile(base + "/data.bin", dir + "/data.bin", "data.bin", md5(data), false);
            DownloadManager.AddDownloadFile(base + "/pack.zip", dir + "/pack.zip", "pack.zip", "", true);
            DownloadManager.AddDownloadFile(base + "/data.bin", dir + "/bad.bin", "bad.bin", "0123456789abcdef0123456789abcdef", false);
            DownloadManager.AddDownloadFile(base + "/gone.bin", dir + "/gone.bin", "gone.bin", "", false);
            DownloadManager.InitDownLoadThread(1);
            for (int i = 0; i < 1000 && messages("DownloadFileCallBack").size() < 4; i++) {
                Thread.sleep(20);
            }

            assertEquals(List.of("data.bin\u00010", "pack.zip\u00010", "bad.bin\u00011", "gone.bin\u00011"),
                    messages("DownloadFileCallBack"));
            assertArrayEquals(data, Files.readAllBytes(new File(dir, "data.bin").toPath()));
            assertEquals("map", new String(Files.readAllBytes(new File(dir, "res/level1.txt").toPath()), StandardCharsets.UTF_8));
            assertFalse(new File(dir, "bad.bin").exists());
            assertFalse(new File(dir, "bad.bin.temp").exists());
            assertEquals(3, Collections.frequency(asked, "/gone.bin"));
            assertEquals(4, Collections.frequency(asked, "/data.bin"));
            long reported = 0;
            List<String> progress = messages("DownloadFileProgressCallBack");
            for (String p : progress) {
                if (p.startsWith("data.bin\u0001")) {
                    reported += Long.parseLong(p.substring(9));
                }
            }
            // data.bin arrived in full 4 times (once kept, 3 times as bad.bin)
            assertTrue(progress.size() > 4);
            assertEquals(data.length, reported);
        } finally {
            http.stop(0);
        }
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
