/*
 * Hides incoming "paid you" chat and action-bar notices whose amount is below a user-set
 * threshold, on the local client only. Every hook into Fabric API and Minecraft is made through
 * reflection: dynamic proxies implement the listener, command and suggestion interfaces, and
 * invokeOneArg, readField and writeField reach the target methods and fields. Because each
 * registration catches its own failure, a missing class disables only the feature that needs it.
 * Incoming text passes through extractPlainText, the INCOMING_PAYMENT pattern and parseAmount into
 * isHiddenPayment, which reads the shared enabled and threshold state. The /payfilter command,
 * registered through the command API with a send-message fallback, funnels into handleCommand,
 * which updates that state and persists it with saveConfig.
 */
package com.draroren.payfilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;

public final class DrarorenPayFilter implements ClientModInitializer {
    private static final String MOD_NAME = "Sable's Pay Filter";
    /**
     * Relative path, so it resolves against the process working directory; saveConfig creates the
     * "config" parent when it is missing.
     */
    private static final Path CONFIG_PATH = Path.of("config", "sable-pay-filter.properties");
    private static final BigDecimal DEFAULT_THRESHOLD = new BigDecimal("1000000");
    /**
     * Group 1 captures the amount after "paid you", case-insensitively. Up to 8 non-digit
     * characters such as "$" may sit between the phrase and the number, and an optional
     * single-letter suffix may follow. For example, "X paid you $2.5m." captures "2.5m".
     */
    private static final Pattern INCOMING_PAYMENT = Pattern.compile(
        "(?i)\\bpaid\\s+you\\b\\s*[^0-9\\r\\n]{0,8}\\s*([0-9][0-9,]*(?:\\.[0-9]+)?\\s*[kmbtq]?)\\b"
    );

    /**
     * Both fields are written by command handling and read from listener callbacks, which may run
     * on different threads, so volatile keeps each write visible to later reads.
     */
    private static volatile boolean enabled = true;
    private static volatile BigDecimal threshold = DEFAULT_THRESHOLD;

    @Override
    public void onInitializeClient() {
        // Must come first so the filters and the startup log line see the stored enabled and
        // threshold values, not the defaults.
        loadConfig();
        registerPaymentFilter();
        registerActionBarScrubber();
        registerClientCommand();
        registerCommandFallback();
        log("Loaded. Threshold=" + formatAmount(threshold) + ", enabled=" + enabled);
    }

    private static void registerPaymentFilter() {
        boolean registered = false;
        // The non-short-circuit |= makes sure both the game-message and chat-message filters are
        // attempted even when the first one succeeds.
        registered |= registerReceiveFilter(
            "net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents$AllowGame",
            "ALLOW_GAME"
        );
        registered |= registerReceiveFilter(
            "net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents$AllowChat",
            "ALLOW_CHAT"
        );
        if (!registered) {
            log("Could not register any incoming message filter.");
        }
    }

    /**
     * Returns true only if the named event field was found and the proxy was registered; any
     * reflective failure is logged and reported as false.
     */
    private static boolean registerReceiveFilter(String filterType, String eventFieldName) {
        try {
            Class<?> eventsType = Class.forName("net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents");
            Class<?> filterInterfaceType = Class.forName(filterType);
            Object event = eventsType.getField(eventFieldName).get(null);
            Object filter = Proxy.newProxyInstance(
                filterInterfaceType.getClassLoader(),
                new Class<?>[] {filterInterfaceType},
                (proxy, method, args) -> {
                    if (isObjectMethod(method)) return handleObjectMethod(proxy, method, args);
                    // Methods that do not return boolean, or that receive no message argument, get
                    // the type's default value. Returning null for a primitive return type would
                    // make the proxy throw.
                    if (method.getReturnType() != boolean.class || args == null || args.length < 1) {
                        return defaultValue(method.getReturnType());
                    }
                    // Returning false tells the event to drop the message, so hidden payments
                    // never reach the chat.
                    return shouldShowMessage(args[0]);
                }
            );
            registerEventListener(event, filter);
            log("Registered " + eventFieldName + " payment filter.");
            return true;
        } catch (Throwable error) {
            log("Could not register " + eventFieldName + " payment filter: " + error);
            return false;
        }
    }

