package kd.wtc.wtp.business;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.Seed;

/** Loads a seed of the start's example folder (example/name) into a fresh stand-in host, for the tests that share it. */
public final class ExampleSeed {

    private ExampleSeed() {
    }

    public static void load(String name) {
        try {
            // The path is relative to the working directory, so the tests have to run where the
            // example folder lies.
            Seed.load(Files.readString(Path.of("example", name)));
        } catch (IOException e) {
            // Wrapped unchecked so callers need no throws clause; an unreadable seed fails the
            // test that loads it.
            throw new UncheckedIOException(e);
        }
    }
}
