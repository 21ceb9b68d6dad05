/*
 * Checks the help text of /itemshop and its alias /is for players, ops and the console, and the
 * tab completions for its subcommands. Help lines are counted per player, and the console's
 * refusal is read from the server's console message list. Tab completions go through a second
 * Console writing into a byte buffer, so each completion comes out as one text line that is
 * compared in order.
 */
package com.welrovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.standin.Console;
import org.junit.jupiter.api.Test;

class HelpAndTabTest extends PluginTest {
    @Test
    void helpForPlayersAdminsAndConsole() throws Exception {
        run("join alice", "join boss", "op boss", "cmd alice /itemshop", "cmd alice /itemshop help",
                "cmd alice /is nope", "cmd boss /itemshop");
        List<String> alice = messages("alice");
        // The bare command, help and an unknown subcommand each print the same nine lines. So
        // indexes 0, 9 and 18 are titles and 8, 17 and 26 are the leaderboard line.
        assertEquals(27, alice.size());
        for (int i = 0; i < 27; i += 9) {
            assertEquals("=== ItemShops Help ===", alice.get(i));
            assertTrue(alice.get(i + 8).startsWith("/itemshop leaderboard"));
        }
        assertTrue(alice.stream().noneMatch(line -> line.contains("resetstats")));
        // An op gets ten lines for one help, one more than a player, and the extra resetstats line
        // sits at index 5.
        assertEquals(10, messages("boss").size());
        assertTrue(messages("boss").get(5).startsWith("/itemshop admin resetstats <player>"));

        run("cmd console /itemshop help");
        List<String> console = server.getConsoleMessages();
        String last = ChatColor.stripColor(console.get(console.size() - 1));
        assertTrue(last.endsWith("Only players can use this command."));
    }

    @Test
    void tabCompletion() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush is on, so every completion line is in the buffer once its tab run returns.
        Console tabs = new Console(server, new PrintStream(bytes, true));
        run("join alice", "join bob", "join bert");
        for (String line : new String[] {"/itemshop ", "/itemshop s", "/is admin t", "/itemshop admin re",
                "/itemshop admin resetstats b", "/itemshop admin resetstats ", "/itemshop create x"}) {
            tabs.run("tab alice " + line);
        }
        // Completion filters by prefix: "s" leaves settings, shops and stats. An empty player
        // argument lists every online player, a "b" prefix keeps bob and bert, and arguments after
        // create get nothing.
        assertEquals(List.of("alice tab: create, remove, help, admin, settings, shops, stats, leaderboard",
                "alice tab: settings, shops, stats", "alice tab: test",
                "alice tab: resetstats, reload", "alice tab: bob, bert", "alice tab: alice, bob, bert", "alice tab: "),
                bytes.toString().lines().toList());
    }
}