    private static void registerActionBarScrubber() {
        boolean registeredTick = false;
        // Scrubs on both tick phases so an overlay set between ticks is cleared at the next
        // opportunity; registering either one counts as success.
        registeredTick |= registerTickScrubber(
            "START_CLIENT_TICK",
            "net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents$StartTick"
        );
        registeredTick |= registerTickScrubber(
            "END_CLIENT_TICK",
            "net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents$EndTick"
        );
        if (!registeredTick) {
            log("Could not register HUD/action-bar scrubber.");
        }

        // The GAME listener is an extra hook that clears the overlay as soon as a hidden payment
        // arrives; the tick scrubbers work without it.
        try {
            Class<?> eventsType = Class.forName("net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents");
            Class<?> gameType = Class.forName("net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents$Game");
            Object gameEvent = eventsType.getField("GAME").get(null);
            Object listener = Proxy.newProxyInstance(
                gameType.getClassLoader(),
                new Class<?>[] {gameType},
                (proxy, method, args) -> {
                    if (isObjectMethod(method)) return handleObjectMethod(proxy, method, args);
                    // Acts only when the second argument is exactly Boolean.TRUE, which this hook
                    // treats as the overlay case; plain chat is already handled by the allow
                    // filters.
                    if (args == null || args.length < 2 || !Boolean.TRUE.equals(args[1])) return null;
                    if (isHiddenPayment(args[0])) {
                        Object client = getMinecraftClient();
                        if (client != null) scrubActionBar(client);
                    }
                    return null;
                }
            );
            registerEventListener(gameEvent, listener);
            log("Registered GAME overlay cleanup hook.");
        } catch (Throwable error) {
            log("GAME overlay cleanup hook unavailable; tick scrubber remains active: " + error);
        }
    }

    private static boolean registerTickScrubber(String eventFieldName, String listenerType) {
        try {
            Class<?> eventsType = Class.forName("net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents");
            Class<?> listenerInterface = Class.forName(listenerType);
            Object event = eventsType.getField(eventFieldName).get(null);
            Object listener = Proxy.newProxyInstance(
                listenerInterface.getClassLoader(),
                new Class<?>[] {listenerInterface},
                (proxy, method, args) -> {
                    if (isObjectMethod(method)) return handleObjectMethod(proxy, method, args);
                    // The tick event's first argument is the client object passed to
                    // scrubActionBar, so no lookup through getMinecraftClient is needed here.
                    if (args != null && args.length >= 1 && args[0] != null) scrubActionBar(args[0]);
                    return null;
                }
            );
            registerEventListener(event, listener);
            log("Registered " + eventFieldName + " action-bar scrubber.");
            return true;
        } catch (Throwable error) {
            log("Could not register " + eventFieldName + " action-bar scrubber: " + error);
            return false;
        }
    }

    /**
     * Each field is tried by its readable name first and then by its alternate name, so the scrub
     * works under either naming.
     */
    private static void scrubActionBar(Object minecraftClient) {
        if (!enabled || minecraftClient == null) return;
        try {
            // MinecraftClient#inGameHud / field_1705 and InGameHud#overlayMessage / field_2018.
            Object hud = readField(minecraftClient, "inGameHud", "field_1705");
            if (hud == null) return;
            Object overlayMessage = readField(hud, "overlayMessage", "field_2018");
            // Clears the overlay only when it currently shows a hidden payment, which leaves other
            // action-bar messages untouched.
            if (!isHiddenPayment(overlayMessage)) return;

            // Clear the overlay text and its remaining display time.
            writeField(hud, null, "overlayMessage", "field_2018");
            // Zeroing the remaining time as well as the text stops the HUD from keeping its
            // display countdown for an overlay that is now empty.
            writeField(hud, 0, "overlayRemaining", "field_2041");
        } catch (Throwable ignored) {
            // Field lookup failures must never crash the game.
        }
    }

    /**
     * Returns false whenever the filter is off, so the receive filters and the scrubber all stop
     * acting at once. The comparison is strict: with the default threshold of 1000000, "$500k"
     * (500000) is hidden, while "$1m" and "$2.5m" are shown. An amount that parseAmount cannot
     * read yields null and the message is shown.
     */
    private static boolean isHiddenPayment(Object text) {
        if (!enabled || text == null) return false;
        String plain = extractPlainText(text);
        Matcher matcher = INCOMING_PAYMENT.matcher(plain);
        if (!matcher.find()) return false;
        BigDecimal received = parseAmount(matcher.group(1));
        return received != null && received.compareTo(threshold) < 0;
    }

