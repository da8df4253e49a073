/*
 * Runs under Robolectric with the app's own assets and resources to check three tools:
 * ConfigManager reading the bundled config and failing on an absent or truncated file, every
 * resource name the main sources look up by string literal, and SpUtils reading back stored
 * values. The resource check scans the text under src/main/java with regexes, so it depends on the
 * working directory being the module root.
 */
package com.kr.libcommon.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetManager;

import com.kr.libcommon.model.ConfingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Config loading, the resources looked up by name, and SpUtils, in the app as Robolectric starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonToolsTest {

    @Test
    public void shippedConfigIsReadAndAMissingOrBrokenOneIsNot() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // readLoginParams returns 0 on success; the getters below report what it parsed from the
        // bundled asset.
        assertEquals(0, ConfigManager.GetInstance().readLoginParams(app));
        ConfingInfo config = CommonUtils.getConfig();
        assertEquals("http://127.0.0.1:18080", config.getKr_host());
        assertEquals("http://127.0.0.1:18081", config.getKrStandByHost());
        assertEquals("1001", ConfigManager.GetInstance().getGameID());
        assertEquals("1", ConfigManager.GetInstance().getChannelID());

        // Assets without the file (the framework's only), or with a broken one made here:
        // start-up must see a failure.
        AssetManager noFile = ReflectionHelpers.callConstructor(AssetManager.class);
        assertNotEquals(0, ConfigManager.GetInstance().readLoginParams(withAssets(noFile)));
        // The temporary archive holds a config entry cut off after its first key, so its JSON
        // cannot be parsed; addAssetPath is reached through ReflectionHelpers to mount it.
        Path apk = Files.createTempFile("test", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/kr_sdk_config.json"));
            zip.write("{\"kr_host\":".getBytes());
        }
        AssetManager brokenFile = ReflectionHelpers.callConstructor(AssetManager.class);
        ReflectionHelpers.callInstanceMethod(brokenFile, "addAssetPath",
                ReflectionHelpers.ClassParameter.from(String.class, apk.toString()));
        assertNotEquals(0, ConfigManager.GetInstance().readLoginParams(withAssets(brokenFile)));
    }

    /**
     * Wraps the given assets in a bare Application so readLoginParams sees only those; nothing
     * else of the Application is set up.
     */
    private static Application withAssets(AssetManager assets) {
        return new Application() {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    /**
     * Every resource the code looks up by a literal name (ResourcesUtil, the warning dialog's
     * text setters, findViewByIdRes, showShortByRes) is in the app.
     */
    @Test
    public void namesTheCodeLooksUpResolve() throws IOException {
        // Each entry pairs a pattern with a resource type; group 2 is always the name, and a null
        // type means the type comes from group 1 of the first pattern.
        String[][] lookups = {
                {"ResourcesUtil\\.get(IdId|LayoutId|StyleId|RawId|DrawableId|String)\\([^;\"]*?\"(\\w+)\"\\s*\\)", null},
                {"set(Title|Message|PositiveBtn|NegativeBtn)ResId\\(\\s*\"(\\w+)\"", "string"},
                {"(findViewByIdRes)\\(\\s*\"(\\w+)\"", "id"},
                {"(showShortByRes)\\([^;\"]*?\"(\\w+)\"", "string"},
        };
        Application app = RuntimeEnvironment.getApplication();
        List<String> missing = new ArrayList<>();
        int checked = 0;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                String code = new String(Files.readAllBytes(file));
                for (String[] lookup : lookups) {
                    Matcher m = Pattern.compile(lookup[0]).matcher(code);
                    while (m.find()) {
                        // The method suffix of the first pattern gives the type: LayoutId loses Id
                        // and becomes layout, DrawableId becomes drawable, String just becomes
                        // string, and IdId maps to id.
                        String type = lookup[1] != null ? lookup[1] : m.group(1).equals("IdId") ? "id"
                                : m.group(1).replaceAll("Id$", "").toLowerCase();
                        checked++;
                        if (app.getResources().getIdentifier(m.group(2), type, app.getPackageName()) == 0) {
                            missing.add(type + "/" + m.group(2) + " (" + file.getFileName() + ")");
                        }
                    }
                }
            }
        }
        // The lower bound keeps the check from passing when the patterns match nothing, which
        // would leave missing empty.
        assertTrue("too few lookups found: " + checked, checked > 80);
        // Comparing the list's text puts every missing type/name and its file into the failure
        // message.
        assertEquals("[]", missing.toString());

        // A null context falls back to the Application (ConfigManager.getFacebookID's lookup);
        // an unknown name gives "" and 0.
        assertEquals("fb1001", ConfigManager.GetInstance().getFacebookID());
        // Worked fallbacks for an unknown name: getString gives "" and getLayoutId gives 0.
        assertEquals("", ResourcesUtil.getString(null, "test_no_such_string"));
        assertEquals(0, ResourcesUtil.getLayoutId(app, "test_no_such_layout"));
    }

    @Test
    public void spUtilsReadsBackBooleansAndTextAsTheCallersStoreThem() {
        // The agreement and the token flag are stored through putValue(String, Object).
        SpUtils.putValue("test_flag", (Object) true);
        assertTrue(SpUtils.getBoolean("test_flag", false));
        SpUtils.putValue("test_flag", (Object) false);
        assertFalse(SpUtils.getBoolean("test_flag", true));
        SpUtils.putValue("test_text", "p1");
        assertEquals("p1", SpUtils.getString("test_text", ""));
        // An unset key returns the caller's default.
        assertEquals("none", SpUtils.getString("test_unset", "none"));
    }
}
