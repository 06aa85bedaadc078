// Stand-in host (dgmodules stubs): the one in-process client, mirroring a server player; ticks, input and frames.
package standin.host;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;

/** Each tick starts with server-to-client copies (game time, held items, mirrored entities) and ends by sending the local player's position and rotation. */
public final class StandInClient {
    public record HandDraw(InteractionHand hand, ItemStack stack) { }

    private final Minecraft minecraft = Minecraft.getInstance();
    private final ServerPlayer serverPlayer;
    private final ClientLevel level;
    private final LocalPlayer player;
    private final Camera camera = new Camera();
    private final Map<Entity, Entity> mirrors = new LinkedHashMap<>();
    private final List<HandDraw> handDraws = new ArrayList<>();

    private StandInClient(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        minecraft.setScreen(null);
        minecraft.getSoundManager().stop();
        level = new ClientLevel(serverPlayer.level().dimension(), serverPlayer.registryAccess());
        player = new LocalPlayer(minecraft, level, new GameProfile(serverPlayer.getUUID(), serverPlayer.getGameProfile().getName()));
        add(serverPlayer, player);
        minecraft.level = level;
        minecraft.player = player;
        minecraft.levelRenderer.setLevel(level);
        Network.connect(serverPlayer, player);
        syncFromServer();
    }

    /** A new client for this server player (replacing any earlier one), linked through Network. */
    public static StandInClient connect(ServerPlayer serverPlayer) { return new StandInClient(serverPlayer); }

    public Minecraft minecraft() { return minecraft; }
    public ClientLevel level() { return level; }
    public LocalPlayer player() { return player; }
    public Camera camera() { return camera; }

    /** A client copy of a server entity from its type's factory (players: RemotePlayer), kept in sync each tick. */
    public Entity mirror(Entity serverEntity) {
        Entity copy = serverEntity instanceof Player p ? new RemotePlayer(level, p.getGameProfile()) : serverEntity.getType().create(level);
        if (copy == null) throw new IllegalArgumentException("No client factory for " + serverEntity.getType());
        mirrors.put(serverEntity, copy);
        return add(serverEntity, copy);
    }

    private Entity add(Entity from, Entity to) {
        to.setId(from.getId());
        to.setUUID(from.getUUID());
        copy(from, to);
        to.setOldPosAndRot();
        level.addEntity(to);
        return to;
    }

    private static void copy(Entity from, Entity to) {
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        copyItems(from, to);
    }

    private static void copyItems(Entity from, Entity to) {
        if (from instanceof LivingEntity a && to instanceof LivingEntity b) {
            // Only the two hand slots are copied; armour is not mirrored to the client as vanilla
            // equipment updates would do.
            for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
                if (!ItemStack.matches(a.getItemBySlot(slot), b.getItemBySlot(slot))) b.setItemSlot(slot, a.getItemBySlot(slot).copy());
            }
        }
    }

    public void holdUse(boolean down) { minecraft.options.keyUse.setDown(down); }

    public void sneak(boolean down) {
        minecraft.options.keyShift.setDown(down);
        if (down) InputConstants.KEYS_DOWN.add(InputConstants.KEY_LSHIFT);
        else InputConstants.KEYS_DOWN.remove(InputConstants.KEY_LSHIFT);
    }

    /** Cursor movement in pixels, turned into a player turn at the next tick or frame. */
    public void moveMouse(double dx, double dy) { minecraft.mouseHandler.onMove(dx, dy); }

    public void tick() {
        syncFromServer();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        minecraft.mouseHandler.handleAccumulatedMovement();
        level.tickEntities();
                // The client's position and rotation are written straight onto the server player,
                // with no movement packet and none of the server-side movement checks that vanilla
                // applies.
                serverPlayer.setPos(player.getX(), player.getY(), player.getZ());
        serverPlayer.setYRot(player.getYRot());
        serverPlayer.setXRot(player.getXRot());
        minecraft.getSoundManager().tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void syncFromServer() {
        level.setGameTime(serverPlayer.level().getGameTime());
        copyItems(serverPlayer, player);
        mirrors.entrySet().removeIf(e -> {
            if (e.getKey().isRemoved()) level.removeEntity(e.getValue().getId(), e.getKey().getRemovalReason());
            else copy(e.getKey(), e.getValue());
            return e.getKey().isRemoved();
        });
    }

    /** One frame (the record of the last one is cleared first): the level, then in first person the hands. */
    public void renderFrame(float partialTick) {
        rendered().clearRecord();
        handDraws.clear();
        minecraft.getItemRenderer().draws().clear();
        minecraft.timer().partialTick = partialTick;
        minecraft.mouseHandler.handleAccumulatedMovement();
        boolean firstPerson = minecraft.options.getCameraType().isFirstPerson();
        camera.setup(player, !firstPerson, partialTick);
        float deg = (float) Math.PI / 180;
        // Field of view and aspect ratio are fixed at 70 degrees and 854 by 480, instead of
        // following the FOV option and the window size as vanilla does.
        Matrix4f projection = new Matrix4f().setPerspective(70 * deg, 854 / 480F, 0.05F, 1024.0F);
        minecraft.levelRenderer.renderLevel(minecraft.getTimer(), camera,
                new Matrix4f().rotationXYZ(camera.getXRot() * deg, camera.getYRot() * deg + (float) Math.PI, 0), projection);
        if (!firstPerson) return;
        RenderSystem.setModelViewMatrix(new Matrix4f());
        MultiBufferSource.BufferSource buffers = rendered();
        int light = minecraft.getEntityRenderDispatcher().getPackedLightCoords(player, partialTick);
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            PoseStack pose = new PoseStack();
            if (NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, pose, buffers, light, partialTick, 0, stack)).isCanceled()) continue;
            handDraws.add(new HandDraw(hand, stack));
            boolean right = (hand == InteractionHand.MAIN_HAND) == (player.getMainArm() == HumanoidArm.RIGHT);
            // Each hand is placed at a fixed offset; vanilla's view bobbing, equip and swing
            // animations are not applied.
            pose.translate(right ? 0.56F : -0.56F, -0.52F, -0.72F);
            if (!stack.isEmpty()) {
                minecraft.getItemRenderer().renderStatic(player, stack, right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                        : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, !right, pose, buffers, level, light, OverlayTexture.NO_OVERLAY, player.getId());
            } else if (hand == InteractionHand.MAIN_HAND && !player.isInvisible()) {
                ((PlayerRenderer) (Object) minecraft.getEntityRenderDispatcher().getRenderer(player)).renderHand(pose, buffers, light, player, right);
            }
        }
        buffers.endBatch();
    }

    /** The main buffer source; its record holds what the last frame drew, per RenderType. */
    public MultiBufferSource.BufferSource rendered() { return minecraft.renderBuffers().bufferSource(); }

    /** The hands the vanilla first-person path drew in the last frame (RenderHandEvent not cancelled). */
    public List<HandDraw> handDraws() { return handDraws; }

    public void disconnect() {
        Network.disconnect();
        minecraft.getSoundManager().stop();
        minecraft.levelRenderer.setLevel(null);
        minecraft.level = null;
        minecraft.player = null;
    }
}
