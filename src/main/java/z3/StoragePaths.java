package z3;

/**
 * Folders under the external storage root. Each starts and ends with "/", so a file name can be
 * appended as it is.
 */
public class StoragePaths {

    /**
     * Downloaded skin packages, one file per skin name.
     */
    public static final String skinFolder = "/Paint By Number/skin/";
}
