/*
 * Drives the plug-in end to end through the console server: start builds a fresh server for every
 * test, which enables the plug-in and logs into the captured stream, and run types console lines
 * and returns only what they printed. Player positions are read back with x to tell whether a move
 * was kept, reverted or pushed. Each server.run also advances one tick, so a task due on the next
 * tick runs within the same call.
 */
package org.melrozo.mknockback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ConsoleServer;

/** Each test starts the stand-in server, which loads the plug-in from plugin.yml, and types console lines. */
class MknockbackTest {
    /**
     * The usage line that the unknown-subcommand test expects on its own line, right after the
     * error.
     */
    private static final String USAGE = "/mkb [status|on|off|restart]";
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private ConsoleServer server;

    @BeforeEach
    void start() throws Exception {
        server = new ConsoleServer(new PrintStream(printed, true, "UTF-8"));
    }

    /** What the lines print. */
    private String run(String... lines) throws Exception {
        // Drops earlier output, including the enable log written in start, so each result holds
        // only these lines.
        printed.reset();
        for (String line : lines) {
            server.run(line);
        }
        return printed.toString("UTF-8");
    }

    private double x(String name) {
        return server.getPlayer(name).getLocation().getX();
    }

    @Test
    void enableRegistersCommandAndListenerWithPluginYmlVersion() throws Exception {
        // Read directly rather than through run, because run would reset the stream and lose what
        // onEnable logged.
        assertTrue(printed.toString("UTF-8").contains("[INFO] Version: 1.0"));
        assertTrue(run("mkb").contains("[console] 版本: 1.0"));
        // A move from the spawn at X 0 to X 10 covers 10 blocks. Bob staying at 0 shows that the
        // move listener is registered and sent him back.
        run("join Bob", "move Bob 10 64 0");
        assertEquals(0, x("Bob"));
    }

    @Test
    void statusShowsState() throws Exception {
        assertTrue(run("mkb status").contains("状态: 启用"));
        assertTrue(run("mkb off", "mkb status").contains("状态: 禁用"));
    }

    @Test
    void onAndOffFlipTheStateOnce() throws Exception {
        // An exact match: on while already enabled prints only this line, and the tick after it
        // prints nothing.
        assertEquals("[console] 插件已经是启用状态！\n", run("mkb on"));
        assertTrue(run("mkb off").contains("[console] Mknockback 插件已禁用！"));
        assertTrue(run("mkb off").contains("[console] 插件已经是禁用状态！"));
        // While off, the same 10-block move is kept.
        run("join Bob", "move Bob 10 64 0");
        assertEquals(10, x("Bob"));
        assertTrue(run("mkb on").contains("[console] Mknockback 插件已启用！"));
        // Back on, the 10-block move from 10 to 20 is reverted again.
        run("move Bob 20 64 0");
        assertEquals(10, x("Bob"));
    }

    @Test
    void restartEndsEnabledFromOff() throws Exception {
        run("mkb off");
        assertTrue(run("mkb restart").contains("[console] Mknockback 插件重启完成！"));
        assertTrue(run("mkb").contains("状态: 启用"));
    }

    @Test
    void unknownSubcommandGetsErrorThenUsage() throws Exception {
        assertEquals("[console] 未知命令！使用: " + USAGE + "\n[console] " + USAGE + "\n", run("mkb foo"));
    }

    @Test
    void joinAnnouncesDeveloperAndMakesOpsAdmins() throws Exception {
        assertTrue(run("join ExampleDev").contains("[console] 开发者 ExampleDev 来了！"));
        // ExampleDev moves 9 blocks from spawn, which raises an alert. The alert reaches Op but
        // not Pat, whose hasPermission is false.
        String alert = run("join Op op", "join Pat", "move ExampleDev 9 64 0");
        assertTrue(alert.contains("[Op] [MKnockback] ExampleDev"));
        assertFalse(alert.contains("[Pat]"));
    }

