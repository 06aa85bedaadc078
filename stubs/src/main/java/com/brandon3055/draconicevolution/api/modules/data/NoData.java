// Stand-in for Draconic Evolution's NoData (dgmodules stubs).
package com.brandon3055.draconicevolution.api.modules.data;

public class NoData {
    @Override public boolean equals(Object other) { return other instanceof NoData; }
    @Override public int hashCode() { return 0; }
}
