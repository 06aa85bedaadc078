// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.K1 (dgmodules stubs): type witness only.
package com.mojang.datafixers.kinds;

public interface K1 {
}
