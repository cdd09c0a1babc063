package com.eq4096.up.leyuan233;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.eq4096.up.core.IPlugin;
import com.eq4096.up.core.UP;
import com.eq4096.up.core.service;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A start for the plug-in: plays the UP host's part, under Robolectric. Its name is left out of
 * surefire's default includes; run it with
 * mvn -q test -Dtest=HostExample -Dconfig=example/config.json -Drequests=example/requests.txt
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        service.config = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("config"))), StandardCharsets.UTF_8));
        IPlugin plugin = new Leyuan233Plugin();
        UP.act = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onResume("", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println(plugin.getInfo());
        Consumer<String> reply = System.out::println;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("requests")), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                plugin.exec(line, reply);
            }
        }
    }
}
