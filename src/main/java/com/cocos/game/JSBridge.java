package com.cocos.game;

import com.cocos.lib.CocosJavascriptJavaBridge;

import org.json.JSONObject;

import java.util.Map;

/**
 * Answers a script call: the map goes back as JSON, with the call's callback id, in one script
 * for the engine.
 */
public class JSBridge {
    private final int callbackId;

    public JSBridge(int callbackId) {
        this.callbackId = callbackId;
    }

    /** Hook for the answer's JSON, called by resolve(map). */
    public void customResolve(String json) {
    }

    /**
     * The instance form lets customResolve see the JSON before the engine runs it.
     */
    public void resolve(Map<String, Object> map) {
        String json = new JSONObject(map).toString();
        customResolve(json);
        evalResolve(callbackId, json);
    }

    /**
     * The static form never calls customResolve.
     */
    public static void resolve(int callbackId, Map<String, Object> map) {
        evalResolve(callbackId, new JSONObject(map).toString());
    }

    private static void evalResolve(int callbackId, String json) {
        // The JSON goes in as a literal: id 41 with {} gives JSBridge.resolve(41,{});
        CocosJavascriptJavaBridge.evalString("JSBridge.resolve(" + callbackId + "," + json + ");");
    }
}
