// Stand-in for Minecraft's MinecraftServer (dgmodules stubs).
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.*;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import standin.host.ClasspathResources;

public class MinecraftServer {
    private final RegistryAccess.Frozen registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final RecipeManager recipeManager = new RecipeManager();
    private final ResourceManager resourceManager = new ClasspathResources(PackType.SERVER_DATA);
    private int tickCount;
    private boolean pvp = true;
    private boolean running = true;

    /** disk: the world's saved files, kept by the caller across restarts. */
    public MinecraftServer(Map<String, CompoundTag> disk) {
        // Only the overworld exists in this stub, unlike Minecraft, which also creates the nether
        // and the end, so getLevel for those dimensions returns null here.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, disk));
        reloadRecipes();
    }

    /** Loads every data/<namespace>/recipe/*.json of the classpath into the recipe manager. */
    public void reloadRecipes() {
        Map<ResourceLocation, JsonElement> jsons = new LinkedHashMap<>();
        // Recipes are read straight from the classpath with no pack ordering, and an unreadable
        // file aborts the whole reload with UncheckedIOException, where Minecraft logs and skips
        // it.
        resourceManager.listResources("recipe", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            try (Reader reader = resource.openAsReader()) {
                String path = file.getPath();
                jsons.put(file.withPath(path.substring("recipe/".length(), path.length() - ".json".length())), JsonParser.parseReader(reader));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        recipeManager.apply(jsons);
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public RegistryAccess.Frozen registryAccess() { return registryAccess; }
    public int getTickCount() { return tickCount; }
    public boolean isPvpAllowed() { return pvp; }
    public void setPvpAllowed(boolean pvp) { this.pvp = pvp; }
    public boolean isRunning() { return running; }

    /** One tick: ServerTickEvent.Pre, tick count, every level, ServerTickEvent.Post. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        ++tickCount;
        for (ServerLevel level : levels.values()) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    public void saveEverything() { levels.values().forEach(ServerLevel::save); }

    /** ServerStoppingEvent, players leave, levels save, LevelEvent.Unload per level. */
    public void stopServer() {
        if (!running) return;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.removeAll();
        saveEverything();
        for (ServerLevel level : levels.values()) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        running = false;
    }
}
