// Stand-in for Minecraft's Language: the loaded en_us translations and their lookup.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.network.chat.Component;

public final class Language {
    private static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private static volatile Map<String, String> table = Map.of();

    private Language() {}

    /**
     * Replaces the translations with those in assets/&lt;ns&gt;/lang/en_us.json for each namespace,
     * read from the context class loader. A namespace without the file adds nothing.
     */
    public static void load(Collection<String> namespaces) {
        Map<String, String> loaded = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (String namespace : namespaces) {
            String path = "assets/" + namespace + "/lang/en_us.json";
            try (InputStream in = loader.getResourceAsStream(path)) {
                if (in == null) continue;
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet())
                        loaded.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read " + path, e);
            }
        }
        table = Map.copyOf(loaded);
    }

    public static boolean has(String key) { return table.containsKey(key); }

    /** The translation of key, or the key itself when there is none. */
    public static String lookup(String key) { return table.getOrDefault(key, key); }

    /**
     * Translates key and fills its placeholders: %s takes the next argument, %N$s the Nth, %% is
     * a percent sign. A Component argument contributes its getString(). A placeholder without a
     * matching argument, or of another kind, is left as written. A missing key yields the key.
     */
    public static String format(String key, Object[] args) {
        String pattern = table.get(key);
        if (pattern == null) return key;
        if (args == null) args = new Object[0];
        Matcher m = PLACEHOLDER.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement = m.group();
            if (m.group(2).equals("%") && m.group(1) == null) replacement = "%";
            else if (m.group(2).equals("s")) {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (index >= 0 && index < args.length) {
                    Object arg = args[index];
                    replacement = arg instanceof Component c ? c.getString() : String.valueOf(arg);
                }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }
}
