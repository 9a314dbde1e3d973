/*
 * Maps each tag type to the lower-case string sent for it; name() still gives the upper-case
 * constant.
 */
package com.pribelix.android.sdk.tracking.tag;

/**
 * The type of a tag, sent as its toString() in the tag's "type" field. The game sends its own type
 * strings through batchSetTag.
 */
public enum TagType {
    TEXT("text"),
    NUMBER("number");

    private final String value;

    TagType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
