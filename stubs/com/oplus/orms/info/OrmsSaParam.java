// Stand-in for the vendor resource manager's scene request: the package, the scene action and
// how long the boost may last.
package com.oplus.orms.info;

public class OrmsSaParam {
    public final String scene;
    public final String action;
    public final int timeout;

    public OrmsSaParam(String scene, String action, int timeout) {
        this.scene = scene;
        this.action = action;
        this.timeout = timeout;
    }
}
