/*
 * Chooses a tag's text style and whether the tag shows a trailing cancel icon.
 */
package app.customfield

enum class TagType {
    Inactive,
    Editable,
}
