// Stands in for the NetEase IM SDK (NIM): the file storage scenes with how many days their files are kept (0: forever).
package com.netease.nimlib.sdk;

import java.util.HashMap;
import java.util.Map;

public class NosTokenSceneConfig {
    private final Map<String, Integer> scenes = new HashMap<>();

    public NosTokenSceneConfig appendCustomScene(String scene, int expireDays) {
        scenes.put(scene, expireDays);
        return this;
    }
}
