/*
 * Holds what a remote application reports about itself: brand, product and application type, a
 * three-part software version and a two-part hardware revision. Each value is set once in the
 * constructor and then only read through getters.
 */
package com.welvibex.uploader.client.applicationconnection;

public class ApplicationInfo {

    String brand;
    int productType;
    int applicationType;
    int versionMajor;
    int versionMinor;
    int versionBuild;

    int hwRevisionMajor;
    int hwRevisionMinor;

    /**
     * Arguments come in the order brand, product type, application type, version major, minor,
     * build, then hardware revision major and minor. The assignments run in a different order, but
     * each value lands in its matching field.
     */
    public ApplicationInfo(String brand, int productType, int applicationType, int versionMajor, int versionMinor, int versionBuild, int hwRevisionMajor, int hwRevisionMinor) {
        this.brand = brand;
        this.productType = productType;
        this.applicationType = applicationType;
        this.hwRevisionMajor = hwRevisionMajor;
        this.hwRevisionMinor = hwRevisionMinor;
        this.versionMajor = versionMajor;
        this.versionMinor = versionMinor;
        this.versionBuild = versionBuild;
    }

    public int getApplicationType() {
        return applicationType;
    }

    public int getVersionBuild() {
        return versionBuild;
    }

    public int getVersionMajor() {
        return versionMajor;
    }

    public int getVersionMinor() {
        return versionMinor;
    }

    public String getBrand() {
        return brand;
    }

    public int getProductType() {
        return productType;
    }

    public int getHwRevisionMajor() {
        return hwRevisionMajor;
    }

    public int getHwRevisionMinor() {
        return hwRevisionMinor;
    }

    /**
     * Builds a single line with dotted versions. For example, brand X, version 2, 7, 144 and
     * hardware 6, 1 give "[ApplicationInfo: brand=X, product-type=...,
     * application-version=2.7.144, hw-revision=6.1]".
     */
    public String toString() {
        return new StringBuffer()
                .append("[ApplicationInfo: brand=")
                .append(brand)
                .append(", product-type=")
                .append(productType)
                .append(", application-type=")
                .append(applicationType)
                .append(", application-version=")
                .append(versionMajor)
                .append(".")
                .append(versionMinor)
                .append(".")
                .append(versionBuild)
                .append(", hw-revision=")
                .append(hwRevisionMajor)
                .append(".")
                .append(hwRevisionMinor)
                .append("]").toString();
    }
}