    private static boolean shouldShowMessage(Object text) {
        return !isHiddenPayment(text);
    }

    /**
     * Calls a public no-argument getString when the object has one. If that fails or returns a
     * non-String, it falls back to String.valueOf, which may include more than the visible text.
     */
    private static String extractPlainText(Object text) {
        try {
            Method getString = text.getClass().getMethod("getString");
            Object value = getString.invoke(text);
            if (value instanceof String string) return string;
        } catch (Throwable ignored) {
        }
        return String.valueOf(text);
    }

    private static void registerClientCommand() {
        try {
            // The callback hands this listener a dispatcher as its first argument;
            // registerWithDispatcher builds the whole /payfilter tree onto it.
            Class<?> callbackType = Class.forName("net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback");
            Object event = callbackType.getField("EVENT").get(null);
            Object listener = Proxy.newProxyInstance(
                callbackType.getClassLoader(),
                new Class<?>[] {callbackType},
                (proxy, method, args) -> {
                    if (isObjectMethod(method)) return handleObjectMethod(proxy, method, args);
                    if (args != null && args.length >= 1 && args[0] != null) registerWithDispatcher(args[0]);
                    return null;
                }
            );
            registerEventListener(event, listener);
        } catch (Throwable error) {
            log("Normal client command registration unavailable; fallback remains active: " + error);
        }
    }

    private static void registerWithDispatcher(Object dispatcher) throws Exception {
        Class<?> clientCommandManagerType = Class.forName("net.fabricmc.fabric.api.client.command.v2.ClientCommandManager");
        Class<?> commandType = Class.forName("com.mojang.brigadier.Command");
        Class<?> argumentTypeType = Class.forName("com.mojang.brigadier.arguments.ArgumentType");
        Class<?> stringArgumentTypeType = Class.forName("com.mojang.brigadier.arguments.StringArgumentType");

        Method literal = clientCommandManagerType.getMethod("literal", String.class);
        Method argument = clientCommandManagerType.getMethod("argument", String.class, argumentTypeType);

        // Builds root "payfilter" with fixed literal children plus a free "amount" word argument;
        // all children must be attached before the root is registered on the dispatcher.
        Object root = literal.invoke(null, "payfilter");
        Object rootExecutes = newCommandProxy(commandType, context -> {
            feedback(statusLine());
            feedback("§7Choose an option from autocomplete or use §f/payfilter <amount>§7.");
            return 1;
        });
        invokeOneArg(root, "executes", rootExecutes);

        // Each literal forwards its own name to handleCommand, so "/payfilter 5m" gives the same
        // result whether it is matched as a literal or as the amount argument.
        addLiteralCommand(root, literal, commandType, "on", "on");
        addLiteralCommand(root, literal, commandType, "off", "off");
        addLiteralCommand(root, literal, commandType, "status", "status");
        addLiteralCommand(root, literal, commandType, "help", "help");
        addLiteralCommand(root, literal, commandType, "1m", "1m");
        addLiteralCommand(root, literal, commandType, "5m", "5m");
        addLiteralCommand(root, literal, commandType, "10m", "10m");
        addLiteralCommand(root, literal, commandType, "100m", "100m");
        addLiteralCommand(root, literal, commandType, "1b", "1b");

        // StringArgumentType.word accepts a single space-free token, so amounts like "1,5m" work
        // but "1 m" does not reach parseAmount as one value.
        Method word = stringArgumentTypeType.getMethod("word");
        Object wordType = word.invoke(null);
        Object amount = argument.invoke(null, "amount", wordType);
        Object amountExecutes = newCommandProxy(commandType, context -> {
            Method getArgument = context.getClass().getMethod("getArgument", String.class, Class.class);
            String value = String.valueOf(getArgument.invoke(context, "amount", String.class));
            handleCommand(value);
            return 1;
        });
        invokeOneArg(amount, "executes", amountExecutes);
        // Suggestions are optional; if they cannot be attached, the amount argument still
        // executes.
        addAmountSuggestions(amount);
        invokeOneArg(root, "then", amount);
        invokeOneArg(dispatcher, "register", root);
    }

