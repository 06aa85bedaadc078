// Stand-in for Minecraft's ServerPlayer (dgmodules stubs): connection, spawn protection, pvp rule.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public int spawnInvulnerableTime = 60;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public boolean isFakePlayer() { return false; }
    public boolean isPvpAllowed() { return server.isPvpAllowed(); }

    public boolean setGameMode(GameType mode) {
        if (gameType == mode) return false;
        // Only the field changes here; Minecraft also updates the abilities and tells the client.
        gameType = mode;
        return true;
    }

    @Override
    public boolean canHarmPlayer(Player other) { return isPvpAllowed() && super.canHarmPlayer(other); }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        if (spawnInvulnerableTime > 0 && !source.bypassesInvulnerability()) return false;
        if (source.getEntity() instanceof Player attacker && !canHarmPlayer(attacker)) return false;
        return super.hurt(source, amount);
    }

    /** Declared here as in vanilla (mixin target); the stand-in keeps LivingEntity's death (event first, kill credit). */
    @Override
    public void die(DamageSource source) { super.die(source); }

    @Override
    public void tick() {
        if (spawnInvulnerableTime > 0) --spawnInvulnerableTime;
        super.tick();
        if (containerMenu != null) containerMenu.broadcastChanges();
    }

    /** Respawn copy: game mode and settings; the inventory too when keepEverything. */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        gameType = that.gameType;
        modelCustomisation = that.modelCustomisation;
        setMainArm(that.getMainArm());
        // Health, food and experience are never copied here, even when keepEverything is true,
        // unlike Minecraft.
        for (int i = 0; keepEverything && i < getInventory().getContainerSize(); i++) getInventory().setItem(i, that.getInventory().getItem(i));
    }
}
