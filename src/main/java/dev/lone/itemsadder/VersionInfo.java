/*
 * Plain holder for a parsed version: the dotted number text, a release type name and a build
 * number.
 */
package dev.lone.itemsadder;

class VersionInfo {
    String versionNumber;
    String releaseType;
    int build;

    VersionInfo(String versionNumber, String releaseType, int build) {
        this.versionNumber = versionNumber;
        this.releaseType = releaseType;
        this.build = build;
    }
}