    /**
     * rawInput is captured by the lambda, so each literal child always passes the same fixed text
     * to handleCommand.
     */
    private static void addLiteralCommand(Object parent, Method literalMethod, Class<?> commandType, String commandName, String rawInput) throws Exception {
        Object child = literalMethod.invoke(null, commandName);
        Object command = newCommandProxy(commandType, context -> {
            handleCommand(rawInput);
            return 1;
        });
        invokeOneArg(child, "executes", command);
        invokeOneArg(parent, "then", child);
    }

    private static void addAmountSuggestions(Object amountArgument) {
        try {
            Class<?> suggestionProviderType = Class.forName("com.mojang.brigadier.suggestion.SuggestionProvider");
            Object provider = Proxy.newProxyInstance(
                suggestionProviderType.getClassLoader(),
                new Class<?>[] {suggestionProviderType},
                (proxy, method, args) -> {
                    if (isObjectMethod(method)) return handleObjectMethod(proxy, method, args);
                    // The second argument is the suggestions builder; the fixed list is added to
                    // it and its buildFuture result returned, which is what the provider interface
                    // expects.
                    if (args == null || args.length < 2 || args[1] == null) return null;
                    Object builder = args[1];
                    Method suggest = builder.getClass().getMethod("suggest", String.class);
                    for (String option : new String[] {"1m", "5m", "10m", "100m", "1b"}) {
                        suggest.invoke(builder, option);
                    }
                    return builder.getClass().getMethod("buildFuture").invoke(builder);
                }
            );
            Method suggests = amountArgument.getClass().getMethod("suggests", suggestionProviderType);
            suggests.invoke(amountArgument, provider);
        } catch (Throwable error) {
            log("Custom amount suggestions unavailable; literal autocomplete still active: " + error);
        }
    }

    /**
     * Intercepts typed commands before they are sent, so /payfilter still works when the client
     * command API is absent.
     */
    private static void registerCommandFallback() {
        try {
            Class<?> eventsType = Class.forName("net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents");
            Class<?> allowCommandType = Class.forName("net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents$AllowCommand");
            Object event = eventsType.getField("ALLOW_COMMAND").get(null);
            Object listener = Proxy.newProxyInstance(
                allowCommandType.getClassLoader(),
                new Class<?>[] {allowCommandType},
                (proxy, method, args) -> {
                    if (isObjectMethod(method)) return handleObjectMethod(proxy, method, args);
                    // The command text is only handled when it is a String, and only for
                    // boolean-returning methods; anything else gets the default value.
                    if (method.getReturnType() != boolean.class || args == null || args.length < 1 || !(args[0] instanceof String command)) {
                        return defaultValue(method.getReturnType());
                    }
                    String trimmed = command.trim();
                    // Returning false blocks the command from being sent after handling it here;
                    // true lets every other command through unchanged.
                    if (trimmed.equalsIgnoreCase("payfilter")) {
                        feedback(statusLine());
                        return false;
                    }
                    // Case-insensitive prefix check that includes the space. For example,
                    // "PayFilter 5m" passes "5m" to handleCommand, while "payfilterx" does not
                    // match and is allowed through.
                    if (trimmed.regionMatches(true, 0, "payfilter ", 0, "payfilter ".length())) {
                        handleCommand(trimmed.substring("payfilter ".length()).trim());
                        return false;
                    }
                    return true;
                }
            );
            registerEventListener(event, listener);
        } catch (Throwable error) {
            log("Could not register command fallback: " + error);
        }
    }

