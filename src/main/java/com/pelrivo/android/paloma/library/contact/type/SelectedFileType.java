/*
 * Lists the kinds a file selection can have, with None meaning nothing is selected.
 */
package com.pelrivo.android.paloma.library.contact.type;

public enum SelectedFileType {
    None,
    Photo,
    Video,
    Audio;
}
