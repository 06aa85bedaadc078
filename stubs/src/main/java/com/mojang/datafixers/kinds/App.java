// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.App (dgmodules stubs): type witness only.
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