    /**
     * Keywords are checked before parsing, so "on", "off", "status" and "help" never reach
     * parseAmount. null or blank input reports status.
     */
    private static void handleCommand(String rawInput) {
        String input = rawInput == null ? "" : rawInput.trim();
        if (input.isEmpty() || input.equalsIgnoreCase("status")) {
            feedback(statusLine());
            return;
        }
        if (input.equalsIgnoreCase("on")) {
            enabled = true;
            saveConfig();
            feedback("§aPay filter ON§7 — hiding incoming payments below §f" + formatAmount(threshold));
            return;
        }
        if (input.equalsIgnoreCase("off")) {
            enabled = false;
            saveConfig();
            feedback("§cPay filter OFF§7 — all incoming payment notifications will show.");
            return;
        }
        if (input.equalsIgnoreCase("help")) {
            feedback("§dSable's Pay Filter§7: /payfilter 1m, 5m, 1b, on, off, status");
            return;
        }

        BigDecimal parsed = parseAmount(input);
        // Zero is accepted and effectively hides nothing, since the pattern never captures a
        // negative amount. Negative or unreadable input is rejected and leaves the state
        // unchanged.
        if (parsed == null || parsed.signum() < 0) {
            feedback("§cInvalid amount.§7 Examples: §f/payfilter 1m§7, §f/payfilter 5m§7, §f/payfilter 1b");
            return;
        }
        threshold = parsed;
        // Setting a threshold also switches the filter back on, and both values are saved
        // together.
        enabled = true;
        saveConfig();
        feedback("§aMinimum visible payment set to §f" + formatAmount(threshold) + "§7. Anything below it is hidden only on your screen.");
    }

    private static String statusLine() {
        return "§d" + MOD_NAME + "§7: " + (enabled ? "§aON" : "§cOFF") + "§7 | minimum visible: §f" + formatAmount(threshold);
    }

    /**
     * Removes "$", commas and spaces, then applies one trailing k/m/b/t/q multiplier. For example,
     * "$1,250k" becomes "1250k", then 1250 × 1000 = 1250000. A bare "k" leaves an empty string,
     * which BigDecimal rejects, so the result is null.
     */
    private static BigDecimal parseAmount(String value) {
        if (value == null) return null;
        String cleaned = value.trim().toLowerCase(Locale.ROOT)
            .replace("$", "")
            .replace(",", "")
            .replace(" ", "");
        if (cleaned.isEmpty()) return null;
        BigDecimal multiplier = BigDecimal.ONE;
        char suffix = cleaned.charAt(cleaned.length() - 1);
        switch (suffix) {
            case 'k' -> multiplier = new BigDecimal("1000");
            case 'm' -> multiplier = new BigDecimal("1000000");
            case 'b' -> multiplier = new BigDecimal("1000000000");
            case 't' -> multiplier = new BigDecimal("1000000000000");
            case 'q' -> multiplier = new BigDecimal("1000000000000000");
            default -> {
            }
        }
        if (suffix == 'k' || suffix == 'm' || suffix == 'b' || suffix == 't' || suffix == 'q') {
            cleaned = cleaned.substring(0, cleaned.length() - 1);
        }
        try {
            // stripTrailingZeros may give a scientific scale such as 1.25E+6; compareTo ignores
            // scale, and saveConfig writes toPlainString, so the stored value stays "1250000".
            return new BigDecimal(cleaned).multiply(multiplier).stripTrailingZeros();
        } catch (NumberFormatException invalid) {
            return null;
        }
    }

    /**
     * Picks the largest unit the absolute value reaches and truncates to four decimals. For
     * example, 1234567 / 1000000 = 1.2345 (rounded down) gives "$1.2345m", 2500000 gives "$2.5m",
     * and 999 gives "$999". The sign is kept because the division uses amount, not abs.
     */
    private static String formatAmount(BigDecimal amount) {
        if (amount == null) return "$0";
        BigDecimal abs = amount.abs();
        BigDecimal q = new BigDecimal("1000000000000000");
        BigDecimal t = new BigDecimal("1000000000000");
        BigDecimal b = new BigDecimal("1000000000");
        BigDecimal m = new BigDecimal("1000000");
        BigDecimal k = new BigDecimal("1000");
        if (abs.compareTo(q) >= 0) return "$" + compact(amount.divide(q, 4, RoundingMode.DOWN)) + "q";
        if (abs.compareTo(t) >= 0) return "$" + compact(amount.divide(t, 4, RoundingMode.DOWN)) + "t";
        if (abs.compareTo(b) >= 0) return "$" + compact(amount.divide(b, 4, RoundingMode.DOWN)) + "b";
        if (abs.compareTo(m) >= 0) return "$" + compact(amount.divide(m, 4, RoundingMode.DOWN)) + "m";
        if (abs.compareTo(k) >= 0) return "$" + compact(amount.divide(k, 4, RoundingMode.DOWN)) + "k";
        return "$" + amount.stripTrailingZeros().toPlainString();
    }

