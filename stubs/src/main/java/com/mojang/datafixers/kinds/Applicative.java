// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.Applicative (dgmodules stubs): type witness only.
package com.mojang.datafixers.kinds;

public interface Applicative<F extends K1, Mu> {
}
