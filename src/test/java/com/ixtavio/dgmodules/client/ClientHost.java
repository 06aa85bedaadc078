package com.ixtavio.dgmodules.client;

import static com.ixtavio.dgmodules.TestHost.SERVER;

import com.ixtavio.dgmodules.network.C2SExecutionCharge;
import com.ixtavio.dgmodules.network.S2CExecutionAnimation;
import java.util.List;
import standin.host.Network;
import standin.host.StandInClient;

/** Drives the stand-in server and client together and reads what went over the network. */
public final class ClientHost {
    private ClientHost() {}

    /** One game tick: the server first, then the client (as a joined client would see it). */
    public static void run(StandInClient client, int ticks) {
        for (int i = 0; i < ticks; i++) {
            SERVER.tick();
            client.tick();
        }
    }

    public static <T> List<T> sent(Network.Direction direction, Class<T> type) {
        return Network.sent().stream().filter(s -> s.direction() == direction).map(Network.Sent::payload)
                .filter(type::isInstance).map(type::cast).toList();
    }

    public static List<C2SExecutionCharge.Stage> chargeStages() {
        return sent(Network.Direction.TO_SERVER, C2SExecutionCharge.class).stream().map(C2SExecutionCharge::stage).toList();
    }

    public static List<C2SExecutionCharge.Stage> animationStages() {
        return sent(Network.Direction.TO_CLIENT, S2CExecutionAnimation.class).stream().map(S2CExecutionAnimation::stage).toList();
    }

    /** Holds the use key for the given ticks, then lets go for one tick. */
    public static void charge(StandInClient client, int ticks) {
        client.holdUse(true);
        run(client, ticks);
        client.holdUse(false);
        run(client, 1);
    }
}
