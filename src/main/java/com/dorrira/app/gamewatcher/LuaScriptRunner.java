/*
 * Fetches a script from ServerConfig.serverUrl, checks a fixed header, decodes the body through
 * CipherHolder and runs it in one shared luaj Globals. Afterwards runCheck calls the script's
 * global check function with the scanned apps. loadScript must finish first, because runTestScript
 * and runCheck both read luaGlobals, which stays null until it runs. The public initialized flag
 * tells callers whether loading has succeeded.
 */
package com.dorrira.app.gamewatcher;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import com.dorrira.app.gamewatcher.util.CipherHolder;
import com.dorrira.app.gamewatcher.util.HttpResponse;
import com.dorrira.app.gamewatcher.util.HttpUtil;
import com.dorrira.app.gamewatcher.util.Logger;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaScriptRunner {

    /**
     * Shared by every later call; loadScript replaces it with fresh standard globals each time it
     * runs.
     */
    private static Globals luaGlobals;
    /**
     * Set only at the end of loadScript, after the chunk and the test function have run.
     * WatchManager reads it to decide whether to check apps or to load the script.
     */
    public static boolean initialized = false;

    public static void loadScript() throws UnsupportedEncodingException {

        HttpResponse response = HttpUtil.request(ServerConfig.serverUrl, "GET", new HashMap<String, String>(), "UTF-8");
        byte[] retbytes = response.bytes;
        // The body must begin with these bytes; otherwise loading stops with a RuntimeException,
        // which WatchManager.ensureInitialized catches.
        byte[] magic = new byte[] {'w', 'e', 'n', 'y', 'f'};
        for (int i = 0; i < magic.length; i++) {
            if (retbytes[i] != magic[i]) {
                throw new RuntimeException("not encrypt.");
            }
        }

        // Three CipherHolder passes run in this order, with keys 101, 18 and 15.
        retbytes = CipherHolder.convertBytes(retbytes, 101);
        retbytes = CipherHolder.convertBytes(retbytes, 101 - 83);
        retbytes = CipherHolder.convertBytes(retbytes, 30 - 15);

        // Starts at offset 5 to drop the five header bytes checked above.
        response.content = new String(retbytes, 5, retbytes.length - 5, "UTF-8");

        String script = CipherHolder.convertString(response.content);

        Logger.debug("LocalScript", "----------- lua -----------");
        luaGlobals = JsePlatform.standardGlobals();
        //use luaj
        LuaValue chunk = loadChunk(script, "fzb",
                new String[]{}, 0);
        Varargs args = setupArgs("fzb", null, 0, luaGlobals);
        try {
            // A Lua error in the chunk is only logged, so loading goes on. runTestScript sits
            // outside this try, so a failure there leaves loadScript without setting initialized.
            chunk.invoke(args);
        } catch(LuaError e) {
            Logger.errorWithException("LocalScript", e.getMessage(), e);
        }
        runTestScript();

        //init success
        initialized = true;
        Logger.debug("LocalScript", "lua init = " + initialized);
    }

    public static void runTestScript() {
        // calls the script's test function
        LuaValue[] luaArgs = new LuaValue[]{LuaString.valueOf("hello lua.")};
        // Passes one string to the script's global test function. If the script defines no such
        // function, invoking nil raises a LuaError.
        luaGlobals.get("test").invoke(luaArgs);
    }

    /**
     * Builds three parallel Lua lists in the order of apps: package names, labels and versions. It
     * passes them as the three arguments to the script's check function and returns the result as
     * a Java string. On a LuaError it returns null, and dealApp then names the last app processed
     * before the error.
     */
    public static String runCheck(List<AppInfo> apps) {
        AppInfo dealApp = null;
        try {
            //eval script
            LuaValue[] luaContent = new LuaValue[3];
            LuaValue[] packageNames = new LuaValue[apps.size()];
            LuaValue[] names = new LuaValue[apps.size()];
            LuaValue[] versions = new LuaValue[apps.size()];
            int idx = 0;
            for (AppInfo ap : apps) {
                dealApp = ap;
                Logger.warn("LocalScript", ap + "");
                packageNames[idx] = LuaValue.valueOf(ap.getPkName());
                names[idx] = LuaValue.valueOf(ap.getName());
                versions[idx] = LuaValue.valueOf(ap.getVersion());
                idx += 1;
            }
            luaContent[0] = LuaValue.listOf(packageNames);
            luaContent[1] = LuaValue.listOf(names);
            luaContent[2] = LuaValue.listOf(versions);

            return luaGlobals.get("check").invoke(luaContent).tojstring();

        } catch (LuaError e) {
            Logger.warn("LocalScript", dealApp +  " error ");
            Logger.errorWithException("LocalScript", "error. " + e.getMessage(), e);
        }
        return null;
    }

    private static LuaValue loadChunk(String script, String f, String[] cmd, int first) {
        // Returns null when compilation fails, after logging the error.
        LuaValue chunk = null;
        try {
            chunk = luaGlobals.load(script, f, luaGlobals);
        } catch (Exception e) {
            Logger.errorWithException("LocalScript", e.getMessage(), e);
        }
        return chunk;
    }

    /**
     * Sets up the script.name varargs value
     */
    private static Varargs setupArgs(String script, String[] args, int firstarg, LuaValue globals) {
        Varargs arg;
        // With null args, which is what loadScript passes, the chunk gets no arguments and the
        // global arg is left unset. Otherwise each entry is stored at i - firstarg, with the
        // script name at index 0 and "luaj" at index -1.
        if (args == null) {
            arg = LuaValue.NONE;
        } else {
            final LuaTable argtable = LuaValue.tableOf();
            for (int i = 0; i < args.length; i++)
                argtable.set(i - firstarg, LuaValue.valueOf(args[i]));
            argtable.set(0, LuaValue.valueOf(script));
            argtable.set(-1, LuaValue.valueOf("luaj"));
            globals.set("arg", argtable);
            arg = argtable.unpack();
        }
        return arg;
    }
}
