// Stand-in for Minecraft's Player (dgmodules stubs): inventory, game mode, menus, PlayerTickEvent.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    /** The open menu; null stands for the player's own inventory menu. */
    public AbstractContainerMenu containerMenu;
    /** Stand-in for the game mode vanilla keeps in ServerPlayerGameMode / PlayerInfo. */
    public GameType gameType = GameType.SURVIVAL;
    /**
     * A plain field with all seven parts shown from the start; vanilla keeps it in synced entity
     * data, starting at zero.
     */
    public byte modelCustomisation = 0x7F;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    private int score;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public boolean isCreative() { return gameType == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameType == GameType.SPECTATOR; }
    /**
     * Always true here; vanilla refuses when both players share a team that disallows friendly
     * fire.
     */
    public boolean canHarmPlayer(Player other) { return true; }
    public boolean isModelPartShown(PlayerModelPart part) { return (modelCustomisation & part.getMask()) == part.getMask(); }
    @Override public HumanoidArm getMainArm() { return mainArm; }
    public void setMainArm(HumanoidArm arm) { mainArm = arm; }
    public int getScore() { return score; }
    public void increaseScore(int amount) { score += amount; }
    @Override public void awardKillScore(Entity killed, int score, DamageSource source) { increaseScore(score); }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Skips vanilla's difficulty scaling, which makes damage that scales with difficulty zero
        // on peaceful and lower on easy.
        if (isInvulnerableTo(source) || (isCreative() || isSpectator()) && !source.bypassesInvulnerability()) return false;
        return super.hurt(source, amount);
    }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    public void aiStep() {
        inventory.tick();
        super.aiStep();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : inventory.offhand.get(0);
            case HUMANOID_ARMOR -> inventory.armor.get(slot.getIndex());
            case ANIMAL_ARMOR -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot.getType()) {
            case HAND -> {
                if (slot == EquipmentSlot.MAINHAND) inventory.items.set(inventory.selected, stack);
                else inventory.offhand.set(0, stack);
            }
            case HUMANOID_ARMOR -> inventory.armor.set(slot.getIndex(), stack);
            case ANIMAL_ARMOR -> {}
        }
    }
}
