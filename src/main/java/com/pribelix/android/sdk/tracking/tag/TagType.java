package com.pribelix.android.sdk.tracking.tag;

/**
 * The type of a tag, sent as its toString() in the tag's "type" field. No caller in this tree
 * names a type: the game sends its own type strings through batchSetTag.
 */
public enum TagType {
}
