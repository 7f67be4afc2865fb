/*
 * Compares dotted version strings part by part and returns -1, 0 or 1. When both parts come back
 * non-negative from ColorUtils.parseInt, they are compared as numbers; otherwise they fall back to
 * String.compareTo. When one version has extra parts but the shared prefix is equal, the longer
 * one is greater. For example, "1.2" against "1.2.0" returns -1.
 */
package app.update;

import core.util.common.ColorUtils;

public class VersionComparator {
    public static int compareVersion(String version1, String version2) {
        int v1 = ColorUtils.parseInt(version1, -1);
        int v2 = ColorUtils.parseInt(version2, -1);
        if (v1 >= 0 && v2 >= 0) {
            if (v1 > v2) {
                return 1;
            }
            if (v1 < v2) {
                return -1;
            }
            return 0;
        }

        int compareResult = version1.compareTo(version2);
        if (compareResult > 0) {
            return 1;
        } else if (compareResult < 0) {
            return -1;
        }

        return 0;
    }

    public static int compareVersionArrays(String[] versionArr1, String[] versionArr2) {
        // Equal lengths compare part by part and return 0 only when every part matches.
        if (versionArr1.length == versionArr2.length) {
            for (int i = 0; i < versionArr1.length; i++) {
                int result = compareVersion(versionArr1[i], versionArr2[i]);
                if (result != 0) {
                    return result;
                }
            }
        } else if (versionArr2.length > versionArr1.length) {
            for (int i = 0; i < versionArr1.length; i++) {
                int result = compareVersion(versionArr1[i], versionArr2[i]);
                if (result != 0) {
                    return result;
                }
            }
            return -1;
        } else {
            for (int i = 0; i < versionArr2.length; i++) {
                int result = compareVersion(versionArr1[i], versionArr2[i]);
                if (result != 0) {
                    return result;
                }
            }
            return 1;
        }

        return 0;
    }

    public static int compareVersionStrings(String version1, String version2) {
        return compareVersionArrays(version1.split("\\."), version2.split("\\."));
    }
}
