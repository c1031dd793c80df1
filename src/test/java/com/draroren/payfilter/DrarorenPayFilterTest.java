/*
 * Tests a client mod that hides incoming payment messages below a minimum amount, by running the
 * launcher class net.minecraft.client.main.Main in a separate JVM and checking what it prints.
 * Each test passes typed lines to start, which writes them to the process's standard input and
 * returns everything printed, standard error included. Settings are checked through config, which
 * reads the properties file the mod writes under the test's folder, and writeConfig puts a file
 * there before a start. The folder is the only state shared between starts within one test.
 */
package com.draroren.payfilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each start runs the stand-in launcher in its own JVM, in a folder of its own, so the mod's
 * static settings and its relative config path never carry over from one start to the next.
 */
class DrarorenPayFilterTest {
    /**
     * Prefix of the status line; tests append the compact minimum, as in "$1m".
     */
    private static final String STATUS = "Sable's Pay Filter§7: §aON§7 | minimum visible: §f";

    /**
     * JUnit gives every test method a new empty folder, so no config file carries over between
     * tests.
     */
    @TempDir
    Path folder;

    // What the mod offers a player, one test each.

    @Test
    void startWritesDefaultsAndRegistersEveryHook() throws Exception {
        String output = start("quit");
        for (String hook : new String[] {"ALLOW_GAME payment filter", "ALLOW_CHAT payment filter",
                "START_CLIENT_TICK action-bar scrubber", "END_CLIENT_TICK action-bar scrubber", "GAME overlay cleanup hook"}) {
            // The hook name is passed as the failure message, so a failure names the missing hook.
            assertTrue(output.contains("[DrarorenPayFilter] Registered " + hook + "."), hook);
        }
        assertTrue(output.contains("[DrarorenPayFilter] Loaded. Threshold=$1m, enabled=true"), output);
        assertEquals("1000000", config().getProperty("threshold"));
        assertEquals("true", config().getProperty("enabled"));
    }

    @Test
    void hidesLowPaymentsInChatAndGameMessages() throws Exception {
        // The filter is switched off before the last line, so the 6k payment shows even though it
        // is below the default minimum of one million.
        String output = start("game Steve paid you $999,999", "game Steve paid you $1,000,000",
            "chat Alex paid you 5k", "chat hello", "/payfilter off", "chat Alex paid you 6k");
        assertFalse(output.contains("$999,999"), output);
        assertTrue(output.contains("[chat] Steve paid you $1,000,000"), output);
        assertFalse(output.contains("5k"), output);
        assertTrue(output.contains("[chat] hello"), output);
        assertTrue(output.contains("[chat] Alex paid you 6k"), output);
    }

    @Test
    void clearsHiddenPaymentFromActionBar() throws Exception {
        String output = start("title Steve paid you $500", "title Steve paid you $5m");
        assertFalse(output.contains("[action bar] Steve paid you $500"), output);
        assertTrue(output.contains("[action bar] Steve paid you $5m"), output);
    }

    @Test
    void payfilterCommandRunsThroughTheClientDispatcher() throws Exception {
        String output = start("/payfilter", "/payfilter 5m", "/payfilter nonsense", "/payfilter -5", "/payfilter off",
            "/payfilter help", "/payfilter 1b", "tab /payfilter 1");
        assertTrue(output.contains("[chat] §d" + STATUS + "$1m"), output);
        assertTrue(output.contains("[chat] §7Choose an option from autocomplete"), output);
        assertTrue(output.contains("[chat] §aMinimum visible payment set to §f$5m§7."), output);
        // Splitting with limit -1 keeps trailing pieces, so the count of pieces minus one is the
        // number of matches; "nonsense" and "-5" give the two.
        assertEquals(2, output.split("§cInvalid amount\\.", -1).length - 1, output);
        assertTrue(output.contains("[chat] §cPay filter OFF"), output);
        assertTrue(output.contains("[chat] §dSable's Pay Filter§7: /payfilter 1m, 5m, 1b, on, off, status"), output);
        assertTrue(output.contains("[chat] §aMinimum visible payment set to §f$1b§7."), output);
        // Completions come sorted as strings: "100m" before "10m" because '0' sorts before 'm',
        // and "10m" before "1b" because '0' sorts before 'b'.
        assertTrue(output.contains("[suggestions] 100m, 10m, 1b, 1m"), output);
        // No "[server]" line means every /payfilter form above was taken by the client dispatcher
        // rather than sent on.
        assertFalse(output.contains("[server]"), output);
    }

