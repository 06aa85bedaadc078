// Stand-in for Draconic Evolution's ModuleContext (dgmodules stubs).
package com.brandon3055.draconicevolution.api.modules.lib;

import com.brandon3055.brandonscore.api.power.IOPStorage;

public abstract class ModuleContext {
    public abstract IOPStorage getOpStorage();
}
