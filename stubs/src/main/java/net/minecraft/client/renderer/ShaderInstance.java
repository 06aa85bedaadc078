// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance (dgmodules stubs): reads a core shader's json and programs; no GL.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final String name;
    private final VertexFormat vertexFormat;
    private final Map<String, Uniform> uniforms = new HashMap<>();

    /** Reads assets/<ns>/shaders/core/<path>.json and checks its "vertex"/"fragment" programs exist; IOException when absent or bad. */
    public ShaderInstance(ResourceProvider provider, ResourceLocation shaderLocation, VertexFormat vertexFormat) throws IOException {
        this.name = shaderLocation.toString();
        this.vertexFormat = vertexFormat;
        ResourceLocation json = shaderLocation.withPath("shaders/core/" + shaderLocation.getPath() + ".json");
        try (Reader reader = provider.openAsReader(json)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (String program : new String[] {"vertex.vsh", "fragment.fsh"}) {
                ResourceLocation id = ResourceLocation.parse(root.get(program.substring(0, program.indexOf('.'))).getAsString());
                // Minecraft compiles and links these programs; here the resource is only looked
                // up, so a missing file fails but its source is never checked.
                provider.getResourceOrThrow(id.withPath("shaders/core/" + id.getPath() + program.substring(program.indexOf('.'))));
            }
            if (root.has("uniforms")) {
                for (JsonElement element : root.getAsJsonArray("uniforms")) {
                    JsonObject u = element.getAsJsonObject();
                    // Only the name and count are kept; the type and values that Minecraft reads
                    // are ignored.
                    uniforms.put(u.get("name").getAsString(), new Uniform(u.get("name").getAsString(), u.has("count") ? u.get("count").getAsInt() : 1));
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader " + json, e);
        }
    }

    public String getName() { return name; }
    public VertexFormat getVertexFormat() { return vertexFormat; }
    public Uniform getUniform(String name) { return uniforms.get(name); }
}
