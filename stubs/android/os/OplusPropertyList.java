// Stand-in for the vendor framework's property list: the device's project, region and operator
// values, read from the system properties.
package android.os;

public class OplusPropertyList {
    public static final String SEPARATE_SOFT = SystemProperties.get("ro.separate.soft", "");
    public static final String OPLUS_REGIONMARK = SystemProperties.get("ro.vendor.oplus.regionmark", "");
    public static final String OPLUS_OPERATOR = SystemProperties.get("ro.vendor.oplus.operator", "");
    public static final String OPLUS_EUEX_COUNTRY = SystemProperties.get("ro.vendor.oplus.euex.country", "");
}
