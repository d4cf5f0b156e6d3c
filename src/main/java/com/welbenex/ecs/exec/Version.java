package com.welbenex.ecs.exec;

import com.welbenex.ecc.HCILicensing;

public class Version {
    private static final String BUILD_VERSION_MAJOR             = "26";
    private static final String BUILD_VERSION_MINOR             = "7";
    private static final String BUILD_VERSION_SUBMINOR          = "8";
    private static final String BUILD_VERSION_SUBSUB            = "";
    private static final String BUILD_DATE_TIME                 = "2026-07-08_06:17:07_UTC on build-host.example by ";
    private static final String COMPANY_NAME                    = "Sample Systems Ltd.";
    private static final String PRODUCT_NAME                    = "Elastic COBOL";
    private static final String PRODUCT_COPYRIGHT               = "Copyright (C) 2010-2021 Sample Systems Ltd.";

    /**
     * These stay 0 if parsing below fails, because the exception is swallowed.
     */
    private static int VERSION_MAJOR = 0;       // Where defaults would go if we had defaults
    private static int VERSION_MINOR = 0;
    private static int VERSION_SUBMINOR = 0;
    private static String VERSION_SUBSUB = "";  // Dot separated

    static {
        try {
            VERSION_MAJOR = Integer.parseInt(BUILD_VERSION_MAJOR);
            VERSION_MINOR = Integer.parseInt(BUILD_VERSION_MINOR);
            VERSION_SUBMINOR = Integer.parseInt(BUILD_VERSION_SUBMINOR);

            // A non-empty sub-sub part is appended with a leading dot, such as ".1".
            if (BUILD_VERSION_SUBSUB.compareTo("") != 0)
                VERSION_SUBSUB = "." + BUILD_VERSION_SUBSUB;
        } catch (Exception e) {
        }
    }
    /**
     * Check the license affiliated with the product's code
     */
    public static void CheckLic() {
        // First check JDK
        if (!HCILicensing.isJDKSupported()) {
            System.out.println("Java version " + System.getProperty("java.specification.version") + " is not supported.");
            return;
        }

        // Then check product code
        String status = HCILicensing.LicenseCheck("hpaas-cbl-rts", 1, false);
        // An empty status means the check passed. Anything else goes to stderr, and execution
        // continues.
        if (status.compareTo("") != 0) {
            System.err.println(status);
        }
    }

    /**
     * Static methods to enable outputting the product version and associated information
     */
    public static void main(String[] args) {
        outputVersion();
        CheckLic();
    }

    /**
     * Output the version to the console
     */
    public static void outputVersion() {
        System.out.println(Version.getVersion());
        System.out.println(Version.getCopyright());
        System.out.println(Version.getBuildDateTime());
    }

    /**
     * Get the product name
     *
     * @return product name
     */
    public static String getProduct() {
        return PRODUCT_NAME;
    }

    /**
     * Version number
     *
     * @return product name (text version)
     */
    public static String getVersion() {
        // Built from the parsed numbers, so it shows 0.0.0 if parsing failed.
        return PRODUCT_NAME + " V" + VERSION_MAJOR + "." + VERSION_MINOR + "." + VERSION_SUBMINOR + VERSION_SUBSUB;
    }

    /**
     * Get company name
     *
     * @return company name
     */
    public static String getCompany() {
        return COMPANY_NAME;
    }

    /**
     * Get product copyright message
     *
     * @return copyright message
     */
    public static String getCopyright() {
        return PRODUCT_COPYRIGHT;
    }

    /**
     * Get build date and time
     *
     * @return date time of build
     */
    public static String getBuildDateTime() {
        // Returns an empty string when the stored value starts with '@'.
        if (BUILD_DATE_TIME.charAt(0) == '@')
            return "";
        else
            return "Build " + BUILD_DATE_TIME;
    }

    /**
     * Get version major
     *
     * @return major component of version (x of major.minor.subminor)
     */
    public static int getMajor() {
        return VERSION_MAJOR;
    }

    /**
     * Get version minor
     *
     * @return minor component of version (y of major.minor.subminor)
     */
    public static int getMinor() {
        return VERSION_MINOR;
    }

    /**
     * Get version subminor
     *
     * @return subminor component of version (z of major.minor.subminor)
     */
    public static int getSubMinor() {
        return VERSION_SUBMINOR;
    }
}
