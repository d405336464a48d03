/*
 * Checks HugPlaceholder's heart placeholder without a running host: the built classes under
 * target/classes are loaded in their own class loader, a MarriageManager is built over a
 * HugDataStore read from a temporary hug-fabric.json, and the static resolve and replace methods
 * are called by reflection. Both sample players are married to themselves, with their colors and
 * symbols stored under "<uuid>_self" keys.
 */
package de.bridedex.hug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** HugPlaceholder has no host hook: its public static methods are called on the built classes. */
class HugPlaceholderTest {

    @Test
    void heartIsEscapedAndInvalidColorsFallBackToDarkRed(@TempDir Path dir) throws Exception {
        UUID alice = id("Alice"), bob = id("Bob");
        // In the file, Alice's symbol is a\<3 with one backslash and her color is padded with
        // spaces; Bob's color is a three-digit hex.
        Path data = Files.writeString(dir.resolve("hug-fabric.json"), "{\"marriages\":{\"" + alice + "\":\"" + alice + "\",\""
                + bob + "\":\"" + bob + "\"},\"heartColors\":{\"" + alice + "_self\":\" #FF00AA \",\"" + bob + "_self\":\"#fff\"},"
                + "\"heartSymbols\":{\"" + alice + "_self\":\"a\\\\<3\",\"" + bob + "_self\":\"♥\"}}");
        // The basedir system property locates the module's compiled classes.
        try (URLClassLoader mod = new URLClassLoader(new URL[] {Path.of(System.getProperty("basedir"), "target", "classes").toUri().toURL()},
                getClass().getClassLoader())) {
            Class<?> store = mod.loadClass("de.bridedex.hug.HugDataStore"), manager = mod.loadClass("de.bridedex.hug.MarriageManager");
            Object marriages = manager.getConstructor(store).newInstance(store.getConstructor(Path.class).newInstance(data));
            Class<?> placeholder = mod.loadClass("de.bridedex.hug.HugPlaceholder");
            Method resolve = placeholder.getMethod("resolve", UUID.class, manager);
            Method replace = placeholder.getMethod("replace", String.class, UUID.class, manager);

            // a\<3 becomes a\\\<3: the backslash is doubled and < gets its own backslash; the
            // color is trimmed and lower-cased.
            assertEquals("<color:#ff00aa>a\\\\\\<3</color>", resolve.invoke(null, alice, marriages));
            // #fff is not accepted, so the color falls back to dark_red; ♥ needs no escaping.
            assertEquals("<color:dark_red>♥</color>", resolve.invoke(null, bob, marriages));
            // An unmarried player and a null manager both get the default escaped <3 in dark_red.
            assertEquals("<color:dark_red>\\<3</color>", resolve.invoke(null, id("Carol"), marriages));
            assertEquals("<color:dark_red>\\<3</color>", resolve.invoke(null, alice, null));
            // replace substitutes every %hug_heart% in the text, and a null text gives null.
            assertEquals("<color:dark_red>♥</color> and <color:dark_red>♥</color>!",
                    replace.invoke(null, "%hug_heart% and %hug_heart%!", bob, marriages));
            assertNull(replace.invoke(null, null, bob, marriages));
        }
    }

    static UUID id(String name) {
        return UUID.fromString(HostCase.uuid(name));
    }
}
