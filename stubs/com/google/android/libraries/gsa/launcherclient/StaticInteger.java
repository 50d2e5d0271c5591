// Stand-in for the launcher client library's flag holder: the client options the launcher passes.
package com.google.android.libraries.gsa.launcherclient;

public class StaticInteger {
    public final int value;

    public StaticInteger(int value) {
        this.value = value;
    }
}
