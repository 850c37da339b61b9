/*
 * Keeps one shared map from a request hash to a latch and another to a Command slot, so a thread
 * waiting on a request and the code that completes it meet by hash. register seeds both, a
 * completer fills the Command and counts down the latch, and the waiter reads the Command and then
 * removes both entries.
 */
package com.ralnevio.documentreader.api;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import com.ralnevio.common.transport.Command;

class CommandRegistry {
    private static CommandRegistry instance;

    private CommandRegistry() {
    }

    /**
     * Get a singleton instance.
     *
     * @return Singleton instance
     */
    static CommandRegistry getInstance() {
        if (instance == null) {
            instance = new CommandRegistry();
        }

        return instance;
    }

    private Map<String, CountDownLatch> latches = new HashMap<>();
    private Map<String, Command> commands = new HashMap<>();

    CountDownLatch getLatch(String hash) {
        return latches.get(hash);
    }

    void register(CountDownLatch countDownLatch, String hash) {
        latches.put(hash, countDownLatch);
        // Code 1 is what the waiter gets back if nothing fills this slot before it stops waiting.
        Command command = new Command();
        command.command = 1;
        commands.put(hash, command);
    }

    Command getCommand(String hash) {
        return commands.get(hash);
    }

    void removeLatch(String hash) {
        latches.remove(hash);
    }

    void removeCommand(String hash) {
        commands.remove(hash);
    }

    void clear() {
        latches.clear();
        commands.clear();
    }
}
