// Stand-in for the vendor framework's configuration extras (OplusBaseConfiguration and its
// OplusExtraConfiguration): the icon pack, UX icon style and theme flags that the system adds to
// every Configuration. They are system-wide, so one shared instance holds them in memory.
package android.content.res;

public class OplusBaseConfiguration {
    private static final OplusBaseConfiguration sSystem = new OplusBaseConfiguration();

    public final OplusExtraConfiguration mOplusExtraConfiguration = new OplusExtraConfiguration();

    /** The extras that go with a configuration. */
    public static OplusBaseConfiguration of(Configuration config) {
        return sSystem;
    }

    public static class OplusExtraConfiguration {
        public String mIconPackName = "";
        public long mUxIconConfig;
        public int mThemeChanged = 1;
        public long mThemeChangedFlags;
        public int mFlipFont;
    }
}
