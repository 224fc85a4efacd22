// Stand-in for the pomo file library's constants (com.pomo.lib), not served by Maven Central.
package com.pomo.lib.constant;

public class Enums {

    /** What a download does when its file already exists. */
    public enum FileExistSolveType {
        OVERWRITE
    }
}