    @Test
    void typedCommandFallbackTakesOnlyPayfilter() throws Exception {
        // The dispatcher matches literal names case by case, so "/PayFilter" and "/PAYFILTER" fail
        // there and reach the mod through the outgoing-command event.
        String output = start("/PayFilter", "/PAYFILTER 10m", "/payfilterx", "/gamemode creative");
        assertTrue(output.contains("[chat] §d" + STATUS + "$1m"), output);
        assertFalse(output.contains("Choose an option"), output);
        assertTrue(output.contains("[chat] §aMinimum visible payment set to §f$10m§7."), output);
        assertTrue(output.contains("[server] /payfilterx"), output);
        assertTrue(output.contains("[server] /gamemode creative"), output);
        assertFalse(output.contains("[server] /PayFilter") || output.contains("[server] /PAYFILTER"), output);
    }

    @Test
    void settingsPersistAcrossStarts() throws Exception {
        start("/payfilter 1.5m", "/payfilter off");
        assertEquals("1500000", config().getProperty("threshold"));
        assertEquals("false", config().getProperty("enabled"));
        // The second start reads the file written by the first, since both run in the same folder.
        assertTrue(start("quit").contains("Loaded. Threshold=$1.5m, enabled=false"));
    }

    @Test
    void feedbackGoesToChatInAWorldAndToTheLogWithout() throws Exception {
        // "leave" clears the player, so the second status has no chat to go to.
        String output = start("/payfilter status", "leave", "/payfilter status");
        assertTrue(output.contains("[chat] §d" + STATUS + "$1m"), output);
        assertTrue(output.contains("[DrarorenPayFilter] Sable's Pay Filter: ON | minimum visible: $1m"), output);
    }

    // The rules the jobs rest on.

    @Test
    void readsAmountsAndShowsThemCompact() throws Exception {
        String output = start("/payfilter $1,500", "/payfilter 2k", "/payfilter 3M", "/payfilter 4b", "/payfilter 5t",
            "/payfilter 6q", "/payfilter 0.25k", "/payfilter 1234567", "/payfilter 999", "/payfilter m", "/payfilter 1..5");
        // "0.25k" shows as "$250", and 1234567 shows as "$1.2345m" rather than "$1.2346m".
        for (String shown : new String[] {"$1.5k", "$2k", "$3m", "$4b", "$5t", "$6q", "$250", "$1.2345m", "$999"}) {
            assertTrue(output.contains("set to §f" + shown + "§7."), shown);
        }
        // "m" has no number and "1..5" has two points, so these are the two rejected amounts.
        assertEquals(2, output.split("§cInvalid amount\\.", -1).length - 1, output);
    }

    @Test
    void hidesOnlyReadablePaymentsStrictlyBelowTheMinimum() throws Exception {
        String output = start("game Steve paid you $1m", "game Steve paid you a lot", "game Steve paid you the sum of $5",
            "game Steve paid you $1.5k", "/payfilter 0", "game Alex paid you $1");
        // An amount equal to the minimum stays visible.
        assertTrue(output.contains("[chat] Steve paid you $1m"), output);
        assertTrue(output.contains("[chat] Steve paid you a lot"), output);
        // Though $5 is below the minimum, this line stays, because its amount is not read as the
        // payment.
        assertTrue(output.contains("[chat] Steve paid you the sum of $5"), output);
        assertFalse(output.contains("$1.5k"), output);
        // With a minimum of 0, no amount is strictly below it, so $1 shows.
        assertTrue(output.contains("[chat] Alex paid you $1"), output);
    }

    @Test
    void configKeepsDefaultThresholdWhenUnreadableAndOffUnlessTrue() throws Exception {
        // "yes" counts as off, and a negative minimum falls back to the default.
        writeConfig("enabled=yes\nthreshold=-5\n");
        assertTrue(start("quit").contains("Loaded. Threshold=$1m, enabled=false"));
        // "TRUE" still counts as on, and an unreadable minimum falls back to the default.
        writeConfig("enabled=TRUE\nthreshold=lots\n");
        assertTrue(start("quit").contains("Loaded. Threshold=$1m, enabled=true"));
    }

    private String start(String... lines) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main")
            .directory(folder.toFile())
            .redirectErrorStream(true)
            .start();
        try (OutputStream input = process.getOutputStream()) {
            // Closing the stream ends the launcher's input, so it stops even without a "quit"
            // line.
            input.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // Reads until the process closes its output, which happens when it exits.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit fails the test and shows all output.
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    private Properties config() throws IOException {
        Properties properties = new Properties();
        // Files.readString decodes UTF-8 and the StringReader passes the characters through,
        // whereas loading from a byte stream would read ISO-8859-1.
        properties.load(new StringReader(Files.readString(folder.resolve("config/sable-pay-filter.properties"))));
        return properties;
    }

    private void writeConfig(String text) throws IOException {
        // A fresh folder has no config directory, so it is created before writing.
        Files.createDirectories(folder.resolve("config"));
        Files.writeString(folder.resolve("config/sable-pay-filter.properties"), text);
    }
}
