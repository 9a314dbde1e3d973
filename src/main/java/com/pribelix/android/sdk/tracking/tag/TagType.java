package com.pribelix.android.sdk.tracking.tag;

/**
 * The type of a tag, sent as its toString() in the tag's "type" field. Nothing in this tree fixes
 * the wire names, so these are plain chosen ones; the game sends its own type strings through
 * batchSetTag.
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
