// Stand-in for DataFixerUpper's com.mojang.serialization.JsonOps (dgmodules stubs): Gson JsonElement, the codecs' own format.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    public JsonElement fromJson(JsonElement json) {
        return json;
    }

    public JsonElement toJson(JsonElement value) {
        return value;
    }
}