    @Test
    void pointsDoNotCarryOverQuitAndRejoin() throws Exception {
        // The 16-block move is a violation. Bob rejoins with the same name-derived UUID, yet his
        // next long move must not kick him, so quitting drops his points.
        run("join Bob", "move Bob 16 64 0", "quit Bob", "join Bob");
        assertFalse(run("move Bob 9 64 0").contains("kicked"));
    }

    @Test
    void longMovesAreSentBackAlertedAndKicked() throws Exception {
        run("join Op op", "join Bob");
        // A move of 8 blocks from spawn is accepted and prints nothing.
        assertEquals("", run("move Bob 8 64 0"));
        // From 8 to 17 is 9 blocks: the first violation. It is logged, sent to the op with the
        // position, and Bob is put back at 8.
        String alert = run("move Bob 17 64 0");
        assertTrue(alert.contains("[WARNING] Player Bob violation detected! Distance: 9.00 blocks, Level: 1, Total violations: 1"));
        assertTrue(alert.contains("[Op] [MKnockback] Bob 可疑行为 (等级: 1) 距离: 9.00格 [点击传送]"));
        assertTrue(alert.contains("[Op] 位置: X:17.0 Y:64.0 Z:0.0"));
        assertEquals(8, x("Bob"));
        // From 8 to 24 is 16 blocks. The kick prints its reason, then the quit it triggers.
        assertTrue(run("move Bob 24 64 0").endsWith("* Bob kicked: 击退检查出错，请联系管理员。\n* Bob left\n"));
    }

    @Test
    void hitPutsRecentlyMovedVictimAheadAlongItsMove() throws Exception {
        // Bob last moved 3 blocks along +X and Cy 1 block; hitting Cy prints nothing.
        run("join Ann", "join Bob", "join Cy", "move Bob 3 64 0", "move Cy 1 64 0");
        assertEquals("", run("hit Ann Cy"));
        // Puts wall-clock time between the two hits.
        Thread.sleep(100);
        run("hit Ann Bob");
        // Pushed past 4.5, beyond his last position at 3, along the direction he moved.
        assertTrue(x("Bob") > 4.5);
    }

    @Test
    void minuteCleanupKeepsRecentData() throws Exception {
        // 1200 ticks is one minute at 20 ticks a second, so the minute cleanup runs. Bob's move
        // just before it must survive for the push below.
        run("join Ann", "join Bob", "move Bob 3 64 0", "tick 1200");
        Thread.sleep(100);
        run("hit Ann Bob");
        assertTrue(x("Bob") > 4.5);
    }

    @Test
    void stopRunsOnDisable() throws Exception {
        // stop only makes run return false; onDisable runs when server.stop is called.
        assertFalse(server.run("stop"));
        printed.reset();
        server.stop();
        assertTrue(printed.toString("UTF-8").contains("[INFO] Mknockback Plugin Disabled!"));
    }

    @Test
    void alertClickTeleportsAdminToPlayer() throws Exception {
        String alert = run("join Op op", "join Bob", "move Bob 5 64 0", "move Bob 15 64 0");
        // Bob's 10-block move gives the alert a click part carrying a hover summary and a click
        // that runs mkb tp Bob.
        assertTrue(alert.contains("[点击传送] (hover: 玩家: Bob | 违规等级: 1 | 距离: 10.00格 | 总违规: 1次 | 点击传送至玩家位置)"
            + " (click: /mkb tp Bob)"));
        // An unknown target prints nothing and leaves Op at X 0.
        assertEquals("", run("as Op mkb tp Nobody"));
        assertEquals(0, x("Op"));
        // The console, and a player who gives no name, get the unknown-command reply instead of a
        // teleport.
        assertTrue(run("mkb tp Bob").contains("未知命令"));
        assertTrue(run("as Op mkb tp").contains("未知命令"));
        // Bob's 10-block move was reverted, so Op lands on Bob's kept spot at X 5.
        assertEquals("* Op teleported to 5.0 64.0 0.0\n[Op] 已传送至 Bob 的位置\n", run("as Op mkb tp Bob"));
    }
}
