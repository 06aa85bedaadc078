// Stand-in for Minecraft's Resource (dgmodules stubs): one file of the classpath.
package net.minecraft.server.packs.resources;

import java.io.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Resource {
    private final URL url;

    /** Vanilla takes the pack and a stream supplier. */
    public Resource(URL url) { this.url = url; }

    public String sourcePackId() { return url.toString(); }
    public InputStream open() throws IOException { return url.openStream(); }
    public BufferedReader openAsReader() throws IOException { return new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8)); }
}
