// Stand-in for the vendor framework's marker for views that the long screenshot can't scroll.
package com.oplus.screenshot;

public interface OplusLongshotUnsupported {
    boolean isLongshotUnsupported();
}
