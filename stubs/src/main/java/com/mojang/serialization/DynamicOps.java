// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps (dgmodules stubs): codecs work on Gson JSON; an ops converts its format from/to JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface DynamicOps<T> {
    T fromJson(JsonElement json);

    JsonElement toJson(T value);
}
