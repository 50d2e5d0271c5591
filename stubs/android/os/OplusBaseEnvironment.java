// Stand-in for the vendor framework's Environment extras: the vendor's partitions, which hold the
// customised layouts and wallpapers of a company, carrier, country, operator or product. They are
// mounted at the file system's root, or under the directory that the system property
// "oplus.partitions.root" names on this machine.
package android.os;

import java.io.File;

public class OplusBaseEnvironment {
    private static File partition(String name) {
        return new File(System.getProperty("oplus.partitions.root", "/"), name);
    }

    public static File getMyCompanyDirectory() {
        return partition("my_company");
    }

    public static File getMyCarrierDirectory() {
        return partition("my_carrier");
    }

    public static File getMyCountryDirectory() {
        return partition("my_region");
    }

    public static File getMyOperatorDirectory() {
        return partition("my_operator");
    }

    public static File getMyProductDirectory() {
        return partition("my_product");
    }

    public static File getOplusCustomDirectory() {
        return partition("oppo_custom");
    }
}
