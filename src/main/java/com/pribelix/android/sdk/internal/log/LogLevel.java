/*
 * Enumerates five log severities, each paired with a number from 0 (most severe) to 4 and a
 * one-letter abbreviation; logLevelFromInt maps a number back to its level.
 */
package com.pribelix.android.sdk.internal.log;

public enum LogLevel {

    ERROR(0, "E"),
    WARNING(1, "W"),
    INFO(2, "I"),
    DEBUG(3, "D"),
    VERBOSE(4, "V");

    int level;
    String abbreviation;

    LogLevel(int level, String abbreviation) {
        this.level = level;
        this.abbreviation = abbreviation;
    }

    public int getInt() {
        return level;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public static LogLevel logLevelFromInt(int level) {
        switch (level) {
            case 0:
                return ERROR;
            case 1:
                return WARNING;
            case 2:
                return INFO;
            case 3:
                return DEBUG;
            // Any number outside 0 to 3, negative or too large, falls through to VERBOSE; for
            // example -1 and 7 both return VERBOSE.
            default:
            case 4:
                return VERBOSE;
        }
    }
}
