/*
 * Compares dotted version strings of up to three numeric parts. Each public method parses both
 * strings into a private Version and asks whether the second is higher at one level, or at any
 * level. isMustUpdateVersion also requires the server response to flag the update as mandatory.
 * Parts that fail to parse become 0 instead of raising an error.
 */
package cn.com.daltator.bluehouse.utils;

import cn.com.daltator.bluehouse.api.model.MallAppVersionUpdate;

public class VersionUtils {

    /**
     * Holds one parsed version; all three parts start at 0, so missing or unparsable parts compare
     * as 0.
     */
    private static class Version {
        private int majorVersion;
        private int minorVersion;
        private int revision;


        public Version(String versionString) {
            majorVersion = 0;
            minorVersion = 0;
            revision = 0;
            int nextDotPos = versionString.indexOf(".");
            if (nextDotPos >= 0) {
                try {
                    // This part is not trimmed, unlike the later parts, so " 1.2" fails here and
                    // leaves major at 0.
                    majorVersion = Integer.parseInt(versionString.substring(0,
                            nextDotPos));
                } catch (Exception e) {
                    // unparsable part stays 0
                }
                // Keeps the first dot so the minor part can be cut between it and the second dot.
                int lastDotPos = nextDotPos;
                nextDotPos = versionString
                        .indexOf(".", lastDotPos + 1);
                // With a second dot, e.g. "2.x.5", minor and revision parse separately, giving 2,
                // 0, 5.
                if (nextDotPos >= 0) {
                    try {
                        minorVersion = Integer.parseInt(versionString
                                .substring(lastDotPos + 1, nextDotPos).trim());
                    } catch (Exception e) {
                        // unparsable part stays 0
                    }
                    try {
                        revision = Integer.parseInt(versionString.substring(
                                nextDotPos + 1).trim());
                    } catch (Exception e) {
                        // unparsable part stays 0
                    }
                } else {
                    // With only one dot, e.g. "3.4", everything after it is the minor part and
                    // revision stays 0.
                    try {
                        minorVersion = Integer.parseInt(versionString.substring(
                                lastDotPos + 1).trim());
                    } catch (Exception e) {
                        // unparsable part stays 0
                    }
                }
            } else {
                // No dot at all: the whole trimmed string is the major part, so "7" becomes 7.0.0.
                try {
                    majorVersion = Integer.parseInt(versionString.trim());
                } catch (Exception e) {
                    // unparsable part stays 0
                }
            }
        }


        /**
         * True only when the argument's major part is higher; lower parts are ignored.
         */
        public boolean isNewerMajorVersion(Version testVersion) {
            if (testVersion.majorVersion > majorVersion) {
                return true;
            }
            return false;
        }


        /**
         * True only when major parts are equal and the argument's minor part is higher.
         */
        public boolean isNewerMinorVersion(Version testVersion) {
            if (testVersion.majorVersion == majorVersion) {
                if (testVersion.minorVersion > minorVersion) {
                    return true;
                }
                return false;
            }
            return false;
        }


        /**
         * True only when major and minor are equal and the argument's revision is higher.
         */
        public boolean isNewerRevision(Version testVersion) {
            if (testVersion.majorVersion == majorVersion) {
                if (testVersion.minorVersion == minorVersion) {
                    if (testVersion.revision > revision) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
    }

    public static boolean isNewerMajorVersion(String version1String,
                                              String version2String) {
        Version version1 = new Version(version1String);
        Version version2 = new Version(version2String);

        return version1.isNewerMajorVersion(version2);
    }

    /**
     * True when the response's version is higher than the installed one and its mustUpdate flag is
     * "1". A null flag gives false, but a null response throws.
     */
    public static boolean isMustUpdateVersion(MallAppVersionUpdate response, String version1String
                                             ) {
        Version version1 = new Version(version1String);
        Version version2 = new Version(response.getVersion());
        return (version1.isNewerMajorVersion(version2)
                || version1.isNewerMinorVersion(version2)
                || version1.isNewerRevision(version2))
                && "1".equals(response.getMustUpdate());
    }

    public static boolean isNewerMinorVersion(String version1String,
                                              String version2String) {
        Version version1 = new Version(version1String);
        Version version2 = new Version(version2String);

        return version1.isNewerMinorVersion(version2);
    }

    public static boolean isNewerRevision(String version1String,
                                           String version2String) {
        Version version1 = new Version(version1String);
        Version version2 = new Version(version2String);

        return version1.isNewerRevision(version2);
    }

    /**
     * recent version is newer than the past version
     */
    public static boolean isNewerVersion(String version1String, String version2String) {
        // Returns true when version2String is the higher one, comparing part by part.
        Version version1 = new Version(version1String);
        Version version2 = new Version(version2String);
        // Each check requires the higher levels to be equal, so together they act as a
        // part-by-part comparison: 1.9.9 against 2.0.0 is true by major, and equal versions give
        // false.
        return version1.isNewerMajorVersion(version2)
                || version1.isNewerMinorVersion(version2)
                || version1.isNewerRevision(version2);
    }
}
