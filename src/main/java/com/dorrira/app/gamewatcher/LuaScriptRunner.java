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

    private static Globals luaGlobals;
    public static boolean initialized = false;

    public static void loadScript() throws UnsupportedEncodingException {

        HttpResponse r = HttpUtil.request(ServerConfig.serverUrl, "GET", new HashMap<String, String>(), "UTF-8");
        byte[] retbytes = r.bytes;
        byte[] magic = new byte[] {'w', 'e', 'n', 'y', 'f'};
        for (int i = 0; i < magic.length; i++) {
            if (retbytes[i] != magic[i]) {
                throw new RuntimeException("not encrypt.");
            }
        }

        retbytes = CipherHolder.convertBytes(retbytes, 101);
        retbytes = CipherHolder.convertBytes(retbytes, 101 - 83);
        retbytes = CipherHolder.convertBytes(retbytes, 30 - 15);

        r.content = new String(retbytes, 5, retbytes.length - 5, "UTF-8");

        String middleText = CipherHolder.convertString(r.content);

        Logger.debug("LocalScript", "----------- lua -----------");
        luaGlobals = JsePlatform.standardGlobals();
        //use luaj
        LuaValue chunk = loadChunk(middleText, "fzb",
                new String[]{}, 0);
        Varargs args = setupArgs("fzb", null, 0, luaGlobals);
        try {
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
        luaGlobals.get("test").invoke(luaArgs);
    }

    public static String runCheck(List<AppInfo> apps) {
        AppInfo dealApp = null;
        try {
            //eval script
            LuaValue[] luaContent = new LuaValue[3];
            LuaValue[] cpns = new LuaValue[apps.size()];
            LuaValue[] cns = new LuaValue[apps.size()];
            LuaValue[] cvs = new LuaValue[apps.size()];
            int idx = 0;
            for (AppInfo ap : apps) {
                dealApp = ap;
                Logger.warn("LocalScript", ap + "");
                cpns[idx] = LuaValue.valueOf(ap.getPkName());
                cns[idx] = LuaValue.valueOf(ap.getName());
                cvs[idx] = LuaValue.valueOf(ap.getVersion());
                idx += 1;
            }
            luaContent[0] = LuaValue.listOf(cpns);
            luaContent[1] = LuaValue.listOf(cns);
            luaContent[2] = LuaValue.listOf(cvs);

            final String rets = luaGlobals.get("check").invoke(luaContent).tojstring();
            return rets;

        } catch (LuaError e) {
            Logger.warn("LocalScript", dealApp +  " error ");
            Logger.errorWithException("LocalScript", "error. " + e.getMessage(), e);
        }
        return null;
    }

    private static LuaValue loadChunk(String script, String f, String[] cmd, int first) {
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
    private static Varargs setupArgs(String script, String[] threeargs, int firstarg, LuaValue globals) {
        Varargs arg;
        if (threeargs == null) {
            arg = LuaValue.NONE;
        } else {
            final LuaTable argtable = LuaValue.tableOf();
            for (int i = 0; i < threeargs.length; i++)
                argtable.set(i - firstarg, LuaValue.valueOf(threeargs[i]));
            argtable.set(0, LuaValue.valueOf(script));
            argtable.set(-1, LuaValue.valueOf("luaj"));
            globals.set("arg", argtable);
            arg = argtable.unpack();
        }
        return arg;
    }
}
