// Stand-in for the vendor framework's Environment extras: the vendor's partitions, which hold the
// customised layouts and wallpapers of a company, carrier, country, operator or product.
package android.os;

import java.io.File;

public class OplusBaseEnvironment {
    public static File getMyCompanyDirectory() {
        return new File("/my_company");
    }

    public static File getMyCarrierDirectory() {
        return new File("/my_carrier");
    }

    public static File getMyCountryDirectory() {
        return new File("/my_region");
    }

    public static File getMyOperatorDirectory() {
        return new File("/my_operator");
    }

    public static File getMyProductDirectory() {
        return new File("/my_product");
    }

    public static File getOplusCustomDirectory() {
        return new File("/oppo_custom");
    }
}
