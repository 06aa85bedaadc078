/*
 * Plays a looping charge sound on the client that follows a charging player and rises in pitch and
 * volume as the charge builds, then fades out on release or cancel. For the local player,
 * predictStart, predictStop and predictCancel react at once, and onAnimation applies the server's
 * messages to the same state; the charge id keeps a repeated or older start from restarting the
 * sound. Loops sit in ACTIVE keyed by entity id, one per player, and startFor replaces a loop
 * unless the same charge is still audible. The client tick handler wipes everything when the level
 * changes or is gone, fades the local loop while a screen is open or the game is paused, and stops
 * loops the sound manager no longer plays.
 */
package com.ixtavio.dgmodules.client.sound;

import com.brandon3055.draconicevolution.init.DEContent;
import com.ixtavio.dgmodules.ModContent;
import com.ixtavio.dgmodules.network.S2CExecutionAnimation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "dgmodules", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ExecutionChargeSound {
	private static final float START_VOLUME = 0.18F;
	private static final float TARGET_VOLUME = 0.35F;
	private static final float START_PITCH = 0.80F;
	private static final float TARGET_PITCH = 1.20F;
	private static final int FADE_IN_TICKS = 2;
	private static final int RELEASE_FADE_TICKS = 2;
	private static final int CANCEL_FADE_TICKS = 3;
	/**
	 * Keyed by owner entity id. Each loop removes itself with remove(key, value), so a newer loop
	 * already stored under the same id is left in place.
	 */
	private static final Map<Integer, ChargeLoop> ACTIVE = new HashMap<>();

	/**
	 * The level the stored state belongs to. It is compared by identity, and any change clears
	 * every loop and the local charge state.
	 */
	private static ClientLevel world;
	/**
	 * The highest charge id accepted for the local player. Ids at or below it count as stale, and
	 * it is reset to 0 on a level change so ids from the old world cannot block new ones.
	 */
	private static int localChargeId;
	private static boolean localCharging;

	private ExecutionChargeSound() {
	}

	/**
	 * Starts the local sound before the server replies, using the current game time as the start
	 * tick. If the server START for the same id arrives later, it returns early while that id is
	 * still charging. Example: while id 5 is charging, 5 and 4 are ignored and 6 starts a new
	 * loop.
	 */
	public static void predictStart(int chargeId) {
		if (chargeId <= 0) {
			return;
		}

		Minecraft mc = Minecraft.getInstance();
		LocalPlayer player = mc.player;
		if (player == null || mc.level == null) {
			return;
		}

		// This runs before the id checks, so a higher id left over from a previous level cannot
		// reject this start.
		syncWorld();
		if (localCharging && localChargeId == chargeId) {
			return;
		}
		// Ignore stale charge ids that arrive out of order
		if (chargeId <= localChargeId) {
			return;
		}

		localChargeId = chargeId;
		localCharging = true;
		startFor(player, chargeId, mc.level.getGameTime());
	}

	public static void predictStop(int chargeId) {
		predictStop(chargeId, RELEASE_FADE_TICKS);
	}

	public static void predictCancel(int chargeId) {
		predictStop(chargeId, CANCEL_FADE_TICKS);
	}

	private static void predictStop(int chargeId, int fadeTicks) {
		if (chargeId <= 0) {
			return;
		}

		Minecraft mc = Minecraft.getInstance();
		LocalPlayer player = mc.player;
		if (player == null) {
			return;
		}

		// Only the charge that is currently running can be stopped. A stop for any other id is
		// ignored.
		if (!localCharging || localChargeId != chargeId) {
			return;
		}

		localCharging = false;
		stopFor(player.getId(), chargeId, fadeTicks);
	}

	public static void onAnimation(S2CExecutionAnimation message) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null) {
			return;
		}

		syncWorld();

		int playerId = message.playerId();
		int chargeId = message.chargeId();
		boolean local = playerId == mc.player.getId();

		if (local) {
			switch (message.stage()) {
				case START -> {
					// This uses the same gating as predictStart but takes the server's start tick,
					// so a start that was not predicted still gets the correct progress.
					if (localCharging && localChargeId == chargeId) {
						return;
					}
					if (chargeId <= localChargeId) {
						return;
					}
					localChargeId = chargeId;
					localCharging = true;
					startFor(mc.player, chargeId, message.startTick());
				}
				case RELEASE -> {
					if (!localCharging || localChargeId != chargeId) {
						return;
					}
					localCharging = false;
					stopFor(playerId, chargeId, RELEASE_FADE_TICKS);
				}
				case CANCEL -> {
					// Unlike RELEASE, this does not require localCharging. A server cancel
					// therefore still reaches a loop whose flag was already cleared, for example
					// by a pause, but fadeOut ignores it if a fade is already running.
					if (localChargeId != chargeId) {
						return;
					}
					localCharging = false;
					stopFor(playerId, chargeId, CANCEL_FADE_TICKS);
				}
			}
			return;
		}

		// Other players get no id ordering. startFor itself ignores a repeated START for a charge
		// that is still audible.
		switch (message.stage()) {
			case START -> {
				// The sound only starts when the entity is loaded on this client and is a player.
				if (mc.level.getEntity(playerId) instanceof Player owner) {
					startFor(owner, chargeId, message.startTick());
				}
			}
			case RELEASE -> stopFor(playerId, chargeId, RELEASE_FADE_TICKS);
			case CANCEL -> stopFor(playerId, chargeId, CANCEL_FADE_TICKS);
		}
	}

	public static void clearWorld() {
		clearAll();
		resetLocal();
		world = null;
	}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null) {
			clearWorld();
			return;
		}

		if (world != mc.level) {
			syncWorld();
		}

		// A screen or pause fades the local loop. Because localCharging is cleared, a later
		// RELEASE for that id is ignored, while CANCEL is still accepted.
		if (mc.screen != null || mc.isPaused()) {
			stopLocalNow();
		}

		// The loop iterates over a copy because stopNow removes entries from ACTIVE.
		for (ChargeLoop loop : List.copyOf(ACTIVE.values())) {
			if (!isEngineActive(loop)) {
				loop.stopNow();
			}
		}
	}

	private static void syncWorld() {
		ClientLevel current = Minecraft.getInstance().level;
		if (world == current) {
			return;
		}

		clearAll();
		resetLocal();
		world = current;
	}

	private static void resetLocal() {
		localChargeId = 0;
		localCharging = false;
	}

	private static void stopLocalNow() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null) {
			return;
		}

		localCharging = false;
		ChargeLoop loop = ACTIVE.get(mc.player.getId());
		if (loop != null) {
			loop.fadeOut(CANCEL_FADE_TICKS);
		}
	}

	/**
	 * This returns false once the loop has been stopped; otherwise it asks the sound manager
	 * whether the sound is still playing.
	 */
	private static boolean isEngineActive(ChargeLoop loop) {
		if (loop.isFinished() || loop.isStopped()) {
			return false;
		}
		return Minecraft.getInstance().getSoundManager().isActive(loop);
	}

	private static void startFor(Player owner, int chargeId, long startTick) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || owner.level() != mc.level) {
			return;
		}

		ChargeLoop existing = ACTIVE.get(owner.getId());
		if (existing != null) {
			// The same charge that is still audible keeps its loop, so a predicted start followed
			// by the server START does not restart it. A different id, or a loop that went silent,
			// is cut off without a fade.
			if (existing.chargeId == chargeId && isEngineActive(existing)) {
				return;
			}
			existing.stopNow();
		}

		ChargeLoop loop = new ChargeLoop(owner, chargeId, startTick);
		ACTIVE.put(owner.getId(), loop);
		mc.getSoundManager().play(loop);
	}

	private static void stopFor(int playerId, int chargeId, int fadeTicks) {
		ChargeLoop loop = ACTIVE.get(playerId);
		// A stop carrying an older id cannot fade a newer loop for the same player.
		if (loop == null || loop.chargeId != chargeId) {
			return;
		}
		loop.fadeOut(fadeTicks);
	}

	private static void clearAll() {
		if (ACTIVE.isEmpty()) {
			return;
		}

		for (ChargeLoop loop : List.copyOf(ACTIVE.values())) {
			loop.stopNow();
		}
		// The map is cleared after the copy is stopped, which also drops any entry whose own
		// removal did not match.
		ACTIVE.clear();
	}

	/**
	 * A positional looping sound that moves with its owner. Each tick it recomputes pitch and
	 * volume from the charge progress, or counts down a fade-out.
	 */
	private static final class ChargeLoop extends AbstractTickableSoundInstance {
		private final int playerId;
		private final int chargeId;
		private final long startTick;
		private int fadeInTicks;
		/**
		 * -1 means no fade is running. A value of 0 or more counts down the remaining fade ticks.
		 */
		private int fadeOutTicks = -1;
		/**
		 * This starts at 1 so the volume division can never divide by zero.
		 */
		private int fadeOutTotal = 1;
		private float fadeOutVolume;
		private boolean finished;

		private ChargeLoop(Player owner, int chargeId, long startTick) {
			super(ModContent.EXECUTION_CHARGE_LOOP.get(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
			this.playerId = owner.getId();
			this.chargeId = chargeId;
			this.startTick = startTick;
			this.looping = true;
			this.delay = 0;
			// The starting pitch comes from the progress so far, so a loop started from an older
			// server start tick does not begin low. Volume starts at 0 and ramps in.
			this.pitch = START_PITCH + (TARGET_PITCH - START_PITCH) * progress(owner);
			this.volume = 0.0F;
			this.x = owner.getX();
			this.y = owner.getY();
			this.z = owner.getZ();
		}

		@Override
		public boolean canStartSilent() {
			return true;
		}

		@Override
		public void tick() {
			if (this.finished) {
				return;
			}

			Minecraft mc = Minecraft.getInstance();
			if (mc.level == null || mc.player == null) {
				stopNow();
				return;
			}

			// If the owner unloads or is not a player, the sound stops immediately with no fade.
			if (!(mc.level.getEntity(this.playerId) instanceof Player owner)) {
				stopNow();
				return;
			}

			// An invalid owner starts a cancel fade. Later ticks keep calling fadeOut, but it
			// ignores requests once a fade is running.
			if (!valid(owner)) {
				fadeOut(CANCEL_FADE_TICKS);
			}

			this.x = owner.getX();
			this.y = owner.getY();
			this.z = owner.getZ();

			// Example: fadeOut(2) at volume 0.3 gives 0.15 on the next tick, then 0 and stopNow on
			// the tick after. A cancel fade of 3 steps through 0.2, 0.1 and 0.
			if (this.fadeOutTicks >= 0) {
				this.fadeOutTicks--;
				this.volume = this.fadeOutVolume * Math.max(0, this.fadeOutTicks) / this.fadeOutTotal;
				if (this.fadeOutTicks <= 0) {
					stopNow();
				}
				return;
			}

			// The fade-in multiplier is 0.5 on the first tick and 1 from the second tick on.
			if (this.fadeInTicks < FADE_IN_TICKS) {
				this.fadeInTicks++;
			}

			float progress = progress(owner);
			this.pitch = START_PITCH + (TARGET_PITCH - START_PITCH) * progress;
			// Example: at progress 0.5 after the fade-in, pitch is 0.8 + 0.4 × 0.5 = 1.0 and
			// volume is 0.18 + 0.17 × 0.5 = 0.265.
			this.volume = (START_VOLUME + (TARGET_VOLUME - START_VOLUME) * progress) * (this.fadeInTicks / (float) FADE_IN_TICKS);
		}

		// Charge progress from 0 to 1 over one second of game time
		private float progress(Player owner) {
			// A start tick in the future gives a negative value, which is clamped to 0.
			return Math.clamp((owner.level().getGameTime() - this.startTick) / 20.0F, 0.0F, 1.0F);
		}

		private boolean valid(Player owner) {
			Minecraft mc = Minecraft.getInstance();
			return !owner.isRemoved()
					&& owner.isAlive()
					&& !owner.isSpectator()
					&& owner.level() == mc.level
					&& owner.getMainHandItem().is(DEContent.SWORD_CHAOTIC.get());
		}

		/**
		 * The first fade request wins. The current volume is captured as the level to fade down
		 * from.
		 */
		private void fadeOut(int ticks) {
			if (this.finished || this.fadeOutTicks >= 0) {
				return;
			}

			this.fadeOutTotal = Math.max(1, ticks);
			this.fadeOutTicks = this.fadeOutTotal;
			this.fadeOutVolume = this.volume;
		}

		private boolean isFinished() {
			return this.finished;
		}

		/**
		 * Calling this again has no effect. It stops the sound and removes the map entry only if
		 * the entry still points to this loop.
		 */
		private void stopNow() {
			if (this.finished) {
				return;
			}

			this.finished = true;
			stop();
			ACTIVE.remove(this.playerId, this);
		}
	}
}
