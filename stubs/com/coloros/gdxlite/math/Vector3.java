// Stand-in for the gdxlite library's Vector3.
package com.coloros.gdxlite.math;

public class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3 set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }
}