    private static String compact(BigDecimal amount) {
        return amount.stripTrailingZeros().toPlainString();
    }

    /**
     * A missing file is created with the current defaults. A present file overrides only what
     * parses: enabled is true only for a case-insensitive "true", and a threshold that is
     * unreadable or negative keeps the current value.
     */
    private static void loadConfig() {
        Properties props = new Properties();
        if (Files.isRegularFile(CONFIG_PATH)) {
            try (InputStream input = Files.newInputStream(CONFIG_PATH)) {
                props.load(input);
                enabled = Boolean.parseBoolean(props.getProperty("enabled", "true"));
                BigDecimal loaded = parseAmount(props.getProperty("threshold", DEFAULT_THRESHOLD.toPlainString()));
                if (loaded != null && loaded.signum() >= 0) threshold = loaded;
            } catch (IOException error) {
                // Reached only for IOException; nothing is assigned in that case, because load
                // runs before either field is set.
                log("Could not read config; using defaults: " + error);
            }
        } else {
            saveConfig();
        }
    }

    /**
     * Rewrites the whole file from the two volatile fields each time, so the stored state always
     * matches the in-memory state at the moment of the call.
     */
    private static void saveConfig() {
        Properties props = new Properties();
        props.setProperty("enabled", Boolean.toString(enabled));
        props.setProperty("threshold", threshold.toPlainString());
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (OutputStream output = Files.newOutputStream(CONFIG_PATH)) {
                props.store(output, MOD_NAME + " - client-side visual filter only");
            }
        } catch (IOException error) {
            log("Could not save config: " + error);
        }
    }

    /**
     * Tries the readable class and method names, then the alternate names. Returns null when both
     * lookups fail, and callers skip the scrub in that case.
     */
    private static Object getMinecraftClient() {
        try {
            Class<?> clientType = Class.forName("net.minecraft.client.MinecraftClient");
            return clientType.getMethod("getInstance").invoke(null);
        } catch (Throwable namedFailure) {
            try {
                Class<?> clientType = Class.forName("net.minecraft.class_310");
                return clientType.getMethod("method_1551").invoke(null);
            } catch (Throwable intermediaryFailure) {
                return null;
            }
        }
    }

    /**
     * For each name, it tries public fields first (getField, including inherited ones), then a
     * field declared directly on the runtime class with setAccessible. Only NoSuchFieldException
     * moves on to the next name; any other reflective error propagates at once.
     */
    private static Object readField(Object target, String... names) throws Exception {
        if (target == null) return null;
        Class<?> type = target.getClass();
        for (String name : names) {
            try {
                Field field;
                try {
                    field = type.getField(name);
                } catch (NoSuchFieldException missingPublic) {
                    field = type.getDeclaredField(name);
                    field.setAccessible(true);
                }
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        // Lists every tried name in the message, for example "a / b on SomeClass".
        throw new NoSuchFieldException(String.join(" / ", names) + " on " + type.getName());
    }

    /**
     * Mirrors readField. A null target is silently skipped, and boxed values such as the Integer 0
     * are unboxed by Field.set for primitive fields.
     */
    private static void writeField(Object target, Object value, String... names) throws Exception {
        if (target == null) return;
        Class<?> type = target.getClass();
        for (String name : names) {
            try {
                Field field;
                try {
                    field = type.getField(name);
                } catch (NoSuchFieldException missingPublic) {
                    field = type.getDeclaredField(name);
                    field.setAccessible(true);
                }
                field.set(target, value);
                return;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(String.join(" / ", names) + " on " + type.getName());
    }

    /**
     * Tries the readable names, then the alternate names. When there is no player, such as before
     * joining a world, the message goes to the log with its colour codes removed.
     */
    private static void feedback(String message) {
        if (tryFeedbackNamed(message)) return;
        if (tryFeedbackIntermediary(message)) return;
        log(stripFormatting(message));
    }

    private static boolean tryFeedbackNamed(String message) {
        try {
            Class<?> clientType = Class.forName("net.minecraft.client.MinecraftClient");
            Object client = clientType.getMethod("getInstance").invoke(null);
            Object player = clientType.getField("player").get(client);
            // A null player means there is no in-game chat to write to yet, so the next route is
            // tried.
            if (player == null) return false;
            Class<?> textType = Class.forName("net.minecraft.text.Text");
            Object text = textType.getMethod("literal", String.class).invoke(null, message);
            player.getClass().getMethod("sendMessage", textType, boolean.class).invoke(player, text, false);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean tryFeedbackIntermediary(String message) {
        try {
            Class<?> clientType = Class.forName("net.minecraft.class_310");
            Object client = clientType.getMethod("method_1551").invoke(null);
            Object player = clientType.getField("field_1724").get(client);
            if (player == null) return false;
            Class<?> textType = Class.forName("net.minecraft.class_2561");
            Object text = textType.getMethod("method_43470", String.class).invoke(null, message);
            Class<?> playerType = Class.forName("net.minecraft.class_1657");
            playerType.getMethod("method_7353", textType, boolean.class).invoke(player, text, false);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Lets command lambdas throw checked reflective exceptions, which newCommandProxy catches.
     */
    private interface CommandAction {
        int run(Object context) throws Exception;
    }

    private static Object newCommandProxy(Class<?> commandType, CommandAction action) {
        return Proxy.newProxyInstance(
            commandType.getClassLoader(),
            new Class<?>[] {commandType},
            (proxy, method, args) -> {
                if (isObjectMethod(method)) return handleObjectMethod(proxy, method, args);
                // Only the single-argument, int-returning run method executes the action; a thrown
                // error is reported to the player and logged, and 0 is returned as the command
                // result.
                if (method.getReturnType() != int.class || args == null || args.length != 1) {
                    return defaultValue(method.getReturnType());
                }
                try {
                    return action.run(args[0]);
                } catch (Throwable error) {
                    feedback("§cPay filter command error. Check latest.log.");
                    log("Command error: " + error);
                    return 0;
                }
            }
        );
    }

    private static void registerEventListener(Object event, Object listener) throws Exception {
        invokeOneArg(event, "register", listener);
    }

    /**
     * Prefers the first public one-argument method with that name whose parameter type accepts the
     * argument's class; otherwise it uses the first name-and-arity match. arg must be non-null
     * because its class is read.
     */
    private static Object invokeOneArg(Object target, String methodName, Object arg) throws Exception {
        Method method = null;
        for (Method candidate : target.getClass().getMethods()) {
            if (!candidate.getName().equals(methodName) || candidate.getParameterCount() != 1) continue;
            Class<?> parameterType = candidate.getParameterTypes()[0];
            if (parameterType.isAssignableFrom(arg.getClass())) {
                method = candidate;
                break;
            }
            if (method == null) method = candidate;
        }
        if (method == null) throw new NoSuchMethodException(methodName + " on " + target.getClass().getName());
        // Public methods on non-public implementation classes can still fail invoke without this
        // call.
        method.setAccessible(true);
        return method.invoke(target, arg);
    }

    private static boolean isObjectMethod(Method method) {
        return method.getDeclaringClass() == Object.class;
    }

    /**
     * Proxies answer toString, hashCode and equals locally with identity semantics. Routing them
     * to the listener logic would return null for hashCode's int result and throw.
     */
    private static Object handleObjectMethod(Object proxy, Method method, Object[] args) {
        return switch (method.getName()) {
            case "toString" -> MOD_NAME + " proxy";
            case "hashCode" -> System.identityHashCode(proxy);
            case "equals" -> proxy == (args == null || args.length == 0 ? null : args[0]);
            default -> null;
        };
    }

    /**
     * Proxy handlers must return a boxed value of the right primitive type. void.class also counts
     * as primitive and falls through to null, which is what a void method needs.
     */
    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive()) return null;
        if (type == boolean.class) return false;
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0F;
        if (type == double.class) return 0D;
        if (type == char.class) return '\0';
        return null;
    }

    private static String stripFormatting(String message) {
        // Removes each "§" together with its single following code character. For example, "§aON§7
        // |" becomes "ON |".
        return message == null ? "" : message.replaceAll("§[0-9A-FK-ORa-fk-or]", "");
    }

    /**
     * Writes to standard output with a fixed prefix; this is also the last-resort route for
     * feedback.
     */
    private static void log(String message) {
        System.out.println("[DrarorenPayFilter] " + message);
    }
}
