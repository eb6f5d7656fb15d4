package com.yc.standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yc.pedometer.utils.SPUtil;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Test rule: the stand-in server on a free port over a fresh data dir, with SPUtil pointed at it. */
public class StandInRule extends ExternalResource {
    public File dataDir;
    public StandInServer server;

    @Override
    protected void before() throws IOException {
        dataDir = Files.createTempDirectory("standin").toFile();
        server = StandInServer.start(0, dataDir);
        SPUtil.getInstance().setServerBaseUrl(server.baseUrl());
    }

    @Override
    protected void after() {
        server.stop();
    }

    public void write(String name, String text) throws IOException {
        File f = new File(dataDir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The file's text, or "" when the server has not written it. */
    public String read(String name) {
        File f = new File(dataDir, name);
        try {
            return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds (fails after 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(10000, condition);
    }

    public static void waitFor(long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
