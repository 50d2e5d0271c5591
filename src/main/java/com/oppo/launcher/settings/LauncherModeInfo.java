/*
 * Mutable data holder for a launcher mode choice. It stores the mode, its saved cell counts, a
 * flag for checking cells on apply, a key, and resource ids for a description and two previews.
 * toString reports only the mode, the cell counts and the check flag.
 */
package com.oppo.launcher.settings;

import com.oppo.launcher.LauncherMode;

public final class LauncherModeInfo {
	
    public int savedCellCountX;
    public int savedCellCountY;
    public boolean checkCellWhenApply;
    public LauncherMode mode;
    public String key;
    public int desResId;
    public int preview1ResId;
    public int preview2ResId;
    
    /**
     * The key and resource id fields are left out, so two infos that differ only in those fields
     * print the same way.
     */
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("modeInfo: ");
        builder.append("mode = ");
        builder.append(mode);
        builder.append(", ");
        builder.append("cellCountX = ");
        builder.append(savedCellCountX);
        builder.append(", ");
        builder.append("cellCountY = ");
        builder.append(savedCellCountY);
        builder.append(", ");
        builder.append("checkCell = ");
        builder.append(checkCellWhenApply);
        builder.append("]");
        return builder.toString();
    }

}
