/*
 * Holds an upgrade check result: the hasUpgrade and upgradeConstraint flags, a file string, a
 * version string and upgrade content text, all read-only from Java.
 */
package com.raldator.android.askway.model;

public class VersionBean {
    private boolean hasUpgrade;
    private boolean upgradeConstraint;
    private String file;
    private String version;
    private String upgradeContent;

    public boolean isHasUpgrade() {
        return hasUpgrade;
    }

    public boolean isUpgradeConstraint() {
        return upgradeConstraint;
    }

    public String getFile() {
        return file;
    }

    public String getVersion() {
        return version;
    }

    public String getUpgradeContent() {
        return upgradeContent;
    }
}
